/*
 * Wraps a string-to-string map of SDK configuration; each typed getter reads the raw string and
 * parses it, returning null when the key is absent.
 */
package com.u8.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
	private Map<String, String> configs;

	public SDKParams(){
		configs = new HashMap<String, String>();
	}

	/**
	 * Copies the entries one by one through put, so later changes to the source map do not reach
	 * this object; a null map gives empty params.
	 */
	public SDKParams(Map<String, String> params){
		this();
		if(params != null){
			for(String key : params.keySet()){
				put(key, params.get(key));
			}
		}
	}

	public boolean contains(String key){
		return configs.containsKey(key);
	}

	/**
	 * Boolean.parseBoolean never throws; any value other than "true" in any letter case, such as
	 * "1" or "yes", yields false.
	 */
	public Boolean getBoolean(String key){
	    String value = getString(key);
	    if(value == null){
	        return null;
	    } else {
	        return Boolean.parseBoolean(value);
	    }
	}

	public Byte getByte(String key){
	    String value = getString(key);
	    if(value == null){
	        return null;
	    } else {
	        return Byte.parseByte(value);
	    }
	}

	public Double getDouble(String key){
	    String value = getString(key);
	    if(value == null){
	        return null;
	    } else {
	        return Double.parseDouble(value);
	    }
	}

	public Float getFloat(String key){
	    String value = getString(key);
	    if(value == null){
	        return null;
	    } else {
	        return Float.parseFloat(value);
	    }
	}

	/**
	 * Like the other numeric getters, a present but malformed value such as "12a" throws
	 * NumberFormatException; only a missing key yields null.
	 */
	public Integer getInt(String key){
	    String value = getString(key);
	    return value == null ? null : Integer.parseInt(value);
	}

	public Long getLong(String key){
	    String value = getString(key);
	    if(value == null){
	        return null;
	    } else {
	        return Long.parseLong(value);
	    }
	}

	public Short getShort(String key){
	    String value = getString(key);
	    if(value == null){
	        return null;
	    } else {
	        return Short.parseShort(value);
	    }
	}

	/**
	 * A key stored with a null value also returns null, so the result cannot tell it apart from a
	 * missing key.
	 */
	public String getString(String key){
	    if(configs.containsKey(key)){
	        return configs.get(key);
	    }
	    return null;
	}

	public void put(String key, String value){
		configs.put(key, value);
	}

	/**
	 * Writes one key=value line per entry, in HashMap iteration order, which is unspecified.
	 */
	@Override
	public String toString(){
		StringBuilder buffer = new StringBuilder();
		for(String key : configs.keySet()){
			buffer.append(key);
			buffer.append("=");
			buffer.append(configs.get(key));
			buffer.append("\n");
		}
		return buffer.toString();
	}
}
