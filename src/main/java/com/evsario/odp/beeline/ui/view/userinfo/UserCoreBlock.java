/*
 * Groups several label/value lines under a titled header. getView inflates the group layout and
 * adds each line's view to its list. A separator goes in whenever the list already holds more than
 * one child. For any collapse state other than always-open, the list starts hidden and tapping the
 * title toggles it. Opening the list then scrolls the nearest ScrollView after a delay so the list
 * comes fully into view.
 */
package com.evsario.odp.beeline.ui.view.userinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ui.view.AbsCardBlock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tj.beeline.odp.R;

public class UserCoreBlock extends AbsCardBlock {

	/**
	 * BLOCK_STATE_ALWAYS_OPEN gives a fixed open list with no toggle. Both other states currently
	 * build a collapsed list with an expand icon.
	 */
	public static final int BLOCK_STATE_ALWAYS_OPEN = 0;
	public static final int BLOCK_STATE_OPEN = 1;
	public static final int BLOCK_STATE_CLOSE = 2;
	
	protected String title;
	protected ArrayList<UserBlockSimpleLine> lineBlocks = new ArrayList<UserBlockSimpleLine>();
	protected int collapseState = BLOCK_STATE_ALWAYS_OPEN;
	protected Context context;

	public UserCoreBlock(Context context) {
		this.context = context;
	}

	/**
	 * Lines are rendered in the order they were added.
	 */
	public void add(UserBlockSimpleLine lineBlock) {
		this.lineBlocks.add(lineBlock);
	}

	public void setCollapseState(int newState) {
		this.collapseState = newState;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.group_item;
	}

	@Override
	public View getView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View userCoreBlock = inflater.inflate(getLayoutId(), null);

		TextView txTitle = (TextView) userCoreBlock.findViewById(R.id.group_name);
		txTitle.setTypeface(ODPApplication.boldTypeface);
		txTitle.setText(title);

		ViewGroup userLineBlockViews = (ViewGroup) userCoreBlock.findViewById(R.id.list);

		for (int i = 0; i < lineBlocks.size(); i++) {
			UserBlockSimpleLine userBlockSimpleLine = lineBlocks.get(i);
			// The child count includes any children from the layout and separators added earlier.
			// So no separator is added while the list has one child or none.
			if ((userLineBlockViews.getChildCount() > 1) && (i < lineBlocks.size())){
				addSeparatorTo(userLineBlockViews);
			}
			// Each line builds a new view here, so calling getView again creates new views for
			// every line.
			userLineBlockViews.addView(userBlockSimpleLine.getView());
		}
		if (collapseState != BLOCK_STATE_ALWAYS_OPEN) {
			// Inside this branch the state is never ALWAYS_OPEN, so this is false and the list
			// starts hidden.
			boolean initVisibility = collapseState == BLOCK_STATE_ALWAYS_OPEN;
			userLineBlockViews.setVisibility((initVisibility)? View.VISIBLE : View.GONE);
			Drawable expandCollapseIcon = context.getResources().getDrawable(R.drawable.ic_expand);
			expandCollapseIcon.setBounds(0, 0, expandCollapseIcon.getIntrinsicWidth(), expandCollapseIcon.getIntrinsicHeight());
			txTitle.setCompoundDrawables(null, null, expandCollapseIcon, null);
			// The title becomes the toggle; the listener reaches the views only through weak
			// references.
			txTitle.setOnClickListener(new CollapsableViewClickListener(txTitle, userLineBlockViews));
		}
		return userCoreBlock;
	} 

	@Override
	public boolean isValidState() {
		return true;
	}

	/**
	 * Runs after delay milliseconds, so the view has been laid out at its new size. It walks up
	 * the parents to the first ScrollView and scrolls only that one, and only downward. If there
	 * is no ScrollView above the view, it does nothing.
	 */
	public void ensureVisible(final View view, long delay) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewParent parent = view.getParent();
				while (parent != null) {
					if (!(parent instanceof ScrollView)) {
						parent = parent.getParent();
					} else {
						ScrollView sv = (ScrollView) parent;
						int[] svCoord = { 0, 0 };
						// svCoord receives the view's screen position and elCoord the scroll
						// view's; only the vertical index 1 is used.
						view.getLocationOnScreen(svCoord);
						int[] elCoord = { 0, 0 };
						sv.getLocationOnScreen(elCoord);
						// The first value is the space from the view's top to the scroll view's
						// bottom. Subtracting it from the view's height gives how much of the view
						// hangs below. Example: scroll view top 100 and height 500, view top 450
						// and height 200 gives 100+500-450=150, then 200-150=50 pixels hidden.
						int diff = elCoord[1] + sv.getHeight() - svCoord[1];
						diff = view.getHeight() - diff;
						if (view.getHeight() > sv.getHeight()) {
							// A view taller than the scroll view is instead scrolled so its top
							// lines up with the scroll view's top.
							diff = svCoord[1] - elCoord[1];
						}
						if (diff > 0) {
							// A 10dp margin is added so the view does not sit flush against the
							// edge. With the example above, the scroll is 50 pixels plus 10dp.
							diff += ODPApplication.convertDipToPixels(10);
							sv.smoothScrollBy(0, diff);
						}
						break;
					}
				}
			}
		}, delay);
	}

	/**
	 * Flips the list between GONE and VISIBLE and returns true when it was just opened. The right
	 * compound drawable becomes the collapse icon when open and the expand icon when closed. The
	 * other three drawables are kept.
	 */
	private boolean setupCollapsableBlockAndItemsInThatBlock(TextView title, View description) {
		boolean open = (description.getVisibility() == View.GONE);
		int descriptionVisibility = open ? View.VISIBLE : View.GONE;
		description.setVisibility(descriptionVisibility);
		Drawable expandCollapseIcon;
		Drawable[] titleDrawables = title.getCompoundDrawables();
		expandCollapseIcon = title.getContext().getResources().getDrawable(open ? R.drawable.ic_collapse : R.drawable.ic_expand);
		// Bounds must be set explicitly, because setCompoundDrawables does not size the drawable
		// itself.
		expandCollapseIcon.setBounds(0, 0, expandCollapseIcon.getIntrinsicWidth(), expandCollapseIcon.getIntrinsicHeight());
		titleDrawables[2] = expandCollapseIcon;
		title.setCompoundDrawables(titleDrawables[0], titleDrawables[1], titleDrawables[2], titleDrawables[3]);
		return open;
	}

	public void addSeparatorTo(ViewGroup viewGroup) {
		LinearLayout.LayoutParams separatorLP = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(1));
		ImageView separator = new ImageView(context);
		separator.setImageResource(R.drawable.separator_line_margin);
		viewGroup.addView(separator, separatorLP);
	}

	private class CollapsableViewClickListener implements View.OnClickListener {

		/**
		 * Weak references let the views be collected even while this listener exists. If either
		 * has been collected, a click does nothing.
		 */
		private WeakReference<TextView> title;
		private WeakReference<View> description;

		public CollapsableViewClickListener(TextView title, View description) {
			this.title = new WeakReference<TextView>(title);
			this.description = new WeakReference<View>(description);
		}

		@Override
		public void onClick(View view) {
			TextView t = title.get();
			View d = description.get();
			if (t != null && d != null) {
				boolean open = setupCollapsableBlockAndItemsInThatBlock(t, d);
				if (open){
					// Scrolling is done only on opening, and waits 500 ms so the list has been
					// laid out at its new size.
					ensureVisible(d, 500);
				}
			}
		}
	};

}
