package com.telverel.qct_sdk;

/**
 * Base of the SDK's checked exceptions: the result code (an SDKConstant.APP code) and its message.
 */
public class QCT_SDKException extends Exception {
    private final int code;

    protected QCT_SDKException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
