/*
 * Shows a paged list of notices loaded from "/app/homeapp/msg_publicity.json" and opens a notice's
 * detail page when a row is tapped. onCreate calls dataInit, viewInit, listenerInit and
 * data_viewInit in that order. viewInit already requests page 1. Each loader answer updates
 * jsonArray and the flags, then calls data_viewInit, which hands the rows to the adapter only
 * after ishtml and isdata are both set. Pull-down refresh asks for page 1, reaching the end asks
 * for the next page, and netCon repeats the current page when the network is back and no request
 * has yet succeeded.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.privorix.mzj.R;
import com.privorix.mzj.adapter.InfoShowAdapter;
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

/**
 * 信息公示页面
 */
public class InfoShowActivity extends BaseActivity implements Init, View.OnClickListener, CusListView.cuslistViewCallBack {
	/**返回键*/
	private ImageView img_infoshow_back;
	/**自定义控件上下拉刷新*/
	private CusListView xlv_infoshow;
	private InfoShowAdapter infoShowAdapter;
	private JSONArray jsonArray;
	/**网络加载*/
	private Loader loader;
	/**是否接受到数据*/
	private boolean isdata;
	/**是否网络请求过*/
	private boolean isloader;
	/**视图是否已初始化*/
	private boolean ishtml;
	/**页码*/
	private int page;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infoshow);
		myOncreate(savedInstanceState);
		dataInit();
		viewInit();
		listenerInit();	
		// If the loader answers while viewInit is still running, ishtml is still false, so this
		// final call is the one that shows those rows.
		data_viewInit();
	}

	@Override
	public void dataInit() {
		isdata = false;
		ishtml = false;
		isloader = false;
		jsonArray = new JSONArray();
		page = 1;
		loader = new Loader(this);
	}

	@Override
	public void viewInit() {
		img_infoshow_back = (ImageView) findViewById(R.id.img_infoshow_back);
		xlv_infoshow = (CusListView) findViewById(R.id.xlv_infoshow);
		infoShowAdapter = new InfoShowAdapter(this,jsonArray);
		xlv_infoshow.setAdapter(infoShowAdapter);
		getDataByUrl(1);
	}

	@Override
	public void listenerInit() {
		img_infoshow_back.setOnClickListener(this);
		xlv_infoshow.setCuslistViewCallBack(this);
		ishtml = true;
	}

	@Override
	public void data_viewInit() {
		// The adapter is given the current array object, because setJsonArray replaces that object
		// for page 1 and appends into it for later pages.
		if (ishtml && isdata) {			
			getCusLoaderDialog().stopProgress();
			infoShowAdapter.setJsonArray(jsonArray);
			xlv_infoshow.notifyDataSetChanged();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reopens the dialog, anchored to the back icon, on every focus gain until the first
		// answer is handled.
		if (hasFocus && !isdata) {
			getCusLoaderDialog().startProgress(img_infoshow_back);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_infoshow_back:
			finishOperation();
			break;

		default:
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
		// A network state of 0 stops the dialog and shows a warning. Otherwise the current page is
		// requested again, unless an answer with code 0 or 18 has already set isloader.
		if (Net.getNetworkState(this)!=0) {
			if (!isloader) {
				getDataByUrl(page);
			}
		}else{
			getCusLoaderDialog().stopProgress();
			new CustomToast(this).showShortMsg("请检查网络状态！");
		}
	}
	
	
	
	/**
	 * 加载数据
	 * @param page 页码 
	 */
	private void getDataByUrl(int page){
		// Stored before the request so that netCon can retry the same page.
		this.page=page;
		TestUtils.sys("------------------>"+page);
		Map<String, String> map=new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		loader.setLoaderType(Loader.DEFLAUT);
        // The anonymous listener captures the page argument, so each answer is matched to the page
        // it asked for.
        loader.loader("/app/homeapp/msg_publicity.json", map, "arr", Profiles.dataTime,new ReListener(this) {

            @Override
            public boolean result(int code, boolean iscache, Object result, String allResult) {
                TestUtils.sys("------------------->" + allResult);
                boolean isend = false;
                if (code == 0) {
                    isend = true;
                    isdata = true;
                    isloader = true;
                    // An empty code-0 response sets more-data to false and leaves the list as
                    // it is. A non-empty one sets it to true and merges the rows.
                    if (((JSONArray) result).length() == 0) {
                        xlv_infoshow.setMoreData(false);
                    } else {
                        xlv_infoshow.setMoreData(true);
                        // Rows of the page this answer is for, though a refresh may have asked for page 1 since.
                        InfoShowActivity.this.page = page;
                        setJsonArray((JSONArray) result);
                    }

                    data_viewInit();

                } else if (code == 18) {
                    isend = true;
                    isdata = true;
                    isloader = true;
                    xlv_infoshow.setMoreData(false);
                    data_viewInit();
                } else if (isshow(loader.getLoaderType(), iscache)) {
                    isdata = true;
                    isloader = false;
                    data_viewInit();
                }
                // True only for codes 0 and 18.
                return isend;
            }
        });
	}
	
	/**
	 * 设置页面数据源
	 * @param jsonArray
	 */
	public void setJsonArray(JSONArray jsonArray){
		// Example: page 1 swaps in the answer array, while page 3 appends its rows to the array
		// the adapter already holds.
		if (page<=1) {
			this.jsonArray=jsonArray;
		}else{
			JsUtils.putJsonArrayToJsonArray(this.jsonArray, jsonArray);
		}	
	} 

	@Override
	public void onloaderPageDown(int totalItemCount) {
		TestUtils.sys("------------->加载数据");
		// Treats 15 rows as one page: 15 rows gives ceil(1.0)+1 = 2, while 16 rows gives
		// ceil(1.07)+1 = 3.
		int page = (int) Math.ceil(totalItemCount/15.0)+1;
		getDataByUrl(page);
	}

	@Override
	public void onRefresh() {
		TestUtils.sys("下拉刷新...");
		getDataByUrl(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		TestUtils.sys("---------------->"+position);
		TestUtils.sys("---------------->"+id);
		// Rows are read from the adapter's array, which data_viewInit sets from jsonArray after
		// each handled answer.
		JSONArray array= infoShowAdapter.getJsonArray();
		JSONObject object=JsUtils.getJsobjectByPosition(array, position);
		String arid=JsUtils.getValueByName("arid", object);
		String artitle=JsUtils.getValueByName("artitle", object);
		// Both arid and artitle must be present; otherwise a long toast is shown and no detail
		// page opens.
		if (!StringUtils.strIsNull(arid)&&!StringUtils.strIsNull(artitle)) {
			Map<String,String> map=new HashMap<String, String>();
			map.put("arid",arid);
			// The detail request carries only the notice id in its data map, and the URL-decoded
			// title becomes the page title.
			DataUrl dataUrl = new DataUrl("/pro/home/msg_detail.html", "/app/homeapp/msg_detail.json","Home.msg_detail.V.create", "ob");
			dataUrl.setDatamap(map);
			dataUrl.setTitle(StringUtils.urlDecodingUtf8(artitle));
			RecognitionUrl.loadingUrl(this,"/pro/home/msg_detail.html",dataUrl);
		}else {
			ToasUtils.toastLong(this,"信息不全无法展示");		
		}
		
	}

	
}
