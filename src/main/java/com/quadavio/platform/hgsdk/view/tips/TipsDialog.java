/*
 * Collects the settings of a tips dialog through several constructors and chained setters, then
 * turns them into a TipsFragment when show() runs. show() copies the scalar and text settings into
 * the fragment's argument Bundle, writes the size and button types into static SDKConst fields,
 * and hands the listeners to the fragment by setter before displaying it under the tag
 * "tips_fragment". After that, dismiss(), hide() and showTips() reach the displayed fragment only
 * through broadcasts limited to this package, whose actions end in the package name. The
 * isShowTips flag keeps show() from adding a second fragment.
 */
package com.quadavio.platform.hgsdk.view.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.quadavio.platform.hgsdk.callback.HGDialogFragmentCallBack;
import com.quadavio.platform.hgsdk.callback.HGDialogLifeCycleListener;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * 弹窗
 */
public class TipsDialog {

    /**
     * Sent to the fragment under the key "Type". Depending on the constructor used it is 0, 1, 2
     * or 3, and no setter changes it.
     */
    private int Type;
    /**
     * Stored by setClickListener and passed to TipsFragment.setListener in show().
     */
    public interface OnClickListener {
        void onConfirmClick();
        void onCancelClick();
    }

    private String btnConfirmText;
    private String btnCancelText;
    private String titleTextStr;
    private String noticeTextStr;
    /**
     * Stays 0 unless setNoticeTextMaxHeight is called, and that 0 is still sent to the fragment.
     */
    private int noticeMaxHeight;
    private int noticeTextBackgroundColor;
    private SpannableStringBuilder noticeTextSpannableStr;
    private SDKConst.DialogSizeType s_dialogSizeType;
    private SDKConst.DialogButtonType s_dialogButtonType;
    private OnClickListener s_onClickListener;
    private Context mContext;
    /**
     * Only show(), dismiss() and hide() change this flag, so it reflects the calls made on this
     * object.
     */
    private boolean isShowTips;
    private String mainTitleText;
    private int mIconType;
    private boolean mHasSubTitle;
    private String toastMessage;
    private boolean hasCheckBox;
    private boolean textOnLeft;
    private boolean textAutoAdjust;
    private boolean isMirror;
    private String checkBoxTextStr;
    private SpannableStringBuilder checkBoxTextSpannableStr;
    /**
     * Defaults to false; only the constructors with a returnButton parameter set it.
     */
    private boolean returnButton;

    private boolean isClose;
    private boolean noticeHasBack;
    private boolean isPay;
    private HGDialogFragmentCallBack hgDialogCallBack;
    private HGDialogLifeCycleListener hgDialogLifeCycleListener;
    /**
     * Only the constructor whose last argument is a boolean close-button flag sets this; otherwise
     * it stays false.
     */
    private boolean hasCloseButton;
    private boolean isFadingEdgeEnable;


    /**
     * Uses SMALL size, TIPS buttons and Type 0, with every flag off and no return button.
     */
    public TipsDialog(Context context) {
        s_dialogSizeType = SDKConst.DialogSizeType.SMALL;//默认小弹框类型
        s_dialogButtonType = SDKConst.DialogButtonType.TIPS;//默认弱提示类型
        Type = 0;
        toastMessage = "";
        textOnLeft = false;
        textAutoAdjust = false;
        isMirror = false;
        hasCheckBox = false;
        isClose = false;
        noticeHasBack = false;
        isPay = false;
        mContext = context;
        isShowTips = false;
        isFadingEdgeEnable = false;
    }

    /**
     * The defaults are written first and then replaced by the given size and button types, so the
     * result matches the first constructor except for those two values.
     */
    public TipsDialog(Context context, SDKConst.DialogSizeType dialogSizeType, SDKConst.DialogButtonType dialogButtonType) {
        s_dialogSizeType = SDKConst.DialogSizeType.SMALL;//默认小弹框类型
        s_dialogButtonType = SDKConst.DialogButtonType.TIPS;//默认弱提示类型
        Type = 0;
        toastMessage = "";
        textOnLeft = false;
        textAutoAdjust = false;
        isMirror = false;
        hasCheckBox = false;
        isClose = false;
        noticeHasBack = false;
        isPay = false;
        s_dialogSizeType = dialogSizeType;
        s_dialogButtonType = dialogButtonType;
        mContext = context;
        isShowTips = false;
        isFadingEdgeEnable = false;
    }

