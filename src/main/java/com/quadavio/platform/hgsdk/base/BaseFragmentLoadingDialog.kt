/*
 * Shows and hides one loading fragment on an activity. A flag makes repeated show calls while one
 * is up do nothing. The fragment is held only through a weak reference, so this object does not
 * keep it alive.
 */
package com.quadavio.platform.hgsdk.base

import android.app.Activity
import android.os.Bundle
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.loading.LoadingFragment
import java.lang.ref.WeakReference

class BaseFragmentLoadingDialog {

    companion object {
        private const val TAG = "LoadingDialog"
    }

    private var isShow = false
    private var mLoadingRef: WeakReference<LoadingFragment>? = null

    private fun log(msg: String) {
        ULog.i(TAG, msg)
    }

    fun show(at: Activity?, from: String) {
        if (at == null) {
            return
        }
        if (isShow) {
            log("show(): LoadingDialog is already showing! ignore!")
            return
        }
        // The flag is set before the transaction is committed, so a second show that arrives right
        // after is ignored.
        isShow = true
        val ft = at.fragmentManager
            .beginTransaction()
        val loading = LoadingFragment()
        mLoadingRef = WeakReference(loading)
        val bundle = Bundle()
        bundle.putString("from", from)
        loading.arguments = bundle
        ft.add(loading, "loading_fragment").commitAllowingStateLoss()
    }

    fun dismiss() {
        // The flag is cleared even when the weak reference is already empty, so the next show can
        // always add a new fragment.
        isShow = false
        mLoadingRef?.get()?.dismissAllowingStateLoss()
        mLoadingRef?.clear()
    }
}
