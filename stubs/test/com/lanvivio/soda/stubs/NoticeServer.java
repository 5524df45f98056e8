// Stand-in for the app's notice server (R.string.url_picnic_main = http://localhost:18089/): a local HTTP server answering GET /notice/new (how many notices are newer than a time) and GET /notice (an HTML page listing them) from the notices it holds.
package com.lanvivio.soda.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * start() (idempotent; waits up to a minute while another process holds the port), stop(),
 * add(language, title, body, date), clear().
 */
public final class NoticeServer {

    public static final int PORT = 18089;

    /**
     * The time parameter as util.DateUtils.formatDate writes it, in this machine's time zone.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Robolectric loads this class once per sandbox, so the server and its notices are kept in
     * the JVM's system properties, in JDK types only, where every copy finds them. A notice is
     * {language (null: every language), title, body, date}.
     */
    private static final String KEY = NoticeServer.class.getName();

    private NoticeServer() {
    }

    public static void start() throws IOException, InterruptedException {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(KEY) != null) {
                return;
            }
            List<Object[]> notices = notices();
            HttpServer server;
            long giveUp = System.currentTimeMillis() + 60_000;
            while (true) {
                try {
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
                    break;
                } catch (BindException e) {
                    if (System.currentTimeMillis() > giveUp) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
            server.createContext("/", exchange -> handle(exchange, notices));
            server.start();
            System.getProperties().put(KEY, server);
        }
    }

    public static void stop() {
        synchronized (System.getProperties()) {
            HttpServer server = (HttpServer) System.getProperties().remove(KEY);
            if (server != null) {
                server.stop(0);
            }
        }
    }

    /**
     * Holds a notice in language (null: every language), dated date.
     */
    public static void add(String language, String title, String body, Date date) {
        notices().add(new Object[]{language, title, body, date});
    }

    public static void clear() {
        notices().clear();
    }

    @SuppressWarnings("unchecked")
    private static List<Object[]> notices() {
        synchronized (System.getProperties()) {
            return (List<Object[]>) System.getProperties().computeIfAbsent(KEY + ".notices",
                    key -> new CopyOnWriteArrayList<Object[]>());
        }
    }

    private static void handle(HttpExchange exchange, List<Object[]> notices) throws IOException {
        try {
            // Repeated slashes count as one, as on the web server: the notice screen asks for
            // "<base>/notice" with a base that ends in a slash.
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!"GET".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "text/plain", "GET only");
            } else if ("/notice/new".equals(path)) {
                String time = query.get("time");
                if (time == null || query.get("device") == null) {
                    reply(exchange, 400, "text/plain", "device and time are required");
                    return;
                }
                Date since = new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
                int count = 0;
                for (Object[] notice : forLanguage(notices, query.get("language"))) {
                    if (((Date) notice[3]).after(since)) {
                        count++;
                    }
                }
                reply(exchange, 200, "application/json", "{\"count\":" + count + "}");
            } else if ("/notice".equals(path)) {
                reply(exchange, 200, "text/html; charset=utf-8", page(forLanguage(notices, query.get("language"))));
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (ParseException e) {
            reply(exchange, 400, "text/plain", "time must be " + TIME_FORMAT);
        }
    }

    /**
     * The notices in the language and those in every language, newest first.
     */
    private static List<Object[]> forLanguage(List<Object[]> notices, String language) {
        List<Object[]> result = new ArrayList<>();
        for (Object[] notice : notices) {
            if (notice[0] == null || notice[0].equals(language)) {
                result.add(notice);
            }
        }
        result.sort((a, b) -> ((Date) b[3]).compareTo((Date) a[3]));
        return result;
    }

    private static String page(List<Object[]> notices) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Notices</title></head><body><h1>Notices</h1>");
        if (notices.isEmpty()) {
            html.append("<p>No notices.</p>");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (Object[] notice : notices) {
            html.append("<article><h2>").append(escape((String) notice[1])).append("</h2><p><time>")
                    .append(day.format((Date) notice[3])).append("</time></p><p>")
                    .append(escape((String) notice[2])).append("</p></article>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
