/*
 * Stand-in for Iamport's approval notice (payment service): the payment about to be approved.
 */
package com.iamport.sdk.data.sdk;

public class IamPortApprove {

    public final String merchant_uid;

    public IamPortApprove(String merchant_uid) {
        this.merchant_uid = merchant_uid;
    }
}
