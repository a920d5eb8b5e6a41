package replacement;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Publishing and paying for tasks (/help/pay/...).
 * Answers in the app server's envelope (see HelpApi).
 *
 * getOrder takes the new task, kept unpaid (Store.Task.UNPAID, not in the home list), with an
 * order for it; the task goes out (WAITING) once its order is paid: from the wallet balance
 * (smallMoneyPay) or, after Alipay or WeChat Pay report it paid to the app, through pushTask.
 * The make-up money of a cancelled in-progress order is an order of its own, with no task: whoever
 * pays it pays it, for his own in-progress task of that title, to its helper.
 */
final class PayApi {
    /** The pay types of getOrder: wallet balance, WeChat Pay, Alipay. */
    static final String WALLET = "1", WXPAY = "2", ALIPAY = "3";

    static final class Order {
        String id;
        /** The payer, or null for a make-up order: whoever pays it. */
        String userId;
        /** The new task, or null for a make-up order. */
        String taskId;
        String payType;
        boolean paid;
        double money;
        /** The helper a make-up order pays, or null for a new task's order. */
        String helperId;
        String title;
    }

    private final Store store;
    /** Orders by id. */
    private final Map<String, Order> orders = new ConcurrentHashMap<>();

    private PayApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final PayApi api = new PayApi(store);
        // 下单: the task's fields and payType; data as the pay type needs it
        server.route("/help/pay/getOrder", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.getOrder(request);
            }
        });
        // 余额支付: userId, orderId, taskMoney, userPayPassword (MD5), sign
        server.route("/help/pay/smallMoneyPay", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.walletPay(request.param("userId", ""), request.param("orderId", ""),
                        request.param("taskMoney", ""), request.param("userPayPassword", ""),
                        request.param("sign", ""));
            }
        });
        // 支付宝, 微信支付成功后发布任务: orderId
        server.route("/help/pay/pushTask", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.pushTask(request.param("orderId", ""));
            }
        });
    }

    /**
     * A new unpaid task from taskTitle, taskContent, taskLabel, taskMoney, taskType ("1" instant:
     * taskTime is how long from now it may take, in ms; "2" appointment: taskTime and taskTime2
     * are its start and end), taskSite ("lng,lat"), taskHouse and taskImage (URLs separated by
     * ","), and its order. data: wallet {"order_id"}; WeChat Pay the PayReq fields; Alipay the
     * signed order string. When userId is the helper of an in-progress task of that title, the
     * order is the make-up money of the payer's such task, paid to the helper; no task is made.
     */
    Reply getOrder(Request request) {
        Store.User user = store.user(request.param("userId", ""));
        if (user == null) return Reply.fail("用户不存在");
        double money;
        try {
            money = Double.parseDouble(request.param("taskMoney", ""));
        } catch (NumberFormatException e) {
            return Reply.fail("金额错误");
        }
        String title = request.param("taskTitle", "");
        if (title.isEmpty() || money <= 0) return Reply.fail("任务信息不完整");
        boolean makeUp = inProgress(user.id, title, null) != null;
        Store.Task task = makeUp ? null : newTask(request, user, title, money);

        Order order = new Order();
        order.id = String.valueOf(store.nextId("order"));
        order.userId = makeUp ? null : user.id;
        order.title = title;
        order.helperId = makeUp ? user.id : null;
        order.taskId = makeUp ? null : task.id;
        order.money = money;
        order.payType = request.param("payType", WALLET);
        orders.put(order.id, order);

        String amount = String.format("%.2f", money);
        if (WXPAY.equals(order.payType)) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            return Reply.ok(Reply.obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "help", "prepayid", "wx" + order.id,
                    "noncestr", nonce, "timeStamp", timeStamp, "package", "Sign=WXPay",
                    "sign", md5("wx" + order.id + nonce + timeStamp).toUpperCase()));
        } else if (ALIPAY.equals(order.payType)) {
            String info = "out_trade_no=\"" + order.id + "\"&subject=\"" + title + "\"&total_fee=\"" + amount + "\"";
            return Reply.ok(info + "&sign=\"" + md5(info) + "\"&sign_type=\"MD5\"");
        }
        return Reply.ok(Reply.obj("order_id", order.id));
    }

    /** The in-progress task of that title whose helper is helperId, of that publisher unless null, or null. */
    private Store.Task inProgress(String helperId, String title, String publisherId) {
        for (Store.Task task : store.tasks) {
            if (Store.Task.IN_PROGRESS.equals(task.status) && helperId.equals(task.friendId)
                    && title.equals(task.title) && (publisherId == null || publisherId.equals(task.userId))) return task;
        }
        return null;
    }

    /** The new unpaid task of getOrder, stored. */
    private Store.Task newTask(Request request, Store.User user, String title, double money) {
        Store.Task task = new Store.Task();
        task.id = String.valueOf(store.nextId("task"));
        task.userId = user.id;
        task.title = title;
        task.content = request.param("taskContent", "");
        task.labelId = request.param("taskLabel", "");
        task.money = money;
        task.type = request.param("taskType", "1");
        task.created = System.currentTimeMillis();
        long time = Long.parseLong(request.param("taskTime", "0"));
        if ("1".equals(task.type)) {
            task.time = task.created;
            task.time2 = task.created + time;
        } else {
            task.time = time;
            task.time2 = Long.parseLong(request.param("taskTime2", "0"));
        }
        task.site = request.param("taskSite", "");
        task.house = request.param("taskHouse", "");
        for (String image : request.param("taskImage", "").split(",")) {
            if (!image.isEmpty()) task.images.add(image);
        }
        task.status = Store.Task.UNPAID;
        store.tasks.add(task);
        return task;
    }

    /**
     * Pays the order from the user's wallet when the pay password (as the app sends it, MD5) is
     * the user's and sign is the app's signature of the other fields; the task then goes out, or
     * the make-up money of the user's own in-progress task goes to the helper.
     */
    Reply walletPay(String userId, String orderId, String taskMoney, String payPassword, String sign) {
        Store.User user = store.user(userId);
        Order order = orders.get(orderId);
        if (user == null || order == null || (order.helperId == null ? !order.userId.equals(user.id)
                : inProgress(order.helperId, order.title, user.id) == null)) return Reply.fail("订单不存在");
        String signed = "{userId=" + userId + ", orderId=" + orderId + ", userPayPassword=" + payPassword
                + ", taskMoney=" + taskMoney + "}";
        if (!md5(signed).equals(sign)) return Reply.fail("签名错误");
        if (user.payPassword == null || !user.payPassword.equals(payPassword)) return Reply.fail("支付密码错误");
        synchronized (user) {
            if (order.paid) return Reply.fail("订单已支付");
            if (user.money < order.money) return Reply.fail("余额不足");
            user.money -= order.money;
            order.paid = true;
        }
        if (order.helperId != null) {
            store.user(order.helperId).money += order.money;
        } else {
            store.task(order.taskId).status = Store.Task.WAITING;
        }
        return Reply.ok("");
    }

    /** The task of an order paid through Alipay or WeChat Pay goes out, or its make-up money goes to the helper. */
    Reply pushTask(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || WALLET.equals(order.payType)) return Reply.fail("订单不存在");
        if (order.helperId != null && !order.paid) store.user(order.helperId).money += order.money;
        order.paid = true;
        Store.Task task = store.task(order.taskId);
        if (task != null && Store.Task.UNPAID.equals(task.status)) task.status = Store.Task.WAITING;
        return Reply.ok("");
    }

    /** MD5 as hex, as the app's MD5.md5 gives it. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
