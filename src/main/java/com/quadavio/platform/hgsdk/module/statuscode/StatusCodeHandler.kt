/*
 * Turns device-binding status results from login into dialog flows. Each handler shows a dialog
 * from DialogUtils and acts on the button type it reports: it dismisses the dialog and routes to
 * the quick login page, opens customer service, or, for test device binding, asks for a second
 * confirmation before calling bindTestDevice.
 */
package com.quadavio.platform.hgsdk.module.statuscode

import android.app.DialogFragment
import android.content.Context
import com.quadavio.platform.hgsdk.callback.HGLoadingProxy
import com.quadavio.platform.hgsdk.callback.HGLoginProxy
import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.module.login.LoginAction
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager
import com.quadavio.platform.hgsdk.utils.DialogUtils
import com.quadavio.platform.hgsdk.view.toast.ToastManager

object StatusCodeHandler {
    /**
     * 游戏设备绑定数达到上限
     */
    fun handlerGameDeviceBindNumLimit(context: Context, loginProxy: HGLoginProxy) {
        // YES dismisses the dialog before routing to quick login. Any other button type opens
        // customer service and leaves the dialog showing.
        DialogUtils.showGameDeviceNumReachMaxDialog(context) { type, fragment ->
            if (type == SDKConst.DialogCallBackType.YES) {
                fragment.dismissAllowingStateLoss()
                loginProxy.routeToQuickLoginPage()
            } else {
                UserCenterManager.getInstance().openCustomerService(context)
            }
        }
    }

    /**
     * Two-level flow: YES on the outer dialog opens a confirm dialog, and YES there sends the bind
     * request. Any other choice on the outer dialog closes it and returns to quick login.
     */
    fun handlerTestDeviceBind(
        context: Context,
        testDeviceBindMaxNum: String,
        loadingProxy: HGLoadingProxy?,
        loginProxy: HGLoginProxy,
        callBack: HGSDKCallback
    ) {
        DialogUtils.showTestDeviceBindDialog(
            context,
            testDeviceBindMaxNum
        ) { type, parentDialog ->
            if (type == SDKConst.DialogCallBackType.YES) {
                DialogUtils.showTestDeviceBindConfirmDialog(context) { type, childDialog ->
                    if (type == SDKConst.DialogCallBackType.YES) {
                        // The loading indicator is dismissed in the bind callback whatever the
                        // result. When loadingProxy is null, no indicator is shown.
                        loadingProxy?.show()
                        LoginAction.getInstance().bindTestDevice(context) { code, msg ->
                            loadingProxy?.dismiss()
                            // Only code 400005 closes both dialogs and continues with
                            // getOauth2Code using the caller's callback. Any other code keeps both
                            // dialogs open and toasts msg.
                            if (code == 400005) {
                                parentDialog.dismissAllowingStateLoss()
                                childDialog.dismissAllowingStateLoss()
                                LoginAction.getInstance().getOauth2Code(context, callBack)
                                return@bindTestDevice
                            }
                            ToastManager.show(context, msg)
                        }
                    } else {
                        // Closes only the confirm dialog, so the outer dialog stays up for another
                        // choice.
                        childDialog.dismissAllowingStateLoss()
                    }
                }
            } else {
                parentDialog.dismissAllowingStateLoss()
                loginProxy.routeToQuickLoginPage()
            }
        }
    }

    /**
     * 该设备绑定试玩账号数达到上限
     */
    fun handlerTestDeviceBindNumLimit(context: Context, loginProxy: HGLoginProxy) {
        // Same button handling as handlerGameDeviceBindNumLimit; only the dialog shown differs.
        DialogUtils.showTestDeviceNumReachMaxDialog(context) { type, fragment ->
            if (type == SDKConst.DialogCallBackType.YES) {
                fragment.dismissAllowingStateLoss()
                loginProxy.routeToQuickLoginPage()
            } else {
                UserCenterManager.getInstance().openCustomerService(context)
            }
        }
    }
}
