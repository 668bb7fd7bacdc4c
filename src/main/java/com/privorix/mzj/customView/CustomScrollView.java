/*
 * Extends ScrollView so one optional listener hears each scroll change: the framework calls the
 * overridden onScrollChanged, which runs the base handling first and then passes the same four
 * offsets on.
 */
package com.privorix.mzj.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to a listener.
 */
public class CustomScrollView extends ScrollView {

    /**
     * Only one listener is held; setting another replaces it, and null turns forwarding off.
     */
    private onScrollChanged listener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChanged(onScrollChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nothing is forwarded until setOnScrollChanged has been given a listener.
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Receives the new and old scroll offsets, in pixels.
     */
    public interface onScrollChanged {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
