// Part of the stand-in for the game's REST server (see GameServer): what every group of endpoints shares, i.e.
// the app token of the "token" header, the login state and the character the account has chosen.
package stubs.server;

import com.google.gson.JsonObject;

abstract class GameApi {

    final GameStore store;
    final String baseUrl;

    GameApi(GameStore store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    abstract void register(GameServer.Routes routes);

    static GameWire.Failure fail(int status, String error) {
        return new GameWire.Failure(status, error);
    }

    /** The app install of the request's token. */
    GameStore.Device device(GameWire.Request r) throws GameWire.Failure {
        GameStore.Device device = store.sessions.get(r.header("token"));
        if (device == null) {
            throw fail(401, "SERVER_ERROR_TOKEN_INVALID");
        }
        return device;
    }

    /** The app install of the request's token, once login/auth has linked it to the account. */
    GameStore.Device authed(GameWire.Request r) throws GameWire.Failure {
        GameStore.Device device = device(r);
        if (!device.authed) {
            throw fail(401, "SERVER_ERROR_SESSION_INVALID");
        }
        return device;
    }

    /** The cid of the character the account uses in the app. */
    String me(GameWire.Request r) throws GameWire.Failure {
        authed(r);
        if (store.account.selectedCid == null) {
            throw fail(404, "SERVER_ERROR_CHARACTER_EMPTY");
        }
        return store.account.selectedCid;
    }

    /** Whether the id is the character itself or one of its retainers. */
    boolean isMine(String me, String id) {
        return me.equals(id) || (store.retainers.containsKey(id) && store.retainers.get(id).owner.equals(me));
    }

    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value == null) {
                continue;
            }
            if (value instanceof com.google.gson.JsonElement) {
                o.add(key, (com.google.gson.JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                o.addProperty(key, (Boolean) value);
            } else {
                o.addProperty(key, value.toString());
            }
        }
        return o;
    }
}
