/*
 * Keeps one shared holder that shows a loading fragment over an Activity and dismisses it later.
 * It tracks the current fragment through a weak reference, so the holder does not keep the
 * fragment alive. show dismisses any earlier fragment first, so at most one is tracked at a time.
 */
package com.quadavio.platform.hgsdk.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.loading.LoadingFragment
import java.lang.ref.WeakReference

class LoadingUtils private constructor() {
    companion object {
        val instance = LoadingUtils()
    }

    private var mLoadingRef: WeakReference<LoadingFragment>? = null

    private fun log(msg: String) {
        ULog.i("LoadingUtils", msg)
    }

    fun dismiss(from: String?) {
        if (mLoadingRef != null) {
            log("$from:dismiss success")
            // If the fragment was already collected, get() returns null and nothing is dismissed,
            // but the reference is still cleared.
            mLoadingRef?.get()?.dismissAllowingStateLoss()
            mLoadingRef?.clear()
            mLoadingRef = null
        } else {
            log("$from:dismiss failed")
        }
    }

    fun show(context: Context?, from: String) {
        log("$from:show")
        if (context is Activity) {
            dismiss("$from:show")
            val loadingFragment = LoadingFragment()
            val bundle = Bundle()
            bundle.putString("from", from)
            loadingFragment.arguments = bundle
            mLoadingRef = WeakReference(loadingFragment)
            context.fragmentManager.beginTransaction()
                .add(mLoadingRef!!.get(), "loading_fragment")
                .commitAllowingStateLoss()
        } else {
            log("show failed by context:$context")
        }
    }
}
