/*
 * Runs the app's background sync: onPerformSync sends a start broadcast and then drives a fixed
 * sequence of steps. It first asks the server which data sets changed, or registers the device
 * when it has no app id. It then downloads the service tree, icons, news, funtone data and images
 * into private files, and finally uploads queued usage-log entries. The three needUpdate flags are
 * instance state written by syncAppVersion or performRegistration and read later by onPerformSync,
 * so the version check must come before the tree, news and funtone steps. Each network step
 * catches its own exceptions and adds to the shared SyncResult counters, so one failing step does
 * not stop the rest, and progress and completion reach listeners as broadcasts.
 */
package com.evsario.odp.beeline.sync;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.stream.ByteBufferListInputStream;
import com.evsario.gcm.NotificationsSettingsChanger;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.beeline.log.LogEntry;
import com.evsario.odp.beeline.log.NewItemsDB;
import com.evsario.odp.beeline.net.ODPRequestUrl;
import com.evsario.odp.cabinet.Base64;
import com.evsario.odp.cabinet.Encoder;
import com.evsario.odp.cabinet.NotificationsBase;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.odp.net.LoadMaster;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.GroupItem;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.ussdmenu.data.Language;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.NewsItem;
import com.evsario.ussdmenu.data.NewsItems;
import com.evsario.ussdmenu.data.ODP;
import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.Platform;
import com.evsario.utils.UrlCreator;
import com.evsario.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

