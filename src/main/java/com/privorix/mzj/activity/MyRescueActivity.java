/*
 * Shows a paged, pull-to-refresh list loaded from my_help.json and opens an entry's detail page on
 * tap. onCreate initialises state, sets the adapter and requests page 1, registers listeners and
 * sets ishtml, then calls data_viewInit. Redraws wait until both ishtml and isdata are true, and
 * an empty list shows a toast. Page 1 replaces the rows and later pages append. isloader lets
 * netCon retry a load that did not return code 0 or 18.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.adapter.MyRescueAdapter;
import com.privorix.mzj.customView.CusListView;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.ReListener;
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

public class MyRescueActivity extends BaseActivity implements Init,
		View.OnClickListener, AdapterView.OnItemClickListener, CusListView.cuslistViewCallBack {

	private ImageView img_myrescue_back;
	private CusListView xlv_myrescue;
	private MyRescueAdapter adapter;
	private CustomToast customtoast;

	private Handler mhandler;
	private boolean isdata;// 数据是否加载完成...
	private boolean ishtml;// 控件加载完成...
	private boolean isloader;// 更多数据加载完成...

	private JSONArray jsonArray;// 数据数组...
	private Loader loader;// 加载类...
	/**
	 * dataInit sets this to 1 before any request, so the initial 0 is never sent.
	 */
	private int page = 0;// 加载更多装载...

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrescue);
		myOncreate(savedInstanceState);
		dataInit();
		viewInit();
		listenerInit();
		data_viewInit();
	}

	@Override
	public void dataInit() {
		mhandler = new Handler();
		isdata = false;
		ishtml = false;
		isloader = false;
		page = 1;
		jsonArray = new JSONArray();
		loader = new Loader(this);
	}

	private void getDataByUrl(final int page) {
		// Stored first, so setJsonArray and a retry from netCon use this page.
		this.page = page;
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		map.put("token", CustomApp.getToken());
		loader.setLoaderType(Loader.DEFLAUT);
		loader.loader("/app/Userapp/my_help.json",map , "arr",Profiles.dataTime, new ReListener(this) {
			@Override
			public boolean result(int code, boolean iscache, Object result,
					String allResult) {
				TestUtils.sys("result---->>" + result.toString());
				boolean isshow = false;
				// Code 0 sets or appends rows. Code 18 keeps the current list and calls
				// setMoreData(false). Any other code refreshes only if isshow permits and keeps
				// isloader false for a retry from netCon.
				if (code == 0) {
					isdata = true;
					isloader = true;
					xlv_myrescue.setMoreData(true);
					// Rows of the page this answer is for, though a refresh may have asked for page 1 since.
					MyRescueActivity.this.page = page;
					setJsonArray((JSONArray) result);
					data_viewInit();
					isshow = true;
				} else if (code == 18) {
					isdata = true;
					isloader = true;
					xlv_myrescue.setMoreData(false);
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
				// True for codes 0 and 18; false for other codes, even when the list was redrawn.
				return isshow;
			}
		});
	}

	public void setJsonArray(final JSONArray jsonArray) {
		// Page 1 or lower replaces the rows. Higher pages are appended into the existing array,
		// which the adapter receives again in data_viewInit.
		if (page <= 1) {
			this.jsonArray = jsonArray;
		} else {
			JsUtils.putJsonArrayToJsonArray(this.jsonArray, jsonArray);
		}
	}

	@Override
	public void viewInit() {

		img_myrescue_back = (ImageView) findViewById(R.id.img_myrescue_back);
		xlv_myrescue = (CusListView) findViewById(R.id.xlv_myrescue);

		adapter = new MyRescueAdapter(this, jsonArray);
		xlv_myrescue.setAdapter(adapter);

		customtoast = new CustomToast(this);
		// Sent before listenerInit sets ishtml. The data_viewInit call at the end of onCreate
		// draws any answer that arrived by then.
		getDataByUrl(1);
	}

	@Override
	public void listenerInit() {

		img_myrescue_back.setOnClickListener(this);
		xlv_myrescue.setCuslistViewCallBack(this);

		ishtml = true;

	}

	@Override
	public void data_viewInit() {
		if (ishtml && isdata) {

			getCusLoaderDialog().stopProgress();

			adapter.setJsonArray(jsonArray);
			xlv_myrescue.notifyDataSetChanged();

			// Checked after every redraw, so an empty answer, or a failed load while the list is
			// empty, shows the toast each time.
			if (jsonArray.length() == 0) {
				customtoast.showShortMsg("没有数据！");
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !isdata) {
			getCusLoaderDialog().startProgress(img_myrescue_back);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_myrescue_back:
			// Back goes through finishOperation, which finishes and returns true.
			finishOperation();
			break;
		}
	}

	@Override
	protected boolean finishOperation() {
		finish();
		return true;
	}

	@Override
	protected void netCon() {
		if (Net.getNetworkState(this) != 0) {
			// Retries the stored page only after a load that did not end in code 0 or 18. With no
			// network (state 0) it stops the progress and shows a toast.
			if (!isloader) {
				getDataByUrl(page);
			}
		} else {
			getCusLoaderDialog().stopProgress();
			new CustomToast(this).showShortMsg("请检查网络状态！");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONArray jsonArray = adapter.getJsonArray();
		JSONObject jsonObject = JsUtils.getJsobjectByPosition(jsonArray,position);
		String pid = JsUtils.getValueByName("pid", jsonObject);
		String pname = JsUtils.getValueByName("pname", jsonObject);
		// Both pid and pname must be non-empty; otherwise only an error toast is shown.
		if (!StringUtils.strIsNull(pid) && !StringUtils.strIsNull(pname)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("pid", pid);
			map.put("token", CustomApp.getToken());
			// Unlike the published-post detail, which passes "arr", this passes "ob". The pid and
			// token go in the data map, and the decoded pname becomes the title.
			DataUrl url = new DataUrl("/pro/user/my_helpinfo.html","/app/userapp/my_helpinfo.json",
					"Home.msg_info.V.create", "ob");
			url.setTitle(StringUtils.urlDecodingUtf8(pname));
			url.setDatamap(map);
			RecognitionUrl.loadingUrl(this, "/pro/user/my_helpinfo.html", url);
		} else {
			ToasUtils.toastShort(MyRescueActivity.this, "数据错误！");
		}
	}

	@Override
	public void onloaderPageDown(int count) {
		// Treats 15 rows as one page: count 15 gives ceil(1.0)+1 = 2, and count 16 gives
		// ceil(1.07)+1 = 3.
		int page = (int) Math.ceil(count / 15.0) + 1;
		getDataByUrl(page);
	}

	@Override
	public void onRefresh() {
		TestUtils.sys("下拉刷新...");
		getDataByUrl(1);
	}



}
