/*
 * Shows the signed-in user's profile, read once from the app-wide user JSON. dataInit fetches that
 * object and prepares the image loader. viewInit then looks up the views and calls setAllMsg to
 * fill them, so dataInit must run first. Each field goes through a small mapper that turns empty
 * or coded values into display text, using the placeholder for anything not set. Tapping the back
 * image closes the screen; the data is not reloaded after creation.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.customView.CircleImageView;
import com.privorix.mzj.customView.CusLoaderDialog;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 用户信息模板
 * 
 *
 */
public class UserMsgActivity extends BaseActivity implements Init, View.OnClickListener {
	/**
	 * User data taken from CustomApp.getUserMsg() in dataInit; every display method reads its
	 * values from here.
	 */
	private JSONObject jsonObject;
	// 初始化--组件
	private ImageView img_umsg_back;
	// ---------------------用户基本信息
	private CircleImageView img_umsg_photo;
	private TextView tv_umsg_niackname;
	private RadioButton rb_usermsg_sex;
	private TextView tv_umsg_age;
	private TextView tv_umsg_realname;
	private TextView tv_umsg_idcard;
	private TextView tv_umsg_phone;
	private TextView tv_umsg_address;
	private RadioButton rb_umsg;
	/**
	 * Placeholder for fields with no value; the nickname is the one text field that falls back to
	 * an empty string instead.
	 */
	private String setNot = "未设置";
	// ---------------------------------

	private CusLoaderDialog cusLoaderDialog;

	//
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermsg);
		this.myOncreate(savedInstanceState);
		this.dataInit();
		this.viewInit();
		this.listenerInit();
	}

	@Override
	public void dataInit() {
		cusLoaderDialog = new CusLoaderDialog(this);
		imageLoader = ImageLoader.getInstance();
		// A failed avatar load shows the app logo; images are kept in the memory cache only, never
		// in the disk cache.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.logo).cacheInMemory(true)
				.cacheOnDisk(false).build();
		jsonObject = CustomApp.getUserMsg();
	}

	@Override
	public void viewInit() {
		// 获取组件
		img_umsg_back = (ImageView) findViewById(R.id.img_umsg_back);
		img_umsg_photo = (CircleImageView) findViewById(R.id.img_umsg_photo);
		tv_umsg_niackname = (TextView) findViewById(R.id.tv_umsg_niackname);
		tv_umsg_age = (TextView) findViewById(R.id.tv_umsg_age);
		tv_umsg_realname = (TextView) findViewById(R.id.tv_umsg_realname);
		tv_umsg_idcard = (TextView) findViewById(R.id.tv_umsg_idcard);
		tv_umsg_phone = (TextView) findViewById(R.id.tv_umsg_phone);
		tv_umsg_address = (TextView) findViewById(R.id.tv_umsg_address);
		rb_umsg = (RadioButton) findViewById(R.id.rb_umsg);
		rb_usermsg_sex = (RadioButton) findViewById(R.id.rb_usermsg_sex);
		setAllMsg();
	}

	private void setAllMsg() {
		// 用户信息
		setUserheader();
		ViewUtils.setTextViewText(tv_umsg_niackname, JsUtils.getValueByName("unickname", jsonObject), "");
		setUserSex(JsUtils.getValueByName("usex", jsonObject));
		setUserAge(JsUtils.getValueByName("uage", jsonObject));
		ViewUtils.setTextViewText(tv_umsg_realname, JsUtils.getValueByName("ucompellation", jsonObject), setNot);
		ViewUtils.setTextViewText(tv_umsg_idcard, JsUtils.getValueByName("ucard", jsonObject), setNot);
		TestUtils.sys("JsUtils.getPhoneValueByName(\"umobile\", this.jsonObject)---->>"+JsUtils.getPhoneValueByName("umobile", this.jsonObject));
		
		ViewUtils.setTextViewText(tv_umsg_phone, JsUtils.getPhoneValueByName("umobile", this.jsonObject), setNot);

		ViewUtils.setTextViewText(tv_umsg_address, JsUtils.getValueByName("uaddress", jsonObject), setNot);
		// 志愿者信息
		setUserVolunteer(JsUtils.getValueByName("utype", jsonObject));
	}

	private void setUserAge(String uage) {
		// "0" is treated the same as an empty value, so an age of 0 shows as not set.
		if (StringUtils.strIsNull(uage) || uage.equals("0")) {
			tv_umsg_age.setText(setNot);
		} else {
			tv_umsg_age.setText(uage);
		}
	}

	private void setUserVolunteer(String utype) {
		// Only the exact value "1" counts as a volunteer; empty, "0" or any other code shows 否.
		if (StringUtils.strIsNull(utype)) {
			rb_umsg.setText("否");
		} else if (utype.equals("1")) {
			rb_umsg.setText("是");
		} else {
			rb_umsg.setText("否");
		}
	}

	private void setUserSex(String usex) {
		if (StringUtils.strIsNull(usex)) {
			rb_usermsg_sex.setText("保密");
		} else {
			// Codes 1 and 2 map to male and female; 0, empty and unknown codes all show 保密.
			switch (usex) {
			case "0":
				rb_usermsg_sex.setText("保密");
				break;
			case "1":
				rb_usermsg_sex.setText("男");
				break;
			case "2":
				rb_usermsg_sex.setText("女");
				break;
			default:
				rb_usermsg_sex.setText("保密");
				break;
			}
		}

	}

	private void setUserheader() {
		String uheadimg = JsUtils.getValueByName("uheadimg", jsonObject);
		if (StringUtils.strIsNull(uheadimg)) {
			uheadimg = "drawable://" + R.drawable.default_head;
		} else {
			uheadimg = StringUtils.getAllUrl(uheadimg);
		}
		imageLoader.displayImage(uheadimg, img_umsg_photo, options);
	}

	@Override
	public void listenerInit() {
		// 添加监听...
		img_umsg_back.setOnClickListener(this);
	}

	@Override
	public void data_viewInit() {

	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so any click ends the activity.
		finish();
	}

	@Override
	protected void netCon() {

	}

}
