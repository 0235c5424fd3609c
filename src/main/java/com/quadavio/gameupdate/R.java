package com.quadavio.gameupdate;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int gameupdate_filepaths = 2131820544;

        private xml() {
        }
    }

}
