/*
 * Builds the dashboard grid: a fixed My info tile followed by one tile per first-level operator
 * menu item, packed three to a TableRow. Each resume registers for sync-complete and
 * operator-loaded broadcasts, which rebuild the grid. It also restarts a loader that fetches
 * subscriber data with the stored login and password. The loader's XML response is parsed into
 * SubscriberData, and on success the balances are stored and the subscriber number is shown. Tile
 * clicks map each tile's id tag either to an operator menu item or to a negative built-in id.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.beeline.log.NewItemsDB;
import com.evsario.odp.cabinet.Balance;
import com.evsario.odp.cabinet.InfoRequestLoader;
import com.evsario.odp.cabinet.SubscriberData;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.ussdmenu.data.StaticMenuItem;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

public class BaseDashboardFragment extends Fragment implements LoaderManager.LoaderCallbacks<String> {
	protected TableLayout mDashboard;
	/**
	 * Holds the row being filled and is null between rows. addItem creates it on demand, and
	 * update flushes a partly filled one.
	 */
	protected TableRow mCurrentRow;
	private final static String TAG=BaseDashboardFragment.class.getName();
	/**
	 * Built-in tile ids are negative. The click handler treats a negative id that the operator
	 * menu does not contain as a built-in action.
	 */
	private static final int ITEM_MY_INFO=-1;
	private static final int ITEM_BALANCE_REFILL=-2;
	private View mMyNumberLine;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root =inflater.inflate(R.layout.dashboard_layout, container, false);
		mDashboard=(TableLayout)root.findViewById(R.id.dashboard);
		// The number line is optional in the layout, and every later use checks it for null.
		mMyNumberLine=root.findViewById(android.R.id.custom);
		if(mMyNumberLine!=null){
			((TextView)mMyNumberLine.findViewById(android.R.id.text1)).setTypeface(ODPApplication.normalTypeface);
		    ((TextView)mMyNumberLine.findViewById(android.R.id.text2)).setTypeface(ODPApplication.boldTypeface);
			
		}
		LogDB.lentaView("");			
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter f=new IntentFilter();
		f.addAction("com.evsario.odp.SYNC_COMPLETE");
		f.addAction(ODPApplication.ACTION_OPERATOR_LOADED);
		// Registered here and removed in onPause, so broadcasts only rebuild the grid while the
		// fragment is resumed.
		getActivity().registerReceiver(mReceiver, f);
		update();
		// Subscriber data is requested again on every resume, not only the first.
		reloadSubscriberInfo();
	}
	private BroadcastReceiver mReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.evsario.odp.SYNC_COMPLETE".equalsIgnoreCase(intent.getAction())){
				update();
			}else if(ODPApplication.ACTION_OPERATOR_LOADED.equalsIgnoreCase(intent.getAction())){
				update();
			}

		}

	};
	protected void update(){
		getActivity().setTitle(null);
		// The grid is emptied before tiles are re-added, so repeated broadcasts do not duplicate
		// tiles.
		mDashboard.removeAllViews();
		addItem(ITEM_MY_INFO,getString(R.string.dashboard_item_my_info),getResources().getDrawable(R.drawable.ic_dash_my_info));
		addFirstLevel();
		// Flushes the last row when the tile count is not a multiple of three. For example, My
		// info plus four operator items makes five tiles: one full row, then this row of two.
		if(mCurrentRow!=null){
			mDashboard.addView(mCurrentRow);
			mCurrentRow=null;
		}
	}
	protected void addFirstLevel(){
		ParentItem firstLevel=ODPApplication.getInstance().getOperator();
		// Before the operator is loaded, only the My info tile is shown.
		if(firstLevel!=null){
			int N=firstLevel.getItemsCount();
			for(int i=0;i<N;i++){
				MenuItem item=firstLevel.getItemByPosition(i);
				addItem(item);

			}
		}
	}
	protected Drawable getItemDrawable(MenuItem item){
		Drawable d=null;
		byte[] data=FileCache.getPermanentFile(FileCache.getIconKey(item.getIcon()));
		// Icons are bounded to an 84 dp square, converted to pixels.
		int sz=ODPApplication.convertDipToPixels(84);
		if(data!=null)
			try{
				d=new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
				d.setBounds(0, 0, sz, sz);
			}catch(Throwable e){
				e.printStackTrace();
				d=null;
			}
    return d;
	}
	protected void addItem(MenuItem item){
		addItem(item.getId(), item.getTitle(), getItemDrawable(item));
	}
	protected void addItem(int id,CharSequence title,Drawable icon){
		if(mCurrentRow==null)
			mCurrentRow=new TableRow(getActivity());
		View v=getActivity().getLayoutInflater().inflate(R.layout.dashboard_item, mCurrentRow, false);
		v.setTag(id);
		v.setOnClickListener(mClickItemClickListener);
		ImageView iv=(ImageView)v.findViewById(android.R.id.icon);
		iv.setImageDrawable(icon);
		TextView tv=(TextView)v.findViewById(android.R.id.text1);
		tv.setTypeface(ODPApplication.normalTypeface);
		tv.setText(title);
		mCurrentRow.addView(v);
		// A row is closed once it holds three tiles. With one or two children it keeps filling;
		// the third tile pushes the row into the table.
		if(mCurrentRow.getChildCount()>2){
			mDashboard.addView(mCurrentRow);
			mCurrentRow=null;
		}
	}
	protected View.OnClickListener mClickItemClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Clicks do nothing until the operator is loaded, or when a view carries no id tag.
			if(ODPApplication.getInstance().getOperator()!=null && v.getTag()!=null){
				int modemId=(Integer)v.getTag();
				// Operator items are tried first; the built-in branches below run only when the id
				// is not found there.
				MenuItem mi=ODPApplication.getInstance().getOperator().findById(modemId);
				if(mi!=null){
					Intent i=new Intent(getActivity(),ODPMainScreen.class);
					i.setAction("com.evsario.odp.intent.SHOW_MENU");
					i.putExtra("menu_id", mi.getId());
					getActivity().startActivity(i);
					// Stores 0 for the opened item's id in NewItemsDB after starting the menu
					// screen.
					NewItemsDB.store(String.valueOf(mi.getId()), 0);
				}else{
					if(modemId==ITEM_MY_INFO){
						Intent i=new Intent(getActivity(),ODPMainScreen.class);
						i.setAction("com.evsario.odp.intent.SHOW_CABINET");
						getActivity().startActivity(i);
					}else if(modemId==ITEM_BALANCE_REFILL){
						Intent refill=new Intent(Intent.ACTION_VIEW);
						StringBuilder url=new StringBuilder("http://pay.operator.example/");
						String phn="";
						if(!TextUtils.isEmpty(ODPApplication.getLogin())){
							// the last 8 digits of the login form the phone number
							phn=ODPApplication.getLogin().replace(" ", "").replace("-", "").replace("+", "");
							// For example, "+992 12-345-6789" is stripped to "992123456789" and
							// cut to "23456789". A login with fewer than eight characters left
							// after stripping sends an empty phone.
							if(phn.length()<8)
								phn="";
							else
								phn=phn.substring(phn.length()-8);
						}
						// The selected language is placed after '#' as the URL fragment.
						url.append("?phone=").append(phn).append("#").append(ODPApplication.getCorrectedSelectedLanguage());
						L.e("pay.operator.example: RefillUrl: top up : "+url.toString());
						refill.setData(Uri.parse(url.toString()));
						startActivity(refill);	
					}else if(modemId<0){
						StaticMenuItem smi=(StaticMenuItem)ODPApplication.getInstance().getOperator().getMenu().findById(modemId);
						getActivity().startActivity(smi.getIntent(getActivity()));
						}
				}
			}

		}
	};
	private void reloadSubscriberInfo() {
		Bundle args=new Bundle();
		args.putString("ctn", ODPApplication.getLogin());
		args.putString("pass", ODPApplication.getPassword());
		// force is passed to InfoRequestLoader along with the credentials. restartLoader with id 0
		// discards any earlier load, so each call starts a new request.
		args.putBoolean("force", true);
		getLoaderManager().restartLoader(0, args, this);
		
	}
	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new InfoRequestLoader(getActivity(), args.getString("ctn"), args.getString("pass"), args.getBoolean("force"));
	}
	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		mainDataRequestFinished(data);
		
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
		
	}
	
	private void mainDataRequestFinished(String respond){
		// Empty or null responses are ignored and leave stored balances untouched.
		if(!TextUtils.isEmpty(respond)){
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new ByteArrayInputStream(respond.getBytes()), null);
				SubscriberData sd=new SubscriberData(parser);
				if(sd.isSuccess()){
					// The failed login count is reset only when the response reports success.
					ODPApplication.setFailedLoginCount(0);
				int i=0;	
				// The three balance slots are cleared first, so slots not filled below do not keep
				// old values.
				for(i=0;i<3;i++){
					ODPApplication.setBalance("", i);
					ODPApplication.setBalanceType(0, i);
				}
				i=0;
				// Non-core balances fill slots 0, 1 and 2 in response order. The core balance is
				// skipped here and stored separately as the last balance.
				for(Balance b:sd.balances){
					if(!b.isCore()){
					ODPApplication.setBalance(b.getValue(), i);
					ODPApplication.setBalanceType(b.getType(), i);
					i++;
					}
				}
				Balance b=sd.getCoreBalace();
				if(b!=null)
					ODPApplication.setLastBalance(b.getValue());
				if(mMyNumberLine!=null){
					((TextView)mMyNumberLine.findViewById(android.R.id.text2)).setText(sd.account.getMSISDN());
					((TextView)mMyNumberLine.findViewById(android.R.id.text1)).setText(R.string.my_number);
					mMyNumberLine.setVisibility(View.VISIBLE);
				}	
				}
			} catch (Exception e) {
				// Parse and data errors are only logged.
				Log.e(TAG, Log.getStackTraceString(e));
			}

		}
	}
}
