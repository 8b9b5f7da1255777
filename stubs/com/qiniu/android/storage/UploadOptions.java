/*
 * Stand-in for the Qiniu Android SDK's UploadOptions: the app always passes null, so it carries nothing.
 */
package com.qiniu.android.storage;

public final class UploadOptions {
}
