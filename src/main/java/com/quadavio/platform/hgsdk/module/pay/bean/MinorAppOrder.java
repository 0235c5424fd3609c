/*
 * A plain data holder with getters and setters for one sub-order; fields stay null or 0 until set,
 * and no check is made on what is stored.
 */
package com.quadavio.platform.hgsdk.module.pay.bean;

/**
 * One sub-order of a minor's split purchase of the game.
 */
public class MinorAppOrder {
    private String name;
    /**
     * Held as a whole int; its unit is not defined here.
     */
    private int amount;
    private String orderId;
    private String productCode;
    /**
     * Defaults to 0 until set; the meaning of each value is not defined here.
     */
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
