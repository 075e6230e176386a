package com.telverel.qct_sdk;

/**
 * Card-version state that SDKConstant reads while it loads: isv1_0 stays false (not a 1.0 card)
 * unless something finds otherwise.
 */
public class SDKImpl_unis {
    public static boolean isv1_0 = false;

    private static final SDKImpl_unis instance = new SDKImpl_unis();

    private SDKImpl_unis() {
    }

    public static SDKImpl_unis getInstance() {
        return instance;
    }
}
