/*
 * Chooses, from the loaderType set on an instance, whether a request is answered from the SQLite
 * cache, the network, or both, opening the database lazily from the listener's context.
 */
package com.privorix.mzj.loader;

import android.content.Context;

import java.util.Map;

public class Loader {
	private Context context;
	private MSqlDataBase msql;
	private int loaderType;
	public static final int DEFLAUT = 0;
	public static final int CACHE_ONLY = 1;
	public static final int NET_ONLY = 2;
	public static final int CACHE_NET = 3;

	public Loader(Context context) {
		this.context = context;
	}

	public int getLoaderType() {
		return loaderType;
	}

	public void setLoaderType(int loaderType) {
		this.loaderType = loaderType;
	}

	/**
	 * 类型是 s ob arr 中的 ，直接返回指定类型数据 其它，请用null
	 */
	public void loader(String url, Map<String, String> pMap, String datatype,
                       long time, ReListener reListener) {
		// DEFLAUT and any unlisted value fetch from the network with isGetSql true, so MTextResult
		// can fall back to the cached row of any age.
		switch (loaderType) {
		case CACHE_ONLY:
			if(msql==null){
				msql = new MSqlDataBase(reListener.getContext());
			}
			// An age limit of -1 never expires, so any stored row is reported with isCache true;
			// with no row the listener gets the empty-data error.
			String jsString = msql.queryTestData(BaseHttp.dataUrl(url, pMap), -1);
			BaseHttp.getResult(jsString, true, datatype, reListener);
			break;
		case NET_ONLY:
			Http.loaderUrl(url, pMap, datatype, reListener);
			break;
		case CACHE_NET:
			if(msql==null){
				msql = new MSqlDataBase(reListener.getContext());
			}
			jsString = msql.queryTestData(BaseHttp.dataUrl(url, pMap), time);
			// The network is asked only when the listener returns false, for example when the row
			// is older than time ms and so came back null; the fresh reply is cached, but a
			// failure there does not fall back again.
			boolean isOk = BaseHttp.getResult(jsString, true, datatype, reListener);
			if(!isOk){
				Http.loaderUrl(url, pMap, datatype, msql,false, reListener);
			}
			break;
		default:
			if(msql==null){
				msql = new MSqlDataBase(reListener.getContext());
			}
			Http.loaderUrl(url, pMap, datatype, msql,true, reListener);
			break;
		}
	}
}
