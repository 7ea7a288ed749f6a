// Part of the stand-in for the account SDK's servers (see SdkServer): what the server knows. It starts from
// the plain data in stubs/data/sdk-*.json and keeps in memory what it is told afterwards (accounts, passwords,
// SMS codes, sessions, tickets, orders, QR codes, log records).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class SdkStore {

    static final class Account {
        String userid;
        String guestId = "";
        String phone = "";
        String password;
        String realName = "";
        String idCard = "";
        String thirdKey = "";
        String parentUserid = "";
        String accName = "";
        String accDesc = "";
        String area = "";
        String role = "";
    }

    /** One handshake: the client's random key, its device and the account logged in on it. */
    static final class Session {
        String token;
        String randomKey;
        String deviceId;
        String userid;
    }

    static final class Order {
        String serverOrderId;
        String orderId;
        String productId;
        String productName;
        double money;
        String areaId;
        String groupId;
        String extend;
        String userid;
        String codeKey;
        int status;
    }

    static final class QrCode {
        String type;
        String gameOrder;
        String areaId;
        String productId;
        String ext;
        String confirmedBy;
    }

    final JSONObject config;
    final JSONObject products;
    final String serviceAgreement;
    final String privacyPolicy;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> tickets = new HashMap<>();
    final Map<String, String> autokeys = new HashMap<>();
    final Map<String, String> deviceIdsServer = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, QrCode> qrCodes = new HashMap<>();
    final List<SdkServer.Record> records = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong serial = new AtomicLong(100000100);

    SdkStore(Path dataDir) throws IOException {
        try {
            config = new JSONObject(read(dataDir.resolve("sdk-config.json")));
            products = new JSONObject(read(dataDir.resolve("sdk-products.json")));
            serviceAgreement = read(dataDir.resolve("sdk-agreement-service.html"));
            privacyPolicy = read(dataDir.resolve("sdk-agreement-privacy.html"));
            JSONArray list = new JSONArray(read(dataDir.resolve("sdk-accounts.json")));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Account a = new Account();
                a.userid = o.getString("userid");
                a.phone = phoneKey(o.optString("phone"));
                a.password = o.has("password") ? o.getString("password") : null;
                a.realName = o.optString("realName");
                a.idCard = o.optString("idCard");
                accounts.put(a.userid, a);
            }
        } catch (JSONException e) {
            throw new IOException("bad data in " + dataDir, e);
        }
    }

    static Path dataDir() {
        return Paths.get(System.getProperty("sdkserver.data", "stubs/data"));
    }

    private static String read(Path path) throws IOException {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    /** The SDK sends "+86-13800138000" (country code, dash, number); mainland numbers are kept without "+86". */
    static String phoneKey(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim();
        if (p.startsWith("+86-")) {
            return p.substring(4);
        }
        return p.replace("-", "");
    }

    String newId(String prefix, int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder(prefix);
        for (int i = 0; i < length; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    String newSmsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    String newUserid() {
        String id;
        do {
            id = String.valueOf(serial.incrementAndGet());
        } while (accounts.containsKey(id));
        return id;
    }

    Account byPhone(String phone) {
        String key = phoneKey(phone);
        for (Account a : accounts.values()) {
            if (key.length() > 0 && key.equals(a.phone) && a.guestId.length() == 0 && a.parentUserid.length() == 0) {
                return a;
            }
        }
        return null;
    }

    Account byGuestId(String guestId) {
        for (Account a : accounts.values()) {
            if (guestId.equals(a.guestId)) {
                return a;
            }
        }
        return null;
    }

    Account byThirdKey(String key) {
        for (Account a : accounts.values()) {
            if (key.equals(a.thirdKey)) {
                return a;
            }
        }
        return null;
    }

    Account create(String phone) {
        Account a = new Account();
        a.userid = newUserid();
        a.phone = phoneKey(phone);
        accounts.put(a.userid, a);
        return a;
    }

    /** The account of the userid or guest id a session or ticket names. */
    Account account(String id) {
        if (id == null) {
            return null;
        }
        Account a = accounts.get(id);
        return a != null ? a : byGuestId(id);
    }

    /** Checks and uses up the SMS code last sent to the phone. */
    boolean takeSmsCode(String phone, String code) {
        String key = phoneKey(phone);
        String sent = smsCodes.get(key);
        if (sent == null || code == null || !sent.equals(code.trim())) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    JSONObject product(String productCode) {
        JSONArray list = products.optJSONArray("message");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject p = list.optJSONObject(i);
            if (p != null && productCode.equals(p.optString("product_code"))) {
                return p;
            }
        }
        return null;
    }

    /** The text of an error code of the code list, for the message of the answer. */
    String errorText(String code) {
        JSONArray list = config.optJSONObject("errorCodes").optJSONArray("codeArray");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && code.equals(o.optString("code"))) {
                return o.optString("text");
            }
        }
        return "";
    }

    SdkWire.Failure failure(String code) {
        return new SdkWire.Failure(code, errorText(code));
    }
}
