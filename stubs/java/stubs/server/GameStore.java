// Part of the stand-in for the game's REST server (see GameServer): what the server knows, in memory. It starts
// from stubs/data/game-server.json (property gameserver.data names the folder) and keeps what the app sends.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

final class GameStore {

    static final long HOUR = TimeUnit.HOURS.toMillis(1);

    /** An app install, known by the uid it sends to login/token; authed after login/auth. */
    static final class Device {
        String uid;
        boolean authed;
        String userId;
        String fcmToken;
        String advertisingId;
    }

    static final class Account {
        String userId;
        String accName;
        long contractEndTime;
        int role;
        int xDay;
        String region;
        List<String> characters = new ArrayList<>();
        String selectedCid;
        int coinsFree;
        int coinsPaid;
        final List<long[]> kupoNuts = new ArrayList<>();
        long lastNutGrant;
        JsonObject birth;
        long birthUpdatedAt;
        JsonArray cesaLimit;
        JsonArray products;
        long charged;
        /** Point history: {type (1 point spent, 2 coin received, 3 coin spent), typeName, amount, createdAt}. */
        final List<JsonObject> history = new ArrayList<>();
    }

    static final class Relations {
        List<String> friends = new ArrayList<>();
        String fcName;
        List<String> fcMembers = new ArrayList<>();
        final Map<String, List<String>> linkshells = new LinkedHashMap<>();
        List<String> blackList = new ArrayList<>();
        final Set<String> blockList = new LinkedHashSet<>();
        final Set<String> favoriteList = new LinkedHashSet<>();
    }

    /** What one of the account's characters has set. */
    static final class CharacterState {
        final Map<String, Set<String>> badges = new HashMap<>();
        String newsLanguage = "";
        JsonArray newsCategories = new JsonArray();
        int visibleOnlineStatus = 2;
    }

    static final class Retainer {
        String retainerId;
        String owner;
        String retainerName;
        long createUnixTime;
        int status;
        boolean isRenamed;
        int town;
        int taxRate;
        boolean selling;
    }

    static final class Member {
        String cid;
        int joinSeqNum;
        int readSeqNum;
        long joinedAt;
        boolean pushStatus = true;
    }

    static final class Message {
        int seqNum;
        int type;
        int subType;
        JsonObject data;
        long createdAt;
        long deletedAt;
        String uuid;
    }

    static final class Room {
        String rid;
        String type;
        String name;
        JsonObject icon;
        int background;
        long createdAt;
        long updatedAt;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
    }

    static final class Join {
        int join;
        String role = "";
        String comment = "";
    }

    static final class Series {
        String parentSid;
        String owner;
        String title;
        int category;
        String comment;
        String rid;
        JsonObject rule;
        List<String> members = new ArrayList<>();
        final List<Occurrence> occurrences = new ArrayList<>();
    }

    static final class Occurrence {
        String sid;
        Series series;
        long startTime;
        long endTime;
        boolean closed;
        boolean canceled;
        long deletedAt;
        long updatedAt;
        long modifiedAt;
        final Map<String, Join> joins = new LinkedHashMap<>();
        final Map<String, Long> hiddenFor = new HashMap<>();
        final Map<String, Boolean> push = new HashMap<>();
    }

    /** A coin purchase: purchase/transaction locks it, a payment (test call) pays it, the app may finish it. */
    static final class Purchase {
        String transactionId;
        String productId;
        int yen;
        boolean paid;
        boolean finished;
    }

    /** A row of game.sqlite's Item table, as far as the server needs it. */
    static final class Catalog {
        int key;
        int uiCategory;
        int searchCategory;
        int stackMax;
        int sellPrice;
        String name;
        String icon;
    }

    final long startedAt = System.currentTimeMillis();
    final JsonObject data;
    final Map<String, Integer> errors = new HashMap<>();
    final Map<String, Integer> defines = new HashMap<>();
    final Account account = new Account();
    final Map<String, JsonObject> characters = new LinkedHashMap<>();
    final Map<String, Relations> relations = new HashMap<>();
    final Map<String, CharacterState> states = new HashMap<>();
    final Map<String, Long> gil = new HashMap<>();
    final Map<String, Retainer> retainers = new LinkedHashMap<>();
    final List<JsonObject> items = new ArrayList<>();
    final List<JsonObject> market = new ArrayList<>();
    final List<JsonObject> marketHistory = new ArrayList<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Series> series = new LinkedHashMap<>();
    final Map<String, Device> devices = new HashMap<>();
    final Map<String, Device> sessions = new HashMap<>();
    final Map<String, Purchase> purchases = new LinkedHashMap<>();
    final Set<String> marketTransactions = new LinkedHashSet<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Map<Integer, Catalog> catalog = new HashMap<>();
    private int nextId = 1;

