package replacement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the push server behind the push SDK (cn.jpush.android), which the SDK reaches at
 * its "jpush.server" setting: devices register (uid, secret, registration id) and log in (a
 * session); a sender pushes a message to an alias; the device's connection asks for the messages
 * of its alias and sends its receipts, requests and reports. Envelope as the app server's.
 */
final class PushApi {
    /** A registered device. */
    static final class Device {
        final long uid;
        final String secret;
        final String registrationId;
        final String appKey;
        long session;
        final List<String> requests = new ArrayList<>();

        Device(long uid, String appKey) {
            this.uid = uid;
            this.appKey = appKey;
            this.secret = UUID.randomUUID().toString().replace("-", "");
            this.registrationId = Long.toHexString(uid) + secret.substring(0, 8);
        }
    }

    private final Map<Long, Device> devices = new HashMap<>();
    /** Messages not yet taken, by alias: msg_id and content. */
    private final Map<String, List<Map<String, Object>>> queues = new HashMap<>();
    /** Receipts by message id: the codes the device reported. */
    private final Map<String, List<Integer>> receipts = new HashMap<>();
    private final List<byte[]> reports = new ArrayList<>();
    private long nextUid = 100001;
    private long nextSession = 1;
    private long nextMessage = 1;

    static void register(ReplacementServer server, Store store) {
        final PushApi api = new PushApi();
        // 设备注册: app_key, install_id
        server.route("/push/register", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.register(request.param("app_key"));
            }
        });
        // 登录: uid, secret
        server.route("/push/login", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.login(request.param("uid"), request.param("secret"));
            }
        });
        // 取别名的消息: uid, session, alias
        server.route("/push/recv", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.recv(request.param("uid"), request.param("session"), request.param("alias", ""));
            }
        });
        // 推送给别名: alias, content (the message's JSON text)
        server.route("/push/send", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.send(request.param("alias", ""), request.param("content"));
            }
        });
        // 消息回执: uid, msg_id, code
        server.route("/push/report", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.receipt(request.param("msg_id"), request.intParam("code", 0));
            }
        });
        // 送达统计: msg_id -> the codes reported
        server.route("/push/received", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.received(request.param("msg_id"));
            }
        });
        // 别名和标签请求: uid, sequence, content
        server.route("/push/request", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.request(request.param("uid"), request.param("content"));
            }
        });
        // 统计上报 (gzip JSON)
        server.route("/push/report/v2", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.report(request.body);
            }
        });
    }

    private synchronized Reply register(String appKey) {
        if (appKey == null || appKey.isEmpty()) return Reply.fail("no app key");
        Device device = new Device(nextUid++, appKey);
        devices.put(device.uid, device);
        return Reply.ok(Reply.obj("uid", device.uid, "secret", device.secret, "registration_id", device.registrationId));
    }

    private synchronized Reply login(String uid, String secret) {
        Device device = device(uid);
        if (device == null || !device.secret.equals(secret)) return Reply.fail("unknown device");
        device.session = nextSession++;
        return Reply.ok(Reply.obj("session", device.session));
    }

    private synchronized Reply recv(String uid, String session, String alias) {
        Device device = device(uid);
        if (device == null || !String.valueOf(device.session).equals(session)) return Reply.fail("not logged in");
        List<Map<String, Object>> queue = queues.remove(alias);
        return Reply.ok(queue == null || alias.isEmpty() ? new ArrayList<>() : queue);
    }

    private synchronized Reply send(String alias, String content) {
        if (alias.isEmpty() || content == null) return Reply.fail("alias and content needed");
        long id = nextMessage++;
        List<Map<String, Object>> queue = queues.get(alias);
        if (queue == null) queues.put(alias, queue = new ArrayList<>());
        queue.add(Reply.obj("msg_id", id, "content", content));
        return Reply.ok(Reply.obj("msg_id", id));
    }

    private synchronized Reply receipt(String msgId, int code) {
        List<Integer> codes = receipts.get(msgId);
        if (codes == null) receipts.put(msgId, codes = new ArrayList<>());
        codes.add(code);
        return Reply.ok(null);
    }

    private synchronized Reply received(String msgId) {
        List<Integer> codes = receipts.get(msgId);
        return Reply.ok(codes == null ? new ArrayList<Integer>() : codes);
    }

    private synchronized Reply request(String uid, String content) {
        Device device = device(uid);
        if (device == null) return Reply.fail("unknown device");
        device.requests.add(content);
        return Reply.ok(null);
    }

    private synchronized Reply report(byte[] body) {
        reports.add(body);
        return Reply.ok(null);
    }

    private Device device(String uid) {
        try {
            return devices.get(Long.parseLong(uid));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
