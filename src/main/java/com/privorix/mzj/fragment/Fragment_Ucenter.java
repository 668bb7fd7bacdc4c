/*
 * Shows the signed-in user's profile page from the user JSON held in CustomApp: avatar,
 * background, nickname, level, counts, donated money and two unread badges. Each onResume calls
 * getUserMsg, which refetches that JSON through UserHttp when the user is logged in and then
 * repaints through setAllMsg; when logged out it repaints from whatever CustomApp already holds.
 * Clicks pass through onClick and then loginedClick, which sends users who are not logged in to
 * LoginActivity. Changing the avatar or background runs as a chain: a sheet dialog picks the
 * source, CompetenceOperation checks a permission under a request code, applyCompetenceSuss starts
 * the capture, and onActivityResult crops and then uploads, writing the returned URL back into the
 * cached user JSON.
 */
package com.privorix.mzj.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.activity.BaseActivity;
import com.privorix.mzj.activity.LoginActivity;
import com.privorix.mzj.activity.MyPublishActivity;
import com.privorix.mzj.activity.MyRescueActivity;
import com.privorix.mzj.activity.MyVolunteerActivity;
import com.privorix.mzj.activity.SetActivity;
import com.privorix.mzj.activity.UserCompMsgActivity;
import com.privorix.mzj.activity.UserMsgActivity;
import com.privorix.mzj.customView.CircleImageView;
import com.privorix.mzj.customView.CusLoaderDialog;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.DataUrl;
import com.privorix.mzj.customView.SheetDialog;
import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.Camera;
import com.privorix.mzj.utils.CompetenceOperation;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.SDUrl;
import com.privorix.mzj.utils.ScreenUtils;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.utils.ToasUtils;
import com.privorix.mzj.utils.ViewUtils;
import com.privorix.mzj.webInit.RecognitionUrl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements Init so that onCreateView can run the setup hooks in a fixed order, and
 * applyCompetenceBack so that CompetenceOperation can report permission outcomes back here, keyed
 * by the request codes 6, 8, 10 and 11.
 */
