// Stand-in for the account SDK's servers, which cannot be had here: the account/order server at Config.DOMAIN
// (gplus.domain, default http://127.0.0.1:18080), the agreement host utility.vendor.example and pages of
// agreement.example/download.example, and the log collectors collector.example, stats.example and
// report.example (TellaNix and GLog uploads). A plain HTTP server on 127.0.0.1 speaking the SDK's wire format;
// it keeps what it is told in memory. The fixed *.example hosts reach it on port 80 through stubs/hosts
// (-Djdk.net.hosts.file=stubs/hosts). Tests use the static methods below; no payment is ever made by itself.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class SdkServer {

    /** One endpoint. */
    interface Handler {
        SdkWire.Response handle(SdkWire.Request request) throws Exception;
    }

    /** A log record as a collector received it: the host and path it was posted to and the (unzipped) body. */
    public static final class Record {
        public final String host;
        public final String path;
        public final String body;

        Record(String host, String path, String body) {
            this.host = host;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return host + path + " " + body;
        }
    }

    private static SdkStore store;
    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService executor;
    private static final Map<String, Handler> routes = new HashMap<>();

    /** Starts the account/order server on 127.0.0.1:port with the data of stubs/data (property sdkserver.data). */
    public static void start(int port) throws IOException {
        start(port, -1);
    }

    /**
     * Starts the server on 127.0.0.1:port and, when hostsPort is not -1, also on 127.0.0.1:hostsPort (80 for the
     * *.example hosts of stubs/hosts). A running server is stopped first; what it was told is forgotten.
     */
    public static synchronized void start(int port, int hostsPort) throws IOException {
        stop();
        store = new SdkStore(SdkStore.dataDir());
        SdkWire wire = new SdkWire();
        routes.clear();
        SdkAccountApi accounts = new SdkAccountApi(store, wire);
        accounts.register(routes);
        new SdkPayApi(store, accounts).register(routes);
        routes.put("/agreement/user", r -> SdkWire.ok(store.config.getJSONObject("agreement")));
        routes.put("/agreement/content", r -> SdkWire.ok(new org.json.JSONObject()
                .put("servicerAgreement", store.serviceAgreement).put("privacyPolicy", store.privacyPolicy)));
        routes.put("/v1/basic/agreement", r -> SdkWire.html(store.serviceAgreement));
        routes.put("/service", r -> SdkWire.html(store.serviceAgreement));
        routes.put("/privacy", r -> SdkWire.html(store.privacyPolicy));
        routes.put("/u8000", r -> SdkWire.html("<html><body>下载页面在此不可用。</body></html>"));
        routes.put("/test/pay", r -> markPaid(r.queryParams().getOrDefault("orderid", ""))
                ? SdkWire.text(200, "paid") : SdkWire.text(404, "no such order"));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "SdkServer");
            t.setDaemon(true);
            return t;
        });
        try {
            listen(port);
            if (hostsPort != -1) {
                listen(hostsPort);
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    private static void listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                exchange(exchange);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                throw e;
            }
        });
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    public static synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Start command: SdkServer [port [hostsPort]], by default 18080 and 80; -1 as hostsPort leaves port 80 alone. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int hostsPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(port, hostsPort);
        System.out.println("[SdkServer] listening on 127.0.0.1:" + port + (hostsPort != -1 ? " and 127.0.0.1:" + hostsPort : ""));
        Thread.currentThread().join();
    }

    // ---- for tests --------------------------------------------------------------------------------------------

    /** The SMS code last sent to the phone ("13800138000" or "+86-13800138000"), or null. */
    public static String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(SdkStore.phoneKey(phone));
        }
    }

    /** The server order ids (S_orderid) of the orders made so far, oldest first. */
    public static List<String> orders() {
        synchronized (store) {
            return new ArrayList<>(store.orders.keySet());
        }
    }

    /** 0 unpaid, 1 paid, -1 unknown order. */
    public static int orderStatus(String serverOrderId) {
        synchronized (store) {
            SdkStore.Order order = store.orders.get(serverOrderId);
            return order == null ? -1 : order.status;
        }
    }

    /**
     * Pays an order as the payment channel would; false if there is no such order. The game's server is told, as
     * the payment platform tells it: the order's extend names the game's transaction (GameServer.markPaid).
     */
    public static boolean markPaid(String serverOrderId) {
        String extend;
        synchronized (store) {
            SdkStore.Order order = store.orders.get(serverOrderId);
            if (order == null) {
                return false;
            }
            order.status = 1;
            extend = order.extend;
        }
        if (extend != null && !extend.isEmpty()) {
            GameServer.markPaid(extend);
        }
        return true;
    }

    /** A game transaction was paid through the channel (GameServer.markPaid): the orders that carry it are paid. */
    static void paidByGame(String extend) {
        if (store == null) {
            return;
        }
        synchronized (store) {
            for (SdkStore.Order order : store.orders.values()) {
                if (order.extend.equals(extend)) {
                    order.status = 1;
                }
            }
        }
    }

    /** The userid (or guest id) a ticket handed out at login or by getticket2 stands for, or null. */
    public static String userOfTicket(String ticket) {
        synchronized (store) {
            return store.tickets.get(ticket);
        }
    }

    /** The log records the collectors received so far. */
    public static List<Record> records() {
        synchronized (store) {
            return new ArrayList<>(store.records);
        }
    }

    // ---- HTTP ---------------------------------------------------------------------------------------------------

    private static void exchange(HttpExchange exchange) throws IOException {
        SdkWire.Request r = new SdkWire.Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        r.query = exchange.getRequestURI().getRawQuery();
        r.headers = new HashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            r.headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        String host = r.header("Host");
        r.host = host.indexOf(':') > 0 ? host.substring(0, host.indexOf(':')) : host;
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(r.header("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        r.body = readAll(in);

        SdkWire.Response response;
        SdkStore current = store;
        try {
            synchronized (current) {
                response = route(current, r);
            }
        } catch (SdkWire.Failure f) {
            response = SdkWire.failure(f);
        } catch (Exception e) {
            e.printStackTrace();
            response = SdkWire.text(500, String.valueOf(e));
        }
        if (Boolean.getBoolean("sdkserver.log")) {
            String text = new String(response.body, java.nio.charset.StandardCharsets.UTF_8).replaceAll("\\s+", " ");
            System.out.println("[SdkServer] " + r.method + " " + r.host + r.path + " -> " + response.status + " "
                    + text.substring(0, Math.min(160, text.length())));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static SdkWire.Response route(SdkStore current, SdkWire.Request r) throws Exception {
        if (r.path.startsWith("/report/")) {
            // collectors: TellaNix (gzip, {"detail":[...]}) and GLog (a JSON array); both only need a 200
            current.records.add(new Record(r.host, r.path, r.bodyText()));
            return SdkWire.text(200, "{\"code\":0,\"message\":\"ok\"}");
        }
        Handler handler = routes.get(r.path);
        if (handler == null) {
            return SdkWire.text(404, "not found: " + r.path);
        }
        return handler.handle(r);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
