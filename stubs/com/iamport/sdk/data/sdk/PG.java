/*
 * Stand-in for Iamport's PG (payment service): the payment gateways this app names.
 */
package com.iamport.sdk.data.sdk;

public enum PG {
    kakaopay,
    naverpay;

    /** The gateway's name, followed by ".storeId" when a store id is given. */
    public String makePgRawName(String storeId) {
        return storeId == null || storeId.isEmpty() ? name() : name() + "." + storeId;
    }
}
