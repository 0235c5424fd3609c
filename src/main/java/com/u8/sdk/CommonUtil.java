package com.u8.sdk;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtil {

	/**
	 * The throwable with its whole stack trace, for the log.
	 */
	public static String parseExceptionInfo(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * A flat config value (a JSON object held as text in SDKParams) as JSONObject; null for null or
	 * unparsable text.
	 */
	public static JSONObject parseFlatDataToJson(String data) {
		if (data == null) {
			return null;
		}
		try {
			return new JSONObject(data);
		} catch (Exception e) {
			return null;
		}
	}
}