    /**
     * @param dialogSizeType   --弹框大小（小弹框、大弹框）
     * @param dialogButtonType --弹框按钮类型（弱、强提示）
     * @param returnButton     --顶部返回按钮（是否显示）
     */
    public TipsDialog(Context context, SDKConst.DialogSizeType dialogSizeType, SDKConst.DialogButtonType dialogButtonType, boolean returnButton) {
        // The only constructor that sets Type to 2. It leaves hasCheckBox false.
        s_dialogSizeType = SDKConst.DialogSizeType.SMALL;//默认小弹框类型
        s_dialogButtonType = SDKConst.DialogButtonType.TIPS;//默认弱提示类型
        toastMessage = "";
        textOnLeft = false;
        textAutoAdjust = false;
        isMirror = false;
        hasCheckBox = false;
        isClose = false;
        noticeHasBack = false;
        isPay = false;
        isShowTips = false;
        isFadingEdgeEnable = false;
        s_dialogSizeType = dialogSizeType;
        s_dialogButtonType = dialogButtonType;
        this.returnButton = returnButton;
        mContext = context;
        Type = 2;
    }

    /**
     * @param dialogSizeType   --弹框大小（小弹框、大弹框）
     * @param dialogButtonType --弹框按钮类型（弱、强提示）
     * @param hasCheckBox      --弹框是否有选框
     * @param returnButton     --顶部返回按钮（是否显示）
     */
    public TipsDialog(Context context, SDKConst.DialogSizeType dialogSizeType, SDKConst.DialogButtonType dialogButtonType, boolean hasCheckBox, boolean returnButton) {
        // Adds the check-box and return-button choices to the size and button types, and keeps
        // Type at 0.
        s_dialogSizeType = SDKConst.DialogSizeType.SMALL;//默认小弹框类型
        s_dialogButtonType = SDKConst.DialogButtonType.TIPS;//默认弱提示类型
        Type = 0;
        toastMessage = "";
        textOnLeft = false;
        textAutoAdjust = false;
        isMirror = false;
        isClose = false;
        noticeHasBack = false;
        isPay = false;
        isShowTips = false;
        isFadingEdgeEnable = false;
        s_dialogSizeType = dialogSizeType;
        s_dialogButtonType = dialogButtonType;
        this.hasCheckBox = hasCheckBox;
        this.returnButton = returnButton;
        mContext = context;
    }

    /**
     * @param context         --传入的上下文
     * @param dialogSizeType   --弹框大小（小弹框、大弹框）
     * @param dialogButtonType --弹框按钮类型（弱、强提示）
     * @param hasCheckBox      --弹框是否有选框
     * @param returnButton     --顶部返回按钮（是否显示）
     */
    public TipsDialog(Context context, SDKConst.DialogSizeType dialogSizeType,
                      SDKConst.DialogButtonType dialogButtonType, boolean hasCheckBox, boolean returnButton,
                      int iconType,boolean hasSubTitle) {

        // Type 1, with an icon type and a subtitle flag; the pay flag stays false here.
        s_dialogSizeType = SDKConst.DialogSizeType.SMALL;//默认小弹框类型
        s_dialogButtonType = SDKConst.DialogButtonType.TIPS;//默认弱提示类型
        toastMessage = "";
        textOnLeft = false;
        textAutoAdjust = false;
        isMirror = false;
        isClose = false;
        noticeHasBack = false;

        isPay = false;
        isShowTips = false;
        isFadingEdgeEnable = false;

        s_dialogSizeType = dialogSizeType;
        s_dialogButtonType = dialogButtonType;
        this.hasCheckBox = hasCheckBox;
        this.returnButton = returnButton;
        mContext = context;
        mIconType = iconType;
        mHasSubTitle = hasSubTitle;
        Type = 1;
    }
    /**
     * Same settings as the previous constructor, except that the pay flag is set to true.
     */
    public TipsDialog(Context context, SDKConst.DialogSizeType dialogSizeType,
                      SDKConst.DialogButtonType dialogButtonType, boolean hasCheckBox, boolean returnButton,
                      int iconType,boolean hasSubTitle,int isPay) {

        s_dialogSizeType = SDKConst.DialogSizeType.SMALL;//默认小弹框类型
        s_dialogButtonType = SDKConst.DialogButtonType.TIPS;//默认弱提示类型
        toastMessage = "";
        textOnLeft = false;
        textAutoAdjust = false;
        isMirror = false;
        isClose = false;
        noticeHasBack = false;

        isShowTips = false;
        isFadingEdgeEnable = false;

        s_dialogSizeType = dialogSizeType;
        s_dialogButtonType = dialogButtonType;
        this.hasCheckBox = hasCheckBox;
        this.returnButton = returnButton;
        mContext = context;
        mIconType = iconType;
        mHasSubTitle = hasSubTitle;
        Type = 1;
        this.isPay = true;
    }
    /**
     * Type 3. It also sets hasCloseButton and turns the pay flag on.
     */
    public TipsDialog(Context context, SDKConst.DialogSizeType dialogSizeType,
                      SDKConst.DialogButtonType dialogButtonType, boolean hasCheckBox, boolean returnButton,
                      int iconType,boolean hasSubTitle,boolean hasCloseButton) {

        s_dialogSizeType = SDKConst.DialogSizeType.SMALL;//默认小弹框类型
        s_dialogButtonType = SDKConst.DialogButtonType.TIPS;//默认弱提示类型
        toastMessage = "";
        textOnLeft = false;
        textAutoAdjust = false;
        isMirror = false;
        isClose = false;
        noticeHasBack = false;

        isShowTips = false;
        isFadingEdgeEnable = false;

        s_dialogSizeType = dialogSizeType;
        s_dialogButtonType = dialogButtonType;
        this.hasCheckBox = hasCheckBox;
        this.returnButton = returnButton;
        mContext = context;
        mIconType = iconType;
        mHasSubTitle = hasSubTitle;
        this.hasCloseButton = hasCloseButton;
        Type = 3;
        this.isPay = true;
    }

