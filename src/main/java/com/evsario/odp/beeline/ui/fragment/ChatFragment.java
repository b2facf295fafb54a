/*
 * Runs a text chat with a remote consultant service: each user message and each reply is kept as a
 * ChatRecord in mRecords and drawn by ChatAdapter, and every server call goes through a
 * LoaderManager loader whose id picks the request and endpoint. On creation the init loader runs;
 * when it finishes, the LOADER_RAZDEL event is sent, and when that finishes the LOADER_REGION
 * event is sent. The CUID returned by the server is stored and passed in every later request. The
 * send button is disabled from each send until a reply is handled, and userlink links inside
 * replies send their own text back as a new message.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.fecpi.BaseLoader;
import com.evsario.odp.beeline.fecpi.BaseRequest;
import com.evsario.odp.beeline.fecpi.BaseResponse;
import com.evsario.odp.beeline.fecpi.ChatEventRequest;
import com.evsario.odp.beeline.fecpi.ChatInitRequest;
import com.evsario.odp.beeline.fecpi.ChatUserRequest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.xml.sax.XMLReader;

import tj.beeline.odp.R;

public class ChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<BaseResponse> {

	private static final String TAG = "ChatFragment";
	private static final String ARG_TEXT = "text";
	/**
	 * Loader ids: onCreateLoader maps each one to a request and endpoint, and onLoadFinished uses
	 * them to chain init, then LOADER_RAZDEL, then LOADER_REGION.
	 */
	private static final int LOADER_INIT = 1001;
	private static final int LOADER_REQUEST = 1002;
	private static final int LOADER_REGION = 1003;
	private static final int LOADER_RAZDEL = 1004;
	private ListView mList;
	private EditText mUserText;
	private ImageButton mSendButton;
	/**
	 * Messages in display order. The adapter reads this list directly, so it is changed only
	 * through addRecord, which notifies the adapter.
	 */
	private List<ChatRecord> mRecords = new ArrayList<ChatRecord>();
	private ChatAdapter mAdapter;
	/**
	 * Conversation id from the server. It is null until a response carries a non-empty value, and
	 * it is sent with every later request, including the init request itself.
	 */
	private String CUID;
	private static final String UUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Preference key whose value, when present, replaces the default base URL in getChatUrl.
	 */
	public static final String PREFS_CHAT_URL_KEY = "PREFS_CHAT_URL_KEY";
	/**
	 * One movement method is shared by all message views, so link taps in any row go through
	 * MovementCheck.
	 */
	private MovementCheck mMovement = new MovementCheck();

	/**
	 * Any exception thrown while the base class handles a touch, including one thrown from a
	 * span's onClick, is logged instead of reaching the view. The touch then counts as handled,
	 * because result stays true.
	 */
	private final class MovementCheck extends LinkMovementMethod {

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			boolean result = true;
			try {
				result = super.onTouchEvent(widget, buffer, event);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return result;
		}
		
	}
	
	/**
	 * Turns <userlink>...</userlink> in a reply into an EventSpan whose URL is the enclosed text.
	 * For example, <userlink>Help</userlink> records the start offset when the tag opens, then on
	 * closing spans the four characters of Help with the URL Help.
	 */
	private Html.TagHandler tagHandler = new Html.TagHandler() {
		
		// Offset where the current userlink began. It is a single field, so a nested userlink
		// would overwrite the outer start.
		private int start = 0;

		@Override
		public void handleTag(boolean opening, String tag,
				Editable output, XMLReader xmlReader) {
			if (tag.equalsIgnoreCase("userlink")) {
				if(opening){
					start = output.length();
				}else{
					String request = output.subSequence(start, output.length()).toString();
					EventSpan span = new EventSpan(request);
					output.setSpan(span, start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	};

	/**
	 * Link span whose click sends its URL text to the server as a user message instead of opening
	 * it.
	 */
	private class EventSpan extends URLSpan {

		public EventSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			sendRequest(getURL());
		}
	}

	/**
	 * Cached row views, stored as the row's tag so that recycled rows skip findViewById.
	 */
	private static final class ViewHolder {
		TextView text, date;
	}

	/**
	 * One chat message. The type picks the layout (TYPE_INF for server replies, TYPE_USER for the
	 * user's own text), and timestamp is the local time it was added, in milliseconds.
	 */
	private static final class ChatRecord {
		public ChatRecord(int type, String text, long timestamp) {
			super();
			this.type = type;
			this.text = text;
			this.timestamp = timestamp;
		}

		public static final int TYPE_INF = 0;
		public static final int TYPE_USER = 1;

		public int type;
		public String text;
		public long timestamp;
	}

	private class ChatAdapter extends BaseAdapter {

		/**
		 * Short time format in the device locale, used for the time line under each message.
		 */
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);

		/**
		 * The record types 0 and 1 double as view types, which is why getViewTypeCount returns 2
		 * and getView chooses the layout from the type.
		 */
		@Override
		public int getItemViewType(int position) {
			return mRecords.get(position).type;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		/**
		 * Rows cannot be selected; links inside them still react through the movement method.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;

			// The list hands back a recycled view only for a row of the same view type, so the
			// cached holder always matches the record's layout.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						getItemViewType(position) == ChatRecord.TYPE_INF ? R.layout.chat_item_inf
								: R.layout.chat_item_user, parent, false);
				vh = new ViewHolder();
				vh.text = (TextView) convertView
						.findViewById(android.R.id.text1);
				vh.text.setTypeface(ODPApplication.normalTypeface);
				vh.text.setMovementMethod(mMovement);
				
				vh.date = (TextView) convertView
						.findViewById(android.R.id.text2);
				vh.date.setTypeface(ODPApplication.boldTypeface);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			ChatRecord record = (ChatRecord) getItem(position);
			// Every occurrence of event: is stripped before parsing, and tagHandler turns userlink
			// tags into EventSpans.
			Spannable text = new SpannableString(Html.fromHtml(
					record.text.replace("event:", ""), null, tagHandler));
			// Linkify.addLinks removes existing URLSpans, so the spans from the HTML, including
			// EventSpans, are saved here with their bounds and reattached after linkifying.
			URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
			int[][] bounds = new int[links.length][];
			for (int i = 0; i < links.length; i++)
				bounds[i] = new int[] { text.getSpanStart(links[i]), text.getSpanEnd(links[i]) };
			Linkify.addLinks(text, Linkify.ALL);
			for (int i = 0; i < links.length; i++)
				text.setSpan(links[i], bounds[i][0], bounds[i][1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vh.text.setText(text);
			vh.date.setText(df.format(new Date(record.timestamp)));

			return convertView;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLoaderManager().initLoader(LOADER_INIT, new Bundle(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.chat_fragment, container,
				false);
		mList = (ListView) root.findViewById(android.R.id.list);
		mAdapter = new ChatAdapter();
		mList.setAdapter(mAdapter);

		mUserText = (EditText) root.findViewById(android.R.id.edit);
		mUserText.setTypeface(ODPApplication.normalTypeface);
		mSendButton = (ImageButton) root.findViewById(android.R.id.button1);
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = mUserText.getText().toString();
				sendRequest(text);
			}
		});
		// Stays disabled until the first server reply is handled in onLoadFinished.
		mSendButton.setEnabled(false);
		return root;
	}

	private void sendRequest(String text) {
		// Empty input, or an empty link text, sends nothing.
		if (TextUtils.isEmpty(text))
			return;
		mSendButton.setEnabled(false);
		Bundle args = new Bundle();
		args.putString(ARG_TEXT, text);
		// initLoader creates a new loader only when none with this id exists. onLoadFinished
		// destroys the request loader after each reply, so the next send builds a fresh one with
		// the new text.
		getLoaderManager().initLoader(LOADER_REQUEST, args, this);
		mUserText.setText(null);
		// The user's text appears at once, before the reply arrives.
		addRecord(text, ChatRecord.TYPE_USER);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMainTitle();
		if (getActivity() != null && getActivity() instanceof ODPMainScreen)
		{		    
		    ((ODPMainScreen) getActivity())
		            .restoreDefaultNavigationButton();
		    getActivity().setTitle(R.string.support_virtual_consultant);
		}
	}
	
	/**
	 * Broadcasts the title intent built by ODPMainScreen for the support tab. getActivity() is
	 * used without a null check, so the fragment must be attached.
	 */
	public void updateMainTitle() {
	    getActivity()
	        .sendBroadcast(
		        ODPMainScreen.getSetTitleIntent(getString(R.string.support_virtual_consultant),
		                ODPMainScreen.TAB_SUPPORT));
	}

	/**
	 * The endpoint names are appended directly to this base, so a stored value must end with a
	 * path separator. For example, a base ending in /json/ gives /json/Chat.init for the init
	 * loader.
	 */
	private static String getChatUrl(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				PREFS_CHAT_URL_KEY, "https://biz.nanosemantics.ru/api/bay/nkd/json/");
	}

	/**
	 * Each of the three loaders passes its request to BaseLoader and differs only in the endpoint
	 * name added to the base URL.
	 */
	private static final class ChatInitLoader extends BaseLoader {

		public ChatInitLoader(Context context, BaseRequest req) {
			super(context, req);
		}

		@Override
		protected String getUrl() {
			return getChatUrl(getContext()) + "Chat.init";
		}
	}

	private static final class ChatUserRequestLoader extends BaseLoader {

		public ChatUserRequestLoader(Context context, BaseRequest req) {
			super(context, req);
		}

		@Override
		protected String getUrl() {
			return getChatUrl(getContext()) + "Chat.request";
		}

	}

	private static final class ChatEventRequestLoader extends BaseLoader {

		public ChatEventRequestLoader(Context context, BaseRequest req) {
			super(context, req);
		}

		@Override
		protected String getUrl() {
			return getChatUrl(getContext()) + "Chat.event";
		}

	}

	@Override
	public Loader<BaseResponse> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, String.format("onCreateLoader: %d", id));
		// a failed request falls through to the next case
		switch (id) {
		case LOADER_INIT:
			try {
				ChatInitRequest req = new ChatInitRequest(
						ODPApplication.getAppId(), UUID, CUID, 0, 0);
				return new ChatInitLoader(getActivity(), req);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// args must hold ARG_TEXT, which sendRequest always puts there.
		case LOADER_REQUEST:
			try {
				ChatUserRequest req = new ChatUserRequest(
						ODPApplication.getAppId(), CUID, args.getString(ARG_TEXT));
				return new ChatUserRequestLoader(getActivity(), req);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// Sends the selected region code as a one-key JSON object built by string formatting.
		case LOADER_REGION:
		    try {
		        ChatEventRequest req = new ChatEventRequest(
		                UUID, CUID, String.format("{\"region\": \"%s\"}", ODPApplication.getSelectedRegionCode()));
		        return new ChatEventRequestLoader(getActivity(), req);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		case LOADER_RAZDEL:
		    try {
		        ChatEventRequest req = new ChatEventRequest(
		                UUID, CUID, "{\"razdel\": \"mobile\"}");
		        return new ChatEventRequestLoader(getActivity(), req);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<BaseResponse> loader, BaseResponse resp) {
	    // When LOADER_RAZDEL finishes, the region event starts, which completes the start-up
	    // chain.
	    if(loader.getId() == LOADER_RAZDEL) {
	        getLoaderManager().initLoader(LOADER_REGION, new Bundle(), this);
	    } else if(loader.getId() == LOADER_REGION) {
	        // the region event response is ignored
	    } else {
    		// Applies to init and user-request replies. CUID is replaced only by a non-empty
    		// value, so an empty one keeps the previous id; any reply text is shown, and sending
    		// is re-enabled.
    		if (resp != null) {
    			if (!TextUtils.isEmpty(resp.getCUID()))
    				CUID = resp.getCUID();
    			if (resp.getText() != null)
    				addRecord(resp.getText(), ChatRecord.TYPE_INF);
    			mSendButton.setEnabled(true);
    		} else {
    			// A null response is shown as a network error dialog. On this path the send button
    			// is left as it was.
    			Dialog d = new AlertDialog.Builder(getActivity())
    					.setMessage(R.string.network_not_available)
    					.setPositiveButton(
    							R.string.ok_button,
    							new DialogInterface.OnClickListener() {

    								@Override
    								public void onClick(DialogInterface dialog,
    										int which) {
    									dialog.dismiss();
    								}
    							})
    					.setCancelable(true)
    					.setOnCancelListener(
    							new DialogInterface.OnCancelListener() {

    								@Override
    								public void onCancel(DialogInterface dialog) {
    									dialog.dismiss();
    								}
    							}).create();
    			d.show();
    			UIHelper.getInstance().setDialogTypeface(d);
    		}
    	    // The event chain starts after init whether or not init succeeded.
    	    if(loader.getId() == LOADER_INIT) {
    	        getLoaderManager().initLoader(LOADER_RAZDEL, new Bundle(), this);
    	    }
    		// Destroying the finished loader lets the next initLoader with the same id build a new
    		// request instead of redelivering this result.
    		getLoaderManager().destroyLoader(loader.getId());
	    }
	}

	@Override
	public void onLoaderReset(Loader<BaseResponse> loader) {
		mSendButton.setEnabled(true);
	}

	/**
	 * Appends the message at the end and scrolls to it; used for user and server messages alike.
	 */
	private void addRecord(String text, int type) {
		mAdapter.notifyDataSetInvalidated();
		mRecords.add(new ChatRecord(type, text, System.currentTimeMillis()));
		mAdapter.notifyDataSetChanged();
		// size() - 1 is the record just added, so the list scrolls to the newest message.
		mList.setSelection(mRecords.size() - 1);
	}

}
