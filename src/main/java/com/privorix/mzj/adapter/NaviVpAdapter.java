/*
 * Pages a fixed array of drawable resource ids for a ViewPager, one image per page.
 * instantiateItem builds each page, adds it to the container itself and returns the view as the
 * page key. That is why isViewFromObject compares by identity and destroyItem removes that same
 * view. Only the page at position 2 shows a start button; tapping it stores firstapp as false,
 * opens HomeActivity_new and finishes the hosting activity.
 */
package com.privorix.mzj.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.mzj.R;
import com.privorix.mzj.activity.BaseActivity;
import com.privorix.mzj.activity.HomeActivity_new;
import com.privorix.mzj.utils.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NaviVpAdapter extends PagerAdapter {

    private Context context;
    private int []dres;

    public NaviVpAdapter(Context contexts, int []dres) {
        this.context = contexts;
        this.dres=dres;
    }

    @Override
    public int getCount() {
        return dres.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly further
        // down.
        View convertView = LayoutInflater.from(context).inflate(R.layout.page_item_navi, container, false);
        ImageView iv_showpic_pagenavi=(ImageView)convertView.findViewById(R.id.iv_showpic_pagenavi);

        ImageLoader.getInstance().displayImage("drawable://"+dres[position],iv_showpic_pagenavi);

        TextView btn_startapp_pagenavi=(TextView)convertView.findViewById(R.id.btn_startapp_pagenavi);

        // Position 2 is hard-coded as the page with the button, so with fewer than three ids no
        // page shows it.
        if(position==2){
            btn_startapp_pagenavi.setVisibility(View.VISIBLE);
            btn_startapp_pagenavi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //设置不是第一次打开的APP
                    AppConfig.getSp().putObject("firstapp",false, "b");
                    Intent intent=new Intent(context,HomeActivity_new.class);
                    // Starts the home screen, then finishes the context, which is cast to
                    // BaseActivity, so the adapter must be given an activity of that type.
                    context.startActivity(intent);
                    ((BaseActivity)context).finish();
                }
            });
        }else{
            btn_startapp_pagenavi.setVisibility(View.GONE);
        }
        container.addView(convertView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
