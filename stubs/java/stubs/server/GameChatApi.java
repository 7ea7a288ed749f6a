// Part of the stand-in for the game's REST server (see GameServer): ChatRoomService, i.e. chat rooms ("tell"
// between two characters, "party" groups), their members and messages. A message's "data" travels as a JSON
// string (MessageAdapterFactory parses it); system messages (type 1) carry subType 101..106.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

final class GameChatApi extends GameApi {

    static final int TYPE_SYSTEM = 1;
    static final int TYPE_STAMP = 2;
    static final int TYPE_TEXT = 3;
    static final int TYPE_QUOTE = 4;

    GameChatApi(GameStore store, String baseUrl) {
        super(store, baseUrl);
    }

    @Override
    void register(GameServer.Routes routes) {
        routes.add("GET", "chatrooms", r -> {
            String me = me(r);
            JsonArray rooms = new JsonArray();
            for (GameStore.Room room : store.rooms.values()) {
                if (room.members.containsKey(me)) {
                    rooms.add(room(store, room, me));
                }
            }
            return GameWire.json(obj("updatedAt", System.currentTimeMillis(), "room", rooms));
        });
        routes.add("POST", "chatrooms", this::createRoom);
        routes.add("GET", "chatrooms/{rid}", r -> {
            String me = me(r);
            return roomAnswer(member(r, me), me);
        });
        routes.add("DELETE", "chatrooms/{rid}", r -> {
            String me = me(r);
            GameStore.Room room = member(r, me);
            if ("party".equals(room.type)) {
                store.addMessage(room, TYPE_SYSTEM, 103, obj("cid", me), System.currentTimeMillis());
            }
            room.members.remove(me);
            if (room.members.isEmpty()) {
                store.rooms.remove(room.rid);
            }
            return GameWire.ok();
        });
        routes.add("PATCH", "chatrooms/{rid}/setting", this::updateSettings);
        routes.add("POST", "chatrooms/{rid}/members", r -> {
            String me = me(r);
            GameStore.Room room = member(r, me);
            addMembers(room, me, GameStore.strings(r.json().getAsJsonArray("members")));
            return GameWire.ok();
        });
        routes.add("GET", "chatrooms/{rid}/messages", this::getMessages);
        routes.add("POST", "chatrooms/{rid}/messages", this::postMessage);
        routes.add("PATCH", "chatrooms/{rid}/messages/last-chat", r -> {
            String me = me(r);
            GameStore.Room room = member(r, me);
            room.members.get(me).readSeqNum = Math.min(r.json().get("seqNum").getAsInt(), room.messages.size());
            room.updatedAt = System.currentTimeMillis();
            return GameWire.ok();
        });
        routes.add("DELETE", "chatrooms/{rid}/messages/{seqNum}", r -> {
            String me = me(r);
            GameStore.Room room = member(r, me);
            int seqNum = Integer.parseInt(r.param("seqNum"));
            if (seqNum < 1 || seqNum > room.messages.size()) {
                throw fail(404, "SERVER_ERROR_API_CHAT_NOT_MEMBER");
            }
            GameStore.Message m = room.messages.get(seqNum - 1);
            if (m.type == TYPE_SYSTEM || !me.equals(GameStore.str(m.data, "cid"))) {
                throw fail(403, "SERVER_ERROR_API_CHAT_NOT_MEMBER");
            }
            if (m.deletedAt == 0) {
                m.deletedAt = System.currentTimeMillis();
                room.updatedAt = m.deletedAt;
            }
            return GameWire.json(obj("deletedAt", m.deletedAt));
        });
        routes.add("POST", "chatrooms/{rid}/push-notification", r -> {
            String me = me(r);
            GameStore.Member m = member(r, me).members.get(me);
            m.pushStatus = r.json().get("pushStatus").getAsBoolean();
            return GameWire.json(obj("pushStatus", m.pushStatus));
        });
        routes.add("GET", "chatrooms/{rid}/online-status", r -> {
            String me = me(r);
            List<String> online = new ArrayList<>();
            for (String cid : member(r, me).members.keySet()) {
                if (!cid.equals(me) && store.isOnline(cid)) {
                    online.add(cid);
                }
            }
            return GameWire.json(obj("characters", GameStore.array(online)));
        });
    }

    /** The room of the path, if the character is in it. */
    private GameStore.Room member(GameWire.Request r, String me) throws GameWire.Failure {
        GameStore.Room room = store.rooms.get(r.param("rid"));
        if (room == null || !room.members.containsKey(me)) {
            throw fail(403, "SERVER_ERROR_API_CHAT_NOT_MEMBER");
        }
        return room;
    }

    // ---- JSON -------------------------------------------------------------------------------------------------

    static JsonObject message(GameStore.Message m) {
        return obj("seqNum", m.seqNum, "type", m.type, "subType", m.subType, "data", GameWire.GSON.toJson(m.data),
                "createdAt", m.createdAt, "deletedAt", m.deletedAt, "censoredAt", 0, "uuid", m.uuid);
    }

