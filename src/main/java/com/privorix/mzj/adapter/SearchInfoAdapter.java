/*
 * Binds a JSONArray of search results to list rows and can grow that array as more results arrive.
 * getView inflates item_sreachinfo only for rows the list has not recycled, caches child views in
 * a viewHolder tag, and calls setMsg. setMsg fills the image, name, start time, description and
 * phone value on every bind. A null array is allowed: getCount reports 0, and addJsonArray creates
 * an empty array before appending.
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

public class SearchInfoAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;
    private ImageLoader imageLoader;

    public SearchInfoAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.imageLoader=ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list can be attached before any results exist.
        return jsonArray==null?0:jsonArray.length();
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
        if(null==view){
            viewHolder=new viewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_sreachinfo, null);
            viewHolder.image_item_sreachinfor=(ImageView)view.findViewById(R.id.image_item_sreachinfor);
            viewHolder.tv_nickname_item_sreachinfor=(TextView)view.findViewById(R.id.tv_nickname_item_sreachinfor);
            viewHolder.tv_tellNum_item_sreachinfor=(TextView)view.findViewById(R.id.tv_tellNum_item_sreachinfor);
            viewHolder.tv_publishTime_item_sreachinfor=(TextView)view.findViewById(R.id.tv_publishTime_item_sreachinfor);
            viewHolder.tv_inforContent_item_sreachinfor=(TextView)view.findViewById(R.id.tv_inforContent_item_sreachinfor);
            view.setTag(viewHolder);
        }
        viewHolder=(viewHolder)view.getTag();
        JSONObject object=JsUtils.getJsobjectByPosition(jsonArray,i);

        setMsg(viewHolder,object);
        return view;
    }

    private void setMsg( viewHolder viewHolder,JSONObject object) {
        // Display options are fetched from AppConfig on each bind, with icon_err as the drawable
        // argument, instead of being built once in the constructor.
        imageLoader.displayImage(JsUtils.getValueByName("img",object),viewHolder.image_item_sreachinfor, AppConfig.getImagloaderOptions(R.drawable.icon_err));
        viewHolder.tv_nickname_item_sreachinfor.setText(JsUtils.getValueByName("pname",object));
        // The start time is converted with format code 1; this call passes no extra literal.
        ViewUtils.setTextViewText(viewHolder.tv_publishTime_item_sreachinfor,
                StringUtils.changeTimeType(JsUtils.getValueByName("pstarttime",object),1));
        ViewUtils.setTextViewText(viewHolder.tv_inforContent_item_sreachinfor,JsUtils.getValueByName("pdescription",object),"默认的描述");
        // The phone value comes from JsUtils.getPhoneValueByName on pumobile, not the
        // getValueByName used for the other fields.
        ViewUtils.setTextViewText(viewHolder.tv_tellNum_item_sreachinfor,JsUtils.getPhoneValueByName("pumobile",object),"136****1111");
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public void addJsonArray(JSONArray jsonArray) {
        // The array is created first, even when the argument is null, so getJsonArray returns
        // non-null after any call.
        if(this.jsonArray==null){
            this.jsonArray=new JSONArray();
        }
        if(jsonArray==null){
            return;
        }
        //逐条追加，而不是把整个数组作为一项
        for(int index=0;index<jsonArray.length();index++){
            // Each element is appended on its own. For example, 10 existing items plus a page of 5
            // give 15, with the new ones at indices 10 to 14. addJsonArray does not call
            // notifyDataSetChanged.
            this.jsonArray.put(jsonArray.opt(index));
        }
    }

    class viewHolder {
        private ImageView image_item_sreachinfor=null;
        private TextView tv_nickname_item_sreachinfor=null;
        private TextView tv_tellNum_item_sreachinfor=null;
        private TextView tv_publishTime_item_sreachinfor=null;
        private TextView tv_inforContent_item_sreachinfor=null;
    }
}
