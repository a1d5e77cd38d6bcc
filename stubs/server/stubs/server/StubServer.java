// Stands in for the app's backend (api.service.example and its image hosts) and for the phone's SMS inbox
// and the push service: an in-memory HTTP server on 127.0.0.1:80 (JDK com.sun.net.httpserver only).
// Transport here; the actions and their state are in Backend.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    private static boolean tried;

    private StubServer() {
    }

    /** Starts the server once per JVM, on daemon threads; returns quietly when port 80 is taken. */
    public static synchronized void start() {
        if (tried) return;
        tried = true;
        try {
            HttpServer s = bind(true);
            // The dispatcher thread takes the daemon status of the thread that starts it.
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (IOException | InterruptedException e) {
            System.err.println("stub server not started: " + e);
        }
    }

    public static void main(String[] args) throws IOException {
        bind(false).start();
        System.out.println("stub server on http://127.0.0.1:80/");
    }

    private static HttpServer bind(boolean daemon) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(daemon);
            return t;
        }));
        return s;
    }

    private static void handle(HttpExchange x) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            byte[] body = x.getRequestBody().readAllBytes();
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) multipart(body, type, p, files);
            else form(new String(body, StandardCharsets.UTF_8), p);
            String path = x.getRequestURI().getPath();
            int k = path.indexOf("/api/act/");
            String action = k >= 0 ? path.substring(k + 9) : path.startsWith("/stub/") ? path.substring(1) : "";
            Object r = Backend.act(action, p, files.get("file"));
            if (!action.startsWith("stub/")) // one line per app request, e.g. "stub server: version -> 0"
                System.out.println("stub server: " + action + " -> " + (r instanceof Map ? ((Map<?, ?>) r).get("re_code") : "file"));
            if (r instanceof byte[]) {
                send(x, 200, "application/octet-stream", (byte[]) r);
            } else {
                Map<?, ?> m = (Map<?, ?>) r;
                int status = Integer.valueOf(404).equals(m.get("re_code")) ? 404 : 200;
                send(x, status, "application/json;charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "application/json;charset=utf-8", "{\"re_code\":1001,\"message\":\"系统错误\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    /** name=value&... (a bare name counts as an empty value). */
    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e);
            if (!k.isEmpty()) p.put(dec(k), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** multipart/form-data: text parts go to p (UTF-8), parts with a filename to files. */
    private static void multipart(byte[] b, String type, Map<String, String> p, Map<String, byte[]> files) {
        String bd = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("\r\n--" + bd).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, ("--" + bd).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 2 > b.length || b[start] == '-') break;
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(b, delim, head + 4);
            if (head < 0 || end < 0) break;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            String name = attr(headers, "name"), file = attr(headers, "filename");
            byte[] data = java.util.Arrays.copyOfRange(b, head + 4, end);
            if (file != null) files.put(name, data);
            else if (name != null) p.put(name, new String(data, StandardCharsets.UTF_8));
            pos = end + 2;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] w, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - w.length; i++) {
            for (int j = 0; j < w.length; j++) if (b[i + j] != w[j]) continue outer;
            return i;
        }
        return -1;
    }
}
