package replacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts: log in, WeChat sign-in, register, passwords, bound phone (/help/user/...,
 * /help/modifyPassword/..., /help/home/checkUserPhone, getUserCode, boundPhone).
 * Answers in the app server's envelope (see HelpApi).
 */
final class AccountApi {
    private final Store store;

    private AccountApi(Store store) {
        this.store = store;
    }

    /** The paths this area answers (see answer). */
    private static final String[] PATHS = {"/help/user/userLogin", "/help/user/wxLogin", "/help/user/showUserImage",
            "/help/user/userRegistGetCode", "/help/user/userRegist", "/help/user/retrievePasswordGedCode",
            "/help/user/modifyPassword", "/help/modifyPassword/getUserInfo", "/help/modifyPassword/updatePassword",
            "/help/home/checkUserPhone", "/help/home/getUserCode", "/help/home/boundPhone"};

    static void register(ReplacementServer server, Store store) {
        final AccountApi api = new AccountApi(store);
        ReplacementServer.Endpoint endpoint = new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.answer(request);
            }
        };
        for (String path : PATHS) server.route(path, endpoint);
    }

    Reply answer(Request request) {
        String phone = request.param("userPhone", "");
        Store.User user = store.user(request.param("userId", ""));
        switch (request.path) {
            // 登录: userPhone, userPassword (MD5); the quiet login of a WeChat account sends userOpenId only
            case "/help/user/userLogin":
                if (phone.isEmpty() && request.param("userOpenId") != null) {
                    return openIdLogin(request.param("userOpenId", ""));
                }
                return login(phone, request.param("userPassword", ""));
            // 微信登录: userOpenId, userName, userImage, userGender, userLocation; a new openId makes a user
            case "/help/user/wxLogin":
                return wxLogin(request.param("userOpenId", ""), request.param("userName", ""),
                        request.param("userImage", ""), request.param("userGender", ""),
                        request.param("userLocation", ""));
            // 登录页头像: userPhone
            case "/help/user/showUserImage":
                return userImage(phone);
            // 注册验证码: userPhone
            case "/help/user/userRegistGetCode":
                return registerCode(phone);
            // 注册: userPhone, userPassword (MD5), code
            case "/help/user/userRegist":
                return register(phone, request.param("userPassword", ""), request.param("code"));
            // 找回密码验证码: userPhone
            case "/help/user/retrievePasswordGedCode":
                return retrieveCode(phone);
            // 找回密码: userPhone, userPassword (MD5), userCode
            case "/help/user/modifyPassword":
                return resetPassword(phone, request.param("userPassword", ""), request.param("userCode"));
            // 修改密码页: userId; the phone and the password (MD5) the page checks the old one against
            case "/help/modifyPassword/getUserInfo":
                if (user == null) return Reply.fail("用户不存在");
                return Reply.ok(Reply.obj("user_phone", user.phone, "user_password", user.password));
            // 修改密码: userId, userPassword (MD5)
            case "/help/modifyPassword/updatePassword":
                if (user == null) return Reply.fail("用户不存在");
                user.password = request.param("userPassword", "");
                return Reply.ok(null);
            // 是否绑定了手机: userId; refused when the user has none
            case "/help/home/checkUserPhone":
                if (user == null) return Reply.fail("用户不存在");
                return user.phone.isEmpty() ? Reply.fail("未绑定手机号") : Reply.ok(null);
            // 绑定手机验证码 (four digits, as the dialog asks): userPhone
            case "/help/home/getUserCode":
                if (store.userByPhone(phone) != null) return Reply.fail("该手机号已被绑定");
                store.issueCode("bound", phone, 4);
                return Reply.ok(null);
            // 绑定手机: userId, userPhone, code
            case "/help/home/boundPhone":
                return boundPhone(user, phone, request.param("code"));
            default:
                return Reply.notFound();
        }
    }

    Reply openIdLogin(String openId) {
        Store.User user = userByOpenId(openId);
        return user == null ? Reply.fail("用户不存在") : Reply.ok(session(user));
    }

    Reply wxLogin(String openId, String name, String image, String gender, String location) {
        if (openId.isEmpty()) return Reply.fail("授权失败");
        Store.User user = userByOpenId(openId);
        if (user == null) {
            user = newUser("");
            user.openId = openId;
            user.name = name;
            user.image = image;
            user.gender = gender;
            user.location = location;
        }
        return Reply.ok(session(user));
    }

    Reply userImage(String phone) {
        Store.User user = phone.isEmpty() ? null : store.userByPhone(phone);
        if (user == null) return Reply.fail("该手机号未注册");
        return Reply.ok(Reply.obj("user_image", user.image, "user_name", user.name));
    }

    Reply registerCode(String phone) {
        if (phone.isEmpty()) return Reply.fail("请输入手机号");
        if (store.userByPhone(phone) != null) return Reply.fail("该手机号已注册");
        store.issueCode("register", phone);
        return Reply.ok(null);
    }

    Reply register(String phone, String password, String code) {
        if (phone.isEmpty() || password.isEmpty()) return Reply.fail("请输入手机号和密码");
        if (store.userByPhone(phone) != null) return Reply.fail("该手机号已注册");
        if (!store.checkCode("register", phone, code)) return Reply.fail("验证码错误");
        store.codes.remove("register:" + phone);
        Store.User user = newUser(phone);
        user.name = phone;
        user.password = password;
        return Reply.ok(session(user));
    }

    Reply retrieveCode(String phone) {
        if (phone.isEmpty() || store.userByPhone(phone) == null) return Reply.fail("该手机号未注册");
        store.issueCode("retrieve", phone);
        return Reply.ok(null);
    }

    Reply resetPassword(String phone, String password, String code) {
        Store.User user = phone.isEmpty() ? null : store.userByPhone(phone);
        if (user == null) return Reply.fail("该手机号未注册");
        if (!store.checkCode("retrieve", phone, code)) return Reply.fail("验证码错误");
        if (password.isEmpty()) return Reply.fail("请输入新密码");
        store.codes.remove("retrieve:" + phone);
        user.password = password;
        return Reply.json(Reply.obj("status", 1, "msg", "密码已重置, 请用新密码登录", "data", null));
    }

    Reply boundPhone(Store.User user, String phone, String code) {
        if (user == null) return Reply.fail("用户不存在");
        if (store.userByPhone(phone) != null) return Reply.fail("该手机号已被绑定");
        if (!store.checkCode("bound", phone, code)) return Reply.fail("验证码错误");
        store.codes.remove("bound:" + phone);
        user.phone = phone;
        return Reply.ok(null);
    }

    /** A new user with that phone ("" for none), a fresh id and chat token, and no password yet. */
    private Store.User newUser(String phone) {
        Store.User user = new Store.User();
        user.id = Store.newUserId();
        user.phone = phone;
        user.name = user.image = user.gender = user.intro = user.location = "";
        user.token = UUID.randomUUID().toString();
        store.users.add(user);
        return user;
    }

    private Store.User userByOpenId(String openId) {
        if (openId.isEmpty()) return null;
        for (Store.User user : store.users) if (openId.equals(user.openId)) return user;
        return null;
    }

    Reply login(String phone, String password) {
        Store.User user = phone.isEmpty() ? null : store.userByPhone(phone);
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
