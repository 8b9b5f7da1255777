/*
 * Stand-in for the Qiniu Android SDK's UpCompletionHandler: called on the main thread when an upload made by
 * the UploadManager stand-in ends; response is the server's JSON answer ({"key", "hash"}) or null.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
