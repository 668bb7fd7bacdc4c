/*
 * Shows a web page in a WebView and fills it from two separate loads: an HTML template and JSON
 * data, each handed to WebParams under its own key. onCreate builds the loaders, progress dialog
 * and permission helper and registers a connectivity receiver. onCreateView starts both loads, and
 * onActivityCreated wires this fragment in as web client and permission callback. A show flag on
 * the progress dialog is cleared when loading ends or the fragment is hidden, and hide, show and
 * focus changes read it. Links from the page reload the data, ask for phone permission to dial, or
 * go to RecognitionUrl. After a reconnect, only the pieces still missing are loaded again.
 */
package com.privorix.mzj.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privorix.mzj.R;
import com.privorix.mzj.activity.BaseActivity;
import com.privorix.mzj.customView.CusLoaderDialog;
import com.privorix.mzj.customView.CustomToast;
import com.privorix.mzj.loader.BaseHttp;
import com.privorix.mzj.loader.Loader;
import com.privorix.mzj.loader.LoaderTypeManager;
import com.privorix.mzj.loader.ReListener;
import com.privorix.mzj.utils.Competence;
import com.privorix.mzj.utils.Net;
import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;
import com.privorix.mzj.webInit.RecognitionUrl;
import com.privorix.mzj.webInit.WebClient;
import com.privorix.mzj.webInit.WebParams;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

public class Fragment_Partner_new extends Fragment implements WebClient, Competence.applyCompetenceBack {

    private WebView web_partner_fragment;
    private CusLoaderDialog cusLoaderDialog;
    /**
     * Holds the tel: URL while the permission request is pending, because the grant arrives later
     * in applyCompetenceSuss.
     */
    private String callurl;
    /**
     * Two loaders so each keeps its own loader type, which the failure branches read through
     * getLoaderType.
     */
    private Loader loaderHtml, loaderData;
    private WebParams webParams;
    private CusBroadcastReceiver customBroadcastReceiver;
    /**
     * True from onCreate until the receiver's first broadcast clears it.
     */
    private boolean isfirst;

    private Competence competence;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderData = new Loader(getActivity());
        loaderHtml = new Loader(getActivity());
        competence = new Competence();
        cusLoaderDialog = new CusLoaderDialog(getActivity());
        isfirst = true;
        customBroadcastReceiver = new CusBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on the activity and removed in onDestroy; the two calls must stay paired,
        // since unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(customBroadcastReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_fragment_partner, null);
        web_partner_fragment = (WebView) view.findViewById(R.id.web_partner_fragment);
        // webParams must exist before loaderData() runs, because both load callbacks write into
        // it.
        webParams = new WebParams(getActivity(), web_partner_fragment);
        loaderData();
        // This only marks progress as wanted; the dialog itself starts in the runnable posted from
        // onActivityCreated.
        cusLoaderDialog.setShow(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webParams.setWebClient(this);
        competence.setBack(this);
        // Posting waits until the WebView is attached, so startProgress has an anchor; it is
        // skipped if data already arrived.
        web_partner_fragment.post(new Runnable() {
            @Override
            public void run() {
                if (!webParams.isData()) {
                    if (cusLoaderDialog.isShow()) {
                        cusLoaderDialog.startProgress(web_partner_fragment);
                    }
                }

            }
        });
    }

    private void loaderData() {
        loaderwebHtml();
        loaderWebData();
    }

    private void loaderwebHtml() {
        // The type is looked up by the full URL from BaseHttp.dataUrl, so a type stored for that
        // URL in LoaderTypeManager applies here.
        loaderHtml.setLoaderType(LoaderTypeManager.getUrlType(BaseHttp.dataUrl("/pro/home/help_home.html", null)));
        loaderHtml.loader("/pro/home/help_home.html", null, null, -1, new ReListener(getActivity()) {
            @Override
            public boolean result(int code, boolean isCache, Object result, String allResult) {
                TestUtils.sys("----------------->" + result.toString());
                TestUtils.sys("----------------->" + allResult);
                boolean isSuccess = false;
                // Code 0 is the only path that returns true; the payload is cast to String here.
                if (code == 0) {
                    isSuccess = true;
                    webParams.setJsHtml("/pro/home/help_home.html", (String) result);
                } else {
                    // An empty template is pushed only when isshow approves this loader type and
                    // cache flag; otherwise WebParams keeps what it had.
                    if (isshow(loaderHtml.getLoaderType(), isCache)) {
                        webParams.setJsHtml("/pro/home/help_home.html", "");
                    }
                }
                return isSuccess;
            }
        });

    }

