package com.u8.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of a failed payment for the game: {"code":...,"msg":...}; a null msg is left out.
 */
public class U8PayFailMsg {
	private final int code;
	private final String msg;

	public U8PayFailMsg(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("code", code);
			json.put("msg", msg);
			return json.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
