/*
 * Lists volunteers page by page from /app/Homeapp/accorder.json and lets the user sign up as one.
 * Loading starts in viewInit, while listenerInit sets ishtml. data_viewInit pushes rows to the
 * list only when both ishtml and isdata are true. It is called at the end of onCreate and again
 * from each load answer, so whichever of these comes last shows the data. Paging and refresh go
 * through getDataByUrl, which records the page so setJsonArray knows whether to replace or append.
 * Signing up marks the stored user as a volunteer and reloads page 1.
 */
package com.privorix.mzj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.adapter.VolunteerAdapter;
import com.privorix.mzj.customView.CusListView;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.customView.SignDialog;
import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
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
 * 志愿者
 * 
 * 
 */
public class VolunteerActivity extends BaseActivity implements Init, View.OnClickListener,
		CusListView.cuslistViewCallBack {
	/**
	 * Set once any load answer has been handled; until then, gaining window focus shows the
	 * progress dialog.
	 */
	private boolean isdata = false;
	private JSONArray jsonArray;
	private VolunteerAdapter volunteerAdapter;

	// 初始化--组件
	private ImageView img_volunteer_back;
	private CusListView xlv_volunteer;
	private TextView tv_volunteer_Sign;

	/**
	 * Last requested page; 1 or lower makes setJsonArray replace rows instead of appending, and
	 * netCon retries this page.
	 */
	private int page;
	/**
	 * False after a failed load, which lets netCon request the current page again.
	 */
	private boolean isloader;

	// html页面初始化--成功
	private boolean ishtml = false;

	private Loader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volunteer);
		this.myOncreate(savedInstanceState);
		this.dataInit();
		this.viewInit();
		this.listenerInit();
		this.data_viewInit();
	}

	@Override
	public void dataInit() {
		isdata = false;
		ishtml = false;
		isloader = false;
		page = 1;
		jsonArray = new JSONArray();
		loader = new Loader(this);
	}

	@Override
	public void viewInit() {
		// 获取组件
		img_volunteer_back = (ImageView) findViewById(R.id.img_volunteer_back);
		xlv_volunteer = (CusListView) findViewById(R.id.xlv_volunteer);
		tv_volunteer_Sign = (TextView) findViewById(R.id.tv_volunteer_Sign);
		volunteerAdapter = new VolunteerAdapter(this, jsonArray);
		xlv_volunteer.setAdapter(volunteerAdapter);
		this.getDataByUrl(1);
	}

	@Override
	public void listenerInit() {
		// 添加监听...
		img_volunteer_back.setOnClickListener(this);
		tv_volunteer_Sign.setOnClickListener(this);
		xlv_volunteer.setCuslistViewCallBack(this);
		// Set last, so the data_viewInit call in onCreate can show rows only after the list and
		// its listeners are ready.
		ishtml = true;
	}

	@Override
	public void data_viewInit() {
		// 执行初始化...
		if (ishtml && isdata) {
			this.getCusLoaderDialog().stopProgress();
			volunteerAdapter.setJsonArray(jsonArray);
			xlv_volunteer.notifyDataSetChanged();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !isdata) {
			this.getCusLoaderDialog().startProgress(img_volunteer_back);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_volunteer_back:
			finish();
			break;
		case R.id.tv_volunteer_Sign:
			singUp();
			break;
		default:
			break;
		}
	}

	/**
	 * 报名参加
	 */
	private void singUp() {
		if (checkV()) {
			new CustomToast(VolunteerActivity.this).showShortMsg("您已经是志愿者！");
		} else {
			SignDialog.Builder builder = new SignDialog.Builder(this);
			builder.setTitle("我要报名");
			builder.setMessage("你是否成为志愿者？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Without a login the user is sent to the login screen and the dialog stays
					// open; the request is made only for a logged-in user.
					if (!CustomApp.isLogin()) {
						AppConfig.transActivity(VolunteerActivity.this, LoginActivity.class, false);
						return;
					}
					dialog.dismiss();
					UserHttp.becomeVolunteer(new ReListener(VolunteerActivity.this) {

						@Override
						public boolean result(int code, boolean iscache, Object result, String allResult) {
							// Code 24 shows the server message and opens the page for completing
							// personal details; code 0 is success; any other code just shows the
							// result as text.
							if (code == 24) {
								// 跳转到个人信息完善页面
								ToasUtils.toastShort(VolunteerActivity.this, (String) result);

								Intent intent = new Intent(VolunteerActivity.this, UserCompMsgActivity.class);
								VolunteerActivity.this.startActivity(intent);

							} else if (code == 0) { // utype
								// 设置用户为志愿者
								JsUtils.putJsobjectString(CustomApp.getUserMsg(), "utype", "1");

								ToasUtils.toastShort(VolunteerActivity.this, "报名成功！");
								CustomApp.saveUserMsg();
								// Puts the list URL back on Loader.DEFLAUT before page 1 is
								// reloaded.
								LoaderTypeManager.setAllUrlType("/app/Homeapp/accorder.json", Loader.DEFLAUT);
								VolunteerActivity.this.getDataByUrl(1);
								return false;
							} else {
								ToasUtils.toastShort(VolunteerActivity.this, String.valueOf(result));
							}
							return false;
						}
					});
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	private boolean checkV() {
		// 0：不是志愿者，其他值：是志愿者
		boolean checkV = false;
		String utype = JsUtils.getValueByName("utype", CustomApp.getUserMsg());
		// Any non-empty utype other than "0" counts as a volunteer, so "2" also blocks signing up.
		if (!StringUtils.strIsNull(utype) && !utype.equals("0")) {
			checkV = true;
		}
		return checkV;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONArray array = volunteerAdapter.getJsonArray();
		JSONObject object = JsUtils.getJsobjectByPosition(array, position);
		String uid = JsUtils.getValueByName("uid", object);
		if (StringUtils.strIsNull(uid)) {
			ToasUtils.toastLong(this, "信息不全无法展示");
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("uid", uid);
			DataUrl dataUrl = new DataUrl("/pro/Home/accord_info.html", "/app/Homeapp/accord_info.json",
					"Home.accord_info.V.create", "ob");
			dataUrl.setTitle("志愿者详情");
			dataUrl.setDatamap(map);
			// Opens the detail page with the row's uid as its only request parameter.
			RecognitionUrl.loadingUrl(this, "/pro/home/accord_info.html", dataUrl);
		}
	}

	@Override
	public void onloaderPageDown(int count) {
		// count is the number of rows already loaded, at 15 rows per page: 30 rows give
		// ceil(2.0)+1 = page 3, while 31 rows give ceil(2.07)+1 = page 4.
		int page = (int) Math.ceil(count / 15.0) + 1;
		getDataByUrl(page);
	}

	@Override
	public void onRefresh() {
		TestUtils.sys("下拉刷新...");
		getDataByUrl(1);
	}

	private void getDataByUrl(int page) {
		this.page = page;
		TestUtils.sys("------------------>" + page);
		Map<String, String> map = new HashMap<>();
		map.put("page", String.valueOf(page));
		loader.setLoaderType(Loader.DEFLAUT);
		loader.loader("/app/Homeapp/accorder.json", map, "arr", Profiles.dataTime, new ReListener(this) {
			@Override
			public boolean result(int code, boolean iscache, Object result, String allResult) {
				if (code == 0) {
					isdata = true;
					isloader = true;
					// Code 0 passes true to setMoreData and code 18 passes false. Both mark the
					// load as done, but only code 0 replaces or extends the rows.
					xlv_volunteer.setMoreData(true);
					// Rows of the page this answer is for, though a refresh may have asked for page 1 since.
					VolunteerActivity.this.page = page;
					setJsonArray((JSONArray) result);
					VolunteerActivity.this.data_viewInit();
					return true;
				} else if (code == 18) {
					isdata = true;
					isloader = true;
					xlv_volunteer.setMoreData(false);
					VolunteerActivity.this.data_viewInit();
					return true;
				} else {
					// A failed answer is shown only when isshow allows it for this loader type and
					// cache flag; isloader then stays false so netCon can retry.
					if (isshow(loader.getLoaderType(), iscache)) {
						isdata = true;
						isloader = false;
						// 请检查网络,或者其他操作...
						VolunteerActivity.this.data_viewInit();
					}
				}
				return false;
			}
		});
	}

	public void setJsonArray(JSONArray jsonArray) {
		// Page 1 or lower replaces the whole list, so a refresh drops older rows. Later pages
		// append element by element: 15 rows plus a second page of 15 gives 30. A null page is
		// skipped.
		if (this.page <= 1) {
			this.jsonArray = jsonArray;
		} else if (jsonArray != null) {
			// 追加下一页的数据
			for (int i = 0; i < jsonArray.length(); i++) {
				this.jsonArray.put(jsonArray.opt(i));
			}
		}
	}

	@Override
	protected void netCon() {
		// State 0 is treated as no network: the progress dialog stops and a toast is shown.
		// Otherwise the current page is reloaded unless the last load already ended.
		if (Net.getNetworkState(this) == 0) {
			this.getCusLoaderDialog().stopProgress();
			new CustomToast(VolunteerActivity.this).showShortMsg("请检查网络状态！");
		} else {
			if (!isloader) {
				this.getDataByUrl(page);
			}
		}
	}

}
