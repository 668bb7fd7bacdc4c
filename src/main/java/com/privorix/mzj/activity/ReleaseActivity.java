/*
 * Runs a form for publishing a help request: personal details, one of five categories, money or
 * materials wanted, and photos that are uploaded before the form is sent. Tapping the add-photo
 * tile asks for storage permission, then opens SelectCarmeActivity with beanSet, and onResume
 * rebuilds the photo row from it when AppConfig flags this class. The upload button starts a chain
 * where sendPic sends one photo, its HTTP callback posts a message to sendPicHander, and the
 * handler records the URL or failed index, advances index and calls sendPic again until index
 * reaches maxindex. The save button validates the fields in a fixed order and posts them with the
 * collected photo URLs. index, maxindex, picurl, picerr and the upload button's text are shared
 * state across these steps.
 */
package com.privorix.mzj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.customView.CustomScrollView;
import com.privorix.mzj.customView.CustomShowPic;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.IVBean;
import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.BitmapUtils;
import com.privorix.mzj.utils.CompetenceOperation;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.Net;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布信息
 */
public class ReleaseActivity extends BaseActivity implements Init, View.OnClickListener, CompetenceOperation.applyCompetenceBack, CustomScrollView.onScrollChanged, TextWatcher, CompoundButton.OnCheckedChangeListener {
    //照片选择区域

    private LinearLayout ll_carem_release;
    /**
     * The add-photo tile. addIv always appends it as the last child of ll_carem_release, so the
     * number of photos is the child count minus one.
     */
    private CustomShowPic iv_carme_release;
    private CustomScrollView sv_show_ra;
    /**
     * Upload button whose text also serves as upload state: "上传服务器" starts a full pass,
     * "再次上传上传失败的图片" starts a retry, and any other text ("上传中", "上传成功") makes a tap do nothing.
     */
    private TextView tv_saveserver_release;
    private CustomToast customToast;
    private CompetenceOperation competenceOperation;
    private ImageView img_mypublish_release;

    //下面填写数据
    private EditText ed_inputname_release, ed_age_release, ed_num_release, ed_phone_release, ed_inputitem_release, ed_gettitle_release, ed_description_release, tv_cityname_release, ed_carid_release, ed_get_Materials, ed_get_money;
    private TextView tv_textnum_release, tv_save_release;
    private RadioButton rb_man_release, rb_woman_release;
    private CheckBox rb_get_money, rb_get_Materials;
    private ImageView img_typr_a, img_typr_b, img_typr_c, img_typr_d, img_typr_e;
    private RelativeLayout re_type_Disabled, re_typr_disease, re_type_stu, re_type_disaster, re_typr_other;

    /**
     * Photos chosen so far. The list is handed to SelectCarmeActivity through
     * AppConfig.transSetMsg, and addIv draws whatever it holds when this activity resumes.
     */
    private List<IVBean> beanSet;
    /**
     * Server results of successful photo uploads, sent with the form as "pimimg".
     */
    private List<String> picurl;
    /**
     * Row positions of photos whose upload failed in the current pass. A retry pass starts at its
     * first entry.
     */
    private List<Integer> picerr;
    /**
     * Last vertical scroll offset reported by the scroll view, restored in onResume.
     */
    private int oldt;
    private Loader loader;
    /**
     * pusex is 0 until a sex radio button is checked (1 man, 2 woman), and saveDataToSer rejects
     * 0. psort is the category 1 to 5 and starts at 4, the value the re_type_disaster tile also
     * sets.
     */
    private int pusex, psort;


    /**
     * Created in viewInit with the no-argument Handler constructor, so it is bound to the main
     * thread's looper. Messages from upload callbacks are therefore handled one at a time on the
     * UI thread.
     */
    private Handler hander;

    /**
     * index is the row position of the photo being uploaded. maxindex is the photo count and is
     * the bound that ends a pass.
     */
    private int index, maxindex;

