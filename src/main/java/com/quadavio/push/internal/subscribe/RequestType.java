/*
 * Each request type carries its lowercase name in type; for example, TYPE_UNSUBSCRIBE.type is
 * "unsubscribe".
 */
package com.quadavio.push.internal.subscribe;

/**
 * 请求类型
 */
public enum RequestType {
    TYPE_NOTE("note"),
    TYPE_SUBSCRIBE("subscribe"),
    TYPE_UNSUBSCRIBE("unsubscribe");

    public final String type;

    RequestType(String type) {
        this.type = type;
    }
}
