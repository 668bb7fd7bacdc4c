/*
 * Covers a given view with an error popup of the same size and position, and calls a ReLoader when
 * the popup is tapped. setCoverView must come before showErrView: the popup takes coverView's size
 * when built and its position when shown. hide discards the popup, so the next show rebuilds it at
 * the cover view's then-current size.
 */
package com.privorix.mzj.customView;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.privorix.mzj.R;

/*
*加载失败的通用布局,重新加载接口，需要考虑功能性（ListView加载），
*现阶段只应用在单一对象情况
*需要实现 com.privorix.mzj.customView.CustomLoaderErr.ReLoader接口
 */

public class CustomLoaderErr implements View.OnClickListener {
    private Context context;
    private PopupWindow popupWindow;
    private View coverView;//覆盖的View
    private ReLoader reLoader;

    public CustomLoaderErr(Context context) {
        this.context = context;
    }

    public View getCoverView() {
        return coverView;
    }

    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }


    public void showErrView() {
        if (popupWindow == null) {
            popupWindow = creatPopupwindow();
        }
        if (!popupWindow.isShowing()) {
            // The popup is placed in window coordinates, so coverView's place in its window is used,
            // wherever its parents lie.
            int[] location = new int[2];
            coverView.getLocationInWindow(location);
            popupWindow.showAtLocation(coverView, Gravity.NO_GRAVITY, location[0], location[1]);
        }

    }

    private PopupWindow creatPopupwindow() {
        View popview = LayoutInflater.from(context).inflate(R.layout.layout_errmsg, null);
        // Width and height are read at build time; a cover view not yet laid out gives a popup of
        // 0 by 0.
        PopupWindow popupWindow = new PopupWindow(popview, coverView.getWidth(), coverView.getHeight());
        // 不获取焦点
        popupWindow.setFocusable(false);
        // 软键盘弹出时调整大小
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                return false;
            }
        });

        // The whole inflated error layout is the tap target for reloading.
        popview.setOnClickListener(this);
        return popupWindow;
    }

    public void hide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Dropping the popup lets a later showErrView pick up a changed size of the cover
            // view.
            popupWindow = null;
            System.gc();
        }
    }

    @Override
    public void onClick(View v) {
        // With no ReLoader set, taps are ignored.
        if (reLoader != null)
            reLoader.reLoader();
    }

    public ReLoader getReLoader() {
        return reLoader;
    }

    public void setReLoader(ReLoader reLoader) {
        this.reLoader = reLoader;
    }

    public interface ReLoader {
        void reLoader();
    }
}