    /** ChatRoomListDto.ChatRoom as the character sees the room. */
    static JsonObject room(GameStore store, GameStore.Room room, String me) {
        GameStore.Member mine = room.members.get(me);
        JsonArray members = new JsonArray();
        for (GameStore.Member m : room.members.values()) {
            members.add(obj("cid", m.cid, "joinSeqNum", m.joinSeqNum, "readSeqNum", m.readSeqNum));
        }
        GameStore.Message last = room.messages.isEmpty() ? null : room.messages.get(room.messages.size() - 1);
        return obj("rid", room.rid, "type", room.type, "name", room.name, "icon", room.icon,
                "background", room.background, "joinSeqNum", mine.joinSeqNum, "readSeqNum", mine.readSeqNum,
                "joinedAt", mine.joinedAt, "pushStatus", mine.pushStatus,
                "lastChat", last == null || last.seqNum <= mine.joinSeqNum ? null : message(last),
                "membersCount", room.members.size(), "character", members, "createdAt", room.createdAt);
    }

    /** ChatRoomDto with the one room: the list fields, the schedules waiting for an answer and the next one. */
    private GameWire.Response roomAnswer(GameStore.Room room, String me) {
        JsonObject o = room(store, room, me);
        int waiting = 0;
        GameStore.Occurrence next = null;
        long now = System.currentTimeMillis();
        for (GameStore.Series s : store.series.values()) {
            if (!room.rid.equals(s.rid)) {
                continue;
            }
            for (GameStore.Occurrence occ : s.occurrences) {
                if (occ.deletedAt != 0 || occ.endTime < now) {
                    continue;
                }
                GameStore.Join join = occ.joins.get(me);
                if (join != null && join.join == 0 && !occ.canceled) {
                    waiting++;
                }
                if (next == null || occ.startTime < next.startTime) {
                    next = occ;
                }
            }
        }
        o.addProperty("waitForJoinSchedules", waiting);
        if (next != null) {
            o.add("schedule", GameScheduleApi.listSchedule(next, me));
        }
        JsonArray rooms = new JsonArray();
        rooms.add(o);
        return GameWire.json(obj("updatedAt", System.currentTimeMillis(), "room", rooms));
    }

    // ---- rooms ------------------------------------------------------------------------------------------------

    /** Opens a room; a "tell" between two characters that already have one answers that one. */
    GameStore.Room openRoom(String me, String type, String name, JsonObject icon, int background, List<String> members)
            throws GameWire.Failure {
        Set<String> cids = new LinkedHashSet<>();
        cids.add(me);
        for (String cid : members) {
            if (!store.characters.containsKey(cid)) {
                throw fail(400, "SERVER_ERROR_CHAT_INVITE_UNKNOWN");
            }
            cids.add(cid);
        }
        if ("tell".equals(type)) {
            for (GameStore.Room room : store.rooms.values()) {
                if ("tell".equals(room.type) && room.members.keySet().equals(cids)) {
                    return room;
                }
            }
        }
        long now = System.currentTimeMillis();
        GameStore.Room room = new GameStore.Room();
        room.rid = store.newId("room");
        room.type = type == null ? "party" : type;
        room.name = name == null ? "" : name;
        room.icon = icon == null ? obj("no", 0, "cid", "") : icon;
        room.background = background;
        room.createdAt = now;
        room.updatedAt = now;
        for (String cid : cids) {
            GameStore.Member m = new GameStore.Member();
            m.cid = cid;
            m.joinedAt = now;
            room.members.put(cid, m);
        }
        store.rooms.put(room.rid, room);
        if (!"tell".equals(room.type)) {
            store.addMessage(room, TYPE_SYSTEM, 101, obj("cid", me), now);
            room.members.get(me).readSeqNum = room.messages.size();
        }
        return room;
    }

    private GameWire.Response createRoom(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        JsonObject b = r.json();
        GameStore.Room room = openRoom(me, GameStore.str(b, "type"), GameStore.str(b, "name"),
                b.has("icon") && b.get("icon").isJsonObject() ? b.getAsJsonObject("icon") : null,
                GameStore.integer(b, "background") == null ? 0 : GameStore.integer(b, "background"),
                GameStore.strings(b.has("members") && b.get("members").isJsonArray() ? b.getAsJsonArray("members") : null));
        return roomAnswer(room, me);
    }

