/*
 * Builds each banner page on demand as a center-cropped ImageView, which Picasso fills from the
 * URL at that position. The view itself serves as the page key.
 */
package com.dornevel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per image URL of the home screen's banner slider.
 */
public class SliderPagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<String> image_arraylist;

    public SliderPagerAdapter(Context context, ArrayList<String> image_arraylist) {
        this.context = context;
        this.image_arraylist = image_arraylist;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(context).load(image_arraylist.get(position)).into(image);
        // The page must be added to the container here, and returning the same view lets
        // isViewFromObject match it by identity.
        container.addView(image);
        return image;
    }

    @Override
    public int getCount() {
        return image_arraylist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Because the key is the view, removing it undoes instantiateItem.
        container.removeView((View) object);
    }
}
