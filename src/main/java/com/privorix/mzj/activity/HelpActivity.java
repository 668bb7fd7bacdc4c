/*
 * Shows a paged list of help articles loaded from "/app/homeapp/help_project.json" and opens an
 * article's detail page when a row is tapped. onCreate runs dataInit, viewInit, listenerInit and
 * data_viewInit in that order. viewInit already requests page 1. Each loader answer updates the
 * shared jsonArray and flags, then calls data_viewInit, which hands the rows to the adapter only
 * once listeners are bound and an answer has arrived. The list view's callbacks drive refresh
 * (page 1) and load-more (next page). netCon repeats the current page when the network is back and
 * no request has yet succeeded.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.privorix.mzj.R;
import com.privorix.mzj.adapter.HelpAdapter;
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
import com.privorix.mzj.webInit.RecognitionUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity implements Init, View.OnClickListener,CusListView.cuslistViewCallBack{

	private ImageView iv_back_help;
	private CusListView clv_show_help;
	private HelpAdapter helpAdapter;
	private JSONArray jsonArray;
	private Loader loader;
	/**
	 * Set once any answer has been handled; it gates data_viewInit and stops onWindowFocusChanged
	 * from reopening the progress dialog.
	 */
	private boolean isdata;
	/**
	 * Becomes true only at the end of listenerInit, after viewInit's first request has been sent.
	 */
	private boolean isview;
	/**
	 * Set by answers with code 0 or 18; while it is false, netCon repeats the request.
	 */
	private boolean isloader;
	/**
	 * Last requested page; setJsonArray reads it to choose between replacing and appending rows.
	 */
	private int page;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		myOncreate(savedInstanceState);
		dataInit();
		viewInit();
		listenerInit();
		// If the loader answers while viewInit is still running, isview is false at that point, so
		// this last call is the one that shows those rows.
		data_viewInit();
	}

	@Override
	public void dataInit() {
		page=1;
		isdata=false;
		isview=false;
		isloader=false;
		jsonArray=new JSONArray();
		loader=new Loader(this);
	}

	@Override
	public void viewInit() {
		iv_back_help=(ImageView) findViewById(R.id.iv_back_help);
		clv_show_help=(CusListView) findViewById(R.id.clv_show_help);
		helpAdapter=new HelpAdapter(this,jsonArray);
		clv_show_help.setAdapter(helpAdapter);
		getDataByUrl(1);
	}

	@Override
	public void listenerInit() {
		iv_back_help.setOnClickListener(this);
		clv_show_help.setCuslistViewCallBack(this);
		isview=true;
	}

	@Override
	public void data_viewInit() {
		// The adapter is given the current array object each time, because setJsonArray replaces
		// that object when page 1 is loaded.
		if (isview&&isdata) {
			getCusLoaderDialog().stopProgress();
			helpAdapter.setJsonArray(jsonArray);
			clv_show_help.notifyDataSetChanged();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !isdata) {
			// The dialog is anchored to the back icon and reopens on each focus gain until the
			// first answer is handled.
			getCusLoaderDialog().startProgress(iv_back_help);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back_help:
				finish();
				break;

			default:
				break;
		}
	}
	
	/**
	 * 加载数据
	 * @param page 页码
	 */
	private void getDataByUrl(int page){
		// Stored before the request so netCon can repeat the same page after the network drops.
		this.page=page;
		TestUtils.sys("------------------>"+page);
		Map<String, String> map=new HashMap<String, String>();
		map.put("page",String.valueOf(page));
		loader.setLoaderType(Loader.DEFLAUT);
		// The anonymous listener captures the page argument, so each answer stays tied to the page
		// it asked for.
		loader.loader("/app/homeapp/help_project.json", map, "arr", Profiles.dataTime,new ReListener(this) {
			@Override
			public boolean result(int code, boolean iscache, Object result, String allResult) {
				TestUtils.sys("------------------->"+result.toString());
				boolean isend=false;
				// Code 0 stores the rows and keeps load-more on. Code 18 keeps the rows and turns
				// load-more off. Any other code refreshes the view only when isshow allows it, and
				// leaves isloader false so netCon retries.
				if (code==0) {
					isend = true;
					isdata = true;
					isloader = true;
					clv_show_help.setMoreData(true);
					// Rows of the page this answer is for, though a refresh may have asked for page 1 since.
					HelpActivity.this.page = page;
					setJsonArray((JSONArray) result);
					data_viewInit();
				} else if (code==18) {
					isend = true;
					isdata = true;
					isloader = true;
					clv_show_help.setMoreData(false);
					data_viewInit();
				} else if (isshow(loader.getLoaderType(), iscache)) {
					isdata=true;
					isloader=false;
					data_viewInit();
				}
				// True only for codes 0 and 18.
				return isend;
			}
		});

	}
	
	public JSONArray getJsonArray()
	{
		return jsonArray;
	}
	
	public void setJsonArray(JSONArray jsonArray){
		// Page 1 or lower swaps in the answer array. Later pages are appended in place to the
		// array the adapter already holds.
		if (page<=1) {
			this.jsonArray=jsonArray;
		}else{
			JsUtils.putJsonArrayToJsonArray(this.jsonArray, jsonArray);
		}
	}

	@Override
	public void onloaderPageDown(int totalItemCount) {
		TestUtils.sys("------------->加载数据");
		// Treats 15 rows as one page: 30 rows gives ceil(2.0)+1 = 3, while 31 rows gives
		// ceil(2.07)+1 = 4.
		int page = (int) Math.ceil(totalItemCount/15.0)+1;
		getDataByUrl(page);
	}

	@Override
	public void onRefresh() {
		getDataByUrl(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TestUtils.sys("---------------------->"+position);
		// Reads from the activity's array, the same object data_viewInit last handed to the
		// adapter.
		JSONObject object=JsUtils.getJsobjectByPosition(getJsonArray(), position);
		String arid=JsUtils.getValueByName("arid", object);
		String artitle=JsUtils.getValueByName("artitle", object);
		// Both arid and artitle must be present. The article id goes into the request map, and the
		// URL-decoded title becomes the page title.
		if (!StringUtils.strIsNull(arid)&&!StringUtils.strIsNull(artitle)) {
			Map<String,String> map=new HashMap<String, String>();
			map.put("arid",arid);
			DataUrl dataUrl = new DataUrl("/pro/home/news_info.html", "/app/homeapp/new_info.json","Home.news_detail.V.create", "ob");
			dataUrl.setTitle(StringUtils.urlDecodingUtf8(artitle));
			dataUrl.setDatamap(map);
			RecognitionUrl.loadingUrl(this,"/pro/home/news_info.html",dataUrl);
		}else {
			new CustomToast(this).showShortMsg("数据错误！");	
		}		
	}

	@Override
	protected void netCon() {
		// A network state of 0 is treated as offline: the dialog stops and a toast asks the user
		// to check the network.
		if (Net.getNetworkState(this)!=0) {
			if (!isloader) {
				getDataByUrl(page);
			}
		}else{
			getCusLoaderDialog().stopProgress();
			new CustomToast(this).showShortMsg("请检查网络状态！");
		}
	}
}
