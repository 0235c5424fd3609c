/*
 * Builds the user center dialog entirely in code. It is a centered panel with a title bar that
 * holds a close button, and a scrollable body with two columns of tappable rows. The constructor
 * fills the two row lists first and then lays out the views, because the body reads those lists
 * and the text sizes set during layout. Every size comes from the panel width, which is chosen by
 * screen orientation, so rows, icons and gaps scale together. Each row takes the view id from its
 * model so it can be looked up by that id, and no click handling is attached here.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserCenterItemModel;
import com.quadavio.platform.hgsdk.utils.Utils;

import java.util.ArrayList;

/**
 * Fills its parent and centers the panel inside it. The panel, not this view, carries the dialog
 * size.
 */
public class HGSDKUserCenterView extends RelativeLayout {

    /**
     * Rows of the left and right columns, in display order. initData clears and refills them, so
     * calling it again does not duplicate rows.
     */
    private final ArrayList<UserCenterItemModel> leftDataList = new ArrayList<>();
    private final ArrayList<UserCenterItemModel> rightDataList = new ArrayList<>();

    /**
     * Width and height in pixels of every row. They are set at the start of getBodyView, before
     * any row is built, and buildItemView reads them, so building rows earlier would give them
     * size 0.
     */
    private int viewWidthCoefficient;
    private int viewHeightCoefficient;
    /**
     * Text sizes in pixels for the title, row titles and row subtitles, converted from 16, 12 and
     * 10 sp in _init before the top bar and the rows use them.
     */
    private int textSizeL;
    private int textSizeM;
    private int textSizeS;

    public HGSDKUserCenterView(Context context) {
        super(context);

        RelativeLayout.LayoutParams rootLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayoutParams.addRule(CENTER_IN_PARENT);
        this.setLayoutParams(rootLayoutParams);

        // initData must run before _init, because _init builds one row per list entry.
        initData();
        _init(context);
    }

    private void _init(Context context) {

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_usercenter_bg"));

        textSizeL = (int) Utils.sp2Pixel(context, 16);
        textSizeM = (int) Utils.sp2Pixel(context, 12);
        textSizeS = (int) Utils.sp2Pixel(context, 10);
        LayoutParams rootLayoutParams;
        // In portrait the width comes from ViewHelper.getWidth with 0.70 and the height is 1.09
        // times that. In landscape the width comes from 0.84 and the height keeps a 1436:585
        // ratio, so a 1000 px width gives 585000 / 1436 = 407 px after integer division.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootLayoutParams = new LayoutParams((int) ViewHelper.getWidth(context, 0.70f), (int) (ViewHelper.getWidth(context, 0.70f) * 1.09));
        } else {
            int windowWidth = ViewHelper.getWidth(context, 0.84f);
            rootLayoutParams = new LayoutParams(windowWidth, (windowWidth * 585) / 1436);
        }
        rootLayoutParams.addRule(CENTER_IN_PARENT);
        rootView.setLayoutParams(rootLayoutParams);

