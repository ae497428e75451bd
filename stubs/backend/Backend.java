// Stand-in for the app's backend, which can't be had here: a small HTTPS server on 127.0.0.1
// that answers POST /ralnovia/api/<path> (see Api) and GET /ralnovia/welcome/<page>.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class Backend {

    private static final String API = "/ralnovia/api/";
    private static final String PAGES = "/ralnovia/welcome/";
    /** System property holding a Runnable that resets the running server's state: the server
     * is one per JVM (one port) even when this class is loaded by several class loaders. */
    private static final String SHARED_RESET = "backend.reset";
    /** System property prefix: "backend.fault.<path>" = an HTTP status that the path answers,
     * with a body that is not JSON, until the next reset (a server fault, for the tests). */
    private static final String FAULT = "backend.fault.";

    private static boolean started;

    private Backend() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        if (System.getProperties().get(SHARED_RESET) instanceof Runnable) {
            started = true; // already running, started from another class loader
            return;
        }
        Api.load();
        try {
            int port = Integer.parseInt(System.getProperty("backend.port", "443"));
            char[] password = System.getProperty("backend.keystore.password", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(System.getProperty("backend.keystore"));
            try {
                keys.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }
            }));
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("the backend could not start", e);
        }
        System.getProperties().put(SHARED_RESET, new Runnable() {
            @Override
            public void run() {
                Api.load();
            }
        });
        started = true;
    }

    /** Makes an API path (as the app writes it) answer the HTTP status with a body that is not
     * JSON, until the next reset. */
    public static void fault(String path, int status) {
        System.setProperty(FAULT + path.toLowerCase(Locale.ROOT), String.valueOf(status));
    }

    /** Puts the state back to the seed's, and ends any fault. */
    public static synchronized void reset() {
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith(FAULT));
        Object shared = System.getProperties().get(SHARED_RESET);
        if (shared instanceof Runnable) {
            ((Runnable) shared).run();
        } else {
            Api.load();
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String lower = path.toLowerCase(Locale.ROOT);
            String method = exchange.getRequestMethod();
            String fault = lower.startsWith(API) ? System.getProperty(FAULT + lower.substring(API.length())) : null;
            if (fault != null) {
                // The request is read first, so that the connection can carry the next request
                // (Volley resends one answered 401 or 403 at once).
                readForm(exchange);
                send(exchange, Integer.parseInt(fault), "text/html; charset=utf-8",
                        "<html><body>Error " + fault + "</body></html>");
                return;
            }
            if (method.equalsIgnoreCase("POST") && lower.startsWith(API)) {
                Api.Reply reply = Api.handle(lower.substring(API.length()), readForm(exchange));
                if (reply != null) {
                    send(exchange, reply.status, "application/json; charset=utf-8", reply.body);
                    return;
                }
            } else if (method.equalsIgnoreCase("GET") && lower.startsWith(PAGES)) {
                String page = page(lower.substring(PAGES.length()));
                if (page != null) {
                    send(exchange, 200, "text/html; charset=utf-8", page);
                    return;
                }
            }
            send(exchange, 404, "text/plain; charset=utf-8", "Not found");
        } catch (Exception e) {
            send(exchange, 500, "application/json; charset=utf-8",
                    "{\"result\":\"failure\",\"msg\":\"Server error\"}");
        } finally {
            exchange.close();
        }
    }

    private static String page(String name) {
        String title;
        String text;
        if (name.equals("privacy_policy")) {
            title = "Privacy Policy";
            text = "Ralnovia keeps your data to itself and never sells it.";
        } else if (name.equals("terms")) {
            title = "Terms &amp; Conditions";
            text = "By using Ralnovia you agree to use it for your own finances only.";
        } else if (name.equals("about")) {
            title = "About Us";
            text = "Ralnovia helps you track your income, expenses and investment goals.";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** The form-urlencoded body as a map (UTF-8). */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : out.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
