/*
 * Stand-in for the operator's ODP server (none can be had here): the core, news, help and push
 * pages, plus OdpMedia's image and content pages; the cabinet's lk*.aspx pages come from
 * CabinetPages. Every answer is computed from the request, the State kept
 * in memory and the data files in stubs/data/odp ({base} in them becomes this server's address).
 */
package standin.odp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import standin.odp.OdpServer.Reply;
import standin.odp.OdpServer.Request;

public class OdpStandIn {

    /** One registered app: its last language/region, push token and switches. */
    public static class App {
        public final String id;
        public volatile String lang = "", region = "", token = "";
        public volatile boolean push = true, sms, email;

        App(String id) {
            this.id = id;
        }
    }

    /** What the stand-in has received and keeps. */
    public static class State {
        public final Map<String, App> apps = Collections.synchronizedMap(new LinkedHashMap<>());
        /** LogVisit rows: the entry fields (path, action, time, timeUTC, reg, ctn) plus app, lang, region. */
        public final List<Map<String, String>> visits = new CopyOnWriteArrayList<>();
        public final List<Map<String, String>> callbacks = new CopyOnWriteArrayList<>();
        public final List<Map<String, String>> questions = new CopyOnWriteArrayList<>();
        /** A newer version offered to platform "A" (update prompt); null = the one in platform.xml. */
        public volatile String offerVersion = System.getProperty("odp.offerVersion");

        public App app(String id) {
            return id == null ? null : apps.get(id);
        }
    }

    private static final Map<OdpServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    public static State state(OdpServer server) {
        return STATES.get(server);
    }

    public static OdpServer start(int port, File dataDir) throws Exception {
        OdpServer s = new OdpServer(dataDir);
        OdpStandIn p = new OdpStandIn(dataDir, new State());
        STATES.put(s, p.state);
        CabinetPages.install(s); // the cabinet's lk*.aspx pages; the pages below are registered after them and win
        s.handle("register.aspx", p::register);
        s.handle("PlatformNewVer.aspx", p::platformNewVer);
        s.handle("MainList.aspx", p::mainList);
        s.handle("MainListTest.aspx", p::mainList);
        s.handle("News.aspx", r -> p.reply(r, wrap(p.news(lang(r), r.get("region"), num(r.get("cnt"), 30)))));
        s.handle("LogVisit.aspx", p::logVisit);
        s.handle("updatePT.aspx", p::updatePT);
        s.handle("SettingsList.aspx", p::settingsList);
        s.handle("Settings.aspx", p::settings);
        s.handle("HelpCallback.aspx", p::helpCallback);
        s.handle("HelpEmail.aspx", p::helpEmail);
        new OdpMedia(p).install(s);
        return s.start(port);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : OdpServer.PORT;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data/odp");
        start(port, dir);
        System.out.println("ODP stand-in on http://127.0.0.1:" + port + "/ with data " + dir.getAbsolutePath());
    }

    final File dataDir;
    final State state;
    private final Random random = new Random();

    OdpStandIn(File dataDir, State state) {
        this.dataDir = dataDir;
        this.state = state;
    }

    // ---- pages ----

    Reply register(Request r) throws Exception {
        Document d = doc("odp");
        if (empty(r.get("u"))) return error(r, 1, "no device id");
        String id = String.format("APP%d-%04X", state.apps.size() + 1, random.nextInt(0x10000));
        state.apps.put(id, new App(id));
        System.out.println("[odp] register: app " + id + " for device " + r.get("d"));
        add(d.getDocumentElement(), "app", id).setAttribute("id", id);
        platformInfo(d, state.app(id), r);
        return reply(r, d);
    }

    Reply platformNewVer(Request r) throws Exception {
        App a = state.app(r.get("app"));
        if (a == null) return error(r, 2, msg(lang(r), "unknownApp"));
        a.lang = lang(r);
        a.region = nz(r.get("region"));
        Document d = doc("odp");
        Element root = d.getDocumentElement();
        add(root, "base", null).setAttribute("date", date(langFile("operator", a.lang).lastModified()));
        Element news = add(root, "news", null);
        news.setAttribute("date", date(langFile("news", a.lang).lastModified()));
        CRC32 crc = new CRC32();
        crc.update(xml(news(a.lang, a.region, 30)).getBytes(StandardCharsets.UTF_8));
        news.setAttribute("cs", String.valueOf(crc.getValue() & 0x7fffffff));
        platformInfo(d, a, r);
        return reply(r, d);
    }

    /** platforms (with the offered version), configuration, languages and the app's notification switches. */
    private void platformInfo(Document d, App a, Request r) throws Exception {
        Element data = load("platform.xml");
        for (Element p : children(first(data, "platforms"), "platform")) {
            if (state.offerVersion != null && p.getAttribute("title").equals(nz(r.get("pl"), "A"))) {
                p.setAttribute("version", state.offerVersion);
            }
        }
        for (String part : new String[]{"platforms", "configuration", "languages"}) {
            d.getDocumentElement().appendChild(d.importNode(first(data, part), true));
        }
        notifications(d.getDocumentElement(), a);
    }

