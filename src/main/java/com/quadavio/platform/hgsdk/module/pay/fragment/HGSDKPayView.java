/*
 * Builds, in code alone, a dialog for choosing a payment method: a rounded panel with a title bar
 * and a body that lists one selectable row per payment method, plus an item-info bubble centred
 * over the same area. The panel size comes from a 0.41 screen fraction and a fixed aspect ratio,
 * and most title and body sizes are fractions of that panel. Rows come from the SDK's payment JSON
 * array, and each row registers with a shared PaymentGroup. The group records the chosen payment
 * and its discount flag and keeps one row highlighted at a time. The static text sizes must be set
 * before any child builder runs, because every builder reads them.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HGSDKPayView extends RelativeLayout {
    private static String TAG = "HGSDKPayView";
    /**
     * The text sizes are static, so the most recent _init sets them for every instance and for
     * PaymentItemView, which reads textSizeM and textSizeS while it builds its rows.
     */
    private static int textSizeL;
    private static int textSizeM;
    private static int textSizeS;
    /**
     * Holds the group passed in, or the group that getBodyView creates when none was passed. Every
     * row built by getBodyView registers with this one object.
     */
    private PaymentGroup paymentGroup;

    /**
     * Builds no children and leaves paymentGroup null, so this form shows an empty layout.
     */
    public HGSDKPayView(Context context) {
        super(context);
    }

    public HGSDKPayView(Context context, PaymentGroup paymentGroup) {
        super(context);
        // Fills the parent and centres itself, so the fixed-size panel added in _init can be
        // centred within the whole area.
        LayoutParams deviceNameParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        deviceNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(deviceNameParams);
        _init(context, paymentGroup);
    }

    /**
     * 初始化布局
     *
     * @param context
     */
    private void _init(Context context, PaymentGroup paymentGroup) {
        // Stored before getBodyView runs, because getBodyView reads and may replace this field
        // rather than take a parameter.
        this.paymentGroup = paymentGroup;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        int width;
        // The panel side is taken from the 0.41 fraction of the height in portrait and of the
        // width in landscape, through ViewHelper.
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            width = ViewHelper.getHeight(context, 0.41f);
        } else {
            width = ViewHelper.getWidth(context, 0.41f);
        }
        // Keeps the panel slightly wider than tall. For example, width 540 gives height 500, which
        // the top bar (0.19) and body (0.81) then split as 95 and 405.
        int height = (int) (width / 1.08);
        LayoutParams paramsG = new LayoutParams(width, height);
        paramsG.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(paramsG);
        // These must be set before the three builder calls below, since each builder and each
        // PaymentItemView reads these statics when it creates its text views.
        textSizeL = Utils.sp2Pixel(context, 16);
        textSizeM = Utils.sp2Pixel(context, 12);
        textSizeS = Utils.sp2Pixel(context, 10);

        // The top view and then the body view are stacked vertically inside the panel. Their
        // heights, 0.19 and 0.81 of the panel height, add up to the whole panel.
        layout.addView(getTopView(context, layout));
        layout.addView(getBodyView(context, layout));
        addView(layout);
        // The info bubble is added after the panel, so it is drawn above the panel. It is given
        // the panel's height and centred the same way, which overlays it on the panel's area.
        LayoutParams paymentItemInfoParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                height);
        paymentItemInfoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(getItemInfoView(context), paymentItemInfoParams);
    }

    /**
     * Writes an error entry to ULog under this view's TAG, together with the throwable.
     */
    private void error(String msg, Throwable thr) {
        ULog.e(TAG, msg, thr);
    }

    /**
     * Builds the body: a column that holds the selected item's name and price line, one
     * PaymentItemView per allowed payment method, and the confirm button. The column's width is
     * 0.858 of the panel and it sits 0.047 of the panel height below the top of the body.
     */
    private RelativeLayout getBodyView(Context context, LinearLayout parentView) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(
                new RelativeLayout.LayoutParams(parentView.getLayoutParams().width,
                        (int) (parentView.getLayoutParams().height * 0.81)));
        layout.setBackgroundResource(
                HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));

        LinearLayout cItemGroup = new LinearLayout(context);
        cItemGroup.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams paramsI = new RelativeLayout.LayoutParams(
                (int) ((parentView.getLayoutParams().width) * 0.858),
                LayoutParams.WRAP_CONTENT);
        paramsI.setMargins(0,
                (int) (parentView.getLayoutParams().height * 0.047), 0, 0);
        paramsI.addRule(CENTER_HORIZONTAL);
        cItemGroup.setLayoutParams(paramsI);
        // A transparent drawable is used only for its height, which SHOW_DIVIDER_MIDDLE places as
        // a gap between each pair of children. For example, a panel 500 high gives 500 * 0.0375 =
        // 18.75, so an 18 px gap.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setSize(0, ((int) (parentView.getLayoutParams().height * 0.0375)));
        cItemGroup.setDividerDrawable(drawable);
        cItemGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // The row shows the item name and price, and its views are reachable only through the ids
        // set here, because this class keeps no reference to them.
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setId(R.id.hg_pay_view_layout_item_view);
        item.setLayoutParams(
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
        TextView itemName = new TextView(context);
        // The name and price share the column width 80/20. For a column 463 wide, the name gets
        // 370 px and the price gets 92 px after the int casts.
        itemName.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        (int) (cItemGroup.getLayoutParams().width * 0.8),
                        LayoutParams.WRAP_CONTENT));
        itemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        itemName.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        itemName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        itemName.setMaxWidth((int) (cItemGroup.getLayoutParams().width * 0.8));
        // A long name is cut to one line and ends in an ellipsis, so the price keeps its 20
        // percent.
        itemName.setMaxLines(1);
        itemName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        itemName.setId(R.id.hg_pay_view_text_view_item_name);
        item.addView(itemName);
        TextView itemPrice = new TextView(context);
        itemPrice.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        (int) (cItemGroup.getLayoutParams().width * 0.2),
                        LayoutParams.WRAP_CONTENT));
        itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        itemPrice.setTextColor(HGResource.getColor(context, "color_F96F68"));
        itemPrice.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        itemPrice.setId(R.id.hg_pay_view_text_view_item_price);
        item.addView(itemPrice);
        cItemGroup.addView(item);
        // When the constructor received null, a fresh group is created here and stored in the
        // field, so the rows and this view still share one group.
        if (paymentGroup == null) {
            paymentGroup = new PaymentGroup();
        }
        // The pay-app flags choose the source array. getAppPayment is used when either flag is
        // set, and getPayment otherwise. Apart from that, the two loops handle each entry the same
        // way.
        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
            log("getPayment++++" + SDKConfig.getInstance().getAppPayment().toString());
            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                try {
                    // Each entry is re-parsed from its string form. A missing "key" makes
                    // getString throw JSONException, and that entry is skipped. "recommend" and
                    // "discount" default to false when absent.
                    JSONObject object = new JSONObject(
                            SDKConfig.getInstance().getAppPayment().get(i).toString());
                    String key = object.getString("key");
                    boolean isRecommend = object.optBoolean("recommend");
                    boolean isDiscount = object.optBoolean("discount");
                    // The "pcredit" method is left out for users flagged as minors, and every
                    // other key is added, including keys the row does not recognise.
                    if (!(key.equals("pcredit") && UserConfig.getInstance().getUserInfo().isMinor)) {
                        // setPaymentGroup tags the row "single" and registers it in the group's
                        // arrays in list order, so the first row added becomes
                        // paymentItemViews[0].
                        cItemGroup.addView(new PaymentItemView(context, parentView, key, isRecommend,
                                isDiscount).setPaymentGroup("single", paymentGroup));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            log("getPayment++++" + SDKConfig.getInstance().getPayment().toString());
            for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                try {
                    JSONObject object = new JSONObject(
                            SDKConfig.getInstance().getPayment().get(i).toString());
                    String key = object.getString("key");
                    boolean isRecommend = object.optBoolean("recommend");
                    boolean isDiscount = object.optBoolean("discount");
                    if (!(key.equals("pcredit") && UserConfig.getInstance().getUserInfo().isMinor)) {
                        cItemGroup.addView(new PaymentItemView(context, parentView, key, isRecommend,
                                isDiscount).setPaymentGroup("single", paymentGroup));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        // Selects the first registered item, when at least one item has been added.
        if (paymentGroup.paymentItemViews[0] != null) {
            // Runs after all rows are added, so the first row is highlighted and its payment and
            // discount become the group's initial selection.
            paymentGroup.refreshView();
        }
        Button confirmPay = new Button(context);
        // Removing the state list animator drops the default press elevation change on the Button.
        confirmPay.setStateListAnimator(null);
        confirmPay.setLayoutParams(
                new RelativeLayout.LayoutParams(cItemGroup.getLayoutParams().width,
                        (int) (parentView.getLayoutParams().height * 0.125)));
        confirmPay.setText(HGResource.getString(context, "hg_platform_confirm_pay"));
        confirmPay.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        confirmPay.setId(R.id.hg_pay_view_button_confirm_pay);
        confirmPay.setGravity(Gravity.CENTER);
        confirmPay.setPadding(0, 0, 0, 0);
        confirmPay.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        confirmPay.setBackgroundResource(
                HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        cItemGroup.addView(confirmPay);
        layout.addView(cItemGroup);
        return layout;
    }

    /**
     * Builds a dark rounded bubble that shows the item name, with a small triangle image centred
     * below it. Its sizes come from SDKConst.mWidth rather than the panel size.
     */
    private LinearLayout getItemInfoView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.hg_pay_view_layout_item_info_view);
        LinearLayout containerItemInfo = new LinearLayout(context);
        containerItemInfo.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramsCIF = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The top margin and the corner radius, padding and triangle sizes below are all fractions
        // of SDKConst.mWidth * 0.41. For example, mWidth 1000 gives a corner radius of 4, a
        // padding of 12 and a triangle of 8 by 4.
        paramsCIF.setMargins(0, (int) (SDKConst.mWidth * 0.03), 0, 0);
        layout.addView(containerItemInfo, paramsCIF);
        RelativeLayout itemInfoDetailsContainer = new RelativeLayout(context);
        itemInfoDetailsContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Drawable drawable = ViewHelper.getRoundDrawable(
                (int) (SDKConst.mWidth * 0.41 * (0.01)),
                HGResource.getColor(context, "color_FF575757"));
        itemInfoDetailsContainer.setBackground(drawable);
        LinearLayout itemInfoContent = new LinearLayout(context);
        itemInfoContent.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams paramsIIC = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsIIC.setMargins((int) (SDKConst.mWidth * 0.41 * (0.03)),
                (int) (SDKConst.mWidth * 0.41 * (0.03)),
                (int) (SDKConst.mWidth * 0.41 * (0.03)),
                (int) (SDKConst.mWidth * 0.41 * (0.03)));
        itemInfoContent.setLayoutParams(paramsIIC);
        TextView itemNameTag = new TextView(context);
        itemNameTag.setGravity(Gravity.TOP);
        itemNameTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        itemNameTag.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        itemNameTag.setText(HGResource.getString(context, "hg_platform_item_name"));
        itemInfoContent.addView(itemNameTag);
        TextView itemName = new TextView(context);
        itemName.setGravity(Gravity.START);
        itemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        itemName.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // The name is capped at 0.43 of mWidth and two lines, and the scrolling movement method
        // lets text beyond those two lines be scrolled inside the view.
        itemName.setMaxWidth((int) (SDKConst.mWidth * 0.43));
        itemName.setMaxLines(2);
        itemName.setMovementMethod(ScrollingMovementMethod.getInstance());
        itemName.setId(R.id.hg_pay_view_text_view_item_info_name);
        itemInfoContent.addView(itemName);
        itemInfoDetailsContainer.addView(itemInfoContent);
        containerItemInfo.addView(itemInfoDetailsContainer);
        ImageView triangle = new ImageView(context);
        LinearLayout.LayoutParams paramsIDC = new LinearLayout.LayoutParams(
                (int) (SDKConst.mWidth * 0.41 * (0.02)),
                (int) (SDKConst.mWidth * 0.41 * (0.01)));
        paramsIDC.gravity = Gravity.CENTER;
        triangle.setLayoutParams(paramsIDC);
        triangle.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_triangle"));
        containerItemInfo.addView(triangle);
        return layout;
    }

    /**
     * Builds the title bar: a centred bold title, a close area on the right and, only in the
     * pay-app modes, a back button on the left.
     */
    private RelativeLayout getTopView(Context context, LinearLayout parentView) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(
                new RelativeLayout.LayoutParams(parentView.getLayoutParams().width,
                        (int) (parentView.getLayoutParams().height * 0.19)));
        layout.setBackgroundResource(
                HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));

        log("clickPayApp++++++++++" + SDKConst.PaidApp.clickPayApp);
        //标题
        TextView tvTitle = new TextView(context);
        LayoutParams paramsTT = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        paramsTT.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvTitle.setLayoutParams(paramsTT);
        tvTitle.setText(HGResource.getString(context, "hg_platform_please_select_payment"));
        tvTitle.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        layout.addView(tvTitle);
        // The cancel id goes on this container rather than on the icon, so the whole right-hand
        // area is the control. Its width equals the bar height (0.19 of the panel height), which
        // makes it square.
        RelativeLayout paramsVCC = new RelativeLayout(context);
        LayoutParams paramsVC = new LayoutParams(
                (int) (parentView.getLayoutParams().height * 0.19), LayoutParams.MATCH_PARENT);
        paramsVC.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(paramsVCC, paramsVC);
        ImageView closeIcon = new ImageView(context);
        // The icon is 8 percent of the bar width: a 540-wide bar gives a 43 px icon, inset 18 px
        // from the right edge.
        LayoutParams paramsCI = new LayoutParams((int) (layout.getLayoutParams().width * (0.08)),
                (int) (layout.getLayoutParams().width * (0.08)));
        paramsCI.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsCI.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsCI.setMargins(0, 0, (int) (layout.getLayoutParams().width * 0.034), 0);
        closeIcon.setLayoutParams(paramsCI);
        closeIcon.setBackgroundResource(
                HGResource.getDrawableId(context, "hg_sdk_icon_close"));
        paramsVCC.setId(R.id.hg_pay_view_button_cancel);
        paramsVCC.addView(closeIcon);
        // The return button exists only when a pay-app flag is set, the same condition that
        // chooses getAppPayment in getBodyView. Its container takes 20 percent of the bar width
        // and the full bar height.
        if ((SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder)) {
            RelativeLayout viewReturnContainer = new RelativeLayout(context);
            ImageView viewReturn = new ImageView(context);
            viewReturn.setBackgroundResource(
                    HGResource.getDrawableId(context, "hg_sdk_icon_back_default"));
            RelativeLayout.LayoutParams paramsR = new RelativeLayout.LayoutParams(
                    (int) (layout.getLayoutParams().width * (0.08)),
                    (int) (layout.getLayoutParams().width * (0.08)));
            paramsR.addRule(CENTER_IN_PARENT);
            viewReturn.setLayoutParams(paramsR);
            RelativeLayout.LayoutParams paramsRC = new RelativeLayout.LayoutParams(
                    (int) (layout.getLayoutParams().width * 0.2),
                    layout.getLayoutParams().height);
            paramsRC.addRule(CENTER_VERTICAL);
            paramsRC.addRule(ALIGN_PARENT_LEFT);
            paramsRC.setMargins(0, 0, 0, 0);
            viewReturnContainer.setLayoutParams(paramsRC);
            viewReturnContainer.setId(R.id.hg_dialog_view_button_return);
            viewReturnContainer.addView(viewReturn);
            layout.addView(viewReturnContainer);
        }
        return layout;
    }

    private void log(String msg) {
        ULog.i(TAG, msg);
    }

    /**
     * Tracks the payment rows in insertion order and the current selection. Rows join through
     * setPaymentGroup, and clicks reach it through onCheck.
     */
    public static class PaymentGroup {
        /**
         * Maps a row's tag to the row last checked under that tag. All rows built here use
         * "single", so this holds at most one entry: the row currently highlighted.
         */
        private HashMap<String, PaymentItemView> itemViewHashMap = new HashMap<>();
        private boolean isDiscount = false;
        /**
         * Counts the registered rows and also gives the next free slot in both arrays.
         */
        private int paymentItemViewInt = 0;
        /**
         * Both arrays have ten slots, so at most ten rows can register; an eleventh call to
         * addPaymentItemViews throws ArrayIndexOutOfBoundsException. Unused slots stay null.
         */
        private String[] paymentList = new String[10];
        private PaymentItemView[] paymentItemViews = new PaymentItemView[10];
        private String payment;

        public PaymentGroup() {
        }

        /**
         * Stores the row and its payment key at the same index, so paymentList[i] always names the
         * method shown by paymentItemViews[i].
         */
        void addPaymentItemViews(PaymentItemView paymentItemView) {
            paymentItemViews[paymentItemViewInt] = paymentItemView;
            paymentList[paymentItemViewInt] = paymentItemView.payment;
            paymentItemViewInt++;
        }

        /**
         * Looks up the row previously stored under the same tag and resets its look. A row clicked
         * twice in a row finds itself and is left checked.
         */
        void cancelCheck(PaymentItemView itemView) {
            PaymentItemView paymentItemView = getPaymentItemView(
                    itemView.getTag());
            if (paymentItemView != null) {
                if (paymentItemView == itemView) {
                    return;
                }
                paymentItemView.unCheck();
            }
        }

        public boolean getDiscount() {
            return isDiscount;
        }

        /**
         * Returns null until the first onCheck, which refreshView triggers as soon as at least one
         * row exists.
         */
        public String getPayment() {
            return payment;
        }

        PaymentItemView getPaymentItemView(String tag) {
            return itemViewHashMap.get(tag);
        }

        /**
         * Returns the internal array itself, with null in every slot past the number of registered
         * rows.
         */
        public String[] getPaymentList() {
            return paymentList;
        }

        /**
         * The order matters: the new row is highlighted first, then cancelCheck finds the old row
         * still in the map, and only after that is the new row stored. For example, with wechat
         * selected, a click on alipay checks alipay, unchecks wechat and maps "single" to alipay.
         */
        void onCheck(PaymentItemView itemView, String payment,
                     boolean isDiscount) {
            itemView.check();
            this.payment = payment;
            this.isDiscount = isDiscount;
            cancelCheck(itemView);
            itemViewHashMap.put(itemView.getTag(), itemView);
        }

        /**
         * Requires paymentItemViews[0] to be non-null, which the caller checks first. Otherwise
         * this throws NullPointerException.
         */
        void refreshView() {
            PaymentItemView paymentItemView = paymentItemViews[0];
            onCheck(paymentItemView, paymentItemView.payment,
                    paymentItemViews[0].discount);
        }
    }

    /**
     * One selectable payment row with an icon, a label, an optional recommend or discount badge
     * and a radio-style indicator. It delegates selection to its PaymentGroup.
     */
    private static class PaymentItemView extends LinearLayout implements
            OnClickListener {
        private boolean discount;
        private String payment;
        private LinearLayout paymentItemView;
        private RadioButton btnSelect;
        private String tag;
        private PaymentGroup paymentGroup;
        private Context mContext;

        /**
         * Builds no content, so check and unCheck would throw NullPointerException on this form.
         */
        public PaymentItemView(Context context) {
            super(context);
            this.mContext = context;
        }

        public PaymentItemView(Context context,
                               LinearLayout parent, String payment, boolean isRecommend,
                               boolean isDiscount) {
            super(context);
            this.mContext = context;
            init(context, parent, payment, isRecommend, isDiscount);
        }

        /**
         * The row takes 0.858 of the parent panel's width and 0.125 of its height, the same sizes
         * as the body column and the confirm button. Every inner size is a fraction of the row.
         */
        private void init(Context context, LinearLayout parent,
                          String payment, boolean isRecommend, boolean isDiscount) {
            paymentItemView = new LinearLayout(context);
            paymentItemView.setOrientation(LinearLayout.HORIZONTAL);
            paymentItemView.setGravity(Gravity.CENTER_VERTICAL);
            paymentItemView.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            (int) (parent.getLayoutParams().width * 0.858),
                            (int) (parent.getLayoutParams().height * 0.125)));
            Drawable paymentItemViewBg = ViewHelper.whiteShapeGrayStrokeDrawable(context,
                    paymentItemView);
            paymentItemView.setBackground(paymentItemViewBg);
            ImageView ivSpace1 = new ImageView(context);
            ivSpace1.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            (int) (paymentItemView.getLayoutParams().width * 0.058),
                            LayoutParams.MATCH_PARENT));
            // A colour of 0 is fully transparent, so these image views act only as fixed-width
            // spacers.
            ivSpace1.setBackgroundColor(0);
            paymentItemView.addView(ivSpace1);
            ImageView ivIcon = new ImageView(context);
            ivIcon.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            (int) (paymentItemView.getLayoutParams().height * 0.5),
                            (int) (paymentItemView.getLayoutParams().height * 0.5)));
            ImageView ivSpace2 = new ImageView(context);
            ivSpace2.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            (int) (paymentItemView.getLayoutParams().width * 0.029),
                            LayoutParams.MATCH_PARENT));
            ivSpace2.setBackgroundColor(0);
            TextView tvContent = new TextView(context);
            tvContent.setId(R.id.hg_pay_view_payment_text);
            LayoutParams paramsTC = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            paramsTC.gravity = Gravity.CENTER;
            tvContent.setLayoutParams(paramsTC);
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            tvContent.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
            ImageView ivSpace3 = new ImageView(context);
            ivSpace3.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            (int) (paymentItemView.getLayoutParams().width * 0.029),
                            LayoutParams.MATCH_PARENT));
            ivSpace3.setBackgroundColor(0);
            TextView tvRecommend = new TextView(context);
            tvRecommend.setId(R.id.hg_pay_view_recommend_img);
            tvRecommend.setBackgroundResource(
                    HGResource.getDrawableId(context, "hg_sdk_text_discount_bg"));
            tvRecommend.setPadding((int) (paymentItemView.getLayoutParams().height * 0.2), 0,
                    (int) (paymentItemView.getLayoutParams().height * 0.2), 0);
            LayoutParams paramsTR = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    (int) (paymentItemView.getLayoutParams().height * 0.35));
            paramsTR.gravity = Gravity.CENTER;
            paramsTR.setMargins(0, 0, 0, 5);
            tvRecommend.setLayoutParams(paramsTR);
            // When both flags are set, the discount text is set last and so replaces the recommend
            // text.
            if (isRecommend) {
                tvRecommend.setText(HGResource.getString(context, "hg_platform_recommend"));
            }
            if (isDiscount) {
                tvRecommend.setText(HGResource.getString(context, "hg_platform_discount"));
            }

            tvRecommend.setGravity(Gravity.CENTER);
            tvRecommend.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
            tvRecommend.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
            btnSelect = new RadioButton(context);
            LinearLayout.LayoutParams paramsBS = new LinearLayout.LayoutParams(
                    (int) (paymentItemView.getLayoutParams().height * 0.5),
                    (int) (paymentItemView.getLayoutParams().height * 0.5));
            btnSelect.setLayoutParams(paramsBS);
            // The radio's own button drawable is removed, and its background shows the state
            // instead. check and unCheck swap that background, and the RadioButton's checked state
            // is never used.
            btnSelect.setButtonDrawable(null);
            btnSelect.setBackgroundResource(
                    HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
            // An unrecognised key leaves the icon background and the label empty, but the row is
            // still built and can be selected.
            switch (payment) {
                case "wechat":
                    ivIcon.setBackgroundResource(
                            HGResource.getDrawableId(context, "hg_sdk_icon_wechat_default"));
                    tvContent.setText(HGResource.getString(context, "hg_platform_payment_we_chat"));
                    break;
                case "alipay":
                    ivIcon.setBackgroundResource(
                            HGResource.getDrawableId(context, "hg_sdk_icon_alipay_default"));
                    tvContent.setText(HGResource.getString(context, "hg_platform_payment_ali_pay"));
                    break;
                case "pcredit":
                    ivIcon.setBackgroundResource(
                            HGResource.getDrawableId(context, "hg_sdk_icon_creditpay_default"));
                    tvContent.setText(HGResource.getString(context, "hg_platform_payment_p_credit"));
                    break;
                default:
                    break;

            }
            // The children are added in order: spacer, icon, spacer, centre block (label, spacer,
            // badge), spacer, radio. The icon is added after the switch, so it already has its
            // background.
            paymentItemView.addView(ivIcon);
            paymentItemView.addView(ivSpace2);
            LinearLayout centerContainer = new LinearLayout(context);
            centerContainer.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams paramsCC = new LayoutParams((int) (paymentItemView.getLayoutParams().width * 0.7),
                    LayoutParams.MATCH_PARENT);
            paramsCC.gravity = Gravity.CENTER_VERTICAL;
            centerContainer.setLayoutParams(paramsCC);
            centerContainer.addView(tvContent);
            ImageView ivSpace4 = new ImageView(context);
            ivSpace4.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            (int) (paymentItemView.getLayoutParams().width * 0.014),
                            LayoutParams.MATCH_PARENT));
            ivSpace4.setBackgroundColor(0);
            centerContainer.addView(ivSpace4);
            centerContainer.addView(tvRecommend);
            paymentItemView.addView(centerContainer);
            paymentItemView.addView(ivSpace3);
            paymentItemView.addView(btnSelect);
            // The badge is shown when either flag is set. Otherwise it is INVISIBLE rather than
            // GONE, so it still takes up its space in the row.
            if (isRecommend) {
                tvRecommend.setVisibility(VISIBLE);
            } else {
                if (isDiscount) {
                    tvRecommend.setVisibility(VISIBLE);
                } else {
                    tvRecommend.setVisibility(INVISIBLE);
                }
            }
            this.payment = payment;
            this.discount = isDiscount;
            addView(paymentItemView);
            // Both the radio and the row register this listener, so a click on the radio or
            // anywhere else on the row reaches onClick.
            btnSelect.setOnClickListener(this);
            setOnClickListener(this);
        }

        /**
         * Gives the row a black stroke and the selected radio image. unCheck restores the
         * gray-stroke look that init sets.
         */
        public void check() {
            paymentItemView.setBackground(null);
            Drawable paymentItemViewBg = ViewHelper.whiteShapeBlackStrokeDrawable(mContext,
                    paymentItemView);
            paymentItemView.setBackground(paymentItemViewBg);
            btnSelect.setBackgroundResource(
                    HGResource.getDrawableId(mContext, "hg_sdk_icon_radio_sel"));
        }

        /**
         * This overrides View.getTag with the group key from setPaymentGroup, so any value passed
         * to View.setTag is never returned by this method.
         */
        @Override
        public String getTag() {
            return tag;
        }

        /**
         * Does nothing until setPaymentGroup has attached a group.
         */
        @Override
        public void onClick(View view) {
            if (paymentGroup != null) {
                paymentGroup.onCheck(this, payment, discount);
            }
        }

        /**
         * Each call registers this row again in the group's arrays, so it is meant to be called
         * once per row. It returns this so the call can be chained while the row is added to the
         * layout.
         */
        public PaymentItemView setPaymentGroup(String key,
                                               PaymentGroup paymentGroup) {
            this.tag = key;
            this.paymentGroup = paymentGroup;
            paymentGroup.addPaymentItemViews(this);
            return this;
        }

        /**
         * Restores the gray stroke and the default radio image, the same look init gives a new
         * row.
         */
        public void unCheck() {
            paymentItemView.setBackground(null);
            Drawable paymentItemViewBg = ViewHelper.whiteShapeGrayStrokeDrawable(mContext,
                    paymentItemView);
            paymentItemView.setBackground(paymentItemViewBg);
            btnSelect.setBackgroundResource(
                    HGResource.getDrawableId(mContext, "hg_sdk_icon_radio_default"));
        }
    }
}
