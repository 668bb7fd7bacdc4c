/*
 * Home tab that shows an image carousel loaded from the server and a set of buttons that open
 * other screens. Creating the view resets the readiness flags, starts the carousel request, binds
 * the views and listeners and checks for an app update. data_viewInit binds the data only once
 * both the isview and isdata flags are set, and otherwise shows a progress spinner. A connectivity
 * receiver, registered in onCreate and removed in onDestroy, retries the carousel request when the
 * network returns and the previous load did not succeed. The hidden-state and window-focus
 * callbacks start or stop the spinner according to the same two flags.
 */
package com.privorix.mzj.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privorix.mzj.R;
import com.privorix.mzj.activity.BaseActivity;
import com.privorix.mzj.activity.CareActivity;
import com.privorix.mzj.activity.HelpActivity;
import com.privorix.mzj.activity.InfoShowActivity;
import com.privorix.mzj.activity.SearchInfoActivity;
import com.privorix.mzj.activity.VolunteerActivity;
import com.privorix.mzj.adapter.CarouseAdapter;
import com.privorix.mzj.customView.CarouselView;
import com.privorix.mzj.customView.CusLoaderDialog;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.AppUtils;
import com.privorix.mzj.utils.Net;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.webInit.RecognitionUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面
 */
public  class Fragment_Home_new extends Fragment  implements View.OnClickListener {
    private View view;
    //广播
    private CusBroadcastReceiver customBroadcastReceiver;
    /**
     * Set in onCreate so that the first connectivity broadcast received after registration is
     * ignored.
     */
    private boolean isfirst;

    public boolean isLoaderstate() {
        return loaderstate;
    }

    public void setLoaderstate(boolean loaderstate) {
        this.loaderstate = loaderstate;
    }

    public boolean isdata() {
        return isdata;
    }

    public void setIsdata(boolean isdata) {
        this.isdata = isdata;
    }

    public boolean isview() {
        return isview;
    }

    public void setIsview(boolean isview) {
        this.isview = isview;
    }

    //获取数据
    private Loader loader;
    //轮播图
    private CarouselView carouse_pic_homefragment;

    private CarouseAdapter carouseAdapter;
    /**
     * Carousel data; it starts empty in dataInit and is replaced by the server result on success.
     */
    private JSONArray jsonArray;
    // 轮播图数据是否加载成功
    private boolean loaderstate;
    //二区按钮
    private RelativeLayout re_searchinfo,re_care,re_volunteer,re_infoshow,re_help,re_helpproject;

    private boolean isdata,isview;
    private CusLoaderDialog dialog;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered against the activity here and unregistered in onDestroy, so
        // the pair must stay in these two callbacks.
        this.isfirst=true;
        customBroadcastReceiver=new CusBroadcastReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(customBroadcastReceiver,intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. dataInit resets the flags before the request starts, and viewInit
        // must create the adapter before setJSONArray can use it. isview is raised only after the
        // views exist, so data_viewInit binds at this point if the data has already arrived.
        view= inflater.inflate(R.layout.frag_home, container, false);
        dataInit();
        viewInit();
        lisenerInit();
        setIsview(true);
        data_viewInit();
        return view;
    }
    private void viewInit(){
        re_searchinfo= (RelativeLayout) view.findViewById(R.id.re_searchinfo);
        re_care= (RelativeLayout) view.findViewById(R.id.re_care);
        re_volunteer= (RelativeLayout) view.findViewById(R.id.re_volunteer);
        re_infoshow= (RelativeLayout) view.findViewById(R.id.re_infoshow);
        re_help= (RelativeLayout) view.findViewById(R.id.re_help);
        re_helpproject= (RelativeLayout) view.findViewById(R.id.re_helpproject);
        carouse_pic_homefragment= (CarouselView) view.findViewById(R.id.carouse_pic_homefragment);
        // The carousel starts with the empty array and is refilled through setJSONArray once data
        // arrives.
        carouse_pic_homefragment.setCir_ckedurl("drawable://" + R.drawable.cir_cked);
        carouse_pic_homefragment.setCir_ckurl("drawable://" + R.drawable.cir_ck);
        carouseAdapter=new CarouseAdapter(jsonArray,getActivity());
        carouse_pic_homefragment.setPagerAdapter(carouseAdapter);
        carouse_pic_homefragment.startCarousel();
    }
    private void lisenerInit(){
        re_searchinfo.setOnClickListener(this);
        re_care.setOnClickListener(this);
        re_volunteer.setOnClickListener(this);
        re_infoshow.setOnClickListener(this);
        re_help.setOnClickListener(this);
        re_helpproject.setOnClickListener(this);
        // The update check starts here, once per created view.
        checkUpdate();
    }
    private void dataInit(){
        loader=new Loader(getContext());
        dialog=new CusLoaderDialog(getContext());
        setIsdata(false);
        setIsview(false);
        setLoaderstate(false);
        jsonArray=new JSONArray();
        LoaderCarouseData();
    }
    private void checkUpdate() {
        UserHttp.upDateApp(new ReListener(getActivity()) {
            @Override
            public boolean result(int Code, boolean isCache, Object result, String allResult) {
                // On code 0 the result is cast to a JSONObject and passed to AppUtils.upApp; any
                // other code returns false.
                boolean issucess = false;
                TestUtils.sys("checkUpdate----->" + result.toString());
                if (Code == 0) {
                    AppUtils.Singleton(Fragment_Home_new.this.getActivity()).upApp((JSONObject) result, false);
                    issucess = true;
                }
                return issucess;
            }
        });
    }

