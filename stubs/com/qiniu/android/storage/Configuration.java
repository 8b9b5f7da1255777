/*
 * Stand-in for the Qiniu Android SDK's Configuration: the UploadManager stand-in needs no settings, so this
 * only keeps the Builder().build() shape the app calls.
 */
package com.qiniu.android.storage;

public final class Configuration {

    private Configuration() {
    }

    public static final class Builder {

        public Configuration build() {
            return new Configuration();
        }
    }
}
