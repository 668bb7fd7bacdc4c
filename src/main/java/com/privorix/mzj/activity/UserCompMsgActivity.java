/*
 * Edits the logged-in user's profile. It reads the shared user JSON from CustomApp, fills the form
 * and checks the input. It uploads the changes with UserHttp, and on success writes them back into
 * the same JSON and saves it. The fields sex, isVolunteer and finishIdCard link the prefill, the
 * radio listeners and the submit step. The avatar flow is chained by request codes. Granting
 * permission 1 opens the picker with code 0, and granting permission 3 opens the camera with code
 * 4. Both cases crop into one fixed file, which setMyHeader uploads.
 */
package com.privorix.mzj.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.mzj.CustomApp;
import com.privorix.mzj.R;
import com.privorix.mzj.customView.CircleImageView;
import com.privorix.mzj.customView.CusLoaderDialog;
import com.privorix.mzj.customView.SheetDialog;
import com.privorix.mzj.http.UserHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.Camera;
import com.privorix.mzj.utils.CompetenceOperation;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.JsUtils;
import com.privorix.mzj.utils.SDUrl;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.utils.ToasUtils;
import com.privorix.mzj.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息界面
 *
 */
public class UserCompMsgActivity extends BaseActivity implements Init, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CompetenceOperation.applyCompetenceBack {
    private ImageView img_commsg_back;
    private TextView tv_commsg_sure;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private TextView tv_commsg_title;
    private EditText ed_commsg_nickname;
    private EditText ed_commsg_name;
    private EditText ed_commsg_age;
    private EditText ed_commsg_idcard;
    private EditText ed_commsg_phone;
    private EditText ed_commsg_address;
    private RadioButton rb_commsg_man;
    private RadioButton rb_commsg_woman;
    private CircleImageView img_commsg_pic;
    /**
     * 1 is man and 2 is woman. The value is sent as usex and saved back as a string.
     */
    private int sex = 0;
    /**
     * Holds the camera target while a capture is prepared, then the cropped avatar that is
     * uploaded.
     */
    private File file;
    private RadioGroup rg_commsg_sex;
    private RadioGroup rg_commsg_yn;
    private RadioButton rb_commsg_yes;
    private RadioButton rb_commsg_no;
    /**
     * Sent and stored as utype: "1" when true, "0" when false.
     */
    private boolean isVolunteer = false;
    private CompetenceOperation competenceOperation;
    private RelativeLayout ll_header_usercomplete;
    private String nickName;
    private String age;
    private String realName;
    private String idcard;
    private String phone;
    private String address;
    private JSONObject jsonObject;
    /**
     * True once a stored ID card was found. It tells upMsg to skip card validation and tells
     * setChangeMsg to keep the stored card.
     */
    private boolean finishIdCard = false;
    private CusLoaderDialog cusLoaderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_completemsg);
        myOncreate(savedInstanceState);
        // dataInit must run before viewInit, because setOldMsg reads jsonObject, imageLoader and
        // options, which dataInit sets. listenerInit comes last, so the setChecked calls made
        // during prefill do not reach onCheckedChanged.
        dataInit();
        viewInit();
        listenerInit();
    }

    /**
     * 初始化view
     */
    @Override
    public void viewInit() {
        img_commsg_back = (ImageView) findViewById(R.id.img_commsg_back);
        tv_commsg_sure = (TextView) findViewById(R.id.tv_commsg_sure);
        tv_commsg_title = (TextView) findViewById(R.id.tv_commsg_title);
        img_commsg_pic = (CircleImageView) findViewById(R.id.img_commsg_pic);
        ll_header_usercomplete = (RelativeLayout) findViewById(R.id.ll_header_usercomplete);
        ed_commsg_nickname = (EditText) findViewById(R.id.ed_commsg_nickname);
        ed_commsg_name = (EditText) findViewById(R.id.ed_commsg_name);
        ed_commsg_age = (EditText) findViewById(R.id.ed_commsg_age);
        ed_commsg_idcard = (EditText) findViewById(R.id.ed_commsg_idcard);
        ed_commsg_phone = (EditText) findViewById(R.id.ed_commsg_phone);
        ed_commsg_address = (EditText) findViewById(R.id.ed_commsg_address);
        rb_commsg_man = (RadioButton) findViewById(R.id.rb_commsg_man);
        rb_commsg_woman = (RadioButton) findViewById(R.id.rb_commsg_woman);
        rb_commsg_yes = (RadioButton) findViewById(R.id.rb_commsg_yes);
        rb_commsg_no = (RadioButton) findViewById(R.id.rb_commsg_no);
        rg_commsg_sex = (RadioGroup) findViewById(R.id.rg_commsg_sex);
        rg_commsg_yn = (RadioGroup) findViewById(R.id.rg_commsg_yn);
        setOldMsg();
    }

    /**
     * 输入原有用户信息
     */
    private void setOldMsg() {
        setUserheader();
        setUserIDCard(JsUtils.getValueByName("ucard", jsonObject));
        setUserSex(JsUtils.getValueByName("usex", jsonObject));
        ViewUtils.setTextViewText(ed_commsg_nickname, JsUtils.getValueByName("unickname", jsonObject));
        setUserAge(JsUtils.getValueByName("uage", jsonObject));
        ViewUtils.setTextViewText(ed_commsg_name, JsUtils.getValueByName("ucompellation", jsonObject), "");
        ViewUtils.setTextViewText(ed_commsg_phone, JsUtils.getValueByName("umobile", jsonObject), "");
        ViewUtils.setTextViewText(ed_commsg_address, JsUtils.getValueByName("uaddress", jsonObject), "");
        setUserIsVolunteer(JsUtils.getValueByName("utype", jsonObject));
    }

    /**
     * 设置用户是否是志愿者
     * @param utype
     */
    private void setUserIsVolunteer(String utype) {
        // A missing utype or "0" means not a volunteer. Any other value, such as "1" or "2",
        // checks yes.
        if (StringUtils.strIsNull(utype) || utype.equals("0")) {
            rb_commsg_yes.setChecked(false);
            rb_commsg_no.setChecked(true);
            isVolunteer = false;
        } else {
            rb_commsg_yes.setChecked(true);
            rb_commsg_no.setChecked(false);
            isVolunteer = true;
        }
    }

    /**
     * 设置用户身份证号码
     * @param ucard
     */
    private void setUserIDCard(String ucard) {
        // A stored card sets finishIdCard and locks the field. That lets upMsg skip card
        // validation and keeps setChangeMsg from overwriting the stored card.
        if (!StringUtils.strIsNull(ucard)) {
            ViewUtils.setTextViewText(ed_commsg_idcard, ucard);
            ed_commsg_idcard.setEnabled(false);
            finishIdCard = true;
        } else {
            ed_commsg_idcard.setEnabled(true);
        }
    }

    /**
     * 设置用户的性别
     * @param usex
     */
    private void setUserSex(String usex) {
        // Only "2" selects woman. Missing, "0", "1" and any other value, such as "3", all select
        // man with sex 1.
        if (StringUtils.strIsNull(usex) || usex.equals("0")) {
            sex = 1;
            rb_commsg_man.setChecked(true);
            rb_commsg_woman.setChecked(false);
        } else if (usex.equals("2")) {
            rb_commsg_man.setChecked(false);
            rb_commsg_woman.setChecked(true);
            sex = 2;
        } else if (usex.equals("1")) {
            rb_commsg_man.setChecked(true);
            rb_commsg_woman.setChecked(false);
            sex = 1;
        } else {
            sex = 1;
            rb_commsg_man.setChecked(true);
            rb_commsg_woman.setChecked(false);
        }
    }

    /**
     * 设置用户的年龄
     * @param uage
     */
    private void setUserAge(String uage) {
        // A stored age of "0" shows as an empty field, so the user must type a real age before
        // upMsg accepts the form.
        if (StringUtils.strIsNull(uage) || uage.equals("0")) {
            ed_commsg_age.setText("");
        } else {
            ed_commsg_age.setText(uage);
        }
    }

    /**
     * 设置用户的头像
     */
    @SuppressWarnings("deprecation")
    private void setUserheader() {
        String url = JsUtils.getValueByName("uheadimg", jsonObject);
        if (StringUtils.strIsNull(url)) {
            url = "drawable://" + R.drawable.default_head;
        } else {
            url = StringUtils.getAllUrl(url);
        }
        imageLoader.displayImage(url, img_commsg_pic, options);
    }

    /**
     * 初始化控件数据
     */
    @Override
    public void dataInit() {
        cusLoaderDialog = new CusLoaderDialog(this);
        competenceOperation = new CompetenceOperation();
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory only, and icon_err is shown when a load fails.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_err).cacheInMemory(true).cacheOnDisk(false)
                .build();
        // This is the app-wide user object. setChangeMsg and setMyHeader write into the object
        // that CustomApp returns.
        jsonObject = CustomApp.getUserMsg();
    }

    /**
     * 控件监听
     */
    @Override
    public void listenerInit() {
        img_commsg_back.setOnClickListener(this);
        tv_commsg_sure.setOnClickListener(this);
        rg_commsg_sex.setOnCheckedChangeListener(this);
        rg_commsg_yn.setOnCheckedChangeListener(this);
        ll_header_usercomplete.setOnClickListener(this);
        // Permission grants come back through applyCompetenceSuss with codes 1 and 3, as requested
        // in getPic.
        competenceOperation.setBack(this);
    }

    /**
     * 初始化数据然后刷新界面
     */
    @Override
    public void data_viewInit() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_commsg_back:// 返回
                finish();
                break;
            case R.id.tv_commsg_sure:// 确认
                // The view is passed on so the progress dialog can be anchored on it.
                upMsg(v);
                break;
            case R.id.ll_header_usercomplete:// 头像
                getPic();
                break;
        }
    }

    public CompetenceOperation getCompetenceOperation() {
        return competenceOperation;
    }

    public void setCompetenceOperation(CompetenceOperation competenceOperation) {
        this.competenceOperation = competenceOperation;
    }

    /**
     * 上传用户信息
     * @param v
     */
    private void upMsg(View v) {
        nickName = ed_commsg_nickname.getText().toString();
        age = ed_commsg_age.getText().toString();
        realName = ed_commsg_name.getText().toString();
        idcard = ed_commsg_idcard.getText().toString();
        phone = ed_commsg_phone.getText().toString();
        address = ed_commsg_address.getText().toString();
        Map<String, String> paramsMap = new HashMap<>();
        // These five fields are required. The ID card is checked separately, because a stored card
        // makes it optional.
        if (StringUtils.strIsNull(nickName) || StringUtils.strIsNull(age) || StringUtils.strIsNull(realName)
                || StringUtils.strIsNull(phone) || StringUtils.strIsNull(address)) {// 如果信息未填写完整，进行总提示
            ToasUtils.toastShort(UserCompMsgActivity.this, "请完善个人信息！");
        } else {
            if (sex == 0) {
                ToasUtils.toastShort(UserCompMsgActivity.this, "请选择性别");
            } else if (age.length() > 3) {
                ToasUtils.toastShort(UserCompMsgActivity.this, "输入年龄过大！");
            } else if (!finishIdCard && (StringUtils.strIsNull(idcard) || !StringUtils.isIdCard(idcard))) {// 判断身份证号码是否正确
                ToasUtils.toastShort(UserCompMsgActivity.this, "请输入正确的身份证号码！");
            } else if (!StringUtils.isMobileNO(phone)) {// 判断手机号码是否正确
                ToasUtils.toastShort(UserCompMsgActivity.this, "请输入正确的手机号码！");
            } else {
                // The session token from CustomApp goes with the profile fields.
                paramsMap.put("token", CustomApp.getToken());
                paramsMap.put("uage", age);
                paramsMap.put("ucompellation", realName);
                paramsMap.put("usex", String.valueOf(sex));
                paramsMap.put("umobile", phone);
                if (isVolunteer) {
                    paramsMap.put("utype", "1");
                } else {
                    paramsMap.put("utype", "0");
                }
                paramsMap.put("uaddress", address);
                paramsMap.put("unickname", nickName);
                paramsMap.put("ucard", idcard);
                cusLoaderDialog.startProgress(v);
                UserHttp.upMsg(paramsMap, new ReListener(this) {
                    @Override
                    public boolean result(int rcode, boolean iscache, Object result, String rresult) {
                        // The spinner stops whatever the outcome. On rcode 0 the submitted values
                        // are written locally before the screen closes.
                        cusLoaderDialog.stopProgress();
                        if (rcode == 0) {
                            ToasUtils.toastShort(UserCompMsgActivity.this, "修改成功！");
                            setChangeMsg();
                            finish();
                        } else {
                            // On failure, result is shown as the error text in a long toast.
                            ToasUtils.toastLong(UserCompMsgActivity.this, result.toString());
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 设置更改的信息
     */
    private void setChangeMsg() {
        // This local object shadows the field. It is fetched fresh from CustomApp, so the edits
        // land in the object that saveUserMsg persists.
        JSONObject jsonObject = CustomApp.getUserMsg();
        JsUtils.putJsobjectString(jsonObject, "unickname", nickName);
        JsUtils.putJsobjectString(jsonObject, "ucompellation", realName);
        JsUtils.putJsobjectString(jsonObject, "umobile", phone);
        // A stored card is never overwritten, because the locked field could not change it.
        if (!finishIdCard) {
            JsUtils.putJsobjectString(jsonObject, "ucard", idcard);
        }
        JsUtils.putJsobjectString(jsonObject, "uage", age);
        JsUtils.putJsobjectString(jsonObject, "uaddress", address);
        JsUtils.putJsobjectString(jsonObject, "usex", "" + sex);
        if (isVolunteer) {
            JsUtils.putJsobjectString(jsonObject, "utype", "1");
        } else {
            JsUtils.putJsobjectString(jsonObject, "utype", "0");
        }
        // Sets the loader type recorded for that path to Loader.DEFLAUT, after the profile has
        // changed.
        LoaderTypeManager.setAllUrlType("/app/Homeapp/accorder.json", Loader.DEFLAUT);
        CustomApp.saveUserMsg();
        // Prints the saved user object for debugging.
        TestUtils.sys(" 修改后的 UserMsg---->>" + CustomApp.getUserMsg());
    }

    /**
     * 选择图片
     */
    private void getPic() {
        new SheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(true)
                .setTxt_dialogUp("相机", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 3 asks for the camera permission. On grant
                        // applyCompetenceSuss calls setHeaderByCamera, which captures with request
                        // code 4.
                        getCompetenceOperation().applyCompetenceActivity(
                                UserCompMsgActivity.this,
                                Manifest.permission.CAMERA,
                                3,
                                Html.fromHtml("<font color=red>相机</font>需要 <font color=red>拍照的权限</font>"
                                        + " 请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。"));
                    }
                }).setTxt_dialogDown("相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 asks for the storage permission. On grant applyCompetenceSuss
                // calls jumpToPhoneCamare, whose request code 0 is handled in onActivityResult as
                // the picked image.
                getCompetenceOperation().applyCompetenceActivity(
                        UserCompMsgActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 1,
                        Html.fromHtml("<font color=red>相册</font>需要 <font color=red>存储的权限</font>"
                                + " 请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。"));
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the gallery result (0) and the camera result (4) crop into IMG_mzjheader.JPEG, so
        // the crop case only has to read that fixed file.
        switch (requestCode) {
            case 0:// 相册
                // A null intent, as when picking is cancelled, means no crop is started.
                if (data != null) {
                    Uri uri = data.getData();
                    Camera.startPhotoZoom(this, uri, SDUrl.singleton(this).getSDUrl()
                            + "/mzj/Camera/IMG_mzjheader.JPEG");
                }
                break;
            case 2:// 图片裁剪后回调
                if (data != null) {
                    // setMyHeader reads the fixed crop output file, not the returned intent.
                    setMyHeader();
                }
                break;
            case 4:
                // The photo taken into IMG_mzjheaderstart.JPEG is cropped into the same
                // IMG_mzjheader.JPEG the gallery path writes, so setMyHeader handles both sources.
                // A cancelled camera took no photo, so there is nothing to crop.
                if (resultCode == RESULT_OK)
                    Camera.startPhotoZoom(this, SDUrl.singleton(this).getSDUrl()
                            + "/mzj/Camera/IMG_mzjheaderstart.JPEG", SDUrl.singleton(this).getSDUrl()
                            + "/mzj/Camera/IMG_mzjheader.JPEG");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result goes to CompetenceOperation first, which calls applyCompetenceSuss or
        // applyCompetenceFailure with the request code.
        competenceOperation.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 跳转手机相机
     */
    private void jumpToPhoneCamare() {
        // Request code 0 matches the case in onActivityResult that reads the picked image URI.
        Camera.jumpCamre(this, 0);
    }

    /**
     * 用相机设置头像
     */
    private void setHeaderByCamera() {
        // The directory is created before the camera is asked to write into it.
        String url = SDUrl.singleton(this).getSDUrl() + "/mzj/Camera/";
        File sdfile = new File(url);
        if (!sdfile.exists()) {
            sdfile.mkdirs();
        }
        file = new File(sdfile, "IMG_mzjheaderstart.JPEG");
        // A leftover capture from an earlier attempt is deleted before the new photo is taken.
        if (file.exists()) {
            file.delete();
            file = new File(sdfile, "IMG_mzjheaderstart.JPEG");
        }
        // Request code 4 matches the camera case in onActivityResult, which crops this file.
        Camera.jumpPhone(this, 4, file);
    }

    /**
     * 上传并设置头像
     */
    private void setMyHeader() {
        file = new File(SDUrl.singleton(this).getSDUrl() + "/mzj/Camera/IMG_mzjheader.JPEG");
        // If the crop produced no file, nothing is uploaded and no message is shown.
        if (file.exists()) {
            cusLoaderDialog.startProgress(img_commsg_pic);
            UserHttp.setMyHerder(file, new ReListener(this) {
                @SuppressWarnings("deprecation")
                @Override
                public boolean result(int rcode, boolean iscache, Object result, String rresult) {
                    cusLoaderDialog.stopProgress();
                    if (rcode == 0) {
                        // result is the new avatar path. getAllUrl expands it for display, while
                        // the raw value goes into uheadimg so that setUserheader rebuilds the same
                        // image in onResume.
                        String url = (String) result;
                        imageLoader.displayImage(StringUtils.getAllUrl(url), img_commsg_pic, options);
                        JsUtils.putJsobjectString(CustomApp.getUserMsg(), "uheadimg", (String) result);
                    }
                    return super.result(rcode, iscache, result, rresult);
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // User toggles update sex and isVolunteer, which upMsg reads when the form is submitted.
        switch (group.getId()) {
            case R.id.rg_commsg_sex:// 性别
                if (checkedId == rb_commsg_man.getId()) {
                    sex = 1;
                } else if (checkedId == rb_commsg_woman.getId()) {
                    sex = 2;
                }
                break;
            case R.id.rg_commsg_yn:// 志愿者与否
                if (checkedId == rb_commsg_yes.getId()) {
                    isVolunteer = true;
                } else if (checkedId == rb_commsg_no.getId()) {
                    isVolunteer = false;
                }
                break;
        }
    }

    @Override
    protected void netCon() {

    }

    @Override
    public void onResume() {
        // The avatar is redrawn from the stored user data each time the screen resumes, including
        // on return from camera, gallery or crop. viewInit filled the fields once, so text typed
        // but not yet submitted stays.
        setUserheader();
        super.onResume();
    }

    @Override
    public void applyCompetenceSuss(String perf, int requse) {
        // Code 1 comes from the storage request and code 3 from the camera request; other codes
        // are ignored.
        switch (requse) {
            case 1:
                jumpToPhoneCamare();
                break;
            case 3:
                setHeaderByCamera();
                break;
        }
    }

    @Override
    public void applyCompetenceFailure(String perf, int requse) {

    }
}
