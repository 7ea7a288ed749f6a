// Part of the stand-in for the game's servers (see GameServer): the files the app fetches outside the REST API.
// - the region config file (setting regionconfig.file.path): Base64 of AES/CBC/PKCS5Padding with the settings
//   aes.cbc.key / aes.cbc.iv of the JSON {"version","reviewversion","region":[...],"reviewregion"} whose
//   regionurl is this server (SplashPresenter decrypts it with AESCBCUtil);
// - app.version.json (setting app.version.json, {"version"}), over HTTPS when the setting says https;
// - the CDN: cdn2 android/resources.zip with its ETag and android/resources.sig (DataDownloadPresenter), and
//   images under cdn1/cdn2. resources.zip is made at start: `sqlite3` (Debian package sqlite3; property
//   gameserver.sqlite3) builds game.sqlite from stubs/data/game.sql, zip4j 1.3.3 zips it with the setting
//   resource.file.password, and SHA1withRSA with the stand-in's key stubs/data/game-resource-key.pem signs the
//   zip (its public half is the app's asset public-key.der).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class GameCdn {

    /** The keystore of the HTTPS listener (and the store the app's JVM may trust: game-tls-trust.p12). */
    static final String TLS_PASSWORD = "sight-stand-in";

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final Path dir;
    private final String regionConfigPath;
    private final byte[] regionConfig;
    private final String versionPrefix;
    private final String versionSuffix;
    private final int httpsPort;
    private final byte[] appVersion;
    private final byte[] resourcesZip;
    private final byte[] resourcesSig;
    private final String etag;
    /** The Lodestone's latest news article (seconds): an hour before the stand-in started. */
    private final long newsUpdatedAt = System.currentTimeMillis() / 1000 - 3600;

    /** The app's settings (property gameserver.config, default src/main/assets/config.properties). */
    static Properties loadConfig() throws IOException {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(
                Paths.get(System.getProperty("gameserver.config", "src/main/assets/config.properties")),
                StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    GameCdn(Path dir, Properties config, GameStore store, String baseUrl) throws IOException {
        this.dir = dir;
        try {
            // region config
            JsonObject region = JsonParser.parseString(GameWire.GSON.toJson(store.data.getAsJsonObject("regionConfig"))
                    .replace("{base}", baseUrl)).getAsJsonObject();
            regionConfigPath = new URL(config.getProperty("regionconfig.file.path")).getPath();
            regionConfig = encrypt(GameWire.GSON.toJson(region), config).getBytes(StandardCharsets.UTF_8);

            // app.version.json: https://127.0.0.1:18443/app/{type}/version.json?t={timestamp}
            URL version = new URL(config.getProperty("app.version.json"));
            String versionPath = version.getPath();
            int brace = versionPath.indexOf('{');
            versionPrefix = brace < 0 ? versionPath : versionPath.substring(0, brace);
            versionSuffix = brace < 0 ? "" : versionPath.substring(versionPath.indexOf('}') + 1);
            httpsPort = "https".equals(version.getProtocol()) ? (version.getPort() > 0 ? version.getPort() : 443) : -1;
            JsonObject v = new JsonObject();
            v.addProperty("version", store.data.get("appVersion").getAsString());
            appVersion = GameWire.GSON.toJson(v).getBytes(StandardCharsets.UTF_8);

            // resources.zip and its signature
            Path work = Files.createTempDirectory("gameserver");
            try {
                Path db = work.resolve("game.sqlite");
                sqlite(db, dir.resolve("game.sql"), null);
                loadCatalog(store, sqlite(db, null, "SELECT i.Key, i.UICategory, i.SearchCategory, i.StackMax,"
                        + " i.SellPrice, i.Name_en, c.Icon FROM Item i LEFT JOIN ItemIcon c ON c.Key = i.Key"));
                Path zip = work.resolve("resources.zip");
                ZipParameters parameters = new ZipParameters();
                parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                parameters.setPassword(config.getProperty("resource.file.password"));
                new ZipFile(zip.toFile()).addFile(db.toFile(), parameters);
                resourcesZip = Files.readAllBytes(zip);
            } finally {
                try (Stream<Path> files = Files.walk(work)) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(privateKey(dir.resolve("game-resource-key.pem")));
            signature.update(resourcesZip);
            resourcesSig = signature.sign();
            etag = "\"" + hex(MessageDigest.getInstance("SHA-1").digest(resourcesZip)) + "\"";
        } catch (GeneralSecurityException | net.lingala.zip4j.exception.ZipException e) {
            throw new IOException(e);
        }
    }

    int httpsPort() {
        return httpsPort;
    }

    String etag() {
        return etag;
    }

    SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(dir.resolve("game-tls.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, TLS_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, TLS_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** A file for GET/HEAD path, or null. */
    GameWire.Response serve(GameWire.Request r) {
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) {
            return null;
        }
        String path = r.path;
        if (path.equals(regionConfigPath)) {
            return GameWire.bytes("text/plain;charset=utf-8", regionConfig);
        }
        if (path.startsWith(versionPrefix) && path.endsWith(versionSuffix)
                && path.length() > versionPrefix.length() + versionSuffix.length()) {
            return GameWire.bytes("application/json;charset=utf-8", appVersion);
        }
        if (path.equals("/cdn2/android/resources.zip")) {
            return GameWire.bytes("application/zip", resourcesZip).header("ETag", etag);
        }
        if (path.equals("/cdn2/android/resources.sig")) {
            byte[] sig = resourcesSig.clone();
            if (GameServer.brokenSignature) {
                sig[sig.length / 2] ^= 0x5a;
            }
            return GameWire.bytes("application/octet-stream", sig).header("ETag", etag);
        }
        if (path.startsWith("/cdn1/") || path.startsWith("/cdn2/")) {
            return GameWire.bytes("image/png", PNG);
        }
        if (path.equals("/lodestone/news/api/latest.json")) {
            // the Lodestone news API: the time (seconds) of its latest article
            return GameWire.bytes("application/json;charset=utf-8",
                    ("{\"data\":" + newsUpdatedAt + "}").getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/lodestone/") || path.startsWith("/appweb/") || path.startsWith("/app-web/")) {
            return GameWire.bytes("text/html;charset=utf-8",
                    "<html><body>stand-in page</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    /** Runs sqlite3 on db with the SQL file as input, or with -json and a query; answers its output. */
    private static String sqlite(Path db, Path input, String query) throws IOException {
        ProcessBuilder pb = query == null
                ? new ProcessBuilder(System.getProperty("gameserver.sqlite3", "sqlite3"), db.toString())
                : new ProcessBuilder(System.getProperty("gameserver.sqlite3", "sqlite3"), "-json", db.toString(), query);
        if (input != null) {
            pb.redirectInput(input.toFile());
        }
        pb.redirectErrorStream(true);
        Process process = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException("sqlite3 failed: " + out.toString(StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void loadCatalog(GameStore store, String json) {
        JsonArray rows = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            GameStore.Catalog c = new GameStore.Catalog();
            c.key = o.get("Key").getAsInt();
            c.uiCategory = o.get("UICategory").getAsInt();
            c.searchCategory = o.get("SearchCategory").getAsInt();
            c.stackMax = o.get("StackMax").getAsInt();
            c.sellPrice = o.get("SellPrice").getAsInt();
            c.name = o.get("Name_en").getAsString();
            c.icon = o.get("Icon").isJsonNull() ? "" : o.get("Icon").getAsString();
            store.catalog.put(c.key, c);
        }
    }

    private static String encrypt(String text, Properties config) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(config.getProperty("aes.cbc.key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(config.getProperty("aes.cbc.iv").getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static PrivateKey privateKey(Path pem) throws IOException, GeneralSecurityException {
        String text = new String(Files.readAllBytes(pem), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
