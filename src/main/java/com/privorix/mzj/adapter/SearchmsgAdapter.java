/*
 * Shows one text field from each JSON object of an array as a simple list row. The constructor
 * receives the key of that field once and keeps it in name, and getView reads that key from the
 * object at each position. Rows are reused through a searchmsgViewHolder stored as the view's tag,
 * so the TextView lookup runs only when a new row is inflated. setJsonArray only replaces the
 * array reference.
 */
package com.privorix.mzj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privorix.mzj.R;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchmsgAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray;
    //每一项中要显示的字段的key
    private String name;

    public SearchmsgAdapter(Context context, JSONArray jsonArray, String name) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.name = name;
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
        searchmsgViewHolder searchmsgViewHolder;
        // Only a new row is inflated, and it gets a holder built around its single TextView.
        if(null==view){
            view= LayoutInflater.from(context).inflate(R.layout.search_item, null);
            TextView tv_name_searchitem=(TextView)view.findViewById(R.id.tv_name_searchitem);
            searchmsgViewHolder=new searchmsgViewHolder(tv_name_searchitem);
            view.setTag(searchmsgViewHolder);
        }
        searchmsgViewHolder=(searchmsgViewHolder)view.getTag();
        JSONObject object=JsUtils.getJsobjectByPosition(jsonArray,i);
        // this.name is the key given to the constructor; the local name declared here shadows the
        // field and holds the value found under that key.
        String name = JsUtils.getValueByName(this.name, object);
        // The value and the literal 数据错误 go to ViewUtils.setTextViewText together.
        ViewUtils.setTextViewText(searchmsgViewHolder.getTextView(),name,"数据错误");
        return view;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    /**
     * Wraps the row's single TextView; getView builds it with the one-argument constructor.
     */
    class searchmsgViewHolder{
        private TextView textView;

        public searchmsgViewHolder(TextView textView) {
            this.textView = textView;
        }

        public searchmsgViewHolder() {
        }
        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }
    }
}
