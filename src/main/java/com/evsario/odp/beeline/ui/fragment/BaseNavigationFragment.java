/*
 * Abstract base for the navigation drawer fragment: it builds the operator's first-level menu, the
 * refresh row and the subscriber panel (number, balance, tariff), and leaves item creation,
 * selection and refresh display to subclasses. onResume registers a receiver for the sync-complete
 * broadcast and a sync status listener, and onPause removes both. Subscriber info arrives through
 * this fragment's LoaderCallbacks: onCreateLoader builds an InfoRequestLoader from the stored
 * login and password, and onLoadFinished parses its XML into the panel. The code shown here never
 * assigns mCTN, mBalance, mTarif, mUseOperator or mTarifAndBalance, so a subclass must set them
 * before the loader delivers a result.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.NewItemsDB;
import com.evsario.odp.cabinet.Balance;
import com.evsario.odp.cabinet.InfoRequestLoader;
import com.evsario.odp.cabinet.Service;
import com.evsario.odp.cabinet.SubscriberData;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.ussdmenu.data.StaticMenuItem;
import com.evsario.utils.IconLoader;
import com.evsario.utils.ParseUtils;

import java.io.ByteArrayInputStream;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

public abstract class BaseNavigationFragment extends Fragment implements LoaderManager.LoaderCallbacks<String>{
	
	/**
	 * Created with the fragment so onResume can both register it and call it directly to read the
	 * current sync state.
	 */
	protected StatusObserver mSyncStatusObserver = new StatusObserver();
    /**
     * Opaque handle returned by addStatusChangeListener; onPause needs it to remove the same
     * listener.
     */
    protected Object mContentProviderHandler;
    protected ImageView mRefreshIcon;
    protected ViewGroup mRoot;
    protected LinearLayout mFirstLevel;
    protected LinearLayout mBalanceOptions;
    protected TextView mCTN;
    protected TextView mBalance;
    protected TextView mTarif;
    protected TextView mUseOperator;
    protected TextView mLastRefresh;
    protected ProgressBar mRefreshProgress;
    protected ViewGroup mTarifAndBalance;
     
    /**
     * -1 means no menu item selected; selectMenuItem records the requested id here even when no
     * row matches.
     */
    protected int mSelectedMenuItemId = -1;
	
    public BaseNavigationFragment() {
    	
	}
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated without attaching, since the fragment manager adds the returned view to the
    	// container itself.
    	mRoot = (ViewGroup)inflater.inflate(R.layout.navigation_fragment, container, false);
    	mFirstLevel = (LinearLayout)mRoot.findViewById(R.id.first_level);
    	mBalanceOptions = (LinearLayout)mRoot.findViewById(R.id.balance_options);
    	// The subclass's update runs against the views just found; onResume calls it again, so
    	// update must tolerate running twice.
    	update();
        return mRoot;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Paired with the registration in onResume; the receiver and listener are only active
    	// while the fragment is resumed.
    	getActivity().unregisterReceiver(mReceiver);
    	ContentResolver.removeStatusChangeListener(mContentProviderHandler);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	IntentFilter f = new IntentFilter();
    	f.addAction("com.evsario.odp.SYNC_COMPLETE");
    	getActivity().registerReceiver(mReceiver, f);
    	update();
    	// The listener only fires on later changes, so the next line invokes it once by hand to
    	// show the sync state as it is now; StatusObserver ignores the argument.
    	mContentProviderHandler = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, mSyncStatusObserver);
    	mSyncStatusObserver.onStatusChanged(0);
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Case-insensitive match; only this action triggers a rebuild.
			if ("com.evsario.odp.SYNC_COMPLETE".equalsIgnoreCase(intent.getAction())) {
				update();
			}
		}
	};
	
	protected final View.OnClickListener mNavigationItemClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Rows without an Intent tag do nothing; this is also how the tariff label becomes
			// inert after its tag is cleared.
			if (v.getTag() != null) {
				// A text2 child is the row's new-items badge; its tag is the key under which
				// NewItemsDB keeps the count, which is reset to 0 and hidden before the Intent
				// starts.
				TextView newItems = (TextView)v.findViewById(android.R.id.text2);
				if (newItems != null) {
					NewItemsDB.store((String)newItems.getTag(), 0);
					newItems.setVisibility(View.GONE);
				}
				getActivity().startActivity((Intent)v.getTag());
			}
		}
	};
    
	public abstract void update();
	
	/**
	 * An empty title keeps the view's existing text, and a missing icon keeps its previous
	 * compound drawables; a found icon is set at 32dp on the left.
	 */
	protected void updateMenuItem(TextView tv, StaticMenuItem menu) {
		if (menu != null) {
			if (!TextUtils.isEmpty(menu.getTitle())) tv.setText(menu.getTitle());
			int size = ODPApplication.convertDipToPixels(32);
			Drawable d = IconLoader.getIcon(menu.getIcon());
			if (d != null) {
				d.setBounds(0, 0, size, size);
				tv.setCompoundDrawables(d, null, null, null);
			}
		}
	}
	
	protected StaticMenuItem getStaticMenuItem(int item) {
		// Returns null when there is no operator or no menu; the cast assumes the id belongs to a
		// StaticMenuItem.
		return ODPApplication.getInstance().getOperator() != null && ODPApplication.getInstance().getOperator().getMenu() != null?(StaticMenuItem)ODPApplication.getInstance().getOperator().getMenu().findById(item):null;
	}
	
	public abstract void addItem(MenuItem item, Drawable d);
	
	protected void addFirstLevel() {
		// Cleared first so repeated calls rebuild the list instead of appending to it.
		mFirstLevel.removeAllViews();
		ParentItem firstLevel = ODPApplication.getInstance().getOperator();
		if (firstLevel != null) {
			int N = firstLevel.getItemsCount();
			for (int i = 0; i < N; i++) {
				MenuItem item = firstLevel.getItemByPosition(i);
				Drawable d = null;
				// Icons come only from the permanent file cache; an uncached icon passes a null
				// drawable to addItem.
				byte[] data = FileCache.getPermanentFile(FileCache.getIconKey(item.getIcon()));
				int size = ODPApplication.convertDipToPixels(48);
				if (data != null) {
		        	try {
		        		d = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
		        		d.setBounds(0, 0, size, size);
		        	}
		        	catch (Throwable e) {
		        		e.printStackTrace();
		        	}
		        }
				addItem(item, d);
				// Separators go only between items: three items give two separators.
				if (i < N - 1) UIHelper.getInstance().addNavigationSingleSeparator(getActivity(), mFirstLevel);
			}
		}
	}
	
	public abstract void deselectAll();
	
	public abstract void selectSupport();
	
	/**
	 * Each select method clears every highlight through deselectAll and then marks one fixed view,
	 * so it needs mRoot from onCreateView.
	 */
	public void selectHome() {
		deselectAll();
		mRoot.findViewById(R.id.menu_home).setSelected(true);
	}
	
	public void selectEntertainment() {
		deselectAll();
		mRoot.findViewById(R.id.menu_media).setSelected(true);
	}
	
	public void selectNews() {
		deselectAll();
		mRoot.findViewById(R.id.menu_news).setSelected(true);
	}
	
	public void selectAbout() {
		deselectAll();
		mRoot.findViewById(R.id.menu_about).setSelected(true);
	}
	
	public void selectShare() {
		deselectAll();
		mRoot.findViewById(R.id.menu_share).setSelected(true);
	}
	
	public void selectPreferences() {
		deselectAll();
		mRoot.findViewById(R.id.menu_settings).setSelected(true);
	}
		
	/**
	 * Each first-level row whose tag is a SHOW_MENU Intent names a top-level node in "menu_id".
	 * The row is highlighted when that node is the id itself or its findById returns the id, so a
	 * row for node 5 is selected by selectMenuItem(12) when 5's findById finds 12. Only the first
	 * match is highlighted.
	 */
	public void selectMenuItem(int id) {
		deselectAll();
		mSelectedMenuItemId = id;
		OperatorItem operator = ODPApplication.getInstance().getOperator();
		if (operator != null) {
			int N = mFirstLevel.getChildCount();
			for (int i = 0; i < N; i++) {
				View child = mFirstLevel.getChildAt(i);
				Intent intent = (Intent)child.getTag();
				if (intent != null && "com.evsario.odp.intent.SHOW_MENU".equalsIgnoreCase(intent.getAction())) {
					int firstLevelId = intent.getIntExtra("menu_id", -1);
					ParentItem parent = (ParentItem)operator.findById(firstLevelId);
					if (parent != null && (parent.getId() == id || parent.findById(id) != null)) {
						child.setSelected(true);
						return;
					}
				}
			}
		}
	}
	
	protected void addRefreshItem() {
		mRefreshIcon = (ImageView)mRoot.findViewById(R.id.refresh_icon);
		View refreshButton = mRoot.findViewById(R.id.refresh);
		// The button always starts a manual sync, while the title next to it toggles between
		// cancelling a running sync and starting one.
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ODPApplication.requestManualSync();
			}
		});
		TextView refreshTitle = (TextView)mRoot.findViewById(R.id.refresh_title);
		refreshTitle.setTypeface(ODPApplication.boldTypeface);
		refreshTitle.setText(R.string.navigation_refresh);
		refreshTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ODPApplication.isSyncing()) ODPApplication.cancelSync();
				else ODPApplication.requestManualSync();
			}
			
		});
		// The refresh icon is replaced only when static menu item -7 exists and its icon is
		// cached; otherwise the layout's icon stays.
		StaticMenuItem menu = getStaticMenuItem(-7);
		if (menu != null) {
			byte[] data = FileCache.getPermanentFile(FileCache.getIconKey(menu.getIcon()));
			int size = ODPApplication.convertDipToPixels(48);
			if (data != null) {
	        	try {
	        		Drawable d = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
	        		d.setBounds(0, 0, size, size);
	        		mRefreshIcon.setImageDrawable(d);
	        	}
	        	catch (Throwable e) {
	        		e.printStackTrace();
	        	}
	        }
		}
		mLastRefresh = (TextView)mRoot.findViewById(R.id.refresh_date);
		mLastRefresh.setTypeface(ODPApplication.normalTypeface);
		long lastUpdate = ODPApplication.getLastUpdate();
		// A stored value of 0 or below is treated as never updated.
		if (lastUpdate > 0) {
			mLastRefresh.setText(getString(R.string.last_update_menu, ParseUtils.formatRUDateTime(new Date(lastUpdate))));
		} else mLastRefresh.setText(R.string.no_data);
		mRefreshProgress = (ProgressBar)mRoot.findViewById(R.id.refresh_progress);
	}
	
	private class StatusObserver implements SyncStatusObserver {
        @Override
        public void onStatusChanged(int which) {
        	// Reports inactive when there is no current account; otherwise asks whether a sync is
        	// running for that account under the app's content authority.
        	updateRefresh(ODPApplication.getCurrentAccount() != null && ContentResolver.isSyncActive(ODPApplication.getCurrentAccount(), getString(R.string.content_authority)));
        }
    }
    
    public abstract void updateRefresh(boolean active);
    
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
    	boolean forceLoad = false;
    	// The "force" flag defaults to false when no arguments or no key are given.
    	if (args != null) forceLoad = args.getBoolean("force", false);
    	return new InfoRequestLoader(getActivity(), ODPApplication.getLogin(), ODPApplication.getPassword(), forceLoad);
    }
    
    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
    	// The panel is reset to the placeholder state first, so null data, an unsuccessful
    	// response or a parse exception all leave the "cabinet" prompt and the operator hint
    	// showing.
    	mCTN.setText(R.string.navigation_cabinet);
		mTarifAndBalance.setVisibility(View.GONE);
		mBalanceOptions.setVisibility(View.INVISIBLE);
		// Cleared before addBalanceActions appends, so repeated loads do not duplicate action
		// rows.
		mBalanceOptions.removeAllViews();
		mUseOperator.setVisibility(View.VISIBLE);
    	try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			if (data != null) {
				// The string is encoded with the platform default charset; a null encoding lets
				// the parser take it from the XML declaration.
				parser.setInput(new ByteArrayInputStream(data.getBytes()), null);
				SubscriberData d = new SubscriberData(parser);
				if (d.isSuccess()) {
					ODPApplication.setPasswordUsed();
					mTarifAndBalance.setVisibility(View.VISIBLE);
					mUseOperator.setVisibility(View.GONE);
					mCTN.setText(d.account.getMSISDN());
					Balance core = d.getCoreBalace();
					if (core != null) {
						// A low balance is drawn in red, otherwise in the light text color.
						int color = core.isLow()?R.color.dima_red:R.color.text_color_light;
						mBalance.setTextColor(getResources().getColor(color));
						mBalance.setText(core.getValue());
						addBalanceActions(core);
					} else mBalance.setText("");
					Service tp = d.getTP();
					if (tp != null) {
						mTarif.setText(tp.getTitle());
						// The tag is cleared before the lookup, so when no card matches the
						// tariff, a click listener left over from an earlier load finds no tag and
						// does nothing.
						mTarif.setTag(null);
						if (ODPApplication.getInstance().getOperator() != null) {
							CardItem card = ODPApplication.getInstance().getOperator().findByBNumber(tp.getBNOn());
							if (card != null) {
								Intent intent = new Intent(getActivity(), ODPMainScreen.class);
								intent.setAction("com.evsario.odp.intent.SHOW_MENU");
								intent.putExtra("menu_id", card.getId());
								mTarif.setTag(intent);
								mTarif.setOnClickListener(mNavigationItemClicked);
							}
						}
					} else {
						mTarif.setText("");
						mTarif.setTag(null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    protected void addBalanceActions(Balance core) {
    	OperatorItem operator = ODPApplication.getInstance().getOperator();
    	if (!TextUtils.isEmpty(core.getBNumbers()) && operator != null) {
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(48));
    		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(1));
    		int padding = ODPApplication.convertDipToPixels(10);
    		// Splits on comma, semicolon or space: "A, B" gives "A", "" and "B", and each piece is
    		// looked up; pieces with no card are skipped.
    		String[] services = core.getBNumbers().split("[,; ]");
    		CardItem card;
    		for (String service : services) {
    			card = operator.findByBNumber(service);
    			if (card != null) {
    				// A 1dp separator goes before every action except the first.
    				if (mBalanceOptions.getChildCount() > 0) {
    					ImageView separator = new ImageView(getActivity());
    					separator.setBackgroundResource(R.drawable.dark_separator_bg);
    					mBalanceOptions.addView(separator, slp);
    				}
    				TextView tv = new TextView(getActivity());
    				tv.setText(card.getTitle());
    				tv.setSingleLine();
    				tv.setTypeface(ODPApplication.normalTypeface);
    				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeMedium));
    				tv.setGravity(Gravity.CENTER_VERTICAL);
    				tv.setPadding(padding, padding, padding, padding);
    				tv.setTextColor(getResources().getColorStateList(R.color.balance_actions_text));
    				tv.setBackgroundResource(R.drawable.menu_dark_selector);
    				tv.setOnClickListener(mNavigationItemClicked);
    				Intent intent = new Intent(getActivity(), ODPMainScreen.class);
					intent.setAction("com.evsario.odp.intent.SHOW_MENU");
					intent.putExtra("menu_id", card.getId());
					tv.setTag(intent);
    				mBalanceOptions.addView(tv, lp);
    			}
    		}
    		// A non-zero child count means at least one card matched, turning the balance into a
    		// toggle for the options list.
    		if (mBalanceOptions.getChildCount() > 0) {
    			mBalance.setBackgroundResource(R.drawable.balance_closed_bg);
    			mBalance.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mBalanceOptions.getVisibility() == View.VISIBLE) {
							// INVISIBLE rather than GONE keeps the space the options occupy.
							mBalanceOptions.setVisibility(View.INVISIBLE);
							v.setBackgroundResource(R.drawable.balance_closed_bg);
						} else {
							mBalanceOptions.setVisibility(View.VISIBLE);
							v.setBackgroundResource(R.drawable.balance_opened_bg);
						}
					}
				});
    		} else {
    			mBalance.setOnClickListener(null);
    			mBalance.setClickable(false);
    		}
    	}
    }
    
    @Override
    public void onLoaderReset(Loader<String> loader) {
    	mCTN.setText(R.string.navigation_cabinet);
		mTarifAndBalance.setVisibility(View.GONE);
		mUseOperator.setVisibility(View.VISIBLE);
    }
    
    public abstract void addAdditionNavigationItems();
    
    public abstract void addMainNavigation();
}
