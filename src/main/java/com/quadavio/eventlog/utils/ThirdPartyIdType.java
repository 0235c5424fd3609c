/*
 * Lists the two kinds of third-party channel ID as enum constants.
 */
package com.quadavio.eventlog.utils;

/**
 * 第三方渠道ID类型
 */
public enum ThirdPartyIdType {
    APPS_FLYER,        // AF渠道ID
    FIREBASE_INSTANCE_ID;          // FirebaseInstanceId
}
