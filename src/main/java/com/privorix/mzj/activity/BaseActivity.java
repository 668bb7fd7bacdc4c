/*
 * Common base for screens: subclasses call myOncreate after setContentView to get a loading
 * dialog, keyboard hiding on touch, and connectivity broadcasts that call their netCon. A key goes
 * first to the dialog, then the back key to finishOperation, and only keys left unhandled reach
 * the platform.
 */
package com.privorix.mzj.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.privorix.mzj.customView.CusLoaderDialog;

public abstract class BaseActivity extends Activity {
	private CusLoaderDialog cusLoaderDialog;
	private InputMethodManager manager;
	private CusBroadcastReceiver customBroadcastReceiver;
	private boolean isfirst;
	/**
	 * Static, so it is shared by every screen; each myOncreate sets it true and onKeyDown clears
	 * it when it stops the dialog.
	 */
	public static boolean isShow;

	/**
	 * Must run before any key or touch event, since onKeyDown and onTouchEvent use the dialog and
	 * input manager created here; onDestroy unregisters the receiver registered here.
	 */
	protected void myOncreate(Bundle savedInstanceState) {
		isfirst = false;
		isShow = true;
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		cusLoaderDialog = new CusLoaderDialog(this);
		customBroadcastReceiver = new CusBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(customBroadcastReceiver, intentFilter);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down that reaches the activity, not consumed by a view, closes the soft
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (cusLoaderDialog.onKeyDown(keyCode, event)) {
			handled = true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For the back key, finishOperation's result alone decides, replacing the dialog's
			// answer.
			handled = finishOperation();
		}
		if (!handled) {
			if (event.getAction() == 3) {
				cusLoaderDialog.stopProgress();
				isShow = false;
			}
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Default stops the dialog and returns false, so the platform's own back handling still runs.
	 */
	protected boolean finishOperation() {
		getCusLoaderDialog().stopProgress();
		return false;
	}

	public CusLoaderDialog getCusLoaderDialog() {
		return cusLoaderDialog;
	}
	public void setCusLoaderDialog(CusLoaderDialog cusLoaderDialog) {
		this.cusLoaderDialog = cusLoaderDialog;
	}
	class CusBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first broadcast arrives on registration and is skipped
			if (isfirst && isShow) {
				netCon();
			} else {
				isfirst = true;
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(customBroadcastReceiver);
	}
	protected abstract void netCon();
}
