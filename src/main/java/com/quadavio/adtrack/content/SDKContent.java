package com.quadavio.adtrack.content;

public class SDKContent {
    /**
     * Status codes of ADTracker's calls; 0 means an event was queued.
     */
    public static class STATUS_CODE {
        public static final int INIT_SUCCESS = 1;
        public static final int NEED_INIT = -1;
    }
}
