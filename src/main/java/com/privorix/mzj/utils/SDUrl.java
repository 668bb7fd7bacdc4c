/*
 * Resolves filesystem paths for external storage: the primary external directory when it is
 * mounted, otherwise a sibling path with "2" appended if that exists, plus the public DCIM folder
 * for camera files. A lazily created, double-checked singleton keeps the Context from the first
 * call, and later calls ignore their argument.
 */
package com.privorix.mzj.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDUrl {
    private static SDUrl sdUrl;
    private Context context;

    private SDUrl(Context context) {
        this.context = context;
    }

    public static SDUrl singleton(Context context) {
        if (sdUrl == null) {
            synchronized (SDUrl.class) {
                if (sdUrl == null) {
                    sdUrl = new SDUrl(context);
                }
            }
        }
        return sdUrl;
    }

    public String getSDUrl(){
        String urlsd = getSD1Url();
        // Falls back when the first lookup gives null, and treats the literal string "null" the
        // same way.
        if (urlsd == null || urlsd.equals("null")) {
            urlsd = getSD2Url();
        }
        return urlsd;
    }
    private String getSD1Url() {
        String sdurl = null;
        boolean sd1Exist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sd1Exist) {
            sdurl = Environment.getExternalStorageDirectory().toString();
        }
        return sdurl;
    }
    private String getSD2Url() {
        String url = null;
        // Appends "2/" straight onto the primary path, so a root of /x is checked as /x2, and null
        // is returned if that directory is absent.
        File file = new File(Environment.getExternalStorageDirectory() + "2/");
        if(file.exists()){
            url = file.toString();
        }
        return url;
    }
    public String getCameraUrl() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString();
    }
}
