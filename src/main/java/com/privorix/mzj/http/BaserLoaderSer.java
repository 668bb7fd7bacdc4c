/*
 * Base for preloaders that read server data through a local cache. loader asks the database for a
 * stored result keyed by the URL and its parameters, and it posts through loaderUrlAtSer only when
 * that lookup comes back empty. The database is created from the first listener's context, then
 * shared by later calls on the same instance.
 */
package com.privorix.mzj.http;

import com.privorix.mzj.loader.BaseHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.loader.MSqlDataBase;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.server.ILoaderSer;
import com.privorix.mzj.server.MTextSerResult;
import com.privorix.mzj.utils.MapUtils;
import com.privorix.mzj.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.Map;

public abstract class BaserLoaderSer implements ILoaderSer {

    /**
     * SyncHttpClient runs each post on the calling thread, so a subclass making many loader calls
     * waits for each one in turn.
     */
    public SyncHttpClient httpClient = new SyncHttpClient();
    private MSqlDataBase msql;

    public void loaderUrlAtSer(
            String url, Map<String, String> map, String datatype,
            MSqlDataBase msql, boolean isGetSql,
            ReListener relistener) {
        // The handler gets the cache key built from the relative url and map, not the full address
        // that is posted to, together with the database and the isGetSql flag.
        MTextSerResult msr = new MTextSerResult(datatype, relistener, msql, BaseHttp.dataUrl(url, map), isGetSql);
        String mUrl = StringUtils.getAllUrl(url);
        if (MapUtils.mapIsNull(map)) {
            httpClient.post(mUrl, msr);
        } else {
            RequestParams params = MapUtils.changMapToParams(map);
            httpClient.post(mUrl, params, msr);
        }


    }

    public void loader(
            String url,
            Map<String, String> map,
            String datatype,
            long cachtime, ReListener relistener) {
        if (msql == null) {
            msql = new MSqlDataBase(relistener.getContext());
        }
        String allurl = BaseHttp.dataUrl(url, map);
        String mydata = msql.queryTestData(allurl, cachtime);
        if (StringUtils.strIsNull(mydata)) {//判断是否可以从缓存获取数据
            LoaderTypeManager.setUrlType(allurl, Loader.DEFLAUT);
            this.loaderUrlAtSer(url, map, datatype, msql, false, relistener);
        } else {
            // Cached text goes straight to the parser with true as its second argument, while
            // network replies in UserHttp pass false.
            BaseHttp.getResult(mydata, true, datatype, relistener);
        }
    }

}