/**
 * Define a sync adapter for the app.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

	public final static String ACTION_SYNC_BASE = "com.evsario.odp.SYNC_BASE";
	/**
	 * Broadcast actions sent by onPerformSync in this order: SYNC_START once, SYNC_PROGRESS with a
	 * percentage and a title resource at each step, PRESYNC_COMPLETE after data and feed images,
	 * SYNC_COMPLETE at the very end.
	 */
	public final static String ACTION_SYNC_START = "com.evsario.odp.SYNC_START";
	public final static String ACTION_SYNC_PROGRESS = "com.evsario.odp.SYNC_PROGRESS";
	public final static String ACTION_PRESYNC_COMPLETE = "com.evsario.odp.PRESYNC_COMPLETE";
	public final static String ACTION_SYNC_COMPLETE = "com.evsario.odp.SYNC_COMPLETE";
	/**
	 * Both completion broadcasts put the SyncResult object itself under this key, so receivers can
	 * read its stats counters.
	 */
	public final static String EXTRA_RESULT = "result";
	public final static String EXTRA_PROGRESS = "progress";// int current
															// progress,
															// 0-100
	public final static String EXTRA_PROGRESS_TITLE = "title";// resource id of
																// progress title

	public static final int NO_UPDATES = 0;
	/**
	 * Results of needUpdateApplication: NEED_UPDATE when the installed version is below the server
	 * maximum but not below the allowed minimum, NEED_UPDATE_FORCE when it is below the minimum,
	 * NO_UPDATES otherwise.
	 */
	public static final int NEED_UPDATE = 1;
	public static final int NEED_UPDATE_FORCE = 2;

	/**
	 * Core and maximum size of each download pool; because every pool's queue is sized to its task
	 * count, execute never rejects a task.
	 */
	private static final int MAX_CONCURRENT_IMAGE_DOWNLOADEDS = 6;
	/**
	 * Reset to false at the start of every syncAppVersion call, then set by newer server dates, a
	 * changed news checksum, a successful registration or a forced manual full sync.
	 */
	private boolean needUpdateMainTree;
	private boolean needUpdateNews;
	private boolean needUpdateFuntone;
	private static final String TAG = SyncAdapter.class.getName();

	/**
	 * Set up the sync adapter
	 */
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	/**
	 * The system calls this to perform a sync.
	 * 
	 * @param account
	 *            Account that is being synced
	 * @param extras
	 *            Additional parameters
	 * @param authority
	 *            Content authority
	 * @param provider
	 *            Support for resolving content
	 * @param syncResult
	 *            Sync outcome info
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {

		// Used only for the elapsed-time log at the end; the integer division there truncates, so
		// a 2.7 s sync is logged as 2 seconds.
		long started = System.nanoTime();

		getContext().sendBroadcast(new Intent(ACTION_SYNC_START));

		// Обновление версии
		sendProgress(0, R.string.progress_app_version);

		// Must run first: it resets and sets the three update flags that gate the later steps, and
		// it registers the device when no app id is stored.
		syncAppVersion(syncResult);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ODPApplication.getInstance());
		String syncManualFullParam = getContext().getResources().getString(
				R.string.sync_manual_full);

		boolean force;

		// A user-requested sync or the test_data resource counts as forced; both must hold
		// together with the full-sync preference for all three flags to be set.
		force = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL)
				|| getContext().getResources().getBoolean(R.bool.test_data);
		boolean doFullSync;
		// The preference defaults to true and is written back as true right after reading, so a
		// false value suppresses the forced full refresh for one manual sync only.
		doFullSync = prefs.getBoolean(syncManualFullParam, true);
		if (force && doFullSync) {
			needUpdateMainTree = true;
			needUpdateNews = true;
			needUpdateFuntone = true;
		}
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(syncManualFullParam, true);
		e.apply();

		prefs.getBoolean(syncManualFullParam, true);

		// дерево услуг
		sendProgress(20, R.string.progress_maintree);

		// The icon and image steps below read whatever operator tree the application holds, which
		// syncMainDataTree reloads at its end whether or not its download succeeded.
		if (needUpdateMainTree) {
			syncMainDataTree(syncResult);
		}

		// иконки
		sendProgress(40, R.string.progress_icon);

		// The resource chooses between per-id pooled downloads from the loaded tree and a single
		// batched binary stream of icons changed since the last stored date.
		if (!getContext().getResources().getBoolean(
				R.bool.sync_icons_as_library)) {
			syncIcons(syncResult);
		} else {
			// новые иконки через либу
			syncIconsAsLibrary();
		}

		// новости
		sendProgress(60, R.string.progress_news);

		if (needUpdateNews) {
			syncNews(syncResult);
		}

		// funtone
		sendProgress(80, R.string.progress_images);

		if (needUpdateFuntone) {
			syncFuntone(syncResult);
		}

		// Feed images are fetched before PRESYNC_COMPLETE, so receivers of that broadcast can
		// already show them; the large images, news images and log upload follow it.
		syncFeedImages(syncResult);

		Intent presyncCompleteIntent = new Intent(ACTION_PRESYNC_COMPLETE);
		presyncCompleteIntent.putExtra(EXTRA_RESULT, syncResult);
		getContext().sendBroadcast(presyncCompleteIntent);

		// все большие картинки
		sendProgress(100, R.string.progress_images);

		syncImages(syncResult);

		// картинки для новостей
		syncNewsImages(syncResult);

		// отослать логи
		syncLog(syncResult);

		ODPApplication.setLastUpdateNow();

		// More than three I/O failures across all steps mark the sync as having too many retries;
		// for example four failed image downloads give 4 > 3 and set the flag.
		if (syncResult.stats.numIoExceptions > 3) {
			syncResult.tooManyRetries = true;
		}

		sendProgress(100, R.string.progress_done);

		Intent syncCompleteIntent = new Intent(ACTION_SYNC_COMPLETE);
		syncCompleteIntent.putExtra(EXTRA_RESULT, syncResult);
		getContext().sendBroadcast(syncCompleteIntent);
		ODPApplication.updateLargeWidgets();

		// Runs only after SYNC_COMPLETE is sent; any exception from the load master is swallowed
		// so it cannot change the sync outcome.
		NotificationsSettingsChanger nsc = new NotificationsSettingsChanger(
				getContext());
		nsc.checkUpdateToken();

		LoadMaster lm = ODPRequestUrl.getInstance().getLoadMaster();
		if (lm != null) {
			try {
				lm.execute();
			} catch (Exception e1) {
			}
		}

		long finished = System.nanoTime();

		Log.i(TAG,
				String.format("Sync complete in %d seconds",
						(finished - started) / 1000000000));
	}

	/**
	 * The URL getters below all delegate to the ODPRequestUrl singleton; the public ones are also
	 * used by the static downloaders.
	 */
	private String getNewsUrl() {

		return ODPRequestUrl.getInstance().getNewsUrl();

	}

	private static String getFuntoneUrl() {
		return ODPRequestUrl.getInstance().getFuntoneUrl();
	}

	/**
	 * Адрес запроса PlatformNewVer.
	 */
	public static String getPlatformsUrl() {

		return ODPRequestUrl.getInstance().getPlatformNewVer();

	}

	private String getMainTreeUrl() {

		return ODPRequestUrl.getInstance().getMainTreeUrl();
	}

	private static String getIconUrl(int iconId) {

		return ODPRequestUrl.getInstance().getIconUrl(iconId);

	}

	public static String getImageUrl(String guid, int width, int height) {

		return ODPRequestUrl.getInstance().getImageUrl(guid, width, height);

	}

	public static String getNewsImageUrl(String guid, int width, int height) {

		return ODPRequestUrl.getInstance().getNewsImageUrl(guid, width, height);

	}

	/**
	 * The builder starts with the log-visit URL, so getLogEntryLine sees a non-empty buffer and
	 * prefixes '&', turning one entry into extra query parameters of a GET.
	 */
	private static String getSendLogEntryURL(LogEntry entry) {

		StringBuilder sb = new StringBuilder(ODPRequestUrl.getInstance()
				.getLogVisitUrl());

		getLogEntryLine(sb, entry);

		Log.d(TAG, sb.toString());

		return sb.toString();
	}

	/**
	 * Appends one entry's fields as query-string pairs; a leading '&' is added only when the
	 * buffer already holds text. In syncLogByZip this yields lines like "path=a&...\n&path=b&...",
	 * since every entry after the first starts with '&'.
	 */
	private static StringBuilder getLogEntryLine(StringBuilder sb, LogEntry entry) {

		try {
			if (sb.length() > 0) {
				sb.append('&');
			}

			// Path, action and region are URL-encoded as UTF-8, while the two time values are
			// numbers and are appended as they are.
			sb.append("path=").append(URLEncoder.encode(entry.path, "utf-8"));
			sb.append("&action=").append(URLEncoder.encode(entry.param, "utf-8"));
			sb.append("&time=").append(entry.getSecondsSince1stJan1970());
			sb.append("&timeUTC=").append(entry.getSecondsSince1stJan1970Gmt());
			sb.append("&reg=").append(URLEncoder.encode(entry.region, "utf-8"))
					.append("&ctn=");

			// The ctn value is the login encrypted by Encoder with a key formed from a fixed
			// prefix followed by the app id and a fixed iv, then URL-encoded with the platform
			// default one-argument encode.
			String token = "ENCODER_KEY_PLACEHOLDER" + ODPApplication.getAppId();
			String iv = "ENCODER_IV_PLACEHOLDER";
			String encoded = Encoder.encode(token, iv, ODPApplication.getLogin());
			sb.append(URLEncoder.encode(encoded));
		} catch (UnsupportedEncodingException e) {
		}

		return sb;
	}

	/** запрос с сервера дерева услуг */
	private void syncMainDataTree(SyncResult syncResult) {

		HttpEntity entity = null;

		HttpClient client = ODPApplication.getInstance().getHttpClient();

		try {

			HttpRequestBase rq = new HttpGet(getMainTreeUrl());

			rq.setHeader("User-Agent", ODPApplication.getInstance()
					.getUserAgent());

			HttpResponse rs = client.execute(rq);

			entity = rs.getEntity();

			// On a missing entity or a non-200 status nothing is written, but the entity is still
			// consumed and loadOperator still runs below.
			if (entity != null && rs.getStatusLine().getStatusCode() == 200) {

				InputStream is;

				// Responses flagged as gzip by HttpDownloader are unwrapped here, so the file
				// always holds plain XML.
				if (HttpDownloader.isGZiped(entity)) {
					is = new GZIPInputStream(entity.getContent());
				} else {
					is = entity.getContent();
				}

				byte[] buffer = new byte[256];

				// Mode 0 is private mode, which replaces any previous operator.key instead of
				// appending to it.
				FileOutputStream fos = getContext().openFileOutput(
						"operator.key", 0);

				int bytesCount;

				try {
					while ((bytesCount = is.read(buffer)) != -1) {
						fos.write(buffer, 0, bytesCount);
					}
				} finally {
					Util.closeStreams(fos);
				}

				InputStream fi = new BufferedInputStream(getContext()
						.openFileInput("operator.key"));

				calculateNewItems(fi);

				fi.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
			syncResult.stats.numIoExceptions++;
		}

		// Reached on success, failure and exception alike, so the response entity is released on
		// every path.
		Util.consumeContent(entity);
		ODPApplication.getInstance().loadOperator();
	}

	/**
	 * Byte-array variant of the new-item count; it applies the same per-group rule as the stream
	 * variant below.
	 */
	private void calculateNewItems(byte[] b) {
		XmlPullParser xmlPullParser;
		try {
			xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();

			xmlPullParser.setInput(new ByteArrayInputStream(b), null);
			OperatorItem newOp = new ODP(xmlPullParser).operator;

			OperatorItem oldOp = ODPApplication.getInstance().getOperator();

			if (newOp != null && oldOp != null) {
				int topSize = newOp.getItemsCount();

				for (int i = 0; i < topSize; i++) {
					MenuItem bi = newOp.getItemByPosition(i);
					if (bi instanceof GroupItem) {
						GroupItem gi = (GroupItem) bi;

						List<CardItem> cards = gi.getCards();

						int newCount = 0;

						for (CardItem card : cards) {
							if (oldOp.findById(card.getId()) == null) {
								newCount++;
							}
						}

						NewItemsDB.store(Integer.toString(bi.getId()), newCount);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each top-level group of the new tree, counts the cards whose id findById cannot locate
	 * in the old tree and stores that count under the group id. Example: group 12 with cards 5, 6
	 * and 7, where only 5 exists in the old tree, stores "12" -> 2. When either tree is null
	 * nothing is stored, and parse errors are only printed.
	 */
	private void calculateNewItems(InputStream i) {
		XmlPullParser xmlPullParser;
		try {
			xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();

			xmlPullParser.setInput(i, null);
			OperatorItem newOp = new ODP(xmlPullParser).operator;

			OperatorItem oldOp = ODPApplication.getInstance().getOperator();

			if (newOp != null && oldOp != null) {
				int topSize = newOp.getItemsCount();

				for (int j = 0; j < topSize; j++) {
					MenuItem bi = newOp.getItemByPosition(j);
					if (bi instanceof GroupItem) {
						GroupItem gi = (GroupItem) bi;

						List<CardItem> cards = gi.getCards();

						int newCount = 0;

						for (CardItem card : cards) {
							if (oldOp.findById(card.getId()) == null) {
								newCount++;
							}
						}

						NewItemsDB.store(Integer.toString(bi.getId()), newCount);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts news items whose guid is missing from the current news; with no current news every
	 * item counts as new, and the total is stored under the key "news".
	 */
	private void calculateNewItemsForNews(InputStream i) {
		XmlPullParser xmlPullParser;
		try {
			xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();

			xmlPullParser.setInput(i, null);
			NewsItems newNews = new ODP(xmlPullParser).news;

			NewsItems oldNews = ODPApplication.getInstance().getNews();

			int newCount = 0;

			for (NewsItem news : newNews) {
				if (oldNews == null
						|| oldNews.findItem(news.getGuid()) == null) {
					newCount++;
				}
			}

			NewItemsDB.store("news", newCount);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same download-to-file pattern as the tree: news.key is written, new items are counted, and
	 * the news timestamp is updated only on a 200 response, while loadNews runs in every case.
	 */
	private void syncNews(SyncResult syncResult) {

		HttpEntity entity = null;

		try {
			HttpClient client = ODPApplication.getInstance().getHttpClient();
			String url = getNewsUrl();

			L.e(url);

			HttpRequestBase rq = new HttpGet(url);

			rq.setHeader("User-Agent", ODPApplication.getInstance()
					.getUserAgent());

			HttpResponse rs = client.execute(rq);

			entity = rs.getEntity();

			if (entity != null && rs.getStatusLine().getStatusCode() == 200) {

				InputStream is;

				if (HttpDownloader.isGZiped(entity)) {
					is = new GZIPInputStream(entity.getContent());
				} else {
					is = entity.getContent();
				}

				byte[] b = new byte[256];

				FileOutputStream fos = getContext().openFileOutput(
						"news.key", 0);

				int bytesRead;

				try {
					while ((bytesRead = is.read(b)) != -1) {
						fos.write(b, 0, bytesRead);
					}
				} finally {
					Util.closeStreams(fos);
				}

				InputStream fi = new BufferedInputStream(getContext()
						.openFileInput("news.key"));

				calculateNewItemsForNews(fi);

				ODPApplication.setLastUpdateNewsNow();

				Util.closeStreams(fi);

			}
		} catch (Exception e) {
			e.printStackTrace();
			syncResult.stats.numIoExceptions++;
		}

		Util.consumeContent(entity);
		ODPApplication.getInstance().loadNews();

	}

	/** Проверка версий дерева, новостей и платформы; регистрация, если нет appId. */
	private void syncAppVersion(SyncResult syncResult) {
		// Cleared each call, so only this run's server answer or registration decides which data
		// sets are refreshed.
		needUpdateMainTree = false;
		needUpdateNews = false;
		needUpdateFuntone = false;

		// Without an app id the version request is skipped; performRegistration sets all three
		// flags itself when the server reports success.
		if (TextUtils.isEmpty(ODPApplication.getAppId())) {
			performRegistration();
			return;
		}

		HttpEntity entity = null;

		try {
			HttpClient client = ODPApplication.getInstance().getHttpClient();

			HttpRequestBase rq = new HttpGet(getPlatformsUrl());

			rq.setHeader("User-Agent", ODPApplication.getInstance()
					.getUserAgent());

			HttpResponse rs = client.execute(rq);

			entity = rs.getEntity();

			if (entity != null && rs.getStatusLine().getStatusCode() == 200) {

				InputStream is;

				if (HttpDownloader.isGZiped(entity)) {
					is = new GZIPInputStream(entity.getContent());
				} else {
					is = entity.getContent();
				}

				// The whole body is buffered into a byte array because it is parsed twice, once by
				// the pull parser into ODP and once as a DOM for notification settings.
				try {
					int read = 0;
					int bufSize = 1020;
					byte[] buffer = new byte[bufSize];

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					BufferedInputStream bis = new BufferedInputStream(is);

					while (true) {
						read = bis.read(buffer);
						if (read != -1)
							bos.write(buffer, 0, read);
						else
							break;
					}

					byte[] byte_data = bos.toByteArray();

					XmlPullParser xmlPullParser = XmlPullParserFactory
							.newInstance().newPullParser();

					xmlPullParser.setInput(new ByteArrayInputStream(byte_data), null);

					ODP odp = new ODP(xmlPullParser);

					// Any server error ends the check with the flags still false; error code 2
					// first triggers a registration, which may set them to true.
					if (odp.error != null) {
						if (odp.error.getCode() == 2) {
							performRegistration();
						}
						return;
					}

					/* Notification parser */
					try {

						L.e("odp: NotifyPush: SyncAdapter.syncAppVersion: PlatformNewVer req: Notifications parse");

						// Asks the DOM parser to reject documents with a DOCTYPE; if the parser
						// does not support that feature the exception is ignored and parsing goes
						// on.
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						try {
							factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException ignored) {
						}
						DocumentBuilder builder;
						Document doc;
						builder = factory.newDocumentBuilder();
						// Notification settings are read from the same bytes and saved; every
						// failure here is only logged, so the version checks below still run.
						doc = builder.parse(new ByteBufferListInputStream(new ByteBufferList(byte_data)));
						NotificationsBase nb = new NotificationsBase(getContext());
						nb.parse(doc.getDocumentElement());
						nb.save();
						L.e("odp: NotifyPush: SyncAdapter.syncAppVersion: " + nb.toLog());

					} catch (ParserConfigurationException e) {
						L.e("odp: NotifyPush: SyncAdapter.syncAppVersion: ParserConfigurationException: " + e.getMessage());
					} catch (SAXException e) {
						L.e("odp: NotifyPush: SyncAdapter.syncAppVersion: SAXException: " + e.getMessage());
					} catch (IOException e) {
						L.e("odp: NotifyPush: SyncAdapter.syncAppVersion: IOException: " + e.getMessage());
					} catch (Exception e) {
						L.e("odp: NotifyPush: SyncAdapter.syncAppVersion: Exception: " + e.getMessage());
					}

					// The tree is refetched when the server's base date is later than the stored
					// operator update time, e.g. server 1000 ms against local 900 ms gives true.
					if (odp.base != null) {
						long dateTimeFromServer = odp.base.getDate().getTime();

						needUpdateMainTree = dateTimeFromServer > ODPApplication
								.getOperatorUpdateTime();
					}

					// News is refetched if the server date is newer, or, failing that, if the
					// checksum differs; only the checksum branch stores the new checksum here.
					if (odp.newsDate != null) {
						if (odp.newsDate.getDate().getTime() > ODPApplication
								.getLastUpdateNews()) {
							needUpdateNews = true;
						} else {
							if (odp.newsDate.getCS() != ODPApplication.getNewsCS()) {
								needUpdateNews = true;
								ODPApplication.setNewsCS(odp.newsDate.getCS());
							}
						}
					}

					// The first server platform whose title matches ours case-insensitively is
					// stored and announced by broadcast; the loop stops at that match.
					if (odp.platforms != null) {
						// для всех наших платформ с сервера
						for (Platform p : odp.platforms) {
							// если среди тех что с сервера есть наша
							if (ODPApplication.getPlatform().equalsIgnoreCase(
									p.getTitle())) {
								ODPApplication.setPlatformUpdate(p);

								Intent intent = new Intent(
										ODPApplication.ACTION_NEW_VERSION_AVAILABLE);
								getContext().sendBroadcast(intent);

								break;
							}
						}
					}

					// удаленный номер MSISDN
					if(odp.headerMsisdn != null && !TextUtils.isEmpty(odp.headerMsisdn.getHeaderMSISDN()))
					{
						UserAccount.setHeMSISDN(odp.headerMsisdn.getHeaderMSISDN());
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					L.e("bam: InputStream to Byte Exception: \n"
							+ Log.getStackTraceString(e1));

					// Failures after the response arrived are counted as parse errors, apart from
					// the I/O errors counted by the outer catch.
					syncResult.stats.numParseExceptions++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			syncResult.stats.numIoExceptions++;
		}

		Util.consumeContent(entity);
	}

	/**
	 * Requests a new registration; on success it forces a full refresh of tree, news and funtone
	 * and stores the returned app id if non-empty. Language licenses are stored whether or not the
	 * server reports success. Errors are only logged, since this method has no SyncResult to count
	 * them in.
	 */
	private void performRegistration() {
		StringBuilder sb = new StringBuilder();
		HttpEntity entity = null;

		try {
			String urlStr = ODPRequestUrl.getInstance().getRegister();

			HttpRequestBase rq = new HttpGet(urlStr);

			L.e(String.format("Performing registration: %s", urlStr));

			rq.setHeader("User-Agent", ODPApplication.getInstance()
					.getUserAgent());

			HttpResponse rs = ODPApplication.getInstance().getHttpClient()
					.execute(rq);

			entity = rs.getEntity();

			if (entity != null && rs.getStatusLine().getStatusCode() == 200) {
				InputStream is;

				if (HttpDownloader.isGZiped(entity)) {
					is = new GZIPInputStream(entity.getContent());
				} else {
					is = entity.getContent();
				}

				try {
					XmlPullParser xmlPullParser = XmlPullParserFactory
							.newInstance().newPullParser();

					xmlPullParser.setInput(is, null);

					ODP odp = new ODP(xmlPullParser);

					if (odp.isSuccess()) {
						needUpdateMainTree = true;
						needUpdateNews = true;
						needUpdateFuntone = true;

						if (odp.appId != null
								&& !TextUtils.isEmpty(odp.appId.getId())) {
							ODPApplication.setAppId(odp.appId.getId());

						}

						// удаленный номер MSISDN
						if(odp.headerMsisdn != null && !TextUtils.isEmpty(odp.headerMsisdn.getHeaderMSISDN()))
						{
							UserAccount.setHeMSISDN(odp.headerMsisdn.getHeaderMSISDN());
						}
					}

					for (Language lang : odp.languages) {
						FileCache.storeLicense(lang.getLocale(),
								lang.getLicense());
					}

				} catch (Exception ex) {
					L.e(Log.getStackTraceString(ex));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.consumeContent(entity);
	}

	/**
	 * Strips non-digits from versionName and right-pads the current, minimum and maximum numbers
	 * with zeros to the same digit count before comparing. Example: "2.1" gives 21, with min 20
	 * and max 215 padded to 210, 200 and 215, so 200 <= 210 < 215 returns NEED_UPDATE. A
	 * versionName with no digits leaves the current version at 0, which pads to 0 and is below a
	 * nonzero minimum, giving NEED_UPDATE_FORCE.
	 */
	public static int needUpdateApplication(long maxVersion,
			long minAllowedVersion, Context context) {
		int result = NO_UPDATES;

		try {
			long currentVersion = 0;

			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;

			try {
				currentVersion = Long.parseLong(versionName.replaceAll("\\D",
						""));
			} catch (NumberFormatException ignored) {
			}

			String maxV = String.valueOf(maxVersion);
			String minAllowedV = String.valueOf(minAllowedVersion);
			String currentV = String.valueOf(currentVersion);

			int maxLen = Collections.max(Arrays.asList(maxV.length(),
					minAllowedV.length(), currentV.length()));

			while (maxV.length() < maxLen) {
				maxV += "0";
			}

			while (minAllowedV.length() < maxLen) {
				minAllowedV += "0";
			}

			while (currentV.length() < maxLen) {
				currentV += "0";
			}

			maxVersion = Long.parseLong(maxV);
			minAllowedVersion = Long.parseLong(minAllowedV);
			currentVersion = Long.parseLong(currentV);

			L.e("need app update: currentVersion=" + currentVersion
					+ ", minAllowedVersion=" + minAllowedVersion
					+ ", maxVersion=" + maxVersion);

			if (currentVersion < maxVersion
					&& currentVersion >= minAllowedVersion) {
				result = NEED_UPDATE;
			} else if (currentVersion < minAllowedVersion) {
				result = NEED_UPDATE_FORCE;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Runs on a pool thread and writes the icon to its FileCache key; the counter update is locked
	 * on syncResult because several downloads can fail at once.
	 */
	private void downloadIcon(int iconId, SyncResult syncResult) {
		HttpEntity entity = null;
		try {
			HttpClient client = ODPApplication.getInstance().getHttpClient();
			String url = getIconUrl(iconId);

			L.e(url);

			HttpRequestBase rq = new HttpGet(url);

			rq.setHeader("User-Agent", ODPApplication.getInstance()
					.getUserAgent());

			HttpResponse rs = client.execute(rq);

			entity = rs.getEntity();

			if (entity != null && rs.getStatusLine().getStatusCode() == 200) {

				InputStream is;

				if (HttpDownloader.isGZiped(entity)) {
					is = new GZIPInputStream(entity.getContent());
				} else {
					is = entity.getContent();
				}

				FileOutputStream fos = getContext().openFileOutput(
						FileCache.getIconKey(iconId), 0);

				byte[] b = new byte[1024];

				int bytesRead;

				try {
					while ((bytesRead = is.read(b)) != -1) {
						fos.write(b, 0, bytesRead);
					}
				} finally {
					Util.closeStreams(fos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			synchronized (syncResult) {
				syncResult.stats.numIoExceptions++;
			}
		}

		Util.consumeContent(entity);

	}
	
	/**
	 * Collects icon ids from the loaded tree as SparseIntArray keys and downloads each on the
	 * shared pool size; with no tree or no icons no pool is created.
	 */
	private void syncIcons(final SyncResult syncResult) {

		SparseIntArray icons = new SparseIntArray();

		OperatorItem root = ODPApplication.getInstance().getOperator();

		if (root != null) {
			root.getIcons(icons);
		}

		if (icons.size() != 0) {
			ThreadPoolExecutor pool = new ThreadPoolExecutor(
					MAX_CONCURRENT_IMAGE_DOWNLOADEDS,
					MAX_CONCURRENT_IMAGE_DOWNLOADEDS, 1L, TimeUnit.SECONDS,
					new LinkedBlockingDeque<Runnable>(icons.size()));

			int count = icons.size();

			for (int i = 0; i < count; i++) {
				final int id = icons.keyAt(i);

				pool.execute(new Runnable() {

					@Override
					public void run() {
						downloadIcon(id, syncResult);
					}
				});
			}

			// Stops taking tasks and polls once a second until every queued download has finished.
			// Each task records its own failures in syncResult.
			pool.shutdown();
			while (!pool.isTerminated()) {
				Util.sleep(1000);
			}
		}
	}

	/**
	 * Fetches all icons changed since the stored date, defaulting to "1970-01-01", in one binary
	 * response over its own HttpClient with 100 s connect and 130 s read timeouts. The date is
	 * saved only after every record is read, so any failure makes the next run ask again from the
	 * same date. The client's connection manager is shut down in the finally block on every path.
	 */
	private void syncIconsAsLibrary() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String sinceDate = pref.getString("KEY_LAST_ICONS_UPDATE_DATE",
				"1970-01-01");

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 100000);
		HttpConnectionParams.setSoTimeout(httpParameters, 130000);

		String url = new UrlCreator("GetIcon")
				.addParam("d", "a_" + ODPApplication.getDensityString())
				.addParam("date", sinceDate)
				.addParam("lang", ODPApplication.getSelectedLanguage())
				.addParam("odp3", "true").getUrl();

		HttpClient client = new DefaultHttpClient();
		HttpRequestBase request = new HttpGet(url);
		request.setParams(httpParameters);
		request.setHeader("User-Agent", ODPApplication.getInstance()
				.getUserAgent());

		try {
			HttpResponse httpResponse = client.execute(request);

			HttpEntity httpEntity = httpResponse.getEntity();

			// getContentLength returns -1 for an unknown length, so only a declared zero length
			// takes the empty branch.
			if (httpEntity.getContentLength() != 0) {
				byte[] buffer = new byte[4];

				InputStream i = httpEntity.getContent();

				DataInputStream in = new DataInputStream(
						new BufferedInputStream(i));

				in.readFully(buffer);

				// The stream begins with a four-byte little-endian record count, read through
				// intFromBytes.
				int iconsCount = intFromBytes(buffer);

				L.e("icons count = " + iconsCount);

				// каждая запись: id иконки, тип, размер данных (little-endian int), затем данные
				for (int j = 0; j < iconsCount; j++) {
					in.readFully(buffer);

					int iconId = intFromBytes(buffer);

					in.readFully(buffer);

					int destType = intFromBytes(buffer);

					in.readFully(buffer);

					int dataSize = intFromBytes(buffer);

					// A negative id, type or size ends the whole import at once without saving the
					// date, so the next run requests the same range again.
					if (dataSize < 0 || iconId < 0 || destType < 0) {
						return;
					}

					// Each record is saved as "icon.<id>.<type>" in private storage, replacing any
					// earlier file of that name.
					FileOutputStream fos = getContext().openFileOutput(
							"icon." + iconId + "."
									+ destType, 0);

					byte[] data = new byte[1024];

					int remaining = dataSize;

					try {
						// Copies exactly dataSize bytes in chunks of at most 1024, so the next
						// record header is read from the right offset; 2500 bytes are copied as
						// 1024, 1024 and 452. A stream ending early throws EOFException, which the
						// outer catch handles.
						while (remaining > 0) {
							int bytesRead = in.read(data, 0,
									Math.min(data.length, remaining));

							if (bytesRead == -1) {
								throw new EOFException();
							}

							fos.write(data, 0, bytesRead);
							remaining -= bytesRead;
						}
					} finally {
						Util.closeStreams(fos);
					}
				}

				Util.closeStreams(in);

				pref.edit().putString("KEY_LAST_ICONS_UPDATE_DATE",
						dateFormat.format(new Date())).apply();
			} else {
				Util.closeStreams(httpEntity.getContent());
				L.e("empty content");
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Reads four bytes as a little-endian int; for example bytes 05 00 00 00 give 5.
	 */
	private static int intFromBytes(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/**
	 * Feed images and large images are both gathered from the operator tree by different
	 * collectors and share one download routine.
	 */
	private void syncFeedImages(SyncResult syncResult) {
		ArrayList<String> images = new ArrayList<String>();

		OperatorItem root = ODPApplication.getInstance().getOperator();

		if (root != null) {
			root.storeFeedImages(images);
		}
		
		downloadImagesFromList(images, syncResult);
	}

	private void syncImages(SyncResult syncResult) {
		ArrayList<String> images = new ArrayList<String>();

		OperatorItem root = ODPApplication.getInstance().getOperator();

		if (root != null) {
			root.storeImages(images);
		}
		
		downloadImagesFromList(images, syncResult);
	}

	/**
	 * Each task checks for an already cached permanent file on its worker thread and downloads
	 * only missing images; a null or empty list starts no pool. The call blocks, polling once a
	 * second, until every task finishes.
	 */
	private static void downloadImagesFromList(List<String> images,
			final SyncResult syncResult) {
		if (images != null && images.size() != 0) {
			ThreadPoolExecutor pool = new ThreadPoolExecutor(
					MAX_CONCURRENT_IMAGE_DOWNLOADEDS,
					MAX_CONCURRENT_IMAGE_DOWNLOADEDS, 1L, TimeUnit.SECONDS,
					new LinkedBlockingDeque<Runnable>(images.size()));

			for (final String img : images) {

				pool.execute(new Runnable() {

					@Override
					public void run() {
						if (!FileCache.isPermanentFileExists(FileCache
								.getImageKey(img))) {
							downloadImage(img, syncResult);
						}
					}
				});
			}

			pool.shutdown();
			while (!pool.isTerminated()) {
				Util.sleep(1000);
			}
		}
	}

	/**
	 * Public and static, so it works outside a sync as well; syncResult may then be null, and the
	 * counter is touched only when it is not.
	 */
	public static void downloadImage(String img, SyncResult syncResult) {
		HttpEntity entity = null;

		try {
			HttpClient client = ODPApplication.getInstance().getHttpClient();

			// Each dimension is capped at 2048, so a 1440 x 2960 screen requests 1440 x 2048.
			int width = Math.min(ODPApplication.getScreenWidth(), 2048);
			int height = Math.min(ODPApplication.getScreenHeight(), 2048);

			HttpRequestBase rq = new HttpGet(getImageUrl(img, width, height));

			rq.setHeader("User-Agent", ODPApplication.getInstance()
					.getUserAgent());

			HttpResponse rs = client.execute(rq);

			entity = rs.getEntity();

			if (entity != null && rs.getStatusLine().getStatusCode() == 200) {

				InputStream is;

				if (HttpDownloader.isGZiped(entity)) {
					is = new GZIPInputStream(entity.getContent());
				} else {
					is = entity.getContent();
				}

				// Uses the application context because this static method has no adapter context
				// of its own.
				FileOutputStream fos = ODPApplication.getInstance()
						.getApplicationContext()
						.openFileOutput(FileCache.getImageKey(img), 0);

				byte[] b = new byte[1024];

				int bytesRead;

				try {
					while ((bytesRead = is.read(b)) != -1) {
						fos.write(b, 0, bytesRead);
					}
				} finally {
					Util.closeStreams(fos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (syncResult != null) {
				synchronized (syncResult) {
					syncResult.stats.numIoExceptions++;
				}
			}
		}

		Util.consumeContent(entity);

	}

	/**
	 * Unlike downloadImagesFromList, the cache check runs on the calling thread before submitting,
	 * so cached images never occupy the pool; the queue is still sized to the full list.
	 */
	private void syncNewsImages(final SyncResult syncResult) {

		ArrayList<String> images = new ArrayList<String>();

		NewsItems items = ODPApplication.getInstance().getNews();

		if (items != null) {
			items.storeImages(images);
		}

		if (images.size() != 0) {
			ThreadPoolExecutor pool = new ThreadPoolExecutor(
					MAX_CONCURRENT_IMAGE_DOWNLOADEDS,
					MAX_CONCURRENT_IMAGE_DOWNLOADEDS, 1L, TimeUnit.SECONDS,
					new LinkedBlockingDeque<Runnable>(images.size()));

			for (final String img : images) {
				if (!FileCache.isPermanentFileExists(FileCache
						.getNewsImageKey(img))) {
					pool.execute(new Runnable() {

						@Override
						public void run() {
							downloadNewsImage(img, syncResult);
						}
					});
				}
			}

			pool.shutdown();
			while (!pool.isTerminated()) {
				Util.sleep(1000);
			}
		}
	}

	/**
	 * Requests a news image with width 0 and a height of 140 dp converted to pixels, e.g. 420 px
	 * at a density of 3, and stores it under its news image key.
	 */
	private void downloadNewsImage(String img, SyncResult syncResult) {
		HttpEntity entity = null;

		try {
			HttpClient client = ODPApplication.getInstance().getHttpClient();

			int width = 0;
			int height = ODPApplication.convertDipToPixels(140);

			HttpRequestBase rq = new HttpGet(getNewsImageUrl(img, width,
					height));

			rq.setHeader("User-Agent", ODPApplication.getInstance()
					.getUserAgent());

			HttpResponse rs = client.execute(rq);

			entity = rs.getEntity();

			if (entity != null && rs.getStatusLine().getStatusCode() == 200) {

				InputStream is;

				if (HttpDownloader.isGZiped(entity)) {
					is = new GZIPInputStream(entity.getContent());
				} else {
					is = entity.getContent();
				}

				FileOutputStream fos = getContext().openFileOutput(
						FileCache.getNewsImageKey(img), 0);

				byte[] b = new byte[1024];

				int bytesRead;

				try {
					while ((bytesRead = is.read(b)) != -1) {
						fos.write(b, 0, bytesRead);
					}
				} finally {
					Util.closeStreams(fos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			synchronized (syncResult) {
				syncResult.stats.numIoExceptions++;
			}
		}

		Util.consumeContent(entity);

	}

	/**
	 * Tries the batched upload first; if it fails, it falls back to one GET per entry from LogDB
	 * and stops when no entry remains or after ten failed sends.
	 */
	private void syncLog(SyncResult syncResult) {
		Log.i(TAG, "Start sending logs...");

		if (!syncLogByZip(syncResult)) {
			L.e("syncLog: syncLogByZip sync finished with errors");
			int maxErrors = 0;

			while (true) {
				LogEntry entry = LogDB.getNextEntry();

				if (entry == null || maxErrors >= 10) {
					break;
				}

				boolean sent = sendLogEntry(entry, syncResult);

				if (!sent) {
					++maxErrors;
				}
			}
		} else {
			L.e("syncLog: syncLogByZip sync finished ok");
			// The log store is cleared only after the batch path succeeds, which includes the case
			// of no entries to send.
			LogDB.clear();
		}

		L.e("syncLog: Logs sending done.");
		Log.i(TAG, "Logs sending done.");
	}

	/**
	 * Joins all entries into newline-separated query lines, gzips them, Base64-encodes the result
	 * and posts it as the form field "data" to the log URL with ctn appended. A null entry list
	 * returns false, so syncLog falls back to single sends; an empty list returns true without any
	 * request.
	 */
	private boolean syncLogByZip(SyncResult syncResult) {
		boolean result = true;

		StringBuilder sb = new StringBuilder(2048);
		List<LogEntry> list = LogDB.getEntries();

		if (list == null) {
			result = false;
		} else {
			Log.i(TAG, String.format("%d entries to send", list.size()));
			L.e(String.format("%d entries to send", list.size()));

			for (LogEntry entry : list) {
				getLogEntryLine(sb, entry);
				sb.append("\n");
			}

			if (sb.length() == 0) {
				result = true;
			} else {
				// Drops the trailing newline added after the last entry.
				sb.setLength(sb.length() - 1);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				try {
					GZIPOutputStream gzos = new GZIPOutputStream(
							new BufferedOutputStream(baos));

					// getBytes uses the platform default charset; the gzip stream must be closed
					// before baos is read so its trailer is written.
					gzos.write(sb.toString().getBytes());

					gzos.close();
				} catch (Exception e) {
					e.printStackTrace();
					syncResult.stats.numIoExceptions++;
					return false;
				}

				HttpClient client = ODPApplication.getInstance()
						.getHttpClient();

				try {
					sb.setLength(0);
					sb.append(ODPRequestUrl.getInstance().getLogVisitUrl());
					// Here ctn is URL-encoded with an explicit UTF-8 charset, unlike the
					// one-argument encode in getLogEntryLine.
					sb.append("&ctn=").append(
							URLEncoder.encode(Encoder.encode(
									"ENCODER_KEY_PLACEHOLDER"
											+ ODPApplication.getAppId(),
									"ENCODER_IV_PLACEHOLDER",
									ODPApplication.getLogin()), "utf-8"));

					HttpPost rq = new HttpPost(sb.toString());

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();

					pairs.add(new BasicNameValuePair("data", Base64
							.encodeBytes(baos.toByteArray())));

					rq.setEntity(new UrlEncodedFormEntity(pairs));

					rq.setHeader("User-Agent", ODPApplication.getInstance()
							.getUserAgent());

					HttpResponse rs = client.execute(rq);

					// Only a 200 response with an entity counts as success; anything else makes
					// syncLog fall back to single-entry sends.
					if (rs.getEntity() != null
							&& rs.getStatusLine().getStatusCode() == 200) {
						Log.i(TAG, "Logs sent using zip");
						result = true;
					} else {
						result = false;
					}
					Util.consumeContent(rs.getEntity());

				} catch (Exception e) {
					e.printStackTrace();
					syncResult.stats.numIoExceptions++;
					return false;
				}
			}
		}

		return result;
	}

	/**
	 * Deletes the entry from LogDB only on a 200 response, so entries that fail to send stay
	 * stored for a later sync.
	 */
	private boolean sendLogEntry(LogEntry entry, SyncResult syncResult) {
		HttpEntity entity = null;
		boolean result = false;

		HttpClient client = ODPApplication.getInstance().getHttpClient();

		try {
			HttpRequestBase rq = new HttpGet(getSendLogEntryURL(entry));

			rq.setHeader("User-Agent", ODPApplication.getInstance()
					.getUserAgent());

			HttpResponse rs = client.execute(rq);

			entity = rs.getEntity();

			if (entity != null && rs.getStatusLine().getStatusCode() == 200) {
				LogDB.deleteEntry(entry.id);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			syncResult.stats.numIoExceptions++;
		}

		Util.consumeContent(entity);

		return result;
	}

	/**
	 * Carries a percentage from 0 to 100 and a string resource id for the step's title.
	 */
	private void sendProgress(int progress, int title) {
		Intent intent = new Intent(ACTION_SYNC_PROGRESS);
		intent.putExtra(EXTRA_PROGRESS, progress);
		intent.putExtra(EXTRA_PROGRESS_TITLE, title);
		getContext().sendBroadcast(intent);
	}

	/**
	 * Saves the funtone response to funtone.key and always calls loadRBTItems afterwards, even
	 * when nothing new was written.
	 */
	private void syncFuntone(SyncResult syncResult) {
		HttpEntity entity = null;

		try {
			HttpClient client = ODPApplication.getInstance().getHttpClient();
			HttpRequestBase rq = new HttpGet(getFuntoneUrl());

			rq.setHeader("User-Agent", ODPApplication.getInstance()
					.getUserAgent());

			HttpResponse rs = client.execute(rq);

			entity = rs.getEntity();

			if (entity != null && rs.getStatusLine().getStatusCode() == 200) {

				InputStream is;

				if (HttpDownloader.isGZiped(entity)) {
					is = new GZIPInputStream(entity.getContent());
				} else {
					is = entity.getContent();
				}

				FileOutputStream fos = getContext().openFileOutput(
						"funtone.key", 0);

				byte[] b = new byte[1024];

				int bytesRead;

				try {
					while ((bytesRead = is.read(b)) != -1) {
						fos.write(b, 0, bytesRead);
					}
				} finally {
					Util.closeStreams(fos);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			syncResult.stats.numIoExceptions++;
		}

		Util.consumeContent(entity);
		ODPApplication.getInstance().loadRBTItems();
	}

	/**
	 * Shows a notification that opens the download_url resource; the notification id is the
	 * message's string resource id, so a repeated call replaces the previous notification.
	 */
	private void notifyUserAboutNewVersion(boolean forceVersion) {

		try {
			Intent notificationIntent = new Intent(Intent.ACTION_VIEW);

			notificationIntent.setData(Uri.parse(getContext().getResources()
					.getString(R.string.download_url)));

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					getContext())
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_menu_home)
					.setDefaults(Notification.DEFAULT_ALL)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(
							getContext().getResources().getText(R.string.app_name))
					.setContentText(
							getContext().getResources().getText(
									R.string.new_version_available))
					.setTicker(
							getContext().getResources().getText(
									R.string.new_version_available))
					.setContentIntent(
							PendingIntent.getActivity(getContext(), 0,
									notificationIntent,
									PendingIntent.FLAG_UPDATE_CURRENT));

			NotificationManager nm = (NotificationManager) getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);

			nm.notify(R.string.new_version_available, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
