/*
 * Lists the ways a result can be returned to the C# side, each tagged with an int id that callers
 * pass across the bridge. getType maps an id back to its constant, and any unmatched id, say 5,
 * gives UNKNOWN.
 */
package com.quadavio.nativebridge;

public enum CallbackType {
    UNKNOWN(-1, "UNKNOWN"),

    /**
     * 调用unity的UnitySendMessage()回调C#的方法
     */
    UNITY_SEND_MESSAGE(0, "UNITY_SEND_MESSAGE"),

    /**
     * 通过native C方法回调
     */
    NATIVE_C_FUNCTION(1, "NATIVE_C_FUNCTION"),

    /**
     * 由C#层主动向Java层拉取回调数据
     */
    UNITY_POLLING(2, "UNITY_POLLING");

    public final int id;
    public final String type;

    CallbackType(int id, String type) {
        this.id = id;
        this.type = type;
    }

    public static CallbackType getType(int id) {
        for (CallbackType callbackType : CallbackType.values()) {
            if (callbackType.id == id) {
                return callbackType;
            }
        }
        return UNKNOWN;
    }
}
