/*
 * Result of a device list query: an optional device-check flag plus the devices, each with a
 * platform code, token, model and last login timestamp.
 */
package com.quadavio.platform.hgsdk.module.usercenter.bean

import java.util.ArrayList

data class UserDeviceListResult @JvmOverloads constructor(
    val enableDeviceCheck: Boolean? = null,
    val devices: ArrayList<UserDeviceItem> = arrayListOf()
) {
    data class UserDeviceItem(
        val platform: Int,
        val deviceToken: String,
        val deviceModel: String,
        val lastLoginTs: Long
    )

    /**
     * Each constant's ordinal equals the number in its comment, from 0 to 7.
     */
    enum class DevicePlatform {
        APPLE,        // 0 苹果设备
        ANDROID,      // 1 安卓设备
        PC,           // 2 电脑
        PSN,          // 3 索尼
        PLACEHOLDER1, // 4 占位
        PLACEHOLDER2, // 5 占位
        HARMONY,      // 6 鸿蒙
        UNKNOWN       // 7 未知
    }
}
