/*
 * Shows the items of one category in a pager that swipes without end, opened at the item with a
 * given server id. newInstance stores the category and id in the arguments, and onCreate reads
 * them back before onCreateView builds the pager. The real adapter is wrapped in
 * InfinitePagerAdapter, so pager positions can run past the item count. updateTitle reduces the
 * position modulo that count and hands the result to the inner adapter. Resume and pause hide or
 * restore the host's search controls.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.ui.adapter.EntertainmentsPagerAdapter;
import com.evsario.odp.entertainment.BaseItem;
import com.evsario.odp.entertainment.Category;
import com.evsario.ui.widget.InfinitePagerAdapter;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class EntertainmentsPagerFragment extends Fragment {
	
	/**
	 * Means no item is selected yet. The value stays -1 when setCurrentItem finds no matching id.
	 */
	protected static final int CURR_CARD_INDEX_DEF = -1;
	
	protected ViewPager mPager;
	protected InfinitePagerAdapter mAdapter;
	
	protected TextView mTitleLeft, mTitleRight;
	
	protected int mCurrentCardIndex = CURR_CARD_INDEX_DEF;
	
	/**
	 * An empty placeholder until onCreate replaces it with the category from the arguments.
	 */
	protected Category category = new Category();
	
	/**
	 * Server id of the item to show first, not a list index.
	 */
	protected int id;
	
	private static final String ARG_CATEGORY = "category";
	private static final String ARG_ID = "id";
	
	/**
	 * Category and id are also kept in the arguments Bundle, so a fragment that the system
	 * recreates reads them back in onCreate.
	 */
	public static EntertainmentsPagerFragment newInstance(Category category, int currentId) {
		EntertainmentsPagerFragment newInstance = new EntertainmentsPagerFragment();
		newInstance.setId(currentId);
		newInstance.setCategory(category);
		Bundle args = new Bundle();
		args.putSerializable(ARG_CATEGORY, category);
		args.putInt(ARG_ID, currentId);
		newInstance.setArguments(args);
		return newInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments take precedence over values passed to the setters, so a recreated fragment
		// gets the same category and id.
		setCategory((Category) getArguments().getSerializable(ARG_CATEGORY));
		setId(getArguments().getInt(ARG_ID));
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setCategory(Category category) {
		this.category = category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.entertainment_pager_fragment, container, false);
		
		mTitleLeft = (TextView) root.findViewById(R.id.title_left);
		mTitleLeft.setTypeface(ODPApplication.normalTypeface);
		
		mTitleRight = (TextView) root.findViewById(R.id.title_right);
		mTitleRight.setTypeface(ODPApplication.normalTypeface);
		
		mPager = (ViewPager) root.findViewById(R.id.pager);
		// Every page change refreshes the labels and the current index.
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		initAdapter();
		// The adapter must be attached before setCurrentItem below moves the pager.
		mPager.setAdapter(mAdapter);
		
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
			}
		});
		
		mTitleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
			}
		});
		
		
		// The starting item is selected last, once the adapter exists.
		setCurrentItem(id);
		
		return root;
	}
	
	protected void updateTitle() {
		
		if (category != null) {
			// Pager positions can exceed the item count, and the modulo maps them back. For
			// example, with 4 items, position 6 gives index 2.
			int current = mPager.getCurrentItem() % category.getItemsCount();
			
			mTitleLeft.setText(Util.getString(R.string.pager_prev));
			mTitleRight.setText(Util.getString(R.string.pager_next));
			
			// Records the index and passes it to the inner adapter, which is taken out of the
			// wrapper that initAdapter created.
			mCurrentCardIndex = current;
			
			((EntertainmentsPagerAdapter)mAdapter.getAdapter()).setCurrentItemIndex(current);
			
			// Search is hidden and locked again on each page change, matching onResume.
			if (mPager.getContext() != null && mPager.getContext() instanceof ODPMainScreen) {
				ODPMainScreen odpMainScreen = (ODPMainScreen) mPager.getContext();
				
				odpMainScreen.setSearchIconVisibility(View.GONE);
				odpMainScreen.setLockStateSearch(true);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Search stays hidden and locked while the pager is visible, and onPause undoes this.
		if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
			ODPMainScreen odpMainScreen = (ODPMainScreen) getActivity();
			
			odpMainScreen.setSearchIconVisibility(View.GONE);
			odpMainScreen.setLockStateSearch(true);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
			ODPMainScreen odpMainScreen = (ODPMainScreen) getActivity();
			
			// Pausing also clears any share listener the host screen still holds.
			odpMainScreen.setShareClickListener(null);
			odpMainScreen.setSearchIconVisibility(View.VISIBLE);
			odpMainScreen.setLockStateSearch(false);
		}
	}
	
	/**
	 * Finds the item whose server id matches and selects its index. With no match the pager and
	 * mCurrentCardIndex are left unchanged.
	 */
	protected void setCurrentItem(int id) {
		// Scans in order and stops at the first match, so if ids repeat the earliest item wins.
		// The pager receives the raw index.
		if (category != null) {
			for (int i=0; i < category.getItemsCount(); i++) {
				BaseItem item = category.getItem(i);
				if (item.getId() == id) {
					mCurrentCardIndex = i;
					mPager.setCurrentItem(i);
					L.e("odp: btj: setCurrentItem(): in RbtPagerFrag: title: " + item.getName());
					return;
				}
			}
		}
	}
	
	protected void initAdapter() {
		// Uses the child fragment manager, so the page fragments belong to this fragment.
		mAdapter = new InfinitePagerAdapter(new EntertainmentsPagerAdapter(getChildFragmentManager(), category));
	}

}
