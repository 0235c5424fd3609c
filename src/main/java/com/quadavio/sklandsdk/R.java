package com.quadavio.sklandsdk;

public final class R {

    private R() {
    }

}
