/*
 * Builds a login screen entirely in code: a full-size container holding a centred card with a
 * fixed top bar and a body area whose contents depend on the view state. The constructor builds
 * the container, card, top bar and body once, then calls refreshView with the starting mode. Each
 * later refreshView clears the body and rebuilds one state from the small factory helpers (column,
 * rowParams, text, button, input, clean, agreement, otherWay), so every state's views are new
 * instances. The only state kept across rebuilds is the current mode, the body container and the
 * adapter given to the quick-login account list.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.ConfigUtils;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * The login page's views, built in code. The card (hg_login_view_layout_background_view) keeps
 * its top bar (return, cancel) and shows one state at a time: 1 the cached accounts (quick login,
 * with the account list), 2 phone and SMS code (with the other ways to log in), 3 account and
 * password. HGSDKLoginFragment finds the views by id and binds them after each refreshView.
 */
public class HGSDKLoginView extends RelativeLayout {
    private final Context mContext;
    /**
     * Passed from the caller and attached to a new ListView each time the quick-login state is
     * built, so the same adapter serves every rebuild.
     */
    private final BaseAdapter mAdapter;
    /**
     * The one container that refreshView empties and refills; the card and top bar around it are
     * never rebuilt.
     */
    private final RelativeLayout mBody;
    /**
     * Holds the raw value last passed to refreshView, not the state actually drawn: 2 and 5 both
     * draw the phone state, but getViewState then returns 2 or 5.
     */
    private int mViewState;

