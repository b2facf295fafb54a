/*
 * Stand-in for the operator's ODP server (no real one can be had here). It listens on
 * 127.0.0.1 and answers the app's "*.aspx" requests from the request, its own state and the
 * data files in stubs/data/odp. Each area adds its pages through handle(page, handler).
 */
package standin.odp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OdpServer {
    public static final int PORT = 18080;

    /** One request: the page name, its query (decoded once), the body and its form fields. */
    public static class Request {
        public String page;
        public String method;
        public String rawQuery;
        /** The Host header ("127.0.0.1:18080"), for absolute URLs in replies. */
        public String host;
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String get(String name) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }
    }

    /** A reply: status, content type and body. */
    public static class Reply {
        public int status = 200;
        public String type = "text/xml; charset=utf-8";
        public byte[] body;

        public static Reply xml(String xml) {
            Reply r = new Reply();
            r.body = xml.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply bytes(String type, byte[] body) {
            Reply r = new Reply();
            r.type = type;
            r.body = body;
            return r;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public final File dataDir;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private HttpServer server;

    public OdpServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Registers the handler of one page, e.g. "MainList.aspx" (names are matched case-insensitively). */
    public void handle(String page, Handler handler) {
        handlers.put(page.toLowerCase(), handler);
    }

    public OdpServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request();
            String path = ex.getRequestURI().getRawPath();
            r.page = path.substring(path.lastIndexOf('/') + 1);
            r.method = ex.getRequestMethod();
            r.rawQuery = ex.getRequestURI().getRawQuery();
            r.host = ex.getRequestHeaders().getFirst("Host");
            r.body = readAll(ex.getRequestBody());
            parseForm(r.rawQuery, r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(r.body, StandardCharsets.ISO_8859_1), r.params);
            }
            Handler h = handlers.get(r.page.toLowerCase());
            if (h == null) {
                reply = Reply.bytes("text/plain", ("no page " + r.page).getBytes(StandardCharsets.UTF_8));
                reply.status = 404;
            } else {
                reply = h.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.bytes("text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            reply.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static void parseForm(String query, Map<String, String> into) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
