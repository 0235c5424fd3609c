/*
 * Runs QR-code login inside an SDK dialog. On the first page resume it asks NewApi for a scan id
 * and scan url and hands them to QRCodeManager, which draws the code and reports back through
 * qrCodeCallback. onGenSuccess starts a main-thread poll every two seconds: status 101 marks the
 * code as scanned, 102 expires it, and success yields a scanCode that is traded for tokens, stored
 * in UserConfig, before apiBasic runs. The poll state (pollRunnable, elapsedTime) and mScanId are
 * shared across lifecycle callbacks and network callbacks, and a bottom block lays out up to ten
 * supported-app icons that show their name in a bubble when tapped.
 */
package com.quadavio.platform.hgsdk.module.login.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.NewApiCallBack
import com.quadavio.platform.hgsdk.http.business.OnTokenByScanCodeListener
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.ViewHelper
import com.quadavio.platform.hgsdk.module.login.base.BaseLoginFragment
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.WidgetUtils
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import com.quadavio.scanlogin.Logger
import com.quadavio.scanlogin.QRCodeCallback
import com.quadavio.scanlogin.QRCodeManager
import com.quadavio.scanlogin.QRCodeProxy
import com.quadavio.scanlogin.QRCodeUIResModel
import com.quadavio.scanlogin.UITools

import org.json.JSONObject

import kotlin.math.min

/**
 * Acts as the QRCodeProxy for its own QRCodeManager, so the proxy properties at the end of the
 * class are read by the manager while this fragment is attached.
 */
class HGSDKQrCodeFragment : BaseLoginFragment(), QRCodeProxy {

    companion object {
        /**
         * The limit is counted by adding POLL_INTERVAL per poll run, not by wall clock, so time
         * spent paused is not counted: 300000 / 2000 allows 150 status requests before the next
         * run times out.
         */
        private const val TOTAL_DURATION: Long = 5 * 60 * 1000  // 5 minutes in milliseconds
        private const val POLL_INTERVAL: Long = 2000 // 2 seconds in milliseconds
    }

    /**
     * Grows by POLL_INTERVAL each time the poll runnable issues a request; only stopPolling resets
     * it to 0.
     */
    private var elapsedTime: Long = 0
    /**
     * Non-null means a poll loop exists, even if its callbacks are removed while paused;
     * startPolling uses it to refuse a second loop, and onResume uses it to restart the existing
     * one.
     */
    private var pollRunnable: Runnable? = null
    /**
     * Makes the first scan-url request happen once per fragment instance even though
     * onDialogPageResume can run many times; onDestroy clears it.
     */
    private var isInitRequest: Boolean = false

    private val handler = Handler(Looper.getMainLooper())
    private var qrCodeManager: QRCodeManager? = null

    /**
     * Stays 0 until initVariable caches it, so views built before that would get no margin.
     */
    private var dp56 = 0

    /**
     * This button and mBottomIcons are always shown opposite to each other by
     * makeActiveRefreshButtonShow.
     */
    private var mActiveRefreshButton: TextView? = null
    /**
     * Set only from a successful scan-url response; apiLoopScanStatus skips its request while this
     * is null or empty.
     */
    private var mScanId: String? = null
    private var mScanUrl: String? = null
    /**
     * Seeded from SDKConfig in initVariable, so icons show before the network answers, then
     * replaced by the list in the scan-url response.
     */
    private var mEnableScanAppList: ArrayList<NewApi.ScanAppModel> = arrayListOf()
    private var mAppListLayoutRowOne: LinearLayout? = null // 第一行 底部底表的前缀文字使用
    private var mAppListLayoutRowTwo: LinearLayout? = null // 第二行
    private var mAppListLayoutRowThree: LinearLayout? = null // 第三行

    // 底部图标的总宽度- 四边间距的空间
    private var mSingleLineTotalSpace: Int = 0
    /**
     * The whole icon block returned by initBottomPart, toggled as one view against the refresh
     * button.
     */
    private var mBottomIcons: View? = null

    private var openFrom: String? = null

    /**
     * Measured width of the prefix label, captured once after its first layout; until then it is
     * 0, so a layout pass run earlier treats the prefix as taking no space.
     */
    var mPrefixTextWidth = 0

    override fun isNeedHandleErrorCase(): Boolean = false

