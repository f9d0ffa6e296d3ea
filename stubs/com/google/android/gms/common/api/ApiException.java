/*
 * Stand-in for Google Play services' ApiException (sign-in service): a sign-in that gave no account.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
