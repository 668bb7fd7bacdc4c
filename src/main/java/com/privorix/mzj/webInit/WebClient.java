/*
 * Callbacks WebParams uses to report load outcome, progress and finished pages, and to hand off
 * navigation.
 */
package com.privorix.mzj.webInit;

public interface WebClient {
    public void loaderSuss();
    public void loaderFail(String msg);
    public boolean shouldOverrideUrlLoading(String url);
    public boolean onPageFinished(String url);
    public void onProgressChanged(int newProgress);
}
