/*
 * Drives InfiniteViewPager and InfinitePagerAdapter inside a Robolectric activity, using a small
 * PagerAdapter defined here. The wrapper reports Integer.MAX_VALUE pages when the wrapped adapter
 * has items and 0 when it has none, maps pager positions onto real indexes, and passes the page
 * width through. The pager starts at least one lap in, so a page exists to the left of the first
 * one. Notifying the wrapped adapter must update both the pager and a bound
 * InfiniteCirclePageIndicator, and a tap on a page reaches the listener in its tag unless a child
 * button takes it. setUp builds a fresh 600x400 pager for each test, and layout() must run after
 * each change.
 */
package com.evsario.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home carousels' endless pager: positions wrap onto the real pages, changes of the wrapped
 * data reach the pager, and a tap on a page runs the click listener kept in the page's tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InfinitePagerTest {

    /** Pages of the carousels: one view per item, its buy/expand action kept in the tag. */
    private static class Pages extends PagerAdapter {
        /**
         * Texts backing the pages. Tests fill this list before setting the adapter, or call
         * notifyDataSetChanged after changing it.
         */
        final List<String> items = new ArrayList<>();
        /**
         * Every position passed to instantiateItem, kept so a test can check that the wrapper only
         * ever asks for real positions.
         */
        final List<Integer> instantiated = new ArrayList<>();
        /**
         * Views whose tag listener ran, in order. The page view itself arrives as the listener's
         * argument.
         */
        final List<View> tapped = new ArrayList<>();

        @Override
        public int getCount() {
            // With no items the wrapper reports zero pages, as the last assertion of the first
            // test checks.
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            instantiated.add(position);
            LinearLayout page = new LinearLayout(container.getContext());
            // The item text is stored as the content description so that a tapped page can be
            // identified.
            page.setContentDescription(items.get(position));
            // A 100x100 button at the page's top-left corner with its own empty listener. It is
            // used to check that taps over a clickable child never reach the tag listener.
            Button play = new Button(container.getContext());
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            page.addView(play, new LinearLayout.LayoutParams(100, 100));
            // The page's action is held in the tag rather than set as a click listener on the
            // page, and the pager is expected to find it and run it on a tap.
            page.setTag(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapped.add(v);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            // Pages are slightly narrower than the pager. The wrapper must return this width for
            // any position, such as 7.
            return 0.95f;
        }
    }

    private Activity activity;
    private InfiniteViewPager pager;
    private Pages pages;

    @Before
    public void setUp() {
        // setup() brings the activity to the resumed state, so the content view is attached and
        // can be laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        pager = new InfiniteViewPager(activity);
        pager.setId(View.generateViewId());
        // A fixed 600x400 size lets the tap points (300,300) and (50,50) fall in known places.
        root.addView(pager, new FrameLayout.LayoutParams(600, 400));
        activity.setContentView(root);
        pages = new Pages();
    }

    private void layout() {
        // Running the main looper's pending tasks lets queued layout passes and adapter updates
        // take effect before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void positionsWrapOntoTheRealPages() {
        pages.items.add("a");
        pages.items.add("b");
        pages.items.add("c");
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(pages);
        pager.setAdapter(adapter);
        layout();

        assertEquals(3, adapter.getRealCount());
        assertSame(pages, adapter.getAdapter());
        // The count is Integer.MAX_VALUE even though there are only three real pages.
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        assertEquals(0.95f, adapter.getPageWidth(7), 0f);
        // The pager starts laps in, so the page left of the first one is the last real page.
        assertEquals(0, pager.getRealCurrentItem());
        assertTrue(pager.getCurrentItem() >= 3);
        // Both neighbours of real page 0 were built: 2 to its left and 1 to its right.
        assertTrue(pages.instantiated.contains(2));
        assertTrue(pages.instantiated.contains(1));

        // A real index is shown in the current lap; a pager position steps on from the current.
        pager.setCurrentItem(2);
        // A value below the real count is read as a real index within the current lap, so real
        // page 2 becomes current.
        assertEquals(2, pager.getRealCurrentItem());
        // Worked trace with three repeating pages: one position forward from real 2 wraps to real
        // 0, and one position back returns to 2.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertEquals(0, pager.getRealCurrentItem());
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        assertEquals(2, pager.getRealCurrentItem());
        // Every position the wrapped adapter received lies in 0 to 2, so the wrapper brings
        // positions into the real range before delegating.
        for (int position : pages.instantiated) {
            assertTrue(position >= 0 && position < 3);
        }

        // An empty wrapped adapter gives an empty wrapper, not Integer.MAX_VALUE.
        assertEquals(0, new InfinitePagerAdapter(new Pages()).getCount());
    }

    @Test
    public void changesOfTheWrappedPagesReachThePagerAndTheIndicator() {
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(pages);
        pager.setAdapter(adapter);
        InfiniteCirclePageIndicator indicator = new InfiniteCirclePageIndicator(activity);
        ((ViewGroup) pager.getParent()).addView(indicator, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        indicator.setViewPager(pager);
        indicator.setRadius(4);
        layout();
        // With no pages yet, the pager has no children, and the indicator's width is taken as the
        // baseline.
        assertEquals(0, pager.getChildCount());
        int emptyWidth = indicator.getWidth();

        // The carousels notify the adapter they wrap, not the wrapper the pager observes.
        pages.items.add("a");
        pages.items.add("b");
        pages.notifyDataSetChanged();
        layout();

        // Once two items arrive, the count jumps from 0 to Integer.MAX_VALUE and the pager moves
        // laps in, landing on real page 0.
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        assertEquals(0, pager.getRealCurrentItem());
        assertTrue(pager.getCurrentItem() >= 2);
        assertTrue(pager.getChildCount() > 0);
        // The indicator grows wider, so it saw the change through the pager it is bound to.
        assertTrue(indicator.getWidth() > emptyWidth);
    }

    @Test
    public void anIndicatorWithoutAPagerDrawsNothing() {
        // The tone carousel's layout holds an indicator that is never bound.
        InfiniteCirclePageIndicator indicator = new InfiniteCirclePageIndicator(activity);
        // AT_MOST specs let the indicator choose its own size. With no pager it chooses zero
        // width, and drawing must not fail.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST));
        indicator.layout(0, 0, indicator.getMeasuredWidth(), indicator.getMeasuredHeight());
        indicator.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(0, indicator.getMeasuredWidth());
    }

    @Test
    public void aTapOnAPageRunsTheListenerInItsTagButNotOverItsButtons() {
        pages.items.add("a");
        pages.items.add("b");
        pages.items.add("c");
        pager.setAdapter(new InfinitePagerAdapter(pages));
        // Real index 1, the page for item b, becomes current. At 0.95 of 600 pixels it covers the
        // point (300,300).
        pager.setCurrentItem(1);
        layout();

        // (300,300) lies inside page b but below its 100x100 button, so the tag listener runs
        // once, with page b.
        tap(pager, 300, 300);
        assertEquals(1, pages.tapped.size());
        assertEquals("b", pages.tapped.get(0).getContentDescription());

        // The page's play button (top left, 100x100) keeps its own taps.
        tap(pager, 50, 50);
        // (50,50) falls on the button, whose own click takes the tap, so the count stays at 1.
        assertEquals(1, pages.tapped.size());
    }

    /**
     * Sends a down event and an up event at the same point 50 ms apart, which the pager receives
     * as a short tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