    Reply mainList(Request r) throws Exception {
        String lang = lang(r);
        File f = langFile("operator", lang);
        Element op = load(f);
        op.setAttribute("pubdate", date(f.lastModified()));
        op.setAttribute("locale", f.getName().split("\\.")[1]);
        op.setAttribute("marketcodes", nz(r.get("region")));
        op.setAttribute("version", String.valueOf(num(r.get("ver"), 0)));
        onlyRegion(op, r.get("region"));
        onlySegment(op, r.get("segment"));
        return reply(r, wrap(op));
    }

    /** The news of a language for a region: not ended, newest first, at most cnt. */
    Element news(String lang, String region, int cnt) throws Exception {
        Element items = load(langFile("news", lang));
        onlyRegion(items, region);
        List<Element> list = new ArrayList<>();
        for (Element item : children(items, "item")) {
            items.removeChild(item);
            if (parseDate(text(item, "endDate")) > System.currentTimeMillis()) list.add(item);
        }
        list.sort((x, y) -> Long.compare(parseDate(text(y, "pubDate")), parseDate(text(x, "pubDate"))));
        for (Element item : list.subList(0, Math.min(cnt, list.size()))) items.appendChild(item);
        return items;
    }

    Reply logVisit(Request r) throws Exception {
        List<String> lines = new ArrayList<>(), paths = new ArrayList<>();
        String data = r.get("data");
        if (data != null) {
            byte[] zipped = Base64.getMimeDecoder().decode(data);
            String text = new String(OdpServer.readAll(new GZIPInputStream(new ByteArrayInputStream(zipped))), StandardCharsets.UTF_8);
            Collections.addAll(lines, text.split("\n"));
        } else {
            lines.add(r.rawQuery);
        }
        for (String line : lines) {
            Map<String, String> row = new LinkedHashMap<>();
            OdpServer.parseForm(line, row);
            for (String k : new String[]{"app", "lang", "region"}) row.put(k, nz(r.get(k)));
            row.remove("pl");
            state.visits.add(row);
            paths.add(row.get("path"));
        }
        System.out.println("[odp] LogVisit: " + lines.size() + " rows from app " + r.get("app") + ": " + paths);
        return error(r, 0, msg(lang(r), "logged").replace("{n}", String.valueOf(lines.size())));
    }

    Reply updatePT(Request r) throws Exception {
        App a = state.app(r.get("app"));
        if (a == null) return error(r, 2, msg(lang(r), "unknownApp"));
        if (!empty(r.get("token"))) a.token = r.get("token");
        a.push = Boolean.parseBoolean(r.get("switch"));
        System.out.println("[odp] updatePT: app " + a.id + " token " + a.token + " push " + a.push);
        Document d = doc("odp");
        notifications(d.getDocumentElement(), a);
        err(d.getDocumentElement(), 0, msg(lang(r), "saved"));
        return reply(r, d);
    }

    Reply settingsList(Request r) throws Exception {
        Document d = doc("odp");
        for (Element e : children(settingsOf(lang(r)), null)) d.getDocumentElement().appendChild(d.importNode(e, true));
        return reply(r, d);
    }

    Reply settings(Request r) throws Exception {
        for (Element e : children(settingsOf(lang(r)), null)) {
            if (e.getTagName().equalsIgnoreCase(r.get("param"))) return reply(r, wrap(e));
        }
        return error(r, 4, msg(lang(r), "noSetting"));
    }

    Reply helpCallback(Request r) throws Exception {
        String phone = nz(r.get("phone"));
        if (!isPhone(phone)) return error(r, 1, msg(lang(r), "badPhone"));
        int waiting = state.callbacks.size();
        String id = String.valueOf(waiting + 1), wait = String.valueOf(5 * (waiting + 1));
        state.callbacks.add(row(r, "id", id, "phone", phone, "wait", wait));
        Document d = doc("odp");
        Element cb = add(d.getDocumentElement(), "callback", null);
        add(cb, "requestId", id);
        add(cb, "waitTime", wait);
        add(cb, "text", msg(lang(r), "callback").replace("{phone}", phone).replace("{wait}", wait).replace("{id}", id));
        return reply(r, d);
    }

    Reply helpEmail(Request r) throws Exception {
        String reply = nz(r.get("reply"), "EMAIL").toUpperCase(Locale.US);
        String to = nz(r.get(reply.equals("EMAIL") ? "email" : "phone"));
        boolean contact = reply.equals("EMAIL") ? to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : isPhone(to);
        if (empty(r.get("text")) || !contact) return error(r, 1, msg(lang(r), "badQuestion"));
        String id = String.valueOf(state.questions.size() + 1);
        state.questions.add(row(r, "id", id, "subject", nz(r.get("subject")), "text", r.get("text"), "name", nz(r.get("name")),
                "phone", nz(r.get("phone")), "email", nz(r.get("email")), "reply", reply));
        return error(r, 0, msg(lang(r), "question").replace("{id}", id).replace("{to}", to));
    }

