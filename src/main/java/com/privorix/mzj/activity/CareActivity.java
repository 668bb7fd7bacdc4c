/*
 * Lists care activities from /app/Homeapp/activity.json in a paged list, filtered by a need type
 * picked from a popup. onCreate runs dataInit, viewInit, which starts the first page load, then
 * listenerInit and data_viewInit. The list is only redrawn once both ishtml and isdata are true,
 * whichever of the reply and the listener setup comes last. Later pages come from scrolling,
 * refresh and the search icon. Tapping a row opens that activity's detail page once the user is
 * logged in with a nickname and mobile number.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.adapter.CareAdapter;
import com.privorix.mzj.adapter.SearchmsgAdapter;
import com.privorix.mzj.customView.CusListView;
import com.privorix.mzj.customView.CustomPopupWindow;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.customView.PayMsgBean;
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
 * 我的关怀
 * 
 */
public class CareActivity extends BaseActivity implements Init,
		View.OnClickListener, CusListView.cuslistViewCallBack {
	/**
	 * Sent as acneed; the popup's reset choice sets it back to "0", other choices use a tyid from
	 * names.
	 */
	private String type;
	private ImageView img_care_back;
	private TextView tv_type_care;
	private ImageView iv_search_care;
	private CusListView xlv_care;
	private CareAdapter adapter;
	private JSONArray jsonArray;
	private boolean ishtml;
	private boolean isdata;
	private SearchmsgAdapter SearchmsgAdapter;
	/**
	 * True after a load that returned rows or code 18; netCon reloads only while it is false.
	 */
	private boolean isloader;
	private Loader loader;
	/**
	 * Page of the latest request; setJsonArray replaces rows at 1 or below and appends above.
	 */
	private int page=0;
	private CustomPopupWindow customPopupWindow_search;
	private JSONArray names;
	/**
	 * Request parameters shared by every load and kept between them.
	 */
	Map<String, String> map=new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_care);
		myOncreate(savedInstanceState);
		dataInit();
		viewInit();
		listenerInit();
		data_viewInit();
	}
	@Override
	public void dataInit() {
		jsonArray = new JSONArray();
		ishtml=false;
		isdata=false;
		isloader=false;
		type = "0";
		// Three need types, each with a display name tyname and an id tyid that becomes acneed.
		names = (JSONArray) JsUtils.getResult("{\"statu\":0,\"result\":[{\"tyname\":\"需要捐款\",\"tyid\":\"2\"},{\"tyname\":\"需要志愿者\",\"tyid\":\"3\"},{\"tyname\":\"两者都需要\",\"tyid\":\"1\"}]}", "arr");
		loader=new Loader(this);
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	private void getDataByUrl(int page,boolean isFirst) {
		TestUtils.sys("this.type................................." + type+ ".........isFirst.............."+isFirst);
		this.page=page; 
		TestUtils.sys(" this.page--------->" + page);
		map.put("page", String.valueOf(page));
		// Every call here passes false; with true the map is emptied, so the request would carry
		// neither page nor filter.
		if (isFirst) {
			map.clear();
		}else {
			map.put("acneed", type);
		}
		loader.setLoaderType(Loader.DEFLAUT);
		loader.loader("/app/Homeapp/activity.json",map, "arr", Profiles.dataTime,
				new ReListener(CareActivity.this) {
					@Override

					public boolean result(int code, boolean isCache,
							Object result, String message) {
						boolean isok = true;
						TestUtils.sys("Profiles.mzjurl.carUrl,---->>/app/Homeapp/activity.json");
						TestUtils.sys("result.toString()------------------->"
								+ result.toString());
						// Code 0 stores the rows and 18 marks loading done without new rows. Other
						// codes redraw only if isshow allows, and leave isloader false so netCon
						// retries.
						switch (code) {
						case 0:
							isdata = true;
							isloader = true;
							setMoreData(true);
							// Rows of the page this answer is for, though a refresh may have asked for page 1 since.
							CareActivity.this.page = page;
							setJsonArray((JSONArray) result);
							data_viewInit();
							break;
						case 18:
							isdata = true;
							isloader = true;
							setMoreData(false);
							data_viewInit();
							break;
						default:
							// isshow decides from the loader type and cache flag whether a failed
							// reply should still end the progress and redraw.
							if (isshow(loader.getLoaderType(), isCache)) {
								isdata = true;
								isloader = false;
								data_viewInit();
							}
							isok = false;
							break;
						}
						return isok;
					}
				});
	}
	private void setMoreData(boolean moreData) {
		xlv_care.setMoreData(moreData);
	}
	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray) {
		// Page 1 replaces the rows, as after a refresh; page 3 appends its rows after those of
		// pages 1 and 2.
		if (page<=1) {
			this.jsonArray =jsonArray;
		}else {
			JsUtils.putJsonArrayToJsonArray(this.jsonArray,jsonArray);
		}	
	}
	@Override
	public void viewInit() {
		img_care_back = (ImageView) findViewById(R.id.img_care_back);
		tv_type_care = (TextView) findViewById(R.id.tv_type_care);
		iv_search_care = (ImageView) findViewById(R.id.iv_search_care);
		xlv_care = (CusListView) findViewById(R.id.xlv_care);
		adapter = new CareAdapter(this, jsonArray);
		xlv_care.setAdapter(adapter);
		// This load starts before listenerInit sets ishtml, so an early reply stores its rows and
		// waits for data_viewInit in onCreate.
		getDataByUrl(1, false);
		customPopupWindow_search = new CustomPopupWindow(this, 6);
		SearchmsgAdapter = new SearchmsgAdapter(this, names, "tyname");
		SearchmsgAdapter.notifyDataSetChanged();
		customPopupWindow_search.setAdapter(SearchmsgAdapter);
	}
	@Override
	public void listenerInit() {
		img_care_back.setOnClickListener(this);
		tv_type_care.setOnClickListener(this);
		iv_search_care.setOnClickListener(this);
		xlv_care.setCuslistViewCallBack(this);
		customPopupWindow_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position -1 restores the default label and type; any choice only changes type,
				// and the list reloads when the search icon is tapped.
				if (position == -1) {
					tv_type_care.setText(Profiles.acttype);
					type = "0";
				} else {
					JSONObject object=JsUtils.getJsobjectByPosition(names, position);
					String tname=JsUtils.getValueByName("tyname", object);
					String tyid=JsUtils.getValueByName("tyid", object);
					// An entry without a name leaves the current type and label unchanged.
					if (!StringUtils.strIsNull(tname)) {
						type = tyid;
						tv_type_care.setText(tname);
					}
				}
			}
		});
		// Set last, so data_viewInit in onCreate can draw rows that already arrived.
		ishtml=true;
	}
	@Override
	public void data_viewInit() {
		if (ishtml&&isdata) {
			getCusLoaderDialog().stopProgress();
			adapter.setJsonArray(jsonArray);
			xlv_care.notifyDataSetChanged();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Shows the loading dialog whenever the window gains focus before the first reply has
			// come.
			if (!isdata) {
				getCusLoaderDialog().startProgress(img_care_back); 
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_care_back:
			finish();
			break;
		case R.id.tv_type_care:
			customPopupWindow_search.showPopupwindow(v, Profiles.acttype);
			break;
		case R.id.iv_search_care:
			getCusLoaderDialog().startProgress(iv_search_care);
			getDataByUrl(1,false);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A user who is not logged in goes to login; one missing nickname or mobile goes to the
		// profile screen first.
		if (!CustomApp.isLogin()) {  
			AppConfig.transActivity(this, LoginActivity.class, false);
		} else {
			String uname = JsUtils.getValueByName("unickname",CustomApp.getUserMsg());
			String umobile = JsUtils.getPhoneValueByName("umobile",CustomApp.getUserMsg());
			if (StringUtils.strIsNull(uname) || StringUtils.strIsNull(umobile)) {
				new CustomToast(this).showLongMsg("捐款前，请完善您的信息。");
				AppConfig.transActivity(CareActivity.this,UserCompMsgActivity.class, false);
			} else {
				JSONArray array =adapter.getJsonArray();
				JSONObject object = JsUtils.getJsobjectByPosition(array,position);
				String acid = JsUtils.getValueByName("acid",object);
				String acname = JsUtils.getValueByName("acname", object);
				if (StringUtils.strIsNull(acid)||StringUtils.strIsNull(acname)) {
					ToasUtils.toastLong(this, "信息不全无法展示");
				} else {
					// Stored for the payment step; the detail page request carries acid and the
					// current token.
					AppConfig.setPayMsgBean(new PayMsgBean("",acname, uname, umobile,acid));
					Map<String, String> map=new HashMap<String, String>();
					map.put("acid", acid);
					map.put("token",CustomApp.getToken());
					DataUrl dataUrl=new DataUrl("/pro/home/act_info.html",
							"/app/homeapp/act_info.json", "Home.act_info.V.create", "ob");
					dataUrl.setDatamap(map);
					dataUrl.setTitle(StringUtils.urlDecodingUtf8(acname));
					RecognitionUrl.loadingUrl(this,"/pro/home/act_info.html",dataUrl);
				}
			}
		}
	}
	@Override
	public void onloaderPageDown(int count) {
		TestUtils.sys("------------->加载数据");
		// Next page from the rows already shown, at 15 per page: 30 rows give ceil(2.0)+1 = 3, and
		// 31 rows give ceil(2.07)+1 = 4.
		int page=(int) Math.ceil(count/15.0)+1;
		getDataByUrl(page,false);
	}
	@Override
	public void onRefresh() {
		TestUtils.sys("下拉刷新...");
		getDataByUrl(1,false);
	}
	@Override
	protected void netCon() {
		// With a network, it retries the current page only if the last load did not succeed; with
		// state 0 it ends the progress and asks the user to check the network.
		if (Net.getNetworkState(this) != 0) {
			if (!isloader) {
				getDataByUrl(page,false);
			}
		} else {
			getCusLoaderDialog().stopProgress();
			new CustomToast(this).showShortMsg("请检查网络状态！");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		map.clear();
		TestUtils.sys("map---->>"+map);
	}
}