    private void addMembers(GameStore.Room room, String me, List<String> cids) throws GameWire.Failure {
        for (String cid : cids) {
            if (!store.characters.containsKey(cid)) {
                throw fail(400, "SERVER_ERROR_CHAT_INVITE_UNKNOWN");
            }
        }
        for (String cid : cids) {
            if (room.members.containsKey(cid)) {
                continue;
            }
            GameStore.Member m = new GameStore.Member();
            m.cid = cid;
            m.joinSeqNum = room.messages.size();
            m.readSeqNum = room.messages.size();
            m.joinedAt = System.currentTimeMillis();
            room.members.put(cid, m);
            store.addMessage(room, TYPE_SYSTEM, 102, obj("cid", me, "targetid", cid), m.joinedAt);
        }
        if ("tell".equals(room.type) && room.members.size() > 2) {
            room.type = "party";
        }
    }

    private GameWire.Response updateSettings(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        GameStore.Room room = member(r, me);
        JsonObject b = r.json();
        long now = System.currentTimeMillis();
        String name = GameStore.str(b, "name");
        if (name != null && !name.equals(room.name)) {
            room.name = name;
            store.addMessage(room, TYPE_SYSTEM, 104, obj("cid", me), now);
        }
        if (b.has("icon") && b.get("icon").isJsonObject() && !b.get("icon").equals(room.icon)) {
            room.icon = b.getAsJsonObject("icon");
            store.addMessage(room, TYPE_SYSTEM, 105, obj("cid", me), now);
        }
        Integer background = GameStore.integer(b, "background");
        if (background != null && background != room.background) {
            room.background = background;
            store.addMessage(room, TYPE_SYSTEM, 106, obj("cid", me), now);
        }
        return GameWire.ok();
    }

    // ---- messages ---------------------------------------------------------------------------------------------

    /**
     * readSeqNum: the messages after it; seqNum and count: the messages seqNum .. seqNum + count - 1 (at least
     * one); none: all. Only what the character may see (after it joined).
     */
    private GameWire.Response getMessages(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        GameStore.Room room = member(r, me);
        int joined = room.members.get(me).joinSeqNum;
        Integer readSeqNum = r.queryInt("readSeqNum");
        Integer seqNum = r.queryInt("seqNum");
        Integer count = r.queryInt("count");
        int from = readSeqNum != null ? readSeqNum + 1 : seqNum != null ? seqNum : 1;
        int to = seqNum != null && count != null && readSeqNum == null
                ? seqNum + Math.max(count, 1) - 1 : room.messages.size();
        JsonArray chat = new JsonArray();
        for (GameStore.Message m : room.messages) {
            if (m.seqNum > joined && m.seqNum >= from && m.seqNum <= to) {
                chat.add(message(m));
            }
        }
        return GameWire.json(obj("chat", chat));
    }

    private GameWire.Response postMessage(GameWire.Request r) throws GameWire.Failure {
        String me = me(r);
        GameStore.Room room = member(r, me);
        JsonObject b = r.json();
        int type = b.get("type").getAsInt();
        int subType = b.has("subType") ? b.get("subType").getAsInt() : 0;
        JsonObject sent = b.has("data") && b.get("data").isJsonObject() ? b.getAsJsonObject("data") : new JsonObject();
        String uuid = GameStore.str(sent, "uuid");
        if (uuid != null) {
            for (GameStore.Message m : room.messages) {
                if (uuid.equals(m.uuid)) {
                    return GameWire.json(obj("seqNum", m.seqNum));
                }
            }
        }
        JsonObject data = obj("uuid", uuid, "cid", me);
        if (type == TYPE_TEXT) {
            String text = Objects.toString(GameStore.str(sent, "text"), "");
            if (text.length() > store.defines.getOrDefault("CHAT_MESSAGE_LENGTH_MAX", Integer.MAX_VALUE)) {
                throw fail(400, "SERVER_ERROR_CHAT_MESSAGE_LENGTH_MAX");
            }
            data.addProperty("text", text);
        } else if (type == TYPE_QUOTE) {
            int quote = sent.get("quoteSeqNum").getAsInt();
            if (quote < 1 || quote > room.messages.size() || room.messages.get(quote - 1).deletedAt != 0
                    || room.messages.get(quote - 1).type == TYPE_SYSTEM) {
                throw fail(400, "SERVER_ERROR_MESSAGE_QUOTE_DELETED");
            }
            GameStore.Message quoted = room.messages.get(quote - 1);
            data.addProperty("text", Objects.toString(GameStore.str(quoted.data, "text"), ""));
            data.addProperty("quoteCid", GameStore.str(quoted.data, "cid"));
        } else if (type != TYPE_STAMP) {
            throw fail(400, "SERVER_ERROR_API_CHAT_NOT_MEMBER");
        }
        GameStore.Message m = store.addMessage(room, type, subType, data, System.currentTimeMillis());
        room.members.get(me).readSeqNum = m.seqNum;
        for (String cid : room.members.keySet()) {
            if (!cid.equals(me)) {
                store.state(cid).badges.computeIfAbsent("chat", k -> new LinkedHashSet<>()).add(room.rid);
            }
        }
        return GameWire.json(obj("seqNum", m.seqNum));
    }
}
