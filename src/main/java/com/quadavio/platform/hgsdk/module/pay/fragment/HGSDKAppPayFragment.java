/*
 * Runs an app-purchase flow that swaps one screen at a time inside a single RelativeLayout root.
 * The first screen depends on whether the user is a minor; for a minor it also depends on the
 * result code of queryMinorAppOrder. Each show method clears the root, builds a new view, wires
 * that view's click callback to the next step and adds it, so only one screen plus an optional
 * loading overlay is visible. A payment is either one whole-app order or a sub-order from a split
 * order; the fragment is hidden while PayManager runs and shown again in the result callback.
 * Screens share routing and tracking state through static fields on SDKConfig and SDKConst.PaidApp
 * and through instance fields such as mFromPage, type and isRefresh. Most cancel and failure paths
 * restart login with the stored login callback and then dismiss the fragment.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKMinorOrderTimeOut;
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.pay.PayManager;
import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayCannotSplitView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayMinorView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayProtocolView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPaySplitView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPaySuccessView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayTipsView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayUnSplitView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppSplitOrderView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKMinorOrderSuccessView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKMinorOrderTimeOutView;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.view.loading.LoadingLayoutView;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.util.HashMap;
import java.util.List;

/**
 * onCreateView creates rlRoot before it calls initView; every screen and the loading overlay are
 * children of that root, so no show method may run before onCreateView.
 */
public class HGSDKAppPayFragment extends BaseFragment {
    private RelativeLayout rlRoot;
    private LoadingLayoutView rlLoading;
    /**
     * Picks the protocol view's next step. It is 0 for the single pay view and becomes
     * SPLIT_ORDER_TYPE_SPLIT only when the user presses OK in showAppPaySplitView; no path resets
     * it.
     */
    private int type = 0;
    /**
     * The only value of type that the protocol view treats differently from the default 0.
     */
    private final int SPLIT_ORDER_TYPE_SPLIT = 1;
    /**
     * Kept across screens so it can be cancelled when it is replaced, when a payment succeeds or
     * is abandoned, and in onDestroy and onDestroyView; several paths call cancel() on it even
     * after another view has taken over the root.
     */
    private HGSDKAppSplitOrderView mAppSplitOrderView;
    private HGSDKAppPayView mAppPayView;
    private HGSDKAppPaySuccessView mAppPaySuccessView;
    private HGSDKAppPayTipsView mAppPayTipsView;
    private HGSDKAppPaySplitView mAppPaySplitView;
    private HGSDKAppPayProtocolView mAppPayProtocolView;
    private HGSDKAppPayUnSplitView mAppPayUnSplitView;
    private HGSDKAppPayCannotSplitView mAppPayCannotSplitView;
    private HGSDKAppPayMinorView mAppPayMinorView;
    private HGSDKMinorOrderSuccessView mMinorOrderSuccessView;
    private HGSDKMinorOrderTimeOutView mMinorOrderTimeOutView;
    /**
     * title and tips come from the "title" and "tips" arguments in onCreateView and are passed
     * unchanged to HGSDKAppPayView; both stay null when no arguments bundle was supplied.
     */
    private String title;
    private String tips;
    /**
     * Starts from the "page" argument and is overwritten as the flow moves on ("mainPay",
     * "subOrderPayType", "subOrderPaySucc"); each tracking map adds it as from_page only when it
     * is non-empty.
     */
    private String mFromPage;
    /**
     * Order id from a successful advanceCreateGameOrder; the success event reports it only for a
     * whole-app purchase, not after a sub-order was paid.
     */
    private String mOrderId;
    /**
     * Set to true when the split-order view's refresh asks for the state and to false when the
     * sub-order success view does; only a 101 state result reads it, to decide whether to show the
     * refresh toast.
     */
    private boolean isRefresh = false;
    private HGSDKFragmentResultCallback mFragmentResultCallback;
    /**
     * Confirmation dialog for leaving the split-order view; while it is non-null and showing, a
     * second close request is ignored.
     */
    private TipsDialog tipsDialog;


    /**
     * Entering multi-window mode reports 1 to the registered login and pay callbacks, when
     * present, and dismisses the fragment; leaving multi-window mode changes nothing.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
            }
            if (PayManager.getInstance().getPayResultCallback() != null) {
                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * The callback receives onFragmentResult(0, null) from the app-pay success view's OK and from
     * confirming the code-108 dialog; it may stay null, and both call sites check for that.
     */
    public void setFragmentCallback(HGSDKFragmentResultCallback callback) {
        this.mFragmentResultCallback = callback;
    }

