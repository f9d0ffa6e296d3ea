/*
 * Stand-in for Iamport's PayMethod (payment service): the payment methods this app names.
 */
package com.iamport.sdk.data.sdk;

public enum PayMethod {
    kakaopay,
    naverpay
}
