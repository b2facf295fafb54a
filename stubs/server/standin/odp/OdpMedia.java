/*
 * Part of the ODP stand-in (see OdpStandIn): images made from their id (GetIcon, MainListImage,
 * NewsImage), the ring-back tones and the entertainment catalogue of ContentProvider.aspx built
 * from stubs/data/odp/content.xml, and the tone samples (a short WAV made from the tone's id).
 */
package standin.odp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import standin.odp.OdpServer.Reply;
import standin.odp.OdpServer.Request;

class OdpMedia {
    private static final List<String> CARDS = Arrays.asList("music", "video", "game", "item");
    private static final int[] ICON_TYPES = {501, 502, 503, 504};
    private final OdpStandIn odp;

    OdpMedia(OdpStandIn odp) {
        this.odp = odp;
    }

    void install(OdpServer s) {
        s.handle("GetIcon.aspx", this::icon);
        s.handle("MainListImage.aspx", r -> png(r.get("id"), OdpStandIn.num(r.get("w"), 0), OdpStandIn.num(r.get("h"), 0)));
        s.handle("NewsImage.aspx", r -> png("news" + r.get("id"), OdpStandIn.num(r.get("w"), 0), OdpStandIn.num(r.get("h"), 0)));
        s.handle("ContentProvider.aspx", this::content);
    }

    // ---- images ----

