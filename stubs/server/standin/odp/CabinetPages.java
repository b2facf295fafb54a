/*
 * Stand-in for the cabinet ("personal account") part of the operator's ODP server: the lk*.aspx
 * pages, installed by OdpStandIn. Cabinet requests carry their parameters ciphered in "edata" and get
 * Base64 of the ciphered XML back: AES-128-CBC, key = first 16 bytes of SHA-256(key part + app id),
 * iv = first 16 bytes of SHA-256(iv string), plaintext = int32 LE length + data + zero padding (as the
 * app's Rijndael/Encoder do it). The app's classes use several key strings; each request is tried
 * with every family and answered in the one that decrypted it. Subscribers come from
 * stubs/data/odp/subscribers.json and every change lives in memory; notification switches live in
 * OdpStandIn's per-app state. SMS and mail the real server would send are printed and kept in OUTBOX.
 */
package standin.odp;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every page handler runs under this object's lock, so the subscriber list, the session map and
 * the random generator are only touched by one request at a time.
 */
public class CabinetPages {
    /** Key part (followed by the app id) and iv string of each family, with the classes using it. */
    static final String[][] FAMILIES = {
            {"CRYPT_KEY_PART_PLACEHOLDER", "IV Android 123123 9203213"}, // A: BaseCabinetLoader and its loaders
            {"<KEY_PLACEHOLDER>", "<IV_PLACEHOLDER>"},                    // B: ManageServiceTask (lkserv)
            {"<CRYPT_KEY_PART>", "<CRYPT_IV>"},                           // C: RijndaelParser, CipherUrlCreator
            {"YOUR_CIPHER_KEY", "YOUR_CIPHER_IV"},                        // D: BalanceUpdateReceiver (lkinfo)
            {"ENCODER_KEY_PLACEHOLDER", "ENCODER_IV_PLACEHOLDER"},        // E: SyncAdapter (LogVisit ctn)
    };
    /**
     * A decrypted text is accepted only if it reads as name=value pairs joined by "&", such as
     * "u=992900000001&p=1234". Decrypting with a wrong family gives bytes that almost never fit,
     * so the next family is tried.
     */
    private static final Pattern QUERY = Pattern.compile("[A-Za-z]\\w*=[\\w%+*.\\-]*(&[A-Za-z]\\w*=[\\w%+*.\\-]*)*");
    /**
     * The answer every password-checked page gives when u and p do not match a subscriber.
     */
    private static final String DENIED = err(6, "Wrong login or password");

    /** SMS and mail the server "sent", newest last (e.g. "SMS to 992900000001: Login: ..."). */
    public static final List<String> OUTBOX = Collections.synchronizedList(new ArrayList<String>());

    // ---- store (subscribers.json) ----
    static class Balance { String code, title, type, bnum, expiration, value; }
    /**
     * Gson builds these classes through their no-argument constructors, so the field defaults here
     * (empty command strings, currency "TJS", a session of 3600 seconds) stay in force when
     * subscribers.json leaves a field out.
     */
    static class Acc { String code, title, type, resetDate, value; }
    /**
     * Type 2 marks a tariff; serv lets only one tariff be on and refuses to switch a tariff off.
     * bnon and bnoff are the commands that switch the service on and off.
     */
    static class Service {
        int type; String soc, title, bnon = "", bnoff = "", ussd = "", fullPrice, details, expiration;
        double price; boolean enabled, on;
    }
    /**
     * A call is dated daysAgo days before today's midnight, so the call details never go stale.
     */
    static class Call { int daysAgo; String time, number, kind, amount; double cost; }
    static class Sub {
        String login, password, msisdn, name, state, type, email = "", currency = "TJS";
        String newsEmail, newsStart, detailPassword, pendingEmail, pendingCode;
        double balance, lowLimit; int session = 3600;
        List<Balance> balances = new ArrayList<>();
        List<Acc> accumulators = new ArrayList<>();
        List<Service> services = new ArrayList<>();
        List<Call> calls = new ArrayList<>();
        List<String> orders = new ArrayList<>();
    }
    /**
     * The whole subscribers.json: a single "subscribers" array.
     */
    static class Data { List<Sub> subscribers; }

