/*
 * Auto-advancing image carousel: a ViewPager fed by a CarouseAdapter, a row of dot ImageViews, and
 * a Handler that turns the pages. setPagerAdapter must come before startCarousel or
 * notifyDataSetChanged, since both read the adapter's getnum. The view listens to its own pager: a
 * selection sends the new position to the handler and repaints the dots, a drag sends a
 * keep-silent message, and returning to idle queues the next advance. The handler reposts
 * MSG_UPDATE_IMAGE to itself every MSG_DELAY ms and removes queued advances at the start of each
 * message it handles.
 */
package com.privorix.mzj.customView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privorix.mzj.R;
import com.privorix.mzj.adapter.CarouseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
* 轮播器控件，
* 时间同一
 */

public class CarouselView extends RelativeLayout implements
        ViewPager.OnPageChangeListener {
    public static final int MSG_UPDATE_IMAGE = 1;
    public static final int MSG_KEEP_SILENT = 2;
    protected static final int MSG_BREAK_SILENT = 3;
    public static final int MSG_PAGE_CHANGED = 4;
    public static final int MSG_FRIST_IMAGE = 5;
    /**
     * Delay in milliseconds between advances, and before the first one after startCarousel.
     */
    public static final long MSG_DELAY = 3000;
    /**
     * Template dot from the layout; each generated dot copies its layout params even after it is
     * removed from the container.
     */
    private ImageView mImageView;
    private ViewPager mViewPager;
    private LinearLayout mLinearLayout_cir;
    private List<ImageView> dotViews;
    private Handler mHandler;
    private CarouseAdapter pagerAdapter;
    /**
     * Image URL for unselected dots; cir_ckedurl is the one for the selected dot. Both stay null
     * until their setters run.
     */
    private String cir_ckurl;
    private String cir_ckedurl;
    //设置页码监听
    private ViewPager.OnPageChangeListener onPageChangeListener;


    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit(context);
    }

    private void viewInit(Context context) {
        // Inflated with attachToRoot false and added by addView at the end. The one-dot call below
        // clears the template from the container and puts a single fresh dot in its place.
        View rootView = LayoutInflater.from(context).inflate(R.layout.varousel_view, this, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.varouselview_viewpager);
        mLinearLayout_cir = (LinearLayout) rootView.findViewById(R.id.ll_dotLayout);
        mImageView = (ImageView) mLinearLayout_cir.findViewById(R.id.v_dot1);
        dotViews = creatCirPint(mLinearLayout_cir, mImageView, 1);
        // The handler only gets a weak reference, so queued messages do not hold the view.
        mHandler = new ImageHandler(new WeakReference<CarouselView>(this));
        addView(rootView);
    }

    public PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public void setPagerAdapter(CarouseAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        // The dots are rebuilt to match the adapter's getnum before the adapter is attached.
        dotViews = creatCirPint(mLinearLayout_cir, mImageView, this.pagerAdapter.getnum());
        mViewPager.setOnPageChangeListener(this);
        if (this.mViewPager != null) {
            this.mViewPager.setAdapter(this.pagerAdapter);
        }
    }

    public void notifyDataSetChanged() {
        stopCarousel();
        // stopCarousel queues MSG_KEEP_SILENT with the same delay that startCarousel uses for
        // MSG_FRIST_IMAGE, and it is queued first. It is therefore handled first and drops pending
        // advances before the first-image message restarts the cycle.
        dotViews = creatCirPint(mLinearLayout_cir, mImageView, pagerAdapter.getnum());
        this.pagerAdapter.notifyDataSetChanged();
        startCarousel();
    }

    //创建页码圆点
    private List<ImageView> creatCirPint(LinearLayout ll_dotLayout, ImageView v_dotbase, int maxnum) {
        // Rebuilds all dots from scratch; a maxnum of zero or less leaves the container empty and
        // returns an empty list.
        ll_dotLayout.removeAllViews();
        List<ImageView> views_cir = new ArrayList<>();
        for (int i = 0; i < maxnum; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(v_dotbase.getLayoutParams());
            views_cir.add(imageView);
            ll_dotLayout.addView(imageView);
        }
        return views_cir;
    }


    /**
     * 获取轮播控件 viewpager
     */
    public ViewPager getmViewPager() {
        return mViewPager;
    }

    /**
     * 开始轮播
     */
    public void startCarousel() {
        // With one page or none, nothing is scheduled and the dots are not painted.
        if (((CarouseAdapter) getPagerAdapter()).getnum() > 1) {
            setDotBackground(0);
            mHandler.sendEmptyMessageDelayed(MSG_FRIST_IMAGE, MSG_DELAY);
        }
    }


    private void stopCarousel() {
        mHandler.sendEmptyMessageDelayed(MSG_KEEP_SILENT, MSG_DELAY);
    }


    public Handler getmHandler() {
        return mHandler;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The position travels in arg1, so the next advance continues from the page the user
        // landed on, not from the handler's old count.
        getmHandler().sendMessage(Message.obtain(getmHandler(), MSG_PAGE_CHANGED, position, 0));
        // The modulo maps a pager position onto a dot index: with 3 images, position 7 lights dot
        // 1. A getnum of zero would throw ArithmeticException.
        setDotBackground(position % ((CarouseAdapter) getPagerAdapter()).getnum());
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    private void setDotBackground(int position) {
        for (int i = 0; i < dotViews.size(); i++) {
            ImageView imageView = dotViews.get(i);
            String url = cir_ckurl;
            if (i == position) {
                url = cir_ckedurl;
            }
            // Dots are drawn by loading one of the two URLs into each ImageView, not from local
            // drawables.
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                // The keep-silent message is sent at once; handling it removes queued advances, so
                // auto-turning pauses while the user drags.
                getmHandler().sendEmptyMessage(MSG_KEEP_SILENT);
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                // Once the pager settles, the next advance is queued MSG_DELAY ms later.
                getmHandler().sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            default:
                break;
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }


    public String getCir_ckurl() {
        return cir_ckurl;
    }

    public void setCir_ckurl(String cir_ckurl) {
        this.cir_ckurl = cir_ckurl;
    }

    public String getCir_ckedurl() {
        return cir_ckedurl;
    }

    public void setCir_ckedurl(String cir_ckedurl) {
        this.cir_ckedurl = cir_ckedurl;
    }


    /**
     * Static, so that it holds the view only through its WeakReference: queued advances do not keep
     * a closed screen's carousel alive.
     */
    static class ImageHandler extends Handler {

        private WeakReference<CarouselView> weakReference;
        /**
         * Index of the page the handler last moved to or was told about, starting at 0. It grows
         * by one per advance and is never wrapped; the modulo in onPageSelected maps it to a dot.
         */
        private int currentItem = 0;

        public ImageHandler(WeakReference<CarouselView> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CarouselView carouselView = weakReference.get();
            // If the view has been collected, the message is dropped and no further advance is
            // queued.
            if (null == carouselView) {
                return;
            }
            // Every message first clears queued advances, so MSG_KEEP_SILENT works only through
            // this step and its own case does nothing.
            if (carouselView.getmHandler().hasMessages(MSG_UPDATE_IMAGE)) {
                carouselView.getmHandler().removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_KEEP_SILENT:
                    break;
                case MSG_UPDATE_IMAGE:
                    // Moves one page forward, then queues the next advance, which keeps the cycle
                    // going.
                    currentItem++;
                    carouselView.getmViewPager().setCurrentItem(currentItem);
                    carouselView.getmHandler().sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_BREAK_SILENT:
                    // Restarts the timed advances without moving the page.
                    carouselView.getmHandler().sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    currentItem = msg.arg1;
                    break;
                case MSG_FRIST_IMAGE:
                    // Shows currentItem without incrementing it, then starts the timed cycle.
                    carouselView.getmViewPager().setCurrentItem(currentItem);
                    carouselView.getmHandler().sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
            }
        }
    }
}
