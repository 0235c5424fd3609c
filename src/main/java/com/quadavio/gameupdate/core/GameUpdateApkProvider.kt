package com.quadavio.gameupdate.core

import androidx.core.content.FileProvider

/**
 * apk安装
 */
class GameUpdateApkProvider : FileProvider()
