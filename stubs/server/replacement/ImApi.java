package replacement;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat service the Rong IM stand-in (io.rong.*) talks to, at http://im.rong.example. A user
 * connects with the token the Store holds for him; messages are stored here and pulled by the
 * receiving client.
 */
final class ImApi {
    static final int OK = 200;
    static final int TOKEN_INCORRECT = 31004;

    private final Store store;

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