    /** One icon (id, d=a_<density>), or with odp3 the library of every icon in the operator files changed since "date". */
    Reply icon(Request r) throws Exception {
        String d = OdpStandIn.nz(r.get("d"));
        int size = d.endsWith("ldpi") ? 36 : d.endsWith("mdpi") ? 48 : d.endsWith("hdpi") ? 72 : d.endsWith("xdpi") ? 96 : 144;
        if (r.get("odp3") == null) return Reply.bytes("image/png", image("icon" + r.get("id"), size, size));
        long since = new SimpleDateFormat("yyyy-MM-dd").parse(OdpStandIn.nz(r.get("date"), "1970-01-01")).getTime();
        TreeSet<Integer> ids = new TreeSet<>();
        long changed = 0;
        for (File f : odp.dataDir.listFiles((dir, name) -> name.startsWith("operator."))) {
            changed = Math.max(changed, f.lastModified());
            NodeList all = OdpStandIn.load(f).getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                int id = OdpStandIn.num(((Element) all.item(i)).getAttribute("icon"), 0);
                if (id > 0) ids.add(id);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (changed < since) return Reply.bytes("application/octet-stream", out.toByteArray());
        out.write(le(ids.size() * ICON_TYPES.length));
        for (int id : ids) {
            for (int type : ICON_TYPES) {
                byte[] png = image("icon" + id + "." + type, type < 503 ? size / 2 : size, type < 503 ? size / 2 : size);
                out.write(le(id));
                out.write(le(type));
                out.write(le(png.length));
                out.write(png);
            }
        }
        return Reply.bytes("application/octet-stream", out.toByteArray());
    }

    private static byte[] le(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    /** A 16:9 picture when only one side (or none) is asked, scaled down to at most 1024 px a side. */
    static Reply png(String id, int w, int h) throws Exception {
        if (w <= 0 && h <= 0) w = 320;
        if (w <= 0) w = h * 16 / 9;
        if (h <= 0) h = w * 9 / 16;
        double scale = Math.min(1, 1024.0 / Math.max(w, h));
        return Reply.bytes("image/png", image(String.valueOf(id), (int) (w * scale), (int) (h * scale)));
    }

    /** A plain picture whose colours come from the id: a field with a lighter disc. */
    static byte[] image(String id, int w, int h) throws Exception {
        float hue = (id.hashCode() & 0xffff) / 65536f;
        BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(hue, 0.3f, 1f));
        int r = Math.min(w, h) / 3;
        g.fillOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- content ----

    /**
     * param=funtone (with lang, region), or "method<>id=N!!lang=..!!iconsize=..!!bgsize=..": any method
     * gives category N (0 = the root), "card" a card, "hot" the hot cards, "sample" a tone's sample.
     */
    Reply content(Request r) throws Exception {
        String[] parts = OdpStandIn.nz(r.get("param")).split("!!");
        String method = parts[0];
        Map<String, String> kv = new HashMap<>();
        if (method.contains("<>")) {
            OdpServer.parseForm(method.substring(method.indexOf("<>") + 2), kv);
            method = method.substring(0, method.indexOf("<>"));
        }
        for (int i = 1; i < parts.length; i++) OdpServer.parseForm(parts[i], kv);
        if (r.get("lang") != null) kv.put("lang", r.get("lang"));
        Element catalog = OdpStandIn.load(new File(odp.dataDir, "content.xml"));
        OdpStandIn.onlyRegion(catalog, r.get("region"));
        int lang = Math.max(0, Arrays.asList(catalog.getAttribute("langs").split(",")).indexOf(kv.get("lang")));
        String id = OdpStandIn.nz(kv.get("id"), "0");
        if (method.equals("sample")) return Reply.bytes("audio/wav", wav(OdpStandIn.num(id, 0)));
        Document d = OdpStandIn.doc("x");
        Element out;
        if (method.equals("hot")) {
            out = item(d, catalog, lang, kv, false);
            for (Element e : all(catalog)) {
                if (CARDS.contains(e.getTagName()) && e.getAttribute("hot").equals("1")) out.appendChild(item(d, e, lang, kv, true));
            }
        } else {
            Element src = null;
            for (Element e : all(catalog)) {
                boolean card = CARDS.contains(e.getTagName());
                if (method.equals("funtone") ? e.getAttribute("funtone").equals("1")
                        : e.getAttribute("id").equals(id) && card == method.equals("card")) src = e;
            }
            if (src == null && id.equals("0") && !method.equals("card")) src = catalog;
            if (src == null) return notFound(method + " " + id);
            out = item(d, src, lang, kv, true);
        }
        d.replaceChild(out, d.getDocumentElement());
        return odp.reply(r, d);
    }

    /** The reply element of one catalogue element; a full category holds its parent and its children. */
    private Element item(Document d, Element src, int lang, Map<String, String> kv, boolean full) {
        boolean card = CARDS.contains(src.getTagName());
        String id = src.getAttribute("id");
        Element e = d.createElement(card ? src.getTagName() : "category");
        e.setAttribute("id", id);
        if (src.hasAttribute("highlight")) e.setAttribute("highlight", src.getAttribute("highlight"));
        OdpStandIn.add(e, "name", pick(src.getAttribute("name"), lang));
        OdpStandIn.add(e, "description", pick(src.getAttribute("description"), lang));
        OdpStandIn.add(e, "icon", "{base}MainListImage.aspx?id=ent" + id + size(kv.get("iconsize"), true));
        if (!full) return e;
        if (src.getParentNode() instanceof Element && src != src.getOwnerDocument().getDocumentElement()) {
            Element p = (Element) src.getParentNode(), parent = OdpStandIn.add(e, "parent", null);
            parent.setAttribute("id", p.getAttribute("id"));
            OdpStandIn.add(parent, "name", pick(p.getAttribute("name"), lang));
            OdpStandIn.add(parent, "description", pick(p.getAttribute("description"), lang));
        }
        if (!card) {
            e.setAttribute("pages", "1");
            e.setAttribute("page", "1");
            for (Element child : OdpStandIn.children(src, null)) e.appendChild(item(d, child, lang, kv, CARDS.contains(child.getTagName())));
            return e;
        }
        OdpStandIn.add(e, "background", "{base}MainListImage.aspx?id=bg" + id + size(kv.get("bgsize"), false));
        OdpStandIn.add(e, "price", pick(src.getAttribute("price"), lang));
        String sms = src.getAttribute("sms");
        if (src.hasAttribute("ussd")) OdpStandIn.add(e, "ussd", null).setAttribute("code", src.getAttribute("ussd"));
        if (src.hasAttribute("call")) OdpStandIn.add(e, "call", null).setAttribute("number", src.getAttribute("call"));
        if (src.hasAttribute("url")) OdpStandIn.add(e, "url", null).setAttribute("url", src.getAttribute("url"));
        if (!sms.isEmpty()) {
            Element s = OdpStandIn.add(e, "sms", null);
            s.setAttribute("number", sms.substring(0, sms.indexOf(':')));
            s.setAttribute("text", sms.substring(sms.indexOf(':') + 1));
        }
        int shots = OdpStandIn.num(src.getAttribute("shots"), 0);
        if (shots > 0) {
            Element list = OdpStandIn.add(e, "screenshots", null);
            for (int i = 1; i <= shots; i++) OdpStandIn.add(list, "screenshot", "shot" + id + "_" + i);
        }
        if (src.getTagName().equals("music")) OdpStandIn.add(e, "sample", "{base}ContentProvider.aspx?param=sample!!id=" + id);
        return e;
    }

    private static String size(String px, boolean square) {
        return OdpStandIn.num(px, 0) <= 0 ? "" : "&w=" + px + (square ? "&h=" + px : "");
    }

    /** "ru text|en text" → the text of language index lang (the first when there is none). */
    private static String pick(String texts, int lang) {
        String[] t = texts.split("\\|");
        return t[Math.min(lang, t.length - 1)];
    }

    private static List<Element> all(Element root) {
        List<Element> list = new java.util.ArrayList<>();
        NodeList nodes = root.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    private static Reply notFound(String what) {
        Reply r = Reply.bytes("text/plain; charset=utf-8", ("no " + what).getBytes());
        r.status = 404;
        return r;
    }

    /** A 1.2 s, 8 kHz, 8-bit mono WAV: three notes whose pitches come from the id. */
    static byte[] wav(int id) {
        int rate = 8000, n = rate * 6 / 5;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            int note = i * 3 / n;
            double freq = 220 * Math.pow(2, ((id * (note + 3)) % 24) / 12.0);
            b.put((byte) (128 + 90 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return b.array();
    }
}
