/*
 * Creates a listener that reports success only for result code 0 and stores it in a field, but
 * Loader makes no requests, so calling it fetches nothing.
 */
package com.privorix.mzj.http;

import android.content.Context;

import com.privorix.mzj.loader.ReListener;

public class Fragment_Home_newLoader extends BaserLoaderSer {

    private ReListener appRelistener;

    @Override
    public void Loader(Context context) {
        appRelistener = new ReListener(context) {
            @Override
            public boolean result(int code, boolean isCache, Object obj, String sourceStr) {
                boolean isOk = false;
                if (code == 0) {
                    isOk = true;
                }
                return isOk;
            }
        };


    }
}
