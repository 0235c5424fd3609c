package com.quadavio.platform.hgsdk.contants;

/**
 * The SDK's global state: 0 not initialised, 1 initialising, 2 initialised (not logged in),
 * 3 logging in, 4 logged in, 6 user center open, 7 paying, 8 querying, 9 scanning.
 */
public class SDKState {
    public static int State = 0;
}
