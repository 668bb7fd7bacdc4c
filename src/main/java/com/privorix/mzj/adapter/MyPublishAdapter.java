/*
 * Binds a JSONArray of published entries to list rows, one JSON object per row. getView reuses a
 * recycled row when the list passes one, keeping its child views in a viewHolder stored as the
 * view's tag. setMsg then rewrites the row from the object at that position, including a status
 * icon and label chosen from the pcheck field. One shared ImageLoader and one DisplayImageOptions,
 * built in the constructor, serve both the entry image and the status icon. setJsonArray only
 * swaps the reference and does not call notifyDataSetChanged.
 */
package com.privorix.mzj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPublishAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;
    /**
     * Shared by every image this adapter shows: icon_err is displayed while an image loads, and
     * loaded images are cached both in memory and on disk.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;



    public MyPublishAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.imageLoader=ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_err)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the JSON object at position i as looked up by JsUtils, the same lookup getView
        // uses for binding.
        return JsUtils.getJsobjectByPosition(jsonArray,i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so an id names a slot in the current array rather
        // than a particular entry.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        viewHolder viewHolder;
        // Inflating and looking up child views happen only for a new row; a recycled row already
        // carries its holder in its tag. No parent is passed to inflate, so the root's XML layout
        // params are not applied at this point.
        if(null==view){
            viewHolder=new viewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_mypublish, null);
            viewHolder.image_item_mypublish=(ImageView)view.findViewById(R.id.image_item_mypublish);
            viewHolder.tv_nickname_item_mypublish=(TextView)view.findViewById(R.id.tv_nickname_item_mypublish);
            viewHolder.tv_tellNum_item_mypublish=(TextView)view.findViewById(R.id.tv_tellNum_item_mypublish);
            viewHolder.tv_inforContent_item_mypublish=(TextView)view.findViewById(R.id.tv_inforContent_item_mypublish);
            viewHolder.tv_publishTime_item_mypublish=(TextView)view.findViewById(R.id.tv_publishTime_item_mypublish);

            TextView tv_typemsg_imp=(TextView)view.findViewById(R.id.tv_typemsg_imp);
            ImageView iv_type_imp=(ImageView)view.findViewById(R.id.iv_type_imp);
            viewHolder.setIv_type_imp(iv_type_imp);
            viewHolder.setTv_typemsg_imp(tv_typemsg_imp);
            view.setTag(viewHolder);
        }
        // The holder is read back from the tag on both paths, so fresh and recycled rows share the
        // binding below.
        viewHolder=(viewHolder)view.getTag();
        JSONObject object=JsUtils.getJsobjectByPosition(jsonArray,i);

        setMsg(viewHolder,object,CustomApp.getUserMsg());

        return view;
    }

    /**
     * Every view of the row is set on each call, so a recycled row keeps none of the previous
     * entry's values.
     */
    private void setMsg(viewHolder viewHolder, JSONObject object,JSONObject users) {
        //pcheck: 发布信息的审核状态 -- 0 审核中, 1 审核通过, 2 审核未通过

        String pcheck=JsUtils.getValueByName("pcheck",object);
        // A missing or empty status is treated as 0, under review.
        if(StringUtils.strIsNull(pcheck)){
            pcheck="0";
        }
        // These are the defaults, the check_no icon and the under-review label, and the switch
        // only overrides them. For example, pcheck "1" gives check_yes with 审核通过, "2" keeps
        // check_no with 审核未通过, and any other number such as "3" keeps both defaults.
        String imgurl="drawable://" + R.drawable.check_no;
        String type_msg="审核中";
        switch (Integer.valueOf(pcheck)){
            case 0:
                type_msg="审核中";
                break;
            case 1:
                imgurl="drawable://" + R.drawable.check_yes;
                type_msg="审核通过";
                break;
            case 2:
                type_msg="审核未通过";
                break;
        }
        imageLoader.displayImage(imgurl, viewHolder.getIv_type_imp(), options);
        imageLoader.displayImage(JsUtils.getValueByName("img",object),viewHolder.image_item_mypublish, options);
        viewHolder.getTv_typemsg_imp().setText(type_msg);
        viewHolder.tv_nickname_item_mypublish.setText(JsUtils.getValueByName("pname",object));
        // The mobile value goes to ViewUtils together with the literal 未设置, unlike the plain
        // setText calls used for the name and the description.
        ViewUtils.setTextViewText(viewHolder.tv_tellNum_item_mypublish,JsUtils.getValueByName("mobile", object),"未设置");

        viewHolder.tv_inforContent_item_mypublish.setText(JsUtils.getValueByName("pdescription",object));
        // The start time is converted with format code 1 before it is shown.
        ViewUtils.setTextViewText(viewHolder.tv_publishTime_item_mypublish,StringUtils.changeTimeType(JsUtils.getValueByName("pstarttime",object),1),"默认时间25:61:61");
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    /**
     * Holds the child views of one inflated row, so findViewById runs once per row. The status
     * views are reached through getters and setters; the other views are set directly.
     */
    class viewHolder {
        private ImageView image_item_mypublish=null;
        private TextView tv_nickname_item_mypublish=null;
        private TextView tv_tellNum_item_mypublish=null;
        private TextView tv_inforContent_item_mypublish=null;
        private TextView tv_publishTime_item_mypublish=null;

        //审核状态的图标和文字
        private ImageView iv_type_imp;
        private TextView tv_typemsg_imp;

        public viewHolder() {
        }

        public TextView getTv_typemsg_imp() {
            return tv_typemsg_imp;
        }

        public void setTv_typemsg_imp(TextView tv_typemsg_imp) {
            this.tv_typemsg_imp = tv_typemsg_imp;
        }
        public ImageView getIv_type_imp() {
            return iv_type_imp;
        }

        public void setIv_type_imp(ImageView iv_type_imp) {
            this.iv_type_imp = iv_type_imp;
        }
    }
}
