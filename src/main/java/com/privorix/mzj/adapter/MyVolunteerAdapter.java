/*
 * Binds a JSONArray of entries to list rows, one JSON object per row. getView inflates
 * item_myvolunteer only when no recycled row is given, stores its child views in a viewHolder tag,
 * logs the array size, position and object through TestUtils.sys, and then calls setMsg. setMsg
 * shows the acimg image, the acname name and the actime time, then sets a join-status icon and
 * label from the integer acuin. All image loading shares one ImageLoader and one
 * DisplayImageOptions built in the constructor.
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
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyVolunteerAdapter extends BaseAdapter {


    private Context context;
    private JSONArray jsonArray;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public MyVolunteerAdapter(Context context, JSONArray jsonArray) {
        TestUtils.sys("adapter-------------------------------");
        this.context = context;
        this.jsonArray = jsonArray;
        this.imageLoader=ImageLoader.getInstance();
        // Here icon_err appears only when an image fails to load, unlike the loading placeholder
        // the other list adapters set, and nothing is configured for the loading phase. Loaded
        // images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_err)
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
        // Wiring happens only for a fresh row; the tag lets a recycled row skip inflate and
        // findViewById.
        if(null==view){
            viewHolder=new viewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_myvolunteer, null);
            viewHolder.image_item_myvolunteer=(ImageView)view.findViewById(R.id.image_item_myvolunteer);
            viewHolder.tv_projectName_item_myvolunteer=(TextView)view.findViewById(R.id.tv_projectName_item_myvolunteer);
            viewHolder.tv_publishTime_item_myvolunteer=(TextView)view.findViewById(R.id.tv_publishTime_item_myvolunteer);

            viewHolder.iv_type_imv=(ImageView)view.findViewById(R.id.iv_type_imv);
            viewHolder.tv_typemsg_imv=(TextView)view.findViewById(R.id.tv_typemsg_imv);
                view.setTag(viewHolder);
        }
        // The holder is taken from the tag on both paths, so fresh and recycled rows bind the same
        // way.
        viewHolder=(viewHolder)view.getTag();
        TestUtils.sys("----------------------->"+jsonArray.length());
        TestUtils.sys("----------------------->"+i);
        JSONObject object=JsUtils.getJsobjectByPosition(jsonArray,i);

        TestUtils.sys("MyVolunteer Adapter  object---->>"+object);

        setMsg(viewHolder,object);

        return view;
    }

    private void setMsg( viewHolder viewHolder,JSONObject object) {

        imageLoader.displayImage(JsUtils.getValueByName("acimg",object),viewHolder.image_item_myvolunteer, options);
        viewHolder.tv_projectName_item_myvolunteer.setText(JsUtils.getValueByName("acname",object));
        // The time is converted with format code 2, and the literal "" is passed to ViewUtils
        // alongside it.
        ViewUtils.setTextViewText(viewHolder.tv_publishTime_item_myvolunteer,StringUtils.changeTimeType(JsUtils.getValueByName("actime",object),2), "");


        //acuin为0表示未参加，其余表示已参加
        int joinState=JsUtils.getIntByName("acuin",object);
        String imageurl;
        // Only 0 means not joined; any other value, such as 1 or -1, takes the joined branch with
        // check_yes and 已参加. Both branches set the icon and the label, so a recycled row never
        // keeps the previous row's state.
        if(joinState==0){
            imageurl="drawable://" + R.drawable.check_no;
            imageLoader.displayImage(imageurl, viewHolder.iv_type_imv, options);
            viewHolder.tv_typemsg_imv.setText("未参加");
        }else{
            imageurl="drawable://" + R.drawable.check_yes;
            imageLoader.displayImage(imageurl, viewHolder.iv_type_imv, options);
            viewHolder.tv_typemsg_imv.setText("已参加");
        }
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }


    /**
     * A per-row cache of child views, filled once in getView and reused each time the row is
     * recycled.
     */
    class viewHolder {
        private ImageView image_item_myvolunteer=null;
        private TextView tv_projectName_item_myvolunteer=null;
        private TextView tv_publishTime_item_myvolunteer=null;

        private TextView tv_typemsg_imv=null;
        private ImageView iv_type_imv=null;
    }

}
