/*
 * Binds a JSONArray of project records to rows inflated from item_infoshow, and a null array
 * counts as zero rows. getView inflates a row only when no recycled view is given and stores a
 * ViewHolder with six child views in its tag. It then passes the object at that position, with the
 * position itself, to setAllMsg. setAllMsg shows a top spacer only on the first row and loads
 * arimg through StringUtils.getAllUrl. It shows pname and ardescription with fallbacks, and turns
 * moneyin and moneyout into amounts through StringUtils.getTwoPriceByDouble.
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

public class InfoShowAdapter extends BaseAdapter{
	
	private JSONArray jsonArray;
	private Context context;
	private int size = 5;

	public InfoShowAdapter(Context context,JSONArray jsonArray){
		this.context = context;
		this.jsonArray = jsonArray;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(int size) {
		this.size = size;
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
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// A null array gives zero rows, so getView is never called for it.
		return jsonArray==null ? 0 : jsonArray.length();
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
			v = LayoutInflater.from(context).inflate(R.layout.item_infoshow,null);
			TextView tv_topinterval_info = (TextView) v.findViewById(R.id.tv_topinterval_info);
			ImageView image_item_infoShow = (ImageView) v.findViewById(R.id.image_item_infoShow);//图片
			TextView tv_projectName_item_infoShow = (TextView) v.findViewById(R.id.tv_projectName_item_infoShow);//项目名称
			TextView tv_moneyPurpose_item_infoShow = (TextView) v.findViewById(R.id.tv_moneyPurpose_item_infoShow);//基金用途
			TextView tv_infoShow_raisemoney = (TextView) v.findViewById(R.id.tv_infoShow_raisemoney);//被助款修改
			TextView tv_infoShow_usedmoney = (TextView) v.findViewById(R.id.tv_infoShow_usedmoney);//被助款修改
			// The constructor takes the spacer view last, after the two money views, not in the
			// order the views are looked up.
			v.setTag(new ViewHolder(image_item_infoShow, tv_projectName_item_infoShow, tv_moneyPurpose_item_infoShow, tv_infoShow_raisemoney, tv_infoShow_usedmoney,tv_topinterval_info));
		}
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		// The position is passed along so the holder can decide whether this row shows the top
		// spacer.
		viewHolder.setAllMsg(JsUtils.getJsobjectByPosition(jsonArray, position),position);
		return v;
	}
	
	class ViewHolder{
		private ImageView image_item_infoShow;
		private TextView tv_projectName_item_infoShow;
		private TextView tv_moneyPurpose_item_infoShow;
		private TextView tv_infoShow_raisemoney;
		private TextView tv_infoShow_usedmoney;
		private TextView tv_topinterval_info;
		
		public ViewHolder(){}
		
		public ViewHolder(ImageView image_item_infoShow,TextView tv_projectName_item_infoShow,TextView tv_moneyPurpose_item_infoShow,TextView tv_infoShow_raisemoney,TextView tv_infoShow_usedmoney,TextView tv_topinterval_info){
			this.image_item_infoShow = image_item_infoShow;
			this.tv_projectName_item_infoShow = tv_projectName_item_infoShow;
			this.tv_moneyPurpose_item_infoShow = tv_moneyPurpose_item_infoShow;
			this.tv_infoShow_raisemoney = tv_infoShow_raisemoney;
			this.tv_infoShow_usedmoney = tv_infoShow_usedmoney;
			this.tv_topinterval_info = tv_topinterval_info;
		}

		/**
		 * @return the image_item_infoShow
		 */
		public ImageView getImage_item_infoShow() {
			return image_item_infoShow;
		}

		/**
		 * @param url 图片地址
		 */
		public void setImage_item_infoShow(String url) {
			ImageLoader.getInstance().displayImage(StringUtils.getAllUrl(url), image_item_infoShow, AppConfig.getImagloaderOptions(R.drawable.icon_err));
		}

		/**
		 * @return the tv_projectName_item_infoShow
		 */
		public TextView getTv_projectName_item_infoShow() {
			return tv_projectName_item_infoShow;
		}

		/**
		 * @param str 项目名称
		 */
		public void setTv_projectName_item_infoShow(String str) {
			// An empty name shows the placeholder "项目名称".
			str = StringUtils.strIsNull(str) ? "项目名称" : str;
			tv_projectName_item_infoShow.setText(str);
		}

		/**
		 * @return the tv_moneyPurpose_item_infoShow
		 */
		public TextView getTv_moneyPurpose_item_infoShow() {
			return tv_moneyPurpose_item_infoShow;
		}

		/**
		 * @param msg 基金用途
		 */
		public void setTv_moneyPurpose_item_infoShow(String msg) {
			// The prefix is always kept: an empty value shows only "基金用于：", while "助学" shows
			// "基金用于：助学".
			msg = StringUtils.strIsNull(msg) ? "基金用于：" : "基金用于："+msg;
			tv_moneyPurpose_item_infoShow.setText(msg);
		}

		/**
		 * @return the tv_infoShow_raisemoney
		 */
		public TextView getTv_infoShow_raisemoney() {
			return tv_infoShow_raisemoney;
		}

		/**
		 * @param price 筹集金额
		 */
		public void setTv_infoShow_raisemoney(String price) {
			// Only a non-empty string that passes isStringIsDouble reaches Double.valueOf. "12.5"
			// is parsed to 12.5, while an empty value or "abc" becomes "0.00", so 0.0 is
			// formatted. Double.valueOf therefore never sees an unparsable string.
			tv_infoShow_raisemoney.setText(StringUtils.getTwoPriceByDouble(Double.valueOf(StringUtils.strIsNull(price) || !StringUtils.isStringIsDouble(price) ? "0.00" : price)));
		}

		/**
		 * @return the tv_infoShow_usedmoney
		 */
		public TextView getTv_infoShow_usedmoney() {
			return tv_infoShow_usedmoney;
		}

		/**
		 * @param price 已用金额
		 */
		public void setTv_infoShow_usedmoney(String price) {
			// Same rule as the raised amount: an empty or non-numeric moneyout is shown as the
			// formatted 0.0.
			tv_infoShow_usedmoney.setText(StringUtils.getTwoPriceByDouble(Double.valueOf(StringUtils.strIsNull(price) || !StringUtils.isStringIsDouble(price) ? "0.00" : price)));
		}

		/**
		 * @return the tv_topinterval_info
		 */
		public TextView getTv_topinterval_info() {
			return tv_topinterval_info;
		}

		/**
		 * @param position 位置，只有第一项显示顶部间隔
		 */
		public void setTv_topinterval_info(int position) {
			// Both branches set visibility, because the row first used at position 0 can be
			// recycled for a lower position and must hide the spacer again.
			if(position==0){
				tv_topinterval_info.setVisibility(View.VISIBLE);
			}else{
				tv_topinterval_info.setVisibility(View.GONE);
			}
		}

		/**
		 * 数据的设置
		 * @param object
		 * @param position 位置
		 */
		public void setAllMsg(JSONObject object,int position){
			// Every field is set on each call, so nothing left over from a recycled row's previous
			// record stays on screen.
			setTv_topinterval_info(position);
			setImage_item_infoShow(JsUtils.getValueByName("arimg", object));
			setTv_projectName_item_infoShow(JsUtils.getValueByName("pname", object));
			setTv_moneyPurpose_item_infoShow(JsUtils.getValueByName("ardescription", object));
			setTv_infoShow_raisemoney(JsUtils.getValueByName("moneyin", object));
			setTv_infoShow_usedmoney(JsUtils.getValueByName("moneyout", object));
		}
	}

}
