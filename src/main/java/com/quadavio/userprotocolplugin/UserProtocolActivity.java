/*
 * Shows the consent page for the cn and sg regions and turns the player's choice into a call on
 * UserProtocol's result proxy. The accept button stores the consent flag and calls Accept before
 * finishing. The decline button opens UserProtocolConfirmExitDialog, and if the player chooses to
 * leave, the page finishes and onDestroy calls Exit. The isAgree field is how onDestroy tells the
 * two paths apart. While the page lives it also installs the link handler that Language uses for
 * clickable protocol links, and it removes that handler on destroy.
 */
package com.quadavio.userprotocolplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.language.ClickSpan;
import com.quadavio.userprotocolplugin.language.Language;
import com.quadavio.userprotocolplugin.view.UserProtocolLayout;

public class UserProtocolActivity extends Activity {
    /**
     * 正常流程打开的用户协议
     */
    private UserProtocolLayout userProtocolNoticeLayout;

    /**
     * 正常流程，点击打开的协议WebView
     */
    private UserProtocolWebViewDialog userProtocolWebViewDialog;

    /**
     * Set only by the accept button, before finish(); onDestroy reads it to decide whether the
     * page closed without consent and must report Exit.
     */
    private boolean isAgree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.initIfNot(this);

        // 顶层弹窗
        userProtocolNoticeLayout = new UserProtocolLayout(this);
        setContentView(userProtocolNoticeLayout);

        // 这里使用SYSTEM_UI_FLAG_HIDE_NAVIGATION把底部导航栏隐藏，但是会被手指一滑出来，可能不需要隐藏
        int uiOption = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // IMMERSIVE with HIDE_NAVIGATION and FULLSCREEN hides both system bars, while the LAYOUT_*
        // flags size the content as if the bars were gone, so it does not shift when a swipe
        // brings them back.
        getWindow().getDecorView().setSystemUiVisibility(uiOption);

        // 占全屏，防止点击穿透
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Neither an outside touch nor Back (see onKeyDown) can close the page without an answer.
        this.setFinishOnTouchOutside(false);

        // 监听关闭，其实就是点击拒绝
        userProtocolNoticeLayout.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background view stays hidden while the exit confirmation is up;
                // onConfirmClick makes it visible again if the player goes back to the protocol.
                if (userProtocolNoticeLayout.getBgView() != null) {
                    userProtocolNoticeLayout.getBgView().setVisibility(View.INVISIBLE);
                }
                confirmExit();
            }
        });

        // 监听确认，其实就是点击接受
        userProtocolNoticeLayout.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAgree = true;
                // Stores the consent flag through UserProtocol, so the next start call accepts at
                // once without showing this page.
                UserProtocol.getInstance().setIsAgree();
                finishActivity();
            }
        });

        // 设置协议链接点击事件
        Language.getInstance().setClickSpan(new ClickSpan() {
            @Override
            public void openUrl(String url) {
                // Empty links are ignored; any other string goes to whichever app handles
                // ACTION_VIEW for it, and a failure to start one, such as no matching app, is only
                // logged.
                if (TextUtils.isEmpty(url)) return;

                try {
                    Uri uri = Uri.parse(url);
                    Intent url_intent = new Intent();
                    url_intent.setAction(Intent.ACTION_VIEW);
                    url_intent.setData(uri);
                    startActivity(url_intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the player cannot leave the consent page without choosing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 同意协议后回调Accept并关闭页面
     */
    private void finishActivity() {
        // Goes through UserProtocol's proxy, which clears its pending flag and forwards to the
        // caller's ProtocolResult when one was given.
        if (UserProtocol.getInstance().getProtocolResult() != null) {
            UserProtocol.getInstance().getProtocolResult().Accept();
        }

        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放协议链接点击事件，避免单例持有已销毁的页面
        Language.getInstance().setClickSpan(null);

        // 判断是否走了退出流程
        if (!isAgree) {
            // Any destruction of the page before the accept button is reported as Exit, not only
            // the leave path through the confirmation dialog.
            if (UserProtocol.getInstance().getProtocolResult() != null) {
                UserProtocol.getInstance().getProtocolResult().Exit();
            }
        }
    }

    /**
     * 点击退出之后，确认弹窗
     */
    private void confirmExit() {

        // In this dialog, onConfirmClick means the player returned to the protocol and
        // onCancelClick means the player chose to leave; the latter only finishes, and onDestroy
        // then sends Exit.
        UserProtocolConfirmExitDialog userProtocolConfirmExitDialog = new UserProtocolConfirmExitDialog(this);
        userProtocolConfirmExitDialog.setClickListener(new UserProtocolConfirmExitDialog.OnClickListener() {
            @Override
            public void onConfirmClick() {
                if (userProtocolNoticeLayout != null && userProtocolNoticeLayout.getBgView() != null) {
                    userProtocolNoticeLayout.getBgView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelClick() {
                finish();
            }
        });
        userProtocolConfirmExitDialog.show();
    }
}