    /**
     * Dismisses with the same arguments the top bar's close button uses, and only then lets the
     * base class continue.
     */
    override fun backToLoginPage() {
        dismissSelf(true, 1, null)
        super.backToLoginPage()
    }

    /**
     * Must run before initView, because initView gets the QR view from qrCodeManager and adds
     * nothing when that is still null.
     */
    private fun initVariable() {
        arguments?.let {
            openFrom = it.getString("from")
        }
        log("openFrom:$openFrom")
        dp56 = dp(56f)
        mEnableScanAppList.clear()
        val enableScanAppListOS = SDKConfig.getInstance().enableScanAppList
        if (!enableScanAppListOS.isNullOrEmpty()) {
            // addAll copies the elements into this fragment's own list, so the later clear() in
            // the success callback empties only this list.
            mEnableScanAppList.addAll(SDKConfig.getInstance().enableScanAppList)
        }

        // Passes this fragment as the proxy; the manager then reads qrCodeCallback, logger, uiRes,
        // uiTools and proxyContext from it.
        qrCodeManager = QRCodeManager(this)
    }

    /**
     * Builds the whole view tree in code. initView sets mSingleLineTotalSpace, which
     * updateBottomIcons needs to pick a row layout, so the first icon layout here uses the config
     * list with that width and a prefix width that is still 0.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        initVariable()
        val rootView = WidgetUtils.createDialogRootView(requireContext(), dialog)
        val dialogRootView = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(getDrawableId("hg_sdk_dialog_round_bg"))
            // The card is fixed at 790dp, the same figure initView uses to derive the width left
            // for icons.
            layoutParams = RelativeLayout.LayoutParams(dp(790f), RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
        rootView.addView(dialogRootView)
        initView(requireContext(), dialogRootView)
        makeActiveRefreshButtonShow(false)
        updateBottomIcons()
        return rootView
    }

    override fun onDialogPageName(): String {
        return "qr_code_login"
    }

    /**
     * Tracks a page view on every resume, but starts the scan-url request only the first time.
     */
    override fun onDialogPageResume() {
        super.onDialogPageResume()
        EventProperty.obtain("page_view")
            .add("page", onDialogPageName())
            .track()
        if (!isInitRequest) {
            isInitRequest = true
            apiGetScanUrl(false, "onDialogPageResume")
        }
    }

