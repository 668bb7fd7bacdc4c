/*
 * Keeps a process-wide map from cache key to loader mode, with get and set guarded by the class
 * lock, and any url never set reads as Loader.DEFLAUT. MTextResult marks a key CACHE_NET after
 * storing its reply.
 */
package com.privorix.mzj.loader;

import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoaderTypeManager {
	private static Map<String, Integer> urlType = new HashMap<>();
	public static synchronized int getUrlType(String url) {
		if (urlType.containsKey(url)) {
			return urlType.get(url);
		}
		return Loader.DEFLAUT;
	}
	public static synchronized void setUrlType(String url,int loadertype){
		urlType.put(url, loadertype);
		TestUtils.sys("--------------------->"+url);
		TestUtils.sys("--------------------->"+loadertype);
	}
	/**
	 * Re-marks every stored key that contains the getJumpUrl form of url; keys not already present
	 * are not added.
	 */
	public static synchronized void setAllUrlType(String url,int loadertype){
		String newurl = StringUtils.getJumpUrl(url);
		Set<String> set = urlType.keySet();
		for (String key : set) {
			if(key.contains(newurl)){
				urlType.put(key, loadertype);
			}
		}
		TestUtils.sys("--------------------->"+url);
		TestUtils.sys("--------------------->"+loadertype);
	}
	/**
	 * Prints each stored mode followed by its key.
	 */
	public static void show(){
		if(urlType==null){
			TestUtils.sys("--------------------->"+null);
		}
		Set<String> set = urlType.keySet();
		for (String key : set) {
			TestUtils.sys("--------------------->"+urlType.get(key));
			TestUtils.sys("--------------------->"+key);
		}
	}
}