        GradientDrawable root_dv = new GradientDrawable();
        root_dv.setColor(Color.TRANSPARENT);
        root_dv.setSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) (rootView.getLayoutParams().height * 0.09));
        rootView.setDividerDrawable(root_dv);

        // The title bar goes above the body in this vertical layout.
        rootView.addView(this.getTopView(context, rootView));
        rootView.addView(this.getBodyView(context, rootView));
        addView(rootView);
    }

    private void initData() {
        leftDataList.clear();
        rightDataList.clear();
        // The left column holds account management, an optional scan login row, the user agreement
        // and customer service, so it has three or four rows.
        leftDataList.add(new UserCenterItemModel(R.id.hg_user_center_layout_account_manage_view,
                "hg_sdk_icon_user_logout_default",
                "hg_platform_account_manage",
                "hg_platform_account_manage_tips",
                "hg_sdk_icon_more_default"));
        // The scan login row is added only when the SDK config enables the scan camera.
        if (SDKConfig.getInstance().isScanCameraEnable()) {
            leftDataList.add(new UserCenterItemModel(R.id.hg_user_center_layout_scan_login_view,
                    "hg_sdk_icon_scan",
                    "hg_platform_user_center_scan_title",
                    "hg_platform_user_center_scan_sub_title",
                    "hg_sdk_icon_more_default"));
        }
        leftDataList.add(new UserCenterItemModel(R.id.hg_user_center_layout_open_account_agreement_view,
                "hg_sdk_icon_user_agreement",
                "hg_platform_user_center_user_agreement",
                "hg_platform_user_center_user_agreement_notice",
                "hg_sdk_icon_more_default"));
        leftDataList.add(new UserCenterItemModel(R.id.hg_user_center_layout_contact_custom_service_view,
                "hg_sdk_icon_user_service_default",
                "hg_platform_contact_customer_service",
                "hg_platform_notice_contact_customer_service",
                "hg_sdk_icon_more_default"));
        // The right column always has three rows: clearing sessions, game management and logout.
        rightDataList.add(new UserCenterItemModel(R.id.hg_user_center_layout_clean_session_view,
                "hg_sdk_icon_user_clear_default",
                "hg_platform_clean_session",
                "hg_platform_notice_clean_other_device_session",
                "hg_sdk_icon_more_default"));
        // The game management subtitle key depends on whether gift codes are enabled in the SDK
        // config.
        rightDataList.add(new UserCenterItemModel(R.id.hg_user_center_layout_delete_game_data_view,
                "hg_sdk_icon_game_manage",
                "hg_platform_manager_game",
                SDKConfig.getInstance().getEnableGiftCode() ? "hg_platform_notice_gift_code_and_game_manage" : "hg_platform_notice_careful_operation",
                "hg_sdk_icon_more_default"));
        // The logout row keeps the logout button id, so it is found under that id just as the
        // other rows are found under theirs.
        rightDataList.add(new UserCenterItemModel(R.id.hg_user_center_view_button_logout,
                "hg_sdk_icon_user_logout",
                "hg_platform_logout",
                "hg_platform_logout_notice",
                "hg_sdk_icon_more_default"));
    }

    private RelativeLayout getTopView(Context context, LinearLayout rootView) {
        // Top
        int parentWidth = rootView.getLayoutParams().width;
        // The bar height is 9% of the panel width, not of its height, so a 1000 px wide panel gets
        // a 90 px bar.
        int parentHeight = (int) (rootView.getLayoutParams().width * 0.09);

        RelativeLayout topRootView = new RelativeLayout(context);
        topRootView.setLayoutParams(new LayoutParams(parentWidth, parentHeight));

        // A background image stretched to fill the whole bar behind the title and the close
        // button.
        RelativeLayout bg1 = new RelativeLayout(context);
        bg1.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bg1.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_big"));
        topRootView.addView(bg1);

        TextView title = new TextView(context);
        LayoutParams titleLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(CENTER_IN_PARENT);
        titleLayoutParams.setMargins(0, 0, 0, 0);
        title.setLayoutParams(titleLayoutParams);
        title.setGravity(Gravity.CENTER);
        title.setText(HGResource.getString(context, "hg_platform_user_center"));
        title.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        topRootView.addView(title);

        Button close = new Button(context);
        // The close button is a square 42% of the bar height, right aligned with a margin of 2% of
        // the width. For a 90 px bar on a 1000 px panel it is 37 px with a 20 px margin.
        LayoutParams closeLayoutParams = new LayoutParams((int) (topRootView.getLayoutParams().height * 0.42), (int) (topRootView.getLayoutParams().height * 0.42));
        closeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        closeLayoutParams.addRule(CENTER_VERTICAL);
        closeLayoutParams.setMargins(0, 0, (int) (topRootView.getLayoutParams().width * 0.02), 0);
        close.setLayoutParams(closeLayoutParams);
        close.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close"));
        // The id lets the close button be found, and no click listener is set here.
        close.setId(R.id.hg_user_center_view_button_close);

        topRootView.addView(close);
        return topRootView;
    }

    private RelativeLayout getBodyView(Context context, LinearLayout rootView) {
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        // Each column is 44% of the panel width, halved with integer division before the multiply,
        // so 1000 px gives 500 * 0.88 = 440 px. Rows are 14.8% of the panel height, so a 407 px
        // panel gives 60 px rows.
        viewWidthCoefficient = (int) ((rootView.getLayoutParams().width) / 2 * 0.88);
        viewHeightCoefficient = (int) (rootView.getLayoutParams().height * 0.148);
        int scroll_view = HGResource.getLayoutId(context, "hg_sdk_base_scroll_view");
        // The scroll view comes from a layout resource looked up by name. Turning off over-scroll
        // stops the edge effect when the rows fit or reach the end.
        ScrollView scrollView = (ScrollView) LayoutInflater.from(context).inflate(scroll_view, null);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        // The content is 98.7% of the panel width, enough for two 44% columns plus the 3.3% gap
        // between them, which makes 91.3% in total.
        LayoutParams scrollLayoutParams = new LayoutParams((int) (rootView.getLayoutParams().width * 0.987), ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollLayoutParams.addRule(CENTER_HORIZONTAL);
        scrollLayoutParams.addRule(ALIGN_PARENT_TOP);
        container.setLayoutParams(scrollLayoutParams);

        // Zero-width spacers above and below the columns each add empty space of 9% of the panel
        // height, and that space scrolls with the rows.
        ImageView DIV1 = new ImageView(context);
        DIV1.setLayoutParams(new LayoutParams(0, (int) (rootView.getLayoutParams().height * 0.09)));
        container.addView(DIV1);

        LinearLayout innerContainer = new LinearLayout(context);
        innerContainer.setOrientation(LinearLayout.HORIZONTAL);
        innerContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(HGResource.getColor(context, "color_F5F6FA"));
        // The gap between the two columns is 3.3% of the panel width and is shown only between
        // them.
        divider.setSize((int) (rootView.getLayoutParams().width * 0.033), 0);
        innerContainer.setDividerDrawable(divider);
        innerContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // One divider drawable, 5.9% of the panel height, is shared by both columns as the spacing
        // between rows.
        GradientDrawable panel_dv = new GradientDrawable();
        panel_dv.setColor(HGResource.getColor(context, "color_F5F6FA"));
        panel_dv.setSize(0, (int) (rootView.getLayoutParams().height * 0.059));
        LinearLayout leftPanel = new LinearLayout(context);
        leftPanel.setId(R.id.hg_user_center_left_list);
        leftPanel.setOrientation(LinearLayout.VERTICAL);
        leftPanel.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        leftPanel.setDividerDrawable(panel_dv);
        leftPanel.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // 添加list
        for (int i = 0; i < leftDataList.size(); i++) {
            // Rows are added in list order, so the order in initData is the order on screen.
            leftPanel.addView(this.buildItemView(context, leftDataList.get(i)));
        }
        // 将左侧panel插入容器
        innerContainer.addView(leftPanel);

        LinearLayout rightPanel = new LinearLayout(context);
        rightPanel.setId(R.id.hg_user_center_right_list);
        rightPanel.setOrientation(LinearLayout.VERTICAL);
        rightPanel.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rightPanel.setDividerDrawable(panel_dv);
        rightPanel.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // 添加list
        for (int i = 0; i < rightDataList.size(); i++) {
            rightPanel.addView(this.buildItemView(context, rightDataList.get(i)));
        }
        // 将右侧panel插入容器
        innerContainer.addView(rightPanel);

        container.addView(innerContainer);
        ImageView DIV2 = new ImageView(context);
        DIV2.setBackground(null);
        DIV2.setBackgroundColor(Color.TRANSPARENT);
        DIV2.setLayoutParams(new LayoutParams(0, (int) (rootView.getLayoutParams().height * 0.09)));
        container.addView(DIV2);
        // Only the container goes into the scroll view, so both columns and the spacers scroll as
        // one.
        scrollView.addView(container);
        rootLayout.addView(scrollView);
        return rootLayout;
    }

    /**
     * Builds one row from left to right: a 4% gap, a square icon, a title and subtitle side by
     * side, and a square arrow. All parts are sized from the row size set in getBodyView.
     */
    private LinearLayout buildItemView(Context context, UserCenterItemModel data) {
        // 层级一，外容器
        LinearLayout itemView = new LinearLayout(context);
        itemView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_account_manager_item"));
        itemView.setOrientation(LinearLayout.HORIZONTAL);
        itemView.setGravity(Gravity.CENTER);
        // The row takes its model's id so it can be looked up by that id.
        itemView.setId(data.getLayoutId());
        LayoutParams container_lp = new LayoutParams(viewWidthCoefficient, viewHeightCoefficient);
        itemView.setLayoutParams(container_lp);

        // 添加 DIV1
        ImageView DIV1 = new ImageView(context);
        LayoutParams DIV1_lp = new LayoutParams((int) (container_lp.width * 0.04), ViewGroup.LayoutParams.MATCH_PARENT);
        DIV1.setLayoutParams(DIV1_lp);
        DIV1.setBackgroundColor(Color.TRANSPARENT);
        itemView.addView(DIV1);

        // 层级二，添加icon
        ImageView icon = new ImageView(context);
        // The icon and arrow squares are half the row height, which is 30 px for a 60 px row.
        LayoutParams icon_lp = new LayoutParams((int) (container_lp.height * 0.50), (int) (container_lp.height * 0.50));
        icon.setLayoutParams(icon_lp);
        icon.setBackgroundResource(HGResource.getDrawableId(context, data.getLeftIconResKey()));
        itemView.addView(icon);
        // 添加内容
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The content takes at most 80% of the item width, and less when the 4% gap and the two
        // half-height squares need more than the remaining width.
        contentLayout.setLayoutParams(new LayoutParams(Math.min((int) (container_lp.width * 0.80), container_lp.width - DIV1_lp.width - 2 * icon_lp.width), ViewGroup.LayoutParams.MATCH_PARENT));

        // title
        TextView title = new TextView(context);
        // For a 440 x 60 row the content is min(352, 440 - 17 - 60 = 363) = 352 px, split into two
        // 176 px halves for the title and subtitle. The children total 429 px and are centered in
        // the row.
        title.setLayoutParams(new LayoutParams((int) (contentLayout.getLayoutParams().width * 0.50), ViewGroup.LayoutParams.MATCH_PARENT));
        title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        title.setText(HGResource.getString(context, data.getTitleResKey()));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        title.setTextColor(HGResource.getColor(context, "color_000000"));
        contentLayout.addView(title);

        // subTitle
        TextView sub_title = new TextView(context);
        sub_title.setLayoutParams(new LayoutParams((int) (contentLayout.getLayoutParams().width * 0.5), ViewGroup.LayoutParams.MATCH_PARENT));
        // The subtitle is held to one line and aligned to the end, next to the arrow.
        sub_title.setMaxLines(1);
        sub_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        sub_title.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        sub_title.setTextColor(HGResource.getColor(context, "color_9B9B9B"));
        sub_title.setText(HGResource.getString(context, data.getSubTitleResKey()));
        contentLayout.addView(sub_title);

        itemView.addView(contentLayout);
        // 添加arrow icon
        ImageView arrow = new ImageView(context);
        LayoutParams arrow_lp = new LayoutParams((int) (container_lp.height * 0.50), (int) (container_lp.height * 0.50));
        arrow.setLayoutParams(arrow_lp);
        // The arrow drawable comes from the model's right icon key, and every row here passes the
        // same key.
        arrow.setBackgroundResource(HGResource.getDrawableId(context, data.getRightIconResKey()));
        itemView.addView(arrow);
        return itemView;
    }
}
