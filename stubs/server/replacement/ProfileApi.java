package replacement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Profile, about us, version check and feedback (/help/user/..., /help/other/..., /help/feedback/...).
 * Answers in the app server's envelope (see HelpApi).
 */
final class ProfileApi implements ReplacementServer.Endpoint {
    /** The newest release the server announces; the app (versionName 1.0) is older. */
    static final String LATEST_VERSION = "1.1";
    static final String LATEST_URL = "http://cdn.example/apk/help-" + LATEST_VERSION + ".apk";

    private final Store store;
    /** Birthday ("yyyy-MM-dd") and e-mail by user id; only this area reads them. */
    private final Map<String, String> birthdays = new ConcurrentHashMap<>();
    private final Map<String, String> emails = new ConcurrentHashMap<>();
    /** Feedback received: content, e-mail and picture URLs. */
    final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>();
    private final String aboutImage = "http://images.example/about/logo.png";

    private ProfileApi(Store store) {
        this.store = store;
        store.putFile(Store.pathOf(aboutImage), "image/png", Png.make(96, 96, 0x29b6f6, 0xffffff));
    }

    static void register(ReplacementServer server, Store store) {
        ProfileApi api = new ProfileApi(store);
        for (String path : new String[]{"/help/user/loadUserInfo", "/help/user/seeFriendInfo", "/help/user/compileUser",
                "/help/user/delUserLabel", "/help/other/getAboutUsInfo", "/help/user/checkVersionUpdate",
                "/help/feedback/addFeedback"}) {
            server.route(path, api);
        }
    }

    @Override
    public Reply handle(Request request) {
        switch (request.path) {
            // 编辑资料时读取自己的资料: userId
            case "/help/user/loadUserInfo":
                return loadUserInfo(request.param("userId", ""));
            // 查看用户资料: friendId
            case "/help/user/seeFriendInfo":
                return seeFriendInfo(request.param("friendId", ""));
            // 修改资料: userId, userName, userImage (empty keeps the old one), userGender, userLocation,
            // userIntro, userBirthday, userEmail, str = the chosen label ids, comma separated
            case "/help/user/compileUser":
                return compileUser(request);
            // 删除用户标签: labelId = label_id of the user's label (Store.userLabelId)
            case "/help/user/delUserLabel":
                return deleteLabel(request.param("labelId", ""));
            // 关于我们
            case "/help/other/getAboutUsInfo":
                return Reply.ok(Reply.obj("about_us_id", "1", "about_us_image", aboutImage,
                        "about_us_content", "帮帮：发布有偿求助，附近的人接单帮忙。"));
            // 版本检查: version = the app's versionName; status 1 with the newer release, else 0
            case "/help/user/checkVersionUpdate":
                return checkVersion(request.param("version", ""));
            // 意见反馈: feedbackContent, feedbackUserEmail, feedbackImages (URLs, comma separated)
            default:
                return addFeedback(request.param("feedbackContent", "").trim(),
                        request.param("feedbackUserEmail", ""), request.param("feedbackImages", ""));
        }
    }

    Reply loadUserInfo(String userId) {
        Store.User user = store.user(userId);
        if (user == null) return Reply.fail("用户不存在");
        return Reply.ok(Reply.obj("user_name", user.name, "user_gender", user.gender,
                "user_location", user.location, "user_intro", user.intro, "user_birthday", birthday(user),
                "user_email", emails.containsKey(user.id) ? emails.get(user.id) : "", "user_image", user.image));
    }

    /** A user as others see them, with the tasks they published, newest first. */
    Reply seeFriendInfo(String friendId) {
        Store.User user = store.user(friendId);
        if (user == null) return Reply.fail("用户不存在");
        List<Store.Task> published = new ArrayList<>();
        for (Store.Task task : store.tasks) {
            if (task.userId.equals(user.id)) published.add(task);
        }
        Collections.sort(published, new Comparator<Store.Task>() {
            @Override
            public int compare(Store.Task a, Store.Task b) {
                return Long.compare(b.created, a.created);
            }
        });
        List<Object> tasks = new ArrayList<>();
        for (Store.Task task : published) {
            tasks.add(Reply.obj("task_title", task.title, "task_image", task.images.isEmpty() ? "" : task.images.get(0)));
        }
        return Reply.ok(Reply.obj("user_id", user.id, "user_name", user.name, "user_image", user.image,
                "user_gender", user.gender, "user_location", user.location, "user_intro", user.intro,
                "user_birthday", birthday(user), "user_credit_grade", user.creditGrade,
                "user_credit_total", user.creditTotal, "friendTaskS", tasks));
    }

    Reply compileUser(Request request) {
        Store.User user = store.user(request.param("userId", ""));
        if (user == null) return Reply.fail("用户不存在");
        String name = request.param("userName", "").trim();
        if (name.isEmpty()) return Reply.fail("昵称不能为空");
        List<String> labels = new ArrayList<>();
        for (String id : request.param("str", "").split(",")) {
            if (id.isEmpty()) continue;
            if (store.label(id) == null) return Reply.fail("标签不存在");
            if (!labels.contains(id)) labels.add(id);
        }
        user.name = name;
        user.image = request.param("userImage", user.image);
        user.gender = request.param("userGender", "");
        user.location = request.param("userLocation", "");
        user.intro = request.param("userIntro", "");
        birthdays.put(user.id, request.param("userBirthday", ""));
        emails.put(user.id, request.param("userEmail", ""));
        user.labels.retainAll(labels);
        for (String id : labels) {
            if (!user.labels.contains(id)) user.labels.add(id);
        }
        return Reply.ok("");
    }

    Reply deleteLabel(String userLabelId) {
        int colon = userLabelId.lastIndexOf(':');
        Store.User user = colon < 0 ? null : store.user(userLabelId.substring(0, colon));
        if (user == null || !user.labels.remove(userLabelId.substring(colon + 1))) return Reply.fail("标签不存在");
        return Reply.ok("");
    }

    Reply checkVersion(String version) {
        if (compareVersions(version, LATEST_VERSION) >= 0) return Reply.fail("当前已是最新版本");
        return Reply.ok(Reply.obj("url", LATEST_URL, "version", LATEST_VERSION, "type", "0", "size", "8.6M",
                "title", "帮帮 " + LATEST_VERSION, "changes", "1. 个人资料可选城市\n2. 修复已知问题"));
    }

    Reply addFeedback(String content, String email, String images) {
        if (content.isEmpty()) return Reply.fail("反馈内容不能为空");
        List<String> urls = new ArrayList<>();
        for (String url : images.split(",")) {
            if (!url.isEmpty()) urls.add(url);
        }
        feedbacks.add(Reply.obj("content", content, "email", email, "images", urls));
        return Reply.ok("");
    }

    private String birthday(Store.User user) {
        return birthdays.containsKey(user.id) ? birthdays.get(user.id) : "";
    }

    /** Compares dotted version names number by number ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(number(x, i), number(y, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
