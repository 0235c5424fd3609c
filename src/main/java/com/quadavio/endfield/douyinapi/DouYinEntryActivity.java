/*
 * Entry activity that inherits all behaviour from DouyinActivity and adds nothing.
 */
package com.quadavio.endfield.douyinapi;

import com.quadavio.platform.sharesdk.activity.DouyinActivity;

public class DouYinEntryActivity extends DouyinActivity {
}
