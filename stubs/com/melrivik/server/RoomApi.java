// Stand-in for the app's REST server, part 2: the chat rooms (create, join by an invitation code, detail, state,
// share, exit), their messages in order with paging, and the monitor stream of a room's messages, kept in memory.
// The room's game (what the teacher asks, when a round ends) is a game server's and is not here: it relays what the
// members send and emits the system events that their messages call for (22 admits a member who asked to enter
// with 21; the owner's 98 starts a round: 24 with its knowledge ids); whoever plays the game says the teacher's
// words with say() and ends a round with endRound(), which scores the answers received (12). Not the real server.
package com.melrivik.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.LoginResponse;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RoomApi {
    /**
     * RoomTransaction.readStream finds a monitor line's message, and the message's type, under names that the app
     * hides; each line carries them under that name too. BaseResp's decoder stands for the client's decoders (which
     * compile only with the room classes): every hidden string is the same at run time.
     */
    private static final String HIDDEN_NAME = BaseResp.decodeXorString("");
    /**
     * How long a monitor waits for a message before it writes an empty line, which tells it whether the app still reads.
     * The app reads with one-second timeouts (its interceptor gives them to every URL that ends with a hidden suffix,
     * which every URL does), and a monitor whose read times out ends without reconnecting.
     */
    private static final long KEEP_ALIVE_MS = 500;

    private final Map<String, ChatRoom> rooms = new HashMap<>();
    /** Invitation code to room id. */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson;
    private final UserApi users;
    private long lastMessageId;

    private static class ChatRoom {
        final JsonObject room;
        /** Every message sent, in order; those marked persistent make the room's history. */
        final List<JsonObject> messages = new ArrayList<>();
        final List<Boolean> persistent = new ArrayList<>();
        String code;
        boolean ownerExit;
        /** Where the current round's messages begin (its 98), and its number. */
        int roundStart;
        int round;
        /** Set by hangUp: the room's monitors end their streams. */
        boolean hungUp;

        ChatRoom(JsonObject room) {
            this.room = room;
        }
    }

    RoomApi(RestServer server) {
        gson = server.gson;
        users = server.users;
        server.route("POST", "/api/chatroom/create", this::create);
        server.route("POST", "/api/chatroom/join", this::join);
        server.route("GET", "/api/chatroom/{roomId}/detail", call -> room(call).room);
        server.route("GET", "/api/chatroom/{roomId}/get_room_state", this::state);
        server.route("GET", "/api/chatroom/{roomId}/share", this::share);
        server.route("POST", "/api/chatroom/{roomId}/exit", this::exit);
        server.route("POST", "/api/chatroom/{roomId}/send_message", this::send);
        server.route("GET", "/api/chatroom/{roomId}/fetch_message", this::fetch);
        server.route("GET", "/api/chatroom/{roomId}/monitor", this::monitor);
    }

    private synchronized ChatRoom room(RestServer.Call call) {
        users.user();
        ChatRoom room = rooms.get(call.path("roomId"));
        if (room == null) throw new RestServer.ApiError(404, "no such room");
        return room;
    }

    /** The room as the app reads a Room: its subject, creator, partners and the ext_data its creator sent. */
    private synchronized Object create(RestServer.Call call) {
        LoginResponse.User user = users.user();
        JsonObject body = call.json();
        JsonObject room = new JsonObject();
        room.addProperty("id", UUID.randomUUID().toString());
        room.add("subject", body.get("subject"));
        room.add("creator_user", partner(user));
        room.add("partner_user_list", new JsonArray());
        room.getAsJsonArray("partner_user_list").add(partner(user));
        room.addProperty("create_time", OffsetDateTime.now().toString());
        room.addProperty("update_time", room.get("create_time").getAsString());
        room.add("ext_data", body.has("ext_data") ? body.getAsJsonObject("ext_data") : new JsonObject());
        ChatRoom chatRoom = new ChatRoom(room);
        // the round that the room's first 98 starts
        chatRoom.round = room.getAsJsonObject("ext_data").has("round_num") ? room.getAsJsonObject("ext_data").get("round_num").getAsInt() - 1 : 0;
        rooms.put(room.get("id").getAsString(), chatRoom);
        return room;
    }

    private JsonObject partner(LoginResponse.User user) {
        JsonObject partner = new JsonObject();
        partner.addProperty("id", user.id);
        partner.addProperty("name", user.name);
        return partner;
    }

    /** Joins the room of an invitation code, with the avatar sent. */
    private synchronized Object join(RestServer.Call call) {
        LoginResponse.User user = users.user();
        JsonObject body = call.json();
        ChatRoom chatRoom = rooms.get(codes.get(body.has("share_sign") ? body.get("share_sign").getAsString() : ""));
        if (chatRoom == null) throw new RestServer.ApiError(404, "no room has this invitation code");
        JsonObject room = chatRoom.room;
        JsonArray partners = room.getAsJsonArray("partner_user_list");
        if (!partners.contains(partner(user))) partners.add(partner(user));
        JsonObject ext = room.getAsJsonObject("ext_data");
        if (!ext.has("partner_ext") || !ext.get("partner_ext").isJsonObject()) ext.add("partner_ext", new JsonObject());
        if (body.has("ext_data")) ext.getAsJsonObject("partner_ext").add(user.id, body.get("ext_data"));
        room.addProperty("update_time", OffsetDateTime.now().toString());
        return room;
    }

    private synchronized Object state(RestServer.Call call) {
        ChatRoom room = room(call);
        JsonObject state = new JsonObject();
        // the app looks for this id among the payloads' own ids (RoomTransaction.onMessageReceived)
        for (int i = room.messages.size() - 1; i >= 0; i--) {
            if (room.persistent.get(i)) {
                state.add("last_persistent_msg_id", room.messages.get(i).getAsJsonObject("payload").get("id"));
                break;
            }
        }
        state.addProperty("room_owner_exit", room.ownerExit);
        return state;
    }

    private synchronized Object share(RestServer.Call call) {
        ChatRoom room = room(call);
        if (room.code == null) {
            do {
                room.code = String.format("%06d", random.nextInt(1000000));
            } while (codes.containsKey(room.code));
            codes.put(room.code, room.room.get("id").getAsString());
        }
        JsonObject share = new JsonObject();
        share.addProperty("share_sign", room.code);
        return share;
    }

    private synchronized Object exit(RestServer.Call call) {
        ChatRoom room = room(call);
        LoginResponse.User user = users.user();
        room.room.getAsJsonArray("partner_user_list").remove(partner(user));
        if (user.id.equals(room.room.getAsJsonObject("creator_user").get("id").getAsString())) room.ownerExit = true;
        return null;
    }

    /** Takes a message {type, payload, persistent}; a message that is not persistent goes to the monitors only. */
    private Object send(RestServer.Call call) {
        ChatRoom room = room(call);
        JsonObject body = call.json();
        if (!body.has("payload") || !body.get("payload").isJsonObject()) throw new RestServer.ApiError(400, "payload missing");
        JsonObject payload = body.getAsJsonObject("payload");
        JsonObject message = post(room, users.user().id, body.get("type"), payload,
                !body.has("persistent") || body.get("persistent").getAsBoolean());
        JsonObject extra = payload.has("extra") && payload.get("extra").isJsonObject() ? payload.getAsJsonObject("extra") : null;
        if (extra != null && intOf(payload, "msg_type") == 0) {
            int event = intOf(extra, "event_type");
            String uid = stringOf(extra, "uid");
            if (event == 21) {
                JsonObject admitted = new JsonObject();
                admitted.addProperty("uid", uid);
                admitted.addProperty("data", uid);
                event(room, 22, admitted);
            } else if (event == 98 && uid.equals(room.room.getAsJsonObject("creator_user").get("id").getAsString())) {
                startRound(room, message);
            }
        }
        return message;
    }

    private synchronized JsonObject post(ChatRoom room, String fromUserId, JsonElement type, JsonObject payload, boolean persistent) {
        JsonObject message = new JsonObject();
        message.addProperty("id", String.valueOf(++lastMessageId));
        message.addProperty("chatroom_id", room.room.get("id").getAsString());
        message.addProperty("from_user_id", fromUserId);
        message.addProperty("time", OffsetDateTime.now().toString());
        message.add("type", type);
        message.add("payload", payload);
        room.messages.add(message);
        room.persistent.add(persistent);
        notifyAll();
        return message;
    }

    /** A message of the room's own, of type 0 (a system event with this extra) or 1 (what the teacher or a robot says). */
    private void emit(ChatRoom room, int msgType, JsonObject extra) {
        JsonObject payload = new JsonObject();
        payload.addProperty("id", UUID.randomUUID().toString());
        payload.addProperty("created_at", System.currentTimeMillis());
        payload.addProperty("msg_type", msgType);
        payload.add("extra", extra);
        post(room, null, null, payload, true);
    }

    private void event(ChatRoom room, int eventType, JsonObject extra) {
        extra.addProperty("event_type", eventType);
        extra.add("scene_mode", room.room.getAsJsonObject("ext_data").get("scene_mode"));
        emit(room, 0, extra);
    }

    private void startRound(ChatRoom room, JsonObject start) {
        JsonObject ext = room.room.getAsJsonObject("ext_data");
        JsonObject extra = new JsonObject();
        synchronized (this) {
            room.roundStart = room.messages.indexOf(start);
            room.round++;
        }
        extra.addProperty("data", gson.toJson(ext.has("special_knowledge_ids") ? ext.get("special_knowledge_ids") : new JsonArray()));
        event(room, 24, extra);
    }

    /** What the room's teacher (or a robot) says: a message with this extra. */
    public void say(String roomId, JsonObject extra) {
        emit(rooms.get(roomId), 1, extra);
    }

    /** Ends the streams of the room's monitors, as a server does when it drops their connections. */
    public synchronized void hangUp(String roomId) {
        rooms.get(roomId).hungUp = true;
        notifyAll();
    }

    /**
     * Ends the room's round: 12 with the round's ScoreResultFinal, made from the teacher's questions (is_question),
     * their reference answers (is_reference) and the members' latest answer to each; an answer scores 1 when it is the
     * reference answer.
     */
    public void endRound(String roomId) {
        ChatRoom room = rooms.get(roomId);
        JsonObject ext = room.room.getAsJsonObject("ext_data");
        Map<String, JsonObject> questions = new LinkedHashMap<>();
        Map<String, String> references = new HashMap<>();
        Map<String, JsonObject> answers = new LinkedHashMap<>();
        synchronized (this) {
            for (JsonObject message : room.messages.subList(room.roundStart, room.messages.size())) {
                JsonObject payload = message.getAsJsonObject("payload");
                JsonElement extra = payload.get("extra");
                if (intOf(payload, "msg_type") != 1 || extra == null || !extra.isJsonObject()) continue;
                JsonObject e = extra.getAsJsonObject();
                String question = stringOf(e, "question_id_v2");
                if (question.isEmpty()) continue;
                if (!flag(e, "is_master")) answers.put(stringOf(e, "uid") + '\n' + question, e);
                else if (flag(e, "is_question")) questions.put(question, e);
                else if (flag(e, "is_reference")) references.put(question, stringOf(e, "data"));
            }
        }
        String subject = ext.get("subject_id").getAsString();
        Map<String, JsonObject> knowledge = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> q : questions.entrySet()) {
            JsonObject k = knowledge.computeIfAbsent(stringOf(q.getValue(), "knowledge_id"), id -> {
                JsonObject created = new JsonObject();
                created.addProperty("_id", id);
                created.add("questions", new JsonArray());
                created.add("associate_question_id", new JsonObject());
                created.getAsJsonObject("associate_question_id").add(subject, new JsonArray());
                return created;
            });
            JsonObject question = new JsonObject();
            question.addProperty("_id", q.getKey());
            question.addProperty("text", stringOf(q.getValue(), "data"));
            k.getAsJsonArray("questions").add(question);
            k.getAsJsonObject("associate_question_id").getAsJsonArray(subject).add(q.getKey());
        }
        JsonArray scores = new JsonArray();
        for (JsonObject answer : answers.values()) {
            String question = stringOf(answer, "question_id_v2");
            if (!questions.containsKey(question)) continue;
            JsonObject score = new JsonObject();
            score.addProperty("uid", stringOf(answer, "uid"));
            score.addProperty("knowledge_id", stringOf(questions.get(question), "knowledge_id"));
            score.addProperty("question_id_v2", question);
            score.addProperty("score", stringOf(answer, "data").equals(references.get(question)) ? 1 : 0);
            scores.add(score);
        }
        JsonObject result = new JsonObject();
        result.add("mKnowledgeList", gson.toJsonTree(knowledge.values()));
        result.add("mScoreResult", scores);
        result.addProperty("roomId", roomId);
        JsonObject extra = new JsonObject();
        extra.addProperty("subjectId", subject);
        extra.addProperty("round_num", room.round);
        extra.add("scoreResultFinal", result);
        event(room, 12, extra);
    }

    private static boolean flag(JsonObject object, String name) {
        return object.has(name) && object.get(name).getAsBoolean();
    }

    private static int intOf(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsInt() : -1;
    }

    private static String stringOf(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /**
     * A page of the history: the limit messages before next_id (the newest when there is none), oldest first, and as
     * next_id the page's oldest message; with order "asc", the limit messages from next_id on, and the next one's id.
     */
    private synchronized Object fetch(RestServer.Call call) {
        ChatRoom room = room(call);
        List<JsonObject> history = new ArrayList<>();
        for (int i = 0; i < room.messages.size(); i++) {
            if (room.persistent.get(i)) history.add(room.messages.get(i));
        }
        int limit = call.query("limit") == null ? 30 : Math.max(1, Integer.parseInt(call.query("limit")));
        int at = indexOf(history, call.query("next_id"));
        boolean ascending = "asc".equalsIgnoreCase(call.query("order"));
        int from = ascending ? Math.max(at, 0) : Math.max(0, (at < 0 ? history.size() : at) - limit);
        int to = ascending ? Math.min(history.size(), from + limit) : (at < 0 ? history.size() : at);
        JsonObject page = new JsonObject();
        page.add("message_list", gson.toJsonTree(history.subList(from, to)));
        boolean more = ascending ? to < history.size() : from > 0;
        page.addProperty("has_more", more);
        if (more) page.add("next_id", history.get(ascending ? to : from).get("id"));
        return page;
    }

    private static int indexOf(List<JsonObject> messages, String id) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).get("id").getAsString().equals(id)) return i;
        }
        return -1;
    }

    /**
     * Streams the room's messages, one JSON line each (a ModifiedResponse): first the history after
     * last_message_id (the current round's when there is none), then every message as it is sent, until the app or hangUp ends it.
     */
    private Object monitor(RestServer.Call call) throws IOException {
        ChatRoom room = room(call);
        int next;
        List<JsonObject> lines = new ArrayList<>();
        synchronized (this) {
            int after = room.roundStart - 1;
            for (int i = 0; i < room.messages.size(); i++) {
                if (room.messages.get(i).get("id").getAsString().equals(call.query("last_message_id"))) after = i;
            }
            for (int i = after + 1; i < room.messages.size(); i++) {
                if (room.persistent.get(i)) lines.add(room.messages.get(i));
            }
            next = room.messages.size();
        }
        HttpExchange exchange = call.exchange;
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        call.answered = true;
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                StringBuilder text = new StringBuilder();
                for (JsonObject message : lines) {
                    text.append(gson.toJson(line(message))).append('\n');
                }
                text.append(lines.isEmpty() ? "\n" : "");
                out.write(text.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                synchronized (this) {
                    if (room.messages.size() <= next) wait(KEEP_ALIVE_MS);
                    if (room.hungUp) return null;
                    lines = new ArrayList<>(room.messages.subList(next, room.messages.size()));
                    next = room.messages.size();
                }
            }
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    private static JsonObject line(JsonObject message) {
        JsonObject line = message.deepCopy();
        JsonObject payload = message.getAsJsonObject("payload").deepCopy();
        JsonElement type = payload.get("msg_type");
        if (type != null) payload.add(HIDDEN_NAME, type);
        line.add(HIDDEN_NAME, payload);
        return line;
    }
}