public class Fragment_Ucenter extends Fragment implements Init,View.OnClickListener,CompetenceOperation.applyCompetenceBack {
    private View view;
    private CircleImageView img_ucenter_pic,ucenter_sysalert_sign,ucenter_callback_sign;
    private TextView tv_ucenter_nickname, tv_ucenter_donate,
            tv_ucenter_money, tv_ucenter_volunteer;
    private RelativeLayout img_ucenter_modify, re_ucenter_basemsg, re_ucenter_publish, re_ucenter_help,
            re_ucenter_volentee,re_ucenter_callback, re_ucenter_sysalert, re_ucenter_set;
    private ImageView re_ucenter_bg;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Holds the user JSON that the last setAllMsg call read from CustomApp; every field shown on
     * screen is looked up in it by name.
     */
    private JSONObject jsonObject;
    private boolean loader;
    private CompetenceOperation competenceOperation;
    private File headerfile;
    private CusLoaderDialog cusLoaderDialog;
    private CustomToast customtoast;
    private CusBroadcastReceiver customBroadcastReceiver;
    /**
     * True until the receiver's first delivery after onCreateView; that first delivery only clears
     * the flag and does nothing else.
     */
    private boolean isfirst;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_user_center,container,false);
        // Reset on every view creation, so the first connectivity broadcast after this
        // registration is swallowed and only later changes reach the receiver's other branch.
        isfirst = true;
        //初始化广播接收器
        customBroadcastReceiver = new CusBroadcastReceiver();
        //定义一个意图过滤器
        IntentFilter intentFilter=new IntentFilter();
        //为过滤器添加广播Action
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        //注册广播接收
        getActivity().registerReceiver(customBroadcastReceiver,intentFilter);
        // Order matters here: viewInit creates competenceOperation and looks up the views, and
        // listenerInit then dereferences both. Swapping these calls would throw a
        // NullPointerException.
        dataInit();
        viewInit();
        listenerInit();
        return view;
    }

    @Override
    public void dataInit() {
        loader=false;
        cusLoaderDialog = new CusLoaderDialog(getContext());
        imageLoader = ImageLoader.getInstance();
        //显示图片的配置
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.bg_pic).cacheInMemory(true).cacheOnDisk(false).build();
    }

    /**
     * Without login it repaints from the cached JSON. With login it shows progress, requests fresh
     * data with the stored token, and handles the reply by its result code.
     */
    private void getUserMsg(){
        if(!CustomApp.isLogin()){
            setAllMsg();
        }else{
            //开始加载
            cusLoaderDialog.startProgress(tv_ucenter_donate);
            UserHttp.getUserMsg(CustomApp.getToken(), new ReListener(CustomApp.getAppcontext()) {
                @Override
                public boolean result(int code, boolean iscache, Object result, String allResult) {
                    cusLoaderDialog.stopProgress();
                    // Code 0 stores the new JSON and repaints. Code 1 clears both token and user
                    // JSON. Code 35 repaints from the existing cache. Any other code clears only
                    // the token.
                    switch (code){
                        case 0:
                            CustomApp.setUserMsg((JSONObject) result);
                            setAllMsg();
                            break;
                        case 1:
                            // Nothing is repainted on this path, so the old values stay on screen
                            // until setAllMsg runs again. The next onResume finds no login and
                            // repaints from the cleared data.
                            CustomApp.setToken("");
                            CustomApp.setUserMsg(null);
                            break;
                        case 35:
                            setAllMsg();
                            break;
                        default:
                            CustomApp.setToken("");
                            break;
                    }
                    // Every branch returns false; what ReListener does with that value is decided
                    // in ReListener itself.
                    return false;
                }
            });
        }
    }

    @Override
    public void viewInit() {
        img_ucenter_pic = (CircleImageView) view.findViewById(R.id.img_ucenter_pic);
        ucenter_sysalert_sign = (CircleImageView) view.findViewById(R.id.ucenter_sysalert_sign);
        ucenter_callback_sign= (CircleImageView) view.findViewById(R.id.ucenter_callback_sign);
        tv_ucenter_nickname = (TextView) view.findViewById(R.id.tv_ucenter_nickname);
        tv_ucenter_donate = (TextView) view.findViewById(R.id.tv_ucenter_donate);
        tv_ucenter_money = (TextView) view.findViewById(R.id.tv_ucenter_money);
        tv_ucenter_volunteer = (TextView) view.findViewById(R.id.tv_ucenter_volunteer);

        img_ucenter_modify = (RelativeLayout) view.findViewById(R.id.img_ucenter_modify);
        re_ucenter_basemsg = (RelativeLayout) view.findViewById(R.id.re_ucenter_basemsg);
        re_ucenter_publish = (RelativeLayout) view.findViewById(R.id.re_ucenter_publish);
        re_ucenter_help = (RelativeLayout) view.findViewById(R.id.re_ucenter_help);
        re_ucenter_volentee = (RelativeLayout) view.findViewById(R.id.re_ucenter_volentee);
        re_ucenter_callback = (RelativeLayout) view.findViewById(R.id.re_ucenter_callback);
        re_ucenter_sysalert = (RelativeLayout) view.findViewById(R.id.re_ucenter_sysalert);
        re_ucenter_set = (RelativeLayout) view.findViewById(R.id.re_ucenter_set);
        re_ucenter_bg = (ImageView) view.findViewById(R.id.re_ucenter_bg);
        // Created here and not in dataInit, because listenerInit must register this fragment as
        // its callback right after the views are found.
        competenceOperation = new CompetenceOperation();
    }

    @Override
    public void listenerInit() {
        img_ucenter_modify.setOnClickListener(this);
        re_ucenter_basemsg.setOnClickListener(this);
        re_ucenter_publish.setOnClickListener(this);
        re_ucenter_help.setOnClickListener(this);
        re_ucenter_volentee.setOnClickListener(this);
        re_ucenter_callback.setOnClickListener(this);
        re_ucenter_sysalert.setOnClickListener(this);
        re_ucenter_set.setOnClickListener(this);
        img_ucenter_pic.setOnClickListener(this);
        ucenter_callback_sign.setOnClickListener(this);
        // Makes this fragment the receiver of applyCompetenceSuss and applyCompetenceFailure for
        // every permission request made below.
        competenceOperation.setBack(this);
    }

    @Override
    public void data_viewInit() {

    }

    /**
     * Repaints every profile field from CustomApp's user JSON. Missing values fall back to the
     * default image, "请登录", or "0".
     */
    private void setAllMsg(){
        jsonObject = CustomApp.getUserMsg();
        //头像
        loader=false;
        setimg_ucenter_picImag(JsUtils.getValueByName("uheadimg",jsonObject));
        //背景图片
        setRe_ucenter_bgBackground(JsUtils.getValueByName("ubgimg",jsonObject));
        // The third argument is the fallback text, shown when the named JSON value is null or
        // empty.
        ViewUtils.setTextViewText(tv_ucenter_nickname, JsUtils.getValueByName("unickname",jsonObject), "请登录");
        ViewUtils.setTextViewText(tv_ucenter_volunteer, JsUtils.getValueByName("ulevel",jsonObject), "0");
        ViewUtils.setTextViewText(tv_ucenter_donate, JsUtils.getValueByName("help_count",jsonObject), "0");
        String money = JsUtils.getValueByName("uhelp_money",jsonObject);
        TestUtils.sys("money---->>"+money);
        float displayMoney;
        if(StringUtils.strIsNull(money)){
            displayMoney=0;
        }else{
            // The server value is divided by 100 before display. For example, uhelp_money "2550"
            // parses to 2550.0 and shows as 25.5; a null or empty value shows as 0.0.
            displayMoney=Float.parseFloat(money)/100;
        }
        ViewUtils.setTextViewText(tv_ucenter_money, displayMoney + "", "0");
        TestUtils.sys("m---->>"+displayMoney);
        //系统消息数字提示,回复消息数字提示
        setUcenter_sysalert_sign(JsUtils.getValueByName("sys_num",jsonObject));
        ssetUcenter_callback_sign(JsUtils.getValueByName("re_num",jsonObject));

    }

    private void setimg_ucenter_picImag(String uheadimg) {
        String imgUrl;
        if(StringUtils.strIsNull(uheadimg))
            imgUrl = "drawable://" + R.drawable.default_head;
        else
            imgUrl = StringUtils.getAllUrl(uheadimg);

        imageLoader.displayImage(imgUrl, img_ucenter_pic, options);
    }

    /**
     * Unlike the avatar, both the default drawable URI and the server value pass through getAllUrl
     * before loading. Any change there affects the fallback too.
     */
    private void setRe_ucenter_bgBackground(String url){
        String imgUrl;
        if(StringUtils.strIsNull(url))
            imgUrl = "drawable://" + R.drawable.default_head;
        else
            imgUrl = url;

        imageLoader.displayImage(StringUtils.getAllUrl(imgUrl), re_ucenter_bg, options);
    }
    @Override
    public void onClick(View v) {
        // Only the settings row opens without login; every other clickable view is routed through
        // loginedClick's login check.
        switch (v.getId()) {
            case R.id.re_ucenter_set:
                AppConfig.transActivity(getActivity(), SetActivity.class, false);
                break;
            default:
                loginedClick(v);
                break;
        }
    }


    /**
     * When logged out, any click opens LoginActivity whichever view was tapped. When logged in, it
     * dispatches by view id.
     */
    private void loginedClick(View v){
        if (!CustomApp.isLogin()) {
            AppConfig.transActivity(getActivity(), LoginActivity.class, false);
        } else {
            switch (v.getId()) {
                //跳转到编辑详细资料
                case R.id.img_ucenter_modify:
                    AppConfig.transActivity(getActivity(), UserCompMsgActivity.class, false);
                    break;
                //跳转到个人详细资料
                case R.id.re_ucenter_basemsg:
                    AppConfig.transActivity(getActivity(), UserMsgActivity.class, false);
                    break;
                //跳转到我的发布
                case R.id.re_ucenter_publish:
                    AppConfig.transActivity(getActivity(), MyPublishActivity.class, false);
                    break;
                //跳转到我的救助
                case R.id.re_ucenter_help:
                    AppConfig.transActivity(getActivity(), MyRescueActivity.class, false);
                    break;
                //跳转到我的志愿
                case R.id.re_ucenter_volentee:
                    AppConfig.transActivity(getActivity(), MyVolunteerActivity.class, false);
                    break;
                //更换头像或背景
                case R.id.img_ucenter_pic:
                    showDialog();
                    break;
                //跳转到我的回复
                case R.id.ucenter_callback_sign:
                case R.id.re_ucenter_callback:
                    transToMyMsgWeb();
                    break;
                //跳转到系统通知
                case R.id.re_ucenter_sysalert:
                    transToSysAlert();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 跳转到系统提醒页
     */
    private void transToSysAlert() {
        TestUtils.sys("----------------->跳转到系统提醒");
        // Besides hiding the badge, sys_num is set to "0" in the cached JSON and saved, so a later
        // setAllMsg over that cache keeps the badge hidden.
        if(ucenter_sysalert_sign.getVisibility()==View.VISIBLE){
            ucenter_sysalert_sign.setVisibility(View.GONE);
            JsUtils.putJsobjectString(CustomApp.getUserMsg(),"sys_num","0");
            CustomApp.saveUserMsg();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", CustomApp.getToken());
        // The page path appears both in the DataUrl and in the loadingUrl call, so both must
        // change together.
        DataUrl dataUrl = new DataUrl("/pro/user/sys_alert.html","/app/userapp/sys_alert.json","User.sys_alert.V.create","arr");
        dataUrl.setTitle("系统提醒");
        dataUrl.setDatamap(map);
        RecognitionUrl.loadingUrl(getActivity(), "/pro/user/sys_alert.html",dataUrl);
    }

    public CompetenceOperation getCompetenceOperation() {
        return competenceOperation;
    }

    public void setCompetenceOperation(CompetenceOperation competenceOperation) {
        this.competenceOperation = competenceOperation;
    }

    /**
     * Top choice leads to the avatar flow, bottom choice to the background flow. Tapping outside
     * dismisses the sheet, but the back key does not.
     */
    private void showDialog(){
        new SheetDialog(getActivity()).builder()
                .setCancelable(false).setCanceledOnTouchOutside(true)
                .setTxt_dialogUp("更换头像", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setHeadPic();
                    }
                })
                .setTxt_dialogDown("更换背景", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setBackgroud();
                    }
                }).show();
    }

    /**
     *
     * 设置头像
     */
    private void setHeadPic() {
        new SheetDialog(getActivity()).builder()
                .setCancelable(false).setCanceledOnTouchOutside(true)
                .setTxt_dialogUp("相机", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 6 comes back in applyCompetenceSuss, which starts
                        // Camera.jumpPhone with result code 5.
                        getCompetenceOperation().applyCompetenceFragment(getActivity(), Fragment_Ucenter.this, Manifest.permission.CAMERA, 6,
                                Html.fromHtml("<font color=red>相机</font>需要 <font color=red>拍照的权限</font> 请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。")
                        );
                    }
                })
                .setTxt_dialogDown("相册", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 8 comes back in applyCompetenceSuss, which starts
                        // Camera.jumpCamre with result code 9.
                        getCompetenceOperation().applyCompetenceFragment(getActivity(), Fragment_Ucenter.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,8,
                                Html.fromHtml("<font color=red>相册</font>需要 <font color=red>存储的权限</font> 请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。")
                        );
                    }
                }).show();
    }

    /**
     * 设置背景
     */
    private void setBackgroud() {
        new SheetDialog(getActivity()).builder()
                .setCancelable(false).setCanceledOnTouchOutside(true)
                .setTxt_dialogUp("相机", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 10 leads to Camera.jumpPhone with result code 12 and the
                        // file name IMG_mzjbgstart.
                        getCompetenceOperation().applyCompetenceFragment(getActivity(), Fragment_Ucenter.this, Manifest.permission.CAMERA, 10,
                                Html.fromHtml("<font color=red>相机</font>需要 <font color=red>拍照的权限</font> 请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。")
                        );
                    }
                })
                .setTxt_dialogDown("相册", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 11 leads to Camera.jumpCamre with result code 13.
                        getCompetenceOperation().applyCompetenceFragment(getActivity(), Fragment_Ucenter.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,11,
                                Html.fromHtml("<font color=red>相册</font>需要 <font color=red>存储的权限</font> 请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。")
                        );
                    }
                }).show();
    }

    /**
     * 转到我的回复
     */
    private void transToMyMsgWeb() {
        if (!CustomApp.isLogin()) {
            AppConfig.transActivity(getActivity(), LoginActivity.class, false);
        } else {
            // Only the view is hidden; re_num in the cached JSON is left unchanged. The badge
            // returns on the next setAllMsg if that value is still non-zero.
            if(ucenter_callback_sign.getVisibility()==View.VISIBLE){
                ucenter_callback_sign.setVisibility(View.GONE);
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", CustomApp.getToken());
            DataUrl dataUrl = new DataUrl("/pro/user/my_message.html","/app/userapp/my_message.json","User.my_message.V.create","arr");
            dataUrl.setDatamap(map);
            dataUrl.setTitle("我的回复");
            RecognitionUrl.loadingUrl(getActivity(), "/pro/user/my_message.html",dataUrl);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from login, settings or the profile editor repaints
        // with fresh server data.
        getUserMsg();
        super.onResume();
    }

    public File getHeaderfile() {
        return headerfile;
    }

    public void setHeaderfile(File headerfile) {
        this.headerfile = headerfile;
    }

    @Override
    public void applyCompetenceSuss(String permission,int requse) {
        // Maps each permission request code to a capture call whose result code is handled in
        // onActivityResult. The file names passed here must match the crop sources there.
        switch (requse) {
            case 6:
                Camera.jumpPhone(getActivity(), "IMG_mzjheaderstart.JPEG", 5);
                break;
            case 8:
                Camera.jumpCamre(getActivity(),9);
                break;
            case 10:
                Camera.jumpPhone(getActivity(), "IMG_mzjbgstart", 12);
                break;
            case 11:
                Camera.jumpCamre(getActivity(),13);
                break;
            default:
                break;
        }
    }

    @Override
    public void applyCompetenceFailure(String permission,int requse) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to competenceOperation, whose callback target was set to this fragment
        // in listenerInit.
        competenceOperation.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two-step chains. Capture or pick (5, 9) crops into IMG_mzjheader.JPEG with code 7, and 7
        // uploads it. Capture or pick (12, 13) crops into IMG_mzjbg.JPEG with code 14, and 14
        // uploads it. A cancelled camera (5, 12) took no photo and starts no crop.
        switch (requestCode) {
            case 5:
                if (resultCode != Activity.RESULT_OK) break;
                // The crop source must be the same IMG_mzjheaderstart.JPEG name given to
                // Camera.jumpPhone for request 6, so renaming one side alone breaks the chain.
                Camera.startPhotoZoom(getActivity(), SDUrl.singleton(getActivity()).getSDUrl() + "/mzj/Camera/IMG_mzjheaderstart.JPEG", SDUrl.singleton(getActivity()).getSDUrl() + "/mzj/Camera/IMG_mzjheader.JPEG", 7);
                break;
            case 7:
                setMyHeader();
                break;
            case 9:
                // The picked image arrives as a content URI in data. A null intent shows a toast,
                // and no crop is started.
                if(data==null){
                    ToasUtils.toastLong(getActivity(),"读取照片失败！");
                    break;
                }
                Camera.startPhotoZoom(getActivity(), data.getData(), SDUrl.singleton(getActivity()).getSDUrl() + "/mzj/Camera/IMG_mzjheader.JPEG", 7);
                break;
            case 12:
                if (resultCode != Activity.RESULT_OK) break;
                // The background crop is sized to the screen width and a third of the height. For
                // example, a 1080x1920 screen gives 1080 wide and (int)(1920/3.1) = 619 high.
                Camera.startPhotoZoom(getActivity(), SDUrl.singleton(getActivity()).getSDUrl() + "/mzj/Camera/IMG_mzjbgstart", SDUrl.singleton(getActivity()).getSDUrl() + "/mzj/Camera/IMG_mzjbg.JPEG", ScreenUtils.getScreen_w(getActivity()), (int)(ScreenUtils.getScreen_h(getActivity())/3.1), 14);
                break;
            case 13:
                if(data==null){
                    ToasUtils.toastLong(getActivity(),"读取照片失败！");
                    break;
                }
                Camera.startPhotoZoom(getActivity(), data.getData(), SDUrl.singleton(getActivity()).getSDUrl() + "/mzj/Camera/IMG_mzjbg.JPEG", ScreenUtils.getScreen_w(getActivity()), (int)(ScreenUtils.getScreen_h(getActivity())/3.1), 14);
                break;
            case 14:
                setMyBackgroud();
                break;
            default:
                break;
        }
        // The superclass call comes after the switch, so it is still reached when a case breaks
        // out early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置背景
     */
    private void setMyBackgroud() {
        TestUtils.sys("--------------------------------setMyBackgroud---------------------------------------------");
        // This path must match the crop target used for codes 12 and 13. If the crop wrote
        // nothing, a toast is shown and no upload starts.
        final File file = new File(SDUrl.singleton(getActivity()).getSDUrl() + "/mzj/Camera/IMG_mzjbg.JPEG");
        if (!file.exists()) {
            ToasUtils.toastLong(getActivity(),"获取图片失败！");
            return;
        }
        cusLoaderDialog.startProgress(tv_ucenter_donate);
        UserHttp.setMyBackgroud(file, new ReListener(getActivity()) {
            @Override
            public boolean result(int code, boolean iscache, Object result, String allResult) {
                TestUtils.sys("-------setMyBackgroud----------->" + result.toString());
                cusLoaderDialog.stopProgress();
                switch (code) {
                    case 0:
                        String bgimgurl = (String) result;
                        setRe_ucenter_bgBackground(bgimgurl);
                        // The returned URL is written into the cached JSON and saved, so the next
                        // setAllMsg without a server refresh still shows the new background.
                        JsUtils.putJsobjectString(CustomApp.getUserMsg(), "ubgimg", bgimgurl);
                        CustomApp.saveUserMsg();
                        break;
                    default:
                        ToasUtils.toastLong(getActivity(), result.toString());
                        break;

                }
                return false;
            }
        });
    }

    /**
     * 设置头像
     */
    private void setMyHeader() {
        // This path must match the crop target used for codes 5 and 9, which write
        // IMG_mzjheader.JPEG.
        File file = new File(SDUrl.singleton(getActivity()).getSDUrl() + "/mzj/Camera/IMG_mzjheader.JPEG");
        if(!file.exists()){
            ToasUtils.toastLong(getActivity(),"获取图片失败！");
            return;
        }
        cusLoaderDialog.startProgress(tv_ucenter_donate);
        UserHttp.setMyHerder(file,new ReListener(getActivity()) {
            @Override
            public boolean result(int code, boolean iscache, Object result, String allResult) {
                cusLoaderDialog.stopProgress();
                switch (code) {
                    case 0:
                        String url=(String)result;
                        // A relative path gets the server prefix for display only. For example,
                        // "/a.jpg" becomes the prefix followed by "/a.jpg", while a full URL
                        // containing the prefix is used as is.
                        if(!url.contains("http://app-server.example"))
                            url = "http://app-server.example" + url;
                        imageLoader.displayImage(url, img_ucenter_pic, options);
                        // The raw server value, not the prefixed display URL, is what gets cached.
                        // setAllMsg later expands it through getAllUrl.
                        JsUtils.putJsobjectString(CustomApp.getUserMsg(),"uheadimg",(String)result);
                        CustomApp.saveUserMsg();
                        break;
                    default:
                        ToasUtils.toastLong(getActivity(), result.toString());
                        break;

                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered on the same activity.
        getActivity().unregisterReceiver(customBroadcastReceiver);
    }

    private void netCon(){

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TestUtils.sys("-------------------->"+hidden);
        // Hiding clears the dialog's show flag and stops the progress. On showing again, progress
        // restarts only if the dialog reports that it is still shown.
        if(hidden){
            cusLoaderDialog.setShow(false);
            cusLoaderDialog.stopProgress();
        }else{
            if(cusLoaderDialog.isShow())
                cusLoaderDialog.startProgress(tv_ucenter_donate);
        }
    }
    public void setUcenter_sysalert_sign(String num) {
        // A null, empty or exactly "0" value hides the badge. Any other string, such as "3" or
        // "00", shows it.
        if(StringUtils.strIsNull(num) || num.equals("0")){
            ucenter_sysalert_sign.setVisibility(View.GONE);
        }else{
            ucenter_sysalert_sign.setVisibility(View.VISIBLE);
        }
    }

    public void ssetUcenter_callback_sign(String num) {
        if(StringUtils.strIsNull(num) || num.equals("0")){
            ucenter_callback_sign.setVisibility(View.GONE);
        }else{
            ucenter_callback_sign.setVisibility(View.VISIBLE);
        }
    }
    class CusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reaches netCon only after the first delivery, and only while BaseActivity.isShow is
            // set. Every other delivery, whether it is the first one or arrives while
            // BaseActivity.isShow is false, sets isfirst to false.
            if(!isfirst && BaseActivity.isShow){
                netCon();

            }else {
                isfirst=false;
            }
        }
    }
}
