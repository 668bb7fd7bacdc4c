/*
 * Binds a JSONArray of care entries to list rows built from the item_care layout. getView inflates
 * a row only when the list has no recycled view to offer, caches its five child views in a
 * viewHolder stored as the row's tag, then calls setMsg. setMsg fills the avatar, nickname,
 * formatted publish time, description and follower count from the JSON object at that position.
 * The array can be swapped with setJsonArray, and a null array counts as zero rows.
 */
package com.privorix.mzj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.mzj.R;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class CareAdapter extends BaseAdapter {
	
	private Context context;
	private JSONArray jsonArray;
	/**
	 * Taken once from the ImageLoader singleton in the constructor and reused for every row.
	 */
	private ImageLoader imageLoader;
	
	public CareAdapter(Context context,JSONArray jsonArray){
		this.context = context;
		this.jsonArray = jsonArray;
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		// A null array gives zero rows, so getView is never asked for a position and never indexes
		// a missing array.
		return jsonArray == null ? 0 : jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return JsUtils.getJsobjectByPosition(jsonArray, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup container) {
		viewHolder vh = null;
		if(v==null){
			vh = new viewHolder();
			// Passing the container with attachToRoot false gives the row layout params from the
			// list's parent type without adding it, since the list attaches the row itself.
			v = LayoutInflater.from(context).inflate(R.layout.item_care, container, false);
			vh.image_item_care = (ImageView) v.findViewById(R.id.image_item_care);
			vh.tv_nickname_item_care = (TextView) v.findViewById(R.id.tv_nickname_item_care);//昵称
			vh.tv_publishTime_item_care = (TextView) v.findViewById(R.id.tv_publishTime_item_care);//发布时间
			vh.tv_right_tell_item_care = (TextView) v.findViewById(R.id.tv_right_tell_item_care);//介绍和基金用途
			vh.tv_inforContent_item_care_num = (TextView) v.findViewById(R.id.tv_inforContent_item_care_num);//多少人关注
			v.setTag(vh);
		}
		// Both a fresh row and a recycled one reach the fill step through the tag, so they follow
		// the same path.
		vh = (viewHolder) v.getTag();
		// Every call refills the row, because a recycled view still shows the entry of the
		// position it last held.
		JSONObject object = JsUtils.getJsobjectByPosition(jsonArray, position);
		setMsg(vh,object);
		return v;
	}
	
	/**
	 * 数据显示
	 */
	private void setMsg(viewHolder vh, JSONObject object) {
		//头像
		// icon_err is the image options' placeholder resource.
		imageLoader.displayImage(JsUtils.getValueByName("acimg", object), vh.image_item_care, AppConfig.getImagloaderOptions(R.drawable.icon_err));
		//昵称
		ViewUtils.setTextViewText(vh.tv_nickname_item_care, JsUtils.getValueByName("acname", object), "默认昵称");
		//发布时间
		String publishTime = JsUtils.getValueByName("actime", object);
		// The raw actime value is converted with StringUtils.changeTimeType in mode 1, and an
		// empty result falls back to an empty label.
		publishTime = StringUtils.changeTimeType(publishTime, 1);
		ViewUtils.setTextViewText(vh.tv_publishTime_item_care, publishTime, "");
		//基金用途和介绍
		ViewUtils.setTextViewText(vh.tv_right_tell_item_care, JsUtils.getValueByName("acdescription", object), "项目简介：", "");
		//多少人关注
		ViewUtils.setTextViewText(vh.tv_inforContent_item_care_num, JsUtils.getValueByName("count", object), "0");
	}
	
	/**
	 * Caches the findViewById results so a recycled row is filled without searching its view tree
	 * again.
	 */
	class viewHolder{
		private ImageView image_item_care = null;
		private TextView tv_nickname_item_care = null;//昵称
		private TextView tv_publishTime_item_care = null;//发布时间
		private TextView tv_right_tell_item_care = null;//介绍和基金用途
		private TextView tv_inforContent_item_care_num = null;//多少人关注
	}

	/**
	 * @return the jsonArray
	 */
	public JSONArray getJsonArray() {
		return jsonArray;
	}

	/**
	 * @param jsonArray the jsonArray to set
	 */
	public void setJsonArray(JSONArray jsonArray) {
		// Only the reference is replaced; as with any BaseAdapter, the list redraws with the new
		// data only after notifyDataSetChanged.
		this.jsonArray = jsonArray;
	}
	
}
