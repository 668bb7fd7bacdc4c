package com.privorix.mzj.loader;

import android.content.Context;

public class ReListener{
	private Context context;
	private String name;
	
	public ReListener(Context context) {
		super();
		this.context = context;
	}
	public ReListener(Context context, String name) {
		super();
		this.context = context;
		this.name = name;
	}

	/**
	 * 返回网络访问结果
	 */
	public boolean result(int statu, boolean isCache, Object object, String allData){
		// Returning true accepts the data: MTextResult then stores it, and Loader in CACHE_NET
		// mode skips the network. This default returns false.
		return false;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 判断是否展示数据，如没有特殊要求，无需重写
	 * @param loaderType 加载方式
	 * @param isCache 是否缓存数据
	 */
	public boolean isshow(int loaderType,boolean isCache){
		// CACHE_ONLY and the default show only cached data, while NET_ONLY and CACHE_NET show only
		// fresh network data.
		boolean isShow = false;
		switch (loaderType) {
		case Loader.CACHE_ONLY:
			isShow = isCache;
			break;
		case Loader.NET_ONLY:
			if(isCache){
				isShow = false;
			}else {
				isShow = true;
			}
			break;
		case Loader.CACHE_NET:
			if(isCache){
				isShow = false;
			}else {
				isShow = true;
			}
			break;
		default:
			isShow = isCache;
			break;
		}
		return isShow;
	}
}
