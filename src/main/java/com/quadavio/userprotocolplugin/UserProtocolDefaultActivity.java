/*
 * Fallback page for regions without a protocol page: it shows UserDefaultLayout, ignores Back and
 * outside touches, and its one button ends the process. onDestroy does the same, so this page
 * never hands control back to the game and makes no ProtocolResult call.
 */
package com.quadavio.userprotocolplugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.view.UserDefaultLayout;

public class UserProtocolDefaultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.initIfNot(this);

        // 顶层弹窗
        UserDefaultLayout userProtocolNoticeLayout = new UserDefaultLayout(this);
        setContentView(userProtocolNoticeLayout);

        // 内容布局延伸到状态栏与导航栏下方
        int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        // Only layout flags are set here: content is drawn under the status and navigation bars,
        // which stay visible.
        getWindow().getDecorView().setSystemUiVisibility(uiOption);

        // 占全屏，防止点击穿透
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.setFinishOnTouchOutside(false);

        // 退出
        userProtocolNoticeLayout.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity finishes this activity and those below it with the same affinity,
                // then System.exit(0) ends the whole process.
                finishAffinity();
                System.exit(0);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面销毁时退出进程
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reached on any destruction, so the process ends even when the page closes some way other
        // than the button.
        finishAffinity();
        System.exit(0);
    }
}
