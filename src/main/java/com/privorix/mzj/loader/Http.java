/*
 * Posts a request through the shared client and hands the reply to an MTextResult. The first
 * overload only reports the result. The second also gives the handler a database and the dataUrl
 * cache key, so an accepted reply is stored, and when isGetSql is set a rejected or failed one
 * falls back to the cached row. With an empty map the post carries no parameters.
 */
package com.privorix.mzj.loader;

import com.privorix.mzj.utils.MapUtils;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class Http extends BaseHttp{
	/**
	 * 类型是 s ob arr 中的 ，直接返回指定类型数据 其它，请用null
	 */
	public static void loaderUrl(String url, Map<String, String> map,String datatype,
			ReListener reListener) {
		MTextResult mTextResult = new MTextResult(datatype, reListener);
		String urlString = StringUtils.getAllUrl(url);
		if (MapUtils.mapIsNull(map)) {
			client.post(urlString, mTextResult);
		} else {
			RequestParams requestParams = MapUtils.changMapToParams(map);
			client.post(urlString, requestParams, mTextResult);
		}
	}
	/**
	 * 类型是 s ob arr 中的 ，直接返回指定类型数据 其它，请用null
	 */
	public static void loaderUrl(String url, Map<String, String> map,String datatype,
			MSqlDataBase sqlDataBase,boolean isGetSql, ReListener reListener) {
		TestUtils.sys("---------loaderUrl------------->"+url);
		MTextResult mTextResult = new MTextResult(datatype, reListener, sqlDataBase, dataUrl(url,map),isGetSql);
		String urlString = StringUtils.getAllUrl(url);
		if (MapUtils.mapIsNull(map)) {
			client.post(urlString, mTextResult);
		} else {
			RequestParams requestParams = MapUtils.changMapToParams(map);
			client.post(urlString, requestParams, mTextResult);
		}
	}
}
