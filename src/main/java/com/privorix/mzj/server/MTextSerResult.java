/*
 * Receives text responses from an async HTTP request, passes them to a ReListener and can cache
 * good bodies. When type is empty, the raw body goes straight to the listener. Otherwise
 * BaseHttp.getResult parses it. When that step returns true and a database, a url and a non-empty
 * body are present, upData stores the body. If the store succeeds, the url is marked as coming
 * from the network.
 */
package com.privorix.mzj.server;

import com.privorix.mzj.loader.BaseHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.loader.MSqlDataBase;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.StringUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 访问网络用
 */
public class MTextSerResult extends TextHttpResponseHandler {
    private ReListener reListener;
    private String type;
    private String url;
    private boolean isGetSql;
    private MSqlDataBase base;

    /**
     * With no database or url, responses are never cached.
     */
    public MTextSerResult(String type, ReListener reListener){
        this.type=type;
        this.reListener=reListener;
    }
    public MTextSerResult(String type, ReListener reListener,MSqlDataBase base,String url,boolean isGetSql){
        this.type=type;
        this.reListener=reListener;
        this.base=base;
        this.url=url;
        this.isGetSql=isGetSql;
    }
    /**
     * Every failure, whatever its status or body, reaches the listener as BaseHttp's fixed HTTP
     * error code and message.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        reListener.result(BaseHttp.HTTP_ERR_CODE_HTTP,false,BaseHttp.HTTP_ERR_MSG_HTTP,BaseHttp.HTTP_ERR_MSG_HTTP);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String s) {
        if(StringUtils.strIsNull(type)){
            // Code 0, with the body passed as both message and data; caching follows only when the
            // listener returns true.
            if(reListener.result(0,false,s,s)){
                if( base!=null &&!StringUtils.strIsNull(s) &&  !StringUtils.strIsNull(url)){
                    if(base.upData(url,s)){
                        LoaderTypeManager.setUrlType(url,Loader.CACHE_NET);
                    }
                }
            }
        }else{
           // Here BaseHttp.getResult decides success, and its true result is what allows caching.
           if( BaseHttp.getResult(s,false,type,reListener)){
               if( base!=null &&!StringUtils.strIsNull(s) && !StringUtils.strIsNull(url) ){

                   if(base.upData(url,s)){
                       LoaderTypeManager.setUrlType(url,Loader.CACHE_NET);
                   }
               }
            }
        }
    }
}
