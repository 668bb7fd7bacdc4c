/*
 * Shows a fullscreen three-image guide in a ViewPager, or, when the stored firstapp flag is false,
 * forwards straight to HomeActivity_new.
 */
package com.privorix.mzj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.privorix.mzj.R;
import com.privorix.mzj.adapter.NaviVpAdapter;
import com.privorix.mzj.utils.AppConfig;

public class NaviActivity extends BaseActivity {
	private ViewPager vp;
	private NaviVpAdapter vpAdapter;
	private int[] pics;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_navi);
		myOncreate(savedInstanceState);
		// The guide's start button stored firstapp=false: later starts go straight to the home screen.
		if (!(Boolean) AppConfig.getSp().getObject("firstapp", true, "b")) {
			startActivity(new Intent(this, HomeActivity_new.class));
			finish();
			return;
		}

		pics = new int[] {R.drawable.startup_one,R.drawable.startup_two,R.drawable.startup_th};

		vp = (ViewPager) findViewById(R.id.viewpager);
		// Keeps one neighbouring page on each side in memory.
		vp.setOffscreenPageLimit(1);
	
		vpAdapter = new NaviVpAdapter(this, pics);
		vp.setAdapter(vpAdapter);


	}

	@Override
	protected void netCon() {


	}
}
