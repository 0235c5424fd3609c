/*
 * Stand-in for the Douyin open SDK's image content (not served by any registry).
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;
}
