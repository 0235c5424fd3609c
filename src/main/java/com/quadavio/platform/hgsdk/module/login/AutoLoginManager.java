/*
 * Runs a login from the most recently cached account as a chain of asynchronous callbacks. Either
 * entry point installs that account's tokens and calls getBasic. basicApiCallBack then checks the
 * agreement flag and calls queryAppOrder; queryAppOrderCallBack or checkIsMinor hands on to
 * loginCallback, which requests an OAuth2 code and receives that result too. Final outcomes go to
 * the result callback held by LoginManager, while refusals and failures go through abandonLogin,
 * which opens a quick-login, one-login or phone-code login screen. The callbacks share the weakly
 * held context and the isSilentLogin, isAuto and isUI flags, so autoLogin or login must run first,
 * because every callback reads context.get().
 */
package com.quadavio.platform.hgsdk.module.login;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.quadavio.platform.hgsdk.callback.HGLoadingProxy;
import com.quadavio.platform.hgsdk.callback.HGLoginProxy;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginFragment;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKVerifyFragment;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.statuscode.StatusCodeHandler;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.statistic.LoginStatus;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.AgreementUpdateFragment;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AutoLoginManager {
	public static final int REQUEST_CODE_VERIFY = 0;
	public static final int REQUEST_CODE_VERIFY_CANCEL = 2;
	private static String TAG = "AutoLoginManager";
	/**
	 * Phone-code login fragment added by abandonLogin; it is kept so the next fallback removes
	 * this instance before adding a new one.
	 */
	private HGSDKLoginFragment codeLoginFragment;
	/**
	 * Set by each entry point and read through get() by every callback; get() returns null once
	 * the context has been collected.
	 */
	private WeakReference<Context> context;
	/**
	 * The first entry of the cached account list; its token and device token are copied into
	 * UserConfig before getBasic is called.
	 */
	private UserConfig.CacheUserInfo recentUserInfo;
	/**
	 * Quick-login fragment added by abandonLogin when cached accounts exist, kept so a repeated
	 * fallback replaces rather than stacks it.
	 */
	private HGSDKLoginFragment loginFragment;
	/**
	 * When true, the steps after getBasic do not show the loading dialog; autoLogin sets it to
	 * true and login sets it to false.
	 */
	private boolean isSilentLogin = false;
	/**
	 * Created on the first showLoading call and reused afterwards.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * The tips dialog shown most recently; listeners dismiss it through this field, so showing a
	 * new dialog replaces the reference.
	 */
	private TipsDialog tipsDialog;
	/**
	 * Starts false and is set to true by both entry points; while false, abandonLogin reports
	 * status 1 to the game instead of opening a login screen.
	 */
	private boolean isAuto = false;
	/**
	 * Reset to false on entry and set to true whenever a dialog or fragment is shown. With isAuto,
	 * it decides how a failure with an empty message ends: before any UI it is reported through
	 * canPlay, and after UI it falls back to a login screen with a toast.
	 */
	private boolean isUI = false;

	/**
	 * Handles getBasic results, including the retry after an account deletion is cancelled. On
	 * status 0 the flow continues to queryAppOrder if the user has accepted the latest agreement;
	 * otherwise it feeds 200109 into loginCallback so the agreement-update screen appears.
	 */
	private HGSDKCallback basicApiCallBack = new HGSDKCallback() {
		@Override
		public void result(int status, String msg) {
			if (status == 0) {
				if (UserConfig.getInstance().getUserInfo().isLatestUserAgreement) {
					if (!isSilentLogin) {
						showLoading();
					}
					queryAppOrder();
				} else {
					loginCallback.result(200109, "");
				}
			} else if (status == 200105) {
				isUI = true;
				dismissLoading();
				if (context != null && context.get() != null) {
					HGSDKVerifyFragment verifyFragment = new HGSDKVerifyFragment();
					verifyFragment.setFragmentCallback(new ResultCallbackHGSDK());
					Utils.showAndroidPackageFragment(context.get(), verifyFragment, "verify_fragment");
				}
			} else if (status == 200102) {
				dismissLoading();
				isUI = true;
				showAccountDeletingDialog(msg, basicApiCallBack);
			} else if (status == 10) {
				dismissLoading();
				isUI = true;
				SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
				if (!TextUtils.isEmpty(SDKConst.sBanEndTs) && !TextUtils.isEmpty(SDKConst.sBanReason)) {
					ssb.setSpan(new ForegroundColorSpan(HGResource.getColor(AutoLoginManager.this.context.get(), "color_text_accent")), msg.indexOf(SDKConst.sBanEndTs), msg.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new StyleSpan(Typeface.BOLD), msg.indexOf(SDKConst.sBanEndTs), msg.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(HGResource.getColor(AutoLoginManager.this.context.get(), "color_text_accent")), msg.indexOf(SDKConst.sBanReason), msg.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new StyleSpan(Typeface.BOLD), msg.indexOf(SDKConst.sBanReason), msg.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// The confirm button closes the dialog and abandons login, and the cancel button
				// does nothing.
				tipsDialog = new TipsDialog(AutoLoginManager.this.context.get(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS).setTitle(HGResource.getString(AutoLoginManager.this.context.get(), "hg_platform_system_notice")).setNoticeText(ssb).setNoticeOnLeft().isClose(true).setConfirmButtonText(HGResource.getString(AutoLoginManager.this.context.get(), "hg_platform_app_has_paid_game_btn")).setClickListener(new TipsDialog.OnClickListener() {
					@Override
					public void onCancelClick() {

					}

					@Override
					public void onConfirmClick() {
						if (tipsDialog != null) {
							tipsDialog.dismiss();
						}
						abandonLogin(AutoLoginManager.this.context.get());
					}
				});
				tipsDialog.show();
			} else if (status != 100000 && status != 200 && status != 1) {
				// Removes the cached account whose token is the current one before falling back
				// and showing the server message.
				if (status == 200101) {
					UserConfig.getInstance().removeUserCacheByToken(AutoLoginManager.this.context.get(), UserConfig.getInstance().getToken(), "autoLogin->grant->loginCallBack->TOKEN_ERROR");
					abandonLogin(AutoLoginManager.this.context.get());
					ToastManager.show(AutoLoginManager.this.context.get(), msg);
				} else {
					dismissLoading();
					if (!TextUtils.isEmpty(msg)) {
						abandonLogin(AutoLoginManager.this.context.get());
						ToastManager.show(AutoLoginManager.this.context.get(), msg);
					} else {
						// Example: status 500 with an empty msg, isAuto true and isUI false
						// reports the canPlay result to the game. If a dialog had already been
						// shown, the user instead sees the failed-request text followed by 500.
						if (isAuto && !isUI) {
							if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
								LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(DevicesUtils.getInstance().canPlay(AutoLoginManager.this.context.get()), "");
							}
						} else {
							abandonLogin(AutoLoginManager.this.context.get());
							ToastManager.show(AutoLoginManager.this.context.get(), HGResource.getString(AutoLoginManager.this.context.get(), "hg_platform_request_failed_error_code") + status);
						}
					}
				}
			} else {
				dismissLoading();
				if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
					LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(DevicesUtils.getInstance().canPlay(AutoLoginManager.this.context.get()), "");
				}
			}
		}
	};
	/**
	 * Handles the paid-app order query and first records an end event with the paid flag. On
	 * status 0, a paid app goes on to checkIsMinor. An unpaid app shows the pay fragment, and only
	 * result code 0 from that fragment continues the flow. Error handling matches
	 * basicApiCallBack.
	 */
	HGSDKCallback queryAppOrderCallBack = new HGSDKCallback() {
		@Override
		public void result(int status, String msg) {
			EventProperty.obtain("hg_c_queryAppOrder_end").loginModelAndLoginType().add("paid_app", SDKConst.PaidApp.isPaidApp).track(true);
			if (status == 0) {
				log("auto login SDKConfig.getInstance().isEnablePaidApp():" + SDKConst.PaidApp.isPaidApp);
				if (SDKConst.PaidApp.isPaidApp) {
					LoginAction.getInstance().checkIsMinor(context.get(), loginCallback);
				} else {
					isUI = true;
					// The pay fragment needs both an app name and an amount; without either one,
					// login is abandoned.
					if (TextUtils.isEmpty(SDKConfig.getInstance().getAppName()) || TextUtils.isEmpty(SDKConfig.getInstance().getAppAmount())) {
						dismissLoading();
						abandonLogin(context.get());
						return;
					}
					Utils.showAppPayFragment(context.get(), (code, data) -> {
						if (code == 0) {
							LoginAction.getInstance().checkIsMinor(context.get(), loginCallback);
						}
					});
				}
			} else if (status != 100000 && status != 200 && status != 1) {
				dismissLoading();
				if (!TextUtils.isEmpty(msg)) {
					abandonLogin(context.get());
					ToastManager.show(context.get(), msg);
				} else {
					if (isAuto && !isUI) {
						if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
							LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(DevicesUtils.getInstance().canPlay(context.get()), "");
						}
					} else {
						abandonLogin(context.get());
						ToastManager.show(context.get(), HGResource.getString(context.get(), "hg_platform_request_failed_error_code") + status);
					}

				}
			} else {
				dismissLoading();
				if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
					LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(DevicesUtils.getInstance().canPlay(context.get()), "");
				}
			}
		}
	};

	/**
	 * The holder class is initialized on the first call, which creates one shared instance lazily
	 * under the JVM's class-initialization guarantee.
	 */
	public static AutoLoginManager getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Requires context to be set; the dialog is bound to the context current at its first creation
	 * and is reused after that, even if a later entry point supplies a new context.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context.get());
		}
		loadingDialog.show();
	}

	/**
	 * Both entry points overwrite this flag, so a call made before autoLogin or login has no
	 * effect on that run.
	 */
	public void setSilentLogin(boolean isLogining) {
		isSilentLogin = isLogining;
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void log(String msg) {
		ULog.i(TAG, msg);
	}

	private void error(String msg, Throwable throwable) {
		ULog.e(TAG, msg, throwable);
	}

	/**
	 * Silent variant that shows no loading dialog before getBasic; the later steps also skip it
	 * unless setSilentLogin changes the flag. With no cached accounts, it goes straight to
	 * abandonLogin.
	 */
	public void autoLogin(Context context) {
		LoginStatus.INSTANCE.updateStatus(4, 0);
		isSilentLogin = true;
		isAuto = true;
		isUI = false;
		this.context = new WeakReference<Context>(context);
		// The cache may be null or empty; either case leads to the fallback below.
		if (UserConfig.getInstance().getCacheUserInfos() != null && !UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
			log("E++++++++++++");
			recentUserInfo = (UserConfig.CacheUserInfo) UserConfig.getInstance().getCacheUserInfos().getFirst();
			// The cache entry is later found by this token when status 200101 removes it.
			UserConfig.getInstance().setToken(recentUserInfo.getToken());
			UserConfig.getInstance().setDeviceToken(recentUserInfo.getDeviceToken());
			EventProperty eventProperty = EventProperty.obtain("").page(EventPageTracker.getCurrentPage()).fromPage(EventPageTracker.getLastPage());
			LoginAction.getInstance().getBasic(context, eventProperty, basicApiCallBack);
		} else {
			abandonLogin(context);
		}
	}

	public boolean isSilentLogin() {
		return isSilentLogin;
	}

	/**
	 * Same flow as autoLogin, except that isSilentLogin is false and the loading dialog is shown
	 * before getBasic, so each later step shows it again.
	 */
	public void login(Context context) {
		LoginStatus.INSTANCE.updateStatus(4, 0);
		isSilentLogin = false;
		isAuto = true;
		isUI = false;
		this.context = new WeakReference<Context>(context);
		if (UserConfig.getInstance().getCacheUserInfos() != null && !UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
			log("E++++++++++++");
			recentUserInfo = (UserConfig.CacheUserInfo) UserConfig.getInstance().getCacheUserInfos().getFirst();
			UserConfig.getInstance().setToken(recentUserInfo.getToken());
			UserConfig.getInstance().setDeviceToken(recentUserInfo.getDeviceToken());
			showLoading();
			EventProperty eventProperty = EventProperty.obtain("").page(EventPageTracker.getCurrentPage()).fromPage(EventPageTracker.getLastPage());
			LoginAction.getInstance().getBasic(context, eventProperty, basicApiCallBack);
		} else {
			abandonLogin(context);
		}
	}

	/**
	 * Central dispatcher for the results of checkIsMinor and getOauth2Code, and for the 200109 fed
	 * in by other callbacks. Any non-zero status first dismisses the loading dialog, and then the
	 * switch picks the outcome.
	 */
	private HGSDKCallback loginCallback = new HGSDKCallback() {
		@Override
		public void result(int status, String msg) {
			if (status != 0) {
				dismissLoading();
			}
			switch (status) {
				// Requests an OAuth2 code with this same callback, so that result re-enters this
				// switch; 200001 marks completion.
				case 0:
					if (!isSilentLogin) {
						showLoading();
					}
					LoginAction.getInstance().getOauth2Code(context.get(), loginCallback);
					break;
				// Codes 1, 200 and 100000 report the canPlay result rather than a login failure.
				case 1:
				case 200:
				case 100000:
					dismissLoading();
					if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
						LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(DevicesUtils.getInstance().canPlay(context.get()), "");
					}
					break;
				// StatusCodeHandler is given control of the loading dialog, a fallback route and
				// this callback, so its outcome re-enters the switch.
				case 400001:
					StatusCodeHandler.INSTANCE.handlerTestDeviceBind(context.get(),
						msg,
						new HGLoadingProxy() {
							@Override
							public void dismiss() {
								dismissLoading();
							}

							@Override
							public void show() {
								showLoading();
							}
						},
						new HGLoginProxy() {
							@Override
							public void routeToQuickLoginPage() {
								abandonLogin(context.get());
							}
						},
						loginCallback);
					break;
				// On this code the handler can only route back to the login screen, through
				// abandonLogin.
				case 400002:
					StatusCodeHandler.INSTANCE.handlerTestDeviceBindNumLimit(context.get(), new HGLoginProxy() {
						@Override
						public void routeToQuickLoginPage() {
							abandonLogin(context.get());
						}
					});
					break;
				case 400004:
					StatusCodeHandler.INSTANCE.handlerGameDeviceBindNumLimit(context.get(), new HGLoginProxy() {
						@Override
						public void routeToQuickLoginPage() {
							abandonLogin(context.get());
						}
					});
					break;
				// Reports the canPlay result without showing any UI.
				case 400007:
					if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
						LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(DevicesUtils.getInstance().canPlay(context.get()), "");
					}
					break;
				// Abandons login without a toast.
				case 200100:
					abandonLogin(context.get());
					break;
				case 200101:
					UserConfig.getInstance().removeUserCacheByToken(context.get(), UserConfig.getInstance().getToken(), "autoLogin->grant->loginCallBack->TOKEN_ERROR");
					abandonLogin(context.get());
					ToastManager.show(context.get(), msg);
					break;
				// Completion: if auto login is enabled in SDKConfig and the context is still
				// alive, the auto-login flag is stored; then the welcome view is shown and status
				// 0 with msg is reported.
				case 200001:
					dismissLoading();
					if (context.get() != null && SDKConfig.getInstance().getEnableAutoLogin()) {
						UserConfig.getInstance().setIsAutoLogin(context.get(), true);

					}
					Utils.showWelcomeView(context.get());
					if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
						LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(0, msg);
					}
					break;
				// The span positions come from the placeholder positions in the localized
				// template, shifted as written, and each span is 19 characters long. They are
				// applied to msg, so msg must be laid out like the template.
				case 200106:
					isUI = true;
					String deleteAccountTs = HGResource.getString(context.get(), "hg_platform_delete_game_data_recover_notice");
					int deleteRequestTsStart, deleteCommitTsStart ;
					deleteRequestTsStart = deleteAccountTs.indexOf("{time}");
					deleteCommitTsStart = deleteAccountTs.indexOf("{time2}") + 13;

					SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
					ssb.setSpan(new ForegroundColorSpan(HGResource.getColor(AutoLoginManager.this.context.get(), "color_text_accent")), deleteRequestTsStart, deleteRequestTsStart + 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new StyleSpan(Typeface.BOLD), deleteRequestTsStart, deleteRequestTsStart + 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(HGResource.getColor(AutoLoginManager.this.context.get(), "color_text_accent")), deleteCommitTsStart, deleteCommitTsStart + 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new StyleSpan(Typeface.BOLD), deleteCommitTsStart, deleteCommitTsStart + 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					tipsDialog = new TipsDialog(AutoLoginManager.this.context.get(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM)
						.setTitle(HGResource.getString(AutoLoginManager.this.context.get(), "hg_platform_system_notice"))
						.setNoticeText(ssb)
						.setNoticeOnLeft()
						.isClose(true)
						.setConfirmButtonText(HGResource.getString(AutoLoginManager.this.context.get(), "hg_platform_continue_login"))
						.setCancelButtonText(HGResource.getString(AutoLoginManager.this.context.get(), "hg_platform_abandon_login"))
						.setClickListener(new TipsDialog.OnClickListener() {
							// Records the cancel click, closes the dialog and abandons login.
							@Override
							public void onCancelClick() {
								HashMap<String, Object> map = new HashMap<>();
								map.put("page", "deleteOpenidLogin");
								EventLogManager.getInstance().track("hg_ui_deleteOpenidLogin_cancel_click", map, "ui");
								if (tipsDialog != null) {
									tipsDialog.dismiss();
								}
								log("onCancelClick+++++++++++");
								abandonLogin(context.get());
							}

							// Calls cancelUnbind. On success the dialog closes and the flow
							// resumes at queryAppOrder; on failure the dialog stays open with a
							// toast, so the user can retry.
							@Override
							public void onConfirmClick() {
								showLoading();
								LoginAction.getInstance().cancelUnbind(context.get(), new HGSDKCallback() {
									@Override
									public void result(int status, String msg) {
										dismissLoading();
										if (status == 0) {
											if (tipsDialog != null) {
												tipsDialog.dismiss();
											}
											if (!isSilentLogin) {
												showLoading();
											}
											queryAppOrder();
										} else {
											// Codes 1, 200 and 100000 put the network-error text
											// before msg. For other codes msg is shown, or the
											// failed-request text with the code when msg is empty.
											if (status == 1 || status == 200 || status == 100000) {
												ToastManager.show(context.get(), HGResource.getString(context.get(), "hg_platform_network_error") + msg);
											} else {
												if (TextUtils.isEmpty(msg)) {
													ToastManager.show(context.get(), HGResource.getString(context.get(), "hg_platform_request_failed_error_code") + status);
												} else {
													ToastManager.show(context.get(), msg);
												}
											}
										}
									}
								}, true);
							}
						});
					tipsDialog.show();
					break;
				// Records an exposure event and shows the anti-addiction notice; confirming
				// abandons login.
				case 200103:
					isUI = true;
					HashMap<String, Object> map = new HashMap<>();
					map.put("page", "antiAddiction");
					EventLogManager.getInstance().track("hg_ui_antiAddiction_exposure", map, "ui");
					tipsDialog = new TipsDialog(AutoLoginManager.this.context.get(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS).setTitle(HGResource.getString(AutoLoginManager.this.context.get(), "hg_platform_anti_addiction_notice_title"))
						.setNoticeOnLeft()
						.setNoticeText(HGResource.getString(AutoLoginManager.this.context.get(), "hg_platform_anti_addiction_notice_text"))
						.setConfirmButtonText(HGResource.getString(AutoLoginManager.this.context.get(), "hg_platform_confirm"))
						.setClickListener(new TipsDialog.OnClickListener() {
							@Override
							public void onCancelClick() {
							}

							@Override
							public void onConfirmClick() {
								abandonLogin(context.get());
							}
						});
					tipsDialog.show();
					break;
				// Shows the server message in a tips dialog built with extra constructor options;
				// confirming closes it and abandons login.
				case 106:
					isUI = true;
					tipsDialog = new TipsDialog(context.get(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, false)
						.setTitle(HGResource.getString(context.get(), "hg_platform_system_notice"))
						.setNoticeText(msg)
						.setConfirmButtonText(HGResource.getString(context.get(), "hg_platform_confirm"))
						.setClickListener(new TipsDialog.OnClickListener() {
							@Override
							public void onCancelClick() {

							}

							@Override
							public void onConfirmClick() {
								if (tipsDialog != null) {
									tipsDialog.dismiss();
								}
								abandonLogin(context.get());
							}
						});
					tipsDialog.show();
					break;
				// Agreement-update screen: cancel records an event and abandons login. Confirm
				// calls updateAgreement; on success the fragment closes and the flow resumes at
				// queryAppOrder, and on failure the fragment stays open with a toast.
				case 200109:
					isUI = true;
					Utils.showAgreementUpdate(context.get(), new AgreementUpdateFragment.OnClickListener() {
						@Override
						public void onCancelClick() {
							HashMap<String, Object> map = new HashMap<>();
							map.put("page", "privacyupdate");
							EventLogManager.getInstance().track("hg_ui_privacyUpdate_cancel_click", map, "ui");
							abandonLogin(context.get());
						}

						@Override
						public void onConfirmClick(AgreementUpdateFragment agreementUpdateFragment) {
							showLoading();
							LoginAction.getInstance().updateAgreement(context.get(), new HGSDKCallback() {
								@Override
								public void result(int status, String msg) {
									dismissLoading();
									if (status == 0) {
										if (agreementUpdateFragment != null) {
											agreementUpdateFragment.dismissAllowingStateLoss();
										}
										if (!isSilentLogin) {
											showLoading();
										}
										queryAppOrder();
									} else {
										if (status == 1 || status == 200 || status == 100000) {
											ToastManager.show(context.get(), HGResource.getString(context.get(), "hg_platform_network_error") + msg);
										} else {
											if (TextUtils.isEmpty(msg)) {
												ToastManager.show(context.get(), HGResource.getString(context.get(), "hg_platform_request_failed_error_code") + status);
											} else {
												ToastManager.show(context.get(), msg);
											}
										}
									}
								}
							}, true);
						}
					});
					break;
				// Abandons login first and then shows msg, or the failed-request text followed by
				// the code when msg is empty.
				case 300106:
					abandonLogin(context.get());
					if (!TextUtils.isEmpty(msg)) {
						ToastManager.show(context.get(), msg);
					} else {
						ToastManager.show(context.get(), HGResource.getString(context.get(), "hg_platform_request_failed_error_code") + status);
					}
					break;
				// Any unlisted code: a non-empty msg abandons login with a toast; an empty msg
				// follows the isAuto/isUI rule used by the other callbacks.
				default:
					if (!TextUtils.isEmpty(msg)) {
						abandonLogin(context.get());
						ToastManager.show(context.get(), msg);
					} else {
						if (isAuto && !isUI) {
							if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
								LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(DevicesUtils.getInstance().canPlay(context.get()), "");
							}
						} else {
							abandonLogin(context.get());
							ToastManager.show(context.get(), HGResource.getString(context.get(), "hg_platform_request_failed_error_code") + status);
						}
					}
					break;
			}
		}
	};

	/**
	 * 判断是否购买了app
	 */
	private void queryAppOrder() {
		// With paid-app support off, the order query is skipped and checkIsMinor is called
		// directly, with its result going to loginCallback.
		if (SDKConfig.getInstance().isEnablePaidApp()) {
			EventProperty.obtain("hg_c_queryAppOrder_start").loginModelAndLoginType().add("paid_app", SDKConst.PaidApp.isPaidApp).track();
			PayAction.getInstance().queryAppOrder(context.get(), queryAppOrderCallBack);
		} else {
			LoginAction.getInstance().checkIsMinor(context.get(), loginCallback);
		}
	}

	/**
	 * Fallback for refusals and failures; a null context does nothing. While isAuto is false it
	 * reports status 1 to the game. Otherwise, with cached accounts it opens quick login; without
	 * them it opens one-login when the pre-token is valid and a phone number is known, and
	 * phone-code login in every other case.
	 */
	private void abandonLogin(Context context) {
		if (context == null) {
			return;
		}
		if (!isAuto) {
			if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
				LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
			}
		} else {
			if (!UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
				// The context must be an Activity for this cast to succeed.
				FragmentTransaction fragmentTransaction = ((Activity) context).getFragmentManager().beginTransaction();
				if (fragmentTransaction != null) {
					// Removes the previous quick-login fragment in the same transaction so that
					// repeated fallbacks leave only one.
					if (loginFragment != null) {
						fragmentTransaction.remove(loginFragment);
					}
					loginFragment = new HGSDKLoginFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("activityMode", SDKConst.LoginActivityMode.QUICK_LOGIN);
					loginFragment.setArguments(bundle);
					fragmentTransaction.add(loginFragment, "login_fragment");
					fragmentTransaction.commitAllowingStateLoss();
				}
			} else {
				// An invalid pre-token result clears the stored phone and operator before a new
				// pre-token request, so stale values cannot select one-login.
				if (!OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
					SDKConst.sPhone = "";
					SDKConst.sOperator = "";
					OneLoginManager.getInstance().preGetToken(SDKConfig.getInstance().getOneLoginAppId());
				}
				// One-login needs both a valid pre-token result and a non-empty phone; the
				// fragment's result callback takes no action here.
				if (OneLoginManager.getInstance().isPreGetTokenResultValidate() && !TextUtils.isEmpty(SDKConst.sPhone)) {
					Utils.showOneLoginFragment(context, false, new HGSDKFragmentResultCallback() {
						@Override
						public void onFragmentResult(int status, Bundle data) {

						}
					});
				} else {
					// The context must be an Activity here as well, and the previous phone-code
					// fragment is removed before the new one is added.
					FragmentTransaction fragmentTransaction = ((Activity) context).getFragmentManager().beginTransaction();
					if (fragmentTransaction != null) {
						if (codeLoginFragment != null) {
							fragmentTransaction.remove(codeLoginFragment);
						}
						codeLoginFragment = new HGSDKLoginFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("activityMode", SDKConst.LoginActivityMode.PHONE_VERIFICATION_CODE_LOGIN);
						codeLoginFragment.setArguments(bundle);
						fragmentTransaction.add(codeLoginFragment, "code_login_fragment");
						fragmentTransaction.commitAllowingStateLoss();
					}
				}
			}

		}
	}

	/**
	 * Shows the account-deletion notice with the request and commit times highlighted at their
	 * first occurrence in msg. Confirming cancels the deletion and, on success, re-runs getBasic
	 * with the given callback; cancelling records an event and abandons login.
	 */
	private void showAccountDeletingDialog(String msg, HGSDKCallback hgsdkCallback) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
		ssb.setSpan(new ForegroundColorSpan(HGResource.getColor(context.get(), "color_text_accent")), msg.indexOf(SDKConst.sDeleteRequestTs), msg.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), msg.indexOf(SDKConst.sDeleteRequestTs), msg.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(HGResource.getColor(context.get(), "color_text_accent")), msg.indexOf(SDKConst.sDeleteCommitTs), msg.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), msg.indexOf(SDKConst.sDeleteCommitTs), msg.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tipsDialog = new TipsDialog(context.get(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM)
			.setTitle(HGResource.getString(context.get(), "hg_platform_system_notice"))
			.setNoticeText(ssb)
			.setNoticeOnLeft()
			.isClose(true)
			.setConfirmButtonText(HGResource.getString(context.get(), "hg_platform_continue_login"))
			.setCancelButtonText(HGResource.getString(context.get(), "hg_platform_abandon_login"))
			.setDialogCallBack((type, dialogFragment) -> {
				if (type == SDKConst.DialogCallBackType.YES) {
					showLoading();
					LoginAction.getInstance().cancelDeleteAccount(context.get(), new HGSDKCallback() {
						@Override
						public void result(int status, String msg) {
							dismissLoading();
							if (status == 0) {
								dialogFragment.dismissAllowingStateLoss();
								EventProperty eventProperty = EventProperty.obtain("").page(EventPageTracker.getCurrentPage()).fromPage(EventPageTracker.getLastPage());
								LoginAction.getInstance().getBasic(AutoLoginManager.this.context.get(), eventProperty, hgsdkCallback);
							} else {
								// Codes 1 and 100000 put the network-error text before msg; then
								// the toast shows msg, or the failed-request text with the code
								// when msg is empty, and the dialog stays open.
								if (status == 1 || status == 100000) {
									msg = HGResource.getString(AutoLoginManager.this.context.get(), "hg_platform_network_error") + msg;
								}

								if (TextUtils.isEmpty(msg)) {
									ToastManager.show(AutoLoginManager.this.context.get(), HGResource.getString(AutoLoginManager.this.context.get(), "hg_platform_request_failed_error_code") + status);
								} else {
									ToastManager.show(AutoLoginManager.this.context.get(), msg);
								}
							}
						}
					});
				} else {
					dialogFragment.dismissAllowingStateLoss();
					HashMap<String, Object> map = new HashMap<>();
					map.put("page", "deleteOpenidLogin");
					EventLogManager.getInstance().track("hg_ui_deleteOpenidLogin_cancel_click", map, "ui");
					dialogFragment.dismissAllowingStateLoss();
					abandonLogin(context.get());
				}
			});
		tipsDialog.show();
	}

	/**
	 * Receives the result of the verify fragment. Status 0 resumes the flow as a basic success
	 * does: the loading dialog is shown unless silent, then comes the agreement check and
	 * queryAppOrder, or the 200109 screen. Any other status abandons login.
	 */
	private class ResultCallbackHGSDK implements HGSDKFragmentResultCallback {
		@Override
		public void onFragmentResult(int status, Bundle data) {
			if (status == 0) {
				if (!isSilentLogin) {
					showLoading();
				}
				if (UserConfig.getInstance().getUserInfo().isLatestUserAgreement) {
					queryAppOrder();
				} else {
					loginCallback.result(200109, "");
				}
			} else {
				abandonLogin(context.get());
			}
		}
	}

	/**
	 * Holds the single instance, created when this class is first initialized through getInstance.
	 */
	public static class Holder {
		private static final AutoLoginManager INSTANCE = new AutoLoginManager();
	}
}
