// Part of the stand-in for the game's REST server and CDN (see GameServer): requests, answers and the error
// body {"status": http status, "error": {"code": N}} that ApiException and ErrorUtil read.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class GameWire {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An error the app shows from its master data: HTTP status and the name of a SERVER_ERROR_* define. */
    static final class Failure extends Exception {
        final int status;
        final String error;

        Failure(int status, String error) {
            super(error);
            this.status = status;
            this.error = error;
        }
    }

    /** A request as the handlers see it; path is relative to the API root and has no leading slash. */
    static final class Request {
        String method;
        String path;
        String query;
        Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
        final Map<String, String> params = new HashMap<>();
        Map<String, String> queryMap;

        String header(String name) {
            String v = headers.get(name.toLowerCase());
            return v == null ? "" : v;
        }

        String param(String name) {
            return params.get(name);
        }

        /** A query parameter, or null. */
        String query(String name) {
            if (queryMap == null) {
                queryMap = parseQuery(query);
            }
            return queryMap.get(name);
        }

        Long queryLong(String name) {
            String v = query(name);
            return v == null || v.isEmpty() ? null : Long.valueOf(v);
        }

        Integer queryInt(String name) {
            String v = query(name);
            return v == null || v.isEmpty() ? null : Integer.valueOf(v);
        }

        /** The JSON body as an object ({} when empty). */
        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    /** An answer: status, content type, body and extra headers. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static Response json(JsonElement body) {
        return new Response(200, "application/json;charset=utf-8",
                GSON.toJson(body == null ? JsonNull.INSTANCE : body).getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with an empty JSON object, for the calls whose answer the app reads as Void. */
    static Response ok() {
        return json(new JsonObject());
    }

    static Response bytes(String contentType, byte[] body) {
        return new Response(200, contentType, body);
    }

    static Response text(int status, String text) {
        return new Response(status, "text/plain;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Response failure(Failure f, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.addProperty("status", f.status);
        body.add("error", error);
        return new Response(f.status, "application/json;charset=utf-8",
                GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
