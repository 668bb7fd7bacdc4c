package com.privorix.mzj.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 相册、相机与裁剪。The names are swapped: jumpCamre opens the gallery, jumpPhone the camera.
 */
public class Camera {
    /**
     * Gallery pick; the result Intent's getData() is the picked image.
     */
    public static void jumpCamre(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Camera photo written to SD/mzj/Camera/fileName; the folder is created if missing.
     */
    public static void jumpPhone(Activity activity, String fileName, int requestCode) {
        File dir = new File(SDUrl.singleton(activity).getSDUrl() + "/mzj/Camera/");
        dir.mkdirs();
        jumpPhone(activity, requestCode, new File(dir, fileName));
    }

    /**
     * Camera photo written to outFile.
     */
    public static void jumpPhone(Activity activity, int requestCode, File outFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Square crop into outPath with request code 2.
     */
    public static void startPhotoZoom(Activity activity, Uri src, String outPath) {
        startPhotoZoom(activity, src, outPath, 2);
    }

    public static void startPhotoZoom(Activity activity, String srcPath, String outPath) {
        startPhotoZoom(activity, srcPath, outPath, 2);
    }

    public static void startPhotoZoom(Activity activity, String srcPath, String outPath, int requestCode) {
        startPhotoZoom(activity, Uri.fromFile(new File(srcPath)), outPath, requestCode);
    }

    /**
     * Square crop of 300x300 into outPath.
     */
    public static void startPhotoZoom(Activity activity, Uri src, String outPath, int requestCode) {
        startPhotoZoom(activity, src, outPath, 300, 300, requestCode);
    }

    public static void startPhotoZoom(Activity activity, String srcPath, String outPath, int outputX, int outputY, int requestCode) {
        startPhotoZoom(activity, Uri.fromFile(new File(srcPath)), outPath, outputX, outputY, requestCode);
    }

    /**
     * System crop (com.android.camera.action.CROP) at outputX by outputY, aspect to match, with
     * the JPEG written to outPath; callers read that file, not the result Intent.
     */
    public static void startPhotoZoom(Activity activity, Uri src, String outPath, int outputX, int outputY, int requestCode) {
        // A crop the user cancels writes nothing: the last crop's file must not stand in for it.
        new File(outPath).delete();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A time-based file name without folder, e.g. "IMG_20240101_120000123.JPEG".
     */
    public static String creatFileNameByTime() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()) + ".JPEG";
    }

    /**
     * The row id at the end of a MediaStore Uri: ".../images/media/123" gives 123.
     */
    public static int getIdBuUri(Uri uri) {
        return (int) ContentUris.parseId(uri);
    }
}
