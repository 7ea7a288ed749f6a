// Starts the push client's MQTT broker, which is real: mosquitto (Debian package mosquitto, /usr/sbin/mosquitto) on
// 127.0.0.1. GPushMqttInteractiveWrap always connects over ssl://, so the listener speaks TLS with the game server
// stand-in's key (stubs/data/game-tls.p12, a certificate for 127.0.0.1), written as PEM files with the
// configuration to a temporary directory. Messages for an app are published to the topic named by its package
// (com.quanefen.sight) with the JSON payload the client parses (msgId, type, msg).
package stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.stream.Stream;

public class PushBroker {

    private static final String MOSQUITTO = "/usr/sbin/mosquitto";

    private static Process process;
    private static Path dir;
    private static boolean stopsAtExit;

    /** Starts mosquitto on 127.0.0.1:port (0: a free port); returns the port once it accepts connections. */
    public static synchronized int start(int port) throws IOException {
        stop();
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = socket.getLocalPort();
            }
        }
        // mosquitto started as root runs as the user mosquitto: the files must be readable by it
        dir = Files.createTempDirectory("push-broker", PosixFilePermissions.asFileAttribute(
                PosixFilePermissions.fromString("rwxr-xr-x")));
        KeyStore keyStore = PushDispatcher.keyStore();
        try {
            String alias = keyStore.aliases().nextElement();
            pem(dir.resolve("cert.pem"), "CERTIFICATE", keyStore.getCertificate(alias).getEncoded());
            pem(dir.resolve("key.pem"), "PRIVATE KEY",
                    keyStore.getKey(alias, GameCdn.TLS_PASSWORD.toCharArray()).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        Path conf = dir.resolve("mosquitto.conf");
        Files.write(conf, ("listener " + port + " 127.0.0.1\n"
                + "allow_anonymous true\n"
                + "certfile " + dir.resolve("cert.pem") + "\n"
                + "keyfile " + dir.resolve("key.pem") + "\n").getBytes(StandardCharsets.UTF_8));
        String mosquitto = Files.isExecutable(Paths.get(MOSQUITTO)) ? MOSQUITTO : "mosquitto";
        process = new ProcessBuilder(mosquitto, "-c", conf.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("mosquitto.log").toFile()).start();
        if (!stopsAtExit) {
            Runtime.getRuntime().addShutdownHook(new Thread(PushBroker::stop));
            stopsAtExit = true;
        }
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
                return port;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    String log = new String(Files.readAllBytes(dir.resolve("mosquitto.log")), StandardCharsets.UTF_8);
                    stop();
                    throw new IOException("mosquitto did not start on port " + port + ":\n" + log, e);
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
        if (dir != null) {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.delete(file);
                }
                Files.delete(dir);
            } catch (IOException e) {
                // a temporary directory left behind
            }
            dir = null;
        }
    }

    /** The running broker's certificate (PEM), for publishers that check it (mosquitto_pub --cafile). */
    public static Path certificate() {
        return dir.resolve("cert.pem");
    }

    private static void pem(Path file, String type, byte[] der) throws IOException {
        String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der);
        Files.write(file, ("-----BEGIN " + type + "-----\n" + body + "\n-----END " + type + "-----\n")
                .getBytes(StandardCharsets.UTF_8));
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-r--r--"));
    }
}
