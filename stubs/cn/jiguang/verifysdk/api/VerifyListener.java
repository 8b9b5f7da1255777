// Stand-in for JVerification (cn.jiguang.verifysdk.api): hears the outcome of a one-tap sign-in.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {

    void onResult(int code, String content, String operator);
}
