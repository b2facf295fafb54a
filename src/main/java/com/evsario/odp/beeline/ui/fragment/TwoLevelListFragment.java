/*
 * Shows the cards under one parent menu item in a list with sticky group headers, where each
 * header is the title of a card's own parent. onCreateView takes the parent id from saved state or
 * from the arguments, finds that parent in the application's operator, and fills a CardAdapter
 * with its cards. Tapping a row opens ODPMainScreen with the SHOW_MENU action and the card's id as
 * menu_id. The broadcast receiver scrolls to a group on the filter action, and reloads the title,
 * cards and links once the operator has loaded. updateMainTitle turns the distinct parent titles
 * in the adapter into filters for ODPMainScreen; any other host activity gets only the parent's
 * title.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.utils.IconLoader;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import tj.beeline.odp.R;

public class TwoLevelListFragment extends BaseTwoLevelListFragment
{
	/**
	 * Used as the log tag when the click listeners log a caught exception's stack trace.
	 */
	private static final String TAG = TwoLevelListFragment.class.getName();

	/**
	 * Caches a row's subviews in the row's tag, so a recycled row can be bound again without
	 * calling findViewById.
	 */
	protected static class ViewHolder
	{
		AsyncImageView	icon;
		TextView		text1;
		TextView		text2;
		TextView		badge;
	}

	/**
	 * Colors the header that has just become sticky with the active text and background colors,
	 * then fades it in.
	 */
	private final StickyListHeadersListView.OnStickyHeaderChangedListener headerChangeListener = new StickyListHeadersListView.OnStickyHeaderChangedListener()
	{
		@Override
		public void onStickyHeaderChanged( StickyListHeadersListView l, View header, int itemPosition, long headerId )
		{
			if( header != null )
			{
				// The header layout must have a view with android.R.id.text1; getHeaderView below
				// sets its text from that same id.
				TextView txTitle = (TextView) header.findViewById( android.R.id.text1 );

				txTitle.setTextColor( ContextCompat.getColor( header.getContext(), R.color.new_tj_two_level_header_text_active ) );

				txTitle.setBackgroundColor( ContextCompat.getColor( header.getContext(), R.color.new_tj_two_level_header_back_active ) );

				// Animates alpha from 0 to 1 over 300 ms through nineoldandroids, so the recolored
				// header fades in.
				ObjectAnimator.ofFloat( txTitle, "alpha", 0.0f, 1.0f ).setDuration( 300 ).start();

				txTitle.getText().toString();
			}
		}
	};

	/**
	 * Both actions are matched ignoring case against the intent's action string.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			if( "com.evsario.odp.intents.ACTION_FILTER".equalsIgnoreCase( intent.getAction() ) )
			{
				// The char sequence in the "filter" extra is passed straight to scrollToGroup.
				scrollToGroup( intent.getCharSequenceExtra( "filter" ) );
			}
			else if( ODPApplication.ACTION_OPERATOR_LOADED.equalsIgnoreCase( intent.getAction() ) )
			{
				// The operator is null until it has loaded, so the reload waits for it to exist.
				if( ODPApplication.getInstance().getOperator() != null )
				{
					// The cast needs mParentId to name a ParentItem; any other MenuItem type
					// throws ClassCastException.
					ParentItem parent = (ParentItem) ODPApplication.getInstance().getOperator().findById( mParentId );
					if( parent != null )
					{
                        updateMainTitle();

						// Replaces the adapter's cards with the freshly loaded cards of the
						// parent.
						mAdapter.setData( parent.getCards() );

						addLinks( parent );
					}
				}
			}
		}
	};

	/**
	 * The clicked view must hold a text1 child whose tag is an Integer menu id; a missing or null
	 * tag throws, and the exception is caught and logged, so the click does nothing.
	 */
	private final View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			try
			{
				int id = (Integer) v.findViewById( android.R.id.text1 ).getTag();
				Intent intent = new Intent( getActivity(), ODPMainScreen.class );
				intent.setAction( "com.evsario.odp.intent.SHOW_MENU" );
				intent.putExtra( "menu_id", id );
				getActivity().startActivity( intent );
			}
			catch( Exception e )
			{
				Log.e( TAG, Log.getStackTraceString( e ) );
			}
		}
	};

	/**
	 * Passes the clicked view to UIHelper's confirmation; any exception it throws is logged rather
	 * than passed on.
	 */
	private final View.OnClickListener mActivateBalanceClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			try
			{
				UIHelper.getInstance().showConfirmation( getActivity(), v );
			}
			catch( Exception e )
			{
				Log.e( TAG, Log.getStackTraceString( e ) );
			}
		}
	};

	private final View.OnClickListener mActivateCardClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			// tag holds the refill url and path
			String[] urlAndPath = (String[]) v.getTag();
			// The tag must be an array of at least two strings: the url first, then the path.
			if( urlAndPath != null )
			{
				UIHelper.getInstance().openRefillUrl( getActivity(), urlAndPath[0], urlAndPath[1] );
			}
		}
	};

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// attachToRoot is false because the fragment's container attaches the returned view
		// itself.
		View v = inflater.inflate( R.layout.two_level_list_fragment, container, false );

		mList = (StickyListHeadersListView)v.findViewById( R.id.two_level_list );

		// The empty view shows while the list has no rows, and also when no adapter was ever set.
		mList.setEmptyView( v.findViewById( android.R.id.empty ) );

		mList.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// The row position indexes the adapter's cards, and the card's id becomes menu_id
				// in the SHOW_MENU intent.
				CardItem card = (CardItem) mAdapter.getItem( position );
				if( card != null )
				{
					Intent intent = new Intent( getActivity(), ODPMainScreen.class );
					intent.setAction( "com.evsario.odp.intent.SHOW_MENU" );
					intent.putExtra( "menu_id", card.getId() );
					getActivity().startActivity( intent );
				}
			}
		} );

		// Saved state wins over the arguments; getInt returns 0 when "item_id" is missing.
		if( savedInstanceState != null )
		{
			mParentId = savedInstanceState.getInt( "item_id" );
		}
		else
		{
			mParentId = getArguments().getInt( "item_id" );
		}

		// If the operator is not loaded or the parent is not found, no adapter is set here and the
		// list shows its empty view.
		if( ODPApplication.getInstance().getOperator() != null )
		{
			ParentItem parent = (ParentItem) ODPApplication.getInstance().getOperator().findById( mParentId );
			if( parent != null )
			{
				mAdapter = new CardAdapter( getActivity(), parent.getCards() );

				addLinks( parent );

				mList.setAdapter( mAdapter );

			}
		}

		mList.setOnStickyHeaderChangedListener( headerChangeListener );

		return v;
	}

	@Override
	public void updateMainTitle()
	{
		if( ODPApplication.getInstance().getOperator() != null )
		{
			MenuItem parent = ODPApplication.getInstance().getOperator().findById( mParentId );
			if( parent != null )
			{
				if( getActivity() instanceof ODPMainScreen )
				{
					ArrayList<CharSequence> filters = new ArrayList<CharSequence>();

					// With no adapter N is 0, so the filter list stays empty.
					int N = mAdapter != null ? mAdapter.getCount() : 0;
					for( int i = 0; i < N; i++ )
					{
						CardItem product = (CardItem) mAdapter.getItem( i );

						// contains uses equals, so each parent title is kept once, in first-seen
						// order; cards whose parents are A, A and B give the filters [A, B].
						if( !filters.contains( product.getParent().getTitle() ) )
						{
							filters.add( product.getParent().getTitle() );
						}
					}

					( (ODPMainScreen) getActivity() ).setFilter( parent.getTitle(), filters.toArray( new CharSequence[] {} ) );
				}
				else
				{
					// Any host other than ODPMainScreen gets only the parent's title, with no
					// filters.
					getActivity().setTitle( parent.getTitle() );
				}
			}
		}
	}

	private class CardAdapter extends BaseTwoLevelListFragment.BaseCardAdapter
	{
		public CardAdapter( Context context, List<CardItem> cards )
		{
			super( context, cards );
		}

		@SuppressLint( "NewApi" )
		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			ViewHolder holder;
			if( convertView == null )
			{
				// A row is inflated only when there is no recycled view to reuse.
				convertView = mInflater.inflate( R.layout.card_item, parent, false );

				holder = new ViewHolder();
				holder.icon = (AsyncImageView)convertView.findViewById( android.R.id.icon );
				holder.text1 = (TextView)convertView.findViewById( android.R.id.text1 );
				holder.text2 = (TextView)convertView.findViewById( android.R.id.text2 );
				holder.badge = (TextView)convertView.findViewById( R.id.badge );

				convertView.setTag( holder );

				// Typefaces are set once, when the row is created, because recycled rows keep
				// them.
				holder.text1.setTypeface( ODPApplication.boldTypeface );
				holder.text2.setTypeface( ODPApplication.normalTypeface );

			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			CardItem card = (CardItem)getItem( position );
			// 80 dp converted to pixels is the size passed to the remote image load.
			int requiredSize = ODPApplication.convertDipToPixels( 80 );

			/*
			 * Set Icon
			 */
			Drawable icon = IconLoader.getNormalIcon( card.getIcon() );
			// Icon order: a bundled icon matching the card's icon first, then the card's remote
			// image, otherwise the image is cleared.
			if( icon != null )
			{
				holder.icon.setImageDrawable( icon );
			}
			else
			{
				if( card.hasImage() )
				{
					holder.icon.loadImage( card.getImage().toString(), 0, requiredSize );
				}
				else
				{
					// Clearing both the tag and the drawable keeps a recycled row from showing an
					// image left over from an earlier card.
					holder.icon.setTag( null );
					holder.icon.setImageDrawable( null );
				}
			}

			holder.text1.setText( card.getTitle() );
			// The short description is shown when the card has one; otherwise the full description
			// is shown.
			holder.text2.setText( card.hasShortDescription() ? card.getShortDescription().getDescription() : card.getDescription() );

			// The badge view may be absent from the layout, hence the null checks; an unviewed
			// card shows the badge with "1".
			if( ( !card.isViewed() ) && ( holder.badge != null ) )
			{
				holder.badge.setVisibility( View.VISIBLE );
				holder.badge.setText( "1" );
			}
			else if( holder.badge != null )
			{
				holder.badge.setVisibility( View.GONE );
			}

			return convertView;
		}

		@Override
		public View getHeaderView( int position, View convertView, ViewGroup parent )
		{
			// Only a new header view gets the normal typeface here; the bold typeface set below
			// replaces it on every bind.
			if( convertView == null )
			{
				convertView = mInflater.inflate( R.layout.group_item_test, parent, false );

				TextView text1 = (TextView)convertView.findViewById( android.R.id.text1 );
				text1.setTypeface( ODPApplication.normalTypeface );
			}

			CardItem card = (CardItem)getItem( position );

			// The header is the title of the parent of the card at this position, matching the
			// filter titles built in updateMainTitle.
			MenuItem parentItem = card.getParent();

			// Logs the group name at error level each time a header is bound.
			L.e( "btj: TwoLevel: getHeaderView: GroupName: " + parentItem.getTitle() );

			TextView text1 = (TextView)convertView.findViewById( android.R.id.text1 );

			text1.setText( parentItem.getTitle() );

			text1.setTypeface( ODPApplication.boldTypeface );

			return convertView;
		}
	}
}
