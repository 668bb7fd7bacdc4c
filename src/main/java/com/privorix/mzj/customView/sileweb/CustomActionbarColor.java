/*
 * Fades a header view's background through a fixed sequence of color drawables as the user scrolls
 * vertically, and optionally steps a title's alpha as well. init splits half the screen height
 * into eight equal thresholds and loads eight color resources. setScrollHeight then picks the
 * title-aware or the background-only routine, depending on whether a title view was passed. The
 * two changActionbar...Aphl methods jump straight to the first or the last state. All of these
 * routines share the index field, which records the band that is currently applied.
 */
package com.privorix.mzj.customView.sileweb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.privorix.mzj.R;
import com.privorix.mzj.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  更改ActionBar 的颜色
 */
public class CustomActionbarColor {
    private Context context;
    private List<Drawable> colorDrawble;
    private List<Integer> maxheight;
    private TextView name;
    private View view;
    /**
     * Current band, 1 to 8, or 0 before anything is applied. Each branch checks it, so a scroll
     * inside the same band does not reapply the same drawable.
     */
    private int index=0;
    public CustomActionbarColor(Context context, View view) {
        this.context = context;
        this.view = view;
        init();

    }

    public CustomActionbarColor(Context context, View view, TextView name) {
        this.context = context;
        this.view = view;
        this.name = name;
        init();
    }
  private void init(){
      maxheight=new ArrayList<>();
      // Thresholds are eighths of half the screen height; for example, a 1600 px screen gives a
      // half of 800 and thresholds 100, 200, 300 and so on up to 800.
      int half_screen_h= ScreenUtils.getScreen_h(context)/2;
      maxheight.add(half_screen_h/8);
      maxheight.add(half_screen_h/4);
      maxheight.add(3*half_screen_h/8);
      maxheight.add(half_screen_h/2);
      maxheight.add(5*half_screen_h/8);
      maxheight.add(3*half_screen_h/4);
      maxheight.add(7*half_screen_h/8);
      maxheight.add(half_screen_h);

      colorDrawble=new ArrayList<>();
      // Colors are read through Resources.getDrawable, one drawable per color resource, in the
      // order the bands use them.
      Resources resources=context.getResources();
      colorDrawble.add(resources.getDrawable(R.color.actionbat_yellow));
      colorDrawble.add(resources.getDrawable(R.color.actionbat1_yellow));
      colorDrawble.add(resources.getDrawable(R.color.actionbat2_yellow));
      colorDrawble.add(resources.getDrawable(R.color.actionbat3_yellow));
      colorDrawble.add(resources.getDrawable(R.color.actionbat4_yellow));
      colorDrawble.add(resources.getDrawable(R.color.actionbat5_yellow));
      colorDrawble.add(resources.getDrawable(R.color.actionbat6_yellow));
      colorDrawble.add(resources.getDrawable(R.color.actionbat7_yellow));
  }

    /**
     * 设置 垂直滚动高度
     * @param height
     */
    public void setScrollHeight(int height){
        if (name==null){
            changActionbarNoNameAnime(height);
        }else {
            changActionbarAnime(height);
        }
    }

    /**
     * 更改actionbar 的颜色
     * @param t  滚动的高度
     */
    private void changActionbarNoNameAnime(int t){
        // Bands are tested in rising order, and each one sets the background only once. For
        // example, t=250 with thresholds 100, 200 and 300 falls in the third band, so drawable 2
        // is applied and index becomes 3.
        if (t<maxheight.get(0)&&index!=1){
            view.setBackgroundDrawable(colorDrawble.get(1));
            index=1;
        }else if (t>=maxheight.get(0)&&t<maxheight.get(1)&&index!=2){
            view.setBackgroundDrawable(colorDrawble.get(1));
            index=2;
        }else if (t>=maxheight.get(1)&&t<maxheight.get(2)&&index!=3){
            view.setBackgroundDrawable(colorDrawble.get(2));
            index=3;
        }else if (t>=maxheight.get(2)&&t<maxheight.get(3)&&index!=4){
            view.setBackgroundDrawable(colorDrawble.get(3));
            index=4;
        }else if (t>=maxheight.get(3)&&t<maxheight.get(4)&&index!=5){
            view.setBackgroundDrawable(colorDrawble.get(4));
            index=5;
        }else if (t>=maxheight.get(4)&&t<maxheight.get(5)&&index!=6){
            view.setBackgroundDrawable(colorDrawble.get(5));
            index=6;
        }else if (t>=maxheight.get(5)&&t<maxheight.get(6)&&index!=7){
            view.setBackgroundDrawable(colorDrawble.get(6));
            index=7;
        }else if (t>maxheight.get(6)&&index!=8){
            view.setBackgroundDrawable(colorDrawble.get(7));
            index=8;
        }
    }
    /**
     * Resets to the top state: background drawable 1, title hidden and index 1, so a following
     * scroll in band 1 changes nothing.
     */
    public void changActionbarOOAphl(){
        view.setBackgroundDrawable(colorDrawble.get(1));
        if (name!=null){
            name.setAlpha(0.0f);
        }
        index=1;
    }
    /**
     * Forces the fully scrolled state: the last drawable, a fully opaque title and index 8.
     */
    public void changActionbarFFAphl(){
        view.setBackgroundDrawable(colorDrawble.get(7));
        if (name!=null){
            name.setAlpha(1.0f);
        }
        index=8;
    }

    /**
     *  带有标题文字--更改颜色和标题透明度
     * @param t
     */
    private void changActionbarAnime(int t){
        // Uses the same bands as the background-only routine, with the title alpha stepping 0,
        // 0.1, 0.2, 0.3, 0.4, 0.6, 0.8 and 1.0 from the first band to the last. For example, t=250
        // on a 1600 px screen gives alpha 0.2.
        if (t<maxheight.get(0)&&index!=1){
            view.setBackgroundDrawable(colorDrawble.get(1));
            name.setAlpha(0.0f);
            index=1;
        }else if (t>=maxheight.get(0)&&t<maxheight.get(1)&&index!=2){
            view.setBackgroundDrawable(colorDrawble.get(1));
            name.setAlpha(0.1f);
            index=2;
        }else if (t>=maxheight.get(1)&&t<maxheight.get(2)&&index!=3){
            view.setBackgroundDrawable(colorDrawble.get(2));
            name.setAlpha(0.2f);
            index=3;
        }else if (t>=maxheight.get(2)&&t<maxheight.get(3)&&index!=4){
            view.setBackgroundDrawable(colorDrawble.get(3));
            name.setAlpha(0.3f);
            index=4;
        }else if (t>=maxheight.get(3)&&t<maxheight.get(4)&&index!=5){
            view.setBackgroundDrawable(colorDrawble.get(4));
            name.setAlpha(0.4f);
            index=5;
        }else if (t>=maxheight.get(4)&&t<maxheight.get(5)&&index!=6){
            view.setBackgroundDrawable(colorDrawble.get(5));
            name.setAlpha(0.6f);
            index=6;
        }else if (t>=maxheight.get(5)&&t<maxheight.get(6)&&index!=7){
            view.setBackgroundDrawable(colorDrawble.get(6));
            name.setAlpha(0.8f);
            index=7;
        }else if (t>maxheight.get(6)&&index!=8){
            view.setBackgroundDrawable(colorDrawble.get(7));
            name.setAlpha(1.0f);
            index=8;
        }
    }
}
