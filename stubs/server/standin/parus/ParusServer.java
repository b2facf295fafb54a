/*
 * Stand-in for the Parus payment API (no real one can be had here). It listens on 127.0.0.1
 * (default port 18081) under .../api/v1/ and answers the app's calls from the request and an
 * in-memory store loaded from <dataDir>/store.json (subscribers, bank cards, payments,
 * autopayments); nothing is written back. Replies are HTTP 200 with {"status","message","value"};
 * errors carry ErrorCode names. Ciphered values use the app's key literals (ParusCipher). A session
 * token (appId) is issued at sign-in, sign-up and licence acceptance and checked from
 * "Authorization: Bearer". Text messages the service would send are printed and kept (lastSms, outbox).
 */
package standin.parus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParusServer {
    public static final int PORT = 18081;

    // Key literals exactly as the app's code names them.
    static final String REQUEST_KEY = "RIJNDAEL_KEY_PLACEHOLDER", REQUEST_IV = "RIJNDAEL_IV_PLACEHOLDER";
    static final String SIGN_IN_KEY = "SIGN_IN_KEY_PLACEHOLDER";
    static final String APP_ID = "APP_ID_PLACEHOLDER", SUBSCRIBER_IV = "IV_PLACEHOLDER";
    static final String SIGN_IN_REPLY_KEY = "C_KEY_PLACEHOLDER", SIGN_UP_REPLY_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    static final String LIST_KEY = "CRYPT_KEY_PART_PLACEHOLDER", LIST_IV = "IV Android 123123 9203213";
    static final String BALANCE_KEY = "CIPHER_KEY_PLACEHOLDER", BALANCE_IV = "CIPHER_IV_PLACEHOLDER";
    static final String CARD_KEY = "CARD_KEY_PLACEHOLDER", CARD_IV = "CARD_IV_PLACEHOLDER";

    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A signed-in app: verified once the password is confirmed; codeOk after a security-code check. */
    private static class Session {
        final int subscriberId;
        boolean verified, codeOk;

        Session(int subscriberId, boolean verified) {
            this.subscriberId = subscriberId;
            this.verified = verified;
        }
    }

    private final JsonObject settings;
    private final JsonArray languages;
    private final List<JsonObject> subscribers, cards, payments, autopayments;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<String>> sms = new HashMap<>();
    /** Every text message "sent", "SMS to <ctn>: <text>", oldest first (the start delivers them). */
    public final List<String> outbox = java.util.Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    private ParusServer(File dataDir) throws IOException {
        JsonObject store;
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "store.json").toPath()), StandardCharsets.UTF_8)) {
            store = JsonParser.parseReader(in).getAsJsonObject();
        }
        settings = store.getAsJsonObject("settings");
        languages = store.getAsJsonArray("languages");
        subscribers = list(store, "subscribers");
        cards = list(store, "cards");
        payments = list(store, "payments");
        autopayments = list(store, "autopayments");
    }

    public static ParusServer start(int port, File dataDir) throws IOException {
        ParusServer parus = new ParusServer(dataDir);
        parus.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        parus.server.createContext("/", parus::serve);
        parus.server.start();
        return parus;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The last text message "sent" to this number, or null. */
    public synchronized String lastSms(String ctn) {
        List<String> texts = sms.get(ctn);
        return texts == null ? null : texts.get(texts.size() - 1);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data/parus");
        start(port, dir);
        System.out.println("Parus stand-in on http://127.0.0.1:" + port + "/parusapi/ (data " + dir + ")");
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getRawPath();
            int at = path.indexOf("/api/v1/");
            String route = at < 0 ? "" : path.substring(at + 8);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) in.write(buffer, 0, n);
            JsonElement reply;
            synchronized (this) {
                reply = answer(route, query, token, new String(in.toByteArray(), StandardCharsets.UTF_8));
            }
            if (reply == null) {
                code = 404;
                body = "{\"status\":\"1\",\"message\":\"AnyError\"}";
            } else {
                body = reply.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "{\"status\":\"1\",\"message\":\"AnyError\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String route, Map<String, String> q, String token, String body) {
        switch (route) {
            case "localization/languages":
                return languages;
            case "account/signin":
                return signIn(q);
            case "account/signup":
                return signUp(JsonParser.parseString(body).getAsJsonObject());
            case "account/forget-sk":
                return sendPassword(q.get("login"));
            case "account/generate-temp-password":
                return sendPassword(q.get("ctn"));
            default:
        }
        Session session = token == null ? null : sessions.get(token);
        JsonObject sub = session == null ? null : byId(subscribers, session.subscriberId);
        String id = q.get("subscriberId");
        if (sub == null || (id != null && !id.equals(str(sub, "id")))) return reply("1", "SubscriberNotFound", null);
        if (route.equals("account/password-verification")) return verifyPassword(session, sub, q);
        if (route.equals("account/license-agreement")) return acceptLicence(token, session, sub);
        // Everything else needs a confirmed password and the licence accepted.
        if (!session.verified || !sub.get("licenseAccepted").getAsBoolean()) return reply("1", "SubscriberNotActive", null);
        String value = body.isEmpty() ? null : ParusCipher.decode(str(JsonParser.parseString(body).getAsJsonObject(), "value"), REQUEST_KEY + token, REQUEST_IV);
        if (!body.isEmpty() && value == null) return reply("1", "UnSuccessfullEncrypt", null);
        int subId = sub.get("id").getAsInt();
        switch (route) {
            case "cards/user-cards": {
                JsonArray list = new JsonArray();
                for (JsonObject card : cardsOf(subId)) list.add(cardJson(card));
                return reply("0", null, ParusCipher.encode(list.toString(), LIST_KEY + token, LIST_IV));
            }
            case "cards/check-out-balance-string": {
                JsonObject card = ownCard(subId, q.get("id"));
                if (card == null) return reply("1", "BankCardNotFound", null);
                if ("1".equals(q.get("option"))) {
                    text(str(sub, "ctn"), "Card *" + str(card, "number").substring(12) + " balance: " + balance(card));
                    return reply("0", null, null);
                }
                return reply("0", null, ParusCipher.encode(balance(card), BALANCE_KEY + token, BALANCE_IV));
            }
            case "cards/make-bank-card-default": {
                JsonObject card = ownCard(subId, value);
                if (card == null) return reply("1", "BankCardNotFound", null);
                for (JsonObject c : cardsOf(subId)) c.addProperty("main", c == card);
                return reply("0", null, null);
            }
            case "cards/delete-bank-card":
                return deleteCard(token, sub, ownCard(subId, value));
            case "cards/add-a-new-bank-card":
                return addCard(sub, JsonParser.parseString(value).getAsJsonObject());
            case "payments/security-code-verification":
                return checkSecurityCode(session, sub, value);
            case "payments/perform-payment":
                return pay(session, sub, JsonParser.parseString(value).getAsJsonObject());
            case "service/modify-security-code":
                return changeSecurityCode(sub, JsonParser.parseString(value).getAsJsonObject());
            case "service/modify-susbcriber-status":
                return changeStatus(sub, q.get("status"));
            case "autopayments": {
                JsonArray list = new JsonArray();
                for (JsonObject ap : autopayments) {
                    if (ap.get("subscriberId").getAsInt() == subId && ap.get("statusID").getAsInt() != 9) list.add(autopaymentJson(ap));
                }
                return reply("0", null, ParusCipher.encode(list.toString(), LIST_KEY + token, LIST_IV));
            }
            case "autopayments/create-a-new-autopayment":
            case "autopayments/update-autopayment":
                return saveAutopayment(sub, JsonParser.parseString(value).getAsJsonObject(), route.endsWith("create-a-new-autopayment"));
            case "autopayments/pause-autopayment":
            case "autopayments/activate-autopayment":
            case "autopayments/delete-autopayment": {
                JsonObject ap = ownAutopayment(subId, value);
                if (ap == null) return reply("1", "AutoPaymentNotFound", null);
                ap.addProperty("statusID", route.endsWith("pause-autopayment") ? 2 : route.endsWith("activate-autopayment") ? 1 : 9);
                return reply("0", null, null);
            }
            case "autopayments/autopayment-history":
                return history(token, subId, JsonParser.parseString(value).getAsJsonObject());
            default:
                return null;
        }
    }

    // ---- account ----

    private JsonObject signIn(Map<String, String> q) {
        String plain = ParusCipher.decode(q.get("edata"), SIGN_IN_KEY, REQUEST_IV);
        if (plain == null) return reply("3", null, null);
        // The app's login JSON ends with ", }".
        JsonObject login = JsonParser.parseString(plain.replaceFirst(",\\s*}\\s*$", "}")).getAsJsonObject();
        JsonObject sub = byCtn(str(login, "login"));
        String password = str(login, "password");
        if (sub == null || password == null || !(password.equals(str(sub, "password")) || password.equals(str(sub, "tempPassword")))) {
            return reply("3", null, null);
        }
        String status = str(sub, "statusID");
        if (status.equals("P") || status.equals("T")) return reply(status, null, null);
        for (JsonElement lang : languages) {
            if (str(lang.getAsJsonObject(), "IsoCode").equals(q.get("lang"))) sub.add("uILangID", lang.getAsJsonObject().get("Id"));
        }
        // "0" only for a confirmed password and an accepted licence; else "2": the app asks to
        // confirm the password, then shows the licence agreement while it is not accepted.
        boolean ready = status.equals("3") && password.equals(str(sub, "password")) && sub.get("licenseAccepted").getAsBoolean();
        return reply(ready ? "0" : "2", newSession(sub, ready),
                ParusCipher.encode(subscriberJson(sub).toString(), SIGN_IN_REPLY_KEY + APP_ID, SUBSCRIBER_IV));
    }

    private JsonObject signUp(JsonObject form) {
        String ctn = str(form, "ctn");
        if (ctn == null || !ctn.matches("998\\d{9}")) return reply("1", "CTNNotValid", null);
        if (byCtn(ctn) != null) return reply("1", "SubscriberAlreadyExist", null);
        JsonObject sub = byField(subscribers, "ctn", ctn); // an unsubscribed number registers again
        String error = cardError(str(form, "bankCard"), str(form, "expireDate"), sub == null ? nextId(subscribers) : sub.get("id").getAsInt());
        if (error != null) return reply("1", error, null);
        if (sub == null) {
            sub = new JsonObject();
            sub.addProperty("id", nextId(subscribers));
            sub.addProperty("ctn", ctn);
            subscribers.add(sub);
        }
        JsonObject card = byField(cards, "number", str(form, "bankCard"));
        link(card, sub.get("id").getAsInt(), true);
        String password = digits(6), code = digits(4);
        sub.addProperty("statusID", "1");
        sub.remove("password");
        sub.addProperty("tempPassword", password);
        sub.addProperty("securityCode", code);
        sub.addProperty("licenseAccepted", false);
        sub.remove("licenseAcceptedDate");
        sub.addProperty("regDate", format(new Date()));
        sub.addProperty("sKEnterAttemptCount", 0);
        sub.remove("lastFailedAttemptDate");
        text(ctn, "Login: " + ctn + " Password: " + password + " Security code: " + code);
        return reply("2", newSession(sub, false),
                ParusCipher.encode(subscriberJson(sub).toString(), SIGN_UP_REPLY_KEY + APP_ID, SUBSCRIBER_IV));
    }

    /** forget-sk and generate-temp-password: a new temporary password by text message. */
    private JsonObject sendPassword(String ctn) {
        JsonObject sub = byCtn(ctn);
        if (sub == null) return reply("1", "SubscriberNotFound", null);
        String status = str(sub, "statusID");
        if (status.equals("P") || status.equals("T")) return reply("1", "BadStatus", status);
        String password = digits(6);
        sub.addProperty("tempPassword", password);
        text(ctn, "Login: " + ctn + " Password: " + password);
        return reply("0", null, null);
    }

    /** Accepts the pending temporary password (which then becomes the password) or the current one. */
    private JsonObject verifyPassword(Session session, JsonObject sub, Map<String, String> q) {
        String password = q.get("password");
        if (!str(sub, "ctn").equals(q.get("ctn"))) return reply("1", "SubscriberNotFound", null);
        if (password != null && password.equals(str(sub, "tempPassword"))) {
            sub.addProperty("password", password);
            sub.remove("tempPassword");
            if (str(sub, "statusID").equals("1")) sub.addProperty("statusID", "3");
        } else if (password == null || !password.equals(str(sub, "password"))) {
            return reply("1", "SecretCodeWrong", null);
        }
        session.verified = true;
        return reply("0", null, null);
    }

    private JsonObject acceptLicence(String token, Session session, JsonObject sub) {
        if (!session.verified) return reply("1", "SubscriberNeedConfirmSK", null);
        sub.addProperty("licenseAccepted", true);
        sub.addProperty("licenseAcceptedDate", format(new Date()));
        sessions.remove(token);
        return reply("0", newSession(sub, true), null);
    }

    // ---- cards ----

    private JsonObject deleteCard(String token, JsonObject sub, JsonObject card) {
        int subId = sub.get("id").getAsInt();
        if (card == null) return reply("1", "BankCardNotFound", null);
        List<JsonObject> own = cardsOf(subId);
        if (own.size() <= 1) return reply("1", "AnyError", null);
        link(card, 0, false);
        own.remove(card);
        JsonObject main = mainCard(subId);
        if (main == null) {
            main = own.get(0);
            main.addProperty("main", true);
        }
        for (JsonObject ap : autopayments) {
            if (ap.get("subscriberId").getAsInt() == subId && str(card, "number").equals(str(ap, "cardNumber"))) {
                ap.addProperty("cardNumber", str(main, "number"));
            }
        }
        return reply("0", null, ParusCipher.encode(str(main, "number"), CARD_KEY + token, CARD_IV));
    }

    private JsonObject addCard(JsonObject sub, JsonObject form) {
        int subId = sub.get("id").getAsInt();
        String error = cardError(str(form, "cardNumber"), str(form, "expirationDate"), subId);
        if (error != null) return reply("1", error, null);
        JsonObject card = byField(cards, "number", str(form, "cardNumber"));
        link(card, subId, mainCard(subId) == null);
        return reply("0", null, str(card, "id"));
    }

    /** The card must be known to the bank, match its expiry month, be valid and be nobody else's. */
    private String cardError(String number, String expiry, int subId) {
        JsonObject card = number == null ? null : byField(cards, "number", number);
        // Whether a card is known and free is decided only from the in-memory cards list loaded
        // from store.json, and no card system is asked. The expiry is compared as text in the form
        // "yyyy-MM". For example, a stored "2025-03" accepts a sent "2025-03-31T00:00:00". A
        // stored expiry earlier than the current month, such as "2024-12" against "2025-01", fails
        // the string comparison and gives BankCardExpDateNotValid.
        if (card == null) return "BankCardNotExistInEOPC";
        if (expiry != null && !expiry.startsWith(str(card, "expiry"))) return "EOPCWrongCardExpire";
        if (str(card, "expiry").compareTo(new SimpleDateFormat("yyyy-MM").format(new Date())) < 0) return "BankCardExpDateNotValid";
        int owner = card.get("subscriberId").getAsInt();
        if (owner == subId) return "NotUniqueValue";
        return owner != 0 ? "NotUniqueBankCard" : null;
    }

    private void link(JsonObject card, int subId, boolean main) {
        card.addProperty("subscriberId", subId);
        card.addProperty("main", main);
        card.addProperty("added", format(new Date()));
    }

    // ---- payments ----

    private JsonObject checkSecurityCode(Session session, JsonObject sub, String code) {
        int max = settings.get("codeAttempts").getAsInt();
        int attempts = sub.has("sKEnterAttemptCount") ? sub.get("sKEnterAttemptCount").getAsInt() : 0;
        Date failed = sub.has("lastFailedAttemptDate") ? parse(str(sub, "lastFailedAttemptDate")) : null;
        if (attempts >= max && failed != null) {
            if (failed.getTime() + settings.get("blockMinutes").getAsLong() * 60000 > System.currentTimeMillis()) {
                return reply("1", "SecurityCodeTemporarilyBlocked", null);
            }
            attempts = 0;
        }
        if (code != null && code.equals(str(sub, "securityCode"))) {
            sub.addProperty("sKEnterAttemptCount", 0);
            sub.remove("lastFailedAttemptDate");
            session.codeOk = true;
            return reply("0", null, null);
        }
        sub.addProperty("sKEnterAttemptCount", ++attempts);
        sub.addProperty("lastFailedAttemptDate", format(new Date()));
        return reply("1", attempts >= max ? "SecurityCodeTemporarilyBlocked" : "WrongSecurityCodeMessage", null);
    }

    /** Failures use the names DataHelper.getPaymentMessage compares (status must stay numeric). */
    private JsonObject pay(Session session, JsonObject sub, JsonObject form) {
        // Once the checks pass, the payment only lowers the stored card balance and appends a
        // record whose paymentStatus is always 1. Nothing reaches the target number, and no
        // payment is left pending or fails afterwards. The new balance is rounded to cents: 100.00
        // minus 33.335 leaves 66.665, which is stored as 66.67.
        int subId = sub.get("id").getAsInt();
        String status = str(sub, "statusID"), target = str(form, "targetNumber");
        double amount = form.get("amount").getAsDouble();
        if (status.equals("P")) return reply("1", "SubscriberOnPause", null);
        if (!status.equals("3")) return reply("1", "SubscriberNotActive", null);
        if (amount < settings.get("minAmount").getAsDouble()) return reply("1", "AmountMustBeGreaterMessage", null);
        if (amount > settings.get("maxAmount").getAsDouble()) return reply("1", "AmountMustBeLessMessage", null);
        if (target == null || !target.matches("\\d{5,12}")) return reply("1", "ESPPWrongPhoneNumber", null);
        JsonObject card = byField(cards, "number", str(form, "paymentBankCard"));
        if (card == null) return reply("1", "BankCardNotFound", null);
        if (card.get("subscriberId").getAsInt() != subId) return reply("1", "BankCardOwnerWrong", null);
        double left = card.get("balance").getAsDouble() - amount;
        if (left < 0) return reply("1", "BankCardInsufficientFunds", null);
        card.addProperty("balance", Math.round(left * 100) / 100.0);
        int autoPayId = 0;
        // Autopayments never run on their own schedule here. A payment is booked as an autopayment
        // only when it directly follows a successful security-code check in the same session and
        // matches an active autopayment's number and sum. If several match, the last one in the
        // list gives autoPayID, and the flag is cleared after that one payment.
        if (session.codeOk) { // a payment confirmed by the security code runs one of the autopayments
            session.codeOk = false;
            for (JsonObject ap : autopayments) {
                if (ap.get("subscriberId").getAsInt() == subId && ap.get("statusID").getAsInt() == 1
                        && target.equals(str(ap, "paymentNumber")) && ap.get("paymentSumm").getAsDouble() == amount) {
                    autoPayId = ap.get("id").getAsInt();
                }
            }
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("id", nextId(payments));
        payment.addProperty("subscriberId", subId);
        payment.addProperty("targetNumber", target);
        payment.addProperty("performedDate", format(new Date()));
        payment.addProperty("amount", amount);
        payment.addProperty("paymentStatus", 1);
        payment.addProperty("paymentBankCard", str(card, "number"));
        payment.addProperty("autoPayID", autoPayId);
        payments.add(payment);
        return reply("0", null, str(payment, "id"));
    }

    private JsonObject history(String token, int subId, JsonObject filter) {
        Date from = parse(str(filter, "fromDate")), to = parse(str(filter, "toDate"));
        if (filter.get("selectedDay").getAsInt() == 1) { // own dates: whole days
            from = dayStart(from, 0);
            to = new Date(dayStart(to, 1).getTime() - 1);
        }
        double min = filter.has("fromAmount") ? filter.get("fromAmount").getAsDouble() : 0;
        double max = filter.has("toAmount") ? filter.get("toAmount").getAsDouble() : Double.MAX_VALUE;
        String card = str(filter, "selectedBankCard");
        boolean all = filter.get("showAll").getAsBoolean();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : payments) {
            Date when = parse(str(p, "performedDate"));
            double amount = p.get("amount").getAsDouble();
            if (p.get("subscriberId").getAsInt() == subId && !when.before(from) && !when.after(to) && amount >= min && amount <= max
                    && (card == null || card.equals(str(p, "paymentBankCard"))) && (all || p.get("autoPayID").getAsInt() > 0)) {
                found.add(p);
            }
        }
        found.sort((a, b) -> str(b, "performedDate").compareTo(str(a, "performedDate")));
        JsonArray list = new JsonArray();
        for (JsonObject p : found) {
            JsonObject item = p.deepCopy();
            item.remove("subscriberId");
            item.addProperty("paymentOwner", str(byId(subscribers, subId), "ctn"));
            list.add(item);
        }
        return reply("0", null, ParusCipher.encode(list.toString(), LIST_KEY + token, LIST_IV));
    }

    // ---- autopayments ----

    private JsonObject saveAutopayment(JsonObject sub, JsonObject form, boolean create) {
        int subId = sub.get("id").getAsInt();
        JsonObject ap = create ? new JsonObject() : ownAutopayment(subId, str(form, "id"));
        if (ap == null) return reply("1", "AutoPaymentNotFound", null);
        String number = str(form, "paymentNumber");
        int type = form.get("autopayType").getAsInt();
        double amount = form.get("paymentSumm").getAsDouble();
        if (str(sub, "statusID").equals("P")) return reply("1", "SubscriberOnPause", null);
        if (number == null || number.isEmpty()) return reply("1", "PayNumberEmpty", null);
        if (amount < settings.get("minAmount").getAsDouble()) return reply("1", "AmmountMustBeGreaterMessage", null);
        if (amount > settings.get("maxAmount").getAsDouble()) return reply("1", "AmmountMustBeLessMessage", null);
        for (JsonObject other : autopayments) {
            if (other != ap && other.get("subscriberId").getAsInt() == subId && other.get("statusID").getAsInt() != 9
                    && number.equals(str(other, "paymentNumber")) && other.get("autopayType").getAsInt() == type) {
                return reply("1", type == 0 ? "TryCreateDoubleAutoPaymentByBalance" : "TryCreateDoubleAutoPaymentByPeriod", null);
            }
        }
        if (create) {
            ap.addProperty("id", nextId(autopayments));
            ap.addProperty("subscriberId", subId);
            ap.addProperty("statusID", 1);
            autopayments.add(ap);
        }
        JsonObject details = type == 1 && form.has("details") ? form.getAsJsonObject("details") : null;
        ap.addProperty("paymentNumber", number);
        ap.addProperty("autopayType", type);
        ap.addProperty("paymentSumm", amount);
        ap.addProperty("name", str(form, "name"));
        JsonObject main = mainCard(subId);
        ap.addProperty("cardNumber", form.has("cardNumber") ? str(form, "cardNumber") : main == null ? null : str(main, "number"));
        ap.addProperty("payType", details == null ? 0 : details.get("payType").getAsInt());
        ap.remove("payTypeValue");
        if (details != null && details.has("payTypeValue")) ap.add("payTypeValue", details.get("payTypeValue"));
        ap.addProperty("since", format(new Date()));
        return reply("0", format(nextPayDate(ap)), create ? str(ap, "id") : null);
    }

    /** 0 threshold: checked daily; 1 monthly on day N; 2 weekly; 3 every N days; 4 once, N days on. */
    private Date nextPayDate(JsonObject ap) {
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dayStart(parse(str(ap, "since")), 0));
        int n = 1;
        try {
            n = Math.max(1, Integer.parseInt(str(ap, "payTypeValue")));
        } catch (Exception e) {
            // weekly and threshold carry no value
        }
        switch (ap.get("payType").getAsInt()) {
            case 1:
                c.set(Calendar.DAY_OF_MONTH, 1);
                while (true) {
                    Calendar day = (Calendar) c.clone();
                    day.set(Calendar.DAY_OF_MONTH, Math.min(n, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    if (day.getTime().after(now)) return day.getTime();
                    c.add(Calendar.MONTH, 1);
                }
            case 2:
            case 3:
                do {
                    c.add(Calendar.DATE, ap.get("payType").getAsInt() == 2 ? 7 : n);
                } while (!c.getTime().after(now));
                return c.getTime();
            case 4:
                c.add(Calendar.DATE, n);
                return c.getTime();
            default:
                return dayStart(now, 1);
        }
    }

    // ---- settings ----

    private JsonObject changeSecurityCode(JsonObject sub, JsonObject form) {
        String current = str(form, "currentSecurityCode"), next = str(form, "newSecurityCode");
        if (!str(sub, "id").equals(str(form, "subscriberId"))) return reply("1", "SubscriberNotFound", null);
        if (current == null || !current.equals(str(sub, "securityCode"))) return reply("1", "SecretCodeWrong", null);
        if (next == null || next.isEmpty()) return reply("1", "NewSecretCodeEmpty", null);
        if (!next.equals(str(form, "confirmedSecurityCode"))) return reply("1", "ConfirmedSCDonotMatchMessage", null);
        if (next.equals(current)) return reply("1", "NewSecretCodeIsSame", null);
        sub.addProperty("securityCode", next);
        return reply("0", null, null);
    }

    /** P pauses, 3 restarts, 9 unsubscribes (cards freed, autopayments deleted, sessions closed). */
    private JsonObject changeStatus(JsonObject sub, String status) {
        if (!"P".equals(status) && !"3".equals(status) && !"9".equals(status)) return reply("1", "AnyError", null);
        int subId = sub.get("id").getAsInt();
        sub.addProperty("statusID", status);
        if (status.equals("9")) {
            for (JsonObject card : cardsOf(subId)) link(card, 0, false);
            for (JsonObject ap : autopayments) {
                if (ap.get("subscriberId").getAsInt() == subId) ap.addProperty("statusID", 9);
            }
            sessions.values().removeIf(s -> s.subscriberId == subId);
        }
        return reply("0", null, null);
    }

    // ---- JSON the app reads ----

    private JsonObject subscriberJson(JsonObject sub) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"id", "ctn", "statusID", "regDate", "licenseAccepted", "licenseAcceptedDate", "uILangID",
                "sKEnterAttemptCount", "lastFailedAttemptDate"}) {
            if (sub.has(key)) o.add(key, sub.get(key));
        }
        JsonObject main = mainCard(sub.get("id").getAsInt());
        if (main != null) o.addProperty("bankCard", str(main, "number"));
        return o;
    }

    private JsonObject cardJson(JsonObject card) {
        JsonObject o = new JsonObject();
        o.add("id", card.get("id"));
        o.addProperty("cardStatus", 1);
        o.add("dateCreated", card.get("added"));
        o.add("cardNumber", card.get("number"));
        o.add("bankName", card.get("bank"));
        o.addProperty("expirationDate", str(card, "expiry") + "-01T00:00:00");
        o.add("subscriberId", card.get("subscriberId"));
        o.addProperty("balance", balance(card));
        return o;
    }

    private JsonObject autopaymentJson(JsonObject ap) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"id", "subscriberId", "paymentNumber", "autopayType", "paymentSumm", "name", "statusID", "cardNumber"}) {
            o.add(key, ap.get(key));
        }
        o.addProperty("subscriberCTN", str(byId(subscribers, ap.get("subscriberId").getAsInt()), "ctn"));
        JsonObject details = new JsonObject();
        details.add("id", ap.get("id"));
        details.add("autopayID", ap.get("id"));
        details.add("payType", ap.get("payType"));
        if (ap.has("payTypeValue")) details.add("payTypeValue", ap.get("payTypeValue"));
        details.addProperty("payDate", format(nextPayDate(ap)));
        o.add("details", details);
        return o;
    }

    private String balance(JsonObject card) {
        return String.format(Locale.US, "%.2f %s", card.get("balance").getAsDouble(), str(settings, "currency"));
    }

    // ---- store helpers ----

    private JsonObject byCtn(String ctn) {
        for (JsonObject s : subscribers) {
            if (str(s, "ctn").equals(ctn) && !str(s, "statusID").equals("9")) return s;
        }
        return null;
    }

    private List<JsonObject> cardsOf(int subId) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject card : cards) {
            if (card.get("subscriberId").getAsInt() == subId) own.add(card);
        }
        return own;
    }

    private JsonObject mainCard(int subId) {
        for (JsonObject card : cardsOf(subId)) {
            if (card.has("main") && card.get("main").getAsBoolean()) return card;
        }
        return null;
    }

    private JsonObject ownCard(int subId, String id) {
        JsonObject card = byField(cards, "id", id);
        return card != null && card.get("subscriberId").getAsInt() == subId ? card : null;
    }

    private JsonObject ownAutopayment(int subId, String id) {
        JsonObject ap = byField(autopayments, "id", id);
        return ap != null && ap.get("subscriberId").getAsInt() == subId && ap.get("statusID").getAsInt() != 9 ? ap : null;
    }

    /**
     * Tokens are 32 random decimal digits kept only in this map and never expire. A token is
     * dropped only when the licence is accepted, which swaps it for a new verified one, or when
     * the subscriber unsubscribes with status 9. A restart therefore forgets every token.
     */
    private String newSession(JsonObject sub, boolean verified) {
        String token = digits(32);
        sessions.put(token, new Session(sub.get("id").getAsInt(), verified));
        return token;
    }

    /**
     * No message leaves the process. Besides the printed line, the text is kept in two places: per
     * number in sms, which lastSms reads, and as one formatted line in outbox.
     */
    private void text(String ctn, String message) {
        sms.computeIfAbsent(ctn, k -> new ArrayList<>()).add(message);
        outbox.add("SMS to " + ctn + ": " + message);
        System.out.println("[parus sms to " + ctn + "] " + message);
    }

    private static JsonObject byId(List<JsonObject> items, int id) {
        return byField(items, "id", Integer.toString(id));
    }

    private static JsonObject byField(List<JsonObject> items, String key, String value) {
        for (JsonObject item : items) {
            if (value != null && value.equals(str(item, key))) return item;
        }
        return null;
    }

    private static int nextId(List<JsonObject> items) {
        int max = 0;
        for (JsonObject item : items) max = Math.max(max, item.get("id").getAsInt());
        return max + 1;
    }

    /** Reads a store list; a date in it may be given relative to the start ("-3d", "+10d"). */
    private static List<JsonObject> list(JsonObject store, String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : store.getAsJsonArray(name)) {
            JsonObject item = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                Matcher m = Pattern.compile("([+-]\\d+)d").matcher(field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : "");
                if (m.matches()) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, Integer.parseInt(m.group(1)));
                    field.setValue(new JsonPrimitive(format(c.getTime())));
                }
            }
            items.add(item);
        }
        return items;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject reply(String status, String message, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) o.addProperty("message", message);
        if (value != null) o.addProperty("value", value);
        return o;
    }

    private static String digits(int count) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    private static String format(Date date) {
        return new SimpleDateFormat(DATE).format(date);
    }

    /** Dates as the app sends them (yyyy-MM-dd'T'HH:mm:ss.SSSZ) or as this stand-in writes them. */
    private static Date parse(String text) {
        for (String pattern : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", DATE}) {
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (Exception e) {
                // next pattern
            }
        }
        throw new IllegalArgumentException("date " + text);
    }

    private static Date dayStart(Date date, int addDays) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, addDays);
        return c.getTime();
    }

    /** The app sends query values as they are (only edata is URL-encoded): decode %XX, keep '+'. */
    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), percent(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String percent(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] bytes = String.valueOf(ch).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