    /**
     * The flag is cleared before anything else, even when there is no context. The context has to
     * be an Activity or the cast throws ClassCastException, and setPackage keeps the intent inside
     * this package.
     */
    public void dismiss() {
        isShowTips = false;
        Intent intent = new Intent();
        if (mContext != null) {
            Activity activity = (Activity) mContext;
            if (activity != null) {
                intent.setPackage(activity.getPackageName());
                intent.setAction("dismiss_tips_" + activity.getPackageName());
                activity.sendBroadcast(intent);
            }
        }
    }

    /**
     * Unlike dismiss(), this clears the flag only when a context exists. It sends its own action,
     * hide_tips_ plus the package name, which is separate from the dismiss action.
     */
    public void hide() {
        if (mContext != null) {
            isShowTips = false;
            Intent intent = new Intent();
            Activity activity = (Activity) mContext;
            if (activity != null) {
                intent.setPackage(activity.getPackageName());
                intent.setAction("hide_tips_" + activity.getPackageName());
                activity.sendBroadcast(intent);
            }
        }
    }

    /**
     * Each setter stores one value and returns this for chaining. Nothing takes effect until
     * show() copies the values into the arguments.
     */
    public TipsDialog isClose(boolean flag) {
        isClose = flag;
        return this;
    }

    public TipsDialog isMirror(boolean flag) {
        isMirror = flag;
        return this;
    }

    /**
     * Returns the local flag, not a check of whether a fragment is on screen.
     */
    public boolean isShowing() {
        return isShowTips;
    }


    public TipsDialog setCancelButtonText(String btnCancelText) {
        this.btnCancelText = btnCancelText;
        return this;
    }

    /**
     * The spannable and plain overloads fill separate fields, and show() sends both of them under
     * different keys.
     */
    public TipsDialog setCheckBoxText(SpannableStringBuilder checkBoxTextSpannableStr) {
        this.checkBoxTextSpannableStr = checkBoxTextSpannableStr;
        return this;
    }

    public TipsDialog setCheckBoxText(String checkBoxTextStr) {
        this.checkBoxTextStr = checkBoxTextStr;
        return this;
    }

    public TipsDialog setClickListener(OnClickListener onClickListener) {
        s_onClickListener = onClickListener;
        return this;
    }

    public TipsDialog setConfirmButtonText(String btnConfirmText) {
        this.btnConfirmText = btnConfirmText;
        return this;
    }

    public TipsDialog setDialogCallBack(HGDialogFragmentCallBack dialogCallBack) {
        hgDialogCallBack = dialogCallBack;
        return this;
    }

    public TipsDialog setFadingEdgeEnable(boolean flag) {
        this.isFadingEdgeEnable = flag;
        return this;
    }

    public TipsDialog setLifeCycleListener(HGDialogLifeCycleListener listener){
        hgDialogLifeCycleListener = listener;
        return this;
    }

    public TipsDialog setMainTitle(String mainTitleText) {
        this.mainTitleText = mainTitleText;
        return this;
    }

