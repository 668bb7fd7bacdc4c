package com.privorix.mzj.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privorix.mzj.R;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.webInit.RecognitionUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banner pager that loops without end. Page positions wrap onto the array by modulo.
 */
public class CarouseAdapter extends PagerAdapter {
	
	private JSONArray jsonArray;
	private Context context;
	
	public CarouseAdapter(JSONArray jsonArray,Context context){
		this.jsonArray = jsonArray;
		this.context = context;
	}
	
	/**
	 * jsonArray的有效长度
	 */
	public int getnum(){
		// Needs a non-null array.
		return jsonArray.length();
	}

	@Override
	public int getCount() {
		// With Integer.MAX_VALUE pages the user can keep swiping. An empty array reports 0 pages,
		// which also keeps position%getnum() from dividing by zero.
		return getnum()==0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View v, Object object) {
		return v == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page gets its own view: after swipes the child at index position belongs to
		// another page that is still shown.
		View subView = new ImageView(context);
		((ImageView)subView).setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(subView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// With 3 items, page 7 shows item 7%3 = 1.
		JSONObject object = JsUtils.getJsobjectByPosition(jsonArray, position%getnum());
		String url = JsUtils.getUrlByName("tiimg", object);
		
		//图片的加载
		ImageLoader.getInstance().displayImage(url, ((ImageView)subView),AppConfig.getImagloaderOptions(R.drawable.loader_err));
		
		//点击事件的绑定--banner点击本地拦截
		final String trans = JsUtils.getValueByName("tiurl", object);
		subView.setTag(trans);
		subView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TestUtils.sys("点击轮播图拦截的url--------->"+trans);
				// The match ignores case. Only activity-detail links go to bannerUrl; every other
				// link goes to loadingUrl.
				if(trans.toLowerCase().contains("/pro/home/act_info.html")){
					RecognitionUrl.bannerUrl(context, trans, null);
				}else{
					RecognitionUrl.loadingUrl(context, trans, null);
				}
			}
		});
		
		return subView;
	}
	
	/**
	 * On notifyDataSetChanged (after setJsonArray) every page is built again, so each shows, and
	 * links to, the new item of its own position.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	public void setJsonArray(JSONArray jsonArray){
		this.jsonArray = jsonArray;
		// The pages shown are not loaded here: the pager's notifyDataSetChanged builds each again
		// for its position (getItemPosition).
	}
	
	

}
