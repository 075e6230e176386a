/*
 * Thrown by the encrypt and decrypt calls, carrying a numeric code and message.
 */
package com.telverel.qct_sdk;

public class CryptException extends QCT_SDKException {
    protected CryptException(int code, String msg){super(code, msg);}
}
