/*
 * Shows a full-screen, non-focusable popup with an animated loading view and dims the host window
 * while it is shown. The popup is built lazily by startProgress and discarded by stopProgress, so
 * each show after a stop inflates the layout again. backgroundAlpha casts the context to Activity,
 * so the constructor must get an Activity.
 */
package com.privorix.mzj.customView;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.privorix.mzj.R;
import com.privorix.mzj.utils.ScreenUtils;
import com.privorix.mzj.utils.TestUtils;

import pl.droidsonroids.gif.GifImageView;

/*
* 进度条，显示时调暗背景透明度
 */

public class CusLoaderDialog {
    private Context context;
    private PopupWindow popupWindow;
    private View progressView;
    private GifImageView gif_loader_dialog;
    private boolean isShow;

    public CusLoaderDialog(Context context) {
        this.context = context;
    }

    private void creatPopupwindow() {
        progressView = LayoutInflater.from(context).inflate(R.layout.layout_loader, null);
        gif_loader_dialog = (GifImageView) progressView.findViewById(R.id.gif_loader_dialog);
        // Sized to the full screen from ScreenUtils so it covers everything under it.
        popupWindow = new PopupWindow(progressView, ScreenUtils.getScreen_w(context), ScreenUtils.getScreen_h(context));
        // 不获取焦点
        popupWindow.setFocusable(false);
        // Resets the window to fully opaque whenever a popup is built.
        backgroundAlpha(1.0f);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                return false;
            }
        });

        // 消失时恢复背景透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal, including the one in stopProgress, restores full opacity through
                // this listener.
                backgroundAlpha(1.0f);
            }
        });
    }

    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole Activity window: 0.5 draws it at half opacity, 1.0
        // restores it.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Returns true while the popup is shown, so a host Activity that returns this from its own
     * onKeyDown swallows keys such as Back during loading.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((popupWindow != null) && popupWindow.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * v is only the anchor that supplies the window; the popup is centred. A call while the popup
     * is already showing changes nothing.
     */
    public void startProgress(View v) {
        if (popupWindow == null) {
            TestUtils.sys("creatPopupwindow---------------");
            creatPopupwindow();
        }
        if (popupWindow.isShowing()) {
            TestUtils.sys("this.popupWindow.isShowing()---------------");
        } else {
            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);
        }
    }

    public void stopProgress() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Clearing the reference makes the next startProgress build a new popup.
            popupWindow = null;
            System.gc();
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