    /**
     * Non-minors go straight to the protocol view. Minors first query their app order behind the
     * loading overlay and are routed by the returned code. The timeout view's OK also calls this,
     * which restarts the whole flow.
     */
    private void initView() {
        if (UserConfig.getInstance().getUserInfo().isMinor) {
            showLoading();
            PayAction.getInstance().queryMinorAppOrder(getActivity(), new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    log("code+++++++++" + code);
                    dismissLoading();
                    // Code 0 opens the unsplit notice and 106 the tips view; 102, 103 and 104 are
                    // handled as marked below, and any other code ends the flow.
                    switch (code) {
                        case 0:
                            showAppPayUnSplitView();
                            break;
                        case 106:
                            showAppPayTipsView();
                            break;

                        case 102:
                            //成功
                            showAppPaySuccessView();
                            break;
                        case 103:
                            //分单
                            showAppPaySplitView();
                            break;
                        case 104:
                            //未分单
                            showAppPayCannotSplitView();
                            break;
                        // Restarts login with the stored login callback if one is registered, then
                        // dismisses and closes. The toast is skipped only for 200100; otherwise it
                        // shows msg or, when msg is empty, the failure text followed by the code,
                        // so code 500 appends "500".
                        default:
                            if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                                LoginManager.getInstance().
                                        login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                            }
                            dismissAllowingStateLoss();
                            close();
                            if (code != 200100) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastManager.show(getActivity(), msg);
                                } else {
                                    ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                                }
                            }
                            break;
                    }
                }
            });
        } else {
            showAppPayProtocolView();
        }
    }

    /**
     * Shown when a split order has run out of time. It can be reached from asynchronous callbacks
     * and from the split view's timeout, so it returns early when the activity is gone or
     * finishing instead of building views.
     */
    private void showMinorOrderTimeView() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", "appPurchaseOvertime");
        if (!TextUtils.isEmpty(mFromPage)) {
            map.put("from_page", mFromPage);
        }
        // Added even when sMinorOrderId is empty, unlike in the app-pay success event, which adds
        // it only when it is non-empty.
        map.put("minor_order_id", SDKConfig.sMinorOrderId);
        map.put("order_data", "appPurchase");
        EventLogManager.getInstance().trackUI("hg_ui_appPurchaseOvertime_exposure", map);
        rlRoot.removeAllViews();
        log("++++++showMinorOrderTimeView++++");
        mMinorOrderTimeOutView = new HGSDKMinorOrderTimeOutView(getActivity());
        mMinorOrderTimeOutView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                // OK restarts the flow through initView, so a minor's app order is queried again
                // and the first screen is chosen anew.
                initView();
            }

            @Override
            public void onCancel() {
                if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                    LoginManager.getInstance().
                            login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onPay(MinorAppOrder order) {
            }

        });
        rlRoot.addView(mMinorOrderTimeOutView);
    }

    /**
     * Displays the message returned by createMainOrder for codes 100 and 106; its only action, OK,
     * restarts login and dismisses the fragment.
     */
    private void showAppPayMinorView(String msg) {
        rlRoot.removeAllViews();
        mAppPayMinorView = new HGSDKAppPayMinorView(getActivity(), msg);
        mAppPayMinorView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                    LoginManager.getInstance().
                            login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

        });
        rlRoot.addView(mAppPayMinorView);
    }

    /**
     * Tracks the success exposure and shows the final screen. It is reached from initView (102),
     * the sub-order pay result 107, createMainOrder 103, refreshOrder 0, minorOrderState 0 and a
     * whole-app pay result of 0.
     */
    private void showAppPaySuccessView() {
        HashMap<String, Object> map = new HashMap<>();
        // order_id is sent only when the payment was not a sub-order (clickSlitAppOrder is false)
        // and mOrderId is set.
        if (!SDKConst.PaidApp.clickSlitAppOrder) {
            if (!TextUtils.isEmpty(mOrderId)) {
                map.put("order_id", mOrderId);
            }
        }
        // product_price always comes from the configured app amount, even after a sub-order
        // payment.
        map.put("product_price", SDKConfig.getInstance().getAppAmount());
        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
            map.put("minor_order_id", SDKConfig.sMinorOrderId);
        }
        map.put("order_data", "appPurchase");
        if (!TextUtils.isEmpty(SDKConfig.mPayType)) {
            map.put("pay_type", SDKConfig.mPayType);
        }
        EventLogManager.getInstance().trackUI("hg_ui_appPaySuc_exposure", map);
        rlRoot.removeAllViews();
        mAppPaySuccessView = new HGSDKAppPaySuccessView(getActivity());
        mAppPaySuccessView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                // OK cancels any split-order view still held, reports 0 to the fragment callback
                // and dismisses the fragment.
                if (mAppSplitOrderView != null) {
                    mAppSplitOrderView.cancel();
                }
                if (mFragmentResultCallback != null) {
                    mFragmentResultCallback.onFragmentResult(0, null);
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

        });
        rlRoot.addView(mAppPaySuccessView);
    }

    /**
     * Builds the split-order list unless the shared end time is 1 or less; in that case it cancels
     * the old view and shows the timeout screen instead, so sEndTime 0 goes to timeout while 2
     * builds the list. mFromPage is set first, so the timeout screen then tracks from_page
     * "mainPay".
     */
    private void showAppPaySplitOrderView() {
        mFromPage = "mainPay";
        if (SDKConfig.sEndTime <= 1) {
            if (mAppSplitOrderView != null) {
                mAppSplitOrderView.cancel();
            }
            showMinorOrderTimeView();
            return;
        }
        rlRoot.removeAllViews();
        // Cancels the previous instance before the field is replaced, so the old view is not left
        // uncancelled without a reference.
        if (mAppSplitOrderView != null) {
            mAppSplitOrderView.cancel();
        }
        mAppSplitOrderView = new HGSDKAppSplitOrderView(getActivity());
        mAppSplitOrderView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
            }

            @Override
            public void onCancel() {
            }

            // Asks for confirmation before abandoning the order. Continue only clears the dialog
            // field; cancel-pay cancels the split view, dismisses the dialog, restarts login and
            // dismisses the fragment.
            @Override
            public void onClose() {
                if (tipsDialog != null && tipsDialog.isShowing()) {
                    return;
                }
                tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1, false);
                tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                        .setNoticeText(HGResource.getString(getActivity(), "hg_platform_confirm_cancel_pay"))
                        .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_pay_continue"))
                        .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_cancel_pay"))
                        .setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onConfirmClick() {
                                // Clearing the field lets the next close request build a fresh
                                // dialog.
                                tipsDialog = null;
                            }

                            @Override
                            public void onCancelClick() {
                                if (mAppSplitOrderView != null) {
                                    mAppSplitOrderView.cancel();
                                }
                                tipsDialog.dismiss();
                                tipsDialog = null;
                                if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                                    LoginManager.getInstance().
                                            login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                                }
                                dismissAllowingStateLoss();
                            }
                        });
                tipsDialog.show();
            }

            @Override
            public void onRefresh() {
                // Refresh reads the sub-order state again with isRefresh set, so a 101 result
                // shows the refresh toast before the list is rebuilt.
                showLoading();
                isRefresh = true;
                minorOrderState();
            }

            @Override
            public void onPay(MinorAppOrder order) {
                // Paying one sub-order hands it to queryPaymentConfig, which takes the non-null
                // branch; that callback removes the overlay again.
                showLoading();
                queryPaymentConfig(order);
            }

        });
        // When the view reports a timeout, the timeout screen replaces it, and mFromPage keeps
        // whatever value it already had.
        mAppSplitOrderView.setTimeOutCallback(new HGSDKMinorOrderTimeOut() {
            @Override
            public void onTimeOut() {
                showMinorOrderTimeView();
            }
        });
        rlRoot.addView(mAppSplitOrderView);
    }

    /**
     * Re-queries the whole-app order when the pay view's refresh is pressed. Code 0 shows the
     * success screen only if SDKConst.PaidApp.isPaidApp is set, and otherwise shows the refresh
     * toast. Code 100000 prefixes msg with the network error text, and other codes show msg or the
     * failure text plus the code.
     */
    private void refreshOrder() {
        showLoading();
        PayAction.getInstance().queryAppOrder(getActivity(), new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                dismissLoading();
                if (code == 0) {
                    if (SDKConst.PaidApp.isPaidApp) {
                        showAppPaySuccessView();
                    } else {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_app_pay_order_refresh"));
                    }
                } else if (code == 100000) {
                    ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                    } else {
                        ToastManager.show(getActivity(), msg);
                    }
                }
            }
        });
    }

    /**
     * Creates the overlay lazily and removes it before adding it, because adding a view that
     * already has a parent throws IllegalStateException; calling this twice therefore still leaves
     * a single overlay on top. Any show method's removeAllViews also drops the overlay.
     */
    private void showLoading() {
        if (rlLoading == null) {
            rlLoading = new LoadingLayoutView(getActivity());
        }
        dismissLoading();
        rlRoot.addView(rlLoading, new RelativeLayout.LayoutParams(-1, -1));
    }

    /**
     * Does nothing when the overlay was never created or is not attached.
     */
    private void dismissLoading() {
        if (rlLoading != null) {
            if (rlLoading.getParent() != null) {
                rlRoot.removeView(rlLoading);
            }
        }
    }

    /**
     * Starts a payment. With a sub-order it pays that sub-order directly; with null it first
     * creates a whole-app game order and then pays the configured amount. Callers show the loading
     * overlay before calling, and every callback branch here dismisses it.
     */
    private void queryPaymentConfig(MinorAppOrder mMinorAppOrder) {
        if (mMinorAppOrder != null) {
            // Marks the purchase as split, so the success event leaves out the whole-app order_id.
            // The fragment is hidden while PayManager.pay runs, and every result branch except
            // 100–101 calls show() again.
            SDKConst.PaidApp.clickSlitAppOrder = true;
            hide();
            PayManager.getInstance().pay(getActivity(), mMinorAppOrder.getName(), mMinorAppOrder.getProductCode(), mMinorAppOrder.getAmount(), mMinorAppOrder.getOrderId(), new HGSDKPayResultCallback() {
                @Override
                public void onHGSDKPayResult(int result) {
                    log("result+++++++++++" + result);
                    dismissLoading();
                    // Result 0 shows the sub-order success screen, 107 the app-pay success screen,
                    // and 108 the timeout screen with from_page "subOrderPayType".
                    if (result == 0) {
                        show();
                        showMinorOrderSuccessView(mMinorAppOrder);
                    } else if (result == 107) {
                        show();
                        showAppPaySuccessView();
                    } else if (result == 108) {
                        show();
                        mFromPage = "subOrderPayType";
                        showMinorOrderTimeView();
                    } else if (result == 109) {
                        show();

                        List<MinorAppOrder> minorAppOrderList = SDKConfig.mMinorAppOrderList;
                        // The loop walks the whole list without breaking, so duplicate product
                        // codes are all marked.
                        for (int i = 0; i < minorAppOrderList.size(); i++) {
                            MinorAppOrder minorAppOrder = minorAppOrderList.get(i);
                            if (minorAppOrder != null && mMinorAppOrder != null
                                    && !TextUtils.isEmpty(minorAppOrder.getProductCode())
                                    && !TextUtils.isEmpty(mMinorAppOrder.getProductCode())) {
                                if (minorAppOrder.getProductCode().equals(mMinorAppOrder.getProductCode())) {
                                    minorAppOrder.setStatus(1);
                                    // Replacing the entry at the same index keeps the list size
                                    // and the loop index unchanged during iteration.
                                    SDKConfig.mMinorAppOrderList.remove(i);
                                    SDKConfig.mMinorAppOrderList.add(i, minorAppOrder);
                                }
                            }
                        }
                        showAppPaySplitOrderView();

                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_app_pay_minor_order_have_pay"));
                    } else if (result >= 100 && result <= 101) {
                        if (mAppSplitOrderView != null) {
                            mAppSplitOrderView.cancel();
                        }
                        if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                            LoginManager.getInstance().
                                    login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                        }
                        dismissAllowingStateLoss();
                    } else {
                        // For any other result, an end time of 1 or less shows the timeout screen
                        // tagged "subOrderPayType"; otherwise the fragment reappears on its
                        // current screen.
                        if (SDKConfig.sEndTime <= 1) {
                            if (mAppSplitOrderView != null) {
                                mAppSplitOrderView.cancel();
                            }
                            show();
                            mFromPage = "subOrderPayType";
                            showMinorOrderTimeView();
                        } else {
                            show();
                        }
                    }
                }
            });
        } else {

            PayAction.getInstance().advanceCreateGameOrder(getActivity(), new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    // On success msg is the order id passed to pay() below, and only then is it
                    // stored in mOrderId.
                    if (code == 0) {
                        mOrderId = msg;
                    }
                    log("advanceCreateGameOrder+++++++++++++++" + code);
                    dismissLoading();
                    // clickPayApp is set before paying. With no configured amount no payment
                    // starts, and the fragment stays on the pay view with the overlay removed.
                    if (code == 0) {
                        SDKConst.PaidApp.clickPayApp = true;
                        if (!TextUtils.isEmpty(SDKConfig.getInstance().getAppAmount())) {
                            // The amount string is parsed as a double and cast to int, so "30"
                            // passes 30 and any fractional part is dropped, for example "12.5"
                            // passes 12.
                            double orderAmount = Double.parseDouble(SDKConfig.getInstance().getAppAmount());

                            hide();
                            // Passes the fixed "appPurchase" tag with the new order id; a result
                            // of 0 shows the success screen, and any other result just shows the
                            // fragment again.
                            PayManager.getInstance().pay(getActivity(), SDKConfig.getInstance().getAppName(), (int) orderAmount, "appPurchase", msg, new HGSDKPayResultCallback() {
                                @Override
                                public void onHGSDKPayResult(int result) {
                                    if (result == 0) {
                                        show();
                                        showAppPaySuccessView();
                                    } else {
                                        show();
                                    }
                                }
                            });
                        }


                    } else if (code == 100000) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                    } else if (code == 100 || code == 101) {
                        hide();
                        String errorText = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                        String noticeText = TextUtils.isEmpty(msg) ? errorText : msg;
                        new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, false)
                                .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(noticeText)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        if (mAppSplitOrderView != null) {
                                            mAppSplitOrderView.cancel();
                                        }
                                        if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                                            LoginManager.getInstance().
                                                    login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                                        }
                                        dismissAllowingStateLoss();
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                })
                                .show();
                    } else if (code == 108) {
                        hide();
                        String content = HGResource.getString(getActivity(), "hg_platform_has_paid_dlc_title");
                        TipsDialog SuccessTipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 2, false, 0);
                        SuccessTipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(content)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_app_has_paid_game_btn"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        if (mAppSplitOrderView != null) {
                                            mAppSplitOrderView.cancel();
                                        }
                                        if (mFragmentResultCallback != null) {
                                            mFragmentResultCallback.onFragmentResult(0, null);
                                        }
                                        SuccessTipsDialog.dismiss();
                                        SDKConst.PaidApp.clickPayApp = false;
                                        SDKConst.PaidApp.clickSlitAppOrder = false;
                                        dismissAllowingStateLoss();
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                });
                        SuccessTipsDialog.show();
                    } else if (code == 200200) {
                        {
                            hide();
                            PayManager.getInstance().check(getActivity(), msg, new HGSDKPayResultCallback() {
                                @Override
                                public void onHGSDKPayResult(int result) {
                                    show();
                                }
                            });
                        }
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                        } else {
                            ToastManager.show(getActivity(), msg);
                        }
                    }
                }
            });
        }


    }


    /**
     * Shown for code 103. OK sets type to SPLIT_ORDER_TYPE_SPLIT before the protocol view, so
     * accepting the protocol creates a main order instead of opening the single pay view. Cancel
     * tracks the click, restarts login and dismisses.
     */
    private void showAppPaySplitView() {
        rlRoot.removeAllViews();
        mAppPaySplitView = new HGSDKAppPaySplitView(getActivity());
        mAppPaySplitView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                type = SPLIT_ORDER_TYPE_SPLIT;
                showAppPayProtocolView();
            }

            @Override
            public void onCancel() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("page", "appPurchaseMinorNotice1");
                if (!TextUtils.isEmpty(mFromPage)) {
                    map.put("from_page", mFromPage);
                }
                EventLogManager.getInstance().trackUI("hg_ui_appPurchaseMinorNotice1_cancel_click", map);
                if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                    LoginManager.getInstance().
                            login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onClose() {

            }


            @Override
            public void onRefresh() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

        });
        rlRoot.addView(mAppPaySplitView);
    }

    /**
     * Shown for code 104. Its only action, OK, restarts login and dismisses, so no payment can
     * start from this screen.
     */
    private void showAppPayCannotSplitView() {
        rlRoot.removeAllViews();
        mAppPayCannotSplitView = new HGSDKAppPayCannotSplitView(getActivity());
        mAppPayCannotSplitView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                    LoginManager.getInstance().
                            login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

        });
        rlRoot.addView(mAppPayCannotSplitView);
    }

    /**
     * Shown for code 106, with the same OK handling as the cannot-split screen.
     */
    private void showAppPayTipsView() {
        rlRoot.removeAllViews();
        mAppPayTipsView = new HGSDKAppPayTipsView(getActivity());
        mAppPayTipsView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                    LoginManager.getInstance().
                            login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

        });
        rlRoot.addView(mAppPayTipsView);
    }

    /**
     * Shown for code 0. OK goes to the protocol view with type unchanged; cancel tracks the click
     * under the page name "appPurchaseMinorNotice2", restarts login and dismisses.
     */
    private void showAppPayUnSplitView() {
        rlRoot.removeAllViews();
        mAppPayUnSplitView = new HGSDKAppPayUnSplitView(getActivity());
        mAppPayUnSplitView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                showAppPayProtocolView();
            }

            @Override
            public void onCancel() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("page", "appPurchaseMinorNotice2");
                if (!TextUtils.isEmpty(mFromPage)) {
                    map.put("from_page", mFromPage);
                }
                EventLogManager.getInstance().trackUI("hg_ui_appPurchaseMinorNotice2_cancel_click", map);
                if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                    LoginManager.getInstance().
                            login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

        });
        rlRoot.addView(mAppPayUnSplitView);
    }

    /**
     * First screen for non-minors and the next step after the split and unsplit notices; its
     * exposure and cancel events share the page name "appPurchaseProtocol".
     */
    private void showAppPayProtocolView() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", "appPurchaseProtocol");
        if (!TextUtils.isEmpty(mFromPage)) {
            map.put("from_page", mFromPage);
        }
        EventLogManager.getInstance().trackUI("hg_ui_appPurchaseProtocol_exposure", map);
        rlRoot.removeAllViews();
        mAppPayProtocolView = new HGSDKAppPayProtocolView(getActivity());
        mAppPayProtocolView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                // With type SPLIT it creates the main order and routes by code: 0 opens the
                // split-order list, 103 the success screen, 100 and 106 the minor message view,
                // and other codes a toast. Otherwise it opens the pay view with the title and tips
                // from the arguments.
                if (type == SPLIT_ORDER_TYPE_SPLIT) {
                    showLoading();
                    PayAction.getInstance().createMainOrder(getActivity(), new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            dismissLoading();
                            switch (code) {
                                case 0:
                                    showAppPaySplitOrderView();
                                    break;
                                case 103:
                                    showAppPaySuccessView();
                                    break;
                                case 100:
                                case 106:
                                    showAppPayMinorView(msg);
                                    break;
                                default:
                                    if (TextUtils.isEmpty(msg)) {
                                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                                    } else {
                                        ToastManager.show(getActivity(), msg);
                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    showAppPayView(title, tips);
                }
            }

            @Override
            public void onCancel() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("page", "appPurchaseProtocol");
                if (!TextUtils.isEmpty(mFromPage)) {
                    map.put("from_page", mFromPage);
                }
                EventLogManager.getInstance().trackUI("hg_ui_appPurchaseProtocol_cancel_click", map);
                if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                    LoginManager.getInstance().
                            login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }
        });
        rlRoot.addView(mAppPayProtocolView);
    }

    /**
     * Single-purchase screen. OK starts a whole-app payment through queryPaymentConfig(null),
     * close restarts login and dismisses, refresh re-checks through refreshOrder, and cancel does
     * nothing.
     */
    private void showAppPayView(String title, String tips) {
        rlRoot.removeAllViews();
        mAppPayView = new HGSDKAppPayView(getActivity(), title, tips);
        mAppPayView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                showLoading();
                queryPaymentConfig(null);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {
                if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                    LoginManager.getInstance().
                            login(getActivity(), LoginManager.getInstance().getHgLoginResultCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onRefresh() {
                refreshOrder();
            }

            @Override
            public void onPay(MinorAppOrder order) {

            }
        });
        rlRoot.addView(mAppPayView);
    }

    /**
     * Reads the split order's state. Code 0 shows the success screen, 102 the timeout screen and
     * then cancels the list view, and 101 rebuilds the list after an optional toast; other codes
     * toast msg or the failure text plus the code. Callers show the overlay, and this removes it.
     */
    private void minorOrderState() {
        PayAction.getInstance().minorOrderState(getActivity(), new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                log("minorOrderState++++++++++++" + code + "+++++++++++++" + msg);
                dismissLoading();
                if (code == 0) {
                    showAppPaySuccessView();
                } else if (code == 102) {
                    showMinorOrderTimeView();
                    if (mAppSplitOrderView != null) {
                        mAppSplitOrderView.cancel();
                    }
                } else if (code == 101) {
                    if (isRefresh) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_app_pay_order_refresh"));
                    }
                    // The explicit cancel is followed by another cancel-and-replace inside
                    // showAppPaySplitOrderView, which rebuilds the list with the current shared
                    // order data.
                    if (mAppSplitOrderView != null) {
                        mAppSplitOrderView.cancel();
                    }
                    showAppPaySplitOrderView();
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                    } else {
                        ToastManager.show(getActivity(), msg);
                    }
                }
            }
        });
    }

    /**
     * Tracks the sub-order success and clears the root before checking the order, so a null order
     * still logs the event, without order fields, and leaves the root empty. OK reads the state
     * again with isRefresh false, so a 101 result rebuilds the list without the refresh toast.
     */
    private void showMinorOrderSuccessView(MinorAppOrder mMinorAppOrder) {
        HashMap<String, Object> map = new HashMap<>();
        if (mMinorAppOrder != null) {
            if (!TextUtils.isEmpty(mMinorAppOrder.getOrderId())) {
                map.put("order_id", mMinorAppOrder.getOrderId());
            }
            map.put("product_price", mMinorAppOrder.getAmount());
        }
        map.put("minor_order_id", SDKConfig.sMinorOrderId);
        map.put("order_data", "appPurchase");
        if (!TextUtils.isEmpty(SDKConfig.mPayType)) {
            map.put("pay_type", SDKConfig.mPayType);
        }
        EventLogManager.getInstance().trackUI("hg_ui_subOrderPaySuc_exposure", map);
        rlRoot.removeAllViews();
        if (mMinorAppOrder == null) return;
        mFromPage = "subOrderPaySucc";
        mMinorOrderSuccessView = new HGSDKMinorOrderSuccessView(getActivity(), mMinorAppOrder.getName());
        mMinorOrderSuccessView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                isRefresh = false;
                showLoading();
                minorOrderState();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

        });
        rlRoot.addView(mMinorOrderSuccessView);
    }


    /**
     * XOR is zero only when the two orientation values are equal: 1 ^ 1 = 0 returns early, while 2
     * ^ 1 = 3 continues. Any change away from SDKConst.mOrientation reports 1 to the login and pay
     * callbacks and dismisses, as entering multi-window mode does.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ((newConfig.orientation ^ SDKConst.mOrientation) == 0) {
            return;
        }
        if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
            LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
        }
        if (PayManager.getInstance().getPayResultCallback() != null) {
            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Returns the same page name whichever screen is currently shown.
     */
    @Override
    public String onDialogPageName() {
        return "appPurchaseProtocol";
    }

    /**
     * Builds the root in code, removes the window's dimming and gives the root its own background
     * color resource. Arguments are read before initView because the first screen and its tracking
     * use title, tips and mFromPage.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rlRoot = new RelativeLayout(getActivity());
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.dimAmount = 0.f;
                window.setAttributes(layoutParams);
            }

        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            tips = bundle.getString("tips");
            mFromPage = bundle.getString("page");
        }
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rootParams);
        // rlRoot must exist before this call, as every screen and the loading overlay add
        // themselves to it.
        initView();
        return rlRoot;
    }

    /**
     * When isHide() reports true, hide() is applied again, so a fragment hidden around a
     * PayManager call stays hidden after a resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isHide()) {
            hide();
        }
    }

    /**
     * Cancels the split-order view at fragment destruction, so a list view still held at that
     * point is cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAppSplitOrderView != null) {
            mAppSplitOrderView.cancel();
        }
    }

    /**
     * Cancels on view destruction too, so the same instance can be cancelled here and again in
     * onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAppSplitOrderView != null) {
            mAppSplitOrderView.cancel();
        }
    }
}