    public HGSDKLoginView(Activity activity, HGSDKLoginFragment fragment, int activityMode, BaseAdapter adapter) {
        super(activity);
        mContext = activity;
        mAdapter = adapter;
        // Fills the parent, so the card's CENTER_IN_PARENT rule centres it on the whole screen
        // area.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout card = new LinearLayout(activity);
        card.setId(R.id.hg_login_view_layout_background_view);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(HGResource.getDrawableId(activity, "hg_sdk_login_bg_content"));
        // Fixed width through dp, height from the content, so the card's height changes with the
        // state shown in the body.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(dp(900), ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(card, cardParams);

        RelativeLayout top = new RelativeLayout(activity);
        top.setBackgroundResource(HGResource.getDrawableId(activity, "hg_sdk_login_bg_top"));
        RelativeLayout back = new RelativeLayout(activity);
        back.setId(R.id.hg_login_view_button_return);
        back.setBackgroundResource(HGResource.getDrawableId(activity, "hg_sdk_icon_return"));
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(dp(56), dp(56));
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.leftMargin = dp(40);
        top.addView(back, backParams);
        ImageView logo = new ImageView(activity);
        logo.setBackgroundResource(HGResource.getDrawableId(activity, "hg_sdk_logo"));
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(dp(208), dp(110));
        logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        top.addView(logo, logoParams);
        ImageView cancel = new ImageView(activity);
        cancel.setId(R.id.hg_login_view_button_cancel);
        cancel.setBackgroundResource(HGResource.getDrawableId(activity, "hg_sdk_icon_close"));
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(dp(56), dp(56));
        cancelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // ALIGN_PARENT_END with rightMargin mirrors the back button's start placement, so the two
        // icons sit 40 units from each edge.
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        cancelParams.rightMargin = dp(40);
        top.addView(cancel, cancelParams);
        card.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(155)));

        mBody = new RelativeLayout(activity);
        // This padding applies to every state, since only the body's children are replaced.
        mBody.setPadding(dp(56), dp(24), dp(56), dp(56));
        card.addView(mBody, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Fills the body for the first time; until this runs mBody is empty.
        refreshView(activityMode);
    }

    /**
     * Every size in this view goes through HGResource.getDisplaySize, so all layout numbers here
     * are in the units that method takes, not raw pixels.
     */
    private int dp(float size) {
        return HGResource.getDisplaySize(mContext, size);
    }

    public int getViewState() {
        return mViewState;
    }

    /**
     * Shows the given state in place of the current one.
     */
    public void refreshView(int viewState) {
        mViewState = viewState;
        // Dropping the old children first keeps ids such as the agreement checkbox, which both the
        // phone and password states use, unique within the view.
        mBody.removeAllViews();
        if (viewState == 1) {
            buildQuickLogin();
        } else if (viewState == 3) {
            buildPasswordLogin();
        } else {
            buildPhoneLogin();
        }
    }

    /**
     * Empties every input of the current state.
     */
    public void clean() {
        // Covers the inputs of both the phone and password states; only the current state's inputs
        // exist, so findViewById returns null for the others and they are skipped.
        int[] inputs = {R.id.hg_login_view_edit_text_input_phone_number, R.id.hg_login_view_edit_text_input_auth_code,
                R.id.hg_login_view_edit_text_input_account, R.id.hg_login_view_edit_text_input_password};
        for (int id : inputs) {
            EditText input = findViewById(id);
            if (input != null) {
                input.setText("");
            }
        }
    }

    /**
     * A row of the account list: the phone with its last login time (a tap picks the account),
     * the recent-login mark for the newest one, and the delete button.
     */
    public View getRecentLoginItemView(String phone, String lastLoginTime, boolean isRecent) {
        RelativeLayout item = new RelativeLayout(mContext);
        item.setPadding(dp(24), dp(16), dp(24), dp(16));
        // Phone and time are joined with two spaces into one TextView; with width MATCH_PARENT it
        // spans the row, and the end group added later is drawn over its right side.
        TextView phoneText = text(phone + "  " + lastLoginTime, 14, "color_FF2E2E2E");
        phoneText.setId(R.id.hg_login_view_text_view_account_list_phone);
        RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        phoneParams.addRule(RelativeLayout.CENTER_VERTICAL);
        item.addView(phoneText, phoneParams);
        LinearLayout end = new LinearLayout(mContext);
        end.setGravity(Gravity.CENTER_VERTICAL);
        // Only the row flagged as recent gets the mark; other rows hold just the delete button in
        // the end group.
        if (isRecent) {
            end.addView(text(HGResource.getString(mContext, "hg_platform_recent_login"), 10, "color_text_accent"));
        }
        ImageView delete = new ImageView(mContext);
        // Every row reuses the same ids for the phone text and the delete button, so lookups must
        // be done on the returned row rather than on the whole view, which would find the first
        // row's views.
        delete.setId(R.id.hg_login_view_button_account_list_delete);
        delete.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_account_delete"));
        end.addView(delete, new LinearLayout.LayoutParams(dp(48), dp(48)));
        RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        endParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        endParams.addRule(RelativeLayout.CENTER_VERTICAL);
        item.addView(end, endParams);
        return item;
    }

    /**
     * Builds two layers in one RelativeLayout: the account column and, added after it so it draws
     * on top, a hidden list panel that covers it when made visible.
     */
    private void buildQuickLogin() {
        RelativeLayout background = new RelativeLayout(mContext);
        background.setId(R.id.hg_login_view_layout_auto_login_view_background);
        LinearLayout column = column(background);

        LinearLayout account = new LinearLayout(mContext);
        account.setId(R.id.hg_login_view_layout_auto_login_view);
        account.setGravity(Gravity.CENTER_VERTICAL);
        TextView recent = text("", 14, "color_FF2E2E2E");
        recent.setId(R.id.hg_login_view_text_view_recent_account);
        // Width 0 with weight 1 gives the text all leftover width, pushing the notice and the
        // arrow icon to the row's end.
        account.addView(recent, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView notice = text(HGResource.getString(mContext, "hg_platform_recent_login"), 10, "color_text_accent");
        notice.setId(R.id.hg_login_view_text_view_recent_login_notice);
        account.addView(notice);
        ImageView list = new ImageView(mContext);
        list.setId(R.id.hg_login_view_button_account_list);
        list.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_down_default"));
        account.addView(list, new LinearLayout.LayoutParams(dp(48), dp(48)));
        column.addView(account, rowParams(110));
        // The row itself is passed to ViewHelper, so the background is set only after the row is
        // in the column with its layout params.
        account.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(mContext, account));

        Button login = button(R.id.hg_login_view_button_auto_login, "hg_platform_enter_game");
        column.addView(login, rowParams(110));
        TextView other = text(HGResource.getString(mContext, "hg_platform_another_login"), 12, "color_9B9B9B");
        other.setId(R.id.hg_login_view_button_other_login);
        other.setGravity(Gravity.CENTER);
        column.addView(other, rowParams(80));

        RelativeLayout accountList = new RelativeLayout(mContext);
        accountList.setId(R.id.hg_login_view_layout_account_list_view);
        accountList.setBackgroundColor(HGResource.getColor(mContext, "color_FFFFFF"));
        // Starts INVISIBLE rather than GONE, so it still takes its place in the layout and the
        // quick-login background is sized to cover it.
        accountList.setVisibility(View.INVISIBLE);
        LinearLayout listColumn = column(accountList);
        LinearLayout head = new LinearLayout(mContext);
        head.setGravity(Gravity.CENTER_VERTICAL);
        TextView listRecent = text("", 14, "color_FF2E2E2E");
        listRecent.setId(R.id.hg_login_view_text_view_account_list_recent_text);
        head.addView(listRecent, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView listNotice = text(HGResource.getString(mContext, "hg_platform_recent_login"), 10, "color_text_accent");
        listNotice.setId(R.id.hg_login_view_text_view_account_list_recent_login_notice);
        head.addView(listNotice);
        ImageView dismiss = new ImageView(mContext);
        dismiss.setId(R.id.hg_login_view_button_account_list_dismiss);
        dismiss.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_up_default"));
        head.addView(dismiss, new LinearLayout.LayoutParams(dp(48), dp(48)));
        listColumn.addView(head, rowParams(110));
        // Fixed height of 300 units; longer account lists scroll inside it rather than growing the
        // card.
        ListView listView = new ListView(mContext);
        listView.setAdapter(mAdapter);
        listColumn.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(300)));
        // Both the column and this panel use default RelativeLayout params anchored top-left, so
        // the panel lies directly over the column.
        background.addView(accountList, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mBody.addView(background);
    }

    private void buildPhoneLogin() {
        RelativeLayout background = new RelativeLayout(mContext);
        background.setId(R.id.hg_login_view_layout_auth_code_login_view_background);
        LinearLayout column = column(background);
        // The true flag makes the field numeric; a clean button is then appended after the field,
        // taking the row's end.
        LinearLayout phone = input(column, R.id.hg_login_view_layout_edit_phone_view, R.id.hg_login_view_image_view_icon_edit_phone,
                "hg_sdk_icon_user_phone_default", R.id.hg_login_view_edit_text_input_phone_number, "hg_platform_toast_phone_num_null", true);
        phone.addView(clean(R.id.hg_login_view_button_clean_input_phone));
        LinearLayout code = input(column, R.id.hg_login_view_layout_edit_auth_code_view, R.id.hg_login_view_image_view_icon_edit_auth_code,
                "hg_sdk_icon_password_default", R.id.hg_login_view_edit_text_input_auth_code, "hg_platform_input_auth_code", true);
        TextView send = text(HGResource.getString(mContext, "hg_platform_send_auth_code"), 14, "color_text_accent");
        send.setId(R.id.hg_login_view_button_send_auth_code);
        code.addView(send);
        agreement(column);
        column.addView(button(R.id.hg_login_view_button_auth_login, "hg_platform_phone_number_login"), rowParams(110));

        LinearLayout others = new LinearLayout(mContext);
        others.setGravity(Gravity.CENTER);
        others.addView(otherWay(R.id.hg_login_view_button_one_login, R.id.hg_login_view_icon_one_login, "hg_sdk_icon_onelogin",
                R.id.hg_login_view_text_one_login, "hg_platform_one_login"));
        // Each way to log in has weight 1, so the row splits into thirds when this option is added
        // and into halves when it is not.
        if (ConfigUtils.isTapTapPackage()) {
            others.addView(otherWay(R.id.hg_login_view_button_tap_login, R.id.hg_login_view_icon_tap_login, "hg_sdk_icon_taptap_login",
                    R.id.hg_login_view_text_tap_login, "hg_platform_taptap_login"));
        }
        others.addView(otherWay(R.id.hg_login_view_button_use_password_login, R.id.hg_login_view_icon_use_password_login,
                "hg_sdk_icon_password_login", R.id.hg_login_view_text_use_password_login, "hg_platform_login_with_password"));
        column.addView(others, rowParams(140));
        mBody.addView(background);
    }

    private void buildPasswordLogin() {
        RelativeLayout background = new RelativeLayout(mContext);
        background.setId(R.id.hg_login_view_layout_password_login_view_background);
        LinearLayout column = column(background);
        LinearLayout account = input(column, R.id.hg_login_view_layout_edit_account_view, R.id.hg_login_view_image_view_icon_edit_account,
                "hg_sdk_icon_user_default", R.id.hg_login_view_edit_text_input_account, "hg_platform_toast_account_null", false);
        account.addView(clean(R.id.hg_login_view_button_clean_input_account));
        // input returns the row, so the EditText is taken back out of it by id to change its input
        // type.
        EditText password = (EditText) input(column, R.id.hg_login_view_layout_edit_password_view, R.id.hg_login_view_image_view_icon_edit_password,
                "hg_sdk_icon_user_password_default", R.id.hg_login_view_edit_text_input_password, "hg_platform_toast_account_pass_null", false)
                .findViewById(R.id.hg_login_view_edit_text_input_password);
        // Must come after input has run; input passed false and left the default type, and this
        // masks the typed text.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        agreement(column);
        column.addView(button(R.id.hg_login_view_button_password_login, "hg_platform_login_with_password"), rowParams(110));
        mBody.addView(background);
    }

    /**
     * Returns a vertical LinearLayout already added to the parent, so callers only add rows to it.
     */
    private LinearLayout column(RelativeLayout parent) {
        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        parent.addView(column, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return column;
    }

    /**
     * Each row is full width, with the given height scaled through dp and a 24-unit gap above it;
     * for example, rowParams(110) gives every input and button the same height.
     */
    private LinearLayout.LayoutParams rowParams(float height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(height));
        params.topMargin = dp(24);
        return params;
    }

    private TextView text(String value, float sp, String color) {
        TextView text = new TextView(mContext);
        text.setText(value);
        text.setTextColor(HGResource.getColor(mContext, color));
        // sp2Pixel already gives pixels, so the unit is set to PX to stop the TextView scaling the
        // size a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(mContext, sp));
        text.setPadding(dp(12), 0, dp(12), 0);
        return text;
    }

    private Button button(int id, String textKey) {
        Button button = new Button(mContext);
        button.setId(id);
        button.setText(HGResource.getString(mContext, textKey));
        button.setTextColor(HGResource.getColor(mContext, "color_FFFFFFFF"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(mContext, 14));
        button.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_btn_confirm"));
        // Runs after setBackgroundResource, which can take padding from the drawable; zero padding
        // lets the label fit inside the row height.
        button.setPadding(0, 0, 0, 0);
        return button;
    }

    /**
     * Builds a row of icon and EditText, adds it to the column and returns the row, so the caller
     * can append a trailing view such as a clean button or the send-code link.
     */
    private LinearLayout input(LinearLayout column, int rowId, int iconId, String icon, int inputId, String hintKey, boolean numeric) {
        LinearLayout row = new LinearLayout(mContext);
        row.setId(rowId);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageView iconView = new ImageView(mContext);
        iconView.setId(iconId);
        iconView.setBackgroundResource(HGResource.getDrawableId(mContext, icon));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(48), dp(48));
        iconParams.leftMargin = dp(24);
        row.addView(iconView, iconParams);
        EditText input = new EditText(mContext);
        input.setId(inputId);
        input.setHint(HGResource.getString(mContext, hintKey));
        input.setBackground(null);
        // the row's height is the input's: the default background's padding would push the text out
        input.setPadding(0, 0, 0, 0);
        input.setSingleLine(true);
        // Without the flag the field keeps the EditText default type, which buildPasswordLogin
        // then changes for the password field.
        if (numeric) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(mContext, 14));
        // Weight 1 lets the field take all width left between the icon and any trailing view added
        // later.
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        column.addView(row, rowParams(110));
        row.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(mContext, row));
        return row;
    }

    /**
     * Overloads the public clean(); this one only builds the clear-input button and has no effect
     * on text.
     */
    private RelativeLayout clean(int id) {
        RelativeLayout clean = new RelativeLayout(mContext);
        clean.setId(id);
        ImageView icon = new ImageView(mContext);
        icon.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_clean"));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(dp(40), dp(40));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        clean.addView(icon, iconParams);
        // Its own layout params are used when the row adds it with addView(view); the full row
        // height is the touch area while the icon stays 40 units and centred.
        clean.setLayoutParams(new LinearLayout.LayoutParams(dp(80), ViewGroup.LayoutParams.MATCH_PARENT));
        return clean;
    }

    /**
     * Adds a checkbox and an empty text view by id to the column; the text is left blank here and
     * must be filled by whatever binds these views.
     */
    private void agreement(LinearLayout column) {
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        CheckBox check = new CheckBox(mContext);
        check.setId(R.id.hg_login_view_check_box_check_agreement);
        row.addView(check);
        // Weight 1 with width 0 lets the agreement text wrap within the width left beside the
        // checkbox.
        TextView text = text("", 10, "color_9B9B9B");
        text.setId(R.id.hg_login_view_text_view_user_agreement);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(16);
        column.addView(row, params);
    }

    /**
     * Builds one login option as an icon over a label, stacked and centred horizontally, with ids
     * on the container, icon and label.
     */
    private LinearLayout otherWay(int id, int iconId, String icon, int textId, String textKey) {
        LinearLayout way = new LinearLayout(mContext);
        way.setId(id);
        way.setOrientation(LinearLayout.VERTICAL);
        way.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView iconView = new ImageView(mContext);
        iconView.setId(iconId);
        iconView.setBackgroundResource(HGResource.getDrawableId(mContext, icon));
        way.addView(iconView, new LinearLayout.LayoutParams(dp(72), dp(72)));
        TextView text = text(HGResource.getString(mContext, textKey), 10, "color_9B9B9B");
        text.setId(textId);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        way.addView(text);
        // Setting the params on the view itself means others.addView needs no params, and weight 1
        // shares the row's width equally among options.
        way.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return way;
    }
}
