/*
 * Shows a full-screen pager of zoomable images whose ids come from a string array in the launching
 * intent. Each page loads its bitmap through UIHelper by that id. The adapter is wrapped in
 * InfinitePagerAdapter. The current item is saved on state save and restored on recreation, taking
 * precedence over the intent's selected item.
 */
package com.evsario.odp.beeline;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evsario.odp.beeline.ui.fragment.PhotoViewPager;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.ui.widget.InfinitePagerAdapter;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends Activity {
    public final static String TAG = PhotoViewActivity.class.getName();

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_SELECTED_ITEM = "selected_item";

    private PhotoViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPager = new PhotoViewPager(this);
        // Over-scroll mode exists only above API level 8.
        if (Build.VERSION.SDK_INT > 8) {
            mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        setContentView(mPager);


        if (getIntent().hasExtra(EXTRA_IMAGES)) {
            // A missing or null array gives an adapter with zero pages.
            mPager.setAdapter(new InfinitePagerAdapter(new ImagePagerAdapter(
                    getIntent().getStringArrayExtra(EXTRA_IMAGES))));

            mPager.setCurrentItem(0);
            if (getIntent().hasExtra(EXTRA_SELECTED_ITEM)) {
                int selected = getIntent().getIntExtra(EXTRA_SELECTED_ITEM, 0);
                mPager.setCurrentItem(selected);
            }
        }
        // Applied after the intent's selection, so a saved position overrides it after recreation.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(EXTRA_SELECTED_ITEM))
            mPager.setCurrentItem(savedInstanceState.getInt(EXTRA_SELECTED_ITEM));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the value of getRealCurrentItem, which onCreate later passes back to
        // setCurrentItem.
        outState.putInt(EXTRA_SELECTED_ITEM, mPager.getRealCurrentItem());
    }

    static class ImagePagerAdapter extends PagerAdapter {
        private String[] images = null;

        public ImagePagerAdapter(String[] images) {
            this.images = images;
        }

        @Override
        public int getCount() {

            // A null array yields zero pages instead of throwing.
            return images != null ? images.length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for each position and removed again in destroyItem; nothing is
            // cached here.
            PhotoView photoView = new PhotoView(container.getContext());
            String guid = images[position];
            photoView.setImageBitmap(UIHelper.getInstance().getImage(guid, 0, 0));
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }
    }

}