    private final OdpServer server;
    private final List<Sub> subs;
    /**
     * Maps "app|login" to the time in milliseconds when the session ends. authorize fills it and
     * logOut reads and clears it; no other page looks at it.
     */
    private final Map<String, Long> sessions = new HashMap<>();
    private final Random random = new Random();

    CabinetPages(OdpServer server, List<Sub> subs) {
        this.server = server;
        this.subs = subs;
    }

    interface Page {
        String answer(OdpServer.Request q);
    }

    /**
     * Any failure to open or parse subscribers.json throws, so no cabinet page is registered from
     * a half-read store.
     */
    public static void install(OdpServer server) {
        Data data;
        try (Reader in = new InputStreamReader(new FileInputStream(new File(server.dataDir, "subscribers.json")),
                StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read subscribers.json", e);
        }
        CabinetPages c = new CabinetPages(server, data.subscribers);
        c.cipher(server, "lk_Authorize", c::authorize);
        // lkinfo has no method of its own: it checks u and p here and then builds the account XML.
        c.cipher(server, "lkinfo", q -> { Sub s = c.auth(q); return s == null ? DENIED : c.info(s); });
        c.cipher(server, "lk_logOut", c::logOut);
        c.cipher(server, "lkserv", c::serv);
        c.cipher(server, "lkconfset", c::changePassword);
        c.cipher(server, "lkRequestPwd", c::requestPassword);
        c.cipher(server, "lkSendPwd", c::sendDetailPassword);
        c.cipher(server, "lkCheckPwd", c::checkDetailPassword);
        c.cipher(server, "lkDetalization", c::detalization);
        c.cipher(server, "lkSignNews", c::signNews);
        c.cipher(server, "lkEmailCode", c::emailCode);
        c.cipher(server, "lkEmailCheck", c::emailCheck);
        c.cipher(server, "lkUpdateNotifType", c::updateNotifType);
    }

    /** Registers a ciphered page: edata is opened with the family that fits, the answer sealed with it. */
    private void cipher(OdpServer server, String action, Page page) {
        // Each action is served as "<action>.aspx".
        server.handle(action + ".aspx", r -> {
            // A missing app id counts as empty, so the key is then the family's key part alone.
            String app = r.get("app") == null ? "" : r.get("app");
            for (String[] f : FAMILIES) {
                // A missing edata gives null, so every family is skipped and the request ends in
                // the 400 answer below.
                byte[] plain = r.get("edata") == null ? null : decrypt(f[0] + app, f[1], unbase64(r.get("edata")));
                String text = plain == null ? null : new String(plain, StandardCharsets.UTF_8);
                if (text == null || !QUERY.matcher(text).matches()) continue;
                OdpServer.Request q = new OdpServer.Request();
                q.page = r.page;
                // The plain parameters are copied, edata itself is dropped, and the decrypted
                // pairs are parsed into the same map.
                q.params.putAll(r.params);
                q.params.remove("edata");
                OdpServer.parseForm(text, q.params);
                String xml;
                // Pages change shared subscribers and the session map, so the answers are built
                // one at a time.
                synchronized (this) {
                    xml = "<odp>" + page.answer(q) + "</odp>";
                }
                System.out.println("[odp] " + action + " (key " + f[0] + ") " + q.params.keySet() + " -> " + xml.length() + " chars");
                // The reply is sealed with the same family and app id that opened the request, so
                // the app can read it with the key it used.
                byte[] body = Base64.getEncoder().encode(encrypt(f[0] + app, f[1], xml.getBytes(StandardCharsets.UTF_8)));
                return OdpServer.Reply.bytes("text/plain; charset=utf-8", body);
            }
            // Reached when edata is missing, or when no family turns it into a query string.
            OdpServer.Reply bad = OdpServer.Reply.bytes("text/plain", ("edata of " + action + " opens with no key").getBytes(StandardCharsets.UTF_8));
            bad.status = 400;
            return bad;
        });
    }

    // ---- pages ----
    private String authorize(OdpServer.Request q) {
        Sub s = auth(q);
        if (s == null) return DENIED;
        // The session time is in seconds; multiplying by 1000L keeps the product a long. For
        // example, 3600 gives an end one hour from now.
        sessions.put(q.get("app") + "|" + s.login, System.currentTimeMillis() + s.session * 1000L);
        return "<sessionLimited>" + s.session + "</sessionLimited>";
    }

    private String logOut(OdpServer.Request q) {
        // Log-out needs only the number, not the password. The reply tells whether a live session
        // was closed or whether it had already expired or never existed.
        Sub s = find(q.get("u"));
        if (s == null) return DENIED;
        Long until = sessions.remove(q.get("app") + "|" + s.login);
        boolean open = until != null && until > System.currentTimeMillis();
        return err(0, open ? "You are logged out" : "The session had already ended");
    }

    private String info(Sub s) {
        // The CORE_MAIN balance comes first, with low="1" when the balance is under lowLimit. The
        // extra balances, accumulators and services follow, each with missing attributes left out.
        StringBuilder x = new StringBuilder("<CTN value=\"" + esc(s.login) + "\"/><account>")
                .append(el("msisdn", s.msisdn)).append(el("subscriber", s.name)).append(el("state", s.state))
                .append(el("type", s.type)).append(el("email", s.email)).append("</account><balances>")
                .append("<balance code=\"CORE_MAIN\" title=\"Balance\" low=\"").append(s.balance < s.lowLimit ? 1 : 0)
                .append("\">").append(esc(money(s, s.balance))).append("</balance>");
        for (Balance b : s.balances) {
            x.append("<balance").append(at("code", b.code)).append(at("title", b.title)).append(at("type", b.type))
                    .append(at("bnum", b.bnum)).append(at("expiration", b.expiration)).append(">")
                    .append(esc(b.value)).append("</balance>");
        }
        x.append("</balances><accumulators>");
        for (Acc a : s.accumulators) {
            x.append("<acc").append(at("code", a.code)).append(at("title", a.title)).append(at("type", a.type))
                    .append(at("resetDate", a.resetDate)).append(">").append(esc(a.value)).append("</acc>");
        }
        x.append("</accumulators><services>");
        for (Service v : s.services) {
            x.append("<service type=\"").append(v.type).append("\"").append(at("soc", v.soc)).append(at("title", v.title))
                    .append(at("bnon", v.bnon)).append(at("bnoff", v.bnoff)).append(at("ussd", v.ussd))
                    .append(at("price", money(s, v.price))).append(at("fullPrice", v.fullPrice))
                    .append(at("expiration", v.expiration)).append(">").append(el("enabled", v.enabled ? "ON" : "OFF"))
                    .append(el("state", v.on ? "ON" : "OFF")).append(el("details", v.details)).append("</service>");
        }
        return x.append("</services>").toString();
    }

    /** Switches the service the request names (soc, else a bnon/bnoff equal to bnumber or ussd). */
    private String serv(OdpServer.Request q) {
        Sub s = auth(q);
        if (s == null) return DENIED;
        // A bnumber takes precedence over a ussd when both are given.
        String cmd = nz(q.get("bnumber")).isEmpty() ? nz(q.get("ussd")) : nz(q.get("bnumber"));
        Service v = null;
        // When a soc is given, only the soc is compared. Otherwise the command must equal the
        // service's on or off command. There is no break, so the last service that matches is the
        // one switched.
        for (Service t : s.services) {
            if (!nz(q.get("soc")).isEmpty() ? q.get("soc").equals(t.soc)
                    : !cmd.isEmpty() && (cmd.equals(t.bnon) || cmd.equals(t.bnoff))) v = t;
        }
        if (v == null) {
            // An unknown command is still accepted, and only printed, so any USSD string the app
            // sends gets a success answer.
            if (cmd.isEmpty()) return err(1, "No service or command given");
            System.out.println("[odp] lkserv: " + s.login + " runs " + cmd);
            return err(0, "Your request " + cmd + " is accepted");
        }
        // With no command, or with one command that serves both ways, the call toggles the
        // service. Otherwise it switches on unless the command is bnoff. For example, bnon "*1#",
        // bnoff "*0#" and command "*0#" give off.
        boolean on = cmd.isEmpty() || nz(v.bnon).equals(nz(v.bnoff)) ? !v.on : !cmd.equals(v.bnoff);
        // The checks run in this order. A request for the current state changes nothing and
        // charges nothing. A tariff cannot be switched off. A service that is not enabled cannot
        // be switched on. An insufficient balance refuses the switch.
        if (on == v.on) return err(0, v.title + " is already " + (on ? "on" : "off"));
        if (!on && v.type == 2) return err(8, "A tariff cannot be switched off; choose another tariff");
        if (on && !v.enabled) return err(8, v.title + " is not available for your number");
        if (on && s.balance < v.price) return err(8, "Not enough money for " + v.title + ": " + money(s, v.price) + " needed");
        if (on) {
            s.balance -= v.price;
            // Turning a tariff on clears every tariff, the chosen one included, and the line below
            // then sets the chosen one back on. That order leaves exactly one tariff on.
            for (Service t : s.services) if (v.type == 2 && t.type == 2) t.on = false;
        }
        v.on = on;
        return err(0, v.title + (on ? " is on; " + money(s, v.price) + " charged" : " is off")
                + ". Balance " + money(s, s.balance));
    }

    private String changePassword(OdpServer.Request q) {
        Sub s = auth(q);
        if (s == null) return DENIED;
        if (nz(q.get("password")).isEmpty()) return err(1, "The new password is empty");
        s.password = q.get("password");
        return err(0, "Your password is changed");
    }

    /** The cabinet password by SMS, in the text the cabinet login form reads back. */
    private String requestPassword(OdpServer.Request q) {
        Sub s = find(q.get("u"));
        if (s == null) return err(6, "Unknown number");
        send("SMS to " + s.login, "Login: " + s.login + " Password: " + s.password);
        // The CTN element after the message lets the caller learn the login that the number
        // resolved to.
        return err(0, "The password is sent by SMS to " + s.msisdn) + "<CTN value=\"" + esc(s.login) + "\"/>";
    }

    /** A new account details password by SMS, in the text the account details form reads back. */
    private String sendDetailPassword(OdpServer.Request q) {
        Sub s = auth(q);
        if (s == null) return DENIED;
        // ctn must resolve to the same subscriber that u and p authorised; the comparison is by
        // identity, which holds because find returns objects from the single list.
        if (s != find(q.get("ctn"))) return err(1, "The number is not of this account");
        // A six-digit code from 100000 to 999999. A new request replaces the previous code.
        s.detailPassword = String.valueOf(100000 + random.nextInt(900000));
        send("SMS to " + digits(s.msisdn), "Login :" + digits(s.msisdn) + " Password :" + s.detailPassword);
        return err(0, "The password is sent by SMS to " + s.msisdn);
    }

    private String checkDetailPassword(OdpServer.Request q) {
        Sub s = auth(q);
        if (s == null) return DENIED;
        if (s != find(q.get("ctn"))) return err(1, "The number is not of this account");
        if (s.detailPassword == null || !s.detailPassword.equals(q.get("pwd"))) return err(6, "Wrong password");
        return err(0, "Password accepted");
    }

    private String detalization(OdpServer.Request q) {
        Sub s = auth(q);
        if (s == null) return DENIED;
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        Calendar end = Calendar.getInstance();
        int days;
        try {
            // edate is dd.MM.yyyy and parses to that day's midnight. A missing or malformed edate
            // or dayCount lands in the catch.
            end.setTime(f.parse(q.get("edate")));
            days = Integer.parseInt(q.get("dayCount"));
        } catch (Exception e) {
            return err(1, "Wrong date or period");
        }
        String email = "email_from_db".equals(q.get("delivery")) ? s.email : nz(q.get("email"));
        if (email.isEmpty()) return err(15, "Enter an email address");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(17, "Wrong email address");
        Calendar from = (Calendar) end.clone();
        // The period ends on edate and covers dayCount days. For example, edate 10.03.2024 and
        // dayCount 7 give 04.03.2024 to 10.03.2024.
        from.add(Calendar.DAY_OF_MONTH, 1 - days);
        StringBuilder lines = new StringBuilder();
        int n = 0;
        double total = 0;
        Calendar today = Calendar.getInstance();
        // Call dates are counted back from today's midnight, matching the midnight of the parsed
        // end, so a call dated on edate itself counts while a later one does not.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        today.set(Calendar.MILLISECOND, 0);
        for (Call c : s.calls) {
            Calendar d = (Calendar) today.clone();
            d.add(Calendar.DAY_OF_MONTH, -c.daysAgo);
            if (d.before(from) || d.after(end)) continue;
            lines.append("\n  ").append(f.format(d.getTime())).append(' ').append(c.time).append(' ').append(c.kind).append(' ')
                    .append(c.number).append(' ').append(c.amount).append(' ').append(money(s, c.cost));
            n++;
            total += c.cost;
        }
        String period = f.format(from.getTime()) + "-" + f.format(end.getTime());
        String type = "excel".equals(q.get("type")) ? "Excel" : "PDF";
        s.orders.add("details " + period + " " + type + " to " + email);
        send("Mail to " + email, "Call details " + period + " (" + type + "), " + n + " records, " + money(s, total) + lines);
        return err(0, "Order " + s.orders.size() + ": call details for " + period + " (" + n + " records, "
                + money(s, total) + ") will be sent to " + email + " as " + type);
    }

    private String signNews(OdpServer.Request q) {
        Sub s = auth(q);
        if (s == null) return DENIED;
        String action = nz(q.get("action"));
        // Action 1 subscribes, using the email sent or else the account's email. Action 0
        // unsubscribes. Action 2 only reports. Any other action is an error. Both 1 and 2 end in
        // the email and start date below.
        if (action.equals("1")) {
            String email = nz(q.get("email")).isEmpty() ? s.email : q.get("email");
            if (email.isEmpty()) return err(15, "Enter an email address");
            if (!email.contains("@")) return err(17, "Wrong email address");
            s.newsEmail = email;
            s.newsStart = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date());
        } else if (action.equals("0")) {
            s.newsEmail = null;
            return err(4, "You are unsubscribed from the news");
        } else if (!action.equals("2")) {
            return err(1, "Unknown action " + action);
        }
        if (s.newsEmail == null) return err(4, "You are not subscribed to the news");
        return el("email", s.newsEmail) + el("startDate", s.newsStart);
    }