    /**
     * Nothing on this object switches the flag back off; the same holds for setNoticeOnLeft.
     */
    public TipsDialog setNoticeAutoAdjust() {
        textAutoAdjust = true;
        return this;
    }

    public TipsDialog setNoticeHasBack(boolean flag) {
        noticeHasBack = flag;
        return this;
    }

    public TipsDialog setNoticeOnLeft() {
        textOnLeft = true;
        return this;
    }

    /**
     * show() stores this with putCharSequence, so it is not flattened to a String.
     */
    public TipsDialog setNoticeText(SpannableStringBuilder textSpannableStr) {
        noticeTextSpannableStr = textSpannableStr;
        return this;
    }

    public TipsDialog setNoticeText(String noticeTextStr) {
        this.noticeTextStr = noticeTextStr;
        return this;
    }

    /**
     * Stays 0 if never set, and that 0 is sent as it is.
     */
    public TipsDialog setNoticeTextBackgroundColor(int color) {
        noticeTextBackgroundColor = color;
        return this;
    }

    public TipsDialog setNoticeTextMaxHeight(int height) {
        noticeMaxHeight = height;
        return this;
    }

    public TipsDialog setTitle(String titleTextStr) {
        this.titleTextStr = titleTextStr;
        return this;
    }

    public TipsDialog setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
        return this;
    }

    /**
     * A second call while the flag is set does nothing. A null context returns before the flag is
     * set, so a later call can still try again.
     */
    public void show() {
        if (isShowTips) {
            return;
        }
        if (mContext == null) {
            return;
        }
        isShowTips = true;
        TipsFragment fragment = new TipsFragment();
        Bundle args = new Bundle();
        // 弹框大小与按钮类型通过静态变量传入
        SDKConst.sizeType = s_dialogSizeType;
        SDKConst.buttonType = s_dialogButtonType;
        // The keys match the field names. Strings that were never set go in as null.
        args.putInt("Type",Type);
        args.putString("btnConfirmText", btnConfirmText);
        args.putString("btnCancelText", btnCancelText);
        args.putString("titleTextStr", titleTextStr);
        args.putString("noticeTextStr", noticeTextStr);
        args.putInt("noticeMaxHeight", noticeMaxHeight);
        args.putInt("noticeTextBackgroundColor", noticeTextBackgroundColor);
        args.putString("mainTitleText", mainTitleText);
        args.putInt("mIconType", mIconType);
        args.putBoolean("mHasSubTitle", mHasSubTitle);
        args.putString("checkBoxTextStr", checkBoxTextStr);
        args.putString("toastMessage", toastMessage);
        args.putCharSequence("noticeTextSpannableStr", noticeTextSpannableStr);
        args.putCharSequence("checkBoxTextSpannableStr", checkBoxTextSpannableStr);
        args.putBoolean("textOnLeft", textOnLeft);
        args.putBoolean("textAutoAdjust", textAutoAdjust);
        args.putBoolean("isMirror", isMirror);
        args.putBoolean("hasCheckBox", hasCheckBox);
        args.putBoolean("isClose", isClose);
        args.putBoolean("noticeHasBack", noticeHasBack);
        args.putBoolean("returnButton", returnButton);
        args.putBoolean("hasCloseButton", hasCloseButton);
        args.putBoolean("isPay", isPay);
        args.putBoolean("isFadingEdgeEnable", this.isFadingEdgeEnable);

        // The listeners are object references passed by setter and are not part of the arguments,
        // so a fragment built only from this Bundle would not have them.
        fragment.setListener(s_onClickListener);
        fragment.setDialogCallBack(hgDialogCallBack);
        fragment.setLifeCycleListener(hgDialogLifeCycleListener);
        fragment.setArguments(args);
        // The fragment is added under the tag "tips_fragment", which differs from the
        // "loading_fragment" tag used by LoadingDialog.
        Utils.showAndroidPackageFragment(mContext, fragment, "tips_fragment");
    }

    /**
     * If the flag is off, this builds and shows a new fragment. Otherwise it only broadcasts
     * show_tips_ plus the package name to the fragment that is already there.
     */
    public void showTips() {
        if (!isShowTips) {
            show();
        } else {
            if (mContext == null)
                return;
            Intent intent = new Intent();
            Activity activity = (Activity) mContext;
            if (activity != null) {
                intent.setPackage(activity.getPackageName());
                intent.setAction("show_tips_" + activity.getPackageName());
                activity.sendBroadcast(intent);
            }
        }
    }


}
