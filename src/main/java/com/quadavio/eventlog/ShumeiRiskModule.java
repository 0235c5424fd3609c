/*
 * Wraps SmAntiFraud: the constructor fills an SmOption, and getShumeiId registers a result
 * listener and then starts the SDK with that option. The hasReturn flag lets the caller's callback
 * fire at most once per module instance, on the first success or error.
 */
package com.quadavio.eventlog;

import android.content.Context;

import com.ishumei.smantifraud.SmAntiFraud;

/**
 * @Class: ShumeiRiskModule
 * @Description: 数美SDK封装类
 */
public class ShumeiRiskModule {

  /**
   * 回调是否已返回过结果，保证只回调一次
   */
  private boolean hasReturn = false;
  /**
   * 数美初始化所需配置
   */
  private final SmAntiFraud.SmOption option;

  /**
   * Region "sg" selects one area; any other value, null included, selects the other.
   */
  public ShumeiRiskModule(String region, String organization, String appId, String publicKey) {
    option = new SmAntiFraud.SmOption();
    // sg 使用新加坡节点，否则使用北京节点
    if ("sg".equals(region)) {
      option.setArea("xjp");
    } else {
      option.setArea("bj");
    }
    option.setOrganization(organization);
    option.setAppId(appId);
    option.setPublicKey(publicKey);
  }

  /**
   * 获取数美ID的方法，此处异步调用
   * 调用结束后在回调中返回数美 ID 到客户端调用方法
   * @param context 调用上下文
   * @param shumeiRegisterCallback 回调
   */
  public void getShumeiId(Context context, ShumeiRegisterCallback shumeiRegisterCallback) {
    SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
            @Override
            public void onSuccess(String smId) {
                // hasReturn is set only after the callback returns, so a callback that throws
                // leaves it false.
                if (shumeiRegisterCallback != null && !hasReturn) {
                    shumeiRegisterCallback.success(smId);
                    hasReturn = true;
                }
            }

            @Override
            public void onError(int errCode) {
                if (shumeiRegisterCallback != null && !hasReturn) {
                    shumeiRegisterCallback.failed(errCode);
                    hasReturn = true;
                }
            }
        });
    // create runs after registration, so the listener is attached before the SDK starts.
    SmAntiFraud.create(context, option);
  }

}
