/*
 * One user center row: a layout id plus resource keys for its icons and texts.
 */
package com.quadavio.platform.hgsdk.module.usercenter.bean

data class UserCenterItemModel(
    val layoutId: Int,
    val leftIconResKey: String,
    val titleResKey: String,
    val subTitleResKey: String,
    val rightIconResKey: String
)
