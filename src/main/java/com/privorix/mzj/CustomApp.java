/*
 * Sets up process-wide state when the app starts: image-loader caches, the token and user JSON
 * restored from shared preferences, and a background check of that token. The static fields hold
 * the login state that activities read through getToken, getUserMsg and isLogin. appInit runs
 * before LoaderServer.startServer, so the context and restored token already exist. autoLogo's
 * reply then either refreshes the user and loads the web init URL, or clears the token.
 */
package com.privorix.mzj;

import android.app.Application;
import android.content.Context;

import cn.beecloud.BeeCloud;

import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.server.LoaderServer;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.Profiles;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class CustomApp extends Application{
	/**
	 * Application context set in appInit; getAppcontext returns null until onCreate has run.
	 */
	private static Context context;
	private static String token ;
	public static JSONObject userMsg;

	@Override
	public void onCreate() {
		super.onCreate();
		appInit();
		LoaderServer.startServer(this,getClass());
	}
	private void appInit() {
		BeeCloud.setSandbox(false);
		BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID",
				"YOUR_BEECLOUD_APP_SECRET");
		context = getApplicationContext();
		initImageLoader(context);
		token = (String) AppConfig.getSp().getObject("token", "", "s");
		// The saved user JSON string is parsed back into an object, so isLogin can answer before
		// the network reply arrives.
		userMsg = JsUtils.getJsobjectByJsString((String) AppConfig.getSp().getObject("usermsg", "", "s"));
		token = (String) AppConfig.getSp().getObject("token", "", "s");
		autoLogo();
	
	}
	public static void autoLogo() {
		// Sends the stored token, which is an empty string when none was saved, and handles the
		// reply with the application context rather than an activity.
		UserHttp.getUserMsg(getToken(), new ReListener(getAppcontext()) {

			@Override
			public boolean result(int code, boolean isCache, Object result,
					String message) {
				// Code 0 replaces the user JSON and 35 keeps the cached one. Code 1 clears both
				// token and user; any other code clears only the token and leaves the cached user.
				switch (code) {
				case 0:
					setUserMsg((JSONObject) result);
					autoLoginSuss();
					break;
				case 35:
					autoLoginSuss();
					break;
				case 1:
					setToken("");
					setUserMsg(null);
					break;
				default:	setToken("");break;
				}
				return false;
			}
		});
	}
	public static void autoLoginSuss(){
		// A WebView built on the application context and never attached to a screen loads the init
		// URL with the token appended at its end.
		WebView webView = new WebView(getAppcontext());
		webView.loadUrl(Profiles.webInitUrl + getToken());
		LoaderServer.startServer(getAppcontext(), "LoginActivity");
	}
	public static String getToken() {
		TestUtils.sys("----------------token--------->"
				+ (token == null || token.length() == 0 ? "" : "***"));
		return token;
	}

	/**
	 * Persists at once, so an empty token set after a failed auto login also replaces the saved
	 * one.
	 */
	public static void setToken(String token) {
		CustomApp.token = token;
		AppConfig.getSp().putObject("token", CustomApp.token, "s");
	}

	public static JSONObject getUserMsg() {
		if (userMsg != null) {
			TestUtils.sys("---------------------->" + userMsg.toString());
		}
		return userMsg;
	}

	/**
	 * Memory only; saveUserMsg is what writes the user to preferences.
	 */
	public static void setUserMsg(JSONObject userMsg) {
		CustomApp.userMsg = userMsg;
	}

	public static Context getAppcontext() {
		return context;
	}
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(Thread.NORM_PRIORITY);
		config.denyCacheImageMultipleSizesInMemory();
		// About a fifth of the maximum heap: a 256 MB heap gives roughly 51 MB for cached bitmaps.
		config.memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 5); 
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(40 * 1024 * 1024);
		// LIFO starts the most recently requested image first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// Connect and read timeouts of 5 seconds each, given in milliseconds.
		config.imageDownloader(new BaseImageDownloader(context,
				5 * 1000, 5 * 1000));
		ImageLoader.getInstance().init(config.build());
	}
	public static boolean isLogin() {
		// Logged in means a user object exists whose string form StringUtils does not treat as
		// empty; the token is not checked here.
		return CustomApp.getUserMsg() != null
				&& !StringUtils.strIsNull(CustomApp.getUserMsg().toString());
	}

	public static void setLoginUserMsg(JSONObject object) {
		// Takes the user object and token from a login reply; the token is persisted now, the user
		// only once saveUserMsg runs.
		setUserMsg(JsUtils.getJsobjectByName("user", object));
		setToken(JsUtils.getValueByName("token",object));
	}
	public static void saveUserMsg() {
		// With no user, nothing is written and the last saved JSON stays in preferences.
		if (CustomApp.userMsg != null) {
			AppConfig.getSp().putObject("usermsg", userMsg.toString(), "s");
		}
	}

}
