/*
 * Base class for the SDK's dialog fragments. Each dialog is set up with no title, cannot be
 * cancelled, and draws full screen; back and escape keys are swallowed. Lifecycle callbacks are
 * reported to a DialogFragmentStack shared by all instances and to EventPageTracker. Between
 * onResume and onStop, each instance listens for a broadcast named "ExitFragment_" plus the
 * package name, so close() on any instance dismisses every such instance that is still added. When
 * the fragment is recreated from saved state, it removes itself in onCreate and calls
 * notifyGameCallBackIfUnexpectedFinish so subclasses can react. The class also offers HGResource
 * lookups, a lazily built loading dialog and tagged logging, all of which need the fragment
 * attached to a context.
 */
package com.quadavio.platform.hgsdk.base

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.statistic.EventPageTracker
import com.quadavio.platform.hgsdk.utils.DialogWindowTool
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog

/**
 * 弹窗的基类
 */
abstract class BaseAndroidXFragment : DialogFragment(), DialogInterface.OnKeyListener,
    PageRouter {

    /**
     * Holds the receiver registered in onResume; onStop unregisters it and sets it back to null.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Built on the first showLoading call and reused afterwards for this fragment.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Exposes DialogFragment's own dialog to PageRouter callers; it is null until DialogFragment
     * has created it.
     */
    override fun getHostDialog(): Dialog? {
        return dialog
    }

    private fun dismissAllowingStateLossIfSavedInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            try {
                log("dismissAllowingStateLossIfSavedInstanceState savedInstanceState != null")
                // A non-null bundle means the system is recreating this fragment, so it is removed
                // at once instead of being shown again. commitAllowingStateLoss permits the
                // removal even after state was saved, and any throw, such as
                // requireFragmentManager failing, is only logged.
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss()
                notifyGameCallBackIfUnexpectedFinish()
            } catch (e: Exception) {
                error("dismissAllowingStateLossIfSavedInstanceState", e)
            }
        }
    }



    /**
     * 页面在状态恢复时被直接移除（未执行dismiss）后调用，子类可在此通知游戏回调
     */
    protected open fun notifyGameCallBackIfUnexpectedFinish() {

    }

    /**
     * 生命周期-页面创建
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the fragment is attached and its FragmentManager exists
        // for the removal.
        dismissAllowingStateLossIfSavedInstanceState(savedInstanceState)
    }

    /**
     * 生命周期-创建弹窗视图
     * @param inflater LayoutInflater
     * @param container ViewGroup?
     * @param savedInstanceState Bundle?
     * @return View?
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        log("onCreateView")
        // The dialog already exists here. Disabling cancel and outside touches, together with
        // onKey consuming back keys, means taps and back presses never close it; only dismiss
        // calls do.
        dialog?.apply {
            setOnKeyListener(this@BaseAndroidXFragment)
            // requestWindowFeature works only before the window's content is set, so it must stay
            // this early.
            requestWindowFeature(Window.FEATURE_NO_TITLE)// 去掉dialog默认的title
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            // Inside apply this resolves to the fragment's retainInstance, since Dialog has no
            // such property.
            retainInstance = true
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Window setup needs the view to exist; the full-screen flags are applied again in every
        // onResume.
        dialog?.window?.apply {
            DialogWindowTool.initSetting(this)
            DialogWindowTool.setNavigationBarColor(this, Color.BLACK)
            DialogWindowTool.setFullScreenFlags(this, false)
        }


    }

    /**
     * 生命周期-销毁
     */
    override fun onDestroy() {
        super.onDestroy()
        log("onDestroy")
        // mFragmentStack lives in the companion object, so one stack is shared by every instance
        // of every subclass.
        mFragmentStack.onFragmentDestroy(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        log("onDismiss")
        // Pairs with pushPage in onDialogPageResume; the page is popped on dismissal, not on
        // destroy.
        EventPageTracker.popPage(this)
    }

    /**
     * 监听返回事件
     * @param dialogInterface DialogInterface
     * @param keyCode Int
     * @param keyEvent KeyEvent
     * @return Boolean
     */
    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Returning true consumes back and escape so the dialog never handles them; all other keys
        // return false and pass on.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE
    }

    override fun onPause() {
        super.onPause()
        log("onPause")
        mFragmentStack.onFragmentPause(this)
    }


    /**
     * 生命周期-onResume
     */
    override fun onResume() {
        super.onResume()
        log("onResume")
        // A new receiver is registered on every resume, replacing any earlier one, and released in onStop.
        broadcastReceiver?.let { requireContext().unregisterReceiver(it) }
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                // Dismisses only when the action matches this app's exit action and the fragment
                // is still added. dismissAllowingStateLoss lets it close even after state was
                // saved, and any throw is logged.
                if (!TextUtils.isEmpty(action) && action == "ExitFragment_" + context.packageName
                    && this@BaseAndroidXFragment.isAdded
                ) {
                    try {
                        this@BaseAndroidXFragment.dismissAllowingStateLoss()
                    } catch (e: Throwable) {
                        this@BaseAndroidXFragment.error("onResume onReceive dismissAllowingStateLoss", e)
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        // The same package-specific action that close() sends.
        intentFilter.addAction("ExitFragment_" + requireContext().packageName)
        // From API 33, registering for a non-system broadcast needs an export flag;
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(
                broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter)
        }
        dialog?.window?.apply {
            DialogWindowTool.setFullScreenFlags(this, false)
        }
        mFragmentStack.onFragmentResume(this)
    }

    override fun onDialogPageResume() {
        log("onDialogPageResume")
        // Records the page under the subclass's onDialogPageName and its simple class name;
        // onDismiss pops it again.
        EventPageTracker.pushPage(onDialogPageName(), javaClass.simpleName)
    }

    /**
     * Subclasses override this to supply the page name tracked in onDialogPageResume.
     */
    override fun onDialogPageName(): String {
        return ""
    }

    override fun onDialogPagePause() {
        log("onDialogPagePause")
    }


    /**
     * 生命周期-onStop
     */
    override fun onStop() {
        super.onStop()
        log("onStop")
        try {
            if (broadcastReceiver != null) {
                // Unregisters through the host activity; any exception here is only printed.
                requireActivity().unregisterReceiver(broadcastReceiver)
                broadcastReceiver = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * All these resource helpers go through requireContext, so they throw IllegalStateException
     * when the fragment is not attached.
     */
    fun dp(dpValue: Float): Int {
        return HGResource.getDisplaySize(requireContext(), dpValue)
    }

    fun getColor(key: String): Int {
        return HGResource.getColor(requireContext(), key)
    }

    fun getDrawable(key: String): Drawable {
        return HGResource.getDrawable(requireContext(), key)
    }

    fun getDrawableId(key: String): Int {
        return HGResource.getDrawableId(requireContext(), key)
    }

    fun getString(key: String): String {
        return HGResource.getString(requireContext(), key)
    }

    /**
     * 发送广播，关闭所有弹窗
     */
    fun close() {
        // setPackage keeps the broadcast inside this app. Every registered, added instance of this
        // class, including the caller, then dismisses itself. Nothing is sent when there is no
        // activity.
        val closeIntent = Intent()
        activity?.let {
            closeIntent.setPackage(it.packageName)
            closeIntent.action = "ExitFragment_" + it.packageName
            it.sendBroadcast(closeIntent)
        }
    }

    /**
     * 显示加载动画
     */
    fun showLoading() {
        // One LoadingDialog per fragment; later calls show the same instance again.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireContext())
        }
        loadingDialog?.let {
            it.show()
        }
    }

    /**
     * 隐藏加载动画
     */
    fun dismissLoading() {
        // Does nothing if showLoading was never called.
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    fun log(msg: String) {
        // Lines carry the [XDialog] tag and begin with the concrete class name, so a subclass
        // named X logs X=onResume.
        ULog.i("[XDialog]", "${this::class.java.simpleName}=$msg")
    }

    fun error(msg: String, throwable: Throwable?) {
        ULog.e("[XDialog]", "${this::class.java.simpleName}=$msg", throwable)
    }

    companion object {
        const val TAG = "BaseFragment"
        private val mFragmentStack = DialogFragmentStack()
    }
}
