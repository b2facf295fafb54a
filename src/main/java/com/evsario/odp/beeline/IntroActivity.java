/*
 * Shows a four-page intro slideshow with a dot indicator that tracks the current page; the skip or
 * start link on any page closes it. While it is open, it reports the state of an initial sync
 * through its activity result. The result starts as syncing and turns into ok or error when a
 * presync-complete broadcast arrives while the screen is resumed.
 */
package com.evsario.odp.beeline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.utils.Util;

import java.util.ArrayList;
import java.util.List;

import tj.beeline.odp.R;

public class IntroActivity extends AppCompatActivity {

    /**
     * Result extra key; its value is one of the three EXTRA_STATE constants below.
     */
    public static final String EXTRA_STATE = "IntroActivity.EXTRA_STATE";
    public static final int EXTRA_STATE_SYNCING = 0;
    public static final int EXTRA_STATE_OK = 1;
    public static final int EXTRA_STATE_ERROR = 2;

    /**
     * Parallel lists: dot i marks page i, and both hold four entries.
     */
    private final List<View> pages = new ArrayList<>();
    private final List<ImageView> dots = new ArrayList<>();

    private TextView back;
    private TextView next;
    private ViewGroup dotsLayout;

    private ViewPager pager;
    private ViewAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity_lay);

        dotsLayout = (ViewGroup) findViewById(R.id.intro_dots);
        pager = (ViewPager) findViewById(R.id.view_pager);

        // The first dot starts highlighted because the pager opens on page 0.
        dots.add(createDot(R.drawable.dot_yellow));
        dots.add(createDot(R.drawable.dot_grey));
        dots.add(createDot(R.drawable.dot_grey));
        dots.add(createDot(R.drawable.dot_grey));

        for (ImageView dotItem : dots) {
            dotsLayout.addView(dotItem);
        }

        pages.add(createPageView(R.string.intro_1, R.string.skip, R.drawable.slide_1));
        pages.add(createPageView(R.string.intro_2, R.string.skip, R.drawable.slide_2));
        pages.add(createPageView(R.string.intro_3, R.string.skip, R.drawable.slide_3));
        // Only the last page shows the start label; the first three show skip, and both close the
        // screen.
        pages.add(createPageView(R.string.intro_4, R.string.start, R.drawable.slide_4));

        mPagerAdapter = new ViewAdapter(pages);
        pager.setAdapter(mPagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All dots are removed and re-added in order with the chosen one highlighted. For
                // example, position 2 leaves the third dot yellow and the rest grey.
                dotsLayout.removeAllViews();
                for (int i = 0; i < dots.size(); i++) {
                    ImageView dotItem = dots.get(i);
                    if (position == i) {
                        dotItem.setImageResource(R.drawable.dot_yellow);
                    } else {
                        dotItem.setImageResource(R.drawable.dot_grey);
                    }
                    dotsLayout.addView(dotItem);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setCurrentItem(0);

        // Until a broadcast arrives, closing the intro reports syncing to the caller.
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_STATE, EXTRA_STATE_SYNCING));
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.evsario.odp.PRESYNC_COMPLETE".equalsIgnoreCase(intent.getAction())) {
                // Ok is set first, so a broadcast without a "result" extra counts as success; when
                // the extra is present, its error flag decides between ok and error.
                IntroActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_STATE, EXTRA_STATE_OK));
                if (intent.hasExtra("result")) {
                    SyncResult result = intent.getParcelableExtra("result");
                    if (!result.hasError()) {
                        IntroActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_STATE, EXTRA_STATE_OK));
                    } else {
                        IntroActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_STATE, EXTRA_STATE_ERROR));
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evsario.odp.PRESYNC_COMPLETE");
        // Registered only while resumed, so a broadcast sent during a pause is missed and the
        // result keeps its last value.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    private View createPageView(int infoResId, int skipResId, int imageResId) {
        // The text is split at '|': the first part goes to the bold line, and the second shows
        // only when there are exactly two parts. "A|B" fills both lines, "A" leaves the second
        // empty, and a third part is never shown.
        String[] textLines = Util.getString(infoResId).split("\\|");
        View page = LayoutInflater.from(getApplicationContext()).inflate(R.layout.intro_page, null);

        TextView txSkip = (TextView) page.findViewById(R.id.intro_tx_skip);
        ImageView imgSlide = (ImageView) page.findViewById(R.id.intro_img);
        TextView txText1 = (TextView) page.findViewById(R.id.intro_tx_text_1);
        TextView txText2 = (TextView) page.findViewById(R.id.intro_tx_text_2);

        txSkip.setTypeface(ODPApplication.normalTypeface);
        txText1.setTypeface(ODPApplication.boldTypeface);
        txText2.setTypeface(ODPApplication.normalTypeface);

        txSkip.setText(Util.getUnderlineText(skipResId));

        imgSlide.setImageResource(imageResId);

        txText1.setText(textLines[0]);
        if (textLines.length == 2) {
            txText2.setText(textLines[1]);
        }

        txSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing hands the caller whichever sync state was last set as the result.
                finish();
            }
        });
        return page;
    }

    private ImageView createDot(int imageResId) {
        // The same half-margin padding on all four sides spaces the dots apart.
        final int padding = getResources().getDimensionPixelSize(R.dimen.margin_half);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(imageResId);
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    /**
     * All page views are built once up front. instantiateItem adds the existing view and
     * destroyItem removes it, so each view is reused rather than recreated.
     */
    private class ViewAdapter extends PagerAdapter {
        List<View> pages = null;

        ViewAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pages.get(position);
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }
}
