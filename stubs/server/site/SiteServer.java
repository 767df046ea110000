// Stand-in for the congregation site's server, which can't be had here: a small HTTP server on
// loopback. app.json.php answers the site's data from site.json beside this file, with the
// request's token (or a new one) and whether it carries a session cookie; push_read, push and
// fb_token requests are recorded, printed and answered with a small status. Paths under files/ are
// answered as attachments (Content-Disposition: attachment; filename=<last segment>, a type from
// the name). Other paths are the site's web pages: my-account.php signs the sample member in (sets
// the session cookie) and logout.php signs out.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SiteServer {
    public static final String SESSION_COOKIE = "sc_session";

    /** Every app.json.php request: its fields (query and form) and, under "Cookie", that header. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public SiteServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.json.php", this::answerData);
        server.createContext("/", this::answerPage);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The recorded push_read, push and fb_token requests. */
    public List<Map<String, String>> pushes() {
        List<Map<String, String>> pushes = new ArrayList<>();
        synchronized (requests) {
            for (Map<String, String> request : requests) {
                if (isPush(request)) {
                    pushes.add(request);
                }
            }
        }
        return pushes;
    }

    private static boolean isPush(Map<String, String> request) {
        return "push_read".equals(request.get("action")) || "push".equals(request.get("action")) || request.containsKey("fb_token");
    }

    private void answerData(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream body = exchange.getRequestBody()) {
            parse(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            params.put("Cookie", cookie);
        }
        requests.add(params);
        try {
            JSONObject answer;
            if (isPush(params)) {
                System.out.println("[site] recorded " + params);
                answer = new JSONObject().put("status", "ok");
            } else {
                String site = new String(Files.readAllBytes(Paths.get("stubs/server/site/site.json")), StandardCharsets.UTF_8);
                answer = new JSONObject(site.replace("{base}", baseUrl()));
                String token = params.get("_token");
                answer.put("token", token != null ? token : UUID.randomUUID().toString());
                answer.put("loggedIn", session(cookie) != null);
            }
            send(exchange, 200, "application/json", answer.toString());
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void answerPage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String session = session(exchange.getRequestHeaders().getFirst("Cookie"));
        String title = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith("/my-account.php")) {
            if (session == null) {
                session = UUID.randomUUID().toString();
                sessions.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
            }
            title = "My Account";
        } else if (path.startsWith("/files/")) {
            String type = URLConnection.guessContentTypeFromName(title);
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + title);
            send(exchange, 200, type != null ? type : "application/octet-stream", "The file " + title);
            return;
        } else if (path.endsWith("/logout.php")) {
            sessions.remove(session);
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
            title = "Signed out";
        }
        send(exchange, 200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
    }

    /** The session that the Cookie header names, when the site issued it. */
    private String session(String cookie) {
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.contains(kv[1])) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static void parse(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