    private String emailCode(OdpServer.Request q) {
        Sub s = auth(q);
        if (s == null) return DENIED;
        String email = nz(q.get("EMail"));
        if (email.isEmpty()) return err(15, "Enter an email address");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(17, "Wrong email address");
        s.pendingEmail = email;
        // A four-digit code from 1000 to 9999, kept together with the address it was sent to.
        // lkEmailCheck must repeat both.
        s.pendingCode = String.valueOf(1000 + random.nextInt(9000));
        send("Mail to " + email, "Your confirmation code: " + s.pendingCode);
        return err(0, "A confirmation code is sent to " + email);
    }

    private String emailCheck(OdpServer.Request q) {
        Sub s = auth(q);
        if (s == null) return DENIED;
        // The code is cleared once it has been used, so a second check with the same code fails.
        if (s.pendingCode == null || !s.pendingCode.equals(q.get("code")) || !s.pendingEmail.equals(q.get("EMail"))) {
            return err(9, "Wrong confirmation code");
        }
        s.email = s.pendingEmail;
        s.pendingCode = null;
        return err(0, "Your email " + s.email + " is confirmed");
    }

    /** Sets the SMS or EMAIL switch of the app (OdpStandIn's per-app state) and answers all three. */
    private String updateNotifType(OdpServer.Request q) {
        OdpStandIn.State st = OdpStandIn.state(server);
        // The switches belong to the app id, not to the subscriber.
        OdpStandIn.App a = st == null ? null : st.app(q.get("app"));
        String sms = q.get("SMS"), email = q.get("EMAIL"), answer;
        if (auth(q) == null) {
            answer = DENIED;
        } else if (a == null) {
            answer = err(2, "Unknown application");
        } else {
            if (sms != null) a.sms = Boolean.parseBoolean(sms);
            if (email != null) a.email = Boolean.parseBoolean(email);
            // When both SMS and EMAIL are sent, both switches are set, but the message names only
            // SMS.
            answer = err(0, (sms != null ? "SMS" : "Email") + " notifications are "
                    + (Boolean.parseBoolean(sms != null ? sms : email) ? "on" : "off"));
        }
        // All three switches are always appended, even after an error. Without a known app, push
        // reads true and sms and email read false.
        return answer + "<notifications>" + el("push", "" + (a == null || a.push)) + el("sms", "" + (a != null && a.sms))
                + el("email", "" + (a != null && a.email)) + "</notifications>";
    }

