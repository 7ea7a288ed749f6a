// Part of the stand-in for the game's REST server (see GameServer): ScheduleService. A schedule is a series
// (parentSid: owner, title, category, comment, members, shared chat room, repeat rule) of dated occurrences (sid;
// the first one's sid is the parentSid); each member answers each occurrence: join 0 unanswered, 1 yes, 2 no,
// with a job (ClassJob label) and a comment.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class GameScheduleApi extends GameApi {

    private final GameChatApi chat;

    GameScheduleApi(GameStore store, String baseUrl) {
        super(store, baseUrl);
        chat = new GameChatApi(store, baseUrl);
    }

    @Override
    void register(GameServer.Routes routes) {
        routes.add("GET", "schedules", r -> list(r, null, false));
        routes.add("GET", "schedules/history", r -> list(r, null, true));
        routes.add("GET", "schedules/chatrooms/{rid}", r -> list(r, r.param("rid"), false));
        routes.add("GET", "schedules/chatrooms/{rid}/history", r -> list(r, r.param("rid"), true));
        routes.add("GET", "schedules/{sid}", r -> {
            String me = me(r);
            GameStore.Occurrence o = visible(r.param("sid"), me);
            return GameWire.json(detail(o, me));
        });
        routes.add("POST", "schedules/repetition", this::create);
        routes.add("PATCH", "schedules/repetition/{pSid}", this::edit);
        routes.add("PATCH", "schedules/repetition/{pSid}/role", this::answer);
        routes.add("PATCH", "schedules/repetition/{pSid}/close", r -> {
            String me = me(r);
            JsonObject b = r.json();
            boolean closed = b.get("closed").getAsBoolean();
            JsonArray result = new JsonArray();
            for (GameStore.Occurrence o : owned(me, b.getAsJsonArray("sids"))) {
                o.closed = closed;
                touch(o);
                result.add(obj("sid", o.sid, "closed", closed));
            }
            return GameWire.json(obj("schedules", result));
        });
        routes.add("PATCH", "schedules/repetition/{pSid}/cancel", r -> {
            String me = me(r);
            JsonArray result = new JsonArray();
            for (GameStore.Occurrence o : owned(me, r.json().getAsJsonArray("sids"))) {
                o.canceled = true;
                touch(o);
                result.add(obj("sid", o.sid));
            }
            return GameWire.json(obj("parentSid", r.param("pSid"), "schedules", result));
        });
        routes.add("DELETE", "schedules/{sid}", r -> {
            String me = me(r);
            GameStore.Occurrence o = visible(r.param("sid"), me);
            if (o.series.owner.equals(me)) {
                o.deletedAt = System.currentTimeMillis();
            } else {
                o.hiddenFor.put(me, System.currentTimeMillis());
            }
            touch(o);
            return GameWire.ok();
        });
        routes.add("POST", "schedules/{sid}/push-notification", r -> {
            String me = me(r);
            GameStore.Occurrence o = visible(r.param("sid"), me);
            boolean push = r.json().get("pushStatus").getAsBoolean();
            o.push.put(me, push);
            return GameWire.json(obj("schedule", obj("pushStatus", push)));
        });
        routes.add("GET", "schedules/{sid}/online-status", r -> {
            String me = me(r);
            List<String> online = new ArrayList<>();
            for (String cid : visible(r.param("sid"), me).series.members) {
                if (!cid.equals(me) && store.isOnline(cid)) {
                    online.add(cid);
                }
            }
            return GameWire.json(obj("characters", GameStore.array(online)));
        });
    }

    // ---- JSON -------------------------------------------------------------------------------------------------

    static long deletedAt(GameStore.Occurrence o, String me) {
        return o.deletedAt != 0 ? o.deletedAt : o.hiddenFor.getOrDefault(me, 0L);
    }

    /** ScheduleListDto.Schedule as the character sees the occurrence. */
    static JsonObject listSchedule(GameStore.Occurrence o, String me) {
        GameStore.Series s = o.series;
        int yes = 0;
        int no = 0;
        int unanswered = 0;
        for (String cid : s.members) {
            GameStore.Join j = o.joins.get(cid);
            int join = j == null ? 0 : j.join;
            if (join == 1) {
                yes++;
            } else if (join == 2) {
                no++;
            } else {
                unanswered++;
            }
        }
        GameStore.Join mine = s.members.contains(me) ? o.joins.get(me) : null;
        return obj("sid", o.sid, "cid", s.owner, "title", s.title, "startTime", o.startTime, "endTime", o.endTime,
                "category", s.category, "comment", s.comment, "rid", s.rid, "closed", o.closed, "canceled", o.canceled,
                "updatedAt", o.updatedAt, "modifiedAt", o.modifiedAt, "deletedAt", deletedAt(o, me),
                "censoredAt", 0, "titleCensoredAt", 0, "commentCensoredAt", 0,
                "character", mine == null ? new JsonObject() : obj("join", mine.join, "role", mine.role),
                "joinStatus", obj("yes", yes, "no", no, "unanswered", unanswered),
                "repetition", s.occurrences.size() > 1 || s.rule.get("loop").getAsInt() > 1);
    }

    private static JsonObject repetition(GameStore.Series s, String me) {
        JsonArray schedules = new JsonArray();
        for (GameStore.Occurrence o : s.occurrences) {
            if (o.deletedAt != 0) {
                continue;
            }
            GameStore.Join j = o.joins.get(me);
            JsonObject joinInfo = j == null ? obj("sid", o.sid)
                    : obj("sid", o.sid, "join", j.join, "role", j.role, "comment", j.comment);
            schedules.add(obj("sid", o.sid, "startTime", o.startTime, "endTime", o.endTime, "closed", o.closed,
                    "canceled", o.canceled, "joinInfo", joinInfo));
        }
        return obj("parentSid", s.parentSid, "schedules", schedules, "rule", s.rule);
    }

    /** ScheduleDto: the occurrence with its members' answers, and its series. */
    static JsonObject detail(GameStore.Occurrence o, String me) {
        GameStore.Series s = o.series;
        JsonArray characters = new JsonArray();
        for (String cid : s.members) {
            GameStore.Join j = o.joins.get(cid);
            characters.add(obj("cid", cid, "join", j == null ? 0 : j.join, "comment", j == null ? "" : j.comment,
                    "role", j == null ? "" : j.role));
        }
        JsonObject repetition = repetition(s, me);
        JsonObject schedule = obj("sid", o.sid, "parentSid", s.parentSid, "cid", s.owner, "title", s.title,
                "startTime", o.startTime, "endTime", o.endTime, "category", s.category, "rid", s.rid,
                "comment", s.comment, "closed", o.closed, "canceled", o.canceled, "modifiedAt", o.modifiedAt,
                "deletedAt", deletedAt(o, me), "censoredAt", 0, "titleCensoredAt", 0, "commentCensoredAt", 0,
                "pushStatus", o.push.getOrDefault(me, true), "characters", characters, "repeatInfo", repetition);
        JsonArray repetitions = new JsonArray();
        repetitions.add(repetition);
        return obj("updatedAt", o.updatedAt, "schedule", schedule, "repetition", repetitions);
    }

    // ---- lookups ----------------------------------------------------------------------------------------------

    private boolean canSee(GameStore.Occurrence o, String me) {
        GameStore.Series s = o.series;
        if (s.owner.equals(me) || s.members.contains(me)) {
            return true;
        }
        GameStore.Room room = s.rid == null ? null : store.rooms.get(s.rid);
        return room != null && room.members.containsKey(me);
    }

    private GameStore.Occurrence visible(String sid, String me) throws GameWire.Failure {
        GameStore.Occurrence o = store.occurrence(sid);
        if (o == null || !canSee(o, me)) {
            throw fail(404, "SERVER_ERROR_SCHEDULE_DELETE_JOIN");
        }
        if (o.deletedAt != 0) {
            throw fail(404, "SERVER_ERROR_SCHEDULE_DELETE_LEADER");
        }
        return o;
    }

    private List<GameStore.Occurrence> owned(String me, JsonArray sids) throws GameWire.Failure {
        List<GameStore.Occurrence> list = new ArrayList<>();
        for (JsonElement e : sids) {
            GameStore.Occurrence o = visible(e.getAsString(), me);
            if (!o.series.owner.equals(me)) {
                throw fail(403, "SERVER_ERROR_ROLE_INVALID");
            }
            list.add(o);
        }
        return list;
    }

    private static void touch(GameStore.Occurrence o) {
        o.updatedAt = System.currentTimeMillis();
    }

    /**
     * The list (startTime from startAt, or today, on) or the history (startTime before from, or startAt, or now;
     * not before to; newest first; at most count). With lastResponseTime only what changed since, deleted included.
     */
    private GameWire.Response list(GameWire.Request r, String rid, boolean history) throws GameWire.Failure {
        String me = me(r);
        if (rid != null && (!store.rooms.containsKey(rid) || !store.rooms.get(rid).members.containsKey(me))) {
            throw fail(403, "SERVER_ERROR_API_CHAT_NOT_MEMBER");
        }
        Long last = r.queryLong("lastResponseTime");
        Long startAt = r.queryLong("startAt");
        Long from = r.queryLong("from");
        Long to = r.queryLong("to");
        Integer count = r.queryInt("count");
        long now = System.currentTimeMillis();
        boolean diff = last != null && last > 0;
        List<GameStore.Occurrence> found = new ArrayList<>();
        for (GameStore.Series s : store.series.values()) {
            if (rid != null && !rid.equals(s.rid)) {
                continue;
            }
            for (GameStore.Occurrence o : s.occurrences) {
                if (!canSee(o, me) || (diff ? o.updatedAt <= last : deletedAt(o, me) != 0)) {
                    continue;
                }
                if (!history) {
                    if (o.startTime < (startAt != null ? startAt : GameStore.startOfToday())) {
                        continue;
                    }
                } else {
                    long upper = from != null ? from : startAt != null ? startAt : now;
                    if (o.startTime >= upper || (to != null && o.startTime < to)) {
                        continue;
                    }
                }
                found.add(o);
            }
        }
        Comparator<GameStore.Occurrence> byStart = Comparator.comparingLong(o -> o.startTime);
        found.sort(history ? byStart.reversed() : byStart);
        JsonArray schedules = new JsonArray();
        for (GameStore.Occurrence o : found) {
            if (count != null && schedules.size() >= count) {
                break;
            }
            schedules.add(listSchedule(o, me));
        }
        return GameWire.json(obj("responseTime", now - 1, "schedules", schedules));
    }

    // ---- create, edit, answer ---------------------------------------------------------------------------------

    private List<String> members(String owner, JsonObject b) throws GameWire.Failure {
        Set<String> members = new LinkedHashSet<>();
        members.add(owner);
        if (b.has("members") && b.get("members").isJsonArray()) {
            for (String cid : GameStore.strings(b.getAsJsonArray("members"))) {
                if (!store.characters.containsKey(cid)) {
                    throw fail(400, "SERVER_ERROR_CHARACTER_INVALID");
                }
                members.add(cid);
            }
        }
        return new ArrayList<>(members);
    }

    /** Shares the series to the request's room: an existing one by rid, or a new one for its members. */
    private void share(GameStore.Series s, String me, JsonObject b) throws GameWire.Failure {
        if (!b.has("room") || !b.get("room").isJsonObject()) {
            return;
        }
        JsonObject room = b.getAsJsonObject("room");
        String rid = GameStore.str(room, "rid");
        if (rid != null) {
            if (!store.rooms.containsKey(rid) || !store.rooms.get(rid).members.containsKey(me)) {
                throw fail(400, "SERVER_ERROR_SCHEDULE_SHARE_INVALID");
            }
            s.rid = rid;
        } else if (GameStore.str(room, "type") != null) {
            List<String> others = new ArrayList<>(s.members);
            others.remove(me);
            s.rid = chat.openRoom(me, GameStore.str(room, "type"), GameStore.str(room, "name"),
                    room.has("icon") && room.get("icon").isJsonObject() ? room.getAsJsonObject("icon") : null,
                    GameStore.integer(room, "background") == null ? 0 : GameStore.integer(room, "background"),
                    others).rid;
        }
    }

    private GameStore.Occurrence newOccurrence(GameStore.Series s, String sid, JsonObject entry, String me) {
        long now = System.currentTimeMillis();
        GameStore.Occurrence o = new GameStore.Occurrence();
        o.sid = sid;
        o.series = s;
        o.startTime = entry.get("startTime").getAsLong();
        o.endTime = entry.get("endTime").getAsLong();
        o.updatedAt = now;
        o.modifiedAt = now;
        for (String cid : s.members) {
            o.joins.put(cid, new GameStore.Join());
        }
        setJoin(o, me, entry.has("joinInfo") && entry.get("joinInfo").isJsonObject()
                ? entry.getAsJsonObject("joinInfo") : obj("join", 1));
        s.occurrences.add(o);
        return o;
    }

    private static void setJoin(GameStore.Occurrence o, String cid, JsonObject info) {
        GameStore.Join j = o.joins.computeIfAbsent(cid, k -> new GameStore.Join());
        if (GameStore.integer(info, "join") != null) {
            j.join = GameStore.integer(info, "join");
        }
        if (GameStore.str(info, "role") != null) {
            j.role = GameStore.str(info, "role");
        }
        if (GameStore.str(info, "comment") != null) {
            j.comment = GameStore.str(info, "comment");
        }
    }

    private void badge(GameStore.Series s, String me, String sid) {
        for (String cid : s.members) {
            if (!cid.equals(me)) {
                store.state(cid).badges.computeIfAbsent("schedule", k -> new LinkedHashSet<>()).add(sid);
            }
        }
    }

    private GameWire.Response create(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        JsonObject b = r.json();
        JsonArray entries = b.has("schedules") && b.get("schedules").isJsonArray() ? b.getAsJsonArray("schedules") : null;
        if (entries == null || entries.size() == 0) {
            throw fail(400, "SERVER_ERROR_SCHEDULE_EDIT_CANCELED");
        }
        GameStore.Series s = new GameStore.Series();
        s.parentSid = store.newId("sch");
        s.owner = me;
        s.title = GameStore.str(b, "title") == null ? "" : GameStore.str(b, "title");
        s.category = GameStore.integer(b, "category") == null ? 0 : GameStore.integer(b, "category");
        s.comment = GameStore.str(b, "comment") == null ? "" : GameStore.str(b, "comment");
        s.rule = b.has("rule") && b.get("rule").isJsonObject() ? b.getAsJsonObject("rule")
                : obj("loop", 1, "cycle", 0, "week", new JsonArray(), "month", 0, "timezone", "UTC");
        s.members = members(me, b);
        share(s, me, b);
        for (JsonElement e : entries) {
            GameStore.Occurrence o = newOccurrence(s, s.occurrences.isEmpty() ? s.parentSid : store.newId("sch"),
                    e.getAsJsonObject(), me);
            badge(s, me, o.sid);
        }
        store.series.put(s.parentSid, s);
        return GameWire.json(detail(s.occurrences.get(0), me));
    }

    private GameWire.Response edit(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        JsonObject b = r.json();
        GameStore.Series s = store.series.get(r.param("pSid"));
        String sid = GameStore.str(b, "sid");
        GameStore.Occurrence target = visible(sid != null ? sid : r.param("pSid"), me);
        if (s == null || target.series != s) {
            s = target.series;
        }
        if (!s.owner.equals(me)) {
            throw fail(403, "SERVER_ERROR_ROLE_INVALID");
        }
        if (target.canceled) {
            throw fail(400, "SERVER_ERROR_SCHEDULE_EDIT_CANCELED");
        }
        long now = System.currentTimeMillis();
        JsonArray entries = b.has("schedules") && b.get("schedules").isJsonArray() ? b.getAsJsonArray("schedules") : null;
        boolean detached = Boolean.TRUE.equals(GameStore.bool(b, "individual")) && s.occurrences.size() > 1;
        if (detached) {
            // this date only: it leaves its series and becomes a series of its own
            GameStore.Series single = new GameStore.Series();
            single.parentSid = target.sid;
            single.owner = s.owner;
            single.title = s.title;
            single.category = s.category;
            single.comment = s.comment;
            single.rid = s.rid;
            single.rule = obj("loop", 1, "cycle", 0, "week", new JsonArray(), "month", 0,
                    "timezone", s.rule.has("timezone") ? s.rule.get("timezone").getAsString() : "UTC");
            single.members = new ArrayList<>(s.members);
            s.occurrences.remove(target);
            target.series = single;
            single.occurrences.add(target);
            store.series.put(single.parentSid, single);
            for (GameStore.Occurrence o : s.occurrences) {
                touch(o);
            }
            s = single;
            if (entries != null && entries.size() > 0) {
                JsonObject entry = entries.get(0).getAsJsonObject();
                entries = new JsonArray();
                entry.addProperty("sid", target.sid);
                entries.add(entry);
            }
        }
        if (GameStore.str(b, "title") != null) {
            s.title = GameStore.str(b, "title");
        }
        if (GameStore.integer(b, "category") != null) {
            s.category = GameStore.integer(b, "category");
        }
        if (GameStore.str(b, "comment") != null) {
            s.comment = GameStore.str(b, "comment");
        }
        if (!detached && b.has("rule") && b.get("rule").isJsonObject()) {
            s.rule = b.getAsJsonObject("rule");
        }
        if (b.has("members") && b.get("members").isJsonArray()) {
            s.members = members(s.owner, b);
            for (GameStore.Occurrence o : s.occurrences) {
                o.joins.keySet().retainAll(s.members);
                for (String cid : s.members) {
                    o.joins.computeIfAbsent(cid, k -> new GameStore.Join());
                }
            }
        }
        share(s, me, b);
        if (entries != null) {
            Set<String> kept = new LinkedHashSet<>();
            for (JsonElement e : entries) {
                JsonObject entry = e.getAsJsonObject();
                String entrySid = GameStore.str(entry, "sid");
                GameStore.Occurrence o = entrySid == null ? null : store.occurrence(entrySid);
                if (o == null || o.series != s) {
                    o = newOccurrence(s, store.newId("sch"), entry, me);
                } else {
                    long start = entry.get("startTime").getAsLong();
                    long end = entry.get("endTime").getAsLong();
                    if (start != o.startTime || end != o.endTime) {
                        o.startTime = start;
                        o.endTime = end;
                        o.modifiedAt = now;
                    }
                    if (entry.has("joinInfo") && entry.get("joinInfo").isJsonObject()) {
                        setJoin(o, me, entry.getAsJsonObject("joinInfo"));
                    }
                }
                kept.add(o.sid);
            }
            for (GameStore.Occurrence o : s.occurrences) {
                if (!kept.contains(o.sid) && o.deletedAt == 0) {
                    o.deletedAt = now;
                }
            }
        }
        for (GameStore.Occurrence o : s.occurrences) {
            o.modifiedAt = now;
            touch(o);
            badge(s, me, o.sid);
        }
        GameStore.Occurrence answer = target.deletedAt == 0 ? target : null;
        for (GameStore.Occurrence o : s.occurrences) {
            if (answer == null && o.deletedAt == 0) {
                answer = o;
            }
        }
        return GameWire.json(detail(answer != null ? answer : target, me));
    }

    private GameWire.Response answer(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        JsonArray result = new JsonArray();
        for (JsonElement e : r.json().getAsJsonArray("schedules")) {
            JsonObject info = e.getAsJsonObject();
            GameStore.Occurrence o = visible(GameStore.str(info, "sid") != null ? GameStore.str(info, "sid")
                    : r.param("pSid"), me);
            Integer join = GameStore.integer(info, "join");
            GameStore.Join before = o.joins.get(me);
            if (o.canceled) {
                throw fail(400, "SERVER_ERROR_SCHEDULE_EDIT_CANCELED");
            }
            if (o.closed && join != null && join == 1 && (before == null || before.join != 1)) {
                throw fail(400, "SERVER_ERROR_SCHEDULE_CLOSED");
            }
            if (!o.series.members.contains(me)) {
                o.series.members.add(me);
            }
            setJoin(o, me, info);
            touch(o);
            GameStore.Join j = o.joins.get(me);
            result.add(obj("sid", o.sid, "character", obj("sid", o.sid, "join", j.join, "role", j.role,
                    "comment", j.comment)));
        }
        return GameWire.json(obj("schedules", result));
    }
}
