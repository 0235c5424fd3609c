/*
 * Stand-in for the Weibo SDK's image list (see AuthInfo for why the served SDK is not used).
 */
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
