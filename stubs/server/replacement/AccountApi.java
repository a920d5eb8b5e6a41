package replacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Accounts: log in, WeChat sign-in, register, passwords (/help/user/..., /help/modifyPassword/...).
 * Answers in the app server's envelope (see HelpApi).
 */
final class AccountApi {
    private final Store store;

    private AccountApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final AccountApi api = new AccountApi(store);
        // 登录: userPhone, userPassword (MD5)
        server.route("/help/user/userLogin", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.login(request.param("userPhone", ""), request.param("userPassword", ""));
            }
        });
    }

    Reply login(String phone, String password) {
        Store.User user = store.userByPhone(phone);
        if (user == null) return Reply.fail("该手机号未注册");
        if (!password.equals(user.password)) return Reply.fail("密码错误");
        return Reply.ok(session(user));
    }

    /** The login answer's data: the user, all labels and the user's own labels. */
    Map<String, Object> session(Store.User user) {
        List<Object> all = new ArrayList<>();
        List<Object> mine = new ArrayList<>();
        for (Store.Label label : store.labels) {
            all.add(Reply.obj("labelType_id", label.id, "label_type", label.name, "labelType_image", label.image));
            if (user.labels.contains(label.id)) {
                mine.add(Reply.obj("label_id", Store.userLabelId(user, label.id), "labelType_id", label.id, "label_type", label.name,
                        "labelType_image", label.image));
            }
        }
        return Reply.obj("user_id", user.id, "user_name", user.name, "user_image", user.image,
                "user_gender", user.gender, "user_intro", user.intro, "user_phone", user.phone,
                "user_location", user.location, "user_token", user.token, "allLabels", all, "userLabels", mine);
    }
}
