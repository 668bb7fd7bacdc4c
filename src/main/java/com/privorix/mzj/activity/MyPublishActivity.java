/*
 * Shows the current user's published posts in a paged, pull-to-refresh list and opens a post's
 * detail page on tap. onCreate runs dataInit, viewInit (which sets the adapter and requests page
 * 1), listenerInit and data_viewInit in that order. The list is redrawn only once ishtml
 * (listeners set) and isdata (an answer arrived) are both true. Each request records its page:
 * page 1 replaces the rows and later pages append to them. isloader records whether the last load
 * succeeded so netCon can retry it, and onResume reloads page 1 when AppConfig flags this class.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.adapter.MyPublishAdapter;
import com.privorix.mzj.customView.CusListView;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.Net;
import com.privorix.mzj.utils.Profiles;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.utils.ToasUtils;
import com.privorix.mzj.webInit.RecognitionUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我发布的信息
 */
public class MyPublishActivity extends BaseActivity implements Init,
		View.OnClickListener, CusListView.cuslistViewCallBack {

	private TextView tv_mypublish_Sign;// 去发布
	private CusListView lv_mypublish;
	private ImageView img_mypublish_back;//返回键

	/**
	 * The adapter is built on this instance. On page 1, setJsonArray swaps in a new array, so
	 * data_viewInit hands the current array to the adapter on every redraw.
	 */
	private JSONArray jsonArray = null;//集合
	private MyPublishAdapter myPublishAdapter;//适配器
	private Loader loader;
	/**
	 * setJsonArray reads it to choose between replace and append, and netCon reads it to retry the
	 * same page.
	 */
	private int page;// 加载更多时，所加载的当前页

	/**
	 * Set once any answer is handled. While it is false, gaining window focus shows the progress
	 * dialog.
	 */
	private boolean isdata;
	/**
	 * Set at the end of listenerInit, after all views and listeners exist, so data_viewInit cannot
	 * touch them earlier.
	 */
	private boolean ishtml;
	/**
	 * True after code 0 or 18 and false after other drawn codes, so netCon retries only a load
	 * that failed.
	 */
	private boolean isloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypublish);
		myOncreate(savedInstanceState);
		dataInit();
		viewInit();
		listenerInit();
		// Runs again after listenerInit, so a result that arrived before ishtml was set is still
		// drawn.
		data_viewInit();
	}

	@Override
	public void dataInit() {
		page = 1;
		jsonArray = new JSONArray();
		loader = new Loader(this);
	}

	@Override
	public void viewInit() {
		lv_mypublish = (CusListView) findViewById(R.id.lv_mypublish);
		img_mypublish_back = (ImageView) findViewById(R.id.img_mypublish_back);
		tv_mypublish_Sign = (TextView) findViewById(R.id.tv_mypublish_Sign);

		myPublishAdapter = new MyPublishAdapter(this, jsonArray);
		lv_mypublish.setAdapter(myPublishAdapter);
		getDataByUrl(1);
	}

	@Override
	public void listenerInit() {
		img_mypublish_back.setOnClickListener(this);
		lv_mypublish.setCuslistViewCallBack(this);
		tv_mypublish_Sign.setOnClickListener(this);
		ishtml = true;
	}

	@Override
	public void data_viewInit() {
		if (ishtml && isdata) {
			getCusLoaderDialog().stopProgress();
			myPublishAdapter.setJsonArray(jsonArray);
			lv_mypublish.notifyDataSetChanged();

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// data_viewInit stops this progress, or netCon stops it when there is no network.
		if (hasFocus && !isdata) {
			getCusLoaderDialog().startProgress(img_mypublish_back);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_mypublish_back:
			finish();
			break;
		case R.id.tv_mypublish_Sign:
			AppConfig.transActivity(MyPublishActivity.this,
					ReleaseActivity.class, false);
			break;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// When AppConfig reports an update for this class, page 1 is reloaded and then getUpData
		// is called for the class.
		if (AppConfig.isUp(this.getClass())){
			getDataByUrl(1);
			AppConfig.getUpData(this.getClass());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONArray jsonArray = myPublishAdapter.getJsonArray();
		JSONObject jsonObject = JsUtils.getJsobjectByPosition(jsonArray,
				position);
		String pid = JsUtils.getValueByName("pid", jsonObject);
		String pname = JsUtils.getValueByName("pname", jsonObject);
		// Both pid and pname must be non-empty; otherwise only an error toast is shown.
		if (!StringUtils.strIsNull(pid) && !StringUtils.strIsNull(pname)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("pid", pid);
			map.put("token", CustomApp.getToken());
			DataUrl url = new DataUrl("/pro/user/my_needinfo.html",
					"/app/userapp/need_info.json", "Home.msg_info.V.create",
					"arr");
			url.setDatamap(map);
			// The title is pname after UTF-8 URL decoding.
			url.setTitle(StringUtils.urlDecodingUtf8(pname));
			RecognitionUrl.loadingUrl(this, "/pro/user/my_needinfo.html", url);
		} else {
			ToasUtils.toastShort(MyPublishActivity.this, "数据错误！");
		}
	}

	@Override
	public void onloaderPageDown(int count) {
		// Treats 15 rows as one page and asks for the next one. Count 30 gives ceil(2.0)+1 = 3,
		// and count 31 gives ceil(2.07)+1 = 4.
		int page = (int) Math.ceil(count / 15.0) + 1;
		getDataByUrl(page);
	}

	@Override
	public void onRefresh() {
		TestUtils.sys("下拉刷新...");
		getDataByUrl(1);
	}

	/**
	 * 根据Url Resquest数据
	 */
	private void getDataByUrl(final int page) {
		// Stored before the call, so setJsonArray and a retry from netCon use this page.
		this.page = page;
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		map.put("token", CustomApp.getToken());
		loader.setLoaderType(Loader.DEFLAUT);
		loader.loader("/app/userapp/my_issue.json",map , "arr",Profiles.dataTime, new ReListener(this) {
			@Override
			public boolean result(int code, boolean iscache, Object result,String allResult) {
				TestUtils.sys("------------------------->"+allResult);
				boolean isshow = false;
				// Code 0 carries rows to set or append. Code 18 leaves the list unchanged and
				// calls setMoreData(false). Other codes refresh the view only when isshow allows
				// it for this loader type and cache flag. They leave isloader false so netCon
				// retries.
				if (code == 0) {
					isdata = true;
					isloader = true;
					lv_mypublish.setMoreData(true);
					// Rows of the page this answer is for, though a refresh may have asked for page 1 since.
					MyPublishActivity.this.page = page;
					setJsonArray((JSONArray) result);
					data_viewInit();
					isshow = true;
				} else if (code == 18) {
					isdata = true;
					isloader = true;
					lv_mypublish.setMoreData(false);
					isshow = true;
					data_viewInit();
				} else {
					if (isshow(loader.getLoaderType(), iscache)) {
						isdata = true;
						isloader = false;
						data_viewInit();
					}
					isshow = false;
				}
				// True for codes 0 and 18; false for any other code, even when the list was
				// redrawn.
				return isshow;
			}
		});
	}
	public void setJsonArray(final JSONArray jsonArray) {
		// Page 1 or lower replaces the rows with the new array. Later pages are appended into the
		// existing array in place.
		if (page <= 1) {
			this.jsonArray = jsonArray;
		} else {
			JsUtils.putJsonArrayToJsonArray(this.jsonArray, jsonArray);
		}
	}
	@Override
	protected void netCon() {
		if (Net.getNetworkState(this) != 0) {
			// Retries the last requested page only when the previous answer was not code 0 or 18.
			// With no network (state 0) it stops the progress and shows a toast instead.
			if (!isloader) {
				getDataByUrl(page);
			}
		} else {
			getCusLoaderDialog().stopProgress();
			new CustomToast(this).showShortMsg("请检查网络状态！");
		}
	}
}
