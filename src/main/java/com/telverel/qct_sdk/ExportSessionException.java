/*
 * Thrown by session export, carrying a numeric code and a message.
 */
package com.telverel.qct_sdk;

public class ExportSessionException extends QCT_SDKException{
    protected ExportSessionException(int code, String msg){
        super(code, msg);
    }
}