    /**
     * Message codes for hander: upload succeeded, upload failed, pass finished, and skip a photo
     * already uploaded.
     */
    private static final int sendsuss = 0;
    private static final int sendfild = 1;
    private static final int sendend = 2;
    private static final int jump = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused field visible by shifting the window rather than resizing the
        // scroll view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_release);
        // The init calls run in this order because listenerInit needs both the views from viewInit
        // and competenceOperation from dataInit.
        myOncreate(savedInstanceState);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        index = 0;
        maxindex = 0;
        beanSet = new ArrayList<>();
        picurl = new ArrayList<>();
        picerr = new ArrayList<>();
        competenceOperation = new CompetenceOperation();
        oldt = 0;
        loader = new Loader(this);
        pusex = 0;
        psort = 4;
    }

    @Override
    public void viewInit() {
        ll_carem_release = (LinearLayout) findViewById(R.id.ll_carem_release);
        iv_carme_release = (CustomShowPic) findViewById(R.id.iv_carme_release);
        sv_show_ra = (CustomScrollView) findViewById(R.id.sv_show_ra);
        tv_saveserver_release = (TextView) findViewById(R.id.tv_saveserver_release);
        img_mypublish_release = (ImageView) findViewById(R.id.img_mypublish_release);
        customToast = new CustomToast(this);
        // The handler gets the photo row so its setmsg can relabel a photo by position.
        hander = new sendPicHander(ll_carem_release);


        ed_inputname_release = (EditText) findViewById(R.id.ed_inputname_release);
        ed_age_release = (EditText) findViewById(R.id.ed_age_release);
        ed_num_release = (EditText) findViewById(R.id.ed_num_release);
        ed_phone_release = (EditText) findViewById(R.id.ed_phone_release);
        ed_inputitem_release = (EditText) findViewById(R.id.ed_inputitem_release);
        ed_gettitle_release = (EditText) findViewById(R.id.ed_gettitle_release);
        ed_description_release = (EditText) findViewById(R.id.ed_description_release);
        tv_textnum_release = (TextView) findViewById(R.id.tv_textnum_release);
        ed_carid_release = (EditText) findViewById(R.id.ed_carid_release);
        rb_man_release = (RadioButton) findViewById(R.id.rb_man_release);
        rb_woman_release = (RadioButton) findViewById(R.id.rb_woman_release);
        rb_get_money = (CheckBox) findViewById(R.id.rb_get_money);
        rb_get_Materials = (CheckBox) findViewById(R.id.rb_get_Materials);
        ed_get_money = (EditText) findViewById(R.id.ed_get_money);
        ed_get_Materials = (EditText) findViewById(R.id.ed_get_Materials);
        tv_cityname_release = (EditText) findViewById(R.id.tv_cityname_release);
        tv_save_release = (TextView) findViewById(R.id.tv_save_release);


        re_type_Disabled = (RelativeLayout) findViewById(R.id.re_type_Disabled);
        re_typr_disease = (RelativeLayout) findViewById(R.id.re_typr_disease);
        re_type_stu = (RelativeLayout) findViewById(R.id.re_type_stu);
        re_type_disaster = (RelativeLayout) findViewById(R.id.re_type_disaster);
        re_typr_other = (RelativeLayout) findViewById(R.id.re_typr_other);

        img_typr_a = (ImageView) findViewById(R.id.img_typr_a);
        img_typr_b = (ImageView) findViewById(R.id.img_typr_b);
        img_typr_c = (ImageView) findViewById(R.id.img_typr_c);
        img_typr_d = (ImageView) findViewById(R.id.img_typr_d);
        img_typr_e = (ImageView) findViewById(R.id.img_typr_e);

    }

    @Override
    public void listenerInit() {
        iv_carme_release.setOnClickListener(this);
        // Routes permission outcomes to applyCompetenceSuss and applyCompetenceFailure.
        competenceOperation.setBack(this);
        sv_show_ra.setOnScrollChanged(this);
        tv_saveserver_release.setOnClickListener(this);
        img_mypublish_release.setOnClickListener(this);
        ed_description_release.addTextChangedListener(this);

        // The two checkboxes use click listeners, and onClick reads their state after the click
        // has toggled it.
        rb_get_money.setOnClickListener(this);
        rb_get_Materials.setOnClickListener(this);
        tv_save_release.setOnClickListener(this);
        // Sex is taken from checked-change events, not clicks, so pusex follows the radio group's
        // state.
        rb_man_release.setOnCheckedChangeListener(this);
        rb_woman_release.setOnCheckedChangeListener(this);

        // Each category tile is clickable as a whole. onClick maps it to a psort value and an
        // indicator image.
        re_type_Disabled.setOnClickListener(this);
        re_typr_disease.setOnClickListener(this);
        re_type_stu.setOnClickListener(this);
        re_type_disaster.setOnClickListener(this);
        re_typr_other.setOnClickListener(this);

    }

    @Override
    public void data_viewInit() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image caches are cleared on every resume, so the thumbnails in the photo row are loaded
        // again from their paths.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        System.gc();
        // getUpData consumes the update flag, so the row is rebuilt once per return from the photo
        // picker rather than on every resume.
        if (AppConfig.isUp(this.getClass())) {
            AppConfig.getUpData(this.getClass());
            addIv();
        }
        // An offset of 0 means there is nothing to restore. The scroll is posted so it runs after
        // the view's pending work, such as the layout of a rebuilt photo row.
        if (oldt != 0)
            sv_show_ra.post(new Runnable() {
                @Override
                public void run() {
                    sv_show_ra.smoothScrollTo(0, oldt);
                }
            });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_mypublish_release:
                finishOperation();
                break;
            case R.id.tv_save_release:
                saveDataToSer();
                break;
            case R.id.iv_carme_release:
                // Request code 19 is the value applyCompetenceSuss matches to open the photo
                // picker.
                competenceOperation.applyCompetenceActivity(this,
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        19,
                        Html.fromHtml("<font color=red>相册</font>需要 <font color=red>存储的权限</font> 请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。"));
                break;
            case R.id.tv_saveserver_release:
                addPicToSer();
                break;


            // Each tile stores its category and marks only its own indicator. For example,
            // re_typr_disease gives psort 2 and highlights img_typr_b.
            case R.id.re_type_Disabled:
                psort = 1;
                setIsCehcked(1);
                break;
            case R.id.re_typr_disease:
                psort = 2;
                setIsCehcked(2);
                break;
            case R.id.re_type_stu:
                psort = 3;
                setIsCehcked(3);
                break;
            case R.id.re_type_disaster:
                psort = 4;
                setIsCehcked(4);
                break;
            case R.id.re_typr_other:
                psort = 5;
                setIsCehcked(5);
                break;
            // The amount field can take focus only while its checkbox is checked, and the hint
            // changes to match. Unchecking does not clear text already typed.
            case R.id.rb_get_money:
                boolean moneyChecked = rb_get_money.isChecked();
                ed_get_money.setFocusable(moneyChecked);
                ed_get_money.setFocusableInTouchMode(moneyChecked);
                if (moneyChecked)
                    ed_get_money.setHint("请输入需要的金额以元为单位！");
                else
                    ed_get_money.setHint("输入前请选择资金按钮");
                break;
            case R.id.rb_get_Materials:
                boolean materialsChecked = rb_get_Materials.isChecked();
                ed_get_Materials.setFocusable(materialsChecked);
                ed_get_Materials.setFocusableInTouchMode(materialsChecked);
                if (materialsChecked)
                    ed_get_Materials.setHint("请输入需要的物资！");
                else
                    ed_get_Materials.setHint("输入前请选择物资按钮");
                break;
            default:
                break;
        }
    }

    /**
     * Exactly one of the five indicators gets the selected drawable and the other four the
     * unselected one. A checkId outside 1 to 5 changes nothing.
     */
    private void setIsCehcked(int checkId) {
        if (checkId == 1) {
            img_typr_a.setImageDrawable(getResources().getDrawable(R.drawable.cus_selected_sex));
            img_typr_b.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_c.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_d.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_e.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
        }
        if (checkId == 2) {
            img_typr_a.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_b.setImageDrawable(getResources().getDrawable(R.drawable.cus_selected_sex));
            img_typr_c.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_d.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_e.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
        }
        if (checkId == 3) {
            img_typr_a.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_b.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_c.setImageDrawable(getResources().getDrawable(R.drawable.cus_selected_sex));
            img_typr_d.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_e.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
        }
        if (checkId == 4) {
            img_typr_a.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_b.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_c.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_d.setImageDrawable(getResources().getDrawable(R.drawable.cus_selected_sex));
            img_typr_e.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
        }
        if (checkId == 5) {
            img_typr_a.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_b.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_c.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_d.setImageDrawable(getResources().getDrawable(R.drawable.cus_select_sex));
            img_typr_e.setImageDrawable(getResources().getDrawable(R.drawable.cus_selected_sex));
        }

    }

    /**
     * 保存需求到服务器
     */
    private void saveDataToSer() {
        // Without a login the user is sent to LoginActivity and nothing is validated or sent.
        if (!CustomApp.isLogin()) {
            AppConfig.transActivity(this, LoginActivity.class, false);
            return;
        }
        // Each field is checked in turn. The first failing check shows a toast and returns, so
        // only one message appears per tap.
        String puname = ed_inputname_release.getText().toString().trim();
        if (StringUtils.strIsNull(puname)) {
            customToast.showShortMsg("请输入姓名！");
            return;
        }
        if (!(pusex == 1 || pusex == 2)) {
            customToast.showShortMsg("请选择性别！");
            return;
        }
        TestUtils.sys("this.pusex---->>" + this.pusex);
        String puage = ed_age_release.getText().toString().trim();
        // The only check on age here is length after trimming: "1000" is rejected, while "999"
        // passes.
        if (StringUtils.strIsNull(puage) || puage.length() > 3) {
            customToast.showShortMsg("请输入正确的年龄！");
            return;
        }
        String punum = ed_num_release.getText().toString().trim();
        if (StringUtils.strIsNull(punum)) {
            customToast.showShortMsg("请输入家庭人数！");
            return;
        }
        String pucard = ed_carid_release.getText().toString().trim();
        if (StringUtils.strIsNull(pucard) || !StringUtils.isIdCard(pucard)) {
            customToast.showShortMsg("请输入正确的身份证号！");
            return;
        }

        String pumobile = ed_phone_release.getText().toString().trim();
        if (StringUtils.strIsNull(pumobile) || !StringUtils.isMobileNO(pumobile)) {
            customToast.showShortMsg("未输入联系方式或者不是正确的电话号码！");
            return;
        }
        String puaddress = ed_inputitem_release.getText().toString().trim();
        if (StringUtils.strIsNull(puaddress)) {
            customToast.showShortMsg("请输入详细的地址！");
            return;
        }

        String pname = ed_gettitle_release.getText().toString().trim();
        if (StringUtils.strIsNull(pname)) {
            customToast.showShortMsg("请输入需求的标题！");
            return;
        }
        String pdescription = ed_description_release.getText().toString().trim();
        if (StringUtils.strIsNull(pdescription)) {
            customToast.showShortMsg("请输入需求的描述！");
            return;
        }
        // Length is counted after trimming. 149 characters are rejected and 150 pass, which
        // matches the counter shown by afterTextChanged.
        if (pdescription.length() < 150) {
            customToast.showShortMsg("需求的描述至少需要150字！");
            return;
        }

        String phopemoney = ed_get_money.getText().toString().trim();
        String pnote = ed_get_Materials.getText().toString().trim();
        // At least one of amount or materials is required. The amount must also parse as a number
        // when present, for example "12.5" passes and "12元" fails.
        if (StringUtils.strIsNull(phopemoney) && StringUtils.strIsNull(pnote)) {
            customToast.showShortMsg("需求的物资与资金至少须填写一个！");
            return;
        }
        if (!StringUtils.strIsNull(phopemoney) && !StringUtils.isStringIsDouble(phopemoney)) {
            customToast.showShortMsg("输入的金额格式不正确！");
            return;
        }
        String pufamily = tv_cityname_release.getText().toString().trim();
        if (StringUtils.strIsNull(pufamily)) {
            customToast.showShortMsg("请输入户籍所在地！");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("puname", puname);
        params.put("pusex", pusex);
        params.put("puage", puage);
        params.put("punum", punum);

        params.put("pucard", pucard);
        params.put("pumobile", pumobile);
        params.put("puaddress", puaddress);

        params.put("pname", pname);
        params.put("pdescription", pdescription);


        params.put("psort", psort);
        params.put("pufamily", pufamily);
        TestUtils.sys("params.toString()" + params.toString());
        // Only URLs of photos that uploaded successfully are included. Photos still in the row but
        // never uploaded, or failed, are not sent.
        if (picurl.size() > 0)
            params.put("pimimg", picurl);

        if (!StringUtils.strIsNull(phopemoney)) {
            // The amount is sent in cents as the text of a double: "12.5" becomes 1250.0 and is
            // sent as "1250.0".
            double moeny = Double.valueOf(phopemoney);
            // Rounded to whole cents: 1.1 * 100 is 110.00000000000001 in floating point.
            params.put("phopemoney", (double) Math.round(moeny * 100) + "");
        }
        if (!StringUtils.strIsNull(pnote)) {
            params.put("pnote", pnote);
        }
        params.put("token", CustomApp.getToken());
        // The progress dialog is stopped in the result callback, or by netCon when there is no
        // network.
        getCusLoaderDialog().startProgress(tv_save_release);
        UserHttp.publishMsg(params, new ReListener(this) {
            @Override
            public boolean result(int code, boolean iscache, Object result, String allResult) {
                // The result object is shown as the toast text whatever the code. On code 0 the
                // method flags MyPublishActivity for a refresh, resets the loader type of the
                // my_issue URL and closes this screen.
                getCusLoaderDialog().stopProgress();
                customToast.showShortMsg((CharSequence) result);
                if (code == 0) {
                    AppConfig.setUpData("MyPublishActivity", null);
                    LoaderTypeManager.setAllUrlType("/app/userapp/my_issue.json", Loader.DEFLAUT);
                    finishOperation();
                }
                return false;
            }
        });
    }

    @Override
    protected boolean finishOperation() {
        finish();
        return true;
    }

    @Override
    protected void netCon() {
        // Network state 0 is treated as offline: the progress dialog from a pending save is
        // stopped and a toast is shown.
        if (Net.getNetworkState(this) == 0) {
            getCusLoaderDialog().stopProgress();
            new CustomToast(this).showShortMsg("请检查网络状态！");
        }
    }

    private void selectCarme() {
        // Resetting the button text means the next upload tap runs a full pass over the photo set
        // as it is after picking.
        tv_saveserver_release.setText("上传服务器");
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        System.gc();
        AppConfig.transSetMsg("SelectCarmeActivity", beanSet);
        AppConfig.transActivity(this, SelectCarmeActivity.class, false);
    }


    /**
     * Rebuilds the photo row from beanSet: one CustomShowPic per bean, sharing the add tile's
     * layout params, then the add tile last. Child i is photo i, and the fresh views have empty
     * status labels, so the next full pass uploads every photo.
     */
    private void addIv() {
        ll_carem_release.removeAllViews();
        for (IVBean ivBean : beanSet) {
            CustomShowPic customShowPic = new CustomShowPic(this);
            customShowPic.getIv_show_csp().setScaleType(ImageView.ScaleType.FIT_XY);
            customShowPic.setLayoutParams(iv_carme_release.getLayoutParams());
            customShowPic.setIvBean(ivBean);
            ImageLoader.getInstance().displayImage(ivBean.getPath(),
                    customShowPic.getIv_show_csp(),
                    AppConfig.getImagloaderOptions(R.drawable.icon_err));
            ll_carem_release.addView(customShowPic);
        }
        ll_carem_release.addView(iv_carme_release);
    }


    @Override
    public void applyCompetenceSuss(String permission, int requse) {
        // Only request code 19 leads anywhere. Other codes and refusals do nothing.
        switch (requse) {
            case 19:
                selectCarme();
                break;
            default:
                break;
        }
    }

    @Override
    public void applyCompetenceFailure(String permission, int requse) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to competenceOperation, which then calls back
        // applyCompetenceSuss or applyCompetenceFailure.
        competenceOperation.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the vertical offset is kept, for onResume to scroll back to.
        this.oldt = t;
    }


    private void addPicToSer() {
        // A full pass runs only when the button reads "上传服务器". A child count of 1 means the row
        // holds only the add tile.
        if (tv_saveserver_release.getText().toString().trim().equals("上传服务器")) {
            int childCount = ll_carem_release.getChildCount();
            TestUtils.sys("--------------------->" + childCount);
            if (childCount <= 1) {
                customToast.showShortMsg("没有选择任何的照片！");
                return;
            }
            maxindex = ll_carem_release.getChildCount() - 1;
            // setAllAnim sets the text to "上传中", so further taps match neither branch until the
            // pass ends.
            setAllAnim();
            index = 0;
            // A full pass sends the photos now in the row: URLs of an earlier pass are dropped.
            picurl.clear();
            sendPic(index);
        } else if (tv_saveserver_release.getText().toString().trim().equals("再次上传上传失败的图片")) {
            // The retry starts at the first failed position, because every photo before it
            // succeeded in the earlier pass. Example: with 4 photos where 1 and 3 failed, picerr
            // is [1,3]. Photo 1 is sent, photo 2 is skipped as "上传成功", photo 3 is sent, and index
            // 4 ends the pass.
            this.index = picerr.get(0);
            sendPic(index);
        }
    }

    private void setAllAnim() {
        // Shows the status label on each photo. maxindex excludes the add tile, which is not a
        // photo.
        for (int i = 0; i < maxindex; i++) {
            ((CustomShowPic) ll_carem_release.getChildAt(i)).getTv_msg_csp().setVisibility(View.VISIBLE);
        }
        tv_saveserver_release.setText("上传中");
    }

    public void sendPic(int index) {
        // The position is taken out of picerr before sending, so it comes back only if this
        // attempt fails again.
        if (picerr.contains(index))
            picerr.remove(picerr.indexOf(index));
        // Reaching maxindex ends the pass through the handler, which sets the button text from
        // whether any failures remain.
        if (index >= maxindex) {
            Message msg = new Message();
            msg.what = sendend;
            hander.sendMessage(msg);
            return;
        }
        CustomShowPic customShowPic = (CustomShowPic) ll_carem_release.getChildAt(index);
        IVBean ivBean = customShowPic.getIvBean();
        // Photos whose label already reads "上传成功" are skipped with a jump message instead of being
        // uploaded again. The handler advances index and continues.
        if (customShowPic.getTv_msg_csp().getText().toString().trim().equals("上传成功")) {
            Message msg = new Message();
            msg.what = jump;
            hander.sendMessage(msg);
            return;
        }
        customShowPic.getTv_msg_csp().setText("上传中...");
        // Each photo is shrunk to a 400 by 400 target before upload. The callback only posts a
        // message, and the handler moves to the next photo.
        File file = BitmapUtils.reduce(ivBean.getPath(), new ImageSize(400, 400));
        UserHttp.publishHelpimg(file, new ReListener(this) {
            @Override
            public boolean result(int code, boolean iscache, Object result, String allResult) {
                Message msg = new Message();
                if (code == 0) {
                    msg.obj = result;
                    msg.what = sendsuss;
                } else {
                    msg.what = sendfild;
                }
                hander.sendMessage(msg);
                TestUtils.sys("------------------------->" + result.toString());
                return false;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter follows the raw text length, spaces included, while saveDataToSer trims
        // before checking.
        if (s == null)
            return;
        int length = s.toString().length();
        if (length == 0) {
            tv_textnum_release.setText("150字起");
            tv_textnum_release.setVisibility(View.VISIBLE);
            return;
        }
        // Example: 100 characters give lastnum 50 and show "还需输入50字". At 150 or more the counter
        // is hidden.
        int lastnum = 150 - length;
        if (lastnum > 0) {
            tv_textnum_release.setText("还需输入" + lastnum + "字");
            tv_textnum_release.setVisibility(View.VISIBLE);
        } else {
            // 150 is the minimum, not a limit: the field stays open for more text and corrections.
            tv_textnum_release.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only checked events set pusex. The unchecked event of the other button is ignored, so
        // the value always matches the checked button.
        switch (buttonView.getId()) {
            case R.id.rb_man_release:
                if (isChecked) {
                    pusex = 1;
                    TestUtils.sys("onCheckedChanged---man->>" + pusex);
                }
                break;
            case R.id.rb_woman_release:
                if (isChecked) {
                    pusex = 2;
                    TestUtils.sys("onCheckedChanged---woman->>" + pusex);
                }
                break;
            default:

                break;

        }
    }

    /**
     * An inner class that reads and updates the activity's index, picurl and picerr. Each message
     * finishes one step of the upload chain and, except for sendend, starts the next with sendPic.
     */
    class sendPicHander extends Handler {
        private LinearLayout ll_carem_release;

        public sendPicHander(LinearLayout ll_carem_release) {
            this.ll_carem_release = ll_carem_release;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case sendsuss:
                    TestUtils.sys("---------------->发送开始");
                    TestUtils.sys("---------------->" + msg.obj.toString());
                    // URLs are appended in success order and are kept across retry passes, until
                    // the next full pass.
                    picurl.add(msg.obj.toString());
                    // The photo is labelled before index is advanced, because setmsg uses the
                    // current index.
                    setmsg(index, true);
                    index = index + 1;
                    sendPic(index);
                    break;
                case sendfild:
                    setmsg(index, false);
                    // The failed position is recorded in picerr so that a retry pass can start
                    // from it.
                    picerr.add(index);
                    index = index + 1;
                    sendPic(index);
                    break;
                case sendend:
                    TestUtils.sys("---------------->发送完成");
                    // Any remaining failure switches the button to retry mode. Otherwise it reads
                    // "上传成功", which matches neither branch of addPicToSer until selectCarme resets
                    // it.
                    if (picerr.size() > 0) {
                        tv_saveserver_release.setText("再次上传上传失败的图片");
                    } else {
                        tv_saveserver_release.setText("上传成功");
                    }
                    break;
                case jump:
                    // Skipped photos keep their earlier URL in picurl and are not added again.
                    index = index + 1;
                    sendPic(index);
                    break;
                default:
                    break;
            }

        }


        /**
         * Sets the status label of the photo at the given row position to success or failure text.
         * sendPic relies on the success text to skip that photo in a retry pass.
         */
        private void setmsg(int index, boolean success) {
            String msg = "上传成功";
            if (!success)
                msg = "上传失败";
            CustomShowPic customShowPic = (CustomShowPic) ll_carem_release.getChildAt(index);
            customShowPic.getTv_msg_csp().setText(msg);
        }

    }

}
