/*
 * Wraps a remote JSON web service that handles accounts, bank cards, payments, autopayments,
 * localization and settings. Each public method builds a URL as HOST_NAME + API_VERSION + "/" +
 * controller + "/" + method (plus a query string), sends it with an Apache DefaultHttpClient, and
 * turns the reply into an ApiResponse or a list of model objects. Sensitive payloads are turned
 * into JSON or a string, encrypted by Cryptography.encodeMessage with RIJNDAEL_KEY + appId and
 * RIJNDAEL_IV, and sent as {"value": ciphertext}; authenticated calls also carry appId as a Bearer
 * token. The private helpers at the bottom run the request and read the body into org.json types.
 * Failures are printed, logged or swallowed, and reach the caller as null, so callers must check
 * for null.
 */
package com.evsario.odp.beeline.parus.helpers;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.AutoPayment;
import com.evsario.odp.beeline.parus.models.AutoPaymentDetails;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.ChangeMainCodeModel;
import com.evsario.odp.beeline.parus.models.Language;
import com.evsario.odp.beeline.parus.models.Payment;
import com.evsario.odp.beeline.parus.models.PaymentHistoryViewModel;
import com.evsario.odp.beeline.parus.models.SettingItem;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.SubscriberStatus;
import com.evsario.odp.beeline.parus.models.Translation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only state an instance holds is HOST_NAME, read once when the instance is created, and the
 * shared dateFormat; each call builds its own HTTP client.
 */
public class ParusApi {
    /**
     * Key prefix for every encrypted payload except sign-in; each use appends the caller's appId,
     * so the effective key differs per appId.
     */
    private static final String RIJNDAEL_KEY = "RIJNDAEL_KEY_PLACEHOLDER";

    /**
     * The same IV is passed to every encodeMessage call in this class, for both keys.
     */
    private static final String RIJNDAEL_IV = "RIJNDAEL_IV_PLACEHOLDER";

    /**
     * Used only by signIn, and on its own, without an appId appended.
     */
    private static final String SIGN_IN_KEY = "SIGN_IN_KEY_PLACEHOLDER";

    /** Preference naming the API's base URL; the literal below is its default. */
    public static final String PREFS_HOST_NAME_KEY = "ParusApi.PREFS_HOST_NAME";

    private final String HOST_NAME = PreferenceManager.getDefaultSharedPreferences(ODPApplication.getInstance())
            .getString(PREFS_HOST_NAME_KEY, "https://api.parus.example/parusapi/");

    /**
     * Has no trailing slash; every URL adds "/" before the controller segment.
     */
    private final String API_VERSION = "api/v1";

    /**
     * Controller segments. For example, getLanguages requests HOST_NAME +
     * "api/v1/localization/languages".
     */
    private final String LANGUAGE_CONTROLLER_NAME = "localization";

    private final String SETTING_CONTROLLER_NAME = "settings";

    private final String SERVICE_CONTROLLER_NAME = "service";

    private final String ACCOUNT_CONTOLLER_NAME = "account";

    private final String CARDS_CONTROLLER_NAME = "cards";

    private final String PAYMENT_CONTROLLER_NAME = "payments";

    private final String AUTOPAYMENT_CONTROLLER_NAME = "autopayments";

