/*
 * Feeds a ViewPager one intro slide per list item. Each page inflates the slide layout, fills its
 * title, description, image and background from the item at that position, and adds itself to the
 * container. The inflated view is itself the page key, so isViewFromObject compares by identity
 * and destroyItem removes that same object.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class IntroPagerAdapter extends PagerAdapter {

    List<IntroItem> items;
    Context context;

    public IntroPagerAdapter(Context context, List<IntroItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The pager takes its page count from the list, so positions run from 0 to size minus one.
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view is attached only by the addView call below.
        View view = inflater.inflate(R.layout.activity_intro_slide, null);

        ImageView iv = view.findViewById(R.id.iv_intro);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvDesc = view.findViewById(R.id.tv_desc);
        ConstraintLayout cl = view.findViewById(R.id.consLayout);

        tvTitle.setText(items.get(position).getTitle());
        tvDesc.setText(items.get(position).getDescription());
        iv.setImageResource(items.get(position).getImageResId());
        cl.setBackgroundResource(items.get(position).getBackgroundResId());

        parent.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
