/*
 * Configures a WebView and shows a page built from two parts: an HTML template loaded with a base
 * URL, and data passed to a named JavaScript function through a javascript: URL. The isHtml and
 * isData flags let the two arrive in either order. Data set before the template is ready is kept,
 * then injected once a page finish confirmed by the WebClient marks the template ready through
 * setHtml. MClent and MWebChrome forward navigation, page-finished and progress events to the
 * WebClient, which also receives success and failure messages.
 */
package com.privorix.mzj.webInit;

import android.annotation.SuppressLint;
import android.content.Context;

import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebParams {
    private Context context;
    private WebView webView;

    private String jsHtml;
    private String jsData;
    private String jsName;

    private boolean isHtml;
    private boolean isData;
    private boolean isLoader;

    private WebClient webClient;

    /**
     * webviewInit runs here so settings and both clients are installed before any content is
     * loaded.
     */
    public WebParams(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        isHtml = false;
        isData = false;
        isLoader = false;
        webviewInit();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webviewInit() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);// 设置允许访问文件数据
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);

        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new MClent());
        webView.setWebChromeClient(new MWebChrome());
    }

    public String getJsHtml() {
        return jsHtml;
    }

    /**
     * A non-empty template is stored and loaded at once; isHtml is set later, when the WebClient
     * confirms onPageFinished. An empty template is reported as a failure even when a previous one
     * is kept and marked ready.
     */
    public void setJsHtml(String htmlurl, String jsHtml) {
        if(StringUtils.strIsNull(jsHtml)){
            // Only a template shown earlier (from the cache) counts as loaded: with none, the data
            // script has no page to run on.
            if(!StringUtils.strIsNull(this.jsHtml))
                setHtml(true);
            if(webClient!=null)
                webClient.loaderFail("加载模板失败！");
        }else {
            this.jsHtml = jsHtml;
            loaderHtml(htmlurl, jsHtml);
        }
    }

    public String getJsData() {
        return jsData;
    }

    /**
     * Marks data as present before checking it, then injects only if the template is ready;
     * otherwise setHtml(true) later calls setJsData() to inject the stored values. Empty jsData
     * leaves the previously stored name and data in place.
     */
    public void setJsData(String jsname,String jsData) {
        setData(true);
        if(StringUtils.strIsNull(jsData)){
            if(webClient!=null)
                webClient.loaderFail("加载数据失败！");
        }else {
            this.jsData = jsData;
            this.jsName = jsname;
            if(isHtml())
                loaderData(jsName,this.jsData);
        }
    }

    public void setJsData() {
        setData(true);
        if(isHtml())
            loaderData(jsName,jsData);
    }

    /**
     * Replacing the client removes MClent, so isHtml is no longer set on page finish and pending
     * data is not injected automatically.
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
    }

    public void setWebViewChrome(WebChromeClient webViewChrome) {
        webView.setWebChromeClient(webViewChrome);
    }

    public WebClient getWebClient() {
        return webClient;
    }

    public void setWebClient(WebClient webClient) {
        this.webClient = webClient;
    }

    public boolean isHtml() {
        return isHtml;
    }

    /**
     * Setting this while data is pending re-enters setJsData, which injects only if html is now
     * true.
     */
    public void setHtml(boolean html) {
        isHtml = html;
        if(isData())
            setJsData();
    }

    public boolean isData() {
        return isData;
    }

    public void setData(boolean data) {
        isData = data;
    }

    class MWebChrome extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            TestUtils.sys("--------onJsAlert-------------->"+s);
            TestUtils.sys("--------onJsAlert-------------->"+s1);
            return super.onJsAlert(webView, s, s1, jsResult);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
            TestUtils.sys("---------onJsConfirm---------------->"+s);
            TestUtils.sys("---------onJsConfirm---------------->"+s1);
            return super.onJsConfirm(webView, s, s1, jsResult);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
            TestUtils.sys("-------onJsPrompt--------------->"+s);
            TestUtils.sys("-------onJsPrompt--------------->"+s1);
            TestUtils.sys("-------onJsPrompt--------------->"+s2);
            return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            TestUtils.sys("------onProgressChanged-------------->"+newProgress);
            TestUtils.sys("------onProgressChanged-------------->"+isHtml());
            TestUtils.sys("------onProgressChanged-------------->"+isData());
            if(webClient!=null)
                webClient.onProgressChanged(newProgress);
        }
    }

    class MClent extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            boolean jump = false;
            if(webClient!=null)
                jump = webClient.shouldOverrideUrlLoading(s);
            if(!jump)
                webView.loadUrl(s);
            return true;
        }

        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);
            RecognitionUrl.resource(context,s);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            TestUtils.sys("------onPageFinished-------------->"+isHtml);
            TestUtils.sys("------onPageFinished-------------->"+isData);
            TestUtils.sys("------onPageFinished-------------->"+s);
            // Only a WebClient returning true marks the template ready; with no WebClient the flag
            // is never set here.
            if(webClient!=null){
                if(webClient.onPageFinished(s)){
                    setHtml(true);
                }
            }
        }

    }

    public void loaderHtml(String htmlurl,String jshtml){
        webView.loadDataWithBaseURL(StringUtils.getAllUrl(htmlurl),jshtml,"text/html","utf-8",null);
    }

    /**
     * Builds a javascript: URL calling jsname with jsdata pasted in verbatim; e.g.
     * "Home.act_info.V.create" with {"a":1} gives "javascript:Home.act_info.V.create({"a":1})",
     * and the helper function gets a second argument 6. loaderSuss is reported once the URL is
     * submitted, not after the script runs. isData is set true even when the arguments are empty
     * and failure is reported.
     */
    public void loaderData(String jsname,String jsdata){
        isData = true;
        if(!StringUtils.strIsNull(jsdata)&& !StringUtils.strIsNull(jsname)) {
            String dataall = "";
            if (jsname.contains("Homewap.helper.V.create")) {
                dataall = "javascript:" + jsname + "(" + jsdata + ",6)";

            } else {
                dataall = "javascript:" + jsname + "(" + jsdata + ")";
            }
            webView.loadUrl(dataall);
            if (webClient != null)
                webClient.loaderSuss();
        }else {
            if(webClient!=null)
                webClient.loaderFail("传入的参数错误！");
        }
    }
}
