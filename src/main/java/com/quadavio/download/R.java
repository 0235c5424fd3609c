package com.quadavio.download;

public final class R {
    public static final class string {
        public static final int hg_download_downloading = 2131623998;
        public static final int hg_download_pause = 2131623999;

        private string() {
        }
    }

    private R() {
    }
}
