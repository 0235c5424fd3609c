package com.u8.sdk;

/**
 * 支付参数: the game's order id and the order data that the pay plugin hands to the account SDK.
 */
public class PayParams {
	private String orderID;
	private String extension;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
