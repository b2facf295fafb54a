/*
 * Shows a card together with its sibling cards in a ViewPager wrapped by an InfinitePagerAdapter.
 * The card id from the arguments is looked up in the operator tree, and the parent at
 * getParents()[1] supplies the card list. Pager positions are reduced modulo the card count to get
 * card indexes. Two side labels show the previous and next titles with wrap-around, and tapping a
 * label moves the pager. Selecting a page marks the card viewed, broadcasts its path and logs a
 * page view. On resume under ODPMainScreen, the up navigation is pointed at the parent menu.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.ui.widget.InfinitePagerAdapter;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.utils.Util;

import java.util.List;

import tj.beeline.odp.R;

public class CardsPagerFragment extends Fragment {
    private static final String TAG = "CardsPagerFragment";
    /**
     * Key for this fragment's own arguments; the child pages receive their id under the separate
     * key "card_id".
     */
    public static final String ARG_CARD_ID = "cardid";
    /**
     * Sentinel meaning no card index has been recorded yet.
     */
    private static final int CURR_CARD_INDEX_DEF = -1;

    ViewPager mPager;
    private InfinitePagerAdapter mAdapter;
    private TextView mTitleLeft;
    private TextView mTitleRight;
    private List<CardItem> mCards;
    private int mCurrentCardIndex = CURR_CARD_INDEX_DEF;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cardspager_fragment, container, false);
        mTitleLeft = (TextView)root.findViewById(R.id.title_left);
        mTitleLeft.setTypeface(ODPApplication.normalTypeface);
        mTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            }
        });
        mTitleRight = (TextView)root.findViewById(R.id.title_right);
        mTitleRight.setTypeface(ODPApplication.normalTypeface);
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        });
        // Runs once after the first layout: each label is capped at half the root width, and then
        // the listener is removed, using the older method name below Jelly Bean.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                mTitleLeft.setMaxWidth(root.getWidth()/2);
                mTitleRight.setMaxWidth(root.getWidth()/2);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }else {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        mPager = (ViewPager)root.findViewById(R.id.pager);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTitle();
                // Maps the pager position to a card index, e.g. position 12 with 5 cards gives
                // index 2.
                int current = mPager.getCurrentItem() % mCards.size();
                // Marking is skipped only while the index is still -1 and the selected card is the
                // first one.
                if (mCurrentCardIndex != CURR_CARD_INDEX_DEF || current > 0) {
                    mCards.get(current).setViewed(true);
                }
                Util.sendPathBroadcast(mCards.get(current).getId());
                mCurrentCardIndex = current;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if(ODPApplication.getInstance().getOperator() != null)
        {
            // Expects arguments with the card id, and expects the found item to be a CardItem.
            CardItem item = (CardItem)ODPApplication.getInstance().getOperator().findById(getArguments().getInt(ARG_CARD_ID));
            if(item != null) {
                mCards = ((ParentItem) item.getParents()[1]).getCards();
                mAdapter = new InfinitePagerAdapter(new CardAdapter(getChildFragmentManager(), mCards));
                mPager.setAdapter(mAdapter);
                // getIndexById returns 0 both for the first card and for an id not in the list, so
                // both cases are marked viewed and get their titles set here directly.
                if (getIndexById(item.getId()) == 0) {
                    item.setViewed(true);
                }
                // Records the index before moving the pager, so a selection callback that fires
                // sees that index and not -1.
                setCurrentItem(item.getId());
                if (getIndexById(item.getId()) == 0) {
                    updateTitle();
                }
            }
        }
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() instanceof ODPMainScreen){
            if (mCards != null && mCards.size() > 0) {
                // The parent menu, taken from the first card, becomes the up target and the
                // activity title; the custom up button is set only when the up_from_card resource
                // is true.
                ParentItem parent = (ParentItem) mCards.get(0).getParents()[1];
                Intent upIntent = new Intent(getActivity(), ODPMainScreen.class);
                upIntent.setAction("com.evsario.odp.intent.SHOW_MENU");
                upIntent.putExtra("menu_id", parent.getId());
                if(getResources().getBoolean(R.bool.up_from_card)) {
                    ((ODPMainScreen)getActivity()).setCustomNavigationButton(upIntent, R.drawable.ic_ab_up);
                }
                getActivity().setTitle(parent.getTitle());
                int current = mPager.getCurrentItem() % mCards.size();
                // Broadcasts the current card's path again on each resume.
                Util.sendPathBroadcast(mCards.get(current).getId());
            } else {
                ((ODPMainScreen)getActivity()).restoreDefaultNavigationButton();
            }
        }
    }

    private void updateTitle() {
        // Wraps at both ends: with 3 cards, index 0 shows card 2 on the left and card 1 on the
        // right, and index 2 shows card 1 and card 0. With a single card, both labels show that
        // card.
        int current = mPager.getCurrentItem() % mCards.size();
        if(current > 0) {
            mTitleLeft.setText(mCards.get(current - 1).getTitle());
        } else {
            mTitleLeft.setText(mCards.get(mCards.size()-1).getTitle());
        }
        if(current < mCards.size()-1) {
            mTitleRight.setText(mCards.get(current + 1).getTitle());
        } else {
            mTitleRight.setText(mCards.get(0).getTitle());
        }

        // Each label fades in over 300 ms after its text changes.
        ObjectAnimator.ofFloat(mTitleLeft, "alpha", 0f, 1f).setDuration(300).start();
        ObjectAnimator.ofFloat(mTitleRight, "alpha", 0f, 1f).setDuration(300).start();

        logPageView(mCards.get(current).getId());
    }

    private void setCurrentItem(int id) {
        int i=0;
        for(CardItem card : mCards) {
            if (card.getId() == id) {
                L.e(" SHOW fragment Card ID = "+ id+" Card title - "+ card.getTitle());
                mCurrentCardIndex = i;
                mPager.setCurrentItem(i);
                Util.sendPathBroadcast(card.getId());
                break;
            }
            ++i;
        }
    }

    /**
     * Returns 0 when no card matches, which looks the same as a match at index 0.
     */
    private int getIndexById(int id) {
        for (int i = 0; i < mCards.size(); i++){
            CardItem cardItem = mCards.get(i);
            if(cardItem.getId() == id){
                return i;
            }
        }
        return 0;
    }

    /**
     * Gets the same list as the outer field, and each page is wrapped by the InfinitePagerAdapter.
     */
    private class CardAdapter extends FragmentPagerAdapter {

        private List<CardItem> mCards;

        public CardAdapter(FragmentManager fm, List<CardItem> items) {
            super(fm);
            mCards = items;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new card page for each request, keyed by the card's id.
            CardItemFragment f = new CardItemFragment();
            Bundle args = new Bundle();
            args.putInt("card_id", mCards.get(position).getId());
            f.setArguments(args);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // With fewer than 4 cards, re-instantiate the page preceding the current one
            int cardsCount = mCards.size();
            if(cardsCount < 4) {
                // Java's % keeps the sign, so when the current item is 0 the left side is -1 and
                // nothing is re-instantiated. With 3 cards, current 4 and destroyed position 3,
                // both sides are 0, so page 0 is created again.
                if ((mPager.getCurrentItem() - 1) % cardsCount == position % cardsCount) {
                    super.instantiateItem(container, (position % cardsCount));
                }
            }
        }

        @Override
        public int getCount() {
            return mCards.size();
        }
    }

    /**
     * Does nothing when there is no operator or the id is not found; otherwise it logs the item's
     * GA path.
     */
    private static void logPageView(int itemId) {
        if (ODPApplication.getInstance().getOperator() != null) {
            MenuItem card = ODPApplication.getInstance().getOperator().findById(itemId);
            if (card != null) {
                LogDB.pageView(card.getGAPath());
            }
        }
    }

}
