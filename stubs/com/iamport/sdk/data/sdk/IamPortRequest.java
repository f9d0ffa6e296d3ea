/*
 * Stand-in for Iamport's IamPortRequest (payment service): one payment's details.
 */
package com.iamport.sdk.data.sdk;

public class IamPortRequest {

    public final String pg;
    public final String pay_method;
    public final String name;
    public final String merchant_uid;
    public final String amount;
    public final String buyer_name;

    private IamPortRequest(Builder b) {
        pg = b.pg;
        pay_method = b.pay_method;
        name = b.name;
        merchant_uid = b.merchant_uid;
        amount = b.amount;
        buyer_name = b.buyer_name;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String pg;
        private String pay_method;
        private String name;
        private String merchant_uid;
        private String amount;
        private String buyer_name;

        public Builder pg(String pg) {
            this.pg = pg;
            return this;
        }

        public Builder pay_method(String pay_method) {
            this.pay_method = pay_method;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder merchant_uid(String merchant_uid) {
            this.merchant_uid = merchant_uid;
            return this;
        }

        public Builder amount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder buyer_name(String buyer_name) {
            this.buyer_name = buyer_name;
            return this;
        }

        public IamPortRequest build() {
            return new IamPortRequest(this);
        }
    }
}
