// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here: the SDK settings given to TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    final String appId;
    final String appName;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
    }

    public static class Builder {

        private String appId;
        private String appName;
        private boolean useTextureView;
        private int titleBarTheme;
        private boolean allowShowNotify;
        private boolean allowShowPageWhenScreenLock;
        private int[] directDownloadNetworkType = new int[0];
        private boolean supportMultiProcess;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            this.useTextureView = useTextureView;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            this.titleBarTheme = theme;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            this.allowShowNotify = allow;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            this.allowShowPageWhenScreenLock = allow;
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            this.directDownloadNetworkType = networkTypes;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            this.supportMultiProcess = support;
            return this;
        }

        /**
         * Only the app id and name reach the config in this stub; the texture-view, title-bar,
         * notification, lock-screen, download-network and multi-process settings are dropped,
         * whereas the real SDK applies them.
         */
        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