    /**
     * 获取轮播图数据
     */
    private void LoaderCarouseData(){
        loader.setLoaderType(Loader.DEFLAUT);
        loader.loader("/app/Homeapp/home_img.json"
                ,null,"arr",-1l, new ReListener(getContext()) {
                    @Override
                    public boolean result(int Code, boolean isCache, Object result, String allResult) {
                        boolean  isSuccess=false;
                        TestUtils.sys("---------------------->"+result.toString());
                        // On success the array is stored and both isdata and loaderstate are set,
                        // so netCon will not reload it. On failure, when isshow agrees for this
                        // loader type and cache flag, isdata is still raised so that the spinner
                        // stops and the empty carousel is bound. loaderstate stays false in that
                        // case, so a later reconnect retries the load.
                        if (Code==0){
                            setIsdata(true);
                            setLoaderstate(true);
                            isSuccess=true;
                            jsonArray= (JSONArray) result;
                            data_viewInit();
                        }else {
                            if (isshow( loader.getLoaderType(), isCache)){
                                setIsdata(true);
                                setLoaderstate(false);
                                new CustomToast(Fragment_Home_new.this.getActivity()).showShortMsg("加载失败");
                                data_viewInit();
                            }
                            isSuccess=false;
                        }
                        return isSuccess;
                    }
                });

    }


     /**
      * Pushes an array into the adapter and refreshes the carousel; it needs viewInit to have
      * created both.
      */
     public void setJSONArray(JSONArray jsonArray){
         carouseAdapter.setJsonArray(jsonArray);
         carouse_pic_homefragment.notifyDataSetChanged();
     }
    private void data_viewInit(){
       // Binds only when both flags are true. Otherwise the spinner is shown, anchored on re_care,
       // but only if the activity window has focus.
       if (isview()&&isdata()){
           dialog.stopProgress();
           setJSONArray(jsonArray);
       }else if (getActivity().hasWindowFocus()){
           dialog.startProgress( re_care);
       }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
//            搜索信息
            case R.id.re_searchinfo:
                AppConfig.transActivity(getActivity(),SearchInfoActivity.class,false);
                break;
//            关爱行动
            case R.id.re_care:
                AppConfig.transActivity(getActivity(), CareActivity.class,false);
                break;
//            公益项目
            case R.id.re_helpproject:
                AppConfig.transActivity(getActivity(), HelpActivity.class,false);
                break;
//            信息公示
            case R.id.re_infoshow:
                AppConfig.transActivity(getActivity(), InfoShowActivity.class,false);
                break;
//            义工活动
            case R.id.re_volunteer:
                AppConfig.transActivity(getActivity(), VolunteerActivity.class,false);
                break;
//            公益伙伴
            case R.id.re_help:
                // The page request map and the data request map carry the same cid value. The
                // DataUrl supplies the page and data paths, the script name, the result type arr
                // and the title to RecognitionUrl.loadingUrl.
                Map<String,String > hemap=new HashMap<>();
                hemap.put("cid",String.valueOf(6));
                Map<String,String> datamap=new HashMap<>();
                datamap.put("cid",String.valueOf(6));
                DataUrl hedUrl=new DataUrl("/pro/home/helper.html","/app/homeapp/station_news.json","Homewap.helper.V.create","arr");
                hedUrl.setDatamap(datamap);
                hedUrl.setHtmlmap(hemap);
                hedUrl.setTitle("公益伙伴");
                RecognitionUrl.loadingUrl(getActivity(),"/pro/home/helper.html",hedUrl);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TestUtils.sys("-------------------->"+hidden);
        // Hiding clears the dialog's show flag before stopping it. When the fragment is shown
        // again, the spinner restarts while the data or the view is not ready, as on focus.
        if (hidden){
            dialog.setShow(false);
            dialog.stopProgress();
        }else {
            if (!isdata()||!isview()){
                dialog.startProgress(re_care);
            }
        }

    }

    /**
     * Activity焦点变化时调用
     * @param hasFocus
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        // The spinner runs only while the window is focused and either the data or the view is not
        // ready; losing focus always stops it.
        if (hasFocus) {
            if (!isdata()||!isview()) {
                dialog.startProgress(re_care);
            }
        } else {
            dialog.stopProgress();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(customBroadcastReceiver);
    }
    class CusBroadcastReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast only clears isfirst; later ones call netCon when
            // BaseActivity.isShow is true.
            if (!isfirst&&BaseActivity.isShow){
                netCon();
            }else {
                isfirst=false;
            }
        }
    }

    private void netCon(){
        // 0 表示无网络
        if (Net.getNetworkState(getContext())!= 0){
            if (!isLoaderstate()){
                LoaderCarouseData();
            }
        }else{
            new CustomToast(getContext()).showShortMsg("请检查网络状态！");
        }
    }
}
