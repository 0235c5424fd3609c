package com.quadavio.platform.sharesdk.contacts;

import android.content.Intent;

/**
 * An activity result, handed to the platforms with code 0. No platform reads one yet.
 */
public class ReceiveActivityResult extends BaseReceiveData {
    private final int resultCode;
    private final Intent data;

    public ReceiveActivityResult(int requestCode, int resultCode, Intent data) {
        super(requestCode);
        this.resultCode = resultCode;
        this.data = data;
    }
}
