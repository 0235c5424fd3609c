package com.quadavio.platform.hgsdk.base;

import android.app.Dialog;

/**
 * A dialog page of the SDK, as DialogFragmentStack and EventPageTracker see it.
 */
public interface PageRouter {

    Dialog getHostDialog();

    String onDialogPageName();

    void onDialogPagePause();

    void onDialogPageResume();

}
