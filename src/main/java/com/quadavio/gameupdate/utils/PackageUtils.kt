/*
 * Wraps PackageManager lookups about installed apps, such as APK path, manifest metadata, version,
 * install state and signing-certificate hash, and builds intents that open links. The lookups
 * catch exceptions, log them and return an empty string or false, so callers check the result
 * instead of catching.
 */
package com.quadavio.gameupdate.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.net.toUri
import com.quadavio.gameupdate.core.GameUpdateGlobalContext
import java.security.MessageDigest

object PackageUtils {
    fun getLocalApkPath(context: Context, pkgName: String): String {
        return try {
            val packageManager = GameUpdateGlobalContext.application.packageManager
            // GET_UNINSTALLED_PACKAGES also matches apps that were removed but kept their data,
            // and publicSourceDir gives the publicly readable path of the package's APK.
            val appInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES)
            appInfo.publicSourceDir
        } catch (e: Exception) {
            LogHelper.e("getLocalApkPath $pkgName exception: ${e.stackTraceToString()}")
            ""
        }
    }

    fun getPackageMetadata(context: Context, pkgName: String, key: String): String {
        try {
            val meta = context.packageManager.getApplicationInfo(
                pkgName,
                PackageManager.GET_META_DATA
            ).metaData
            if (meta != null) {
                // Metadata values may be strings, numbers or booleans, so toString() turns an
                // integer 3 into "3". An absent key, or a manifest with no metadata bundle, gives
                // an empty string.
                return meta[key]?.toString() ?: ""
            }
        } catch (e: Exception) {
            LogHelper.e("getPackageMetadata $pkgName exception: ${e.stackTraceToString()}")
        }
        return ""
    }

    fun getPackageVersion(context: Context, pkgName: String): String {
        var ver = getPackageMetadata(context, pkgName, "hgUpdateVersion")
        if (ver.isEmpty()) {
            //当游戏manifest的metadata中没有key为hgUpdateVersion时，走这个
            ver = getSystemLocalVersion(context, pkgName)
        }
        return ver
    }

    fun getSystemLocalVersion(context: Context, pkgName: String): String {
        return try {
            val info = context.packageManager.getPackageInfo(pkgName, 0)
            info.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            LogHelper.e("getSystemLocalVersion $pkgName not install")
            ""
        } catch (e: Exception) {
            LogHelper.e("getSystemLocalVersion $pkgName exception: ${e.stackTraceToString()}")
            ""
        }
    }

    fun getSdkRequestSource(): String {
        // Only a host whose package name equals this literal reports "skland". Every other host
        // reports "game".
        return if (GameUpdateGlobalContext.application.packageName == "com.quadavio.skland") {
            "skland"
        } else {
            "game"
        }
    }

    fun openGooglePlayLink(context: Context, url: String) {
        val uri = url.toUri()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Lists the installed apps that can handle this URI so that the intent can be pinned to
        // one of them.
        val infos = context.packageManager.queryIntentActivities(intent, 0)
        val packageNames = infos.map { it.activityInfo.packageName }
        when {
            packageNames.contains("com.android.vending") -> intent.setPackage("com.android.vending")
            packageNames.contains("com.android.browser") -> intent.setPackage("com.android.browser")
            else -> {
            }
        }
        context.startActivity(intent)
    }

    fun openAppLink(context: Context, url: String) {
        val uri = url.toUri()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            // A missing package makes getPackageInfo throw NameNotFoundException, so the
            // not-installed case returns false through the catch and logs an error.
            packageInfo != null
        } catch (e: Exception) {
            LogHelper.e("isAppInstalled exception: ${e.stackTraceToString()}")
            false
        }
    }

    private fun byteArray2HexString(byteArray: ByteArray): String {
        val stringBuilder = StringBuilder()
        for (aByte in byteArray) {
            // Masking with 0xFF keeps a signed byte positive, so -1 becomes 255 and prints "ff"
            // instead of "ffffffff".
            val hexString = Integer.toHexString(aByte.toInt() and 0xFF)
            if (hexString.length == 1) {
                // 用0补足两位
                stringBuilder.append("0").append(hexString)
            } else {
                stringBuilder.append(hexString)
            }
        }
        // Bytes 0x0A and 0xFF give "0AFF".
        return stringBuilder.toString().uppercase()
    }

    /**
     * Hashes the calling app's first signing certificate with SHA-256 and, on success, returns 64
     * uppercase hex characters. If the signature array is empty or the lookup fails, it returns an
     * empty string.
     */
    fun getSignatureString(context: Context): String {
        val pkgName = context.packageName
        try {
            val pi = context.packageManager.getPackageInfo(
                pkgName,
                PackageManager.GET_SIGNATURES
            )
            val signatures = pi.signatures
            if (signatures != null && signatures.isEmpty()) {
                return ""
            }
            val instance = MessageDigest.getInstance("SHA256")
            val digest = instance.digest(signatures!![0].toByteArray())
            return byteArray2HexString(digest)
        } catch (e: Exception) {
            LogHelper.e("getSignatureString exception: ${e.stackTraceToString()}")
        }
        return ""
    }
}
