/*
 * Stand-in for Iamport's SDK entry (payment service). A payment is never approved by itself: its
 * result, delivered on the main thread, is a failure, unless a test's own call to
 * approveNextPayment lets the next payment be approved.
 */
package com.iamport.sdk.domain.core;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.iamport.sdk.data.sdk.IamPortApprove;
import com.iamport.sdk.data.sdk.IamPortRequest;
import com.iamport.sdk.data.sdk.IamPortResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Iamport {

    public static final Iamport INSTANCE = new Iamport();

    private Application application;
    private Activity activity;
    private volatile boolean approveNext = false;
    private volatile IamPortRequest lastRequest;

    private Iamport() {
    }

    public void create(Application application) {
        this.application = application;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /** For a test only: the next payment is approved. */
    public void approveNextPayment() {
        approveNext = true;
    }

    /** For a test only: the last payment asked for. */
    public IamPortRequest lastRequest() {
        return lastRequest;
    }

    public void payment(String userCode, String tierCode, Object webViewMode, final IamPortRequest request,
                        final Function1<IamPortApprove, Unit> approveCallback,
                        final Function1<IamPortResponse, Unit> paymentResultCallback) {
        if (application == null || activity == null) {
            throw new IllegalStateException("Iamport is not created and initialised");
        }
        lastRequest = request;
        final boolean approved = approveNext;
        approveNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (approved) {
                    approveCallback.invoke(new IamPortApprove(request.merchant_uid));
                    paymentResultCallback.invoke(new IamPortResponse(true, request.merchant_uid, null));
                } else {
                    paymentResultCallback.invoke(new IamPortResponse(false, request.merchant_uid, "payment not approved"));
                }
            }
        });
    }
}
