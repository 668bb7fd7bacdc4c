/*
 * Turns a raw response string or a parsed JSON object into one call of ReListener.result, picking
 * an error code or the payload shape from the type argument and the response's statu field. It
 * also builds the cache key for a request from its url and parameters. Http, Loader and
 * MTextResult all send results through getResult, and the boolean it returns is the listener's own
 * answer. That answer decides whether they fall back to the cache or store a fresh reply. Http
 * sends its posts through the shared static client.
 */
package com.privorix.mzj.loader;

import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.MapUtils;
import com.privorix.mzj.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * Description：Http访问基类
 */
public class BaseHttp {
	/**
	 * One instance for the whole process; each Http.loaderUrl call posts through it.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * These codes go to ReListener.result as statu, and the matching message is passed as both the
	 * object and the allData arguments.
	 */
	public static final int HTTP_ERR_CODE_HTTP = 26446;
	public static final String HTTP_ERR_MSG_HTTP = "网络错误！";
	public static final int HTTP_ERR_CODE_NULL = 26447;
	public static final String HTTP_ERR_MSG_NULL = "返回数据为空！";
	public static final int HTTP_ERR_CODE_OB = 26448;
	public static final String HTTP_ERR_MSG_OB = "不能解析为jsobject数据！";
	public static final int HTTP_ERR_CODE_BZ = 26449;
	public static final String HTTP_ERR_MSG_BZ = "返回的code小于0！";

	/**
	 * 类型是 s ob arr 中的 ，直接返回指定类型数据 其它，请用null
	 */
	public static boolean getResult(String jsresult, boolean iscache,
			String type, ReListener reListener) {
		boolean isOk = false;
		// With no listener nothing is reported and false is returned.
		if (reListener == null) {

		} else {
			if (StringUtils.strIsNull(jsresult)) {
				isOk = reListener.result(HTTP_ERR_CODE_NULL, iscache,
						HTTP_ERR_MSG_NULL, HTTP_ERR_MSG_NULL);
			} else {
				// An empty type skips parsing, so the raw string goes out with statu 0 even if it
				// is not JSON.
				if (StringUtils.strIsNull(type)) {
					isOk = reListener
							.result(0, iscache, jsresult,
									jsresult);
				} else {
					JSONObject jsonObject = JsUtils
							.getJsobjectByJsString(jsresult);
					if (jsonObject == null) {
						isOk = reListener.result(HTTP_ERR_CODE_OB, iscache,
								HTTP_ERR_MSG_OB, HTTP_ERR_MSG_OB);
					} else {
						int statu = JsUtils.getIntByName("statu", jsonObject);
						if (statu < 0) {
							isOk = reListener.result(HTTP_ERR_CODE_BZ, iscache,
									HTTP_ERR_MSG_BZ, HTTP_ERR_MSG_BZ);
						} else if (statu > 0) {
							isOk = reListener.result(statu, iscache,
									JsUtils.getValueByName("result",
											jsonObject), jsonObject
											.toString());
						} else {

							// Only statu 0 lets type choose the payload shape, and a type other
							// than s, ob or arr matches no case and returns false without calling
							// the listener; for example {"statu":0,"result":[1]} with type arr
							// hands the listener the result array.
							switch (type) {
							case "s":
								isOk = reListener.result(statu, iscache,
										JsUtils.getValueByName("result",
												jsonObject), jsonObject
												.toString());
								break;
							case "ob":
								isOk = reListener.result(statu, iscache,
										JsUtils.getJsobjectByName("result",
												jsonObject), jsonObject
												.toString());
								break;
							case "arr":
								isOk = reListener
										.result(statu, iscache, JsUtils
												.getjsonArrayByName("result",
														jsonObject), jsonObject
												.toString());
								break;
							}
						}
					}
				}
			}
		}
		return isOk;
	}

	/**
	 * 类型是 s ob arr 中的 ，直接返回指定类型数据 其它，请用null
	 */
	public static boolean getResult(JSONObject jsonObject, boolean iscache,
			String type, ReListener reListener) {
		boolean isOk = false;
		if (reListener == null) {

		} else {
			if (jsonObject == null) {
				isOk = reListener.result(HTTP_ERR_CODE_OB, iscache,
						HTTP_ERR_MSG_OB, HTTP_ERR_MSG_OB);
			} else {
				// Follows the string overload's rules, except that an empty type sends the
				// object's JSON text as both payload and allData.
				if (StringUtils.strIsNull(type)) {
					isOk = reListener
							.result(0, iscache,
									jsonObject.toString(),
									jsonObject.toString());
				} else {
					int statu = JsUtils.getIntByName("statu", jsonObject);
					if (statu < 0) {
						isOk = reListener.result(HTTP_ERR_CODE_BZ, iscache,
								HTTP_ERR_MSG_BZ, HTTP_ERR_MSG_BZ);
					} else if (statu > 0) {
						isOk = reListener.result(statu, iscache,
								JsUtils.getValueByName("result", jsonObject),
								jsonObject.toString());
					} else {
						switch (type) {
						case "s":
							isOk = reListener.result(statu, iscache, JsUtils
									.getValueByName("result", jsonObject),
									jsonObject.toString());
							break;
						case "ob":
							isOk = reListener.result(statu, iscache, JsUtils
									.getJsobjectByName("result", jsonObject),
									jsonObject.toString());
							break;
						case "arr":
							isOk = reListener.result(statu, iscache, JsUtils
									.getjsonArrayByName("result", jsonObject),
									jsonObject.toString());
							break;
						}
					}
				}
			}
		}
		return isOk;
	}

	/**
	 * Cache key: the url with the map text appended when the map is non-empty; Loader and Http
	 * build it the same way so reads and writes reach the same row.
	 */
	public static String dataUrl(String url, Map<String, String> datamap) {
		String urlWithParams = url;
		if(!MapUtils.mapIsNull(datamap)){
			urlWithParams+=MapUtils.changMapToNoTokenUrlString(datamap);
		}
		return urlWithParams;
	}
}
