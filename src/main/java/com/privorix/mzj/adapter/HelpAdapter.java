/*
 * Binds a JSONArray of help project records to rows inflated from adapter_help. getView inflates a
 * row only when no recycled view is given and keeps a helpAdapterH holder in its tag. The holder's
 * setAllMsg reads arimg, artitle, date and ardescription from the object at that position. Each
 * setter swaps in a fallback when StringUtils.strIsNull reports the value empty. The array can be
 * replaced with setJsonArray.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpAdapter extends BaseAdapter {
	
	private Context context;
	private JSONArray jsonArray;
	
	public HelpAdapter(Context context,JSONArray jsonArray){
		this.context = context;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// Row count is exactly the array length.
		return jsonArray.length();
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
		if(v==null){
			v = LayoutInflater.from(context).inflate(R.layout.adapter_help,null);
			
			//救助图标
			ImageView iv_item_help = (ImageView) v.findViewById(R.id.iv_item_help);
			
			//项目名称
			TextView tv_nickname_item_care = (TextView) v.findViewById(R.id.tv_nickname_item_care);
			
			//基金用途
			TextView tv_right_tell_item_help = (TextView) v.findViewById(R.id.tv_right_tell_item_help);
			
			//救助时间
			TextView tv_publishTime_item_care = (TextView) v.findViewById(R.id.tv_publishTime_item_care);
			
			// The holder is built from the four child views once and travels with the view through
			// recycling.
			v.setTag(new helpAdapterH(iv_item_help, tv_nickname_item_care, tv_right_tell_item_help, tv_publishTime_item_care));
		}
		helpAdapterH adapterH = (helpAdapterH) v.getTag();
		// Each call refills all four fields, because a recycled row still shows its previous
		// record.
		adapterH.setAllMsg(JsUtils.getJsobjectByPosition(jsonArray, position));
		return v;
	}
	
	class helpAdapterH{
		private ImageView iv_item_help;//救助图标
		private TextView tv_nickname_item_care;//项目名称
		private TextView tv_right_tell_item_help;//基金用途
		private TextView tv_publishTime_item_care;//救助时间
		
		public helpAdapterH(){}
		
		public helpAdapterH(ImageView iv_item_help,TextView tv_nickname_item_care,TextView tv_right_tell_item_help,TextView tv_publishTime_item_care){
			this.iv_item_help = iv_item_help;
			this.tv_nickname_item_care = tv_nickname_item_care;
			this.tv_right_tell_item_help = tv_right_tell_item_help;
			this.tv_publishTime_item_care = tv_publishTime_item_care;
		}

		/**
		 * @return the iv_item_help
		 */
		public ImageView getIv_item_help() {
			return iv_item_help;
		}

		/**
		 * @param url 救助图标的地址
		 */
		public void setIv_item_help(String url) {
			// The raw arimg value goes through StringUtils.getAllUrl before loading;
			// R.drawable.logo is passed as the resource for AppConfig's image options.
			ImageLoader.getInstance().displayImage(StringUtils.getAllUrl(url), iv_item_help, AppConfig.getImagloaderOptions(R.drawable.logo));
		}

		/**
		 * @return the tv_nickname_item_care
		 */
		public TextView getTv_nickname_item_care() {
			return tv_nickname_item_care;
		}

		/**
		 * @param str 项目名称
		 */
		public void setTv_nickname_item_care(String str) {
			// An empty title shows the default label "救助项目".
			str = StringUtils.strIsNull(str) ?  "救助项目" : str;
			tv_nickname_item_care.setText(str);
		}

		/**
		 * @return the tv_right_tell_item_help
		 */
		public TextView getTv_right_tell_item_help() {
			return tv_right_tell_item_help;
		}

		/**
		 * @param str 基金用途
		 */
		public void setTv_right_tell_item_help(String str) {
			// The label is always kept: an empty value shows only "基金用途：", while "书本" shows
			// "基金用途：书本".
			str = StringUtils.strIsNull(str) ? "基金用途：" : "基金用途："+str;
			tv_right_tell_item_help.setText(str);
		}

		/**
		 * @return the tv_publishTime_item_care
		 */
		public TextView getTv_publishTime_item_care() {
			return tv_publishTime_item_care;
		}

		/**
		 * @param data 救助时间
		 */
		public void setTv_publishTime_item_care(String data) {
			// An empty date is replaced by the value of StringUtils.getSysDay().
			data = StringUtils.strIsNull(data) ? StringUtils.getSysDay() : data;
			tv_publishTime_item_care.setText(data);
		}
		
		/**
		 * 数据显示
		 */
		public void setAllMsg(JSONObject object){
			// Each setter touches only its own view, so the order of these calls does not change
			// the result.
			setIv_item_help(JsUtils.getValueByName("arimg", object));//图片
			setTv_nickname_item_care(JsUtils.getValueByName("artitle", object));//项目名称
			setTv_publishTime_item_care(JsUtils.getValueByName("date", object));//时间
			setTv_right_tell_item_help(JsUtils.getValueByName("ardescription", object));//基金用途
		}
		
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
		// Only the reference changes; the list shows the new records after notifyDataSetChanged.
		this.jsonArray = jsonArray;
	}
	
	

}