    private fun initView(context: Context, dialogRootView: LinearLayout) {
        dialogRootView.addView(
            WidgetUtils.createBasicTopBar(context) { closeType ->
                if (closeType == SDKConst.TopBarType.CLOSE) {
                    dismissSelf(true, 1, null)
                    notifyGameCallBack(1, "")
                } else {
                    dismissSelf(false, 1, null)
                }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(155f))
        )

        // 登录页面
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            setBackgroundResource(getDrawableId("hg_sdk_dialog_bg_texture"))
            dialogRootView.addView(this)

            // 二维码 部分
            qrCodeManager?.createView()?.also {
                val subViewLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                subViewLayoutParams.setMargins(0, dp(56f), 0, dp(32f))
                it.layoutParams = subViewLayoutParams
                addView(it)
            }

            // 底部说明栏，初始是主动刷新、 并且隐藏
            mActiveRefreshButton = WidgetUtils.createTextView(
                context,
                getString("hg_platform_qr_code_active_refresh")
            ) { onActiveRefresh() }
            // Created hidden: the call after initView hides it until a poll reports status 101.
            addView(mActiveRefreshButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 0, 0, dp56)
            })
            // 底部说明栏，初始是shown
            mBottomIcons = initBottomPart(context)
            addView(mBottomIcons, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                // Example: 790dp minus two 56dp side margins leaves 678dp, which is the width
                // updateBottomIcons compares icon rows against.
                mSingleLineTotalSpace = dp(790f) - dp56 * 2
                setMargins(dp56, 0, dp56, dp56)
            })
        }

    }

    /**
     * Row one holds the prefix label and the first icon row side by side, so icons placed there
     * share width with the label. Rows two and three span the full width and start hidden until
     * icons are added to them.
     */
    private fun initBottomPart(context: Context): View {
        val bottomIconParent = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }

        val row1Parent = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        TextView(context).apply {
            text = getString("hg_platform_qr_code_support_platform_prefix_text")
            setTextColor(getColor("color_ff4d4d4d"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12f))
            // 这里必须这样才能获取到
            // 监听View树的全局布局变化事件
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    mPrefixTextWidth = width
                }
            })
            row1Parent.addView(this)
        }

        mAppListLayoutRowOne = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            row1Parent.addView(this)
        }
        bottomIconParent.addView(row1Parent)

        mAppListLayoutRowTwo = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, dp(16f), 0, dp(16f))
            }
            visibility = View.GONE
        }
        bottomIconParent.addView(mAppListLayoutRowTwo)
        mAppListLayoutRowThree = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.START
            visibility = View.GONE
        }
        bottomIconParent.addView(mAppListLayoutRowThree)
        return bottomIconParent
    }

    /**
     * The `shown` flag refers to the refresh button; the icon block always gets the opposite
     * visibility.
     */
    private fun makeActiveRefreshButtonShow(shown: Boolean) {
        mActiveRefreshButton?.let {
            it.visibility = if (shown) View.VISIBLE else View.GONE
        }
        mBottomIcons?.let {
            it.visibility = if (shown) View.GONE else View.VISIBLE
        }
    }

    /**
     * Starts at most one loop. The runnable reposts itself on the main-thread handler, and onPause
     * and onResume only remove or re-post that same object, so the loop state lives entirely in
     * pollRunnable and elapsedTime.
     */
    private fun startPolling() {
        // 如果 pollRunnable 不是 null 或 elapsedTime 超过限制，不进行操作
        if (pollRunnable != null || elapsedTime >= TOTAL_DURATION) return

        pollRunnable = object : Runnable {
            override fun run() {
                // 检查是否已经超过5分钟
                if (elapsedTime >= TOTAL_DURATION) {
                    stopPolling(">= TOTAL_DURATION")
                    qrCodeManager?.setTimeOutStatus(">= TOTAL_DURATION")
                    return
                }
                // 执行你的任务
                apiLoopScanStatus()

                // 更新已经过去的时间
                elapsedTime += POLL_INTERVAL

                // 安排下一次任务在2秒后执行
                handler.postDelayed(this, POLL_INTERVAL)
            }
        }

        // 开始第一次任务
        pollRunnable?.let {
            // The first check runs on the next handler turn rather than after a two-second delay.
            handler.post(it)
        }
    }

    /**
     * Removes any pending run and drops the runnable, so a later startPolling can begin a fresh
     * five-minute window.
     */
    private fun stopPolling(from: String) {
        log("stopPolling $from")
        pollRunnable?.let {
            handler.removeCallbacks(it)
            pollRunnable = null
        }
        // 重置已经过去的时间
        elapsedTime = 0
    }

    /**
     * The refresh flag is only logged. Every callback returns early once the host is no longer
     * alive, so no UI or manager call happens after teardown.
     */
    private fun apiGetScanUrl(refresh: Boolean, from: String) {
        log("apiGetScanUrl refreshL$refresh from:$from")
        NewApi.getScanLoginTypeUrl(requireContext(), object : NewApiCallBack {
            override fun onNetworkError(code: Int, msg: String) {
                if (!this@HGSDKQrCodeFragment.isHostAlive) {
                    this@HGSDKQrCodeFragment.log("getScanLoginTypeUrl onNetworkError stopped by isHostAlive false")
                    return
                }
                EventProperty.obtain("c_qr_code_generate_request_end")
                    .add("result_type", "fail")
                    .track()
                // 生成二维码失败
                qrCodeManager?.setGenSuccessStatus(null, null)
            }

            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                if (!isHostAlive) {
                    log("getScanLoginTypeUrl onBizError stopped by isHostAlive false")
                    return
                }
                EventProperty.obtain("c_qr_code_generate_request_end")
                    .add("result_type", "fail")
                    .track()
                // 生成二维码失败
                ToastManager.show(requireContext(), msg)
                qrCodeManager?.setGenSuccessStatus(null, null)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                if (!isHostAlive) {
                    log("getScanLoginTypeUrl onSuccess stopped by isHostAlive false")
                    return
                }
                EventProperty.obtain("c_qr_code_generate_request_end")
                    .add("result_type", "succeed")
                    .track()
                // optString returns an empty string when the key is missing, so mScanId can end up
                // as "" and polling will then send no requests.
                val tScanId = jsonObject?.optString("scanId")
                val tScanUrl = jsonObject?.optString("scanUrl")
                // The response list fully replaces the local one; a missing or empty list clears
                // it, and updateBottomIcons then hides every row.
                val tEnableScanAppList = NewApi.parseEnableScanAppList(jsonObject?.optJSONArray("enableScanAppList"))
                mScanId = tScanId
                mScanUrl = tScanUrl
                // 正常生成二维码+底部支持平台
                qrCodeManager?.setGenSuccessStatus(mScanId, mScanUrl)
                mEnableScanAppList.clear()
                if (!tEnableScanAppList.isNullOrEmpty()) {
                    mEnableScanAppList.addAll(tEnableScanAppList)
                }
                updateBottomIcons()
            }

        })
    }

    /**
     * Maps an app code to a local default icon resource name, passed with the icon url to
     * createRoundNetImage; an unknown or null code looks up to null.
     */
    private val iconResArray: Map<String, String> = mapOf(
        "7318def77669979d" to "hg_sdk_dm01_default_icon",
        "4ca99fa6b56cc2ba" to "hg_sdk_skland_default_icon"
    )

    /**
     * Runs once per poll tick. Any response from a poll request that is still pending can arrive
     * after stopPolling, which is why each callback checks isHostAlive on its own.
     */
    private fun apiLoopScanStatus() {
        val tScanId = mScanId
        if (!tScanId.isNullOrEmpty()) {
            log("loopScanStatus mScanId:$mScanId")
            NewApi.loopScanStatus(requireContext(), tScanId, object : NewApiCallBack {
                override fun onNetworkError(code: Int, msg: String) {
                    if (!this@HGSDKQrCodeFragment.isHostAlive) {
                        this@HGSDKQrCodeFragment.log("loopScanStatus onNetworkError stopped by isHostAlive false")
                        return
                    }
                    log("loopScanStatus onNetworkError $code $msg")
                }

                override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                    if (!isHostAlive) {
                        log("loopScanStatus onBizError stopped by isHostAlive false")
                        return
                    }
                    // 100 changes nothing, 101 moves the manager to the scanned state, 102 expires
                    // the code and ends the loop; other codes are only logged.
                    when (status) {
                        100 -> log("loopScanStatus 100, do nothing")
                        101 -> {
                            EventProperty.obtain("c_qr_code_status_update")
                                .add("qr_code_id", mScanId)
                                .add("qr_code_type", "login")
                                .add("qr_code_current_status", "pending")
                                .track()
                            qrCodeManager?.setScanSuccessStatus() // 二维码扫码成功
                        }

                        102 -> {
                            EventProperty.obtain("c_qr_code_status_update")
                                .add("qr_code_id", mScanId)
                                .add("qr_code_type", "login")
                                .add("qr_code_current_status", "expired")
                                .track()
                            qrCodeManager?.setTimeOutStatus("loopScanStatus 102") // 二维码失效
                            stopPolling("loopScanStatus 102")

                        }

                        else -> {
                            log("loopScanStatus onBizError $status $msg")
                        }
                    }
                    // Runs for every business status. Only 101 shows the refresh button; for 100,
                    // 102 or any other code the icons come back, for example after a 101 followed
                    // by a 102.
                    makeActiveRefreshButtonShow(status == 101)
                }

                override fun onSuccess(jsonObject: JSONObject?) {
                    if (!isHostAlive) {
                        log("loopScanStatus onSuccess stopped by isHostAlive false")
                        return
                    }
                    EventProperty.obtain("c_qr_code_status_update")
                        .add("qr_code_id", mScanId)
                        .add("qr_code_type", "login")
                        .add("qr_code_current_status", "authorized")
                        .track()
                    // With a non-null body, optString yields "" rather than null, so this block
                    // runs even when scanCode is absent. Polling stops before the exchange so no
                    // further status requests follow.
                    jsonObject?.optString("scanCode")?.let {
                        stopPolling("loopScanStatus 0")
                        apiTokenByScanCode(it)
                    }
                }
            })
        } else {
            log("apiLoopScanStatus failed")
        }
    }

    /**
     * Picks one of three layouts: beside the prefix in row one, one centred row two, or rows two
     * and three split. Each rebuild clears and hides all rows first, so only the chosen rows end
     * up visible.
     */
    private fun updateBottomIcons() {
        // With an empty list the rows are cleared and hidden.
        if (mEnableScanAppList.isEmpty()) {
            mAppListLayoutRowOne?.removeAllViews()
            mAppListLayoutRowTwo?.removeAllViews()
            mAppListLayoutRowThree?.removeAllViews()
            mAppListLayoutRowOne?.visibility = View.GONE
            mAppListLayoutRowTwo?.visibility = View.GONE
            mAppListLayoutRowThree?.visibility = View.GONE
            log("updateBottomIcons failed by mScanUrlMode enableScanAppList null")
            return
        }
        // 最多支持十个
        val finalEnableScanAppList = if (mEnableScanAppList.size > 10) {
            // subList returns a view over mEnableScanAppList, not a copy, so the list must not
            // change while icons are being added.
            mEnableScanAppList.subList(0, 10)
        } else {
            mEnableScanAppList
        }
        val eachIconTotalWidth = dp(48f)
        val iconPadding = dp(20f) /* 外间距 */
        val iconSize = finalEnableScanAppList.size

        mAppListLayoutRowOne?.removeAllViews()
        mAppListLayoutRowTwo?.removeAllViews()
        mAppListLayoutRowThree?.removeAllViews()
        mAppListLayoutRowOne?.visibility = View.GONE
        mAppListLayoutRowTwo?.visibility = View.GONE
        mAppListLayoutRowThree?.visibility = View.GONE
        // Counts a 20dp gap for every icon, the last included. Example with a 150dp prefix: 678 -
        // 150 = 528dp fits 7 icons (476dp) but not 8 (544dp).
        if ((mSingleLineTotalSpace - mPrefixTextWidth) > (eachIconTotalWidth + iconPadding) * iconSize) {
            addIconsInLayout(mAppListLayoutRowOne, finalEnableScanAppList)
        } else {
            // Counts only the gaps between icons. Ten icons need 10×48 + 9×20 = 660dp, which is
            // under 678dp.
            if (mSingleLineTotalSpace > (eachIconTotalWidth * iconSize + (iconPadding * (iconSize - 1)))) {
                mAppListLayoutRowTwo?.gravity = Gravity.CENTER
                addIconsInLayout(mAppListLayoutRowTwo, finalEnableScanAppList)
            } else { //超出多行平铺
                // Row two takes as many icons as fit across the width, and row three takes the
                // rest.
                val oneLineItemNum =
                    calOneLineItemNum(
                        singleLineMaxSpace = mSingleLineTotalSpace,
                        itemWidth = eachIconTotalWidth,
                        iconPadding = iconPadding
                    )
                log(
                    "oneLineItemSize:$oneLineItemNum $mSingleLineTotalSpace $eachIconTotalWidth $iconPadding"
                )
                mAppListLayoutRowTwo?.gravity = Gravity.START
                mAppListLayoutRowThree?.gravity = Gravity.START
                addIconsInLayout(mAppListLayoutRowTwo, finalEnableScanAppList.subList(0, oneLineItemNum))
                addIconsInLayout(
                    mAppListLayoutRowThree,
                    finalEnableScanAppList.subList(oneLineItemNum, finalEnableScanAppList.size)
                )
            }
        }
    }

    /**
     * Returns the largest n with n×item + (n-1)×gap strictly below the space. Example: 678, 48, 20
     * gives 10, because 10 needs 660 and 11 needs 728. It returns 0 when even one item does not
     * fit.
     */
    private fun calOneLineItemNum(singleLineMaxSpace: Int, itemWidth: Int, iconPadding: Int): Int {
        var iconCount = 1
        while (singleLineMaxSpace > (iconCount * itemWidth) + ((iconCount - 1) * iconPadding)) {
            iconCount++
        }
        return iconCount - 1
    }

    /**
     * Adds 48dp square icons with a 20dp right margin on all but the last one, then makes the row
     * visible, even when the list is empty. A null layout is skipped.
     */
    private fun addIconsInLayout(targetLayout: LinearLayout?, targetList: List<NewApi.ScanAppModel>) {
        targetLayout?.also {
            val iconSize = targetList.size
            for (i in 0 until iconSize) {
                val itemModel = targetList[i]
                val appName = itemModel.name
                val itemIcon = WidgetUtils.createRoundNetImage(
                    requireContext(),
                    iconResArray[itemModel.appCode ?: ""],
                    itemModel.iconUrl
                ).apply {
                    setOnClickListener {
                        onIconClick(it, appName)
                    }
                }
                val subViewLayoutParams = LinearLayout.LayoutParams(dp(48f), dp(48f))
                if (i != targetList.size - 1) {
                    subViewLayoutParams.setMargins(0, 0, dp(20f), 0)
                }
                it.addView(itemIcon, subViewLayoutParams)
            }
            it.visibility = View.VISIBLE
        }

    }

    /**
     * Shows the app name in a bubble with a down arrow, centred above the tapped icon; a null or
     * empty name shows nothing. Each tap creates a new popup.
     */
    private fun onIconClick(anchorView: View, showText: String?) {
        if (showText.isNullOrEmpty()) return
        val dp500 = dp(500f)

        val dp24 = dp(24f)

        val dp12 = dp(12f)

        val dp14 = dp(14f)

        val dp16 = dp(16f)

        val dp8 = dp(8f)

        val dp28 = dp(28f)

        // 创建一个TextView来显示气泡
        val contentLayout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            val textView = TextView(requireContext()).apply {
                background = ViewHelper.getRoundDrawable(dp12, getColor("color_FF2E2E2E")) // 设置圆角背景
                gravity = Gravity.CENTER
                text = showText
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 15f))
                maxWidth = dp500
                setPadding(dp24, dp16, dp24, dp16)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.CENTER }
            }
            addView(textView)
            val arrowView = ImageView(requireContext()).apply {
                setBackgroundResource(getDrawableId("hg_sdk_pop_window_arrow_down"))
                layoutParams = LinearLayout.LayoutParams(dp28, dp14).apply {
                    gravity = Gravity.CENTER
                }
            }
            addView(arrowView)
        }

        // Measuring with UNSPECIFIED gives the natural size before the popup is shown, and that
        // size is needed to place it.
        contentLayout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val popupWidth = contentLayout.measuredWidth
        val popupHeight = contentLayout.measuredHeight

        // 创建一个PopupWindow
        val popupWindow = PopupWindow(
            contentLayout,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        ).apply {
            // 设置透明背景以避免系统默认背景
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Together with the transparent background this lets a touch outside the bubble close
            // it, since the popup is created non-focusable.
            isOutsideTouchable = true
            // 隐藏导航栏
            val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            // 应用
            contentView.systemUiVisibility = uiOptions
        }

        // 获取anchorView的位置
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)

        // Centres the popup on the icon. Example: icon at x=1000 and 144px wide, popup 300px wide:
        // 1000 + (144 - 300) / 2 = 922.
        val popupX = location[0] + (anchorView.width - min(popupWidth, dp500)) / 2
        // Places the popup's bottom edge, the arrow tip, 8dp above the icon's top.
        val popupY = location[1] - popupHeight - dp8

        // 显示PopupWindow
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupX, popupY)

    }

    /**
     * Shows loading while the scan code is traded for tokens. Success saves both tokens and hands
     * off to apiBasic; failure dismisses the dialog with the message under "errorMessage".
     */
    private fun apiTokenByScanCode(scanCode: String) {
        showLoading()
        NewApi.tokenByScanCode(requireContext(), scanCode, object : OnTokenByScanCodeListener {
            override fun onSuccess(token: String?, deviceToken: String?) {
                if (!isHostAlive) {
                    log("tokenByScanCode onSuccess stopped by isHostAlive false")
                    return
                }
                dismissLoading()
                log("tokenByScanCode onSuccess")
                // 保存token登录成功
                UserConfig.getInstance().token = token
                UserConfig.getInstance().deviceToken = deviceToken
                apiBasic("tokenByScanCode")
            }

            override fun onFail(status: Int, msg: String?) {
                if (!isHostAlive) {
                    log("tokenByScanCode onFail stopped by isHostAlive false")
                    return
                }
                dismissLoading()
                log("tokenByScanCode onFail status:$status msg:$msg")
                dismissSelf(
                    false,
                    1,
                    Bundle().also { it.putString("errorMessage", msg) })
            }
        })
    }

    /**
     * Removes before posting so the same runnable is never queued twice, then polls at once;
     * elapsedTime carries over from before the pause.
     */
    override fun onResume() {
        super.onResume()
        // 继续轮询
        if (pollRunnable != null && elapsedTime < TOTAL_DURATION) {
            handler.removeCallbacks(pollRunnable!!)
            handler.post(pollRunnable!!)
        }
    }

    /**
     * Keeps pollRunnable and elapsedTime so onResume can continue the same loop and count.
     */
    override fun onPause() {
        super.onPause()
        // 暂停轮询
        pollRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * Releases the manager and ends the loop so no runnable is left posted on the main-thread
     * handler.
     */
    override fun onDestroy() {
        super.onDestroy()
        isInitRequest = false
        qrCodeManager?.onDestroy()
        stopPolling("onDestroy")
    }

    /**
     * Stops the old code's loop before asking for a new url. Polling restarts only when the
     * manager reports onGenSuccess for the new code.
     */
    private fun onActiveRefresh() {
        EventProperty.obtain("c_qr_code_refresh")
            .add("previous_qr_code_id", mScanId)
            .add("qr_code_current_status", "pending")
            .add("qr_code_type", "login")
            .track()
        // 手动刷新
        stopPolling("active refresh")
        qrCodeManager?.setLoadingStatus()
        apiGetScanUrl(true, "active refresh")
        makeActiveRefreshButtonShow(false)
    }

    /**
     * Each read builds a new callback object. The manager drives the loop through it: a generated
     * code starts polling, a failure stops it, and a refresh requests a new url.
     */
    override val qrCodeCallback: QRCodeCallback
        get() = object : QRCodeCallback {
            override fun onGenSuccess(qrcodeId: String) {
                startPolling()
                EventProperty.obtain("c_qr_code_generate_succeed")
                    .add("qr_code_id", qrcodeId)
                    .add("qr_code_type", "login")
                    .add("qr_code_generate_time", System.currentTimeMillis())
                    .track()
            }

            override fun onGenFailed(throwable: Throwable) {
                stopPolling("onGenFailed")
                EventProperty.obtain("c_qr_code_generate_fail")
                    .add("fail_code", -1)
                    .add("fail_message", throwable.message)
                    .track()
            }

            override fun onRefresh() {
                EventProperty.obtain("c_qr_code_refresh")
                    .add("previous_qr_code_id", mScanId)
                    .add("qr_code_current_status", "expired")
                    .add("qr_code_type", "login")
                    .track()
                apiGetScanUrl(true, "refresh")
            }
        }

    /**
     * Forwards the manager's log and error calls to android.util.Log with the tag it supplies.
     */
    override val logger: Logger
        get() = object : Logger {
            override fun log(tag: String, msg: String) {
                Log.d(tag, msg)
            }

            override fun error(tag: String, msg: String, throwable: Throwable) {
                Log.e(tag, msg, throwable)
            }
        }

    /**
     * Built on each read from resource names and localised strings; the manager resolves the icon
     * names through uiTools.
     */
    override val uiRes: QRCodeUIResModel
        get() {
            // 默认loading的 icon, 转动的动画需要自己 SDK使用了resId的动画
            val appRefreshIcon = "hg_sdk_icon_refresh"
            // 默认的扫描成功的icon
            val scanSuccessIcon = "hg_sdk_icon_success"
            // 默认的 failTips
            val failText = getString("hg_platform_qr_code_gen_failed_text")
            // 默认的 推荐tips 要根据扫码成功使用的icon显示
            val scanSuccessTips = getString("hg_platform_qr_code_scan_success_text")
            // 默认loading的时候的tips
            val appRefreshText = getString("hg_platform_qr_code_refresh_text")
            return QRCodeUIResModel(
                refreshIconRes = appRefreshIcon,
                scanSuccessIconRes = scanSuccessIcon,
                genFailedText = failText,
                refreshText = appRefreshText,
                scanSuccessText = scanSuccessTips
            )
        }

    /**
     * Resolves sizes, colours and drawables through HGResource against requireContext, which
     * throws when the fragment is not attached, so these calls hold only while it is.
     */
    override val uiTools: UITools
        get() = object : UITools {
            /**
             * HG sdk使用dp适配
             */
            override fun dp2Px(dp: Float): Int {
                return HGResource.getDisplaySize(requireContext(), dp)
            }

            override fun getColor(res: String): Int {
                return HGResource.getColor(requireContext(), res)
            }

            override fun getDrawable(res: String): Drawable {
                return HGResource.getDrawable(requireContext(), res)
            }

            override fun getDrawableId(res: String): Int {
                return HGResource.getDrawableId(requireContext(), res)
            }

            /**
             * HG sdk 使用px适配
             */
            override fun sp2Px(sp: Float): Float {
                return Utils.sp2Pixel(requireContext(), sp)
            }
        }

    /**
     * Also relies on requireContext, so it is only readable while the fragment is attached.
     */
    override val proxyContext: Context
        get() = requireContext()

}
