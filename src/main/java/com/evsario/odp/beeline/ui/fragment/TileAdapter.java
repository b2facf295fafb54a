/*
 * Supplies one new TileFragment per card in the list. Only the card's id is passed, under
 * ARG_CARD, and the fragment looks the card up itself. The page count is the list size.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evsario.ussdmenu.data.CardItem;

import java.util.List;

public class TileAdapter extends FragmentPagerAdapter {
	private List<CardItem> items;

	public TileAdapter(FragmentManager fm, List<CardItem> items) {
		super(fm);

		this.items = items;
	}

	@Override
	public Fragment getItem(int position) {
		TileFragment fragment = new TileFragment();
		Bundle args = new Bundle();
		args.putInt(TileFragment.ARG_CARD, items.get(position).getId());
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public int getCount() {
		return items.size();
	}
}
