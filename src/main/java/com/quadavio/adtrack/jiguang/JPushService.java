/*
 * Empty subclass of the JPush SDK's JCommonService that adds no behaviour of its own.
 */
package com.quadavio.adtrack.jiguang;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
