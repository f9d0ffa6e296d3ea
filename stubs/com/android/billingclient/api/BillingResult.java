/*
 * Stand-in for Google Play Billing's BillingResult (billing service).
 */
package com.android.billingclient.api;

public class BillingResult {

    /**
     * Holds no debug message, unlike Play Billing's result.
     */
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
