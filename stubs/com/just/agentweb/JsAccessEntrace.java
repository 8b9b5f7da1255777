// Stand-in for AgentWeb (com.just.agentweb): calls a JavaScript function of the loaded page.
package com.just.agentweb;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class JsAccessEntrace {

    private final WebView webView;
    private final Handler mainHandler;

    JsAccessEntrace(WebView webView, Handler mainHandler) {
        this.webView = webView;
        this.mainHandler = mainHandler;
    }

    /**
     * Calls method() in the page, for example "window.onDone" runs window.onDone().
     * Callable from any thread; the call runs on the main thread.
     */
    public void quickCallJs(String method) {
        final String script = method + "()";
        Runnable call = new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }
}
