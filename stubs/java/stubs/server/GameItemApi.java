// Part of the stand-in for the game's REST server (see GameServer): ItemService (the character's and its
// retainers' items and gil, moves, discard/sell into the buyback box, recovery) and MarketService (listings of
// the character's world, purchases, the retainers' market racks and sales history). Every item has an owner
// (a character cid or a retainerId) and a storage: bag, armoryChest, equipment, crystal, chocoboBagFree,
// chocoboBagPaid, recycle (the buyback box) or marketRack; gil is kept per owner.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class GameItemApi extends GameApi {

    private static final String[] CHARACTER_STORAGES = {"bag", "armoryChest", "chocoboBagFree", "chocoboBagPaid",
            "recycle", "equipment", "crystal"};

    GameItemApi(GameStore store, String baseUrl) {
        super(store, baseUrl);
    }

    @Override
    void register(GameServer.Routes routes) {
        routes.add("GET", "items/character", r -> {
            String me = me(r);
            return GameWire.json(itemList(me, CHARACTER_STORAGES));
        });
        routes.add("GET", "items/retainers/{retainerCid}", r -> {
            String retainer = retainer(me(r), r.param("retainerCid"));
            return GameWire.json(itemList(retainer, new String[]{"bag", "equipment", "crystal"}));
        });
        routes.add("GET", "retainers", r -> {
            String me = me(r);
            JsonArray list = new JsonArray();
            for (GameStore.Retainer ret : store.retainers.values()) {
                if (ret.owner.equals(me)) {
                    list.add(obj("createUnixTime", ret.createUnixTime, "status", ret.status,
                            "retainerId", ret.retainerId, "retainerName", ret.retainerName, "isRenamed", ret.isRenamed));
                }
            }
            return GameWire.json(obj("updatedAt", System.currentTimeMillis(), "retainer", list));
        });
        routes.add("GET", "character/worlds", r -> {
            String me = me(r);
            JsonObject c = store.character(me);
            return GameWire.json(obj("loginStatusCode", c.get("loginStatusCode").getAsInt(),
                    "currentWorld", store.world(me), "world", store.world(me), "getBagFlag", true));
        });
        routes.add("GET", "character/login-status", r -> {
            me(r);
            return GameWire.json(obj("getBagFlag", true));
        });
        routes.add("PUT", "items/{type}/{cid}/{storage}", this::moveItems);
        routes.add("PUT", "items/{type}/{cid}/gil", this::moveGil);
        routes.add("DELETE", "items/{type}/{cid}/{storage}/{itemId}", this::processItem);
        routes.add("PUT", "items/recycle/{itemId}", this::recycleItem);

        routes.add("GET", "market/items/catalog/{catalogId}", r -> listings(r, false));
        routes.add("GET", "market/items/catalog/{catalogId}/hq", r -> listings(r, true));
        routes.add("GET", "market/items/history/catalog/{catalogId}", this::history);
        routes.add("GET", "market/items/category/{categoryId}", this::category);
        routes.add("POST", "market/payment/transaction", r -> {
            me(r);
            String id = store.newId("mtx");
            store.marketTransactions.add(id);
            return GameWire.json(obj("transactionId", id));
        });
        routes.add("POST", "market/item", this::purchase);
        routes.add("GET", "market/retainers/{cid}", this::retainerInfo);
        routes.add("POST", "market/retainers/{cid}", r -> {
            store.retainers.get(retainer(me(r), r.param("cid"))).selling = true;
            return GameWire.ok();
        });
        routes.add("DELETE", "market/retainers/{cid}", r -> {
            store.retainers.get(retainer(me(r), r.param("cid"))).selling = false;
            return GameWire.ok();
        });
        routes.add("POST", "market/retainers/{cid}/rack", this::registerListing);
        routes.add("PATCH", "market/retainers/{cid}/rack/{itemId}", r -> {
            String me = me(r);
            String retainer = retainer(me, r.param("cid"));
            JsonObject item = find(retainer, "marketRack", r.param("itemId"));
            JsonObject b = r.json();
            transaction(GameStore.str(b, "transactionId"));
            GamePointApi.charge(store, r.queryInt("pointType"), "marketSell");
            item.addProperty("sellPrice", GameStore.str(b, "sellPrice"));
            item.addProperty("dateLastModified", System.currentTimeMillis());
            return GameWire.ok();
        });
        routes.add("DELETE", "market/retainers/{cid}/rack/{itemId}", r -> {
            String me = me(r);
            String retainer = retainer(me, r.param("cid"));
            JsonObject item = find(retainer, "marketRack", r.param("itemId"));
            if (count(retainer, "bag") >= capacity(retainer, "bag")) {
                throw fail(400, "SERVER_ERROR_ITEM_STORAGE_MAX");
            }
            item.addProperty("storage", "bag");
            item.addProperty("sellPrice", "0");
            return GameWire.ok();
        });
    }

    // ---- items ------------------------------------------------------------------------------------------------

    private String retainer(String me, String retainerId) throws GameWire.Failure {
        GameStore.Retainer r = store.retainers.get(retainerId);
        if (r == null || !r.owner.equals(me)) {
            throw fail(404, "SERVER_ERROR_CHARACTER_INVALID");
        }
        return retainerId;
    }

    private boolean isCrystal(int catalogId) {
        GameStore.Catalog c = store.catalog.get(catalogId);
        return c != null && c.uiCategory == store.defines.getOrDefault("ITEM_UICATEGORY_CRYSTAL", 59);
    }

    /** ItemListDto.BaseItem of a kept item. */
    JsonObject baseItem(JsonObject item) {
        JsonObject o = item.deepCopy();
        o.remove("owner");
        o.remove("storage");
        int catalogId = o.get("catalogId").getAsInt();
        GameStore.Catalog c = store.catalog.get(catalogId);
        Object[] defaults = {"signatureName", "", "isCrafted", false, "hq", 0, "masterpiece", 0,
                "durability", store.defines.getOrDefault("ITEM_DURABILITY_MAX", 30000), // unworn
                "refine", 0, "materia", new JsonArray(), "stain", 0, "pattern", 0, "merchantState", 0,
                "eorzeadbItemId", "edb" + catalogId, "icon", c == null ? "" : c.icon, "itemType", 0,
                "dateLastModified", 0, "sellPrice", "0"};
        JsonObject d = obj(defaults);
        for (String key : d.keySet()) {
            if (!o.has(key) || o.get(key).isJsonNull()) {
                o.add(key, d.get(key));
            }
        }
        return o;
    }

    private JsonObject gilItem(String owner) {
        GameStore.Catalog c = store.catalog.get(1);
        return obj("itemId", owner + "-gil", "stack", gil(owner), "catalogId", 1, "hq", 0,
                "icon", c == null ? "" : c.icon, "eorzeadbItemId", "edb1");
    }

    long gil(String owner) {
        return store.gil.getOrDefault(owner, 0L);
    }

    private JsonArray items(String owner, String storage) {
        JsonArray a = new JsonArray();
        for (JsonObject item : store.items) {
            if (owner.equals(GameStore.str(item, "owner")) && storage.equals(GameStore.str(item, "storage"))) {
                a.add(baseItem(item));
            }
        }
        return a;
    }

    private JsonObject itemList(String owner, String[] storages) {
        JsonObject o = new JsonObject();
        for (String storage : storages) {
            o.add(storage, items(owner, storage));
        }
        o.add("gil", gilItem(owner));
        return o;
    }

    private JsonObject find(String owner, String storage, String itemId) throws GameWire.Failure {
        for (JsonObject item : store.items) {
            if (itemId.equals(GameStore.str(item, "itemId")) && owner.equals(GameStore.str(item, "owner"))
                    && (storage == null || storage.equals(GameStore.str(item, "storage")))) {
                return item;
            }
        }
        throw fail(404, "SERVER_ERROR_ITEM_DISPOSE_INVALID");
    }

    private int count(String owner, String storage) {
        int n = 0;
        for (JsonObject item : store.items) {
            if (owner.equals(GameStore.str(item, "owner")) && storage.equals(GameStore.str(item, "storage"))) {
                n++;
            }
        }
        return n;
    }

    private int capacity(String owner, String storage) {
        switch (storage) {
            case "bag":
                return store.defines.get(store.retainers.containsKey(owner) ? "STORAGE_MAX_RETAINER" : "STORAGE_MAX_CHARACTER");
            case "armoryChest":
                return store.defines.get("STORAGE_MAX_ARMORY");
            case "chocoboBagFree":
            case "chocoboBagPaid":
                return store.defines.get("STORAGE_MAX_BUDDY");
            case "recycle":
                return store.defines.get("STORAGE_MAX_BUYBACK");
            case "marketRack":
                return store.defines.get("MARKET_EXHIBIT_MAX");
            default:
                return Integer.MAX_VALUE;
        }
    }

    /** The crystal stack of the owner for the catalog id, or null. */
    private JsonObject crystal(String owner, int catalogId) {
        for (JsonObject item : store.items) {
            if (owner.equals(GameStore.str(item, "owner")) && "crystal".equals(GameStore.str(item, "storage"))
                    && item.get("catalogId").getAsInt() == catalogId) {
                return item;
            }
        }
        return null;
    }

    private GameWire.Response moveItems(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        String from = r.param("cid");
        String storage = r.param("storage");
        JsonObject b = r.json();
        String to = GameStore.str(b, "toCid");
        String toStorage = GameStore.str(b, "toStorage");
        if (!isMine(me, from) || to == null || !isMine(me, to) || toStorage == null) {
            throw fail(403, "SERVER_ERROR_CHARACTER_INVALID");
        }
        List<JsonObject> moving = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("itemIds")) {
            moving.add(find(from, storage, e.getAsString()));
        }
        int adding = 0;
        for (JsonObject item : moving) {
            if (!("crystal".equals(toStorage) && crystal(to, item.get("catalogId").getAsInt()) != null)) {
                adding++;
            }
        }
        if (count(to, toStorage) + adding > capacity(to, toStorage)) {
            throw fail(400, "SERVER_ERROR_ITEM_STORAGE_MAX");
        }
        for (JsonObject item : moving) {
            JsonObject stack = "crystal".equals(toStorage) ? crystal(to, item.get("catalogId").getAsInt()) : null;
            if (stack != null && stack != item) {
                stack.addProperty("stack", stack.get("stack").getAsInt() + item.get("stack").getAsInt());
                store.items.remove(item);
            } else {
                item.addProperty("owner", to);
                item.addProperty("storage", toStorage);
            }
        }
        return GameWire.ok();
    }

    private GameWire.Response moveGil(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        String from = r.param("cid");
        JsonObject b = r.json();
        String to = GameStore.str(b, "toCid");
        long amount = b.get("gil").getAsLong();
        if (!isMine(me, from) || to == null || !isMine(me, to) || amount < 0) {
            throw fail(403, "SERVER_ERROR_CHARACTER_INVALID");
        }
        if (gil(from) < amount) {
            throw fail(400, "SERVER_ERROR_ITEM_GIL_SHORT");
        }
        store.gil.put(from, gil(from) - amount);
        store.gil.put(to, gil(to) + amount);
        return GameWire.ok();
    }

    /** The price a vendor pays for the item: catalog SellPrice, HQ +10% (rounded up), times the stack. */
    private long sellPrice(JsonObject item) {
        GameStore.Catalog c = store.catalog.get(item.get("catalogId").getAsInt());
        int price = c == null ? 0 : c.sellPrice;
        boolean hq = item.has("hq") && item.get("hq").getAsInt() == 1;
        return (hq ? (price * 11L + 9) / 10 : price) * item.get("stack").getAsInt();
    }

    /** Discards (deleteType 0) or sells (1) an item: it goes into the character's buyback box. */
    private GameWire.Response processItem(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        String owner = r.param("cid");
        if (!isMine(me, owner)) {
            throw fail(403, "SERVER_ERROR_CHARACTER_INVALID");
        }
        JsonObject item = find(owner, r.param("storage"), r.param("itemId"));
        int deleteType = r.queryInt("deleteType") == null ? 0 : r.queryInt("deleteType");
        long now = System.currentTimeMillis();
        long price = sellPrice(item);
        if (deleteType == 1) {
            store.gil.put(owner, gil(owner) + price);
        }
        item.addProperty("owner", me);
        item.addProperty("storage", "recycle");
        item.addProperty("itemType", deleteType);
        item.addProperty("dateLastModified", now);
        item.addProperty("sellPrice", String.valueOf(price));
        String pushedOut = null;
        if (count(me, "recycle") > capacity(me, "recycle")) {
            JsonObject oldest = null;
            for (JsonObject i : store.items) {
                if (me.equals(GameStore.str(i, "owner")) && "recycle".equals(GameStore.str(i, "storage"))
                        && (oldest == null || i.get("dateLastModified").getAsLong() < oldest.get("dateLastModified").getAsLong())) {
                    oldest = i;
                }
            }
            store.items.remove(oldest);
            pushedOut = GameStore.str(oldest, "itemId");
        }
        return GameWire.json(obj("recycle", obj("deletedItemId", pushedOut, "updatedTime", now)));
    }

    /** Takes an item back from the buyback box into the bag; a sold one is bought back for its price. */
    private GameWire.Response recycleItem(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        JsonObject item = find(me, "recycle", r.param("itemId"));
        if (count(me, "bag") >= capacity(me, "bag")) {
            throw fail(400, "SERVER_ERROR_ITEM_STORAGE_MAX");
        }
        if (item.has("itemType") && item.get("itemType").getAsInt() == 1) {
            long price = Long.parseLong(GameStore.str(item, "sellPrice"));
            if (gil(me) < price) {
                throw fail(400, "SERVER_ERROR_ITEM_GIL_SHORT");
            }
            store.gil.put(me, gil(me) - price);
        }
        item.addProperty("storage", "bag");
        item.addProperty("itemType", 0);
        item.addProperty("dateLastModified", 0);
        item.addProperty("sellPrice", "");
        return GameWire.ok();
    }

    // ---- market -----------------------------------------------------------------------------------------------

    private String worldOf(GameWire.Request r, String me) {
        String world = r.query("worldName");
        return world == null || world.isEmpty() ? store.world(me) : world;
    }

    /** The listings of the world: other sellers' and the racks of selling retainers ({listing, rack item}). */
    private List<JsonObject[]> allListings(String world) {
        List<JsonObject[]> list = new ArrayList<>();
        for (JsonObject m : store.market) {
            if (world.equals(GameStore.str(m, "world"))) {
                list.add(new JsonObject[]{m, null});
            }
        }
        for (JsonObject item : store.items) {
            GameStore.Retainer ret = store.retainers.get(GameStore.str(item, "owner"));
            if (ret != null && ret.selling && "marketRack".equals(GameStore.str(item, "storage"))
                    && world.equals(store.world(ret.owner))) {
                JsonObject listing = baseItem(item);
                listing.addProperty("sellPrice", Integer.parseInt(GameStore.str(item, "sellPrice")));
                listing.addProperty("sellRetainerName", ret.retainerName);
                listing.addProperty("registerTown", ret.town);
                list.add(new JsonObject[]{listing, item});
            }
        }
        return list;
    }

    private static JsonObject marketListing(JsonObject m) {
        JsonArray materia = m.has("materia") && m.get("materia").isJsonArray() ? m.getAsJsonArray("materia") : new JsonArray();
        return obj("itemId", GameStore.str(m, "itemId"), "stack", m.get("stack").getAsInt(),
                "catalogId", m.get("catalogId").getAsInt(),
                "signatureName", GameStore.str(m, "signatureName") == null ? "" : GameStore.str(m, "signatureName"),
                "isCrafted", Boolean.TRUE.equals(GameStore.bool(m, "isCrafted")),
                "hq", GameStore.integer(m, "hq") == null ? 0 : GameStore.integer(m, "hq"),
                "stain", GameStore.integer(m, "stain") == null ? 0 : GameStore.integer(m, "stain"),
                "materia", materia, "materias", materia.size(), "sellPrice", m.get("sellPrice").getAsInt(),
                "sellRetainerName", GameStore.str(m, "sellRetainerName"),
                "registerTown", GameStore.integer(m, "registerTown"));
    }

    private GameWire.Response listings(GameWire.Request r, boolean hqOnly) throws GameWire.Failure {
        String me = me(r);
        int catalogId = Integer.parseInt(r.param("catalogId"));
        JsonArray entries = new JsonArray();
        for (JsonObject[] l : allListings(worldOf(r, me))) {
            if (l[0].get("catalogId").getAsInt() == catalogId && (!hqOnly || l[0].get("hq").getAsInt() == 1)) {
                entries.add(marketListing(l[0]));
            }
        }
        GameStore.Catalog c = store.catalog.get(catalogId);
        String icon = c == null ? "" : c.icon;
        return GameWire.json(obj("icon", icon, "iconHq", icon, "eorzeadbItemId", "edb" + catalogId,
                hqOnly ? "entriesHq" : "entries", entries));
    }

    private JsonObject historyEntry(JsonObject h) {
        GameStore.Catalog c = store.catalog.get(h.get("catalogId").getAsInt());
        return obj("catalogId", h.get("catalogId").getAsInt(), "stack", h.get("stack").getAsInt(),
                "hq", h.get("hq").getAsInt(), "icon", c == null ? "" : c.icon, "sellPrice", h.get("sellPrice").getAsInt(),
                "buyCharacterName", GameStore.str(h, "buyCharacterName"), "buyRealDate", h.get("buyRealDate").getAsLong());
    }

    private GameWire.Response history(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        int catalogId = Integer.parseInt(r.param("catalogId"));
        String world = worldOf(r, me);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject h : store.marketHistory) {
            if (h.get("catalogId").getAsInt() == catalogId && world.equals(GameStore.str(h, "world"))) {
                found.add(h);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("buyRealDate").getAsLong(), a.get("buyRealDate").getAsLong()));
        JsonArray history = new JsonArray();
        for (JsonObject h : found) {
            history.add(historyEntry(h));
        }
        GameStore.Catalog c = store.catalog.get(catalogId);
        String icon = c == null ? "" : c.icon;
        return GameWire.json(obj("icon", icon, "iconHq", icon, "eorzeadbItemId", "edb" + catalogId, "history", history));
    }

    private GameWire.Response category(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        int categoryId = Integer.parseInt(r.param("categoryId"));
        java.util.Map<Integer, Integer> counts = new java.util.TreeMap<>();
        for (JsonObject[] l : allListings(worldOf(r, me))) {
            int catalogId = l[0].get("catalogId").getAsInt();
            GameStore.Catalog c = store.catalog.get(catalogId);
            if (c != null && c.searchCategory == categoryId) {
                counts.merge(catalogId, 1, Integer::sum);
            }
        }
        JsonArray items = new JsonArray();
        for (java.util.Map.Entry<Integer, Integer> e : counts.entrySet()) {
            items.add(obj("catalogId", e.getKey(), "count", e.getValue(), "eorzeadbItemId", "edb" + e.getKey(),
                    "icon", store.catalog.get(e.getKey()).icon));
        }
        return GameWire.json(obj("items", items));
    }

    private void transaction(String transactionId) throws GameWire.Failure {
        if (transactionId == null || !store.marketTransactions.remove(transactionId)) {
            throw fail(400, "SERVER_ERROR_PAYMENT_STATUS_FAILED");
        }
    }

    private GameWire.Response purchase(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        JsonObject b = r.json();
        transaction(GameStore.str(b, "transactionId"));
        String itemId = GameStore.str(b, "itemId");
        JsonObject[] found = null;
        for (JsonObject[] l : allListings(store.world(me))) {
            if (l[0].get("itemId").getAsString().equals(itemId)) {
                found = l;
            }
        }
        if (found == null) {
            throw fail(404, "SERVER_ERROR_MARKET_BUY_UNKNOWN");
        }
        if (found[1] != null) {
            throw fail(400, "SERVER_ERROR_MARKET_BUY_MYSELF");
        }
        JsonObject listing = found[0];
        long cost = GameStore.integer(b, "price") != null ? GameStore.integer(b, "price")
                : (long) listing.get("sellPrice").getAsInt() * listing.get("stack").getAsInt();
        if (gil(me) < cost) {
            throw fail(400, "SERVER_ERROR_ITEM_GIL_SHORT");
        }
        int catalogId = listing.get("catalogId").getAsInt();
        int stack = listing.get("stack").getAsInt();
        int hq = GameStore.integer(listing, "hq") == null ? 0 : GameStore.integer(listing, "hq");
        JsonObject received = null;
        boolean merged = false;
        if (isCrystal(catalogId)) {
            received = crystal(me, catalogId);
            merged = received != null;
        } else {
            GameStore.Catalog c = store.catalog.get(catalogId);
            for (JsonObject item : store.items) {
                if (me.equals(GameStore.str(item, "owner")) && "bag".equals(GameStore.str(item, "storage"))
                        && item.get("catalogId").getAsInt() == catalogId && c != null && c.stackMax > 1
                        && (GameStore.integer(item, "hq") == null ? 0 : GameStore.integer(item, "hq")) == hq
                        && item.get("stack").getAsInt() + stack <= c.stackMax) {
                    received = item;
                    merged = true;
                    break;
                }
            }
            if (received == null && count(me, "bag") >= capacity(me, "bag")) {
                throw fail(400, "SERVER_ERROR_ITEM_STORAGE_MAX");
            }
        }
        GamePointApi.charge(store, r.queryInt("pointType"), "marketBuy");
        store.market.remove(listing);
        store.gil.put(me, gil(me) - cost);
        if (merged) {
            received.addProperty("stack", received.get("stack").getAsInt() + stack);
        } else {
            received = marketListing(listing);
            received.remove("materias");
            received.remove("sellRetainerName");
            received.remove("registerTown");
            received.remove("sellPrice");
            received.addProperty("itemId", store.newId("i"));
            received.addProperty("owner", me);
            received.addProperty("storage", isCrystal(catalogId) ? "crystal" : "bag");
            store.items.add(received);
        }
        JsonObject h = obj("world", store.world(me), "catalogId", catalogId, "stack", stack, "hq", hq,
                "sellPrice", listing.get("sellPrice").getAsInt(), "buyCharacterName",
                store.character(me).get("name").getAsString(), "buyRealDate", System.currentTimeMillis());
        store.marketHistory.add(h);
        return GameWire.json(obj("gil", gil(me), isCrystal(catalogId) ? "crystal" : "bag", baseItem(received),
                "merged", merged));
    }

    private GameWire.Response retainerInfo(GameWire.Request r) throws GameWire.Failure {
        String retainer = retainer(me(r), r.param("cid"));
        GameStore.Retainer ret = store.retainers.get(retainer);
        JsonArray sales = new JsonArray();
        for (JsonObject h : store.marketHistory) {
            if (retainer.equals(GameStore.str(h, "sellerRetainerId"))) {
                sales.add(historyEntry(h));
            }
        }
        return GameWire.json(obj("town", ret.town, "taxRate", ret.taxRate, "gil", gilItem(retainer),
                "bag", items(retainer, "bag"), "crystal", items(retainer, "crystal"),
                "equipment", items(retainer, "equipment"), "marketRack", items(retainer, "marketRack"),
                "salesHistory", sales));
    }

    /** Puts (a part of) an item of the character or the retainer onto the retainer's market rack. */
    private GameWire.Response registerListing(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        String retainer = retainer(me, r.param("cid"));
        JsonObject b = r.json();
        String owner = "retainer".equals(GameStore.str(b, "type")) ? retainer : me;
        JsonObject item = find(owner, GameStore.str(b, "storage"), GameStore.str(b, "itemId"));
        if (count(retainer, "marketRack") >= capacity(retainer, "marketRack")) {
            throw fail(400, "SERVER_ERROR_MARKET_ADD_MAX");
        }
        transaction(GameStore.str(b, "transactionId"));
        GamePointApi.charge(store, r.queryInt("pointType"), "marketSell");
        int stack = GameStore.integer(b, "stack") == null ? item.get("stack").getAsInt() : GameStore.integer(b, "stack");
        JsonObject listed = item;
        if (stack < item.get("stack").getAsInt()) {
            item.addProperty("stack", item.get("stack").getAsInt() - stack);
            listed = item.deepCopy();
            listed.addProperty("itemId", store.newId("i"));
            listed.addProperty("stack", stack);
            store.items.add(listed);
        }
        listed.addProperty("owner", retainer);
        listed.addProperty("storage", "marketRack");
        listed.addProperty("sellPrice", GameStore.str(b, "sellPrice"));
        listed.addProperty("merchantState", 0);
        listed.addProperty("dateLastModified", System.currentTimeMillis());
        // a split stack is a new item; a whole one moves as it is (no item in the answer)
        return GameWire.json(obj("item", listed == item ? null : baseItem(listed)));
    }
}
