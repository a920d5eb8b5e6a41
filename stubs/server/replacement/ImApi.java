package replacement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat service the Rong IM stand-in (io.rong.*) talks to, at http://im.rong.example. A user
 * connects with the token the Store holds for him; messages are stored here and pulled by the
 * receiving client. Conversations and their unread counts are counted here from the messages.
 */
final class ImApi {
    static final int OK = 200;
    static final int TOKEN_INCORRECT = 31004;

    private final Store store;
    /** Per user and conversation ("userId/targetId"): messages up to this id are deleted from his list. */
    private final Map<String, Long> removedUpTo = new ConcurrentHashMap<>();

    private ImApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final ImApi api = new ImApi(store);
        server.route("/im/connect", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.connect(request);
            }
        });
        server.route("/im/send", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.send(request);
            }
        });
        server.route("/im/pull", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.pull(request);
            }
        });
        server.route("/im/conversations", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.conversations(request);
            }
        });
        server.route("/im/remove", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.remove(request);
            }
        });
        server.route("/im/file", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.file(request);
            }
        });
    }

    /** token: answers the user id it belongs to. */
    Reply connect(Request request) {
        Store.User user = store.userByToken(request.param("token"));
        if (user == null) return Reply.json(Reply.obj("code", TOKEN_INCORRECT));
        return Reply.json(Reply.obj("code", OK, "userId", user.id));
    }

    /** token, targetId, conversationType, objectName, content: stores the message. */
    Reply send(Request request) {
        Store.User user = store.userByToken(request.param("token"));
        if (user == null) return Reply.json(Reply.obj("code", TOKEN_INCORRECT));
        Store.ImMessage message = new Store.ImMessage();
        message.id = store.nextId("im");
        message.fromUserId = user.id;
        message.targetId = request.param("targetId");
        message.conversationType = request.param("conversationType", "PRIVATE");
        message.objectName = request.param("objectName", "RC:TxtMsg");
        message.content = request.param("content", "{}");
        message.sentTime = System.currentTimeMillis();
        store.imMessages.add(message);
        return Reply.json(Reply.obj("code", OK, "messageId", message.id, "sentTime", message.sentTime));
    }

    /** token, after: the messages to this user with an id above after, oldest first. */
    Reply pull(Request request) {
        Store.User user = store.userByToken(request.param("token"));
        if (user == null) return Reply.json(Reply.obj("code", TOKEN_INCORRECT));
        long after;
        try {
            after = Long.parseLong(request.param("after", "0"));
        } catch (NumberFormatException e) {
            after = 0;
        }
        List<Store.ImMessage> messages = new ArrayList<>();
        for (Store.ImMessage message : store.imMessages) {
            if (message.id > after && user.id.equals(message.targetId)) messages.add(message);
        }
        return Reply.json(Reply.obj("code", OK, "messages", messages));
    }

    /**
     * token: the user's conversations, one per other user, latest first: targetId, conversationType,
     * the latest message (as /im/pull gives it), unread (the other user's messages since the
     * conversation was last removed), and the times of the latest message sent and received.
     */
    Reply conversations(Request request) {
        Store.User user = store.userByToken(request.param("token"));
        if (user == null) return Reply.json(Reply.obj("code", TOKEN_INCORRECT));
        Map<String, Map<String, Object>> byTarget = new LinkedHashMap<>();
        for (Store.ImMessage message : store.imMessages) {
            boolean sent = user.id.equals(message.fromUserId);
            if (!sent && !user.id.equals(message.targetId)) continue;
            String target = sent ? message.targetId : message.fromUserId;
            Long removed = removedUpTo.get(user.id + "/" + target);
            if (removed != null && message.id <= removed) continue;
            Map<String, Object> conversation = byTarget.remove(target);
            if (conversation == null) {
                conversation = Reply.obj("targetId", target, "conversationType", message.conversationType,
                        "unread", 0, "sentTime", 0L, "receivedTime", 0L);
            }
            conversation.put("latest", message);
            if (sent) {
                conversation.put("sentTime", message.sentTime);
            } else {
                conversation.put("receivedTime", message.sentTime);
                conversation.put("unread", (Integer) conversation.get("unread") + 1);
            }
            byTarget.put(target, conversation);
        }
        List<Map<String, Object>> list = new ArrayList<>(byTarget.values());
        Collections.reverse(list);
        return Reply.json(Reply.obj("code", OK, "conversations", list));
    }

    /** token, targetId: deletes the conversation, as it is now, from the user's list. */
    Reply remove(Request request) {
        Store.User user = store.userByToken(request.param("token"));
        if (user == null) return Reply.json(Reply.obj("code", TOKEN_INCORRECT));
        String target = request.param("targetId");
        long last = 0;
        for (Store.ImMessage message : store.imMessages) last = Math.max(last, message.id);
        removedUpTo.put(user.id + "/" + target, last);
        return Reply.json(Reply.obj("code", OK));
    }

    /** token, name (file name); the body is the file. Answers the URL it is served at. */
    Reply file(Request request) {
        if (store.userByToken(request.param("token")) == null) return Reply.json(Reply.obj("code", TOKEN_INCORRECT));
        String name = request.param("name", "file").replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/im/files/" + store.nextId("imfile") + "_" + name;
        String type = request.contentType.isEmpty() ? "application/octet-stream" : request.contentType;
        store.putFile(path, type, request.body);
        return Reply.json(Reply.obj("code", OK, "url", "http://im.rong.example" + path));
    }
}
