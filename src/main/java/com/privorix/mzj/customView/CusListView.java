/*
 * Wraps a ListView in a SwipeRefreshLayout for pull-down refresh and automatic next-page loading,
 * and reports both to a cuslistViewCallBack. Three flags guard requests: isUp while a refresh
 * runs, isloader while a page load runs, and isMoreData for whether more pages may be asked for.
 * onScroll starts a page load near the end of the list and onRefresh starts a refresh. The caller
 * ends each one with the matching Suss or Fial method or with notifyDataSetChanged. The listeners
 * are only attached by setCuslistViewCallBack.
 */
package com.privorix.mzj.customView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.mzj.R;

/*
*上拉刷新
 */

public class CusListView extends RelativeLayout implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private BaseAdapter baseAdapter;
    private cuslistViewCallBack cuslistViewCallBack;
    private ListView lv_cuslistview;
    private SwipeRefreshLayout srfl_cuslistview;
    private Context context;
    /**
     * Row count when the last page load started, or after the last successful refresh.
     */
    private int oldcount;
    /**
     * Stays false until the task posted in viewInit runs, so onScroll ignores calls made before
     * then.
     */
    private boolean isview;
    private boolean isUp;
    private boolean isloader;
    private TextView tv_msg_cuslistviewprogress;
    private int page;
    private boolean isMoreData;
    /**
     * One-shot flag for the no-more-data toast. It is cleared after showing and set again by
     * onRefresh.
     */
    private boolean daley;

    public CusListView(Context context) {
        this(context, null);
    }

    public CusListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CusListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        viewInit();
    }

    private void viewInit() {
        isview = false;
        oldcount = 0;
        daley=true;
        isUp = false;
        isloader = false;
        isMoreData = true;
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_cuslistview, this, false);//静态方法加载View
        srfl_cuslistview = (SwipeRefreshLayout) rl.findViewById(R.id.srfl_cuslistview);
        lv_cuslistview = (ListView) rl.findViewById(R.id.lv_cuslistview);
        tv_msg_cuslistviewprogress = (TextView) rl.findViewById(R.id.tv_msg_cuslistviewprogress);
        addView(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The task runs on the UI thread after the current pass, which is what switches on scroll
        // handling.
        post(new Runnable() {
            @Override
            public void run() {
                isview = true;
            }
        });
    }

    public boolean isDaley() {
        return daley;
    }

    public void setDaley(boolean daley) {
        this.daley = daley;
    }

    public boolean isview() {
        return isview;
    }

    public void setIsview(boolean isview) {
        this.isview = isview;
    }

    public boolean isloader() {
        return isloader;
    }

    public void setIsloader(boolean isloader) {
        this.isloader = isloader;
    }

    private void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        srfl_cuslistview.setOnRefreshListener(onRefreshListener);
    }

    public void setLoaderMsg(CharSequence charSequence) {
        tv_msg_cuslistviewprogress.setText(charSequence);
    }

    public void setAdapter(BaseAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
        lv_cuslistview.setAdapter(this.baseAdapter);
    }

    public void notifyDataSetChanged() {
        // Each finish method clears its own flag, so both flags are false by the check below. The
        // adapter is then notified there as well, twice in all when a flag was set.
        if (isloader()) {
            loaderDataSuss();
        }
        if (isUp()) {
            upDataSuss();
        }
        if (isUp() || isloader()) {
        } else {
            baseAdapter.notifyDataSetChanged();
        }
    }

    /*
    * 加载下一页的，数据获取成功，
     */
    public void loaderDataSuss() {
        baseAdapter.notifyDataSetChanged();
        setIsloader(false);
    }

    /*
    * 加载下一页数据获取失败
     */
    public void loaderDataFial() {
        setIsloader(false);
    }

    /*
    * 加载更新的数据成功
     */
    public void upDataSuss() {
        if (srfl_cuslistview.isRefreshing()) {
            srfl_cuslistview.setRefreshing(false);
        }
        // After a refresh, oldcount holds the new row count.
        oldcount = baseAdapter.getCount();
        baseAdapter.notifyDataSetChanged();
        setUp(false);
    }

    /*
    * 加载更新的数据失败
     */
    public void upDataFial() {
        if (srfl_cuslistview.isRefreshing()) {
            srfl_cuslistview.setRefreshing(false);
        }
        setUp(false);
    }

    private void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        lv_cuslistview.setOnItemClickListener(onItemClickListener);
    }

    private void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        lv_cuslistview.setOnScrollListener(onScrollListener);
    }

    public void setCuslistViewCallBack(com.privorix.mzj.customView.CusListView.cuslistViewCallBack cuslistViewCallBack) {
        this.cuslistViewCallBack = cuslistViewCallBack;
        setOnItemClickListener(this.cuslistViewCallBack);
        setOnRefreshListener(this);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isview()) {
            // An empty list switches paging off. No page load starts again until
            // setMoreData(true).
            if (totalItemCount == 0) {
                setMoreData(false);
            } else {
                // Fires when fewer than four rows remain below the last visible one. With 20 rows
                // and 6 visible, first row 10 gives 20 > 20, no load; first row 11 gives 21 > 20,
                // load.
                if (!isUp() && ((firstVisibleItem + visibleItemCount + 4) > totalItemCount) && cuslistViewCallBack != null && !isloader() && isMoreData) {
                    setIsloader(true);
                    setUp(false);
                    // A page load takes over from any refresh spinner so the two do not show at
                    // once.
                    if (srfl_cuslistview.isRefreshing()) {
                        srfl_cuslistview.setRefreshing(false);
                    }
                    // The callback gets the row count at the start of the load, for example 20,
                    // which it can use as the offset of the next page.
                    oldcount = totalItemCount;
                    cuslistViewCallBack.onloaderPageDown(oldcount);
                }
                //下拉，显示已经加载完毕
                if (!isMoreData && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    // Shows the toast once when the end is reached with no more data, until the
                    // next refresh resets daley.
                    if (daley) {
                        daley=false;
                        new CustomToast(context).showLongMsg("没有更多的数据！");
                    }
                }
            }
        }
    }

    public boolean isUp() {
        return isUp;
    }

    public void setUp(boolean up) {
        isUp = up;
    }

    @Override
    public void onRefresh() {
        // A refresh already in progress ignores further pulls. Starting one drops the page-load
        // flag, so paging can resume once the refresh ends.
        if (!isUp()) {
            setUp(true);
            setIsloader(false);
            if (this.cuslistViewCallBack != null) {
                daley=true;
                cuslistViewCallBack.onRefresh();
            }
        }
    }

    public void setMoreData(boolean moreData) {
        isMoreData = moreData;
    }

    /**
     * The callback also serves as the list's item-click listener.
     */
    public interface cuslistViewCallBack extends AdapterView.OnItemClickListener {
        void onRefresh();

        void onloaderPageDown(int count);
    }
}
