// Part of the stand-in for the game's REST server (see GameServer): LoginService (login/*), the address book
// (AddressBookService), NotificationService, SettingService and ReportService.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class GameAccountApi extends GameApi {

    GameAccountApi(GameStore store, String baseUrl) {
        super(store, baseUrl);
    }

    @Override
    void register(GameServer.Routes routes) {
        // login
        routes.add("POST", "login/token", this::postToken);
        routes.add("POST", "login/auth", this::postAuth);
        routes.add("DELETE", "login/auth", r -> {
            GameStore.Device d = device(r);
            d.authed = false;
            store.sessions.remove(r.header("token"));
            return GameWire.ok();
        });
        routes.add("GET", "login/characters", this::getCharacters);
        routes.add("GET", "login/region", r -> {
            authed(r);
            return GameWire.json(obj("region", region()));
        });
        routes.add("POST", "login/characters/{cid}", r -> {
            authed(r);
            String cid = r.param("cid");
            if (!store.account.characters.contains(cid)) {
                throw fail(400, "SERVER_ERROR_CHARACTER_INVALID");
            }
            store.account.selectedCid = cid;
            return GameWire.json(obj("region", region()));
        });
        routes.add("GET", "login/character", this::getCharacter);
        routes.add("POST", "login/fcm-token", r -> {
            authed(r).fcmToken = GameStore.str(r.json(), "fcmToken");
            return GameWire.ok();
        });
        routes.add("POST", "login/advertising-id", r -> {
            authed(r).advertisingId = GameStore.str(r.json(), "advertisingId");
            return GameWire.ok();
        });

        // settings
        routes.add("GET", "news-notification/setting", r -> {
            GameStore.CharacterState s = store.state(me(r));
            return GameWire.json(obj("language", s.newsLanguage, "categories", s.newsCategories));
        });
        routes.add("POST", "news-notification/setting", r -> {
            GameStore.CharacterState s = store.state(me(r));
            JsonObject b = r.json();
            s.newsLanguage = GameStore.str(b, "language") == null ? "" : GameStore.str(b, "language");
            s.newsCategories = b.has("categories") && b.get("categories").isJsonArray()
                    ? b.getAsJsonArray("categories") : new JsonArray();
            return GameWire.ok();
        });
        routes.add("GET", "online-status/character/setting", r ->
                GameWire.json(obj("visibleOnlineStatus", store.state(me(r)).visibleOnlineStatus)));
        routes.add("POST", "online-status/character/setting", r -> {
            String me = me(r);
            int status = r.json().get("visibleOnlineStatus").getAsInt();
            store.state(me).visibleOnlineStatus = status;
            store.character(me).addProperty("isVisibleOnlineStatus", status == 1);
            return GameWire.ok();
        });

        // badges
        routes.add("GET", "notification/badges", r -> GameWire.json(badgeCount(me(r))));
        routes.add("GET", "notification/badges/{category}", r -> {
            String me = me(r);
            JsonObject o = badgeCount(me);
            o.add("idList", GameStore.array(badges(me, r.param("category"))));
            return GameWire.json(o);
        });
        routes.add("DELETE", "notification/badges/{category}", r -> {
            badges(me(r), r.param("category")).removeAll(GameStore.strings(r.json().getAsJsonArray("idList")));
            return GameWire.ok();
        });

        // reports
        routes.add("POST", "report/chatrooms/{rid}", r -> report(r, "chatrooms/" + r.param("rid")));
        routes.add("POST", "report/chatrooms/{rid}/message", r -> report(r, "chatrooms/" + r.param("rid") + "/message"));
        routes.add("POST", "report/schedules/{sid}", r -> report(r, "schedules/" + r.param("sid")));
        routes.add("POST", "report/schedules/{sid}/comment", r -> report(r, "schedules/" + r.param("sid") + "/comment"));

        // address book
        routes.add("GET", "address-book", this::getAddressBook);
        routes.add("GET", "address-book/online-status", r -> {
            String me = me(r);
            return GameWire.json(obj("characters", GameStore.array(online(addressBookCids(me)))));
        });
        routes.add("GET", "address-book/{cid}/profile", this::getProfile);
        routes.add("POST", "address-book/favoritelist", r -> list(r, true, true));
        routes.add("DELETE", "address-book/favoritelist", r -> list(r, true, false));
        routes.add("POST", "address-book/blocklist", r -> list(r, false, true));
        routes.add("DELETE", "address-book/blocklist", r -> list(r, false, false));
    }

    // ---- login ----------------------------------------------------------------------------------------------

    private GameWire.Response postToken(GameWire.Request r) {
        JsonObject b = r.json();
        String uid = GameStore.str(b, "uid") == null ? "" : GameStore.str(b, "uid");
        GameStore.Device device = store.devices.computeIfAbsent(uid, k -> {
            GameStore.Device d = new GameStore.Device();
            d.uid = k;
            return d;
        });
        String token = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(token, device);
        String salt = device.authed ? "" : UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        return GameWire.json(obj("token", token, "salt", salt, "region", device.authed ? region() : ""));
    }

    private GameWire.Response postAuth(GameWire.Request r) throws GameWire.Failure {
        if (GameServer.refuseAuth) {
            throw fail(401, "SERVER_ERROR_ACCOUNT_INVALID");
        }
        GameStore.Device device = store.sessions.get(r.query("token"));
        if (device == null) {
            device = device(r);
        }
        device.authed = true;
        device.userId = r.query("userId");
        return GameWire.json(obj("status", 200));
    }

    private String region() {
        return store.account.selectedCid == null ? "" : store.account.region;
    }

    private GameWire.Response getCharacters(GameWire.Request r) throws GameWire.Failure {
        authed(r);
        GameStore.Account a = store.account;
        JsonArray characters = new JsonArray();
        for (String cid : a.characters) {
            JsonObject c = store.character(cid);
            String portrait = c.get("portrait").getAsString();
            characters.add(obj("cid", cid, "name", c.get("name").getAsString(), "world", c.get("world").getAsString(),
                    "status", 1, "faceUrl", baseUrl + "/cdn1/character/" + portrait + "/face.png",
                    "bodyUrl", baseUrl + "/cdn1/character/" + portrait + "/body.png",
                    "lodestonecid", c.get("lodestonecid").getAsString(), "isRenamed", false));
        }
        JsonArray accounts = new JsonArray();
        accounts.add(obj("accName", a.accName, "contractEndTime", a.contractEndTime, "role", a.role, "xDay", a.xDay,
                "characters", characters));
        return GameWire.json(obj("accounts", accounts, "updatedAt", System.currentTimeMillis(),
                "apiParameters", obj("lodestoneUrlTemplate", baseUrl + "/lodestone/character/{lodestonecid}/")));
    }

    private GameWire.Response getCharacter(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        JsonObject c = store.character(me);
        JsonObject domains = obj("lodestone", baseUrl + "/lodestone/{lang}/", "cdn1", baseUrl + "/cdn1/",
                "cdn2", baseUrl + "/cdn2/", "appWeb", baseUrl + "/appweb/");
        JsonObject character = obj("cid", me, "name", c.get("name").getAsString(), "world", c.get("world").getAsString(),
                "portrait", c.get("portrait").getAsString(), "lodestonecid", c.get("lodestonecid").getAsString());
        return GameWire.json(obj("updatedAt", System.currentTimeMillis(), "domains", domains,
                "role", store.account.role, "character", character));
    }

    // ---- badges, reports --------------------------------------------------------------------------------------

    private Set<String> badges(String cid, String category) {
        return store.state(cid).badges.computeIfAbsent(category, k -> new LinkedHashSet<>());
    }

    private JsonObject badgeCount(String cid) {
        return obj("chat", badges(cid, "chat").size(), "schedule", badges(cid, "schedule").size());
    }

    private GameWire.Response report(GameWire.Request r, String path) throws GameWire.Failure {
        JsonObject report = r.json();
        report.addProperty("path", path);
        report.addProperty("reporter", me(r));
        store.reports.add(report);
        return GameWire.ok();
    }

    // ---- address book -----------------------------------------------------------------------------------------

    JsonObject raw(String cid) {
        JsonObject c = store.character(cid);
        return obj("cid", cid, "name", c.get("name").getAsString(), "world", c.get("world").getAsString(),
                "portrait", c.get("portrait").getAsString(), "isSightUser", c.get("isSightUser").getAsBoolean(),
                "isVisibleOnlineStatus", c.get("isVisibleOnlineStatus").getAsBoolean());
    }

    private JsonArray raws(Collection<String> cids) {
        JsonArray a = new JsonArray();
        for (String cid : cids) {
            if (store.characters.containsKey(cid)) {
                a.add(raw(cid));
            }
        }
        return a;
    }

    private JsonArray group(Collection<String> cids) {
        JsonArray groups = new JsonArray();
        groups.add(obj("characters", raws(cids)));
        return groups;
    }

    private GameWire.Response getAddressBook(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        GameStore.Relations rel = store.relations(me);
        JsonArray fc = new JsonArray();
        if (rel.fcName != null) {
            fc.add(obj("name", rel.fcName, "characters", raws(rel.fcMembers)));
        }
        JsonArray ls = new JsonArray();
        for (Map.Entry<String, List<String>> e : rel.linkshells.entrySet()) {
            ls.add(obj("name", e.getKey(), "characters", raws(e.getValue())));
        }
        JsonArray etc = new JsonArray();
        for (GameStore.Room room : store.rooms.values()) {
            if (room.members.containsKey(me)) {
                List<String> others = new ArrayList<>(room.members.keySet());
                others.remove(me);
                etc.add(obj("rid", room.rid, "type", room.type, "name", room.name, "characters", raws(others)));
            }
        }
        JsonObject book = obj("fr", group(rel.friends), "ls", ls, "fc", fc, "etc", etc,
                "blackList", group(rel.blackList), "blockList", group(rel.blockList),
                "favoriteList", group(rel.favoriteList));
        return GameWire.json(obj("updatedAt", System.currentTimeMillis(), "addressBook", book));
    }

    /** Everyone in the character's address book. */
    Set<String> addressBookCids(String me) {
        GameStore.Relations rel = store.relations(me);
        Set<String> cids = new LinkedHashSet<>(rel.friends);
        cids.addAll(rel.fcMembers);
        for (List<String> members : rel.linkshells.values()) {
            cids.addAll(members);
        }
        for (GameStore.Room room : store.rooms.values()) {
            if (room.members.containsKey(me)) {
                cids.addAll(room.members.keySet());
            }
        }
        cids.remove(me);
        return cids;
    }

    private List<String> online(Collection<String> cids) {
        List<String> online = new ArrayList<>();
        for (String cid : cids) {
            if (store.isOnline(cid)) {
                online.add(cid);
            }
        }
        return online;
    }

    private GameWire.Response getProfile(GameWire.Request r) throws GameWire.Failure {
        me(r);
        JsonObject c = store.character(r.param("cid"));
        if (c == null) {
            throw fail(404, "SERVER_ERROR_CHARACTER_DELETED");
        }
        JsonObject character = obj("cid", c.get("cid").getAsString(), "lodestonecid", c.get("lodestonecid").getAsString(),
                "name", c.get("name").getAsString(), "world", c.get("world").getAsString(),
                "portrait", c.get("portrait").getAsString(), "skills", c.get("skills"),
                "gc", c.get("gc").isJsonNull() ? null : c.get("gc"), "fc", c.get("fc").isJsonNull() ? null : c.get("fc"),
                "classJob", c.get("classJob").getAsString(), "jobStone", c.get("jobStone"));
        return GameWire.json(obj("updatedAt", System.currentTimeMillis(), "character", character));
    }

    /** Adds to or removes from the favorite (or block) list; answers the list. */
    private GameWire.Response list(GameWire.Request r, boolean favorite, boolean add) throws GameWire.Failure {
        String me = me(r);
        GameStore.Relations rel = store.relations(me);
        Set<String> list = favorite ? rel.favoriteList : rel.blockList;
        for (JsonElement e : r.json().getAsJsonArray("members")) {
            String cid = e.getAsString();
            if (add && !store.characters.containsKey(cid)) {
                throw fail(400, "SERVER_ERROR_CHARACTER_INVALID");
            }
            if (add) {
                list.add(cid);
            } else {
                list.remove(cid);
            }
        }
        return GameWire.json(obj("members", GameStore.array(list)));
    }
}
