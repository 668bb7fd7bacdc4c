/*
 * Signs a user in with a phone number and an SMS verification code. Tapping the code button checks
 * the number, starts a 60-second countdown thread and requests a code. The shared iscode flag
 * blocks repeat requests and lets the countdown stop early when the request fails. Tapping login
 * checks both fields, shows a progress dialog and sends them. On success it starts LoaderServer,
 * stores and saves the returned user data, loads the token-based init page in a WebView and
 * finishes; bad input or a failed answer only shows a toast.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.customView.CusLoaderDialog;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.server.LoaderServer;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.Profiles;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.ToasUtils;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Init,
		View.OnClickListener {

	private EditText ed_login_phone;// 手机号
	private EditText ed_login_checknum;// 验证码

	private TextView tv_login_getchecknum;// 获取验证码
	private TextView tv_login_login;// 登录
	/**
	 * True from a code-button tap until the countdown ends or the code request fails. onClick
	 * ignores taps while it is true, and setPress(0) is what clears it.
	 */
	private boolean iscode;// 获取验证码的状态
	private String phoneNum;
	private String code;
	/**
	 * Created in dataInit, so it exists before any click or key event can reach onClick or
	 * onKeyDown.
	 */
	private CusLoaderDialog cusLoaderDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		myOncreate(savedInstanceState);
		dataInit();
		viewInit();
		listenerInit();
		data_viewInit();
	}

	@Override
	public void dataInit() {
		iscode = false;
		cusLoaderDialog = new CusLoaderDialog(this);
	}

	@Override
	public void viewInit() {
		ed_login_phone = (EditText) findViewById(R.id.ed_login_phone);
		ed_login_checknum = (EditText) findViewById(R.id.ed_login_checknum);
		tv_login_getchecknum = (TextView) findViewById(R.id.tv_login_getchecknum);
		tv_login_login = (TextView) findViewById(R.id.tv_login_login);
	}

	@Override
	public void listenerInit() {
		tv_login_getchecknum.setOnClickListener(this);
		tv_login_login.setOnClickListener(this);
	}

	@Override
	public void data_viewInit() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_getchecknum:
			// Set before the request goes out, so a second tap during the network call cannot
			// start a second countdown thread.
			if (!iscode) {
				iscode = true;
				getCekckNum();
			}
			break;
		case R.id.tv_login_login:
			login();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The loader dialog sees each key first; normal activity handling runs only when the
		// dialog does not consume the key.
		return cusLoaderDialog.onKeyDown(keyCode, event)
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	protected void netCon() {

	}

	// *********************************************************
	// 调用登录接口
	private void login() {
		// Both fields are read again on each tap. The number is checked before the code, so an
		// invalid number shows its own toast even when the code is empty.
		code = ed_login_checknum.getText().toString().trim();
		phoneNum = ed_login_phone.getText().toString();
		if (!StringUtils.strIsNull(phoneNum) && StringUtils.isMobileNO(phoneNum)) {
			if (!StringUtils.strIsNull(code)) {

				// Progress starts only after both checks pass, and the callback stops it first
				// whatever the result code.
				cusLoaderDialog.startProgress(tv_login_login);
				
				UserHttp.login(phoneNum, code, new ReListener(this) {
					@Override
					public boolean result(int code, boolean iscache,
							Object result, String allResult) {
						cusLoaderDialog.stopProgress();
						if (code == 0) {
							// 启用服务
							LoaderServer.startServer(LoginActivity.this, "LoginActivity");
							// Stored before getToken is called for the URL below.
							CustomApp.setLoginUserMsg((JSONObject) result);
							// 用令牌加载初始化页面
							WebView webView = new WebView(LoginActivity.this);
							String url = Profiles.webInitUrl + CustomApp.getToken();
							webView.loadUrl(url);
							CustomApp.saveUserMsg();
							jump();
						} else {
							new CustomToast(LoginActivity.this)
									.showShortMsg("请核对您的电话号码和验证码！");
						}
						return false;
					}
				});
				
			} else {
				new CustomToast(LoginActivity.this).showShortMsg("请输入验证码！");
			}
		} else {
			new CustomToast(LoginActivity.this).showShortMsg("电话号码有误！");
		}

	}

	// 页面跳转
	private void jump() {
		finish();
	}

	// 调用获取验证码接口
	private void getCekckNum() {
		phoneNum = ed_login_phone.getText().toString();
		if (!StringUtils.strIsNull(phoneNum) && StringUtils.isMobileNO(phoneNum)) {
			
			
			// The countdown starts before the request returns. A failure sets iscode false and
			// calls setPress(0), which ends the thread's loop at its next check.
			setGetCodeState();
			
			UserHttp.getCkeckNum(phoneNum, new ReListener(this) {
				@Override
				public boolean result(int code, boolean iscache, Object result,
						String allResult) {
					if (code == 0) {
						ToasUtils.toastLong(LoginActivity.this, "验证码发送成功!");
					} else {
						// Clearing iscode lets the running countdown thread exit, and setPress(0)
						// re-enables the button at once.
						iscode = false;
						setPress(0);
					}
					return false;
				}
			});
		} else {
			ToasUtils.toastShort(LoginActivity.this, "请输入正确的手机号！");
			// No request went out, so the flag set in onClick is released now and the next tap is
			// accepted.
			iscode = false;
		}
	}


	/**
	 * Counts down from 60, one step per second, on a background thread. Labels go through
	 * runOnUiThread because views may only change on the UI thread. Example: after 3 ticks the
	 * button shows "57s". A count stopped during a sleep (the code request failed) posts 0, so
	 * the button stays usable.
	 */
	private void setGetCodeState() {
		new Thread() {
			int i = 60;

			public void run() {
				while (i > 0 && iscode) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					i--;
					runOnUiThread(new Runnable() {
						public void run() {
							setPress(iscode ? i : 0);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * While i is positive it shows the remaining seconds and makes the button unclickable. At 0 or
	 * below it restores the label, re-enables the button and clears iscode. Example: setPress(57)
	 * shows "57s" and blocks taps; setPress(0) sets "0s" and then replaces it with the original
	 * label.
	 */
	private void setPress(int i) {
		tv_login_getchecknum.setText(i + "s");
		if (i > 0) {
			tv_login_getchecknum.setFocusable(false);
			tv_login_getchecknum.setClickable(false);
		} else {
			tv_login_getchecknum.setFocusable(true);
			tv_login_getchecknum.setClickable(true);
			tv_login_getchecknum.setText("获取验证码");
			iscode = false;
		}
	}
}