    /**
     * Shared by every method that sends dates. The pattern gives milliseconds and a numeric zone
     * offset such as +0300 from the device's default time zone, with no colon in the offset.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Unauthenticated GET through getJsonObject(url); the parsed body is wrapped in an
     * ApiResponse.
     */
    public ApiResponse getTempPassword(String ctn) {
        String serviceMethodName = "generate-temp-password";

        // Keeps the raw number if encoding fails; UTF-8 is supported on every Java platform, so
        // this fallback does not happen in practice.
        String encodedCtn = ctn;
        try {
            // Encoding matters for numbers with a leading plus sign: "+123" becomes "%2B123",
            // whereas a literal '+' would be decoded as a space by form decoding on the server.
            encodedCtn = URLEncoder.encode(ctn, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String requestUrl = HOST_NAME + API_VERSION + "/" + ACCOUNT_CONTOLLER_NAME + "/" +
                serviceMethodName + "?ctn=" + encodedCtn + "&platform=A";

        // Returns null if the request or the JSON parse failed; that null is handed on to
        // createFromJsonObject unchanged.
        JSONObject jsonObject = getJsonObject(requestUrl);

        return ApiResponse.createFromJsonObject(jsonObject);
    }

    /**
     * Same unauthenticated GET path as getTempPassword, but against the forget-sk method, with the
     * number sent as the login parameter.
     */
    public ApiResponse getNewPassword(String ctn) {
        String serviceMethodName = "forget-sk";

        String requestUrl = HOST_NAME + API_VERSION + "/" + ACCOUNT_CONTOLLER_NAME + "/" +
                serviceMethodName + "?login=" + ctn + "&platform=A";

        JSONObject jsonObject = getJsonObject(requestUrl);

        return ApiResponse.createFromJsonObject(jsonObject);
    }

    /**
     * Sends credentials encrypted inside the query string instead of a body. It uses SIGN_IN_KEY
     * alone because no appId is involved at this step. The response comes back as an ApiResponse.
     */
    public ApiResponse signIn(String ctn, String password) {
        // JSONObject.quote escapes quotes, backslashes and control characters, so a password such
        // as a"b is written as "a\"b" and cannot break the hand-built JSON.
        String jsonedLoginModel = "{\"login\": " + JSONObject.quote(ctn) + ", \"password\": "
                + JSONObject.quote(password) + ", }";

        // Encryption must come before URL encoding, so that the server can URL-decode the
        // parameter and then decrypt it. Reversing the order would encrypt the escaped text.
        jsonedLoginModel = Cryptography.encodeMessage(jsonedLoginModel,
                SIGN_IN_KEY, RIJNDAEL_IV);

        try {
            // Escapes any characters in the ciphertext that are reserved in a query string, so the
            // value arrives intact as the edata parameter.
            jsonedLoginModel = URLEncoder.encode(jsonedLoginModel, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String serviceMethodName = "signin";
        // The app's currently selected language code is appended to the query as the lang
        // parameter.
        String lang = ODPApplication.getInstance().getSelectedLanguage();

        String requestUrl = HOST_NAME + API_VERSION + "/" + ACCOUNT_CONTOLLER_NAME + "/" +
                serviceMethodName + "?edata=" + jsonedLoginModel + "&platform=A"
                + "&lang=" + lang;

        JSONObject jsonObject = getJsonObject(requestUrl);

        return ApiResponse.createFromJsonObject(jsonObject);
    }

    /**
     * Unauthenticated POST with a plain, unencrypted JSON body built from the subscriber. Returns
     * null for any non-200 status or any exception from the request. The expiration date must be
     * non-null: formatting a null date throws, and that exception is not caught here.
     */
    public ApiResponse signUp(Subscriber subscriber) throws JSONException {
        ApiResponse response = null;
        try {
            String serviceMethodName = "signup";
            String requestUrl = HOST_NAME + API_VERSION + "/" + ACCOUNT_CONTOLLER_NAME + "/" +
                    serviceMethodName;

            JSONObject jsonedSubscriber = new JSONObject();

            jsonedSubscriber.put("ctn", subscriber.getCTN());

            jsonedSubscriber.put("bankCard", subscriber.getBankCard());
            jsonedSubscriber.put("expireDate", dateFormat.format(subscriber.getExpirationDate()));

            // The literal "A" is the platform marker sent by every call that passes a platform
            // value.
            jsonedSubscriber.put("platform", "A");

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(requestUrl);

            // "UTF8" is an accepted Java alias for UTF-8. The bytes are wrapped together with an
            // explicit JSON content type.
            ByteArrayEntity entity = new ByteArrayEntity(
                    jsonedSubscriber.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPost.setEntity(entity);

            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                StatusLine responseStatus = httpResponse.getStatusLine();

                int statusCode = responseStatus.getStatusCode();

                // Only a 200 reply is parsed. Any other status, such as 400 or 500, leaves
                // response null even when the server sent a JSON error body.
                if (statusCode == 200) {
                    JSONObject jsonObject = retreiveJSonFromResponse(httpResponse);

                    response = ApiResponse.createFromJsonObject(jsonObject);
                } else if (httpResponse.getEntity() != null) {
                    // Reads out the unused body so the client can release the underlying
                    // connection.
                    httpResponse.getEntity().consumeContent();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Authenticated GET: getJsonObject(url, appId, "GET") adds the Bearer appId header. Both
     * values travel in the query, and only ctn is URL-encoded first.
     */
    public ApiResponse verifyPassword(String ctn, String password, String appId) {
        String serviceMethodName = "password-verification";

        String encodedCtn = ctn;
        try {
            encodedCtn = URLEncoder.encode(ctn, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String requestUrl = HOST_NAME + API_VERSION + "/" + ACCOUNT_CONTOLLER_NAME + "/" +
                serviceMethodName + "?ctn=" + encodedCtn + "&password=" + password;

        JSONObject jsonObject = getJsonObject(requestUrl, appId, "GET");

        return ApiResponse.createFromJsonObject(jsonObject);
    }

    /**
     * PUT with no body; the subscriber id and number are sent only as query parameters.
     */
    public ApiResponse acceptLicense(int subscriberId, String ctn, String appId) {
        String serviceMethodName = "license-agreement";

        String requestUrl = HOST_NAME + API_VERSION + "/" + ACCOUNT_CONTOLLER_NAME + "/" +
                serviceMethodName + "?subscriberId=" + subscriberId + "&ctn=" + ctn;

        JSONObject jsonObject = getJsonObject(requestUrl, appId, "PUT");

        return ApiResponse.createFromJsonObject(jsonObject);
    }

    /**
     * Authenticated GET on the cards controller. id and option are appended as decimal integers,
     * and ctn is URL-encoded as in getTempPassword.
     */
    public ApiResponse getBalance(int id, String ctn, int option, String appId) {

        String serviceMethodName = "check-out-balance-string";

        String encodedCtn = ctn;
        try {
            encodedCtn = URLEncoder.encode(ctn, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String requestUrl = HOST_NAME + API_VERSION + "/" + CARDS_CONTROLLER_NAME + "/" +
                serviceMethodName + "?id=" + id + "&ctn=" + encodedCtn + "&platform=A&option=" + option;

        JSONObject jsonObject = getJsonObject(requestUrl, appId, "GET");

        return ApiResponse.createFromJsonObject(jsonObject);
    }

    /**
     * The card id is sent only in encrypted form: for example 42 becomes the string "42", which is
     * encrypted with RIJNDAEL_KEY + appId and wrapped as {"value": ...} in a PUT body. Only
     * JSONException is caught. Exceptions from encryption, from getBytes or from the request
     * helper reach the caller through the throws clause.
     */
    public ApiResponse deleteBankCard(int bankCardId, String appId) throws Exception {
        ApiResponse response = null;

        String serviceMethodName = "delete-bank-card";

        String requestUrl = HOST_NAME + API_VERSION + "/" + CARDS_CONTROLLER_NAME + "/" +
                serviceMethodName + "?platform=A";

        String jsonedValueToDelete = Integer.toString(bankCardId);
        jsonedValueToDelete = Cryptography.encodeMessage(jsonedValueToDelete,
                RIJNDAEL_KEY + appId, RIJNDAEL_IV);

        JSONObject jsonedModel = new JSONObject();

        try {
            jsonedModel.put("value", jsonedValueToDelete);

            HttpPut httpPut = new HttpPut(requestUrl);

            ByteArrayEntity entity = new ByteArrayEntity(jsonedModel.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPut.setEntity(entity);

            // This helper adds the Bearer header and parses the body whatever the status code,
            // unlike the status-checked paths used by signUp and performPayment.
            JSONObject jsonObject = getJsonObject(appId, httpPut);

            response = ApiResponse.createFromJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Authenticated GET listing the subscriber's cards; the card list is expected inside the
     * returned ApiResponse.
     */
    public ApiResponse getBankCards(int subscriberId, String appId) {
        String serviceMethodName = "user-cards";

        String requestUrl = HOST_NAME + API_VERSION + "/" + CARDS_CONTROLLER_NAME + "/" +
                serviceMethodName + "?subscriberId=" + subscriberId + "&platform=A";

        JSONObject jsonObject = getJsonObject(requestUrl, appId, "GET");

        return ApiResponse.createFromJsonObject(jsonObject);
    }

    /**
     * Serializes the card, encrypts the JSON text and PUTs it as {"value": ...}. Any exception in
     * building, encrypting or sending leads to a null return; the inner catch prints the exception
     * and the outer one stays silent.
     */
    public ApiResponse addNewBankCard(BankCard bankCard, String appId) {
        try {
            String serviceMethodName = "add-a-new-bank-card";

            String requestUrl = HOST_NAME + API_VERSION + "/" + CARDS_CONTROLLER_NAME + "/" +
                    serviceMethodName + "?platform=A";

            JSONObject jsonedModel = new JSONObject();

            jsonedModel.put("id", bankCard.getId());
            jsonedModel.put("cardStatus", bankCard.getCardStatus());

            // Null dates leave the key out entirely instead of sending a null; expirationDate
            // below follows the same rule.
            Date date = bankCard.getTimeStamp();
            if (date != null) {
                jsonedModel.put("dateCreated", dateFormat.format(date));
            }

            jsonedModel.put("cardNumber", bankCard.getCardNumber());
            jsonedModel.put("bankName", bankCard.getBankName());

            date = bankCard.getExpirationDate();
            if (date != null) {
                jsonedModel.put("expirationDate", dateFormat.format(date));
            }

            jsonedModel.put("subscriberId", bankCard.getSubscriberId());

            // The whole card object is encrypted as one string, so the server sees only the
            // "value" field in clear.
            String jsonedValueToEncrypt = jsonedModel.toString();
            jsonedValueToEncrypt = Cryptography.encodeMessage(jsonedValueToEncrypt,
                    RIJNDAEL_KEY + appId, RIJNDAEL_IV);

            JSONObject jsonedParams = new JSONObject();
            jsonedParams.put("value", jsonedValueToEncrypt);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(requestUrl);

            ByteArrayEntity entity = new ByteArrayEntity(
                    jsonedParams.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPut.setEntity(entity);

            try {
                // The request goes through getJsonObject(appId, verb), which sets the
                // Authorization and Content-Type headers on this PUT.
                JSONObject jsonObject = getJsonObject(appId, httpPut);

                return ApiResponse.createFromJsonObject(jsonObject);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {

        }

        return null;
    }

    /**
     * Same encrypted-id PUT flow as deleteBankCard, sent to the make-bank-card-default method
     * instead.
     */
    public ApiResponse makeBankCardDefault(int bankCardId, String appId) throws Exception {
        ApiResponse response = null;

        String serviceMethodName = "make-bank-card-default";

        String requestUrl = HOST_NAME + API_VERSION + "/" + CARDS_CONTROLLER_NAME + "/" +
                serviceMethodName + "?platform=A";

        String jsonedValueToMakeDefault = Integer.toString(bankCardId);
        jsonedValueToMakeDefault = Cryptography.encodeMessage(jsonedValueToMakeDefault,
                RIJNDAEL_KEY + appId, RIJNDAEL_IV);

        JSONObject jsonedModel = new JSONObject();

        try {
            jsonedModel.put("value", jsonedValueToMakeDefault);

            HttpPut httpPut = new HttpPut(requestUrl);

            ByteArrayEntity entity = new ByteArrayEntity(jsonedModel.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPut.setEntity(entity);

            JSONObject jsonObject = getJsonObject(appId, httpPut);

            response = ApiResponse.createFromJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Unauthenticated GET that expects a top-level JSON array. Returns null when the request or
     * the array parse fails. If a single element fails, the list built so far is returned: when
     * the third of five elements fails, the caller gets the first two.
     */
    public ArrayList<Language> getLanguages() {
        ArrayList<Language> languages = null;

        String serviceMethodName = "languages";

        String requestUrl = HOST_NAME + API_VERSION + "/" + LANGUAGE_CONTROLLER_NAME + "/" +
                serviceMethodName;

        JSONArray jsonArray = getJSONArray(requestUrl);

        // A null array means the fetch or parse failed; the method then returns null, not an empty
        // list.
        if (null != jsonArray) {
            try {
                languages = new ArrayList<Language>();

                int n = jsonArray.length();
                for (int i = 0; i < n; i += 1) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Language language = Language.createFromJsonObject(jsonObject);

                    languages.add(language);
                }
            } catch (Exception ex) {

            }
        }

        return languages;
    }

    /**
     * Same partial-list behaviour as getLanguages, except that the try block also covers building
     * the URL and fetching the array.
     */
    public ArrayList<Translation> getDictionary() {
        ArrayList<Translation> translations = null;
        try {
            String serviceMethodName = "dictionary";

            String requestUrl = HOST_NAME + API_VERSION + "/" + LANGUAGE_CONTROLLER_NAME + "/" +
                    serviceMethodName;

            JSONArray jsonArray = getJSONArray(requestUrl);

            if (null != jsonArray) {
                translations = new ArrayList<Translation>();

                int n = jsonArray.length();
                for (int i = 0; i < n; i += 1) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Translation translation = Translation.createFromJsonObject(jsonObject);

                    translations.add(translation);
                }
            }
        } catch (Exception ex) {

        }

        return translations;
    }

    /**
     * Encrypted POST carrying the current, new and confirmed codes and the subscriber id. Any
     * exception, including one from encryption, turns the result into null.
     */
    public ApiResponse changeSecurityCode(ChangeMainCodeModel model, String appId) {
        ApiResponse response = null;
        String serviceMethodName = "modify-security-code";

        String requestUrl = HOST_NAME + API_VERSION + "/" + SERVICE_CONTROLLER_NAME + "/" +
                serviceMethodName + "?platform=A";

        try {
            JSONObject jsonedModel = new JSONObject();

            jsonedModel.put("currentSecurityCode", model.getCurrentSecurityCode());
            jsonedModel.put("newSecurityCode", model.getNewSecurityCode());
            jsonedModel.put("confirmedSecurityCode", model.getConfirmedSecurityCode());
            jsonedModel.put("subscriberId", model.getSubscriberId());

            String jsonedValueToEncrypt = jsonedModel.toString();
            jsonedValueToEncrypt = Cryptography.encodeMessage(jsonedValueToEncrypt,
                    RIJNDAEL_KEY + appId, RIJNDAEL_IV);

            JSONObject jsonedParams = new JSONObject();
            jsonedParams.put("value", jsonedValueToEncrypt);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(requestUrl);

            ByteArrayEntity entity = new ByteArrayEntity(
                    jsonedParams.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPost.setEntity(entity);

            // The request helper adds the Bearer header and parses the body for any status.
            JSONObject jsonObject = getJsonObject(appId, httpPost);

            response = ApiResponse.createFromJsonObject(jsonObject);

        } catch (Exception ex) {
            response = null;
        }

        return response;
    }

    /**
     * Authenticated POST with no body; the status string is appended to the query without
     * encoding.
     */
    public ApiResponse changeSubscriberStatus(int subscriberId, String status, String appId) {
        String serviceMethodName = "modify-susbcriber-status";

        String requestUrl = HOST_NAME + API_VERSION + "/" + SERVICE_CONTROLLER_NAME + "/" +
                serviceMethodName + "?subscriberId=" + subscriberId + "&status=" + status;

        JSONObject jsonObject = getJsonObject(requestUrl, appId, "POST");

        return ApiResponse.createFromJsonObject(jsonObject);
    }

    /**
     * Encrypted PUT of a payment on its own client, configured with timeouts. Returns the parsed
     * reply only on status 200; a non-200 status, an exception during the request, or an encoding
     * failure all give null.
     */
    public ApiResponse performPayment(Payment payment, String appId) {
        try {
            String serviceMethodName = "perform-payment";
            String requestUrl = HOST_NAME + API_VERSION + "/" + PAYMENT_CONTROLLER_NAME + "/" +
                    serviceMethodName + "?platform=A";

            JSONObject jsonedPayment = new JSONObject();
            JSONObject jsonedParams = new JSONObject();

            try {
                // The id is always sent as 0 in the payment JSON.
                jsonedPayment.put("id", 0);
                jsonedPayment.put("targetNumber", payment.getPaymentNumber());

                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // Writes the current time into the caller's Payment object, so the caller can read
                // the sent timestamp afterwards. It also means the null check below always passes.
                payment.setPaymentDate(cal.getTime());

                Date date = payment.getPaymentDate();
                if (date != null) {
                    jsonedPayment.put("performedDate", dateFormat.format(date));
                }
                jsonedPayment.put("paymentOwner", payment.getPaymentCTN());

                jsonedPayment.put("amount", payment.getAmount());

                jsonedPayment.put("paymentBankCard", payment.getPaymentBankCard());

                String jsonedValueToEncrypt = jsonedPayment.toString();
                jsonedValueToEncrypt = Cryptography.encodeMessage(jsonedValueToEncrypt,
                        RIJNDAEL_KEY + appId, RIJNDAEL_IV);

                jsonedParams.put("value", jsonedValueToEncrypt);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both limits are in milliseconds, so 60000 means 60 seconds to connect and 60 seconds
            // of silence allowed while reading.
            int CONNECTION_TIMEOUT = 60000;
            int READ_TIMEOUT = 60000;

            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
            // Makes the client send "Expect: 100-continue" and wait for the server's go-ahead
            // before sending the body.
            HttpProtocolParams.setUseExpectContinue(httpParams, true);

            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPut httpPut = new HttpPut(requestUrl);
            // The header is set here because this PUT bypasses getJsonObject(appId, verb), which
            // would otherwise add it.
            httpPut.setHeader("Authorization", "Bearer " + appId);

            ByteArrayEntity entity = new ByteArrayEntity(jsonedParams.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPut.setEntity(entity);

            try {
                HttpResponse httpResponse = httpClient.execute(httpPut);
                StatusLine responseStatus = httpResponse.getStatusLine();

                int statusCode = responseStatus.getStatusCode();

                // The reply is returned directly on 200; every other status falls through to the
                // final null return.
                if (statusCode == 200) {
                    JSONObject jsonObject = retreiveJSonFromResponse(httpResponse);

                    return ApiResponse.createFromJsonObject(jsonObject);
                } else if (httpResponse.getEntity() != null) {
                    httpResponse.getEntity().consumeContent();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Encrypts the raw code string with RIJNDAEL_KEY + appId and PUTs it with a Bearer header,
     * passing subscriberId in the query. Returns null for a non-200 status or a failed request.
     */
    public ApiResponse verifySecurityCode(String code, String appId, int subscriberId) {
        ApiResponse response = null;

        String serviceMethodName = "security-code-verification";
        String requestUrl = HOST_NAME + API_VERSION + "/" + PAYMENT_CONTROLLER_NAME + "/" +
                serviceMethodName + "?subscriberId=" + subscriberId + "&platform=A";

        try {
            JSONObject jsonedData = new JSONObject();

            try {
                // Only a JSONException from put is caught here; an exception from encodeMessage is
                // outside the catch list and propagates.
                String jsonedValueToValidate = Cryptography.encodeMessage(code,
                        RIJNDAEL_KEY + appId, RIJNDAEL_IV);

                jsonedData.put("value", jsonedValueToValidate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(requestUrl);
            httpPut.setHeader("Authorization", "Bearer " + appId);

            ByteArrayEntity entity = new ByteArrayEntity(jsonedData.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPut.setEntity(entity);

            try {
                HttpResponse httpResponse = httpClient.execute(httpPut);
                StatusLine responseStatus = httpResponse.getStatusLine();

                int statusCode = responseStatus.getStatusCode();

                if (statusCode == 200) {
                    JSONObject jsonObject = retreiveJSonFromResponse(httpResponse);

                    response = ApiResponse.createFromJsonObject(jsonObject);
                } else if (httpResponse.getEntity() != null) {
                    httpResponse.getEntity().consumeContent();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Unauthenticated list fetch from the settings controller, with the same partial-list
     * behaviour as getDictionary.
     */
    public ArrayList<SubscriberStatus> getSubscriberStatus() {
        ArrayList<SubscriberStatus> subscriberStatus = null;
        try {
            String serviceMethodName = "subscriber-status-names";
            String requestUrl = HOST_NAME + API_VERSION + "/" + SETTING_CONTROLLER_NAME + "/" +
                    serviceMethodName;

            JSONArray jsonArray = getJSONArray(requestUrl);

            if (null != jsonArray) {
                subscriberStatus = new ArrayList<SubscriberStatus>();

                int n = jsonArray.length();
                for (int i = 0; i < n; i += 1) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    SubscriberStatus status = SubscriberStatus.createFromJsonObject(jsonObject);

                    subscriberStatus.add(status);
                }
            }
        } catch (Exception ex) {

        }

        return subscriberStatus;
    }

    /**
     * Unlike getLanguages, any failure while building the list resets the result to null, so the
     * caller gets either every item or nothing.
     */
    public ArrayList<SettingItem> getSettings() {
        ArrayList<SettingItem> settings = null;

        String serviceMethodName = "subscriber-system-settings";

        String requestUrl = HOST_NAME + API_VERSION + "/" + SETTING_CONTROLLER_NAME + "/" +
                serviceMethodName;

        JSONArray jsonArray = getJSONArray(requestUrl);

        if (null != jsonArray) {
            try {
                settings = new ArrayList<SettingItem>();

                int n = jsonArray.length();
                for (int i = 0; i < n; i += 1) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    SettingItem setting = SettingItem.createFromJsonObject(jsonObject);

                    settings.add(setting);
                }
            } catch (Exception ex) {
                settings = null;
            }
        }

        return settings;
    }

    /**
     * POSTs an encrypted filter to the autopayment-history method and returns the parsed reply
     * only on status 200. Filter fields count as unset, and are left out, when dates are null,
     * amounts are zero or less, the bank card text is empty, or cardId is 0. For example,
     * fromAmount 0 with toAmount 500 sends only "toAmount":500.0. selectedDay, subscriberId and
     * showAll are always sent.
     */
    public ApiResponse paymentHistory(PaymentHistoryViewModel model, String appId) {
        ApiResponse response = null;

        try {
            String serviceMethodName = "autopayment-history";

            String requestUrl = HOST_NAME + API_VERSION + "/" + AUTOPAYMENT_CONTROLLER_NAME + "/" +
                    serviceMethodName + "?platform=A";

            JSONObject jsonedPaymentHistoryViewModel = new JSONObject();

            Date date = model.getFromDate();
            if (date != null) {
                jsonedPaymentHistoryViewModel.put("fromDate", dateFormat.format(date));
            }

            date = model.getToDate();
            if (date != null) {
                jsonedPaymentHistoryViewModel.put("toDate", dateFormat.format(date));
            }

            // Any amount at or below zero counts as no bound, so a filter for exactly zero cannot
            // be expressed.
            double parsedValue = model.getFromAmount();
            if (parsedValue > 0) {
                jsonedPaymentHistoryViewModel.put("fromAmount", parsedValue);
            }

            parsedValue = model.getToAmount();
            if (parsedValue > 0) {
                jsonedPaymentHistoryViewModel.put("toAmount", parsedValue);
            }

            jsonedPaymentHistoryViewModel.put("selectedDay", model.getSelectedDay());

            if (!TextUtils.isEmpty(model.getSelectedBankCard()))
                jsonedPaymentHistoryViewModel.put("selectedBankCard", model.getSelectedBankCard());

            jsonedPaymentHistoryViewModel.put("subscriberId", model.getSubscriberId());

            if (model.getCardId() != 0)
                jsonedPaymentHistoryViewModel.put("cardId", model.getCardId());

            jsonedPaymentHistoryViewModel.put("showAll", model.getShowAll());

            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(requestUrl);
            httpPost.setHeader("Authorization", "Bearer " + appId);

            String jsonedAutoPayment = jsonedPaymentHistoryViewModel.toString();
            jsonedAutoPayment = Cryptography.encodeMessage(jsonedAutoPayment,
                    RIJNDAEL_KEY + appId, RIJNDAEL_IV);

            JSONObject jsonedData = new JSONObject();
            jsonedData.put("value", jsonedAutoPayment);

            ByteArrayEntity entity = new ByteArrayEntity(jsonedData.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPost.setEntity(entity);

            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                StatusLine responseStatus = httpResponse.getStatusLine();

                int statusCode = responseStatus.getStatusCode();

                if (statusCode == 200) {
                    JSONObject jsonObject = retreiveJSonFromResponse(httpResponse);

                    response = ApiResponse.createFromJsonObject(jsonObject);

                    // Returning here gives the same value as falling through to the final return.
                    return response;
                } else if (httpResponse.getEntity() != null) {
                    httpResponse.getEntity().consumeContent();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {

        }

        return response;
    }

    /**
     * Encrypted PUT of the full autopayment to update-autopayment, returning the reply only on
     * status 200. The JSON key names, such as paymentSumm, are the wire names and must match the
     * server's field names exactly.
     */
    public ApiResponse updateAutopayment(AutoPayment model, String appId) {
        ApiResponse response = null;

        try {
            String serviceMethodName = "update-autopayment";
            String requestUrl = HOST_NAME + API_VERSION + "/" + AUTOPAYMENT_CONTROLLER_NAME + "/" +
                    serviceMethodName + "?platform=A";

            JSONObject jsonedModel = new JSONObject();

            jsonedModel.put("id", model.getId());
            jsonedModel.put("subscriberId", model.getSubscriberID());
            jsonedModel.put("paymentNumber", model.getPaymentNumber());
            jsonedModel.put("autopayType", model.getAutopayType());
            jsonedModel.put("paymentSumm", model.getPaymentAmount());
            jsonedModel.put("name", model.getName());
            jsonedModel.put("subscriberCTN", model.getSubscriberCTN());
            jsonedModel.put("cardNumber", model.getCardNumber());

            // add detail
            AutoPaymentDetails details = model.getDetails();
            if (null != details) {
                JSONObject jsonedAutopaymentDetails = new JSONObject();

                // The details object repeats the parent id as autopayID rather than taking an id
                // from the details.
                jsonedAutopaymentDetails.put("autopayID", model.getId());
                jsonedAutopaymentDetails.put("payType", details.getPayType());
                jsonedAutopaymentDetails.put("payTypeValue", details.getPayTypeValue());

                jsonedModel.put("details", jsonedAutopaymentDetails);
            }

            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpPut httpPut = new HttpPut(requestUrl);
            httpPut.setHeader("Authorization", "Bearer " + appId);

            String jsonedAutoPayment = jsonedModel.toString();
            jsonedAutoPayment = Cryptography.encodeMessage(jsonedAutoPayment,
                    RIJNDAEL_KEY + appId, RIJNDAEL_IV);

            JSONObject jsonedData = new JSONObject();
            jsonedData.put("value", jsonedAutoPayment);

            ByteArrayEntity entity = new ByteArrayEntity(jsonedData.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPut.setEntity(entity);

            try {
                HttpResponse httpResponse = httpClient.execute(httpPut);
                StatusLine responseStatus = httpResponse.getStatusLine();

                int statusCode = responseStatus.getStatusCode();

                if (statusCode == 200) {
                    JSONObject jsonObject = retreiveJSonFromResponse(httpResponse);

                    response = ApiResponse.createFromJsonObject(jsonObject);
                } else if (httpResponse.getEntity() != null) {
                    httpResponse.getEntity().consumeContent();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Builds exactly the same encrypted body as updateAutopayment; only the method segment
     * differs, create-a-new-autopayment instead of update-autopayment.
     */
    public ApiResponse createAutopayment(AutoPayment model, String appId) {
        ApiResponse response = null;

        try {
            String serviceMethodName = "create-a-new-autopayment";
            String requestUrl = HOST_NAME + API_VERSION + "/" + AUTOPAYMENT_CONTROLLER_NAME + "/" +
                    serviceMethodName + "?platform=A";

            JSONObject jsonedModel = new JSONObject();

            jsonedModel.put("id", model.getId());
            jsonedModel.put("subscriberId", model.getSubscriberID());
            jsonedModel.put("paymentNumber", model.getPaymentNumber());
            jsonedModel.put("autopayType", model.getAutopayType());
            jsonedModel.put("paymentSumm", model.getPaymentAmount());
            jsonedModel.put("name", model.getName());
            jsonedModel.put("subscriberCTN", model.getSubscriberCTN());
            jsonedModel.put("cardNumber", model.getCardNumber());

            // add detail
            AutoPaymentDetails details = model.getDetails();
            if (null != details) {
                JSONObject jsonedAutopaymentDetails = new JSONObject();

                jsonedAutopaymentDetails.put("autopayID", model.getId());
                jsonedAutopaymentDetails.put("payType", details.getPayType());
                jsonedAutopaymentDetails.put("payTypeValue", details.getPayTypeValue());

                jsonedModel.put("details", jsonedAutopaymentDetails);
            }

            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpPut httpPut = new HttpPut(requestUrl);
            httpPut.setHeader("Authorization", "Bearer " + appId);

            String jsonedAutoPayment = jsonedModel.toString();
            jsonedAutoPayment = Cryptography.encodeMessage(jsonedAutoPayment,
                    RIJNDAEL_KEY + appId, RIJNDAEL_IV);

            JSONObject jsonedData = new JSONObject();
            jsonedData.put("value", jsonedAutoPayment);

            ByteArrayEntity entity = new ByteArrayEntity(jsonedData.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPut.setEntity(entity);

            try {
                HttpResponse httpResponse = httpClient.execute(httpPut);
                StatusLine responseStatus = httpResponse.getStatusLine();

                int statusCode = responseStatus.getStatusCode();

                if (statusCode == 200) {
                    JSONObject jsonObject = retreiveJSonFromResponse(httpResponse);

                    response = ApiResponse.createFromJsonObject(jsonObject);
                } else if (httpResponse.getEntity() != null) {
                    httpResponse.getEntity().consumeContent();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * The URL has no method segment: the controller is followed directly by the query, e.g.
     * HOST_NAME + "api/v1/autopayments?subscriberId=7&platform=A".
     */
    public ApiResponse getAutopayments(int subscriberId, String appId) {
        ApiResponse response = null;

        String requestUrl = HOST_NAME + API_VERSION + "/" + AUTOPAYMENT_CONTROLLER_NAME +
                "?subscriberId=" + subscriberId + "&platform=A";

        JSONObject jsonObject = getJsonObject(requestUrl, appId, "GET");

        response = ApiResponse.createFromJsonObject(jsonObject);

        return response;
    }

    /**
     * Pausing and activating share one flow and differ only in the method segment passed in.
     */
    public ApiResponse pauseAutopayment(int autopaymentId, String appId) throws Exception {
        return pauseOrActivateAutoPayment(autopaymentId, appId, "pause-autopayment");
    }

    public ApiResponse activateAutopayment(int autopaymentId, String appId) throws Exception {

        return pauseOrActivateAutoPayment(autopaymentId, appId, "activate-autopayment");
    }

    /**
     * Encrypts the id, POSTs it with a Bearer header and returns the parsed reply only on status
     * 200; a non-200 status gives null. Only JSONException is caught, so I/O errors from execute
     * reach the caller.
     */
    private ApiResponse pauseOrActivateAutoPayment(int autopaymentId, String appId, String methodName) throws Exception {
        ApiResponse response = null;

        String serviceMethodName = methodName;
        String requestUrl = HOST_NAME + API_VERSION + "/" + AUTOPAYMENT_CONTROLLER_NAME + "/" +
                serviceMethodName + "?platform=A";

        String jsonedValueToSend = Integer.toString(autopaymentId);
        jsonedValueToSend = Cryptography.encodeMessage(jsonedValueToSend,
                RIJNDAEL_KEY + appId, RIJNDAEL_IV);

        JSONObject jsonedModel = new JSONObject();

        try {
            jsonedModel.put("value", jsonedValueToSend);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(requestUrl);
            httpPost.setHeader("Authorization", "Bearer " + appId);
            ByteArrayEntity entity = new ByteArrayEntity(jsonedModel.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPost.setEntity(entity);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            StatusLine responseStatus = httpResponse.getStatusLine();

            int statusCode = responseStatus.getStatusCode();

            if (statusCode == 200) {
                JSONObject jsonObject = retreiveJSonFromResponse(httpResponse);

                response = ApiResponse.createFromJsonObject(jsonObject);

                return response;
            } else if (httpResponse.getEntity() != null) {
                httpResponse.getEntity().consumeContent();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same encrypted-id flow as pauseOrActivateAutoPayment, but sent as a PUT to
     * delete-autopayment.
     */
    public ApiResponse deleteAutopayment(int autopaymentId, String appId) throws Exception {
        ApiResponse response = null;

        String serviceMethodName = "delete-autopayment";
        String requestUrl = HOST_NAME + API_VERSION + "/" + AUTOPAYMENT_CONTROLLER_NAME + "/" +
                serviceMethodName + "?platform=A";

        String jsonedValueToSend = Integer.toString(autopaymentId);
        jsonedValueToSend = Cryptography.encodeMessage(jsonedValueToSend,
                RIJNDAEL_KEY + appId, RIJNDAEL_IV);

        JSONObject jsonedModel = new JSONObject();

        try {
            jsonedModel.put("value", jsonedValueToSend);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(requestUrl);
            httpPut.setHeader("Authorization", "Bearer " + appId);
            ByteArrayEntity entity = new ByteArrayEntity(jsonedModel.toString().getBytes("UTF8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPut.setEntity(entity);

            HttpResponse httpResponse = httpClient.execute(httpPut);
            StatusLine responseStatus = httpResponse.getStatusLine();

            int statusCode = responseStatus.getStatusCode();

            if (statusCode == 200) {
                JSONObject jsonObject = retreiveJSonFromResponse(httpResponse);

                response = ApiResponse.createFromJsonObject(jsonObject);

                return response;
            } else if (httpResponse.getEntity() != null) {
                httpResponse.getEntity().consumeContent();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unauthenticated GET. The status code is not checked, so any reply body that parses as a JSON
     * object is returned. Any exception, including a missing entity or a non-object body, is
     * logged under "readJSONFeed" and gives null.
     */
    private JSONObject getJsonObject(String url) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(url);

        JSONObject result = null;

        try {
            HttpResponse response = client.execute(httpGet);

            result = retreiveJSonFromResponse(response);
        } catch (Exception e) {
            Log.d("readJSONFeed", e.toString());
        }

        return result;
    }

    /**
     * Reads the body line by line and parses it as a JSON array. Dropping the line breaks is
     * harmless for valid JSON, because JSON never needs a newline between tokens and cannot hold a
     * raw one inside a string.
     */
    private JSONArray getJSONArray(String url) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(url);

        JSONArray result = null;

        try {
            HttpResponse response = client.execute(httpGet);

            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                // The finally block closes the stream even when reading fails partway; the
                // exception still reaches the outer catch.
                content.close();
            }

            result = new JSONArray(builder.toString());
        } catch (Exception e) {
            Log.d("readJSONFeed", e.toString());
        }

        return result;
    }

    /**
     * Sends an already-built request after adding Content-Type and Bearer headers to it, so the
     * caller's request object is changed. The body is parsed for any status, so a 400 reply with a
     * JSON error body still yields a JSONObject.
     */
    private JSONObject getJsonObject(String appId, HttpUriRequest verb) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();

        verb.setHeader("Content-Type", "application/json");
        verb.setHeader("Authorization", "Bearer " + appId);

        JSONObject result = null;

        try {
            HttpResponse response = client.execute(verb);
            StatusLine statusLine = response.getStatusLine();

            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                content.close();
            }

            result = new JSONObject(builder.toString());
        } catch (Exception e) {
            Log.d("readJSONFeed", e.toString());
        }

        return result;
    }

    /**
     * Builds the request from requestType. The match is exact and case-sensitive ("GET", "PUT" or
     * "POST"); any other value leaves verb null, and the setHeader call then throws
     * NullPointerException outside the try. No body is attached, so PUT and POST carry only the
     * query string.
     */
    private JSONObject getJsonObject(String url, String appId, String requestType) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();

        HttpUriRequest verb = null;

        if (requestType.equals("GET"))
            verb = new HttpGet(url);
        else if (requestType.equals("PUT"))
            verb = new HttpPut(url);
        else if (requestType.equals("POST"))
            verb = new HttpPost(url);

        verb.setHeader("Content-Type", "application/json");
        verb.setHeader("Authorization", "Bearer " + appId);

        JSONObject result = null;

        try {
            HttpResponse response = client.execute(verb);
            StatusLine statusLine = response.getStatusLine();

            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                content.close();
            }

            result = new JSONObject(builder.toString());
        } catch (Exception e) {
            Log.d("readJSONFeed", e.toString());
        }

        return result;
    }

    /**
     * Array counterpart of the three-argument getJsonObject: same verb selection, headers and
     * null-on-failure result, but the body is parsed as a JSONArray.
     */
    private JSONArray getJSONArray(String url, String appId, String requestType) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();

        HttpUriRequest verb = null;

        if (requestType.equals("GET"))
            verb = new HttpGet(url);
        else if (requestType.equals("PUT"))
            verb = new HttpPut(url);
        else if (requestType.equals("POST"))
            verb = new HttpPost(url);

        verb.setHeader("Content-Type", "application/json");
        verb.setHeader("Authorization", "Bearer " + appId);

        JSONArray result = null;

        try {
            HttpResponse response = client.execute(verb);
            StatusLine statusLine = response.getStatusLine();

            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                content.close();
            }

            result = new JSONArray(builder.toString());
        } catch (Exception e) {
            Log.d("readJSONFeed", e.toString());
        }

        return result;
    }

    /**
     * Used by the status-checked call paths after a 200 reply. Returns null instead of throwing
     * when the entity is missing, when reading fails, or when the body is not a JSON object, for
     * example a top-level array.
     */
    private JSONObject retreiveJSonFromResponse(HttpResponse response) {
        JSONObject jsonObject = null;
        try {
            StringBuilder builder = new StringBuilder();

            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                content.close();
            }

            jsonObject = new JSONObject(builder.toString());

        } catch (Exception ex) {
            jsonObject = null;
        }

        return jsonObject;
    }
}
