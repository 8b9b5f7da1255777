// Stand-in for AgentWeb (com.just.agentweb): puts a real android.webkit.WebView, with a thin
// progress bar on top, into the given parent and loads pages in it with the JS objects added.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class AgentWeb {

    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final JsInterfaceHolder jsInterfaceHolder;
    private final AgentWebSettings agentWebSettings;
    private final WebCreator webCreator;
    private final JsAccessEntrace jsAccessEntrace;

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private AgentWeb(AgentBuilder builder) {
        Activity activity = builder.activity;
        float density = activity.getResources().getDisplayMetrics().density;

        FrameLayout frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final View indicator;
        if (builder.indicatorColor != null) {
            indicator = new View(activity);
            indicator.setBackgroundColor(builder.indicatorColor);
            indicator.setPivotX(0);
            indicator.setScaleX(0);
            indicator.setVisibility(View.GONE);
            frame.addView(indicator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * density), Gravity.TOP));
        } else {
            indicator = null;
        }
        builder.parent.addView(frame, builder.layoutParams);

        // Only JavaScript and DOM storage are switched on here; AgentWeb's own default settings
        // also set caching, zoom, file access and other options, which stay at WebView defaults in
        // this stub.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new PageClient(indicator));
        if (builder.webChromeClient != null) {
            webView.setWebChromeClient(builder.webChromeClient);
        }

        jsInterfaceHolder = new JsInterfaceHolder(webView);
        agentWebSettings = new AgentWebSettings(settings);
        webCreator = new WebCreator(webView);
        jsAccessEntrace = new JsAccessEntrace(webView, mainHandler);
    }

    /**
     * Loads url. The load starts after the current main-thread task, so JS objects added right
     * after this call are already there for the page. A null or empty url loads nothing.
     */
    public AgentWeb go(final String url) {
        if (url != null && !url.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
        return this;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public AgentWebSettings getAgentWebSettings() {
        return agentWebSettings;
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    /**
     * Keeps navigation inside the WebView and drives the progress bar from WebView.getProgress().
     */
    private static class PageClient extends WebViewClient {

        private final View indicator;
        private WebView page;

        PageClient(View indicator) {
            this.indicator = indicator;
        }

        private final Runnable poll = new Runnable() {
            @Override
            public void run() {
                int progress = page == null ? 100 : page.getProgress();
                indicator.setScaleX(progress / 100f);
                if (progress < 100) {
                    indicator.postDelayed(this, 100);
                } else {
                    indicator.setVisibility(View.GONE);
                }
            }
        };

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String scheme = request.getUrl().getScheme();
            // Links with any scheme other than http or https, such as tel: or mailto:, are
            // swallowed and go nowhere here, whereas AgentWeb's default client hands such links to
            // other apps.
            return !("http".equals(scheme) || "https".equals(scheme));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (indicator != null) {
                page = view;
                indicator.setScaleX(0.1f);
                indicator.setVisibility(View.VISIBLE);
                indicator.removeCallbacks(poll);
                indicator.postDelayed(poll, 100);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (indicator != null) {
                indicator.removeCallbacks(poll);
                indicator.setVisibility(View.GONE);
            }
        }
    }

    public static class AgentBuilder {

        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private Integer indicatorColor;
        private WebChromeClient webChromeClient;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /**
         * Shows a thin bar of this colour at the top while a page loads.
         */
        public AgentBuilder useDefaultIndicator(int color) {
            this.indicatorColor = color;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentWeb createAgentWeb() {
            if (parent == null) {
                throw new IllegalStateException("setAgentWebParent must be called first");
            }
            return new AgentWeb(this);
        }
    }
}
