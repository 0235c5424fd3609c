/*
 * Caches the app's Resources and package name on first initialization and uses them to look up
 * dialog style IDs by name. initIfNot must run before layout or style are read, since both stay
 * null until then.
 */
package com.quadavio.platform.hguseragreement.common.utils;

import android.content.Context;
import android.content.res.Resources;

public final class Res {
    
    private static boolean m_isInited = false;
    private static Resources m_res = null;
    private static String m_pkgName = null;

    public static Layout layout = null;
    public static Style style = null;

    private Res() {
    }

    public static void initIfNot(Context context) {
        if(m_isInited || context == null) {
            return;
        }

        // Runs once; later calls, even with another context, keep the first context's resources.
        m_isInited = true;
        m_res = context.getResources();
        m_pkgName = context.getPackageName();
        layout = new Layout();
        // Style is built last because its field initializers read m_res and m_pkgName.
        style = new Style();
    }

    /**
     * Fixed integer IDs set in code rather than generated in R.
     */
    public static class ID {
        public final static int HG_USER_AGREEMENT_LAYOUT_LOADING_VIEW     = 0x5070000;
        public final static int HG_USER_AGREEMENT_LAYOUT_NETWORK_ERROR    = 0x5070001;
        public final static int HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_CANCEL  = 0x1070000;
        public final static int HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_REFRESH = 0x1070001;
        public final static int HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_CLOSE   = 0x1070002;
        public final static int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CLOSE  = 0x1150000;
        public final static int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT   = 0x1150001;
        public final static int HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX     = 0x1150002;
        public final static int HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX_AREA= 0x1150003;

    }

    public static class Layout {

    }
    
    public static class Style {
        private final static String TYPE = "style";

        /**
         * getIdentifier returns 0 when the style name is absent from the package.
         */
        public int CUSTOM_DIALOG = m_res.getIdentifier("HGGameProtocolCustomDialog", TYPE, m_pkgName);
        public int CUSTOM_DIALOG_TIPS = m_res.getIdentifier("HGGameProtocolCustomDialog_Tips", TYPE, m_pkgName);

    }


}
