/*
 * Lists the signed-in user's volunteer activities in a paged, pull-to-refresh list and opens an
 * activity's detail page from a row. onCreate runs dataInit, then viewInit (which already requests
 * page 1), then listenerInit and data_viewInit. getDataByUrl's callback merges rows into jsonArray
 * and calls data_viewInit, which hands them to the adapter only once both ishtml and isdata are
 * set. Page-down, refresh and netCon all reissue getDataByUrl. A row tap stores a PayMsgBean in
 * AppConfig, where PayMsgActivity later reads it, and then loads the detail page.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.adapter.MyVolunteerAdapter;
import com.privorix.mzj.customView.CusListView;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.customView.PayMsgBean;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.Net;
import com.privorix.mzj.utils.Profiles;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.utils.ToasUtils;
import com.privorix.mzj.webInit.RecognitionUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyVolunteerActivity extends BaseActivity implements Init,View.OnClickListener, AdapterView.OnItemClickListener, CusListView.cuslistViewCallBack {

    private CusListView xlv_myvolunteer;
    private ImageView img_myvolunteer_back;
    private MyVolunteerAdapter myVolunteerAdapter;

    private JSONArray jsonArray;

    /**
     * isdata becomes true once a response has been handled, and ishtml once listeners are wired.
     * isloader is true after a code 0 or 18 answer and false after a shown failure; netCon sends
     * nothing while it is true.
     */
    private boolean isdata, ishtml,isloader;
    private Loader loader;
    /**
     * Holds the page last requested or answered; setJsonArray reads it to choose between replacing
     * and appending rows.
     */
    private int page;
    private CustomToast customtoast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvolunteer);
        myOncreate(savedInstanceState);

        dataInit();
        viewInit();
        listenerInit();
        // If the request sent from viewInit was answered before listenerInit set ishtml,
        // data_viewInit skipped it, so this call covers that case.
        data_viewInit();

    }


    @Override
    protected void netCon() {

        // State 0 stops the spinner and shows a toast asking the user to check the network,
        // without sending a request.
        if (Net.getNetworkState(this) == 0) {

            getCusLoaderDialog().stopProgress();

            new CustomToast(this).showShortMsg("请检查网络状态！");
        } else {
            // Reloads the current page only while no load has succeeded.
            if(!isloader){
                getDataByUrl(page);
            }

        }
    }


    @Override
    public void dataInit() {
        isdata = false;
        ishtml = false;
        isloader=false;
        page=1;
        loader = new Loader(this);
        jsonArray = new JSONArray();
    }


        /**
         * The parameter shadows the field, and the callback reads the parameter, so each answer is
         * tied to the page it asked for.
         */
        private void getDataByUrl(int page) {
        this.page = page;
        Map<String, String> map = new HashMap<String ,String >();
        map.put("page", String.valueOf(page));
        map.put("token", CustomApp.getToken());
        loader.setLoaderType(Loader.DEFLAUT);
        loader.loader("/app/Userapp/my_act.json", map, "arr", Profiles.dataTime, new ReListener(this) {
            @Override
            public boolean result(int code, boolean iscache, Object result, String allResult) {
                TestUtils.sys("------------------->"+result.toString());
                TestUtils.sys("------------------->"+code);
                if (code == 0) {
                    isdata = true;
                    isloader=true;
                    // Code 0 sets more-data true and takes the rows. Code 18 sets it false and
                    // leaves the current rows untouched.
                    xlv_myvolunteer.setMoreData(true);
                    // Rows of the page this answer is for, though a refresh may have asked for page 1 since.
                    MyVolunteerActivity.this.page = page;
                    setJsonArray((JSONArray) result);
                    data_viewInit();
                } else if(code==18){
                    isdata = true;
                    isloader=true;
                    xlv_myvolunteer.setMoreData(false);
                    data_viewInit();
                }
                else{
                    // Any other code counts as failure. The list updates only when isshow accepts
                    // this loader type and cache flag, and isloader goes back to false so netCon
                    // can try again.
                    if (isshow(loader.getLoaderType(), iscache)) {
                        isdata = true;
                        isloader=false;
                        data_viewInit();
                    }
                    return false;
                }
                return true;}
        });
    }


    /**
     * A page of 1 or lower replaces the array, so a refresh drops the old rows; later pages are
     * merged into the existing array by JsUtils.
     */
    public void setJsonArray(JSONArray jsonArray) {
        if (page <= 1) {
            this.jsonArray = jsonArray;
        } else {
            JsUtils.putJsonArrayToJsonArray(this.jsonArray,jsonArray);
        }

    }

    @Override
    public void viewInit() {
        img_myvolunteer_back = (ImageView)findViewById(R.id.img_myvolunteer_back);
        xlv_myvolunteer = (CusListView)findViewById(R.id.xlv_myvolunteer);
        // The adapter starts with dataInit's empty array. data_viewInit passes it the current
        // array after each load, which matters because setJsonArray swaps the array object on page
        // 1.
        myVolunteerAdapter = new MyVolunteerAdapter(this 	                               , jsonArray);
        xlv_myvolunteer.setAdapter(myVolunteerAdapter);
        customtoast = new CustomToast(this);
        getDataByUrl(1);
    }

    @Override
    public void listenerInit() {
        this.img_myvolunteer_back.setOnClickListener(this);
        this.xlv_myvolunteer.setCuslistViewCallBack(this);
        ishtml = true;
    }

    @Override
    public void data_viewInit() {
        // An empty result still stops the spinner and then shows a no-data toast.
        if (ishtml && isdata) {
            getCusLoaderDialog().stopProgress();
            myVolunteerAdapter.setJsonArray(jsonArray);
            this.xlv_myvolunteer.notifyDataSetChanged();
            if (jsonArray.length()==0) {
                customtoast.showShortMsg("没有数据！");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-shows the progress dialog, anchored to the back button, on each focus gain until the
        // first response is handled.
        if (hasFocus && !isdata) {
            getCusLoaderDialog().startProgress(this.img_myvolunteer_back);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_myvolunteer_back:
                finishOperation();
                break ;
        }
    }

    @Override
    protected boolean finishOperation() {
        finish();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Users who are not signed in go to LoginActivity. Signed-in users without a nickname or
        // phone go to complete their profile first, because both values go into the payment bean.
        if (CustomApp.isLogin()) {

            String username = JsUtils.getValueByName("unickname", CustomApp.getUserMsg());
            String userphone = JsUtils.getPhoneValueByName("umobile", CustomApp.getUserMsg());

            if (StringUtils.strIsNull(username) || StringUtils.strIsNull(userphone)) {

                CustomToast customToast = new CustomToast(this);
                customToast.showLongMsg("捐款前，请完善您的信息。");

                AppConfig.transActivity(this,UserCompMsgActivity.class,false);

            } else {

                // The row is read from the adapter's own array, so the position matches what the
                // adapter shows.
                JSONObject jsonObject = JsUtils.getJsobjectByPosition(myVolunteerAdapter.getJsonArray(),position);

                String acid = JsUtils.getValueByName("acid", jsonObject);
                String title = JsUtils.getValueByName("acname", jsonObject);

                if (StringUtils.strIsNull(acid) || StringUtils.strIsNull(title)) {

                    ToasUtils.toastShort(this, "数据错误！");

                } else {

                    // The title is URL-decoded only for the page title below; the bean keeps the
                    // raw acname.
                    AppConfig.setPayMsgBean(new PayMsgBean("", title, username, userphone, acid));


                    Map<String, String> map = new HashMap<>();

                    map.put("acid", acid);
                    map.put("token", CustomApp.getToken());

                    // DataUrl carries the page path, the JSON endpoint that receives acid and
                    // token, and two further keys; RecognitionUrl.loadingUrl opens the same page
                    // path with it.
                    DataUrl dataUrl = new DataUrl("/pro/home/act_info.html", "/app/homeapp/act_info.json", "Home.act_info.V.create", "ob");

                    dataUrl.setTitle(StringUtils.urlDecodingUtf8(title));
                    dataUrl.setDatamap(map);

                    RecognitionUrl.loadingUrl(this, "/pro/home/act_info.html", dataUrl);

                }

            }

        } else {

            AppConfig.transActivity(this,LoginActivity.class,false);

        }
    }

    @Override
    public void onloaderPageDown(int count) {

        // 每页 15 条，按已加载条数计算下一页
        int page = (int) Math.ceil(count / 15.0) + 1;

        // Example: a count of 30 gives ceil(2.0)+1, which is page 3; a count of 0 gives page 1.
        getDataByUrl(page);

    }

    @Override
    public void onRefresh() {
        TestUtils.sys("下拉刷新...");

        // Page 1 makes setJsonArray replace the rows instead of appending to them.
        getDataByUrl(1);
    }
}
