/*
 * Keeps the personal-account login, password, contact fields and session timing in preferences,
 * and runs the server calls for login, subscriber-info reload and logout. Static helpers read and
 * write these values through PrefUtils; login, password and session limit are also mirrored into
 * ODPApplication. Instance methods build a URL with CipherUrlCreator, send it through
 * requestMethod, and handle the parsed XML Document in a callback that reports to an
 * AuthorizeListener. A successful authorize stores the session and credentials, then chains into
 * reloadSubscribeData, which serializes the reply into FileCache under "userinfo.key" and clears
 * ODPApplication.sAccount. getSubscriberData later parses that cached XML into a SubscriberData
 * and keeps it in sAccount, but only while the session is valid, credentials are set and the
 * cached language matches the selected one.
 */
package com.evsario.odp.cabinet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.parser.DocumentParser;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.utils.CipherUrlCreator;
import com.evsario.utils.PrefUtils;
import com.evsario.utils.RijndaelParser;
import com.evsario.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

/**
 * State lives in preferences, FileCache and ODPApplication statics; an instance only carries the
 * Context used for Ion requests and string resources.
 */
public class UserAccount {
    /**
     * Keys of the map built by buildParams and read back by authorize; the remember-me entry holds
     * String.valueOf of a boolean, so "true" or "false".
     */
    public static final String KEY_LOGIN = "UserAccount_KEY_LOGIN";
    public static final String KEY_PASSWORD = "UserAccount_KEY_PASSWORD";
    public static final String KEY_REMEMBER_ME = "UserAccount_KEY_REMEMBER_ME";

    /**
     * Holds an absolute expiry instant in epoch milliseconds, not a duration; 0 when never set.
     */
    public static final String PREFS_SESSION_EXPIRE_AFTER = "UserAccount_PREFS_SESSION_EXPIRE_AFTER";
    /**
     * Holds the epoch-millisecond instant until which isAuthorizationBlocked returns true.
     */
    public static final String PREFS_BLOCK_AUTHORIZE_TO = "UserAccount_PREFS_BLOCK_AUTHORIZE_TO";

    private static final String PREFS_MSISDN = "UserAccount_PREFS_MSISDN";
    private static final String PREFS_HE_MSISDN = "UserAccount.PREFS_HE_MSISDN";
    private static final String PREFS_LOGIN = "UserAccount_PREFS_LOGIN";
    private static final String PREFS_EMAIL = "UserAccount_PREFS_EMAIL";

    private static final String PREFS_PASSWORD = "UserAccount_PREFS_PASSWORD";
    private static final String PREFS_USERNAME = "UserAccount.PREFS_USERNAME";
    /**
     * Language the cached subscriber info was fetched in; a mismatch with the selected language
     * makes getSubscriberData return null until a reload.
     */
    public static final String PREFS_LAST_LKINFO_LANG = "UserAccount.PREFS_LAST_LKINFO_LANG";

