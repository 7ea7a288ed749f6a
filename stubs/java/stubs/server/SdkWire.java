// Part of the stand-in for the account SDK's servers (see SdkServer): the wire format of GHomeHttp, i.e. the
// RSA handshake, the 3DES bodies and X-SIGNATURE of postSecurity, plain form posts and the JSON envelope
// {"code","message","data"} that GLPostRequest/GLGetRequest read.
package stubs.server;

import com.galmera.gameplus.utils.security.DESUtil;
import com.galmera.gameplus.utils.security.MD5Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

final class SdkWire {

    /** An error answered as {"code": code, "message": message}; code 18 makes the SDK shake hands again. */
    static final class Failure extends Exception {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A request as the handlers see it. */
    static final class Request {
        String method;
        String host;
        String path;
        String query;
        Map<String, String> headers;
        byte[] body;

        String header(String name) {
            String v = headers.get(name.toLowerCase());
            return v == null ? "" : v;
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** GET parameters: GHomeHttp.get sends them URL-encoded. */
        Map<String, String> queryParams() {
            return parse(query == null ? "" : query, true);
        }
    }

    /** An answer: status, content type and body. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private final KeyPair keyPair;

    SdkWire() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key as RSAUtil reads it: Base64 of the X.509 encoding. */
    String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** Undoes RSAUtil.rsaEncrypt (RSA/ECB/PKCS1Padding, blocks of the modulus size, Base64). */
    String rsaDecrypt(String data) throws Failure {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(data.trim());
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            int block = 128;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < bytes.length; offset += block) {
                out.write(cipher.doFinal(bytes, offset, Math.min(block, bytes.length - offset)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Failure("10101", "握手数据无法解密");
        }
    }

    static String des3Encrypt(String data, String key) {
        try {
            return DESUtil.des3encrypt(data, key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String des3Decrypt(String data, String key) throws Failure {
        try {
            return DESUtil.des3decrypt(data, key);
        } catch (Exception e) {
            throw new Failure("18", "数据无法解密");
        }
    }

    /**
     * The X-SIGNATURE of GHomeHttp.postSecurity: MD5 of "k1=v1&k2=v2" (lower-case keys in order, raw values,
     * empty values left out) followed by the random key, all lower-cased, in upper-case hex.
     */
    static String sign(Map<String, String> params, String key) {
        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() == null || e.getValue().length() == 0) {
                continue;
            }
            if (buffer.length() > 0) {
                buffer.append('&');
            }
            buffer.append(e.getKey()).append('=').append(e.getValue());
        }
        return MD5Util.md5((buffer + key).toLowerCase()).toUpperCase();
    }

    /** SignUtil.sign(text): MD5 of the lower-cased text in upper-case hex. */
    static String signText(String text) {
        return MD5Util.md5(text.toLowerCase()).toUpperCase();
    }

    /** "k=v&..." into a map; values are URL-decoded where the sender encoded them. */
    static Map<String, String> parse(String text, boolean decode) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.length() == 0) {
            return map;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(k, decode ? decode(v) : v);
        }
        return map;
    }

    static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return v;
        }
    }

    /** The JSON envelope of a successful answer; data is an object, or the 3DES text of one. */
    static Response ok(Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", "0");
            json.put("message", "");
            json.put("data", data == null ? new JSONObject() : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json(json);
    }

    static Response failure(Failure f) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", f.code);
            json.put("message", f.getMessage());
            json.put("data", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json(json);
    }

    static Response json(JSONObject json) {
        return new Response(200, "application/json; charset=utf-8", json.toString());
    }

    static Response html(String html) {
        return new Response(200, "text/html; charset=utf-8", html);
    }

    static Response text(int status, String text) {
        return new Response(status, "text/plain; charset=utf-8", text);
    }
}
