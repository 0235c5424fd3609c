/*
 * Receives the intent that returns to the app after a Douyin share and hands it to the Douyin open
 * API, with this activity as the handler. The handler callbacks log a share response and close the
 * activity.
 */
package com.quadavio.platform.sharesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouyinActivity extends Activity implements IApiEventHandler {
    DouYinOpenApi douYinOpenApi;

    @Override
    protected void onCreate(Bundle savedInst){
        super.onCreate(savedInst);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        if(douYinOpenApi != null){
            // If the factory returns null, no callback runs, so nothing calls finish and the
            // activity stays open.
            douYinOpenApi.handleIntent(this.getIntent(),this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // 分享结果
        if(baseResp.getType()== 4){
            // Only responses of type 4 are cast and logged; any other type goes straight to
            // finish.
            Share.Response response = (Share.Response)baseResp;
            Log.d("HGSHARE","response"+response.errorMsg);
            Log.d("HGSHARE","suberrorCode:"+response.subErrorCode);
            Log.d("HGSHARE","code"+response.subErrorCode);
            Log.d("HGSHARE","state:"+response.state);

        }
        // finish runs for every response type, so the activity only bridges the result and never
        // stays on screen.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        finish();
    }
}
