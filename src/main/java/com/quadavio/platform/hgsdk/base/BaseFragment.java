/*
 * Base dialog fragment for the SDK's full-screen pages. It stretches its dialog window over the
 * whole screen, hides the system bars, ignores the back key and outside taps, and filters repeated
 * clicks. Lifecycle callbacks report to one static DialogFragmentStack shared by every instance,
 * which decides when each page gets onDialogPageResume and onDialogPagePause; those in turn push
 * and pop page records in EventPageTracker. Screen metrics read in onAttach(Activity) are written
 * to SDKConst and kept for the sp and dp conversions. A fresh instance registers a receiver for a
 * package-scoped exit broadcast, so close() on one instance dismisses every instance that
 * registered.
 */
package com.quadavio.platform.hgsdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BaseFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener, PageRouter {
    public static final String TAG = "BaseFragment";
    //点击间隔时间ms
    private final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * 上次点击时间
     */
    private long mLastClickTime = 0L;


    /**
     * Whether the dialog's decor view is visible; set by show() and hide() and read by isHide().
     */
    public boolean isShow = true;
    /**
     * Reset to false whenever show() runs.
     */
    public boolean isAutoOneLogin = false;
    private boolean isClose = false;

    /**
     * Device models whose dialog gets SOFT_INPUT_ADJUST_RESIZE in onStart instead of ADJUST_PAN;
     * filled in onAttach(Context), which appends the entry again on each attach.
     */
    private ArrayList<String> whiteListForAdjustResize = new ArrayList<>();


    /**
     * Raw display size in pixels for the current orientation, set in onAttach(Activity); unlike
     * SDKConst, the width here is not forced to be the longer side.
     */
    public int mScreenHeight;
    public int mScreenWidth;
    /**
     * Static, so one stack is shared by every BaseFragment in the process; onResume, onPause and
     * onDestroy report to it, and it fires the page pause and resume events.
     */
    private static final DialogFragmentStack mFragmentStack = new DialogFragmentStack();
    /**
     * Filled from onDialogPageName() in onCreateView and passed to EventPageTracker on each page
     * resume; it stays empty if the view was never created or the subclass keeps the default name.
     */
    public String mCurrentPageName = "";

    protected void error(String str, Throwable th) {
        ULog.e("[Dialog]", getClass().getSimpleName() + "=" + str, th);
    }

    /**
     * Like the other resource helpers, this goes through requireContext(), so it needs an attached
     * host activity.
     */
    protected int dp(float f) {
        return HGResource.getDisplaySize(requireContext(), f);
    }

    protected int getColor(String str) {
        return HGResource.getColor(requireContext(), str);
    }

    protected Drawable getDrawable(String str) {
        return HGResource.getDrawable(requireContext(), str);
    }

    protected int getDrawableId(String str) {
        return HGResource.getDrawableId(requireContext(), str);
    }

    protected String getString(String str) {
        return HGResource.getString(requireContext(), str);
    }

    protected void log(String str) {
        ULog.i("[Dialog]", getClass().getSimpleName() + "=" + str);
    }

    /**
     * Hook for subclasses, called after a fragment recreated from saved state dismisses itself in
     * onCreate; empty here.
     */
    protected void notifyGameCallBackIfUnexpectedFinish() {
    }

    @Override
    public Dialog getHostDialog() {
        return getDialog();
    }

    protected BroadcastReceiver broadcastReceiver;

    /**
     * Sends the exit broadcast that every receiver registered in onCreate listens for; the intent
     * is limited to this app's package, and nothing is sent if there is no activity.
     */
    public void close() {
        Intent intent = new Intent();
        Activity activity = getActivity();
        if (activity != null) {
            String packageName = activity.getPackageName();
            intent.setPackage(packageName);
            intent.setAction("ExitFragment_" + packageName);
            activity.sendBroadcast(intent);
        }
        isClose = true;
    }

    @Override // android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        mDisplayMetrics = displayMetrics;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenHeight = mDisplayMetrics.heightPixels;
        int widthPixels = mDisplayMetrics.widthPixels;
        // SDKConst ends up in landscape terms whatever the orientation: a 1080x2400 portrait
        // screen first gives mWidth 1080 and mHeight 2400, then the max and min below turn them
        // into mWidth 2400 and mHeight 1080.
        SDKConst.mWidth = widthPixels;
        mScreenWidth = widthPixels;
        SDKConst.mHeight = mScreenHeight;
        SDKConst.mWidth = Math.max(SDKConst.mWidth, SDKConst.mHeight);
        SDKConst.mHeight = Math.min(mScreenWidth, mScreenHeight);
        // The orientation is kept separately, because the width and height above no longer reveal
        // it.
        SDKConst.mOrientation = activity.getResources().getConfiguration().orientation;
    }

    @Override // android.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        whiteListForAdjustResize.add("ALN-AL00");
    }

    /**
     * True only while the fragment is added and not detached, and its activity exists and is
     * neither finishing nor destroyed.
     */
    public boolean isHostAlive() {
        return (!isAdded() || isDetached() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) ? false : true;
    }

    /**
     * Subclasses override this rather than onClick, so they receive only the clicks that pass the
     * time filter.
     */
    public void onNoDoubleClick(View v) {
    }

    @Override
    public void onClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: with clicks at 1000, 1300 and 1700 ms, only the first passes, because 1300-1000
        // and 1700-1300 are both 500 or less.
        if (currentTimeMillis - mLastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(view);
        }
        // The time is updated even for dropped clicks, so a run of taps spaced 500 ms or less
        // apart keeps being dropped until a longer pause.
        mLastClickTime = currentTimeMillis;
    }

    private void dismissAllowingStateLossIfSavedInstanceState(Bundle bundle) {
        if (bundle != null) {
            try {
                log("dismissAllowingStateLossIfSavedInstanceState():savedInstanceState != null");
                dismissAllowingStateLoss();
                // Runs only if the dismiss call above did not throw; a failure skips the hook and
                // is logged.
                notifyGameCallBackIfUnexpectedFinish();
            } catch (Exception e) {
                error("dismissAllowingStateLossIfSavedInstanceState", e);
            }
        }
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A non-null bundle means the fragment was recreated from saved state, and it is dismissed
        // at once instead of being shown again.
        dismissAllowingStateLossIfSavedInstanceState(bundle);

        // Only a fresh instance registers the exit receiver, so a recreated one is never reached
        // by close().
        if (bundle == null) {
            this.broadcastReceiver = new BroadcastReceiver() {
                @Override // android.content.BroadcastReceiver
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The action must match the one close() builds for this package; other or
                    // empty actions are ignored.
                    if (TextUtils.isEmpty(action) || !action.equals("ExitFragment_" + context.getPackageName())) {
                        return;
                    }
                    dismissAllowingStateLoss();
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            // Without an activity the filter stays empty and nothing is registered, so onDestroy
            // has nothing to unregister.
            if (getActivity() != null) {
                intentFilter.addAction("ExitFragment_" + getActivity().getPackageName());
                // On API 33 and up the receiver is registered as not exported, so only broadcasts
                // from this app reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getActivity().getApplicationContext().registerReceiver(this.broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().getApplicationContext().registerReceiver(this.broadcastReceiver, intentFilter);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");
        // getDialog() is null when the fragment is not shown as a dialog, and then none of the
        // window setup below runs.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.setOnKeyListener(this);
            // A window feature has to be requested before the dialog gets its content view, which
            // is why this is done during view creation.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            // Together with onKey consuming the back key, this means neither outside taps nor
            // cancel close the dialog.
            dialog.setCancelable(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(attributes);
            }
            setRetainInstance(true);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            final View decorView = dialog.getWindow().getDecorView();
            decorView.setSystemUiVisibility(3846);

            // 首次布局完成后隐藏状态栏
            ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // One-shot listener: it removes itself on the first layout pass, then hides the
                // status bar once the window has been laid out.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (decorView.getViewTreeObserver() != null) {
                            //移除全局事件
                            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        hideStatus();
                    }
                });
            }
            mCurrentPageName = onDialogPageName();
        }
        // Returns what the superclass builds; the window setup above is the only part this class
        // adds.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        // Removes this page from the shared stack wherever it sits; if the stack becomes empty,
        // EventPageTracker's stack is cleared too.
        mFragmentStack.onFragmentDestroy(this);
        try {
            // The receiver is nulled after unregistering, so a repeated call skips it; any failure
            // is only printed.
            if (getActivity() != null && broadcastReceiver != null) {
                getActivity().getApplicationContext().unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Clears the framework fragment's private child manager field by reflection; if the
            // field cannot be found or set, the error is logged and the view teardown still
            // completes.
            Field declaredField = Fragment.class.getDeclaredField("mChildFragmentManager");
            declaredField.setAccessible(true);
            declaredField.set(this, null);
        } catch (Throwable th) {
            error("onDestroyView", th);
        }
    }

    @Override
    public String onDialogPageName() {
        return "";
    }

    @Override
    public void onDialogPagePause() {
        log("onDialogPagePause");
    }

    @Override
    public void onDialogPageResume() {
        log("onDialogPageResume");
        // Records this page in EventPageTracker under mCurrentPageName and the class's simple
        // name; onDismiss pops it again.
        EventPageTracker.pushPage(mCurrentPageName, getClass().getSimpleName());
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        log("onDismiss");
        EventPageTracker.popPage(this);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // 禁用返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        // The shared stack only acts when this page is its top entry.
        mFragmentStack.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Removes the not-focusable flag added in onViewCreated, so the window accepts input
            // from here on.
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            dialog.getWindow().getDecorView().setSystemUiVisibility(3846);
        }
        // Runs after the window is restored; the stack pushes this page if it is new and fires its
        // page resume.
        mFragmentStack.onFragmentResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // Centered with MATCH_PARENT on both sides and zero decor padding, so the dialog fills
            // the screen.
            attributes.gravity = Gravity.CENTER;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams cutoutAttributes = dialog.getWindow().getAttributes();
                cutoutAttributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(cutoutAttributes);
            }
            String currentDeviceModel = DevicesUtils.getInstance().getCurrentDeviceModel();

            int softInputModel;
            //键盘顶起
            if (!TextUtils.isEmpty(currentDeviceModel) && whiteListForAdjustResize.contains(currentDeviceModel)) {
                softInputModel = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                log("softInputModel:ADJUST_RESIZE");
            } else {
                softInputModel = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
                log("softInputModel:ADJUST_PAN");
            }
            dialog.getWindow().setSoftInputMode(softInputModel);
        }
    }

    // 展示当前Fragment
    public void show() {
        // Only changes visibility; the fragment stays on the shared stack and no page events fire.
        isAutoOneLogin = false;
        Dialog dialog = getDialog();
        if (dialog != null) {
            isShow = true;
            dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    // 隐藏当前Fragment,不进行Fragment栈的数据处理
    public void hide() {
        // isShow changes only when a dialog exists, so with no dialog both show() and hide() leave
        // the flag as it was.
        Dialog dialog = getDialog();
        if (dialog != null) {
            isShow = false;
            dialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    // 隐藏状态栏
    public void hideStatus() {
        // Unlike hideUI, this sets FLAG_FULLSCREEN and uses its own system UI visibility value.
        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().getDecorView().setSystemUiVisibility(2566);
        }
    }

    /**
     * 隐藏状态栏
     */
    public void hideUI() {
        // Repeats the window setup from onCreateView (cutout mode, retained instance, translucent
        // bars) without the one-shot layout listener or FLAG_FULLSCREEN.
        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(attributes);
            }
            setRetainInstance(true);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            final View decorView = dialog.getWindow().getDecorView();
            decorView.setSystemUiVisibility(3846);
        }
    }

    public boolean isHide() {
        return !isShow;
    }


    private DisplayMetrics mDisplayMetrics;

    public int sp2Pixel(float f) {
        // Adds 0.5 before truncating to round: 14 sp at scaledDensity 2.75 gives 38.5 + 0.5 =
        // 39.0, then 39 px.
        return (int) ((f * this.mDisplayMetrics.scaledDensity) + 0.5f);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window stays not focusable from view creation until onResume, hideStatus or hideUI
        // clears the flag.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Returns the host activity, which is null before attach and after detach; every resource
     * helper above passes this value on.
     */
    public Context requireContext() {
        return getActivity();
    }


    public int dip2Pixel(float f) {
        // Math.round gives the same rounding as sp2Pixel: 10 dp at density 2.75 is 27.5, which
        // rounds to 28 px.
        return Math.round(this.mDisplayMetrics.density * f);
    }

}
