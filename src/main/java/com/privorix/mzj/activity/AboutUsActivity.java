/*
 * Shows the app version on an about screen, closed by the back arrow or the back key.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.mzj.R;
import com.privorix.mzj.utils.AppConfig;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		myOncreate(savedInstanceState);
		ImageView img_back_au = (ImageView) findViewById(R.id.img_back_au);
		TextView tv_vs_au=(TextView) findViewById(R.id.tv_vs_au);
		String name = AppConfig.getVersion(this);
		tv_vs_au.setText("版本号 V"+name);
		img_back_au.setOnClickListener(this);
	}

	@Override
	protected boolean finishOperation() {
		finish();
		return true;
	}

	@Override
	protected void netCon() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_au:
			finishOperation();
			break;
		default:
			break;
		}
	}
}
