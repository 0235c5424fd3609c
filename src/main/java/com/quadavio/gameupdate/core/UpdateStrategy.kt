package com.quadavio.gameupdate.core

import androidx.annotation.IntDef

/**
 * 更新类型：0 整包，1 补丁，3 链接，4 TapTap，6 应用商店链接
 */
@IntDef(0, 1, 3, 4, 6)
@Retention(AnnotationRetention.SOURCE)
annotation class UpdateStrategy
