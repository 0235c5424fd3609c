/*
 * Stand-in for the Kuaishou open SDK's media list (not served by any registry).
 */
package com.kwai.opensdk.sdk.model.postshare;

import java.util.ArrayList;

public class PostShareMediaInfo {
    public ArrayList<String> mMultiMediaAssets;
}
