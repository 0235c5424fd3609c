package com.quadavio.platform.hgsdk.callback.model

/**
 * oauth2 授权信息
 */
data class Oauth2Model (
    val code: Int,
    val msg: String,
    val status: Int,
    val oauth2Code: String,
    val oauth2Token: String
)
