// Part of the stand-in for the game's REST server (see GameServer): PaymentService, i.e. kupo nuts (a daily free
// point, spent one per market action), mog coins (free and paid, bought through the account SDK's payment;
// spent one per market action when no nut is left), their history, the products, the age-based monthly limits
// and the buyer's birth month. A coin purchase is only paid when a test pays it (GameServer.markPaid, or
// SdkServer.markPaid of the SDK order that carries its transaction id as extend); either marks the other paid too.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

final class GamePointApi extends GameApi {

    static final int HISTORY_POINT_SPENT = 1;
    static final int HISTORY_COIN_RECEIVED = 2;
    static final int HISTORY_COIN_SPENT = 3;

    GamePointApi(GameStore store, String baseUrl) {
        super(store, baseUrl);
    }

    @Override
    void register(GameServer.Routes routes) {
        routes.add("GET", "points/status", r -> {
            me(r);
            return GameWire.json(status(store));
        });
        routes.add("POST", "points/kupo-nuts", r -> {
            me(r);
            if (GameServer.refuseKupoNuts) {
                throw fail(403, "SERVER_ERROR_ROLE_INVALID");
            }
            GameStore.Account a = store.account;
            JsonArray granted = new JsonArray();
            expire(store);
            long now = System.currentTimeMillis();
            if (a.lastNutGrant < GameStore.startOfToday() && a.kupoNuts.size() < maxNuts(store)) {
                long[] nut = {now, now + store.nutLifetime()};
                a.kupoNuts.add(nut);
                a.lastNutGrant = now;
                granted.add(obj("createdAt", nut[0], "expiredAt", nut[1]));
            }
            return GameWire.json(obj("kupoNuts", granted));
        });
        routes.add("GET", "points/history", r -> {
            me(r);
            if (GameServer.refusePointHistory) {
                throw fail(400, "SERVER_ERROR_PAYMENT_STATUS_FAILED");
            }
            int type = r.queryInt("type") == null ? HISTORY_POINT_SPENT : r.queryInt("type");
            JsonArray history = new JsonArray();
            for (int i = store.account.history.size() - 1; i >= 0; i--) {
                JsonObject h = store.account.history.get(i);
                if (h.get("type").getAsInt() == type) {
                    history.add(obj("typeName", GameStore.str(h, "typeName"), "amount", h.get("amount").getAsInt(),
                            "createdAt", h.get("createdAt").getAsLong()));
                }
            }
            return GameWire.json(obj("updatedAt", System.currentTimeMillis(), "history", history));
        });
        routes.add("PUT", "points/mog-coins/android", r -> {
            me(r);
            GameStore.Purchase p = store.purchases.get(GameStore.str(r.json(), "transactionId"));
            if (p == null || p.finished) {
                throw fail(400, "SERVER_ERROR_PAYMENT_STATUS_FAILED");
            }
            if (!p.paid) {
                throw fail(400, "SERVER_ERROR_PAYMENT_RECEIPT_UNDEFIND");
            }
            p.finished = true;
            JsonObject product = product(store, p.productId);
            GameStore.Account a = store.account;
            return GameWire.json(obj("updatedAt", System.currentTimeMillis(), "mogCoins", obj(
                    "add", obj("free", product.get("coinFree").getAsInt(), "paid", product.get("coinPaid").getAsInt()),
                    "total", obj("free", a.coinsFree, "paid", a.coinsPaid))));
        });
        routes.add("POST", "points/interrupted-process", r -> {
            me(r);
            return GameWire.ok();
        });
        routes.add("GET", "points/products", r -> {
            me(r);
            return GameWire.json(obj("canbuy", true, "products", store.account.products));
        });
        routes.add("GET", "purchase/cesa-limit", r -> {
            me(r);
            return GameWire.json(obj("updatedAt", store.startedAt, "cesaLimit", store.account.cesaLimit));
        });
        routes.add("GET", "purchase/user-birth", r -> {
            me(r);
            return GameWire.json(obj("updatedAt", store.account.birthUpdatedAt, "birth", store.account.birth));
        });
        routes.add("POST", "purchase/user-birth", r -> {
            me(r);
            if (store.account.birth != null) {
                throw fail(400, "SERVER_ERROR_PAYMENT_AGE_DUPLICATE");
            }
            JsonObject b = r.json();
            store.account.birth = obj("year", GameStore.str(b, "year"), "month", GameStore.str(b, "month"));
            store.account.birthUpdatedAt = System.currentTimeMillis();
            return GameWire.ok();
        });
        routes.add("GET", "purchase/charge", r -> {
            me(r);
            return GameWire.json(obj("updatedAt", System.currentTimeMillis(), "charge", store.account.charged));
        });
        routes.add("POST", "purchase/transaction", r -> {
            me(r);
            JsonObject b = r.json();
            String productId = GameStore.str(b, "productId");
            if (product(store, productId) == null) {
                throw fail(400, "SERVER_ERROR_PAYMENT_STATUS_FAILED");
            }
            GameStore.Purchase p = new GameStore.Purchase();
            p.transactionId = store.newId("ptx");
            p.productId = productId;
            // JPY comes as "yen", other currencies (the SDK's CNY prices) as "price" with yen 0
            p.yen = GameStore.integer(b, "yen") != null && GameStore.integer(b, "yen") != 0 ? GameStore.integer(b, "yen")
                    : b.has("price") && !b.get("price").isJsonNull() ? Math.round(b.get("price").getAsFloat()) : 0;
            store.purchases.put(p.transactionId, p);
            return GameWire.json(obj("transactionId", p.transactionId));
        });
    }

