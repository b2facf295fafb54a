/*
 * Stand-in for the chat service of the "virtual consultant" (no real one can be had here).
 * It listens on 127.0.0.1 and answers the app's JSON POSTs Chat.init, Chat.request and Chat.event
 * (any path ending in one of these names). Init opens a session id (or keeps the one sent), events
 * are kept per session, and a request is answered from the topics in <dataDir>/topics.json matched
 * against the text, with <userlink> follow-ups; text that matches no topic gets a "did not
 * understand" reply.
 */
package standin.chat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatServer {
    public static final int PORT = 18082;

    /** The data file: greeting, the "did not understand" format and the topics. */
    static class Topics {
        String greeting;
        String unknown;
        List<Topic> topics = new ArrayList<>();
    }

    static class Topic {
        String title;
        List<String> keywords = new ArrayList<>();
        String answer;
        List<String> links = new ArrayList<>();
    }

    /** One chat session: the device that opened it, its events and its exchanges. */
    public static class Session {
        public final String id;
        public final String dev;
        public final List<JsonObject> events = new ArrayList<>();
        public final List<String> requests = new ArrayList<>();
        /** Values taken from the events' context JSON (e.g. "razdel", "region"). */
        public final Map<String, String> context = new ConcurrentHashMap<>();

        Session(String id, String dev) {
            this.id = id;
            this.dev = dev;
        }
    }

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Topics topics;
    private HttpServer server;

    private ChatServer(File dataDir) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(dataDir, "topics.json").toPath()),
                StandardCharsets.UTF_8)) {
            topics = new Gson().fromJson(r, Topics.class);
        }
    }

    public static ChatServer start(int port, File dataDir) throws IOException {
        ChatServer s = new ChatServer(dataDir);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::serve);
        s.server.start();
        return s;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath();
            String call = path.substring(path.lastIndexOf('/') + 1);
            JsonObject req = body(readAll(ex.getRequestBody()));
            if ("Chat.init".equals(call)) {
                reply = init(req);
            } else if ("Chat.request".equals(call)) {
                reply = request(req);
            } else if ("Chat.event".equals(call)) {
                reply = event(req);
            } else {
                status = 404;
                reply = error("no call " + call);
            }
            if (reply.has("error") && status == 200) status = 404;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = error(String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Chat.init: keeps the session sent if it is known, else opens a new one; answers the greeting. */
    JsonObject init(JsonObject req) {
        Session s = session(str(req, "sess"));
        if (s == null) {
            s = new Session(UUID.randomUUID().toString(), str(req, "dev"));
            sessions.put(s.id, s);
        }
        List<String> links = new ArrayList<>();
        for (Topic t : topics.topics) links.add(t.title);
        return answer(s, topics.greeting, links);
    }

    /** Chat.request: the topic the text names or best matches, else "did not understand". */
    JsonObject request(JsonObject req) {
        Session s = session(str(req, "sess"));
        if (s == null) return error("unknown session");
        String text = str(req, "text");
        if (text == null) text = "";
        s.requests.add(text);
        Topic t = match(text);
        if (t != null) return answer(s, t.answer, t.links);
        List<String> links = new ArrayList<>();
        for (Topic each : topics.topics) links.add(each.title);
        return answer(s, String.format(topics.unknown, escape(text.trim())), links);
    }

    /** Chat.event: kept with its session; the context string's JSON values are remembered. */
    JsonObject event(JsonObject req) {
        Session s = session(str(req, "sess"));
        if (s == null) return error("unknown session");
        s.events.add(req);
        String context = str(req, "context");
        if (context != null) {
            JsonElement c = JsonParser.parseString(context);
            if (c.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : c.getAsJsonObject().entrySet()) {
                    s.context.put(e.getKey(), e.getValue().isJsonPrimitive()
                            ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cuid", s.id);
        reply.addProperty("events", s.events.size());
        return reply;
    }

    /** A topic whose title is the text, else the one with most keywords found in the text. */
    Topic match(String text) {
        String q = text.replace("event:", "").trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return null;
        Topic best = null;
        int bestScore = 0;
        for (Topic t : topics.topics) {
            if (t.title.equalsIgnoreCase(q)) return t;
            int score = 0;
            for (String k : t.keywords) {
                if (Pattern.compile("(^|\\W)" + Pattern.quote(k.toLowerCase(Locale.ROOT)),
                        Pattern.UNICODE_CHARACTER_CLASS).matcher(q).find()) score++;
            }
            if (score > bestScore) {
                best = t;
                bestScore = score;
            }
        }
        return best;
    }

    private Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    private JsonObject answer(Session s, String text, List<String> links) {
        StringBuffer sb = new StringBuffer();
        Matcher m = PLACEHOLDER.matcher(text);
        while (m.find()) {
            String v = s.context.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "unknown" : escape(v)));
        }
        m.appendTail(sb);
        for (int i = 0; i < links.size(); i++) {
            sb.append(i == 0 ? "<br>" : ", ").append("<userlink>").append(escape(links.get(i))).append("</userlink>");
        }
        JsonObject rsp = new JsonObject();
        rsp.addProperty("type", "text");
        rsp.addProperty("text", sb.toString());
        JsonObject reply = new JsonObject();
        reply.addProperty("cuid", s.id);
        reply.add("rsp", rsp);
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    /** The request's fields: a JSON object, or one wrapped in another object or in a form field. */
    static JsonObject body(byte[] raw) throws IOException {
        String s = new String(raw, StandardCharsets.UTF_8).trim();
        if (!s.startsWith("{")) {
            int eq = s.indexOf('=');
            s = URLDecoder.decode(eq < 0 ? s : s.substring(eq + 1), "UTF-8").trim();
        }
        JsonObject o = s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        if (!o.has("dev") && !o.has("sess") && o.size() == 1) {
            JsonElement inner = o.entrySet().iterator().next().getValue();
            if (inner.isJsonObject()) return inner.getAsJsonObject();
        }
        return o;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/data/chat");
        start(port, data);
        System.out.println("chat stand-in on http://127.0.0.1:" + port + "/");
    }
}
