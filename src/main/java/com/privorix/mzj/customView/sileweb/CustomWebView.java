package com.privorix.mzj.customView.sileweb;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * TBS WebView that reports the page's scroll offsets, in pixels, to a listener.
 */
public class CustomWebView extends WebView {

    private WebViewScrollChanged webViewScrollChanged;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWebViewScrollChanged(WebViewScrollChanged webViewScrollChanged) {
        this.webViewScrollChanged = webViewScrollChanged;
    }

    /**
     * With the system WebView (no X5 core, as under Robolectric) the inner page view forwards its
     * scroll changes here, as long as no WebViewCallbackClient is set.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (webViewScrollChanged != null) {
            webViewScrollChanged.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface WebViewScrollChanged {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
