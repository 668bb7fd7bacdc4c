/*
 * Hosts the app's main screen, where a bottom bar of three items switches between a home, a
 * partner and a user-center fragment shown in the li_f container. Each tab click first repaints
 * the three icons and labels so that only the chosen item uses its selected drawable and color. It
 * then calls onCheckedChanged(int), which hides every existing fragment and either adds the chosen
 * one on first use or shows it again. This way each fragment is created at most once per activity
 * and is kept alive while hidden. At startup only the home fragment is added. The back key sends
 * the user to the launcher instead of finishing, and the static BaseActivity.isShow records
 * whether the app is in front.
 */
package com.privorix.mzj.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privorix.mzj.R;
import com.privorix.mzj.fragment.Fragment_Home_new;
import com.privorix.mzj.fragment.Fragment_Partner_new;
import com.privorix.mzj.fragment.Fragment_Ucenter;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 主界面
 *
 */
public class HomeActivity_new extends FragmentActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private FragmentManager fragmentManager;
	private LinearLayout li_f;
	//通过Fragment加载不同的页面
	private Fragment_Home_new home;
	/**
	 * partner and ucenter stay null until their tab is first opened or they are found again by
	 * tag; every use checks for null before touching them.
	 */
	private Fragment_Partner_new partner;
	private Fragment_Ucenter ucenter;

	//底部按钮
	private LinearLayout ll_homeitem_actiobar, ll_usitem_actionbar, ll_user_actionbar;
	private ImageView iv_homeitem_actiobar;
	private ImageView iv_user_actionbar;
	private ImageView iv_usitem_actionbar;
	private TextView tv_homeitem_actionbar, tv_user_actionbar;
	private TextView tv_usitem_actionbar;
	
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
        // isShow is set to false when the back key sends the app to the launcher, and it is set
        // back to true here and in onResume, when the user returns to the running app.
        BaseActivity.isShow = true;
		fragmentManager = getSupportFragmentManager();
		// A recreated activity gets its tabs back from the fragment manager, so none is added twice.
		home = (Fragment_Home_new) fragmentManager.findFragmentByTag("home");
		partner = (Fragment_Partner_new) fragmentManager.findFragmentByTag("com_2");
		ucenter = (Fragment_Ucenter) fragmentManager.findFragmentByTag("help");
		// viewInit must run first, because lisenerInit sets click listeners on the bar views it
		// looks up and also commits the home fragment.
		viewInit();
        lisenerInit();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// This adds the home fragment once. If it already exists (restored), it is only shown, and
		// the other restored tabs are hidden.
		FragmentTransaction transaction= fragmentManager.beginTransaction();
		hideFragments(transaction);
		if (home == null) {
			home= new Fragment_Home_new();
			transaction.add(R.id.li_f,home,"home");
		}else{
			transaction.show(home);
		}
		transaction.commit();
	}

	/**
	 * 绑定监听
	 */
	private void lisenerInit() {
		// The home fragment is committed before the bar items can be clicked.
		init();
		ll_homeitem_actiobar.setOnClickListener(this);
	    ll_usitem_actionbar.setOnClickListener(this);
	    ll_user_actionbar.setOnClickListener(this);
	}

	/**
	 * 绑定视图
	 */
	private void viewInit() {
		li_f = (LinearLayout) findViewById(R.id.li_f);
		ll_homeitem_actiobar = (LinearLayout) findViewById(R.id.ll_homeitem_actiobar);
		ll_usitem_actionbar = (LinearLayout) findViewById(R.id.ll_usitem_actionbar);
	    ll_user_actionbar = (LinearLayout) findViewById(R.id.ll_user_actionbar);
	    // Icons and labels are looked up here so the three tab operations can repaint them on
	    // every click.
	    getActionbarItem();
	}

	private void getActionbarItem() {
        iv_homeitem_actiobar = (ImageView) findViewById(R.id.iv_homeitem_actiobar);
        iv_usitem_actionbar = (ImageView) findViewById(R.id.iv_usitem_actionbar);
        iv_user_actionbar = (ImageView) findViewById(R.id.iv_user_actionbar);
        tv_homeitem_actionbar = (TextView) findViewById(R.id.tv_homeitem_actionbar);
        tv_usitem_actionbar = (TextView) findViewById(R.id.tv_usitem_actionbar);
        tv_user_actionbar = (TextView) findViewById(R.id.tv_user_actionbar);
    }

    /**
     * Called by the three tab operations with the clicked bar item's id. The tag passed to add
     * matches the one onCreate searches for, so a recreated activity finds the same fragment
     * instead of adding a second copy.
     */
    public void onCheckedChanged(int checkedId) {
		//开启事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		//隐藏所有的Fragment
		hideFragments(transaction);
	    // An id outside the three bar items only hides every fragment, which leaves the container
	    // empty.
	    switch (checkedId) {
        case R.id.ll_homeitem_actiobar:
        	if (home == null) {
        		home = new Fragment_Home_new();
        		transaction.add(R.id.li_f,home, "home");
        	}else {
        		transaction.show(home);
            }
        	break;
        case R.id.ll_usitem_actionbar:
        	if (partner == null) {
        		partner= new Fragment_Partner_new();
        		transaction.add(R.id.li_f, partner, "com_2");
        	}else {
        		transaction.show(partner);
            }
        	break;
        case R.id.ll_user_actionbar:
        	if (ucenter == null) {
        		ucenter = new Fragment_Ucenter();
        		transaction.add(R.id.li_f, ucenter, "help");
        	}else {
        		transaction.show(ucenter);
            }
	
        default:
            break;
        }
	    transaction.commit();
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked buttons get green text and unchecked ones the black_text color.
		if (buttonView.isChecked()) {
			buttonView.setTextColor(Color.GREEN);
		}else {
			buttonView.setTextColor(getResources().getColor(R.color.black_text));
		}
	}

	/**
	 * 不能重复添加  所以需要隐藏起来
	 */
	private void hideFragments(FragmentTransaction transaction)
	{
		// Only fragments that have already been created can be hidden; a null one has never been
		// added.
		if (home != null) 
		{
			transaction.hide(home);
		}
		if (partner != null) 
		{
			transaction.hide(partner);
		}
		if (ucenter != null) 
		{
			transaction.hide(ucenter);
		}
	}
	
	/**
	 * onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go only to the user-center fragment, and only once its tab has been opened; the
		// other two fragments never receive them.
		if (ucenter != null) {
			ucenter.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each branch repaints the bar and then switches the fragment; setFragmentItem reuses this
		// method by passing one of the bar views.
		switch (v.getId()) {
		case R.id.ll_homeitem_actiobar:
			// 首页
			ll_homeitem_actiobarOperation();
			break;
		case R.id.ll_usitem_actionbar:
			// 伙伴列表
			ll_usitem_actionbarOperation();
			break;
		case R.id.ll_user_actionbar:
			// 个人中心
			ll_user_actionbarOperation();
			break;
		default:
			break;
		}
	}

	private void ll_usitem_actionbarOperation() {
		// The partner item gets its selected drawable (main_friend_cked) and the actionbar_cilcked
		// color, while the other two items get their plain drawables and the actionbar_cilck
		// color.
		setImageView("drawable://" + R.drawable.main_user_ck, iv_user_actionbar);
		setImageView("drawable://" + R.drawable.main_friend_cked, iv_usitem_actionbar);
		setImageView("drawable://" + R.drawable.main_home_ck, iv_homeitem_actiobar);
		ViewUtils.setTextViewColor(tv_user_actionbar, getResources().getColor(R.color.actionbar_cilck));
		ViewUtils.setTextViewColor(tv_usitem_actionbar, getResources().getColor(R.color.actionbar_cilcked));
		ViewUtils.setTextViewColor(tv_homeitem_actionbar, getResources().getColor(R.color.actionbar_cilck));
		onCheckedChanged(R.id.ll_usitem_actionbar);
	}

	private void ll_homeitem_actiobarOperation() {
		// Same pattern as the partner operation, with home as the selected item.
		setImageView("drawable://" + R.drawable.main_user_ck, iv_user_actionbar);
		setImageView("drawable://" + R.drawable.main_friend_ck, iv_usitem_actionbar);
		setImageView("drawable://" + R.drawable.main_home_cked, iv_homeitem_actiobar);
		ViewUtils.setTextViewColor(tv_user_actionbar, getResources().getColor(R.color.actionbar_cilck));
		ViewUtils.setTextViewColor(tv_usitem_actionbar, getResources().getColor(R.color.actionbar_cilck));
		ViewUtils.setTextViewColor(tv_homeitem_actionbar, getResources().getColor(R.color.actionbar_cilcked));
		onCheckedChanged(R.id.ll_homeitem_actiobar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.isShow = true;
	}
	
	/**
	 * 设置首页显示页面
	 * @param page int 
	 */
	private void setFragmentItem(int page){
		// Maps 0, 1 and 2 to the home, partner and user-center items; any other value changes
		// nothing.
		switch (page) {
		case 0:
			onClick(ll_homeitem_actiobar);
			break;
		case 1:
			onClick(ll_usitem_actionbar);
			break;
		case 2:
			onClick(ll_user_actionbar);
			break;

		default:
			break;
		}
	}

   private void ll_user_actionbarOperation() {
       // Same pattern as the other two operations, with the user item as the selected one.
       setImageView("drawable://" + R.drawable.main_user_cked, iv_user_actionbar);
       setImageView("drawable://" + R.drawable.main_friend_ck, iv_usitem_actionbar);
       setImageView("drawable://" + R.drawable.main_home_ck, iv_homeitem_actiobar);
       ViewUtils.setTextViewColor(tv_user_actionbar, getResources().getColor(R.color.actionbar_cilcked));
       ViewUtils.setTextViewColor(tv_usitem_actionbar, getResources().getColor(R.color.actionbar_cilck));
       ViewUtils.setTextViewColor(tv_homeitem_actionbar, getResources().getColor(R.color.actionbar_cilck));
       onCheckedChanged(R.id.ll_user_actionbar);
   }

    private void setImageView(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, AppConfig.getImagloaderOptions(R.drawable.main_home_ck));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // home is non-null here, because init either finds it by tag or adds it during onCreate,
        // before the window can gain focus.
        home.onWindowFocusChanged(hasFocus);
	    // partner exists only after the partner tab has been opened. The user center fragment is not
	    // told about focus changes.
	    if (partner != null)
	        partner.onWindowFocusChanged(hasFocus);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final PackageManager pm = getPackageManager();
		// The default home-screen activity is resolved on every key press, before the key is
		// checked.
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		// Back starts that home activity with a launcher intent and returns true, so this activity
		// is not finished and the task stays in the background.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			ActivityInfo ai = homeInfo.activityInfo;

			//设置Intent.ACTION_MAIN启动Activity
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			//不销毁,挂载后台
			BaseActivity.isShow = false;
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 启动home键，可能出现的问题
	 * @param intent
	 */
	private void startActivitySafely(Intent intent) {
		// FLAG_ACTIVITY_NEW_TASK is needed so the home activity starts in its own task rather than
		// in this app's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{
			startActivity(intent);
		}catch(ActivityNotFoundException e){
			// Both caught failures only show a short toast, and the key press is still consumed.
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}catch(SecurityException e){
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}
	}
}