    // ---- helpers ----

    private void notifications(Element root, App a) {
        Element n = add(root, "notifications", null);
        add(n, "push", String.valueOf(a.push));
        add(n, "sms", String.valueOf(a.sms));
        add(n, "email", String.valueOf(a.email));
    }

    private Element settingsOf(String lang) throws Exception {
        List<Element> all = children(load("settings.xml"), "settings");
        for (Element s : all) if (s.getAttribute("lang").equals(lang)) return s;
        return all.get(0);
    }

    String msg(String lang, String key) throws Exception {
        List<Element> all = children(load("settings.xml"), "messages");
        for (Element m : all) if (m.getAttribute("lang").equals(lang)) return m.getAttribute(key);
        return all.get(0).getAttribute(key);
    }

    private static boolean isPhone(String phone) {
        String digits = phone.replaceAll("[\\s()+-]", "");
        return digits.matches("\\d{9,12}");
    }

    private Map<String, String> row(Request r, String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : new String[]{"app", "lang", "region"}) m.put(k, nz(r.get(k)));
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        m.put("time", date(System.currentTimeMillis()));
        return m;
    }

    /** The data file "<name>.<lang>.xml", or the first language's one when there is none for lang. */
    File langFile(String name, String lang) {
        File f = new File(dataDir, name + "." + lang + ".xml");
        return f.isFile() ? f : new File(dataDir, name + "." + defaultLang() + ".xml");
    }

    String defaultLang() {
        try {
            return ((Element) load("platform.xml").getElementsByTagName("language").item(0)).getAttribute("code");
        } catch (Exception e) {
            return "ru";
        }
    }

    static String lang(Request r) {
        return nz(r.get("lang"));
    }

    /** Drops the elements whose "regions" list lacks the region (none when null), and the attribute from the others. */
    static void onlyRegion(Element root, String region) {
        NodeList all = root.getElementsByTagName("*");
        List<Element> drop = new ArrayList<>();
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (!e.hasAttribute("regions")) continue;
            if (region != null && !(',' + e.getAttribute("regions") + ',').contains(',' + region + ',')) drop.add(e);
            e.removeAttribute("regions");
        }
        for (Element e : drop) if (e.getParentNode() != null) e.getParentNode().removeChild(e);
    }

    /** Drops the cards marked for the other segment only (visibility 1 personal, 2 business; 3 both); none when null. */
    static void onlySegment(Element root, String segment) {
        NodeList all = root.getElementsByTagName("*");
        List<Element> drop = new ArrayList<>();
        for (int i = 0; i < all.getLength(); i++) {
            String v = ((Element) all.item(i)).getAttribute("visibility");
            if (segment != null && v.matches("[12]") && !v.equals(segment)) drop.add((Element) all.item(i));
        }
        for (Element e : drop) e.getParentNode().removeChild(e);
    }

    Reply error(Request r, int code, String text) throws Exception {
        Document d = doc("odp");
        err(d.getDocumentElement(), code, text);
        return reply(r, d);
    }

    static void err(Element root, int code, String text) {
        Element e = add(root, "error", null);
        e.setAttribute("code", String.valueOf(code));
        e.setAttribute("text", text);
    }

    Reply reply(Request r, Node n) throws Exception {
        return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml(n).replace("{base}", base(r)));
    }

    static String base(Request r) {
        return "http://" + nz(r.host, "127.0.0.1:" + OdpServer.PORT) + "/";
    }

    /** The root <odp> of a new document that holds a copy of e. */
    static Element wrap(Element e) throws Exception {
        Document d = doc("odp");
        d.getDocumentElement().appendChild(d.importNode(e, true));
        return d.getDocumentElement();
    }

    Element load(String name) throws Exception {
        return load(new File(dataDir, name));
    }

    static Element load(File f) throws Exception {
        DocumentBuilderFactory f2 = DocumentBuilderFactory.newInstance();
        f2.setIgnoringComments(true);
        return f2.newDocumentBuilder().parse(f).getDocumentElement();
    }

    static Document doc(String root) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        d.appendChild(d.createElement(root));
        return d;
    }

    static Element add(Element parent, String name, String text) {
        Element e = parent.getOwnerDocument().createElement(name);
        if (text != null) e.setTextContent(text);
        return (Element) parent.appendChild(e);
    }

    static Element first(Element parent, String name) {
        return (Element) parent.getElementsByTagName(name).item(0);
    }

    static String text(Element parent, String name) {
        Element e = first(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    /** The element children of parent with that name (any name when null). */
    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) list.add((Element) n);
        }
        return list;
    }

    static String xml(Node n) throws Exception {
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(n), new StreamResult(w));
        return w.toString();
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Dushanbe"));
        return f;
    }

    static String date(long millis) {
        return dateFormat().format(new Date(millis / 1000 * 1000));
    }

    static long parseDate(String s) {
        try {
            return dateFormat().parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String nz(String s) {
        return nz(s, "");
    }

    static String nz(String s, String def) {
        return empty(s) ? def : s;
    }
}