    // ---- helpers ----

    /** The subscriber whose login or number has the digits of u ("+992 90..." and "99290..." alike). */
    private Sub find(String u) {
        String d = digits(u);
        for (Sub s : subs) {
            // Besides an exact login or number match, nine digits match a login that ends in them.
            // For example, "+992 90 000 0001" gives "992900000001", and "900000001" finds the same
            // subscriber. An empty u never matches.
            if (!d.isEmpty() && (d.equals(s.login) || d.equals(digits(s.msisdn)) || d.length() == 9 && s.login.endsWith(d))) return s;
        }
        return null;
    }

    private Sub auth(OdpServer.Request q) {
        Sub s = find(q.get("u"));
        // The password must match exactly; a missing p fails.
        return s != null && s.password.equals(q.get("p")) ? s : null;
    }

    private static void send(String to, String text) {
        OUTBOX.add(to + ": " + text);
        System.out.println("[odp] " + to + ": " + text);
    }

    private static String money(Sub s, double v) {
        // Two decimals with a dot, then the subscriber's currency. For example, 12.5 gives "12.50
        // TJS".
        return String.format(Locale.US, "%.2f %s", v, s.currency);
    }

    private static String digits(String s) {
        return nz(s).replaceAll("\\D", "");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    static String err(int code, String text) {
        // Code 0 marks success; the pages use other codes for errors, such as 6 for a wrong login
        // or password.
        return "<error code=\"" + code + "\"" + at("text", text) + "/>";
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private static String at(String name, String value) {
        // A null value leaves the attribute out entirely, while el writes an empty element for
        // null.
        return value == null ? "" : " " + name + "=\"" + esc(value) + "\"";
    }

    private static String esc(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- cipher ----
    private static byte[] unbase64(String s) {
        try {
            // The MIME decoder skips line breaks inside the text. Text that is not Base64 becomes
            // an empty array, which decrypt turns into null.
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static Cipher aes(int mode, String pass, String iv) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The key is the first 16 bytes of SHA-256 over the key part plus the app id, and the iv
        // is derived the same way from the iv string. With NoPadding, the callers must supply
        // whole 16-byte blocks.
        byte[] k = Arrays.copyOf(md.digest(pass.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] v = Arrays.copyOf(md.digest(iv.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(v));
        return c;
    }

    /** int32 LE length + message, zero-padded to whole blocks, then AES-CBC. */
    static byte[] encrypt(String pass, String iv, byte[] msg) throws Exception {
        // The 4-byte prefix is counted before rounding up to blocks. For example, a 20-byte
        // message needs 24 bytes and is padded with zeros to 32.
        byte[] buf = new byte[(msg.length + 4 + 15) / 16 * 16];
        for (int i = 0; i < 4; i++) buf[i] = (byte) (msg.length >> (8 * i));
        System.arraycopy(msg, 0, buf, 4, msg.length);
        return aes(Cipher.ENCRYPT_MODE, pass, iv).doFinal(buf);
    }

    /** The message, or null when the data is no whole blocks or its length prefix does not fit. */
    static byte[] decrypt(String pass, String iv, byte[] data) throws Exception {
        if (data.length == 0 || data.length % 16 != 0) return null;
        byte[] buf = aes(Cipher.DECRYPT_MODE, pass, iv).doFinal(data);
        // The length is read little-endian. A wrong key yields a random value, which is rejected
        // when it is not positive or runs past the decrypted bytes.
        int len = (buf[0] & 0xFF) | (buf[1] & 0xFF) << 8 | (buf[2] & 0xFF) << 16 | (buf[3] & 0xFF) << 24;
        return len <= 0 || len > buf.length - 4 ? null : Arrays.copyOfRange(buf, 4, 4 + len);
    }
}
