package replacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Task search, nearby orders, details, accepting and following (/help/home/...).
 * Answers in the app server's envelope (see HelpApi).
 */
final class TaskApi {
    private final Store store;
    /** The home list and its task items, which search and details share. */
    private final HelpApi help;

    private TaskApi(Store store) {
        this.store = store;
        this.help = new HelpApi(store);
    }

    static void register(ReplacementServer server, Store store) {
        final TaskApi api = new TaskApi(store);
        // 搜索任务: taskTitle = keyword, type = sort, site = "lng,lat", userId (logged in)
        server.route("/help/home/searchTask", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.search(request.param("userId"), request.param("site"), request.param("taskTitle", ""),
                        request.intParam("type", 1));
            }
        });
        // 任务详情: taskId
        server.route("/help/home/seeTaskDetails", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.details(request.param("taskId", ""));
            }
        });
        // 预约任务: userId = the accepting user, taskId
        server.route("/help/home/acceptTask", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.accept(request.param("userId", ""), request.param("taskId", ""));
            }
        });
        // 关注任务: taskId, userId = the follower, friendId = the publisher
        server.route("/help/home/attentionTask", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.follow(request.param("userId", ""), request.param("taskId", ""));
            }
        });
    }

    /** Waiting tasks whose title holds the keyword, sorted as the home list sorts. */
    Reply search(String userId, String site, String keyword, int sort) {
        if (keyword.isEmpty()) return Reply.fail("请输入搜索内容");
        return help.homeList(userId, site, null, null, sort, 0, keyword);
    }

    /** One task, any status, with its publisher's grades and all its pictures. */
    Reply details(String taskId) {
        Store.Task task = store.task(taskId);
        if (task == null) return Reply.fail("任务不存在");
        Store.User user = store.user(task.userId);
        Map<String, Object> data = help.taskInfo(task, 0);
        data.put("user_credit_total", user == null ? 0 : user.creditTotal);
        List<Object> images = new ArrayList<>();
        for (String image : task.images) images.add(Reply.obj("task_image", image));
        data.put("images", images);
        return Reply.ok(data);
    }

    /** The user takes a waiting task of someone else: it goes in progress with the user as its friend. */
    Reply accept(String userId, String taskId) {
        Store.Task task = store.task(taskId);
        if (task == null) return Reply.fail("任务不存在");
        if (store.user(userId) == null) return Reply.fail("请先登录");
        if (userId.equals(task.userId)) return Reply.fail("不能预约自己发布的任务");
        synchronized (task) {
            if (!Store.Task.WAITING.equals(task.status)) return Reply.fail("该任务已被预约");
            task.friendId = userId;
            task.status = Store.Task.IN_PROGRESS;
        }
        return Reply.ok("");
    }

    /** The user follows a task of someone else, once. */
    Reply follow(String userId, String taskId) {
        Store.Task task = store.task(taskId);
        if (task == null) return Reply.fail("任务不存在");
        if (store.user(userId) == null) return Reply.fail("请先登录");
        if (userId.equals(task.userId)) return Reply.fail("不能关注自己发布的任务");
        if (!task.followers.add(userId)) return Reply.fail("已关注该任务");
        return Reply.ok("");
    }
}
