package com.u8.sdk;

/**
 * 游戏上报数据; dataType takes the Constants.EVENTLOG_TYPE_* codes.
 */
public class UserExtraData {
	private int dataType;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
}
