/*
 * Shows the first-level cards of one menu item of the loaded operator as a list, keyed by an item
 * id read from saved state or arguments. The adapter is built in onCreateView if the operator is
 * already loaded; otherwise onResume or the operator-loaded broadcast builds it, and all three
 * paths look up the same parent id. Between onResume and onPause a receiver handles two
 * broadcasts: a group filter scrolls to that group's first card, and operator-loaded refreshes the
 * title and data. A row click opens the main screen on that card's menu, and the two row buttons
 * pass the card or a url/path pair to UIHelper.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.ui.widget.TableView;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CommandGroupItem;
import com.evsario.ussdmenu.data.CrossLinks;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.LinkToCommand;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.ussdmenu.data.TableItem;

import java.util.List;

import tj.beeline.odp.R;

public class SimpleListFragment extends Fragment {

	private static final String TAG = SimpleListFragment.class.getName();
	/**
	 * Broadcast action handled by mReceiver, which reads the group title from EXTRA_FILTER as a
	 * CharSequence and passes it to scrollToGroup.
	 */
	public static final String ACTION_FILTER = "com.evsario.odp.intents.ACTION_FILTER";
	public static final String EXTRA_FILTER = "filter";	
	/**
	 * Key used both in the fragment arguments and in the saved state bundle.
	 */
	public static final String ARG_ID = "item_id";
	/**
	 * Footer container that addLinks creates on its first call and clears on each later call.
	 */
	LinearLayout mLinks;
	private ListView mList;
	private ListAdapter mAdapter;
	private int mParentId;
	
	public int getParentId() {
		return mParentId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.simple_list_fragment, container, false);		
		mList = (ListView)root.findViewById(android.R.id.list);
		mList.setEmptyView(root.findViewById(android.R.id.empty));
		// Saved state is checked before arguments, so the first creation needs arguments. A
		// missing key yields 0.
		if (savedInstanceState != null) {
			mParentId = savedInstanceState.getInt(ARG_ID);
		} else {
			mParentId = getArguments().getInt(ARG_ID);
		}
		// The operator may not be loaded yet. The adapter then stays null until the
		// ACTION_OPERATOR_LOADED broadcast or onResume creates it.
		if (ODPApplication.getInstance().getOperator() != null) {
			// findById must return a ParentItem here, or the cast throws.
			ParentItem item = (ParentItem) ODPApplication.getInstance().getOperator().findById(mParentId);
			if (item != null) {
				mAdapter = new ListAdapter(getActivity(), item.getFirstLevelCards());
				mList.setAdapter(mAdapter);
			}
		}
		return root;
	}
	
	/**
	 * Caches row views so recycled rows skip findViewById. button1 and button2 stay null when the
	 * row layout lacks them, and getView checks for that.
	 */
	private static class ViewHolder {
		TextView text1;
		TextView text2;
		Button button1;
		Button button2;
		AsyncImageView icon;
		TableView table;
	}
	
	/*
	 * List adapter
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<MenuItem> mCards;		
		
		public ListAdapter(Context context, List<MenuItem> cards) {
			// Cache the LayoutInflater to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mCards = cards;						
		}
		
		/**
		 * Does nothing when given the same list reference, so changes made inside the same list
		 * object are not announced.
		 */
		public void setData(List<MenuItem> cards) {
			if (mCards != cards) {
				notifyDataSetInvalidated();
				mCards = cards;
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			// Assumes mCards is non-null. getFirstCardForGroup is the only method here that checks
			// for null.
			return mCards.size();
		}
		
		/**
		 * Linear search comparing each card's parent title with groupName. For example, with cards
		 * whose parents are A, A, B, the name B gives 2. A null list or no match gives 0, the same
		 * result as a match on the first card.
		 */
		public int getFirstCardForGroup(CharSequence groupName) {
			if (mCards != null) {
				for (int i = 0, N = mCards.size(); i < N; ++i) {
					MenuItem item = mCards.get(i);
					if (item.getParent().getTitle().equals(groupName)) {
						return i;
					}					
				}
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end give null. Negative positions are not checked.
			return (position < mCards.size()) ? mCards.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (position < mCards.size()) ? mCards.get(position).getId() : 0;
		}

		/**
		 * New rows are inflated and wired with listeners once. Every bind then hides every
		 * optional part (icon, description, table, buttons) and shows only what the card needs, so
		 * a recycled row keeps nothing from its previous card.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.simple_list_item, parent, false);
				// The whole row is clickable. mClickListener finds the card id in the text1 tag
				// set below.
				convertView.setOnClickListener(mClickListener);
				holder = new ViewHolder();
				holder.icon = (AsyncImageView) convertView.findViewById(android.R.id.icon);
				holder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(android.R.id.text2);
				convertView.setTag(holder);
				holder.text1.setTypeface(ODPApplication.boldTypeface);
				holder.text2.setTypeface(ODPApplication.normalTypeface);
				holder.button1 = (Button)convertView.findViewById(android.R.id.button1);
				if (holder.button1 != null) {
					holder.button1.setTypeface(ODPApplication.normalTypeface);
					// Underlines the button's layout text across its full length.
					SpannableString text = new SpannableString(holder.button1.getText());
					text.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					holder.button1.setText(text);
					holder.button1.setOnClickListener(mActivateBalanceClickListener);
				}
				holder.button2 = (Button)convertView.findViewById(android.R.id.button2);
				if (holder.button2 != null) {
					holder.button2.setTypeface(ODPApplication.normalTypeface);
					SpannableString text = new SpannableString(holder.button2.getText());
					text.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					holder.button2.setText(text);
					holder.button2.setOnClickListener(mActivateCardClickListener);
				}
				holder.table = (TableView) convertView.findViewById(android.R.id.custom);
				// The table view is required here: setCellPadding runs on it without a null check.
				holder.table.setCellPadding(ODPApplication.convertDipToPixels(2));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MenuItem card = (MenuItem) getItem(position);
			// Boxed card id read back by mClickListener when the row is clicked.
			holder.text1.setTag(Integer.valueOf(card.getId()));
			holder.icon.setImageBitmap(null);
			holder.icon.setVisibility(View.GONE);
			// A positive icon id takes priority over a remote image. The icon comes only from the
			// permanent file cache, and on a cache miss it stays hidden.
			if (card.getIcon() > 0) {
				byte[] data = FileCache.getPermanentFile(FileCache.getIconKey(card.getIcon()));		
				if (data != null) {					
					try {
						Drawable d = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
						d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
						holder.icon.setImageDrawable(d);
						holder.icon.setVisibility(View.VISIBLE);						
					}
					catch (Throwable e) {
						// Decoding or drawing errors are logged, and the rest of the row is still
						// bound.
						Log.e(TAG, Log.getStackTraceString(e));
					}
				}
			} else
			if (card.hasImage()) {
				// load image
				int width = ODPApplication.convertDipToPixels(134);
				holder.icon.setVisibility(View.VISIBLE);				
				// The image is shown before it loads and is requested at a width of 134 dp.
				holder.icon.loadImage(card.getImage().toString(), width, 0);
			}
			holder.text1.setText(card.getTitle());
			holder.text2.setVisibility(View.GONE);
			if (holder.button1 != null) {
				holder.button1.setVisibility(View.GONE);
			}
			if (holder.button2 != null) {
				holder.button2.setVisibility(View.GONE);
			}
			holder.table.setVisibility(View.GONE);
			// For a CardItem the second line comes from the first source that has content: the
			// short description text, then the short description table, then the full description.
			// For example, a short description with empty text but a table shows the table and
			// leaves text2 hidden.
			if (card instanceof CardItem) {
				CardItem c = (CardItem) card;
				if (c.hasShortDescription() && !TextUtils.isEmpty(c.getShortDescription().getDescription())) {
					holder.text2.setVisibility(View.VISIBLE);
					holder.text2.setText(c.getShortDescription().getDescription());
				} else
				if (c.hasShortDescription() && c.getShortDescription().hasTable()) {
					holder.table.setVisibility(View.VISIBLE);
					TableItem ti = c.getShortDescription().getTable();					
					holder.table.setAdapter(new ListTableItemAdapter(getActivity(), ti));
				} else					
				if (!TextUtils.isEmpty(c.getDescription())) {
					holder.text2.setVisibility(View.VISIBLE);
					holder.text2.setText(card.getDescription());
				}
				// Buttons depend on the first command group. button1 appears when it has a service
				// and carries the card as its tag. button2 appears when it has a command URL and
				// carries {url, GA path} as its tag.
				CommandGroupItem firstCommandGroup = c.getFirstCommandGroup();
				if (firstCommandGroup != null) {
					if (!TextUtils.isEmpty(firstCommandGroup.getService()) && holder.button1 != null) {
						holder.button1.setVisibility(View.VISIBLE);
						holder.button1.setTag(card);
					}
					if (!TextUtils.isEmpty(firstCommandGroup.getCommandUrl()) && holder.button2 != null) {
						holder.button2.setVisibility(View.VISIBLE);
						String [] s = new String[] {firstCommandGroup.getCommandUrl().toString(), 
								firstCommandGroup.getGAPath()};
						holder.button2.setTag(s);
					}
				}
			} else
			if (!TextUtils.isEmpty(card.getDescription())) {
				holder.text2.setVisibility(View.VISIBLE);
				holder.text2.setText(card.getDescription());
			}
			return convertView;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
		// Writes the id from the arguments under ARG_ID, which onCreateView reads back before it
		// looks at arguments.
		outState.putInt(ARG_ID, getArguments().getInt(ARG_ID));
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The cast fails if text1 has no Integer tag, and any failure is only logged.
				int id = (Integer) v.findViewById(android.R.id.text1).getTag();
				Intent intent = new Intent(getActivity(), ODPMainScreen.class);
				// ODPMainScreen is told to show the menu whose id is in "menu_id".
				intent.setAction("com.evsario.odp.intent.SHOW_MENU");
				intent.putExtra("menu_id", id);
				getActivity().startActivity(intent);
			}
			catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
	};

	private View.OnClickListener mActivateBalanceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Passes the clicked button, whose tag holds the card set in getView.
				UIHelper.getInstance().showConfirmation(getActivity(), v);
			} 
			catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
	};
	
	private View.OnClickListener mActivateCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Index 0 is the command URL and index 1 is the GA path, in the order getView stores
			// them.
			String [] urlAndPath = (String [])v.getTag();
			if (urlAndPath != null) {
				UIHelper.getInstance().openRefillUrl(getActivity(), urlAndPath[0], urlAndPath[1]);
			}
		}
	};

	/**
	 * The footer is added to the list only once. Each call rebuilds it from the first CrossLinks
	 * child alone: a header link with its title, then one link per non-null LinkToCommand. The
	 * break skips any later CrossLinks.
	 */
	private void addLinks(ParentItem parent) {		
		if (mLinks == null) {
			mLinks = new LinearLayout(getActivity());
			mLinks.setOrientation(LinearLayout.VERTICAL);
			mList.addFooterView(mLinks);
		}
		mLinks.removeAllViews();
		for (int i = 0, N = parent.getItemsCount(); i < N; ++i) {
			MenuItem item = parent.getItemByPosition(i);
			// add links
			if (item instanceof CrossLinks) {			
				UIHelper.getInstance().addLink(getActivity(), mLinks, item.getTitle(), null, 0, true);
				for (int j = 0, NC = ((CrossLinks)item).getItemsCount(); j < NC; ++j) {
					LinkToCommand link = (LinkToCommand)((CrossLinks)item).getItemByPosition(j);
					if (link != null) {
						UIHelper.getInstance().addLink(getActivity(), mLinks, link.getTitle(), 
								link.getLinkText(), link.getSourceId(), false);
					}
				}
				break;
			}
		}			
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
			((ODPMainScreen)getActivity()).restoreDefaultNavigationButton();
		}
		updateMainTitle();		
		// Second chance to build the adapter when the operator loaded after onCreateView but
		// before any broadcast was received.
		if (mAdapter == null && ODPApplication.getInstance().getOperator() != null) {
			ParentItem item = (ParentItem) ODPApplication.getInstance().getOperator().findById(mParentId);
			if (item != null) {
				mAdapter = new ListAdapter(getActivity(), item.getFirstLevelCards());
				mList.setAdapter(mAdapter);
			}
		}
		IntentFilter f = new IntentFilter();
		f.addAction(ACTION_FILTER);
		f.addAction(ODPApplication.ACTION_OPERATOR_LOADED);		
		// Registered here and unregistered in onPause, so the two calls stay paired on each resume
		// and pause.
		getActivity().registerReceiver(mReceiver, f);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
	}	
	
	private void updateMainTitle() {
		if (ODPApplication.getInstance().getOperator() != null) {
			MenuItem item = ODPApplication.getInstance().getOperator().findById(mParentId);
			if (item != null) {
				getActivity().setTitle(item.getTitle());
			}
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {	    	
	        if (ACTION_FILTER.equalsIgnoreCase(intent.getAction())) {	        	
	        	scrollToGroup(intent.getCharSequenceExtra(EXTRA_FILTER));
	        } else
	        if (ODPApplication.ACTION_OPERATOR_LOADED.equalsIgnoreCase(intent.getAction()) && 
	        		ODPApplication.getInstance().getOperator() != null) {
	        	// For operator-loaded, the title and adapter are updated only when the parent id
	        	// resolves to an item. An existing adapter gets the new card list through setData.
	        	ParentItem item = (ParentItem) ODPApplication.getInstance().getOperator().findById(mParentId);
				if (item != null) {					
					updateMainTitle();
					if (mAdapter == null) {
						// operator was not loaded yet when the view was created
						mAdapter = new ListAdapter(getActivity(), item.getFirstLevelCards());
						mList.setAdapter(mAdapter);
					} else {
						mAdapter.setData(item.getFirstLevelCards());
					}
				}
	        }
	    }
	};	

	private void scrollToGroup(CharSequence groupName) {
		if (mAdapter == null) {
			return;
		}
		int position = mAdapter.getFirstCardForGroup(groupName);
		// Converts a card index to a list row: index 0 maps to row 0, and index n > 0 maps to row
		// 2n + 1, so index 3 maps to row 7.
		mList.setSelectionFromTop(2 * position + ((position == 0) ? 0 : 1), 0);
	}
	
	/**
	 * Keeps at most the last eight characters. "123456789012" gives "56789012", and strings of
	 * eight characters or fewer come back unchanged.
	 */
	public static String getLastEightDigits(String number) {
		return (number.length() > 8) ? number.substring(number.length() - 8) : number; 
	}

}
