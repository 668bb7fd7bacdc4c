/*
 * One hook, Loader(Context), which LoaderServer instantiates by reflection and calls.
 */
package com.privorix.mzj.server;

import android.content.Context;

/**
 * 加载器
 */
public interface ILoaderSer {
    void  Loader(Context context);

}
