/*
 * Lets the user pick images for a selection list. It reads every image row from MediaStore, oldest
 * first by date taken, shows those whose file still exists in a grid, and toggles tapped ones in
 * ivBeenset, the list AppConfig returns for this class. Grid position 0 asks for the camera
 * permission and starts the camera with a time-based file name; when the camera returns, the photo
 * is previewed. While the preview is visible, save registers the photo in MediaStore and selects
 * it, and back deletes matching MediaStore rows. Otherwise both clear ImageLoader's caches, call
 * AppConfig.setUpData for ReleaseActivity and finish.
 */
package com.privorix.mzj.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.mzj.R;
import com.privorix.mzj.adapter.GVAdapter;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.customView.IVBean;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.Camera;
import com.privorix.mzj.utils.CompetenceOperation;
import com.privorix.mzj.utils.Init;
import com.privorix.mzj.utils.SDUrl;
import com.privorix.mzj.utils.TestUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectCarmeActivity extends BaseActivity  implements Init,View.OnClickListener ,AdapterView.OnItemClickListener,CompetenceOperation.applyCompetenceBack {
    private GridView gv_show_sc;
    private ImageView iv_back_selectcarme;
    /**
     * Every image shown in the grid, in query order; a photo saved here is put at index 0.
     */
    private List<IVBean> ivBeen;
    /**
     * Selected images; the same list goes to the grid adapter and is handed back to AppConfig in
     * onSaveInstanceState.
     */
    private List<IVBean> ivBeenset;
    private GVAdapter gvAdapter;
    private CompetenceOperation competenceOperation;
    private ImageView iv_showcarme_sc;
    /**
     * Name of the last photo file; showCarme, entryOperation and finishOperation build its full
     * path from the SD root, "/mzj/Camera//" and this name.
     */
    private String filename;
    private CustomToast customToast;
    private TextView tv_save_sc;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcarme);
        myOncreate(savedInstanceState);
        dataInit();
        // With no selection list dataInit has finished the screen: nothing else is set up.
        if (isFinishing()) return;
        // A photo taken while the system recreated this screen keeps its file name.
        if (savedInstanceState != null) filename = savedInstanceState.getString("filename");
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        // Keyed by this class; a null list leaves ivBeen, gvAdapter and competenceOperation unset.
        ivBeenset = AppConfig.getSetMsg(this.getClass());
        if (ivBeenset==null){
            finish();
        }else {
            ivBeen = new ArrayList<>();
            gvAdapter = new GVAdapter(this, ivBeen,ivBeenset);
            competenceOperation = new CompetenceOperation();
        }
    }

    @Override
    public void viewInit() {
        gv_show_sc = (GridView) findViewById(R.id.gv_show_sc);
        gv_show_sc.setAdapter(gvAdapter);
        iv_back_selectcarme = (ImageView)findViewById(R.id.iv_back_selectcarme);
        iv_showcarme_sc = (ImageView)findViewById(R.id.iv_showcarme_sc);
        tv_save_sc = (TextView)findViewById(R.id.tv_save_sc);
        // The preview's visibility is the mode that save and back test: visible means a new photo
        // is waiting to be kept or dropped.
        iv_showcarme_sc.setVisibility(View.GONE);
        customToast = new CustomToast(this);
    }

    @Override
    public void listenerInit() {
        iv_back_selectcarme.setOnClickListener(this);
        tv_save_sc.setOnClickListener(this);
        gv_show_sc.setOnItemClickListener(this);
        competenceOperation.setBack(this);
    }

    @Override
    public void data_viewInit() {
        getCarmePath();
    }

    private void getCarmePath() {
        // Asks for id, file path and orientation, sorted by DATE_TAKEN ascending; only the first
        // two columns are read below.
        Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.ORIENTATION,},
                null, null, MediaStore.Images.Media.DATE_TAKEN + " ASC");
        if (query != null) {
            for (query.moveToFirst(); !query.isAfterLast(); query.moveToNext()) {
                int id = query.getInt(0);
                TestUtils.sys("--------------->"+id);
                String path = query.getString(1);
                File file = new File(path);
                if (file.exists())
                    ivBeen.add(new IVBean(id,"file://"+path));
            }
            query.close();
            // With a null cursor nothing is added, and the grid keeps an empty list.
            gvAdapter.notifyDataSetInvalidated();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back_selectcarme:
                finishOperation();
                break;
            case R.id.tv_save_sc:
                entryOperation();
                break;

        }
    }

    private void entryOperation() {
        if (iv_showcarme_sc.getVisibility() == View.VISIBLE) {
            // Built the same way as in showCarme, double slash included, so it names the previewed
            // file.
            addCarmeToResolver(SDUrl.singleton(this).getSDUrl()+"/mzj/Camera//"+filename);
            // addCarmeToResolver may have changed both lists, so the grid is refreshed; if the
            // insert returned no URI, the photo is neither listed nor selected, yet the preview
            // still closes.
            gvAdapter.notifyDataSetChanged();
            iv_showcarme_sc.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            System.gc();
            AppConfig.setUpData(ReleaseActivity.class.getSimpleName(),null);
            finish();
        }

    }



    @Override
    protected boolean finishOperation() {
        // Back with a preview showing drops it and stays on this screen; the delete removes
        // MediaStore rows whose DATA equals the path exactly.
        if (iv_showcarme_sc.getVisibility() == View.VISIBLE) {
            deleteCarmeToResolver(SDUrl.singleton(this).getSDUrl()+"/mzj/Camera//"+filename);
            iv_showcarme_sc.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            System.gc();
            AppConfig.setUpData(ReleaseActivity.class.getSimpleName(),null);
            finish();
        }
        return true;
    }

    @Override
    protected void netCon() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
           // Position 0 starts the camera: request code 20 comes back in applyCompetenceSuss,
           // which launches the camera with code 21 for onActivityResult.
           if (position==0){
               TestUtils.sys("-------------------->跳转到相机！");
               competenceOperation.applyCompetenceActivity(this,Manifest.permission.CAMERA,20,
                       Html.fromHtml("<font color=red>相机</font>需要 <font color=red>拍照的权限</font> " +
                               "请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。"));
           }else {
               // Other cells toggle their checkbox through the view holder stored as the view's
               // tag, and the selection follows; adding does not check for an entry already
               // present, and removing happens only if contains finds it.
               GVAdapter.GvadapterViewHolder tag = (GVAdapter.GvadapterViewHolder) view.getTag();
               if (tag.getCheckbox().isChecked()){
                   tag.getCheckbox().setChecked(false);
                   if (ivBeenset.contains(tag.getIvBean()))
                       ivBeenset.remove(tag.getIvBean());
               }else {
                   tag.getCheckbox().setChecked(true);
                   ivBeenset.add(tag.getIvBean());
               }
           }
    }



    @Override
    public void applyCompetenceSuss(String permission, int requse) {
        switch (requse){
            case 20:// 拍照获取图片
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                System.gc();
                // filename must survive until onActivityResult: showCarme, save and back all
                // rebuild the path from it (onSaveInstanceState keeps it).
                filename = Camera.creatFileNameByTime();
                Camera.jumpPhone(this,filename, 21);
                break;
        }
    }

    @Override
    public void applyCompetenceFailure(String permission, int requse) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to competenceOperation, which has had this screen as its callback
        // since listenerInit.
        competenceOperation.onRequestPermissionsResult( this,requestCode, permissions, grantResults);
    }

    /**
     * For a screen the system recreates (while the camera app is in front): the photo's file name,
     * and the selection list handed back to AppConfig, where the new screen's dataInit takes it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filename", filename);
        AppConfig.transSetMsg(getClass().getSimpleName(), ivBeenset);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 21:
                showCarme();
                break;

        }

    }

    private void showCarme() {
        TestUtils.sys("------------------->" + SDUrl.singleton(this).getSDUrl() + "/mzj/Camera//" + filename);
        File file = new File(SDUrl.singleton(this).getSDUrl() + "/mzj/Camera//" + filename);
        if (!file.exists())
            customToast.showShortMsg("读取照片失败");
        else {
            Uri uri = Uri.fromFile(file);
            TestUtils.sys("-------------------->" + uri.toString());
            // The preview is made visible before loading, and a load failure hides it again, so
            // save and back then leave the screen.
            iv_showcarme_sc.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Uri.fromFile(file) + "", iv_showcarme_sc, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    customToast.showShortMsg("加载图片失败！");
                    iv_showcarme_sc.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    private void addCarmeToResolver(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // The new row holds only the file path; Camera.getIdBuUri takes its id from the returned
        // URI.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            TestUtils.sys("----------------uri------------->" + uri.toString());
            int idBuUri = Camera.getIdBuUri(uri);
            IVBean ivBean = new IVBean(idBuUri, "file://" + path);
            // The photo is both selected and put first in the grid list.
            ivBeenset.add(ivBean);
            ivBeen.add(0,ivBean);
        }
    }
    private void deleteCarmeToResolver(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        int deletedRows = getContentResolver().
                delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?",  new String[] {path});
        TestUtils.sys("----------------------->"+deletedRows);
    }
}
