package com.quadavio.platform.hgsdk.config.model

/**
 *  Des:应用配置
 */
data class AppConfig(
    var enablePayment: Boolean = false,//是否启用支付
    var enableAutoLogin: Boolean = false,//是否启用自动登录
    var enableAuthenticate: Boolean = false,//是否启用认证
    var enableAntiAddiction: Boolean = false,//是否启用防沉迷
    var enableUnbindGrant: Boolean = true,//是否启用解绑授权
    var wechatAppId: String = "",//weixinSDK appid
    var alipayAppId: String = "",//alipaySDKappid
    var oneLoginAppId: String = "",
    var enablePaidApp: Boolean = false,
    var needShowName: Boolean = false,//是否显示真名
    var customerServiceUrl: String = "",
    var needAntiAddictionAlert: Boolean = false,//是否需要防沉迷弹窗
    var enableScanLogin: Boolean = false,//是否开启扫码登录
    var appPurchaseUrl: String = "",//应用购买地址
    var deviceCheckMode: Int = 0,//设备检查模式
    var enableGiftCode: Boolean = true,//是否启用礼包码
    var giftCodeUrl: String = "",
    var enableScanAppList: List<ScanAppItem> = listOf(),
    var gameAgreement: List<GameAgreementItem> = listOf(),
    var enableScanCamera: Boolean = false,//是否开启摄像头
    var showCustomerService: Boolean = false,//是否显示客服
    var showAccountAgreement: Boolean = false//是否显示账号注册协议
)
