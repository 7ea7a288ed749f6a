// Stand-in for the game's servers, which cannot be had here: the app's REST server (Retrofit services of
// com.quanefen.sight.api under <regionurl>/sight-v060/sight/), the host of the region config file and of
// app.version.json, and the CDN (cdn1 images, cdn2 android/resources.zip and its signature). A plain HTTP server
// on 127.0.0.1 (JDK HttpServer, gson); app.version.json is also served over HTTPS, as the app opens it with
// HttpsURLConnection (port and path from the app setting app.version.json; key in stubs/data/game-tls.p12; the
// app's JVM trusts it with -Djavax.net.ssl.trustStore=stubs/data/game-tls-trust.p12
// -Djavax.net.ssl.trustStorePassword=sight-stand-in).
// It starts from stubs/data (game-server.json, game.sql) and keeps in memory what the app sends. The app's
// settings are read from src/main/assets/config.properties (property gameserver.config). Tests use the static
// methods below (or POST /test/purchase?transactionId=...); no coin purchase is ever paid by itself.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServer {

    /** The REST API's root path; the app appends it to the region's regionurl. */
    static final String API_ROOT = "/sight-v060/sight/";

    /** One endpoint. */
    interface Handler {
        GameWire.Response handle(GameWire.Request request) throws Exception;
    }

    /** The REST endpoints: method and path pattern ("chatrooms/{rid}/messages") to handler. */
    static final class Routes {
        private final List<Object[]> routes = new ArrayList<>();

        void add(String method, String pattern, Handler handler) {
            routes.add(new Object[]{method, pattern.split("/"), handler});
        }

        /** The handler for the request (filling its path parameters), preferring literal segments, or null. */
        Handler match(GameWire.Request r) {
            String[] parts = r.path.split("/");
            Handler best = null;
            String[] bestPattern = null;
            int bestScore = -1;
            for (Object[] route : routes) {
                String[] pattern = (String[]) route[1];
                if (!route[0].equals(r.method) || pattern.length != parts.length) {
                    continue;
                }
                int score = 0;
                boolean matches = true;
                for (int i = 0; i < parts.length && matches; i++) {
                    if (pattern[i].startsWith("{")) {
                        continue;
                    }
                    matches = pattern[i].equals(parts[i]);
                    score++;
                }
                if (matches && score > bestScore) {
                    best = (Handler) route[2];
                    bestPattern = pattern;
                    bestScore = score;
                }
            }
            if (best != null) {
                for (int i = 0; i < parts.length; i++) {
                    if (bestPattern[i].startsWith("{")) {
                        r.params.put(bestPattern[i].substring(1, bestPattern[i].length() - 1), parts[i]);
                    }
                }
            }
            return best;
        }
    }

    private static GameStore store;
    private static GameCdn cdn;
    private static final Routes routes = new Routes();
    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService executor;

    /** Starts the server on 127.0.0.1:port (and HTTPS for app.version.json); a running server is stopped first. */
    public static synchronized void start(int port) throws IOException {
        stop();
        String baseUrl = "http://127.0.0.1:" + port;
        GameStore s = new GameStore(GameStore.dataDir());
        GameCdn c = new GameCdn(GameStore.dataDir(), GameCdn.loadConfig(), s, baseUrl);
        routes.routes.clear();
        new GameAccountApi(s, baseUrl).register(routes);
        new GameChatApi(s, baseUrl).register(routes);
        new GameScheduleApi(s, baseUrl).register(routes);
        new GameItemApi(s, baseUrl).register(routes);
        new GamePointApi(s, baseUrl).register(routes);
        store = s;
        cdn = c;
        open(port);
    }

    /** A test switch: the server stops listening and comes back on the same port, keeping what it was sent. */
    public static synchronized void setReachable(boolean reachable, int port) throws IOException {
        if (reachable) {
            open(port);
        } else {
            stop();
        }
    }

    private static void open(int port) throws IOException {
        GameCdn c = cdn;
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "GameServer");
            t.setDaemon(true);
            return t;
        });
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            listen(http);
            int httpsPort = c.httpsPort();
            if (httpsPort > 0) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(c.sslContext()));
                listen(https);
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    private static void listen(HttpServer server) {
        server.createContext("/", GameServer::exchange);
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

    /** Start command: GameServer [port], by default 18081. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        start(port);
        System.out.println("[GameServer] listening on 127.0.0.1:" + port
                + (cdn.httpsPort() > 0 ? " and https 127.0.0.1:" + cdn.httpsPort() : ""));
        Thread.currentThread().join();
    }

    // ---- for tests --------------------------------------------------------------------------------------------

    /** While true, login/auth refuses every app install (SERVER_ERROR_ACCOUNT_INVALID). */
    public static volatile boolean refuseAuth;

    /** While true, android/resources.sig is served with a broken signature. */
    public static volatile boolean brokenSignature;

    /** While true, points/kupo-nuts refuses the daily grant (SERVER_ERROR_ROLE_INVALID). */
    public static volatile boolean refuseKupoNuts;

    /** While true, points/history refuses to answer (SERVER_ERROR_PAYMENT_STATUS_FAILED). */
    public static volatile boolean refusePointHistory;

    /** A character's settings kept on the server: news "language" and "categories", "visibleOnlineStatus". */
    public static JsonObject characterSettings(String cid) {
        synchronized (store) {
            GameStore.CharacterState s = store.state(cid);
            JsonObject o = new JsonObject();
            o.addProperty("language", s.newsLanguage);
            o.add("categories", s.newsCategories.deepCopy());
            o.addProperty("visibleOnlineStatus", s.visibleOnlineStatus);
            return o;
        }
    }

    /** The coin purchases locked so far (purchase/transaction), oldest first. */
    public static List<String> purchases() {
        synchronized (store) {
            return new ArrayList<>(store.purchases.keySet());
        }
    }

    /** The birth year and month the account registered (purchase/user-birth), or null. */
    public static JsonObject birth() {
        synchronized (store) {
            return store.account.birth == null ? null : store.account.birth.deepCopy();
        }
    }

    /** Pays a coin purchase as the payment channel would: its coins are added; false if there is none. */
    public static boolean markPaid(String transactionId) {
        if (store == null) {
            return false;
        }
        synchronized (store) {
            return GamePointApi.pay(store, transactionId);
        }
    }

    /** The reports the app sent (report/...), each with its "path", its "reporter" and the body's fields. */
    public static List<JsonObject> reports() {
        synchronized (store) {
            return new ArrayList<>(store.reports);
        }
    }

    /** A character's favorite list (fav true) or block list, as the server keeps it. */
    public static List<String> relationList(String cid, boolean fav) {
        synchronized (store) {
            GameStore.Relations r = store.relations(cid);
            return new ArrayList<>(fav ? r.favoriteList : r.blockList);
        }
    }

    /** The rooms a character is in: rid, type, name, icon, members (cids), messages (type, data, deletedAt), readSeqNum. */
    public static List<JsonObject> rooms(String cid) {
        synchronized (store) {
            List<JsonObject> rooms = new ArrayList<>();
            for (GameStore.Room room : store.rooms.values()) {
                if (room.members.containsKey(cid)) {
                    JsonArray messages = new JsonArray();
                    for (GameStore.Message m : room.messages) {
                        messages.add(GameApi.obj("type", m.type, "data", m.data, "deletedAt", m.deletedAt));
                    }
                    rooms.add(GameApi.obj("rid", room.rid, "type", room.type, "name", room.name,
                            "icon", room.icon, "members", GameStore.array(room.members.keySet()),
                            "messages", messages, "readSeqNum", room.members.get(cid).readSeqNum));
                }
            }
            return rooms;
        }
    }

    /** Sets a character's game login status code (0 logged out, 319207 logged in, ...; see CharacterWorldDto). */
    public static void setLoginStatus(String cid, int loginStatusCode) {
        synchronized (store) {
            store.characters.get(cid).addProperty("loginStatusCode", loginStatusCode);
        }
    }

    /** The schedules' occurrences (ScheduleDto "schedule", deletedAt included) as the character sees them. */
    public static List<JsonObject> schedules(String cid) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (GameStore.Series s : store.series.values()) {
                for (GameStore.Occurrence o : s.occurrences) {
                    list.add(GameScheduleApi.detail(o, cid).getAsJsonObject("schedule"));
                }
            }
            return list;
        }
    }

    /** The items an owner (a cid or a retainerId) keeps in a storage (bag, recycle, marketRack, ...). */
    public static List<JsonObject> items(String owner, String storage) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject i : store.items) {
                if (owner.equals(GameStore.str(i, "owner")) && storage.equals(GameStore.str(i, "storage"))) {
                    list.add(i.deepCopy());
                }
            }
            return list;
        }
    }

    /** The gil an owner (a cid or a retainerId) has. */
    public static long gil(String owner) {
        synchronized (store) {
            return store.gil.getOrDefault(owner, 0L);
        }
    }

    /** Sets the account's service role (1 normal, 2 premium; see LOGIN_ROLE_*). */
    public static void setAccountRole(int role) {
        synchronized (store) {
            store.account.role = role;
        }
    }

    /** Takes the account's kupo nuts and mog coins away (nothing is left to pay a market fee with). */
    public static void emptyWallet() {
        synchronized (store) {
            store.account.kupoNuts.clear();
            store.account.coinsFree = 0;
            store.account.coinsPaid = 0;
        }
    }

    /** Whether a retainer's market listings are up (not stopped). */
    public static boolean retainerSelling(String retainerId) {
        synchronized (store) {
            return store.retainers.get(retainerId).selling;
        }
    }

    /** The ETag of android/resources.zip. */
    public static String resourceETag() {
        return cdn.etag();
    }

    // ---- HTTP ---------------------------------------------------------------------------------------------------

    private static void exchange(HttpExchange exchange) throws IOException {
        GameWire.Request r = new GameWire.Request();
        r.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getPath();
        r.query = exchange.getRequestURI().getRawQuery();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            r.headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        r.body = readAll(exchange.getRequestBody());

        GameStore current = store;
        GameWire.Response response;
        try {
            synchronized (current) {
                response = route(path, r);
            }
        } catch (GameWire.Failure f) {
            response = GameWire.failure(f, current.errors.getOrDefault(f.error, 0));
        } catch (Exception e) {
            e.printStackTrace();
            response = GameWire.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(r.method);
        exchange.sendResponseHeaders(response.status, head ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(response.body);
            }
        }
    }

    private static GameWire.Response route(String path, GameWire.Request r) throws Exception {
        if (path.startsWith(API_ROOT)) {
            r.path = path.substring(API_ROOT.length());
            Handler handler = routes.match(r);
            if (handler == null) {
                return GameWire.text(404, "not found: " + r.method + " " + path);
            }
            return handler.handle(r);
        }
        if (path.equals("/test/purchase")) {
            return markPaid(String.valueOf(r.query("transactionId")))
                    ? GameWire.text(200, "paid") : GameWire.text(404, "no such purchase");
        }
        r.path = path;
        GameWire.Response file = cdn.serve(r);
        return file != null ? file : GameWire.text(404, "not found: " + path);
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
