/*
 * Shows an adapter-backed list as a popup laid over an anchor view, with a title row, and forwards
 * choices to an outside item listener. The first showPopupwindow call builds the popup, so
 * setAdapter has to come before it for the list to get an adapter. The list takes the anchor's
 * width and shows at most maxnum rows of height. A tap on a row or on the title closes the popup
 * and forwards the choice with the anchor as the view; the title passes position and id -1.
 * Showing dims the window to 0.5, and onDismiss restores it.
 */
package com.privorix.mzj.customView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privorix.mzj.R;

public class CustomPopupWindow implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;
    private BaseAdapter adapter;
    private ListView listView;
    private View listparent;
    private AdapterView.OnItemClickListener itemClickListener;
    private View clickView;
    private TextView tv_city_searchlist;
    /**
     * Caps the rows shown at once; longer lists scroll inside that fixed height.
     */
    private int maxnum;

    public CustomPopupWindow(Context context, int maxnum) {
        this.context = context;
        this.maxnum = maxnum;
    }

    /**
     * v must already be laid out, because getWidth is 0 before layout. The params cast requires
     * the ListView to sit inside a LinearLayout.
     */
    private PopupWindow creatPopupWindow(View v) {
        listparent = LayoutInflater.from(context).inflate(R.layout.searchmsg_listview, null);
        listView = (ListView) listparent.findViewById(R.id.lv_show_searchmsg);
        tv_city_searchlist = (TextView) listparent.findViewById(R.id.tv_city_searchlist);
        tv_city_searchlist.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The adapter is read once, here; a setAdapter call after the first show does not reach
        // the list.
        listView.setAdapter(adapter);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        params.width = v.getWidth();
        params.height = getPopupwindowHeight();
        listView.setLayoutParams(params);

        PopupWindow pw = new PopupWindow(listparent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pw.setAnimationStyle(R.style.uptoDown);
        pw.setOnDismissListener(this);
        return pw;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;    //0.0-1.0
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Once the popup exists, also recomputes the list height for the adapter's new count. Before
     * the first show, only the adapter is notified.
     */
    public void notifyDataSetInvalidated() {
        adapter.notifyDataSetInvalidated();
        if (popupWindow != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
            params.height = getPopupwindowHeight();
            listView.setLayoutParams(params);

            listparent.invalidate();
        }
    }

    /**
     * Example: with search_item_h of 40px and maxnum 5, three items give 120px and eight items
     * give 200px. With no adapter the height is a fixed 20px.
     */
    private int getPopupwindowHeight() {
        int height;
        if (adapter == null) {
            height = 20;
        } else {
            int itemheight = context.getResources().getDimensionPixelOffset(R.dimen.search_item_h);
            height = (adapter.getCount() < maxnum) ? (adapter.getCount() * itemheight) : (maxnum * itemheight);
        }
        return height;
    }

    /*
    * 显示popupwindow
    * */
    public void showPopupwindow(View v, String title) {
        if (popupWindow == null) {
            popupWindow = creatPopupWindow(v);
        }
        if (!popupWindow.isShowing()) {
            clickView = v;
            tv_city_searchlist.setText(title);
            // An offset of minus the anchor height moves the popup's top up to the anchor's top,
            // so the popup covers the anchor.
            popupWindow.showAsDropDown(v, 0, -v.getHeight());
            backgroundAlpha(0.5f);
        }
    }
    /*
      * 隐藏popupwindow
      * */
    public void hidePopupwindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        backgroundAlpha(1.0f);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            hidePopupwindow();
            // parent is passed as null, so the listener must not use it; the anchor view takes the
            // place of the tapped row.
            itemClickListener.onItemClick(null, clickView, position, id);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_city_searchlist:
                if (itemClickListener != null) {
                    hidePopupwindow();
                    itemClickListener.onItemClick(null, clickView, -1, -1);
                }
                break;
        }
    }
}
