package com.quadavio.customerservice.cn

/**
 * 关闭成功
 */
val SDK_CODE_CLOSE_SUCCESS = 0

/**
 * 关闭失败
 */
val SDK_CODE_CLOSE_FAILED = 1

/**
 * 打开失败，SDK未初始化
 */
val SDK_CODE_OPEN_FAILED_NOT_INIT = 2

/**
 * 打开失败，有其他打开的客服中心在运行
 */
val SDK_CODE_OPEN_FAILED_OTHER_OPENED = 3

/**
 * 打开失败，配置错误
 */
val SDK_CODE_OPEN_FAILED_CONFIG_ERROR = 4