    static Path dataDir() {
        return Paths.get(System.getProperty("gameserver.data", "stubs/data"));
    }

    GameStore(Path dir) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("game-server.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("errors").entrySet()) {
            errors.put(e.getKey(), e.getValue().getAsInt());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("defines").entrySet()) {
            defines.put(e.getKey(), e.getValue().getAsInt());
        }
        loadAccount(data.getAsJsonObject("account"));
        for (JsonElement e : data.getAsJsonArray("characters")) {
            JsonObject c = e.getAsJsonObject();
            characters.put(c.get("cid").getAsString(), c);
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("relations").entrySet()) {
            relations.put(e.getKey(), loadRelations(e.getValue().getAsJsonObject()));
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("gil").entrySet()) {
            gil.put(e.getKey(), e.getValue().getAsLong());
        }
        for (JsonElement e : data.getAsJsonArray("retainers")) {
            JsonObject o = e.getAsJsonObject();
            Retainer r = new Retainer();
            r.retainerId = o.get("retainerId").getAsString();
            r.owner = o.get("owner").getAsString();
            r.retainerName = o.get("retainerName").getAsString();
            r.createUnixTime = o.get("createUnixTime").getAsLong();
            r.status = o.get("status").getAsInt();
            r.isRenamed = o.get("isRenamed").getAsBoolean();
            r.town = o.get("town").getAsInt();
            r.taxRate = o.get("taxRate").getAsInt();
            r.selling = o.get("selling").getAsBoolean();
            retainers.put(r.retainerId, r);
        }
        for (JsonElement e : data.getAsJsonArray("items")) {
            items.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : data.getAsJsonArray("market")) {
            market.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : data.getAsJsonArray("marketHistory")) {
            JsonObject h = e.getAsJsonObject().deepCopy();
            h.addProperty("buyRealDate", startedAt + h.remove("buyRealDateOffsetHours").getAsLong() * HOUR);
            marketHistory.add(h);
        }
        for (JsonElement e : data.getAsJsonArray("chatrooms")) {
            loadRoom(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("schedules")) {
            loadSeries(e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("badges").entrySet()) {
            CharacterState s = state(e.getKey());
            for (Map.Entry<String, JsonElement> b : e.getValue().getAsJsonObject().entrySet()) {
                Set<String> ids = new LinkedHashSet<>();
                for (JsonElement id : b.getValue().getAsJsonArray()) {
                    ids.add(id.getAsString());
                }
                s.badges.put(b.getKey(), ids);
            }
        }
    }

    private void loadAccount(JsonObject a) {
        account.userId = a.get("userId").getAsString();
        account.accName = a.get("accName").getAsString();
        account.contractEndTime = a.get("contractEndTime").getAsLong();
        account.role = a.get("role").getAsInt();
        account.xDay = a.get("xDay").getAsInt();
        account.region = a.get("region").getAsString();
        for (JsonElement c : a.getAsJsonArray("characters")) {
            account.characters.add(c.getAsString());
        }
        account.coinsFree = a.getAsJsonObject("mogCoins").get("free").getAsInt();
        account.coinsPaid = a.getAsJsonObject("mogCoins").get("paid").getAsInt();
        for (int i = 0; i < a.get("kupoNuts").getAsInt(); i++) {
            account.kupoNuts.add(new long[]{startedAt - HOUR, startedAt + nutLifetime()});
        }
        account.birth = a.get("birth").isJsonObject() ? a.getAsJsonObject("birth") : null;
        account.cesaLimit = a.getAsJsonArray("cesaLimit");
        account.products = a.getAsJsonArray("products");
        for (JsonElement h : a.getAsJsonArray("history")) {
            account.history.add(h.getAsJsonObject());
        }
    }

    private static Relations loadRelations(JsonObject o) {
        Relations r = new Relations();
        r.friends = strings(o.getAsJsonArray("friends"));
        if (o.get("freeCompany").isJsonObject()) {
            r.fcName = o.getAsJsonObject("freeCompany").get("name").getAsString();
            r.fcMembers = strings(o.getAsJsonObject("freeCompany").getAsJsonArray("members"));
        }
        for (JsonElement ls : o.getAsJsonArray("linkshells")) {
            r.linkshells.put(ls.getAsJsonObject().get("name").getAsString(),
                    strings(ls.getAsJsonObject().getAsJsonArray("members")));
        }
        r.blackList = strings(o.getAsJsonArray("blackList"));
        r.blockList.addAll(strings(o.getAsJsonArray("blockList")));
        r.favoriteList.addAll(strings(o.getAsJsonArray("favoriteList")));
        return r;
    }

    private void loadRoom(JsonObject o) {
        Room room = new Room();
        room.rid = o.get("rid").getAsString();
        room.type = o.get("type").getAsString();
        room.name = o.get("name").getAsString();
        room.icon = o.getAsJsonObject("icon");
        room.background = o.get("background").getAsInt();
        room.createdAt = startedAt + o.get("createdOffsetHours").getAsLong() * HOUR;
        room.updatedAt = startedAt;
        for (JsonElement e : o.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            Member member = new Member();
            member.cid = m.get("cid").getAsString();
            member.joinSeqNum = m.get("joinSeqNum").getAsInt();
            member.readSeqNum = m.get("readSeqNum").getAsInt();
            member.joinedAt = room.createdAt;
            member.pushStatus = m.get("pushStatus").getAsBoolean();
            room.members.put(member.cid, member);
        }
        for (JsonElement e : o.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("cid", m.get("cid").getAsString());
            if (m.get("type").getAsInt() != 1) {
                d.addProperty("uuid", UUID.randomUUID().toString());
                if (m.has("text")) {
                    d.addProperty("text", m.get("text").getAsString());
                }
            }
            addMessage(room, m.get("type").getAsInt(), m.get("subType").getAsInt(), d,
                    startedAt + m.get("offsetHours").getAsLong() * HOUR);
        }
        rooms.put(room.rid, room);
    }

    private void loadSeries(JsonObject o) {
        Series s = new Series();
        s.parentSid = o.get("parentSid").getAsString();
        s.owner = o.get("owner").getAsString();
        s.title = o.get("title").getAsString();
        s.category = o.get("category").getAsInt();
        s.comment = o.get("comment").getAsString();
        s.rid = o.get("rid").isJsonNull() ? null : o.get("rid").getAsString();
        s.rule = o.getAsJsonObject("rule");
        s.members = strings(o.getAsJsonArray("members"));
        for (JsonElement e : o.getAsJsonArray("occurrences")) {
            JsonObject oc = e.getAsJsonObject();
            Occurrence occ = new Occurrence();
            occ.sid = oc.get("sid").getAsString();
            occ.series = s;
            occ.startTime = startedAt + oc.get("startOffsetHours").getAsLong() * HOUR;
            occ.endTime = occ.startTime + oc.get("durationHours").getAsLong() * HOUR;
            occ.updatedAt = startedAt;
            occ.modifiedAt = startedAt;
            for (Map.Entry<String, JsonElement> j : oc.getAsJsonObject("joins").entrySet()) {
                JsonObject jo = j.getValue().getAsJsonObject();
                Join join = new Join();
                join.join = jo.get("join").getAsInt();
                join.role = jo.get("role").getAsString();
                join.comment = jo.get("comment").getAsString();
                occ.joins.put(j.getKey(), join);
            }
            s.occurrences.add(occ);
        }
        series.put(s.parentSid, s);
    }

    // ---- ids, time, lookups ---------------------------------------------------------------------------------

    String newId(String prefix) {
        return prefix + Long.toString(startedAt % 100000, 36) + "-" + (nextId++);
    }

    long nutLifetime() {
        return TimeUnit.DAYS.toMillis(defines.getOrDefault("KUPO_NUT_LIFETIME_DAYS", 30));
    }

    static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    CharacterState state(String cid) {
        return states.computeIfAbsent(cid, k -> new CharacterState());
    }

    Relations relations(String cid) {
        return relations.computeIfAbsent(cid, k -> new Relations());
    }

    JsonObject character(String cid) {
        return characters.get(cid);
    }

    String world(String cid) {
        JsonObject c = characters.get(cid);
        return c == null ? "" : c.get("world").getAsString();
    }

    /** The characters whose online status the app may see. */
    boolean isOnline(String cid) {
        JsonObject c = characters.get(cid);
        return c != null && c.get("online").getAsBoolean() && c.get("isVisibleOnlineStatus").getAsBoolean();
    }

    Occurrence occurrence(String sid) {
        for (Series s : series.values()) {
            for (Occurrence o : s.occurrences) {
                if (o.sid.equals(sid)) {
                    return o;
                }
            }
        }
        return null;
    }

    Message addMessage(Room room, int type, int subType, JsonObject data, long createdAt) {
        Message m = new Message();
        m.seqNum = room.messages.size() + 1;
        m.type = type;
        m.subType = subType;
        m.data = data;
        m.createdAt = createdAt;
        m.uuid = data.has("uuid") ? data.get("uuid").getAsString() : UUID.randomUUID().toString();
        room.messages.add(m);
        room.updatedAt = System.currentTimeMillis();
        return m;
    }

    static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    static JsonArray array(Iterable<String> strings) {
        JsonArray a = new JsonArray();
        for (String s : strings) {
            a.add(s);
        }
        return a;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    static Boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }
}
