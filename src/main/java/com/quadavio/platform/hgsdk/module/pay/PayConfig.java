/*
 * Holds an immutable set of payment fields (amount, product name, uid, custom and sign) that is
 * built through a nested Builder. A PayConfig is only ever made from a Builder. newBuilder copies
 * all five fields back into a fresh Builder, so a changed copy can be built without altering the
 * original.
 */
package com.quadavio.platform.hgsdk.module.pay;

public class PayConfig {
    final long amount;
    final String productName;
    final String uid;
    final String custom;
    final String sign;


    /**
     * Uses a fresh Builder, so amount is 0 and all four strings are null.
     */
    public PayConfig() {
        this(new Builder());
    }

    PayConfig(Builder builder) {
        this.amount = builder.amount;
        this.productName = builder.productName;
        this.uid = builder.uid;
        this.custom = builder.custom;
        this.sign = builder.sign;
    }

    public long getAmount() {
        return amount;
    }

    public String getCustom() {
        return custom;
    }

    public String getProductName() {
        return productName;
    }

    public String getSign() {
        return sign;
    }

    public String getUid() {
        return uid;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }


    /**
     * Each setter returns the same builder for chaining. Nothing is validated, so build accepts
     * null strings and any amount, including a negative one.
     */
    public static final class Builder {
        long amount;
        String productName;
        String uid;
        String custom;
        String sign;

        Builder() {
        }

        Builder(PayConfig payConfig) {
            this.amount = payConfig.amount;
            this.productName = payConfig.productName;
            this.uid = payConfig.uid;
            this.custom = payConfig.custom;
            this.sign = payConfig.sign;
        }

        public PayConfig build() {
            return new PayConfig(this);
        }

        public Builder setAmount(long amount) {
            this.amount = amount;
            return this;
        }

        public Builder setCustom(String custom) {
            this.custom = custom;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }
    }
}
