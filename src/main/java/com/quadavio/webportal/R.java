package com.quadavio.webportal;

public final class R {

    private R() {
    }

}