    private void loaderWebData() {
        // Reset to DEFLAUT on every call, so a type left from an earlier load does not carry over.
        loaderData.setLoaderType(Loader.DEFLAUT);
        loaderData.loader("/app/Homeapp/station.json", null, "arr", -1, new ReListener(getActivity()) {

            @Override
            public boolean result(int code, boolean isCache, Object result, String allResult) {
                TestUtils.sys("----------------->" + allResult);
                boolean isSuccess = false;
                if (code == 0) {
                    isSuccess = true;
                    // The whole response text (allResult), not the parsed result, is sent to the
                    // page under this JavaScript name.
                    webParams.setJsData("Home.help_home.V.create", allResult);
                } else {
                    if (isshow(loaderData.getLoaderType(), isCache)) {
                        webParams.setJsData("Home.help_home.V.create", "");
                    }
                }
                return isSuccess;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TestUtils.sys("-------------------->" + hidden);
        // Hiding clears the show flag, so progress does not come back on a later show even if
        // loading has not finished.
        if (hidden) {
            cusLoaderDialog.setShow(false);
            cusLoaderDialog.stopProgress();
        } else {
            if (cusLoaderDialog.isShow()) {
                cusLoaderDialog.startProgress(web_partner_fragment);
            }
        }
    }

    @Override
    public void loaderSuss() {
        // Clearing the flag stops later show or focus events from starting progress again.
        cusLoaderDialog.setShow(false);
        cusLoaderDialog.stopProgress();
    }

    @Override
    public void loaderFail(String msg) {
        cusLoaderDialog.setShow(false);
        cusLoaderDialog.stopProgress();
        new CustomToast(getActivity()).showShortMsg(msg);
    }

    @Override
    public boolean onPageFinished(String url) {
        boolean isjs = false;
        // Only the template page returns true; any other URL returns false.
        if (url.contains("/pro/home/help_home.html")) {
            isjs = true;
        }
        return isjs;
    }

    @Override
    public void onProgressChanged(int newProgress) {
        TestUtils.sys("----------------->" + newProgress);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Both the data-reload branch and the tel: branch keep this true, so the WebView does not
        // load those URLs itself.
        boolean jump = true;
        // Both sides are lowercased, so the match ignores case; the type for the data URL is reset
        // to DEFLAUT and then both template and data reload.
        if (url.toLowerCase().contains("/app/Homeapp/station.json".toLowerCase())) {
            LoaderTypeManager.setAllUrlType(BaseHttp.dataUrl("/app/Homeapp/station.json", null), Loader.DEFLAUT);
            loaderData();
        } else if (url.toLowerCase().startsWith("tel:")) {
            callurl = url;
            // Request code 22 must match the case in applyCompetenceSuss and
            // applyCompetenceFailure, or the number never reaches the dialer.
            competence.applyCompetenceFragment(getActivity(), this, 22, new String[]{"android.permission.CALL_PHONE"});
        } else {
            // Any other URL is handled by RecognitionUrl, and its answer is returned as is.
            jump = RecognitionUrl.loadingUrl(getContext(), url, null);
        }
        return jump;
    }

    /**
     * Fragment has no such callback, so this runs only when called explicitly. Losing focus stops
     * progress but keeps the flag, so regaining focus restarts it.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (cusLoaderDialog.isShow()) {
                cusLoaderDialog.startProgress(web_partner_fragment);
            }
        } else {
            cusLoaderDialog.stopProgress();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(customBroadcastReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Competence turns the raw result into a call to applyCompetenceSuss or
        // applyCompetenceFailure.
        competence.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    private void callPhone(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // Lowercasing turns "TEL:123" into "tel:123". ACTION_DIAL opens the dialer with the number
        // filled in and places no call.
        intent.setData(Uri.parse(url.toLowerCase()));
        startActivity(intent);
    }

    @Override
    public void applyCompetenceSuss(int req) {
        // Request codes other than 22 are ignored.
        switch (req) {
            case 22:
                callPhone(callurl);
                break;
        }
    }

    @Override
    public void applyCompetenceFailure(List<String> approvalPermission, int req) {
        switch (req) {
            case 22:
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(Html.fromHtml("<font color=red>拨打电话</font>需要 <font color=red>电话的权限</font> " +
                                "请到 <font color=red>设置->应用->民政局->权限</font>界面开启该权限。"))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The settings page is opened only on API 23 and up, where runtime
                                // permissions exist; on older versions the button just closes the
                                // dialog.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + getActivity().getPackageName()));
                                    getActivity().startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                dialog.show();
        }
    }

    class CusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast arrives right after registration and is skipped
            if (!isfirst && BaseActivity.isShow) {
                netCon();
            } else {
                isfirst = false;
            }
        }
    }

    private void netCon() {
        // A network state of 0 is treated as no connection, so the user gets a toast and nothing
        // is loaded.
        if (Net.getNetworkState(getContext()) == 0) {
            new CustomToast(getContext()).showShortMsg("请检查网络状态！");
        } else {
                // Only pieces that StringUtils.strIsNull reports as missing are loaded again, so a
                // reconnect after both loads succeeded sends no requests.
                if (StringUtils.strIsNull(webParams.getJsHtml())) {
                    loaderwebHtml();
                }
                if (StringUtils.strIsNull(webParams.getJsData())) {
                    loaderWebData();
                }
        }
    }
}
