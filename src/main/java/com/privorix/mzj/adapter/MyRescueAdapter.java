/*
 * Binds a JSONArray of records to list rows, one JSON object per row. getView inflates
 * item_myresuce once per new row, keeps its child views in a viewHolder tag, and has setMsg refill
 * every field on each call. setMsg shows the img image, the pname name, the pimoney amount turned
 * into a price string and the converted pitime time. The status area shows the check_yes icon with
 * 已支付 for every row, whatever the object holds.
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
import com.privorix.mzj.customView.CircleImageView;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRescueAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public MyRescueAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;

        this.imageLoader= ImageLoader.getInstance();
        // Built once and reused for every row: icon_err shows while an image loads, and results
        // are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_err)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        return JsUtils.getJsobjectByPosition(jsonArray,i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        viewHolder viewHolder;
        // Only a row the list has not recycled is inflated and wired up; a recycled view already
        // carries its holder in its tag.
        if(null==view){
            viewHolder=new viewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_myresuce, null);
            viewHolder.image_item_myrescue=(CircleImageView)view.findViewById(R.id.image_item_myrescue);
            viewHolder.tv_nickname_item_myrescue=(TextView)view.findViewById(R.id.tv_nickname_item_myrescue);
            viewHolder.tv_tellNum_item_myrescue=(TextView)view.findViewById(R.id.tv_tellNum_item_myrescue);
            viewHolder.tv_time_item_myrescue=(TextView)view.findViewById(R.id.tv_time_item_myrescue);

            viewHolder.iv_type_imr=(ImageView)view.findViewById(R.id.iv_type_imr);
            viewHolder.tv_typemsg_imr=(TextView)view.findViewById(R.id.tv_typemsg_imr);
            view.setTag(viewHolder);
        }
        viewHolder=(viewHolder)view.getTag();
        JSONObject object=JsUtils.getJsobjectByPosition(jsonArray,i);
        setMsg(viewHolder,object);
        return view;
    }
    private void setMsg( viewHolder viewHolder, JSONObject object) {
        imageLoader.displayImage(JsUtils.getValueByName("img",object),viewHolder.image_item_myrescue, options);
        // The pname value goes to ViewUtils together with the literal 项目名称.
        ViewUtils.setTextViewText(viewHolder.tv_nickname_item_myrescue,JsUtils.getValueByName("pname",object),"项目名称");

        String pimoney=JsUtils.getValueByName("pimoney",object);
        // A null, empty or non-numeric amount is replaced by "0.00" before Double.valueOf runs, so
        // that call always receives a number string. For example, "abc" becomes "0.00" and parses
        // as 0.0, while "12.5" is parsed as is.
        if(StringUtils.strIsNull(pimoney) || ! StringUtils.isStringIsDouble(pimoney)){
            pimoney="0.00";
        }
        ViewUtils.setTextViewText( viewHolder.tv_tellNum_item_myrescue, StringUtils.getTwoPriceByDouble(Double.valueOf(pimoney)),"");
        String time=JsUtils.getValueByName("pitime",object);
        // changeTimeType runs only on a non-null time, with format code 2; a null time is passed
        // on unchanged.
        time=time==null?time: StringUtils.changeTimeType(time,2);
        ViewUtils.setTextViewText(viewHolder.tv_time_item_myrescue,time," ");

        String imgurl="drawable://" + R.drawable.check_yes;
        //默认已支付
        imageLoader.displayImage(imgurl, viewHolder.iv_type_imr, options);
        viewHolder.tv_typemsg_imr.setText("已支付");

    }
    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    /**
     * Caches one row's child views. getView assigns the fields directly, and there are no
     * accessors.
     */
    class viewHolder {
        private CircleImageView image_item_myrescue=null;
        private TextView tv_nickname_item_myrescue=null;
        private TextView tv_tellNum_item_myrescue=null;
        private TextView tv_time_item_myrescue=null;

        //支付状态的文字和图标
        private TextView tv_typemsg_imr=null;
        private ImageView iv_type_imr=null;
    }
}
