/*
 * Shows a paged list of messages that can be filtered by town and type, and opens a message's
 * detail page when a row is tapped. onCreate runs dataInit, which sets the flags, builds the
 * shared filter map with tid and tyid at "0" and requests the town and type lists. It then runs
 * viewInit, which binds the list adapter, requests page 1 and builds both popups, and then
 * listenerInit and data_viewInit. The popups write their choice into map. The search button and
 * the list's refresh and page-down callbacks all send that same map to loaderdataByMap, whose
 * callback merges rows into jsonArray and pushes them to the adapter once isdata and isview are
 * both set.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.adapter.SearchInfoAdapter;
import com.privorix.mzj.adapter.SearchmsgAdapter;
import com.privorix.mzj.customView.CusListView;
import com.privorix.mzj.customView.CustomPopupWindow;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.customView.PayMsgBean;
import com.privorix.mzj.loader.BaseHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.Net;
import com.privorix.mzj.utils.Profiles;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.webInit.RecognitionUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchInfoActivity extends BaseActivity implements Init ,View.OnClickListener , AdapterView.OnItemClickListener , CusListView.cuslistViewCallBack{
    private CusListView xlv_searchinfo;
    private ImageView img_searchinfo_back;
    private SearchInfoAdapter searchInfoAdapter;
    private JSONArray jsonArray;
    private Loader loaderTown,loaderMsg;
    private JSONArray names;
    private JSONArray typeList;
    private SearchmsgAdapter searchmsgAdapter;
    private SearchmsgAdapter typeAdapter;
    private CustomPopupWindow customPopupWindow_type;
    private CustomPopupWindow customPopupWindow_city;
    private TextView tv_city_search,tv_type_search;
    private Map<String,String> map;
    private ImageView iv_search_searchinfo;
    /**
     * ZERO is passed as the message loader's type and ONE as the page a new search starts from.
     */
    private static final int ZERO=0,ONE=1;
    /**
     * isdata: a message answer has been handled. isloader: the last message request ended with
     * code 0 or 18, so netCon does not send it again. isview: the views exist. towndata and
     * typedata: the popups may open.
     */
    private boolean isdata,isloader,isview,towndata,typedata;
    /**
     * Page of the last message request, set when it is sent and again by a code-0 answer;
     * setJsonArray reads it to choose between replacing and appending, and netCon requests it
     * again.
     */
    private int page;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchinfo);
        myOncreate(savedInstanceState);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }
    @Override
    public void dataInit() {
        isdata = false;
        isloader=false;
        isview = true;
        towndata = false;
        typedata = false;
        jsonArray = new JSONArray();
        loaderTown = new Loader(this);
        loaderMsg = new Loader(this);
        map = new HashMap<>();
        // Both filters start at "0", and choosing a popup's reset entry puts "0" back.
        map.put("tid","0");
        map.put("tyid","0");
        // The town request starts before any view is found, so its answer may come before or after
        // the popups are built; onClick reconciles the popup adapters with names and typeList
        // either way.
        gettownData();

    }
    private void gettownData() {
        loaderTown.setLoaderType(LoaderTypeManager.getUrlType(BaseHttp.dataUrl("/app/homeapp/town.json", null)));
        // The data of this answer is cast to JSONObject below, while the message request passes
        // "arr" and casts its data to JSONArray.
        loaderTown.loader("/app/homeapp/town.json", null, "ob", -1L, new ReListener(this) {
            @Override
            public boolean result(int code, boolean isCache, Object data, String allValue) {
                boolean result = true;
                TestUtils.sys("------------------->" + allValue);
                TestUtils.sys("------------------->" + data.toString());
                if (code == 0) {
                    JSONObject jsonObject = (JSONObject) data;
                    // Town and type lists both come from this one object, so one answer enables
                    // both popups.
                    names = JsUtils.getjsonArrayByName("town", jsonObject);
                    typeList = JsUtils.getjsonArrayByName("type", jsonObject);
                    towndata = true;
                    typedata=true;
                } else {
                    // On any other result code, the popups are enabled only when isshow allows it
                    // for this loader type and cache flag.
                    if (isshow(loaderTown.getLoaderType(), isCache)) {
                        towndata = true;
                        typedata=true;
                    }
                    result = false;
                }
                return result;
            }
        });
    }


    /**
     * Every caller passes the shared map field, so the page written here stays in it alongside the
     * tid and tyid the popups last set.
     */
    private void loaderdataByMap(Map<String, String> map, final int page) {
        this.page=page;
        map.put("page",page+"");
        loaderMsg.setLoaderType(ZERO);
        loaderMsg.loader("/app/Homeapp/get_message.json", map, "arr", Profiles.dataTime, new ReListener(this) {
            @Override
            public boolean result(int code, boolean isCache, Object data, String allValue) {
                boolean result = true;
                TestUtils.sys("------------------->" + allValue);
                TestUtils.sys("------------------->" + data.toString());
                if (code == 0) {
                    isdata=true;
                    isloader = true;
                    // Result code 0 turns more-data on and replaces or appends the rows. Code
                    // 18 turns it off and keeps the current rows.
                    xlv_searchinfo.setMoreData(true);
                    // Rows of the page this answer is for, though a refresh may have asked for page 1 since.
                    SearchInfoActivity.this.page = page;
                    setJsonArray((JSONArray) data);
                    data_viewInit();
                } else if (code==18){
                    isdata=true;
                    isloader = true;
                    xlv_searchinfo.setMoreData(false);
                    data_viewInit();

                } else {
                    // isloader turns false here, which lets netCon send the same page again when
                    // the network comes back.
                    if (isshow(loaderMsg.getLoaderType(), isCache)) {
                        isdata=true;
                        isloader = false;
                        data_viewInit();
                    }
                    result = false;
                }
                return result;
            }
        });
    }

    /**
     * Page 1 or lower replaces the rows with the new array object; later pages append in place.
     * Example: page 1 with 15 rows gives 15, then page 2 with 15 more gives 30 in the same array.
     */
    public void setJsonArray(JSONArray jsonArray) {
        if (page<=1){
            this.jsonArray = jsonArray;
        }else
            JsUtils.putJsonArrayToJsonArray(this.jsonArray,jsonArray);
    }

    @Override
    public void viewInit() {
        img_searchinfo_back = (ImageView)findViewById(R.id.img_searchinfo_back);
        xlv_searchinfo = (CusListView)findViewById(R.id.xlv_searchinfo);
        // The adapter starts on the empty array from dataInit; data_viewInit hands it the current
        // array each time, since a page-1 answer replaces the object.
        searchInfoAdapter = new SearchInfoAdapter(this,jsonArray);
        xlv_searchinfo.setAdapter(searchInfoAdapter);
        iv_search_searchinfo = (ImageView)findViewById(R.id.iv_search_searchinfo);
        // The first page is requested before listenerInit and before the popups exist; its
        // callback touches only xlv_searchinfo, the list adapter and the progress dialog.
        loaderdataByMap(map,1);
        customPopupWindow_cityViewInit();
        customPopupWindow_typeViewInit();
    }

    private void customPopupWindow_typeViewInit() {
        // If the type list has not arrived yet, the adapter gets an empty array; onClick swaps in
        // typeList once it is loaded.
        if (typeList==null)
            typeList = new JSONArray();
        tv_type_search = (TextView)findViewById(R.id.tv_type_search);
        customPopupWindow_type = new CustomPopupWindow(this,6);
        typeAdapter = new SearchmsgAdapter(this,typeList, "tyname");
        customPopupWindow_type.setAdapter(typeAdapter);

    }

    private void customPopupWindow_cityViewInit() {
        if (names==null)
            names = new JSONArray();
        tv_city_search = (TextView)findViewById(R.id.tv_city_search);
        customPopupWindow_city =new CustomPopupWindow(this,6);
        searchmsgAdapter= new SearchmsgAdapter(this,names, "tname");
        customPopupWindow_city.setAdapter(searchmsgAdapter);
    }

    @Override
    public void listenerInit() {
        img_searchinfo_back.setOnClickListener(this);
        xlv_searchinfo.setCuslistViewCallBack(this);
        tv_city_search.setOnClickListener(this);
        tv_type_search.setOnClickListener(this);
        iv_search_searchinfo.setOnClickListener(this);
        customPopupWindow_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position -1 is handled as the reset choice: the label goes back to
                // Profiles.typesearch and tyid to "0". A choice changes only map and the label;
                // the list reloads when the search button is pressed.
                if (position==-1){
                    tv_type_search.setText(Profiles.typesearch);
                    map.put("tyid","0");
                }else {
                    JSONArray jsonArray = typeAdapter.getJsonArray();
                    JSONObject jsobjectByPosition = JsUtils.getJsobjectByPosition(jsonArray, position);
                    String tname = JsUtils.getValueByName("tyname", jsobjectByPosition);
                    String tid = JsUtils.getValueByName("tyid", jsobjectByPosition);
                    // An entry without a name leaves both the filter and the label unchanged.
                    if (!StringUtils.strIsNull(tname)) {
                        map.put("tyid", tid);
                        tv_type_search.setText(tname);
                    }
                }

            }
        });
        customPopupWindow_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TestUtils.sys("--------------->"+position);
                if (position==-1){
                    tv_city_search.setText(Profiles.citytitle);
                    map.put("tid","0");
                }else {
                    JSONArray jsonArray = searchmsgAdapter.getJsonArray();
                    JSONObject jsobjectByPosition = JsUtils.getJsobjectByPosition(jsonArray, position);
                    String tname = JsUtils.getValueByName("tname", jsobjectByPosition);
                    String tid = JsUtils.getValueByName("tid", jsobjectByPosition);
                    if (!StringUtils.strIsNull(tname)) {
                        map.put("tid", tid);
                        tv_city_search.setText(tname);
                    }
                }


            }
        });
        isview = true;
    }
    @Override
    public void data_viewInit() {
        // Has no effect until an answer has set isdata, so the call at the end of onCreate does
        // nothing unless an answer was already handled; each later answer calls it again.
        if (isdata&&isview){
            getCusLoaderDialog().stopProgress();
            searchInfoAdapter.setJsonArray(jsonArray);
            xlv_searchinfo.notifyDataSetChanged();
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The progress dialog, anchored on the back image, is shown only while no message answer
        // has been handled.
        if (hasFocus&&!isdata){
            getCusLoaderDialog().startProgress(img_searchinfo_back);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_searchinfo_back:
                finishOperation();
                break;
            case R.id.tv_city_search:
                if (towndata){
                    // Compares by identity: a town answer that came after the popup was built
                    // replaced names with a new array, so the adapter is pointed at it before the
                    // popup opens.
                    if (searchmsgAdapter.getJsonArray()!=names) {
                        searchmsgAdapter.setJsonArray(names);
                        searchmsgAdapter.notifyDataSetChanged();
                    }
                    customPopupWindow_city.showPopupwindow(view, Profiles.citytitle);
                }else
                    new CustomToast(this).showShortMsg("加载镇名失败！请重试！");
                break;
            case R.id.tv_type_search:
                if (typedata){
                    if (typeAdapter.getJsonArray()!=typeList){
                        typeAdapter.setJsonArray(typeList);
                        typeAdapter.notifyDataSetChanged();
                    }
                    customPopupWindow_type.showPopupwindow(view,Profiles.typesearch);
                }else
                    new CustomToast(this).showShortMsg("加载类型失败！请重试！");
                break;
            case R.id.iv_search_searchinfo:
                    // A new search starts at page 1, so setJsonArray replaces the rows instead of
                    // appending.
                    getCusLoaderDialog().startProgress(img_searchinfo_back);
                    loaderdataByMap(map,ONE);
                break;
        }
    }

    @Override
    protected boolean finishOperation() {
        finish();
        return true;
    }

    @Override
    protected void netCon() {
        // A non-zero network state is treated as connected; the last page is requested again only
        // if the previous message request did not end with code 0 or 18.
        if (Net.getNetworkState(this)!=0){
            if (!isloader)
            loaderdataByMap(map,page);
        }else {
            getCusLoaderDialog().stopProgress();
            new CustomToast(this).showShortMsg("请检查网络状态！");
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A nickname and a mobile number in the user data are required first; without either, the
        // user is sent to UserCompMsgActivity.
        String value = JsUtils.getValueByName("unickname", CustomApp.getUserMsg());
        String phoneValueByName = JsUtils.getPhoneValueByName("umobile", CustomApp.getUserMsg());
        if (!StringUtils.strIsNull(value)&&!StringUtils.strIsNull(phoneValueByName)){
            String pid = JsUtils.getValueByName("pid", JsUtils.getJsobjectByPosition(jsonArray, position));
            String pname = JsUtils.getValueByName("pname", JsUtils.getJsobjectByPosition(jsonArray, position));
            JSONObject jsobjectByPosition = JsUtils.getJsobjectByPosition(jsonArray, position);
            // Both pid and pname must be present. The row is stored as a PayMsgBean in AppConfig,
            // and its detail page opens with pid and the token as parameters and the URL-decoded
            // pname as title.
            if (jsobjectByPosition!=null&&!StringUtils.strIsNull(pid)&&!StringUtils.strIsNull(pname)){
                AppConfig.setPayMsgBean(new PayMsgBean(pid,pname,value,phoneValueByName,""));
                Map<String ,String> map = new HashMap<String, String>();
                map.put("pid",pid);
                map.put("token", CustomApp.getToken());
                DataUrl dataUrl = new DataUrl("/pro/Home/msg_info.html","/app/homeapp/msg_info.json",
                        "Home.msg_info.V.create", "ob");
                dataUrl.setDatamap(map);
                dataUrl.setTitle(StringUtils.urlDecodingUtf8(pname));
                RecognitionUrl.loadingUrl(this,"/pro/home/msg_info.html",dataUrl);
            }else {
                new CustomToast(this).showLongMsg("数据错误！");
            }
        }else{
            new CustomToast(this).showLongMsg("捐款前，请完善您的信息。");
            AppConfig.transActivity(this, UserCompMsgActivity.class,false);
        }


    }

    @Override
    public void onloaderPageDown(int rdatasNum) {
        // Assumes 15 rows per page. Example: 30 loaded rows give ceil(2.0) + 1 = page 3, and 0
        // rows give page 1, which replaces the list.
        int getdata = 15;
        double loadedPages = rdatasNum / ((double) getdata);
        int page = (int) (Math.ceil(loadedPages) + 1);
        loaderdataByMap(map,page);

    }

    @Override
    public void onRefresh() {
        // Page 1, so the answer replaces the current rows.
        loaderdataByMap(map,1);
    }


}
