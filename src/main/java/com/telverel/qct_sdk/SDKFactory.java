package com.telverel.qct_sdk;

/**
 * Hands out the SDK that apps use: the SDKImplC singleton over the native C SDK.
 */
public class SDKFactory {

    public static ISDK getSdk() {
        return SDKImplC.getInstance();
    }
}
