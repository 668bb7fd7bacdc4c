/*
 * Receives the text reply of one post and passes it to the listener. If the listener accepts it,
 * the reply is stored. After a rejection or a network failure, the cached row is replayed when
 * isGetSql is set. The cache path needs both base and url, and the two-argument constructor leaves
 * them unset, so that handler only reports.
 */
package com.privorix.mzj.loader;

import com.privorix.mzj.utils.StringUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class MTextResult extends TextHttpResponseHandler{
	private ReListener reListener;
	private String type;
	private MSqlDataBase base;
	private String url;
	private boolean isGetSql;
	
	public MTextResult(String type, ReListener reListener) {
		super();
		this.type = type;
		this.reListener = reListener;
	}
	public MTextResult(String type, ReListener reListener,MSqlDataBase base,String url,boolean isGetSql) {
		super();
		this.type = type;
		this.reListener = reListener;
		this.base = base;
		this.url = url;
		this.isGetSql =isGetSql;
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		// A network failure is reported first with isCache false, and the cache is read only if
		// the listener returns false.
		boolean isOk = reListener.result(BaseHttp.HTTP_ERR_CODE_HTTP, false, BaseHttp.HTTP_ERR_MSG_HTTP, BaseHttp.HTTP_ERR_MSG_HTTP);
		if(!isOk){
			if(isGetSql){
				if(base!=null&&!StringUtils.strIsNull(url)){
					String jsString = base.queryTestData(url, -1);
					BaseHttp.getResult(jsString, true, type, reListener);
				}
			}
		}
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		// An empty type bypasses getResult: the raw text is the payload with statu 0, and a cached
		// fallback is also passed raw, possibly null.
		if(StringUtils.strIsNull(type)){
			boolean isOk = reListener.result(0, false, responseString, responseString);
			if(isOk){
				if(base!=null&&!StringUtils.strIsNull(responseString)&&!StringUtils.strIsNull(url)){
					// upData updates the row for url or inserts a new one, and success marks the
					// url CACHE_NET in LoaderTypeManager.
					isOk = base.upData(url, responseString);
					if(isOk){
						LoaderTypeManager.setUrlType(url, Loader.CACHE_NET);
					}
				}
			}else {
				if(isGetSql){
					if(base!=null&&!StringUtils.strIsNull(url)){
						String jsString = base.queryTestData(url, -1);
						reListener.result(0, true, jsString, jsString);
					}
				}
			}
		}else {
			boolean isOk = BaseHttp.getResult(responseString, false, type,
					reListener);
			if(isOk){
				if(base!=null&&!StringUtils.strIsNull(responseString)&&!StringUtils.strIsNull(url)){
					isOk = base.upData(url, responseString);
					if(isOk){
						LoaderTypeManager.setUrlType(url, Loader.CACHE_NET);
					}
				}
			}else {
				if(isGetSql){
					if(base!=null&&!StringUtils.strIsNull(url)){
						String jsString = base.queryTestData(url, -1);
						BaseHttp.getResult(jsString, true, type, reListener);
					}
				}
			}
		}
	}

}
