// Stand-in for JVerification (cn.jiguang.verifysdk.api): the look of the one-tap sign-in page.
// That page is never shown here, so the values are only kept.
package cn.jiguang.verifysdk.api;

public class JVerifyUIConfig {

    private final int navColor;
    private final String logBtnImgPath;
    private final String navReturnImgPath;
    private final int navTextColor;

    private JVerifyUIConfig(Builder builder) {
        navColor = builder.navColor;
        logBtnImgPath = builder.logBtnImgPath;
        navReturnImgPath = builder.navReturnImgPath;
        navTextColor = builder.navTextColor;
    }

    public static class Builder {

        private int navColor;
        private String logBtnImgPath;
        private String navReturnImgPath;
        private int navTextColor;

        public Builder setNavColor(int color) {
            navColor = color;
            return this;
        }

        public Builder setLogBtnImgPath(String name) {
            logBtnImgPath = name;
            return this;
        }

        public Builder setNavReturnImgPath(String name) {
            navReturnImgPath = name;
            return this;
        }

        public Builder setNavTextColor(int color) {
            navTextColor = color;
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