    static JsonObject product(GameStore store, String productId) {
        for (JsonElement e : store.account.products) {
            if (e.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int maxNuts(GameStore store) {
        return store.defines.get(store.account.role == store.defines.get("LOGIN_ROLE_OK_PREMIUM")
                ? "PAYMENT_POINT_MAX_ROLE_PREMIUM" : "PAYMENT_POINT_MAX_ROLE_NORMAL");
    }

    private static void expire(GameStore store) {
        long now = System.currentTimeMillis();
        for (Iterator<long[]> it = store.account.kupoNuts.iterator(); it.hasNext(); ) {
            if (it.next()[1] <= now) {
                it.remove();
            }
        }
    }

    /** CurrencyStatusDto. */
    static JsonObject status(GameStore store) {
        expire(store);
        GameStore.Account a = store.account;
        JsonArray nuts = new JsonArray();
        for (long[] nut : a.kupoNuts) {
            nuts.add(obj("createdAt", nut[0], "expiredAt", nut[1]));
        }
        return obj("updatedAt", System.currentTimeMillis(), "mogCoins", obj("free", a.coinsFree, "paid", a.coinsPaid),
                "kupoNuts", nuts, "role", a.role);
    }

    private static void history(GameStore store, int type, String typeName, int amount) {
        store.account.history.add(obj("type", type, "typeName", typeName, "amount", amount,
                "createdAt", System.currentTimeMillis()));
    }

    /**
     * Pays a market action (typeName marketSell or marketBuy) with pointType: PAYMENT_USE_TYPE_POINT takes the
     * oldest kupo nut, PAYMENT_USE_TYPE_COIN one mog coin (free ones first); no pointType costs nothing.
     */
    static void charge(GameStore store, Integer pointType, String typeName) throws GameWire.Failure {
        if (pointType == null) {
            return;
        }
        GameStore.Account a = store.account;
        expire(store);
        if (pointType.equals(store.defines.get("PAYMENT_USE_TYPE_POINT"))) {
            if (a.kupoNuts.isEmpty()) {
                throw fail(400, "SERVER_ERROR_PAYMENT_STATUS_FAILED");
            }
            a.kupoNuts.remove(0);
            history(store, HISTORY_POINT_SPENT, typeName, 1);
        } else if (pointType.equals(store.defines.get("PAYMENT_USE_TYPE_COIN"))) {
            if (a.coinsFree + a.coinsPaid < 1) {
                throw fail(400, "SERVER_ERROR_PAYMENT_STATUS_FAILED");
            }
            if (a.coinsFree > 0) {
                a.coinsFree--;
            } else {
                a.coinsPaid--;
            }
            history(store, HISTORY_COIN_SPENT, typeName, 1);
        }
    }

    /** Pays a locked coin purchase: adds its product's coins. */
    static boolean pay(GameStore store, String transactionId) {
        GameStore.Purchase p = store.purchases.get(transactionId);
        if (p == null) {
            return false;
        }
        if (!p.paid) {
            JsonObject product = product(store, p.productId);
            p.paid = true;
            store.account.coinsPaid += product.get("coinPaid").getAsInt();
            store.account.coinsFree += product.get("coinFree").getAsInt();
            store.account.charged += p.yen;
            history(store, HISTORY_COIN_RECEIVED, "purchase",
                    product.get("coinPaid").getAsInt() + product.get("coinFree").getAsInt());
            // the account SDK's order for it (GHome.pay's extend) is paid as well
            SdkServer.paidByGame(transactionId);
        }
        return true;
    }
}
