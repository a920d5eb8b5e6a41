package replacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Released and received orders, confirming, reminding, evaluating (/help/release/..., /help/accept/...).
 * Answers in the app server's envelope (see HelpApi).
 * An order is a task: waiting (published, not accepted), in progress (accepted, friendId the helper),
 * complete (payment confirmed, the task's money moved to the helper's wallet).
 */
final class OrderApi {
    private final Store store;
    /** Evaluations of finished tasks by their publishers (task, from, to, quality, anonymous, content, time), newest last. */
    private final List<Map<String, Object>> evaluations = new CopyOnWriteArrayList<>();
    /** Complete tasks their publisher deleted from the released list (the helper still sees them). */
    private final Set<String> hiddenFromPublisher = new CopyOnWriteArraySet<>();
    /** Payment reminders: task id to the times the publisher was reminded to pay. */
    private final Map<String, List<Long>> reminders = new ConcurrentHashMap<>();

    private OrderApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final OrderApi api = new OrderApi(store);
        ReplacementServer.Endpoint endpoint = new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.answer(request);
            }
        };
        for (String path : new String[]{"/help/release/releaseTaskList", "/help/accept/acceptTaskList",
                "/help/release/seeUserTaskDetails", "/help/accept/seeUserTaskDetails", "/help/release/delUserReleaseTask",
                "/help/home/cancelTask", "/help/release/confirmPay", "/help/accept/remindUserPay",
                "/help/release/userEvaluateTask", "/help/user/seeUserEvaluate"}) {
            server.route(path, endpoint);
        }
    }

    Reply answer(Request request) {
        String userId = request.param("userId", "");
        String taskId = request.param("taskId", "");
        switch (request.path) {
            // 发布的订单: type 1 待预约, 2 进行中, 3 已完成; userId, page
            case "/help/release/releaseTaskList":
                return orders(true, userId, request.intParam("type", 1), request.intParam("page", 0));
            // 接的订单: type 1 关注, 2 进行中, 3 已完成; userId, page
            case "/help/accept/acceptTaskList":
                return orders(false, userId, request.intParam("type", 1), request.intParam("page", 0));
            // 订单详情: taskId
            case "/help/release/seeUserTaskDetails":
                return details(true, taskId);
            case "/help/accept/seeUserTaskDetails":
                return details(false, taskId);
            // 删除发布的订单: type (1 待预约, 2 进行中, 3 已完成), taskId, userId
            case "/help/release/delUserReleaseTask":
                return delete(request.intParam("type", 1), taskId, userId);
            // 取消关注: userId, taskId
            case "/help/home/cancelTask":
                return unfollow(userId, taskId);
            // 确认付款: userId (the helper paid), taskId, userPassword (the publisher's pay password, MD5)
            case "/help/release/confirmPay":
                return confirmPay(userId, taskId, request.param("userPassword", ""));
            // 提醒付款: userId (either party), taskId
            case "/help/accept/remindUserPay":
                return remind(userId, taskId);
            // 评价: userId, friendId, taskId, completionQuality (stars), evaluateType (1 anonymous), evaluateContent
            case "/help/release/userEvaluateTask":
                return evaluate(userId, request.param("friendId", ""), taskId, request.intParam("completionQuality", 0),
                        "1".equals(request.param("evaluateType")), request.param("evaluateContent", ""));
            // 用户收到的评价: friendId, page
            default:
                return evaluationsOf(request.param("friendId", ""), request.intParam("page", 0));
        }
    }

    /**
     * The user's released (publisher) or received (helper; type 1: followed) orders of one state,
     * newest first; msg holds the total. The user shown is the helper of a released order that has
     * one, else the publisher.
     */
    Reply orders(boolean released, String userId, int type, int page) {
        String status = type == 2 ? Store.Task.IN_PROGRESS : type == 3 ? Store.Task.COMPLETE : Store.Task.WAITING;
        List<Store.Task> found = new ArrayList<>();
        for (Store.Task task : store.tasks) {
            if (!status.equals(task.status)) continue;
            boolean mine;
            if (released) {
                mine = userId.equals(task.userId) && !hiddenFromPublisher.contains(task.id);
            } else {
                mine = type == 1 ? task.followers.contains(userId) : userId.equals(task.friendId);
            }
            if (mine) found.add(0, task);
        }
        List<Object> items = new ArrayList<>();
        for (Store.Task task : HelpApi.page(found, page)) {
            Store.User shown = store.user(released && task.friendId != null ? task.friendId : task.userId);
            // the list requests carry no position, so there is no distance to give
            items.add(Reply.obj("task_id", task.id, "friend_id", task.friendId, "task_title", task.title,
                    "task_content", task.content, "task_label", task.labelId, "task_money", task.money,
                    "task_time", task.time, "task_time2", task.time2, "task_site", task.site,
                    "user_name", shown == null ? "" : shown.name, "user_image", shown == null ? "" : shown.image,
                    "distance", "0"));
        }
        return Reply.list(items, found.size());
    }

    /**
     * One order; msg is its state ("1" waiting, "2" in progress, "3" complete). user_id and the
     * credit are the user the viewer deals with: on the released side the helper (the publisher
     * while there is none), on the received side the publisher; friend_id is the one to chat with.
     */
    Reply details(boolean released, String taskId) {
        Store.Task task = store.task(taskId);
        if (task == null) return Reply.fail("任务不存在");
        String shownId = released && task.friendId != null ? task.friendId : task.userId;
        Store.User shown = store.user(shownId);
        List<Object> images = new ArrayList<>();
        for (String image : task.images) images.add(Reply.obj("task_image", image));
        // the details' picture pager must not be empty: a task without pictures shows its label's
        Store.Label label = store.label(task.labelId);
        if (images.isEmpty() && label != null) images.add(Reply.obj("task_image", label.image));
        Map<String, Object> credit = Reply.obj(
                "user_credit_grade", shown == null ? 0 : shown.creditGrade,
                "user_credit_total", shown == null ? 0 : shown.creditTotal,
                "user_image", shown == null ? "" : shown.image,
                "user_name", shown == null ? "" : shown.name);
        Map<String, Object> data = Reply.obj("user_id", shownId, "friend_id", released ? task.friendId : task.userId,
                "task_title", task.title, "task_content", task.content, "task_label", task.labelId,
                "task_money", task.money, "task_type", task.type, "task_time", task.time, "task_time2", task.time2,
                "task_site", task.site, "task_status", task.status, "task_images", images, "userCreditBean", credit);
        return Reply.json(Reply.obj("status", 1, "msg", task.status, "data", data));
    }

    /**
     * The publisher deletes a released order: a waiting or (after paying its penalty) an in-progress
     * one is cancelled and its money goes back to the publisher's wallet; a complete one leaves
     * only the publisher's list.
     */
    synchronized Reply delete(int type, String taskId, String userId) {
        Store.Task task = store.task(taskId);
        if (task == null || !task.userId.equals(userId)) return Reply.fail("任务不存在");
        if (Store.Task.COMPLETE.equals(task.status)) {
            hiddenFromPublisher.add(task.id);
            return Reply.ok(null);
        }
        if (!Store.Task.WAITING.equals(task.status) && !Store.Task.IN_PROGRESS.equals(task.status)) {
            return Reply.fail("任务不能删除");
        }
        store.tasks.remove(task);
        Store.User publisher = store.user(task.userId);
        if (publisher != null) publisher.money += task.money;
        return Reply.ok(null);
    }

    Reply unfollow(String userId, String taskId) {
        Store.Task task = store.task(taskId);
        if (task == null || !task.followers.remove(userId)) return Reply.fail("未关注该任务");
        return Reply.ok(null);
    }

    /**
     * The publisher confirms an in-progress order with the pay password: it is complete and its
     * money goes to the helper's wallet.
     */
    synchronized Reply confirmPay(String helperId, String taskId, String payPassword) {
        Store.Task task = store.task(taskId);
        if (task == null || !Store.Task.IN_PROGRESS.equals(task.status)) return Reply.fail("订单不在进行中");
        if (!helperId.equals(task.friendId)) return Reply.fail("收款人不是接单者");
        Store.User publisher = store.user(task.userId);
        if (publisher == null || publisher.payPassword == null) return Reply.fail("未设置支付密码");
        if (!publisher.payPassword.equals(payPassword)) return Reply.fail("支付密码错误");
        Store.User helper = store.user(task.friendId);
        task.status = Store.Task.COMPLETE;
        if (helper != null) helper.money += task.money;
        return Reply.ok(null);
    }

    /** A party of an in-progress order reminds its publisher to pay. */
    Reply remind(String userId, String taskId) {
        Store.Task task = store.task(taskId);
        if (task == null || !Store.Task.IN_PROGRESS.equals(task.status)) return Reply.fail("订单不在进行中");
        if (!userId.equals(task.friendId) && !userId.equals(task.userId)) return Reply.fail("不是该订单的用户");
        reminders.putIfAbsent(task.id, new CopyOnWriteArrayList<Long>());
        reminders.get(task.id).add(System.currentTimeMillis());
        return Reply.ok(null);
    }

    /** The publisher evaluates the helper of a complete order, once, with one to five stars. */
    synchronized Reply evaluate(String userId, String friendId, String taskId, int quality, boolean anonymous,
                                String content) {
        Store.Task task = store.task(taskId);
        if (task == null || !Store.Task.COMPLETE.equals(task.status)) return Reply.fail("订单未完成");
        if (!userId.equals(task.userId) || !friendId.equals(task.friendId)) return Reply.fail("不是该订单的用户");
        if (quality < 1 || quality > 5) return Reply.fail("请为完成质量评分");
        for (Map<String, Object> done : evaluations) {
            if (done.get("task").equals(taskId)) return Reply.fail("该订单已评价");
        }
        evaluations.add(Reply.obj("task", taskId, "from", userId, "to", friendId, "quality", quality,
                "anonymous", anonymous, "content", content, "time", System.currentTimeMillis()));
        return Reply.ok(null);
    }

    /** The evaluations a user received, newest first; content holds the total. */
    Reply evaluationsOf(String userId, int page) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> evaluation : evaluations) {
            if (evaluation.get("to").equals(userId)) found.add(0, evaluation);
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> evaluation : HelpApi.page(found, page)) {
            Store.User from = (Boolean) evaluation.get("anonymous") ? null : store.user((String) evaluation.get("from"));
            items.add(Reply.obj("user_name", from == null ? "匿名用户" : from.name,
                    "user_image", from == null ? "" : from.image,
                    "evaluate_content", evaluation.get("content"), "evaluate_time", evaluation.get("time")));
        }
        return Reply.json(Reply.obj("status", 1, "msg", "OK", "content", found.size(), "data", items));
    }
}
