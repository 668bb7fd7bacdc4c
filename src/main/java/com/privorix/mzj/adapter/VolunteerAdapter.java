/*
 * Binds a JSON array of user records to rows of an Android list. getCount and getView both read
 * the array in jsonArray, and setJsonArray can swap it. getView reuses recycled rows through a
 * holder stored as the view tag, then setMsg fills that row from the record at the same position.
 * The head image is loaded asynchronously through the shared image loader, which caches in memory
 * and on disk.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolunteerAdapter extends BaseAdapter {
    private JSONArray jsonArray;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * The options show the icon_err drawable while each image loads. The loader is the Universal
     * Image Loader singleton, which must be initialised with init before displayImage can run.
     */
    public VolunteerAdapter(Context context, JSONArray jsonArray) {
        TestUtils.sys("adapter-------------------------------");

        this.context = context;
        this.jsonArray = jsonArray;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_err).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so the adapter can be built before any data arrives.
        return jsonArray == null ? 0 : jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return JsUtils.getJsobjectByPosition(jsonArray, position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not follow a record when the array is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder vh;
        // A row is inflated and its children are looked up only when no recycled view is passed
        // in; keeping the holder in the tag lets reuse skip findViewById.
        if (convertView == null) {
            vh = new viewHolder();
            convertView  = LayoutInflater.from(context).inflate(R.layout.item_volunteer, null);
            vh.tv_topinterval_volunteer= (TextView) convertView.findViewById(R.id.tv_topinterval_volunteer);
            vh.image_item_volunteer=(ImageView)convertView.findViewById(R.id.image_item_volunteer) ;
            vh.tv_projectName_item_volunteer=(TextView)convertView.findViewById(R.id.tv_projectName_item_volunteer);
            vh.tv_level_item_myvolunteer=(TextView)convertView.findViewById(R.id.tv_level_item_myvolunteer);
            vh.tv_publishTime_item_volunteer=(TextView)convertView.findViewById(R.id.tv_publishTime_item_volunteer);
            convertView.setTag(vh);
        }
        // The holder is read back from the tag on both paths, so new and recycled rows are filled
        // the same way.
        vh = (viewHolder) convertView.getTag();
        JSONObject jsonObject= JsUtils.getJsobjectByPosition(jsonArray,position);
        setMsg(vh,jsonObject,position);

        return convertView;
    }


    /**
     * Caches the child views of one row; each inflated row keeps one instance in its tag.
     */
    class viewHolder {
        private TextView tv_topinterval_volunteer;
        private ImageView image_item_volunteer;
        private TextView tv_projectName_item_volunteer;
        private TextView tv_level_item_myvolunteer;
        private TextView tv_publishTime_item_volunteer;
    }

    private void setMsg(viewHolder vh, JSONObject jsonObject, int position) {
        // Only the first row shows the top spacer. The else branch is needed because a recycled
        // row that once sat at position 0 would otherwise keep it visible.
        if(position == 0){
            vh.tv_topinterval_volunteer.setVisibility(View.VISIBLE);
        }else{
            vh.tv_topinterval_volunteer.setVisibility(View.GONE);
        }
        imageLoader.displayImage(JsUtils.getValueByName("uheadimg",jsonObject), vh.image_item_volunteer, options);
        vh.tv_projectName_item_volunteer.setText(JsUtils.getValueByName("unickname",jsonObject));
        vh.tv_level_item_myvolunteer.setText(JsUtils.getValueByName("ulevel",jsonObject)+"星");
        // The raw registration time is reformatted by StringUtils.changeTimeType in mode 1 before
        // display.
        vh.tv_publishTime_item_volunteer.setText(StringUtils.changeTimeType(JsUtils.getValueByName("uregtime",jsonObject),1));
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    /**
     * Only the reference is replaced; the caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

}
