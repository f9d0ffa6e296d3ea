/*
 * Stand-in for Iamport's payment result (payment service).
 */
package com.iamport.sdk.data.sdk;

public class IamPortResponse {

    public final boolean imp_success;
    public final String merchant_uid;
    public final String error_msg;

    public IamPortResponse(boolean imp_success, String merchant_uid, String error_msg) {
        this.imp_success = imp_success;
        this.merchant_uid = merchant_uid;
        this.error_msg = error_msg;
    }

    @Override
    public String toString() {
        return "IamPortResponse(imp_success=" + imp_success + ", merchant_uid=" + merchant_uid + ", error_msg=" + error_msg + ")";
    }
}