    /**
     * True only when all three checks pass: the stored expiry lies in the future and both login
     * and password are non-empty.
     */
    public static boolean isAuthorized() {
        return isSessionValid() && !TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword());
    }

    /**
     * Setting the session to 0 stores the current time as expiry, and since isSessionValid
     * compares strictly the session reads as expired at once. setLogin and setPassword also push
     * the empty values into ODPApplication.
     */
    public static void clearCredentialsFull() {
        setLogin("");
        setPassword("");
        setEmail("");
        setMSISDN("");
        setUserName("");
        setSessionExpireAfter(0);
    }

    /**
     * Same as clearCredentialsFull but keeps the login; hasCredentials and isAuthorized still turn
     * false because the password becomes empty.
     */
    public static void clearCredentials() {
        setPassword("");
        setEmail("");
        setMSISDN("");
        setUserName("");
        setSessionExpireAfter(0);
    }

    /**
     * Drops both the cached XML and the parsed in-memory copy, so getSubscriberData returns null
     * until reloadSubscribeData caches info again.
     */
    public static void clearLocalInfo() {
        FileCache.removeContent("userinfo.key");
        ODPApplication.sAccount = null;
    }

    public static String getLogin() {
        return PrefUtils.getString(PREFS_LOGIN, "");
    }

    /**
     * Writes the preference and the ODPApplication copy; the lkinfo and lk_logOut URLs read the
     * ODPApplication copy, so both are updated together.
     */
    public static void setLogin(String login) {
        PrefUtils.putString(PREFS_LOGIN, login);
        ODPApplication.setLogin(login);
    }

    public static String getPassword() {
        return PrefUtils.getString(PREFS_PASSWORD, "");
    }

    /**
     * Same two-place write as setLogin; reloadSubscribeData and logOut send the ODPApplication
     * copy as parameter p.
     */
    public static void setPassword(String pass) {
        PrefUtils.putString(PREFS_PASSWORD, pass);
        ODPApplication.setPassword(pass);
    }

    public static boolean hasCredentials() {
        return !TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword());
    }

    /**
     * Strict comparison: an expiry equal to the current millisecond already counts as expired.
     */
    public static boolean isSessionValid() {
        long sessionExpateAfter = getSessionExpireAfter();
        long currentTime = System.currentTimeMillis();
        return sessionExpateAfter > currentTime;
    }

    /**
     * The argument is seconds from now. At time T ms, 600 stores T + 600000; -1 stores T - 1000,
     * already past, which is how the error paths force expiry. ODPApplication receives the raw
     * seconds, not the timestamp.
     */
    public static void setSessionExpireAfter(int sessionExpateAfter) {
        long secs = System.currentTimeMillis() + sessionExpateAfter * 1000;
        PrefUtils.putLong(PREFS_SESSION_EXPIRE_AFTER, secs);
        ODPApplication.setSessionLimit(sessionExpateAfter);
    }

    public static long getSessionExpireAfter() {
        return PrefUtils.getLong(PREFS_SESSION_EXPIRE_AFTER, 0);
    }

    /**
     * Returns an absolute time, now plus the lk_info_data_expire_period resource in seconds, used
     * as the FileCache expiry. Example: period 3600 at time T gives T + 3600000.
     */
    public static long getLkDataExpireAfter() {
        long lkInfoExpirePeriod = Util.getInteger(R.integer.lk_info_data_expire_period);
        long secs = System.currentTimeMillis() + 1000 * lkInfoExpirePeriod;
        return secs;
    }

    /**
     * The counter lives only in ODPApplication, not in preferences; authorize raises it on each
     * server-reported error, and a successful reload or cache parse resets it.
     */
    public static void increaseFailedAuthorize() {
        int failedCount = ODPApplication.getFailedLoginCount();
        failedCount++;
        ODPApplication.setFailedLoginCount(failedCount);
    }

    public static int getFailedAuthorize() {
        return ODPApplication.getFailedLoginCount();
    }

    public static void resetFailedAuthorize() {
        ODPApplication.setFailedLoginCount(0);
    }

    /**
     * Seconds from now, stored as epoch milliseconds; 0 or a negative value unblocks at once
     * because isAuthorizationBlocked uses strict less-than.
     */
    public static void setBlockAuthorizeToTime(int blocksec) {
        long time = System.currentTimeMillis() + blocksec * 1000;
        PrefUtils.putLong(PREFS_BLOCK_AUTHORIZE_TO, time);
    }

    /**
     * With nothing stored the default 0 lies in the past, so authorization counts as not blocked.
     */
    public static boolean isAuthorizationBlocked() {
        return System.currentTimeMillis() < PrefUtils.getLong(PREFS_BLOCK_AUTHORIZE_TO, 0);
    }

    /**
     * Without a remember-me entry, authorize reads null for KEY_REMEMBER_ME and passes that as
     * isRemember.
     */
    public static HashMap<String, String> buildParams(String login, String password) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put(KEY_LOGIN, login);
        result.put(KEY_PASSWORD, password);
        return result;
    }

    public static HashMap<String, String> buildParams(String login, String password, boolean rememberMe) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put(KEY_LOGIN, login);
        result.put(KEY_PASSWORD, password);
        result.put(KEY_REMEMBER_ME, String.valueOf(rememberMe));
        return result;
    }

    public static String getEmail() {
        return PrefUtils.getString(PREFS_EMAIL, "");
    }

    public static void setEmail(String email) {
        PrefUtils.putString(PREFS_EMAIL, email);
    }

    public static String getMSISDN() {
        return PrefUtils.getString(PREFS_MSISDN, "");
    }

    public static void setMSISDN(String msisdn) {
        PrefUtils.putString(PREFS_MSISDN, msisdn);
    }

    /**
     * Stored apart from the MSISDN copied out of subscriber data; neither clear method touches it.
     */
    public static String getHeMSISDN() {
        return PrefUtils.getString(PREFS_HE_MSISDN, "");
    }

    public static void setHeMSISDN(String heMsisdn) {
        PrefUtils.putString(PREFS_HE_MSISDN, heMsisdn);
    }

    private static void setLastContentLang(String lang) {
        PrefUtils.putString(PREFS_LAST_LKINFO_LANG, lang);
    }

    private static String getLastContentLang() {
        return PrefUtils.getString(PREFS_LAST_LKINFO_LANG, "");
    }

    /**
     * Case-insensitive comparison; an empty stored language, as before any reload, differs from
     * any non-empty selection, so cached info is treated as stale.
     */
    private static boolean shouldRefreshContent() {
        return !getLastContentLang().equalsIgnoreCase(ODPApplication.getSelectedLanguage());
    }

    public static String getUserName() {
        return PrefUtils.getString(PREFS_USERNAME, "");
    }

    public static void setUserName(String name) {
        PrefUtils.putString(PREFS_USERNAME, name);
    }

    private Context context;

    /**
     * Private so instances come only from newInstance; the Context is kept for the whole lifetime
     * of the object.
     */
    private UserAccount(Context context) {
        super();
        this.context = context;
    }

    public static UserAccount newInstance(Context context) {
        return new UserAccount(context);
    }

    /**
     * Shared by all three network calls: onComplete gets null after a reload and the server
     * message after logout; onError gets a localized or server message plus an Error code.
     */
    public interface AuthorizeListener {
        void onComplete(String msg);

        void onError(String msg, int code);
    }

    /**
     * Sends the lk_Authorize request; on success the listener is not answered here but handed to
     * reloadSubscribeData, so onComplete arrives only after the subscriber info is cached.
     */
    public void authorize(final HashMap<String, String> args, final AuthorizeListener listener) {
        // With no network the call fails fast with CONNECTION_ERROR and sends nothing.
        if (!isNetworkAvaiable()) {
            if (listener != null) {
                listener.onError(context.getResources().getString(R.string.network_not_available),
                        Error.CONNECTION_ERROR);
            }
            return;
        }

        L.e("btj:..........................................................");
        L.e("btj: authorize: isNetworkAvaiable: " + isNetworkAvaiable());

        FutureCallback<Response<Document>> callback = new FutureCallback<Response<Document>>() {
            @Override
            public void onCompleted(Exception exc, Response<Document> result) {
                L.e("btj: authorize.onCompleted:......................................");
                // Any exception Ion reports, transport or parsing, is shown to the user as missing
                // network.
                if (exc != null) {
                    L.e("btj: authorize.onCompleted: exception: " + exc.getMessage());
                    if (listener != null) {
                        listener.onError(
                                context.getResources().getString(R.string.network_not_available), Error.CONNECTION_ERROR);
                    }
                    return;
                }
                
                try {
                    Document document = result.getResult();
                    Element root = document.getDocumentElement();

                    // A server error counts as one failed attempt and forces expiry to one second
                    // in the past, so isAuthorized turns false even if an earlier session was
                    // still running.
                    if (Error.hasError(root)) {
                        Error error = new Error((Element)root.getElementsByTagName("error").item(0));
                        increaseFailedAuthorize();
                        setSessionExpireAfter(-1);
                        listener.onError(error.getMessage(), error.getCode());

                        L.e("btj: authorize: hasError: Message: " + error.getMessage() + "; Code: " + error.getCode());
                    } else {
                        // Success is recognized by a sessionLimited element whose text is the
                        // session length in seconds; non-numeric text throws NumberFormatException
                        // and is reported as SERVICE_UNAVAILABLE.
                        NodeList sessionLimited = root.getElementsByTagName("sessionLimited");
                        if (sessionLimited.getLength() > 0) {
                            Element el = (Element)sessionLimited.item(0);
                            try {
                                Integer session = Integer.valueOf(el.getTextContent());
                                // Order matters: setLogin and setPassword update ODPApplication
                                // before reloadSubscribeData builds its URL from those copies, so
                                // the reload uses the credentials just accepted.
                                setSessionExpireAfter(session);
                                setLogin(args.get(KEY_LOGIN));
                                setPassword(args.get(KEY_PASSWORD));
                                ODPApplication.setPasswordUsed();
                                reloadSubscribeData(args, listener);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                String msg = context.getResources().getString(R.string.service_unavailable);
                                if (listener != null) {
                                    listener.onError(msg, Error.SERVICE_UNAVAILABLE);
                                }
                            }
                        }
                    }
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                    if (listener != null) {
                        listener.onError(context.getResources().getString(R.string.service_unavailable),
                                Error.SERVICE_UNAVAILABLE);
                    }

                    L.e("btj: authorize.onCompleted: ex1: " + ex1.getMessage());

                }
            }
        };
        // u and p are the entered login and password from args, not the stored ones, so a new
        // login can be tried while another is still saved.
        String url = new CipherUrlCreator("lk_Authorize").addParam("lang", ODPApplication.getSelectedLanguage())
                .addParam("reg", ODPApplication.getSelectedRegionCode()).addParam("u", args.get(KEY_LOGIN))
                .addParam("p", args.get(KEY_PASSWORD)).addParam("isRemember", args.get(KEY_REMEMBER_ME)).getUrl();

        L.e("btj: lk_Authorize");

        // The RijndaelParser serves as the DocumentParser that turns the response body into the
        // Document seen in the callback.
        requestMethod(url, callback, new RijndaelParser());
    }

    /**
     * Fetches subscriber info with the stored credentials and caches it; called after authorize
     * succeeds and usable alone to refresh the cache.
     */
    public void reloadSubscribeData(final HashMap<String, String> args, final AuthorizeListener listener) {
        if (!isNetworkAvaiable()) {
            if (listener != null) {
                listener.onError(context.getResources().getString(R.string.network_not_available),
                        Error.CONNECTION_ERROR);
            }
            return;
        }

        FutureCallback<Response<Document>> callback = new FutureCallback<Response<Document>>() {
            @Override
            public void onCompleted(Exception exc, Response<Document> result) {
                L.e("odp: btj: reloadSubscribeData.onCompleted:......................................");

                if (exc != null) {
                    L.e("odp: btj: reloadSubscribeData.onCompleted: exception: " + exc.getMessage());
                    if (listener != null) {
                        listener.onError(
                                context.getResources().getString(R.string.network_not_available), Error.CONNECTION_ERROR);
                    }
                } else {
                    try {
                        Document document = result.getResult();
                        Element root = document.getDocumentElement();

                        // An error reply expires the session but, unlike authorize, does not count
                        // a failed attempt.
                        if (Error.hasError(root)) {
                            Error error = new Error((Element)root.getElementsByTagName("error").item(0));
                            setSessionExpireAfter(-1);
                            if (listener != null) {
                                listener.onError(error.getMessage(), error.getCode());
                            }
                        } else {
                            // The parsed Document is turned back into XML text because FileCache
                            // stores bytes and getSubscriberData re-parses them with
                            // XmlPullParser; a null from documentToString falls to the else
                            // branch.
                            String xmlstr = documentToString(result.getResult());
                            if (!TextUtils.isEmpty(xmlstr)) {
                                try {
                                    // getBytes uses the platform default charset, the same one
                                    // getSubscriberDataString decodes with.
                                    byte[] value = xmlstr.getBytes();
                                    FileCache.setContent("userinfo.key", value, getLkDataExpireAfter());

                                    // Recording the language and clearing sAccount before
                                    // notifying means a getSubscriberData call from the listener
                                    // parses the fresh cache instead of returning the old object.
                                    setLastContentLang(ODPApplication.getSelectedLanguage());
                                    ODPApplication.sAccount = null;

                                    if (listener != null) {
                                        listener.onComplete(null);
                                    }
                                    // Reset runs after onComplete, so a listener reading
                                    // getFailedAuthorize still sees the previous count.
                                    resetFailedAuthorize();
                                } catch (Exception e) {
                                    L.e("odp: reloadSubscribeData.onCompleted: exception: " + e.getMessage());
                                    L.e("odp: reloadSubscribeData.onCompleted: exception: " + Log.getStackTraceString(e));
                                    e.printStackTrace();
                                    if (listener != null) {
                                        listener.onError(
                                                context.getResources().getString(R.string.service_unavailable),
                                                Error.SERVICE_UNAVAILABLE);
                                    }
                                }

                            } else {
                                if (listener != null) {
                                    listener.onError(context.getResources().getString(R.string.service_unavailable),
                                            Error.SERVICE_UNAVAILABLE);
                                }
                            }
                        }
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                        String msg = context.getResources().getString(R.string.service_unavailable);
                        if (listener != null) {
                            listener.onError(msg, Error.SERVICE_UNAVAILABLE);
                        }

                        L.e("odp: btj: reloadSubscribeData.onCompleted: ex1: " + ex1.getMessage());
                    }
                }
            }
        };
        // Credentials here come from the ODPApplication copies that setLogin and setPassword
        // maintain.
        String url = new CipherUrlCreator("lkinfo").addParam("u", ODPApplication.getLogin())
                .addParam("p", ODPApplication.getPassword()).addParam("lang", ODPApplication.getSelectedLanguage())
                .addParam("reg", ODPApplication.getSelectedRegionCode()).getUrl();

        L.e("odp: btj: reloadSubscribeData");

        requestMethod(url, callback, new RijndaelParser());

    }

    /**
     * Returns null unless isAuthorized holds and the cached language matches the selected one;
     * otherwise it returns sAccount or parses the cached XML once and stores the result there.
     */
    public SubscriberData getSubscriberData() {

        SubscriberData subscriberData = null;
        L.e("odp: btj: ......................: UserAccount.getSubscriberData :........................");
        L.e("odp: btj: getSubscriberData: call");
        L.e("odp: btj: Login: " + UserAccount.getLogin());
        L.e("odp: btj: SessionValid: " + UserAccount.isSessionValid());
        L.e("odp: btj: isAuthorized: " + UserAccount.isAuthorized());
        L.e("odp: btj: ODPApplication.sAccount != null: " + (ODPApplication.sAccount != null));
        L.e("odp: btj:................................................................................");
        if (UserAccount.isAuthorized() && !shouldRefreshContent()) {
            if (ODPApplication.sAccount != null) {
                subscriberData = ODPApplication.sAccount;
                L.e("odp: btj: return account");
            } else {
                // A missing or zero-length cache entry both lead to a null result.
                byte[] contentBytes = FileCache.getContent("userinfo.key");
                L.e("odp: btj: data != null: " + (contentBytes != null));
                if (contentBytes != null && contentBytes.length > 0) {
                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        XmlPullParser parser = factory.newPullParser();
                        // A null encoding leaves charset detection to the pull parser.
                        parser.setInput(new ByteArrayInputStream(contentBytes), null);
                        subscriberData = new SubscriberData(parser);
                        L.e("odp: btj: mainDataRequestFinished: subscriberData.isSuccess");

                        // A successful parse resets the failed-login counter and copies email,
                        // MSISDN and display name into preferences, so those getters reflect the
                        // last parsed info.
                        ODPApplication.setFailedLoginCount(0);
                        ODPApplication.sAccount = subscriberData;
                        UserAccount.setEmail(subscriberData.account.getEmail());
                        UserAccount.setMSISDN(subscriberData.account.getMSISDN());
                        UserInfo userInfo = new UserInfo(subscriberData);
                        UserAccount.setUserName(userInfo.getName());
                    } catch (Exception ex) {
                        Log.e("odp: btj:", "btj: getSubscriberData: Exception: " + Log.getStackTraceString(ex));
                        ex.printStackTrace();
                        subscriberData = null;
                    }

                } else {
                    L.e("odp: btj: data != null && data.length > 0: false");
                    subscriberData = null;
                }
            }
        }
        return subscriberData;
    }

    /**
     * Sends lk_logOut with the stored credentials; local credentials and cache are not cleared
     * here.
     */
    public void logOut(final AuthorizeListener listener) {
        if (!isNetworkAvaiable()) {
            if (listener != null) {
                listener.onError(context.getResources().getString(R.string.network_not_available),
                        Error.CONNECTION_ERROR);
            }
            return;
        }

        FutureCallback<Response<Document>> callback = new FutureCallback<Response<Document>>() {
            @Override
            public void onCompleted(Exception exc, Response<Document> result) {
                L.e("btj: logOut.onCompleted:......................................");
                if (exc != null) {
                    L.e("btj: logOut.onCompleted: exception: " + exc.getMessage());
                    if (listener != null) {
                        listener.onError(
                                context.getResources().getString(R.string.network_not_available), Error.CONNECTION_ERROR);
                    }
                } else {
                    try {
                        Document document = result.getResult();
                        Element root = document.getDocumentElement();

                        // Logout reports through an error element: code 0 counts as success and
                        // its message goes to onComplete, any other code to onError.
                        if (Error.hasError(root)) {
                            Error error = new Error((Element)root.getElementsByTagName("error").item(0));
                            if (error.getCode() == 0) {
                                if (listener != null) {
                                    listener.onComplete(error.getMessage());
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(error.getMessage(), error.getCode());
                                }
                            }
                        }
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                        String msg = context.getResources().getString(R.string.service_unavailable);
                        if (listener != null) {
                            listener.onError(msg, Error.SERVICE_UNAVAILABLE);
                        }
                        L.e("btj: logOut.onCompleted: ex1: " + ex1.getMessage());
                    }
                }

            }
        };
        String url = new CipherUrlCreator("lk_logOut").addParam("u", ODPApplication.getLogin())
                .addParam("p", ODPApplication.getPassword()).addParam("lang", ODPApplication.getSelectedLanguage())
                .addParam("reg", ODPApplication.getSelectedRegionCode()).getUrl();
        L.e("btj: logOut");
        requestMethod(url, callback, new RijndaelParser());
    }

    /**
     * Ion loads the URL with a 180000 ms, three-minute timeout; the callback receives either an
     * exception or a Response wrapping the Document from the given parser.
     */
    private void requestMethod(String url, FutureCallback<Response<Document>> callback,
                               DocumentParser resultParser) {
        Ion.with(context).load(url).setTimeout(180000).as(resultParser).withResponse()
                .setCallback(callback);

    }

    /**
     * Raw cached XML, or null when the entry is missing or empty; unlike getSubscriberData it
     * skips the session and language checks.
     */
    public String getSubscriberDataString() {
        byte[] data = FileCache.getContent("userinfo.key");
        return (data != null && data.length > 0) ? new String(data) : null;
    }

    /**
     * Identity transform of the DOM into a String; returns null for a null document or when the
     * transformer throws.
     */
    private String documentToString(Document doc) {

        String output = null;
        if (doc != null) {
            try {

                DOMSource domSource = new DOMSource(doc);
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                StringWriter sw = new StringWriter();
                StreamResult sr = new StreamResult(sw);
                transformer.transform(domSource, sr);
                output = new String(sw.toString());
            } catch (TransformerException ex) {
                L.e("btj: documentToString.TransformerException: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        return output;
    }

    private boolean isNetworkAvaiable() {
        return ODPApplication.isNetworkAvaiable();
    }

}
