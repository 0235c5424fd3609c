/*
 * Hosts HGSDKDeviceManageView inside a dialog root and links its controls to HGSDKUserCenterAction
 * requests. Deleting one device removes only that row when the server accepts it. Clearing all
 * devices, or a switch change that passes the SMS check, calls reload, which fetches the list
 * again, stores it in UserCenterManager and redraws the switch and list. A failed request shows
 * the server's message as a toast, and the back button reports 0 before dismissing.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quadavio.platform.hgsdk.R
import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKDeviceVerifyFragment
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserDeviceListResult
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.WidgetUtils
import com.quadavio.platform.hgsdk.view.SwitchButton
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * The account's devices (UserCenterManager.userDeviceList, in HGSDKDeviceManageView): a device
 * can be logged out, or all other devices at once; the device-check switch is changed after an SMS
 * check. The callback gets 0 when the page closes.
 */
class HGSDKDeviceManageFragment : BaseFragment() {
    private var mCallback: HGSDKFragmentResultCallback? = null
    /**
     * Kept so that the asynchronous callbacks of reload and single-device deletion can reach the
     * view; they use ?. so nothing happens if it is null.
     */
    private var manageView: HGSDKDeviceManageView? = null

    fun setFragmentCallback(callback: HGSDKFragmentResultCallback?) {
        mCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = WidgetUtils.createDialogRootView(requireContext(), dialog)
        val view = HGSDKDeviceManageView(requireContext())
        manageView = view
        root.addView(view)
        // Each lookup is null-safe, so if the view has no such id, no listener is set and no error
        // is raised.
        view.findViewById<View>(R.id.hg_device_manage_iv_back)?.setOnClickListener {
            mCallback?.onFragmentResult(0, null)
            dismissAllowingStateLoss()
        }
        // position and item come from the tapped row. On code 0 only that row is dismissed
        // locally; reload is not called, so the stored list is not fetched again here.
        view.onDeviceDeleteClickListener = { position, item ->
            HGSDKUserCenterAction.getInstance().clearOneDevice(activity, item.deviceToken) { code, msg ->
                if (code == 0) manageView?.dismissDeviceItemView(position) else ToastManager.show(activity, msg)
            }
        }
        view.findViewById<View>(R.id.hg_device_manage_tv_clear_all)?.setOnClickListener {
            // Unlike the single delete, success here reloads everything from the server instead of
            // editing rows.
            HGSDKUserCenterAction.getInstance().clearAllDevice(activity) { code, msg ->
                if (code == 0) reload() else ToastManager.show(activity, msg)
            }
        }
        view.findViewById<SwitchButton>(R.id.hg_device_manage_st_device_verify)?.setOnClickListener { switch ->
            val checked = (switch as SwitchButton).isChecked
            // The switch keeps its state until the SMS check has changed it on the server.
            switch.setChecked(!checked)
            // switchType is 1 when isChecked read true at the tap, else 0. Only code 0 triggers
            // reload, which then sets the switch from the server's enableDeviceCheck.
            Utils.showDeviceVerify(activity, HGSDKDeviceVerifyFragment.TYPE_CHANGE_SWITCH_VERIFY,
                Bundle().apply { putInt("switchType", if (checked) 1 else 0) }) { code, _ ->
                if (code == 0) reload()
            }
        }
        return root
    }

    /**
     * The list and the switch as the server now has them, shown again.
     */
    private fun reload() {
        HGSDKUserCenterAction.getInstance().getUserDeviceList(activity) { code, msg ->
            if (code != 0) {
                ToastManager.show(activity, msg)
                return@getUserDeviceList
            }
            // On success msg is the JSON body. A missing devices array counts as empty, but a
            // device missing platform, deviceToken, deviceModel or lastLoginTs makes the getter
            // throw JSONException.
            val data = JSONObject(msg)
            // enableDeviceCheck is false when the field is absent.
            val list = UserDeviceListResult(data.optBoolean("enableDeviceCheck", false))
            val devices = data.optJSONArray("devices") ?: JSONArray()
            for (i in 0 until devices.length()) {
                val item = devices.getJSONObject(i)
                list.devices.add(UserDeviceListResult.UserDeviceItem(item.getInt("platform"), item.getString("deviceToken"),
                    item.getString("deviceModel"), item.getLong("lastLoginTs")))
            }
            UserCenterManager.getInstance().userDeviceList = list
            // Setting the switch from the stored result replaces whatever state the switch had
            // locally.
            manageView?.findViewById<SwitchButton>(R.id.hg_device_manage_st_device_verify)?.setChecked(list.enableDeviceCheck == true)
            manageView?.refreshDeviceListView()
        }
    }
}
