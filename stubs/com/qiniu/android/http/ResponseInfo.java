/*
 * Stand-in for the Qiniu Android SDK's ResponseInfo: the outcome of one upload made by the UploadManager
 * stand-in (HTTP status, or -1 with an error text when the request could not be made).
 */
package com.qiniu.android.http;

public final class ResponseInfo {

    private final int statusCode;
    private final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
