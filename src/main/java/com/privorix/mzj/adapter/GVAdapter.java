/*
 * Backs a GridView image picker in which position 0 is a fixed add tile and positions 1 to n map
 * to ivBeen at index position minus 1. The constructor reads the row height and builds one
 * DisplayImageOptions that every cell shares. getView forces each newly inflated row to that
 * height and stores a GvadapterViewHolder in its tag. The holder loads the thumbnail, then hides
 * the checkbox on the add tile or ticks it when the bean is found in the selected list. That list
 * is kept by reference and can be replaced with setSelectIvBean.
 */
package com.privorix.mzj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privorix.mzj.R;
import com.privorix.mzj.customView.IVBean;
import com.privorix.mzj.utils.TestUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * GridView适配器的封装
 * 需要选中项目，选中后的集合
 */
public class GVAdapter extends BaseAdapter {
	
	private List<IVBean> ivBeen;//图库
	private Context context;//上下文
	private List<IVBean> selectIvBean;//被选中的
	private IVBean ivBean;//图片路径
	private DisplayImageOptions options;
	
	/**
	 * Pixel height applied to each newly inflated cell, read once from a dimension resource.
	 */
	private int h;//外层容器的高度
	
	/**
	 * @param context 上下文
	 * @param ivBeen 图库
	 * @param selectIvBean 被选中项
	 */
	public GVAdapter(Context context,List<IVBean> ivBeen,List<IVBean> selectIvBean){
		//图库
		this.ivBeen = ivBeen;
		
		//上下文
		this.context = context;
		
		//被选中项
		this.selectIvBean = selectIvBean;
		
		//固定第一项
		ivBean = new IVBean(-1, "drawable://" + R.drawable.carme_add);
		
		//外层图片容器的高度
		h = context.getResources().getDimensionPixelOffset(R.dimen.gv_show_sc_w_final);
		TestUtils.sys("-------GVAdapter-----h---->"+h);
		
		//图片加载的参数
		creatoptions();
	}
	
	/**
	 * 图片加载的参数
	 */
	private void creatoptions(){
		// icon_err is shown while loading, for an empty path and on failure. RGB_565 stores 2
		// bytes per pixel instead of the 4 of ARGB_8888, which halves the memory of cached
		// thumbnails.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_err)
		.showImageForEmptyUri(R.drawable.icon_err)
		.showImageOnFail(R.drawable.icon_err)
		.cacheInMemory(true)
		.considerExifParams(true)//jpeg角度
		//图片缩放类型
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		// One extra cell for the add tile, so 3 images give 4 cells.
		return ivBeen.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the add tile; position 2 returns ivBeen.get(1).
		return 0==position ? ivBean : ivBeen.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,
			View v, ViewGroup container) {
		
		GvadapterViewHolder viewHolder = null;//优化
		if(v==null){
			
			//第一层
			v = LayoutInflater.from(context).inflate(R.layout.gvadapter_item,null);
			
			//设置外层容器的高度
			RelativeLayout rl_parent_gvaitem = (RelativeLayout) v.findViewById(R.id.rl_parent_gvaitem);
			// The height is set only on inflation, and a recycled row keeps the height it was
			// given then.
			ViewGroup.LayoutParams params = rl_parent_gvaitem.getLayoutParams();
			params.height=h;
			rl_parent_gvaitem.setLayoutParams(params);
			
			//图片
			ImageView iv_show_gvaitem = (ImageView) v.findViewById(R.id.iv_show_gvaitem);
			
			//复选框
			CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			
			viewHolder = new GvadapterViewHolder(iv_show_gvaitem,checkbox);
			v.setTag(viewHolder);
		}
		viewHolder = (GvadapterViewHolder) v.getTag();
		// Uses the same position split as getItem, so a cell and its item always agree.
		if(position==0){
			viewHolder.setAllMsg(ivBean,selectIvBean,options,position);
		}else{
			viewHolder.setAllMsg(ivBeen.get(position-1),selectIvBean,options,position);
		}
		
		return v;
	}

	/**
	 * @return the selectIvBean
	 */
	public List<IVBean> getSelectIvBean() {
		return selectIvBean;
	}

	/**
	 * @param selectIvBean the selectIvBean to set
	 */
	public void setSelectIvBean(List<IVBean> selectIvBean) {
		// Checkbox states are read from this list on the next getView, so a replaced list shows
		// once the grid redraws.
		this.selectIvBean = selectIvBean;
	}

	/**
	 * 针对图库选择的控件封装
	 */
	public class GvadapterViewHolder{
		private ImageView iv_show_gvaitem;//图片
		private CheckBox checkbox;//复选框
		/**
		 * The bean last bound to this cell, replaced on every setAllMsg.
		 */
		private IVBean ivBean;//图片实体类
		
		public GvadapterViewHolder(){}
		
		public GvadapterViewHolder(ImageView iv_show_gvaitem,CheckBox checkbox){
			this.iv_show_gvaitem = iv_show_gvaitem;
			this.checkbox = checkbox;
		}

		/**
		 * @return the iv_show_gvaitem
		 */
		public ImageView getIv_show_gvaitem() {
			return iv_show_gvaitem;
		}

		/**
		 * @param path 显示的图片的路径
		 * @param options 图片加载参数
		 */
		public void setIv_show_gvaitem(String path,DisplayImageOptions options) {
			ImageLoader.getInstance().displayImage(path, iv_show_gvaitem,options);
		}

		/**
		 * @return the checkbox
		 */
		public CheckBox getCheckbox() {
			return checkbox;
		}

		/**
		 * @param ischeck 复选框是否被选中
		 */
		public void setCheckbox(boolean ischeck) {
			this.checkbox.setChecked(ischeck);;
		}

		/**
		 * @return the ivBean
		 */
		public IVBean getIvBean() {
			return ivBean;
		}

		/**
		 * @param ivBean the ivBean to set
		 */
		public void setIvBean(IVBean ivBean) {
			this.ivBean = ivBean;
		}
		
		/**
		 * 获取该项目的显示组件的所有数据
		 * @param ivBean 图片--实体类
		 * @param ivBeenS 已选择的图片实体类集合
		 * @param options 图片加载参数
		 * @param position 相对位置
		 */
		public void setAllMsg(IVBean ivBean,List<IVBean> ivBeenS,DisplayImageOptions options,int position){
			this.ivBean = ivBean;
			//小图
			setIv_show_gvaitem(this.ivBean.getPath(),options);
			//勾选
			if(position==0){
				// The add tile never gets a checkbox.
				checkbox.setVisibility(View.GONE);
			}else{
				// Visibility is set again here because a recycled view may come from the add tile,
				// where it was hidden.
				checkbox.setVisibility(View.VISIBLE);
				// Membership uses List.contains, so it follows IVBean's equals.
				setCheckbox(ivBeenS.contains(ivBean));
			}
		}
		
	}

}
