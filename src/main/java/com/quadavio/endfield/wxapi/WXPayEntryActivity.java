/*
 * Payment result activity that inherits everything from BaseWXPayActivity unchanged.
 */
package com.quadavio.endfield.wxapi;

import com.quadavio.platform.hgsdk.module.pay.weixin.BaseWXPayActivity;

public class WXPayEntryActivity extends BaseWXPayActivity {

}
