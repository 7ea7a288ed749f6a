// Stand-in for the push dispatcher of the push client com.ralbelio.pushnotificationservice, part of the game's
// servers, which cannot be had here: GPushMqttInteractiveWrap asks https://push-dispatch.example/?secure which push
// servers to connect to and gets one host:port a line. An HTTPS server (JDK HttpsServer) on 127.0.0.1 with the game
// server stand-in's key (stubs/data/game-tls.p12); the fixed host reaches it on port 443 through stubs/hosts
// (-Djdk.net.hosts.file=stubs/hosts) and the client trusts it through
// -Djavax.net.ssl.trustStore=stubs/data/game-tls-trust.p12. It answers with the address of the MQTT broker, the
// real mosquitto started by PushBroker. Tests use the static methods below.
package stubs.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PushDispatcher {

    private static HttpsServer server;
    private static ExecutorService executor;

    /** Starts the dispatcher on 127.0.0.1:port answering with the push servers (host:port); a running one is stopped first. */
    public static synchronized void start(int port, String... pushServers) throws IOException {
        stop();
        byte[] answer = (String.join("\r\n", pushServers) + "\r\n").getBytes(StandardCharsets.UTF_8);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore(), GameCdn.TLS_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (GeneralSecurityException e) {
            https.stop(0);
            throw new IOException(e);
        }
        https.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "PushDispatcher");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(executor);
        https.start();
        server = https;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The game server stand-in's key and certificate (CN and SAN 127.0.0.1, localhost). */
    static KeyStore keyStore() throws IOException {
        try (InputStream in = Files.newInputStream(GameStore.dataDir().resolve("game-tls.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, GameCdn.TLS_PASSWORD.toCharArray());
            return keyStore;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Start command: PushDispatcher [port [brokerPort]], by default 443 and 8883. Starts mosquitto (PushBroker) and
     * the dispatcher answering with its address.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        int brokerPort = PushBroker.start(args.length > 1 ? Integer.parseInt(args[1]) : 8883);
        start(port, "127.0.0.1:" + brokerPort);
        System.out.println("[PushDispatcher] listening on https 127.0.0.1:" + port + ", broker mosquitto on ssl 127.0.0.1:"
                + brokerPort + " (CA file " + PushBroker.certificate() + "; topic: the app's package name)");
        Thread.currentThread().join();
    }
}
