/*
 * Serves the wallet endpoints from in-memory state: a fixed list of six banks (ids "1" to "6"),
 * the bound cards, and a set of users allowed to change their pay password, while the balance and
 * pay password stay on Store.User. Changing the pay password takes two calls: checkUserPayPassword
 * or recoveredPayPassword first adds the user to mayReset, and then reset uses that permission up
 * once. Card binding and recovery check four-digit codes issued through Store and remove them once
 * used. Withdrawal checks an MD5 signature over a fixed text of its parameters, then card
 * ownership and the pay password. It then takes the amount from the balance under the user's lock
 * and rounds the result to cents.
 */
package replacement;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The wallet: balance, bank cards, withdrawal, pay password (/help/wallet/...).
 * Answers in the app server's envelope (see HelpApi). The balance and the pay password live on
 * Store.User; the banks and the bound cards only this area reads.
 */
final class WalletApi {
    /** Code purposes for store.issueCode/checkCode. */
    static final String CODE_CARD = "bankCard";
    static final String CODE_PAY_PASSWORD = "payPassword";

    static class Card {
        String id;
        String userId;
        String bankId;
        String number;
        String holder;
        String idCard;
        String phone;
    }

    private final Store store;
    /** Banks a card can be bound at: id to name. */
    final Map<String, String> banks = new LinkedHashMap<>();
    final List<Card> cards = new CopyOnWriteArrayList<>();
    /** Users who proved the old pay password or a recovery code and may set a new one. */
    private final Set<String> mayReset = new CopyOnWriteArraySet<>();

    private WalletApi(Store store) {
        this.store = store;
        String[] names = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行"};
        for (int i = 0; i < names.length; i++) banks.put(String.valueOf(i + 1), names[i]);
    }

    static void register(ReplacementServer server, Store store) {
        final WalletApi api = new WalletApi(store);
        // 余额: userId; data is the balance as text
        server.route("/help/wallet/getUserMoney", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                Store.User user = api.store.user(request.param("userId", ""));
                return user == null ? Reply.fail("用户不存在") : Reply.ok(String.format("%.2f", user.money));
            }
        });
        // 已绑定的银行卡: userId; msg is the count
        server.route("/help/wallet/getUserBankCardList", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.cardList(request.param("userId", ""));
            }
        });
        // 是否设置了支付密码: msg 已绑定 / 未绑定
        server.route("/help/wallet/checkUserPayPasswordExist", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                Store.User user = api.store.user(request.param("userId", ""));
                if (user == null) return Reply.fail("用户不存在");
                return Reply.json(Reply.obj("status", 1, "msg", user.payPassword == null ? "未绑定" : "已绑定",
                        "data", null));
            }
        });
        // 验证支付密码: userId, userPayPassword (MD5)
        server.route("/help/wallet/checkUserPayPassword", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                Store.User user = api.store.user(request.param("userId", ""));
                if (user == null || user.payPassword == null
                        || !user.payPassword.equals(request.param("userPayPassword"))) return Reply.fail("支付密码错误");
                api.mayReset.add(user.id);
                return Reply.ok(null);
            }
        });
        // 设置支付密码: userId, userPayPassword (MD5); data 1 set, 0 already set, 2 error
        server.route("/help/wallet/setPayPassword", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                Store.User user = api.store.user(request.param("userId", ""));
                String password = request.param("userPayPassword", "");
                if (user == null || password.isEmpty()) return Reply.ok(2);
                if (user.payPassword != null) return Reply.ok(0);
                user.payPassword = password;
                return Reply.ok(1);
            }
        });
        // 修改支付密码 (after checkUserPayPassword): userId, newUserPayPassword (MD5)
        server.route("/help/wallet/modifyUserPayPassword", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.reset(request.param("userId", ""), request.param("newUserPayPassword", ""));
            }
        });
        // 找回后设置新支付密码 (after recoveredPayPassword): userId, newPayPassword (MD5)
        server.route("/help/wallet/updatePayPassword", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.reset(request.param("userId", ""), request.param("newPayPassword", ""));
            }
        });
        // 找回支付密码的验证码: userId, bankPhone (the user's phone or a bound card's)
        server.route("/help/wallet/getRecoveredCode", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                Store.User user = api.store.user(request.param("userId", ""));
                String phone = request.param("bankPhone", "");
                if (user == null || !api.phoneOf(user, phone)) return Reply.fail("手机号与账户不符");
                api.store.issueCode(CODE_PAY_PASSWORD, phone, 4);
                return Reply.json(Reply.obj("status", 1, "msg", "验证码已发送", "data", null));
            }
        });
        // 找回支付密码: userId, bankPhone, IDCard, code
        server.route("/help/wallet/recoveredPayPassword", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.recover(request.param("userId", ""), request.param("bankPhone", ""),
                        request.param("IDCard", ""), request.param("code"));
            }
        });
        // 可绑定的银行
        server.route("/help/wallet/getBankList", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> bank : api.banks.entrySet()) {
                    list.add(Reply.obj("bank_id", bank.getKey(), "bank_type", bank.getValue()));
                }
                return Reply.list(list, list.size());
            }
        });
        // 绑定银行卡的验证码: userId, userPhone
        server.route("/help/wallet/getCode", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                if (api.store.user(request.param("userId", "")) == null) return Reply.fail("用户不存在");
                api.store.issueCode(CODE_CARD, request.param("userPhone", ""), 4);
                return Reply.json(Reply.obj("status", 1, "msg", "验证码已发送", "data", null));
            }
        });
        // 绑定银行卡: userId, bankPhone, bankUserName, IDCard, bankType (bank id), bankCardNum, code
        server.route("/help/wallet/userBoundBankCard", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.bind(request);
            }
        });
        // 解除绑定: userId, bankCardId, userPayPassword (as typed)
        server.route("/help/wallet/delUserBankCard", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.unbind(request.param("userId", ""), request.param("bankCardId", ""),
                        request.param("userPayPassword", ""));
            }
        });
        // 提现: userId, withdrawMoney, bankCardId, payPassword (MD5), sign
        server.route("/help/wallet/withdraw", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.withdraw(request);
            }
        });
    }

    Reply cardList(String userId) {
        List<Object> list = new ArrayList<>();
        for (Card card : cards) {
            if (card.userId.equals(userId)) {
                list.add(Reply.obj("bank_card_id", card.id, "bank_type", banks.get(card.bankId),
                        "bank_card_num", card.number));
            }
        }
        return Reply.list(list, list.size());
    }

    Reply reset(String userId, String password) {
        Store.User user = store.user(userId);
        if (user == null || password.isEmpty()) return Reply.fail("修改失败");
        if (!mayReset.remove(userId)) return Reply.fail("请先验证身份");
        user.payPassword = password;
        return Reply.ok(null);
    }

    Reply recover(String userId, String phone, String idCard, String code) {
        Store.User user = store.user(userId);
        if (user == null || !phoneOf(user, phone)) return Reply.fail("手机号与账户不符");
        if (!store.checkCode(CODE_PAY_PASSWORD, phone, code)) return Reply.fail("验证码错误");
        boolean hasCard = false;
        boolean idMatches = false;
        for (Card card : cards) {
            if (!card.userId.equals(userId)) continue;
            hasCard = true;
            idMatches |= card.idCard.equals(idCard);
        }
        if (hasCard && !idMatches) return Reply.fail("身份证号与银行卡不符");
        store.codes.remove(CODE_PAY_PASSWORD + ":" + phone);
        mayReset.add(userId);
        return Reply.ok(null);
    }

    Reply bind(Request request) {
        Store.User user = store.user(request.param("userId", ""));
        if (user == null) return Reply.fail("用户不存在");
        String phone = request.param("bankPhone", "");
        if (!store.checkCode(CODE_CARD, phone, request.param("code"))) return Reply.fail("验证码错误");
        String bankId = request.param("bankType", "");
        if (!banks.containsKey(bankId)) return Reply.fail("请选择银行");
        String number = request.param("bankCardNum", "");
        if (!number.matches("\\d{16,19}")) return Reply.fail("银行卡号不正确");
        for (Card card : cards) if (card.number.equals(number)) return Reply.fail("该银行卡已绑定");
        Card card = new Card();
        card.id = String.valueOf(store.nextId("bankCard"));
        card.userId = user.id;
        card.bankId = bankId;
        card.number = number;
        card.holder = request.param("bankUserName", "");
        card.idCard = request.param("IDCard", "");
        card.phone = phone;
        cards.add(card);
        store.codes.remove(CODE_CARD + ":" + phone);
        return Reply.ok(null);
    }

    Reply unbind(String userId, String cardId, String password) {
        Store.User user = store.user(userId);
        Card card = card(userId, cardId);
        if (user == null || card == null) return Reply.fail("银行卡不存在");
        // This screen sends the pay password as typed; the others send its MD5.
        if (user.payPassword == null || !user.payPassword.equals(md5(password))) return Reply.fail("支付密码错误");
        cards.remove(card);
        return Reply.ok(null);
    }

    Reply withdraw(Request request) {
        String userId = request.param("userId", "");
        String amountText = request.param("withdrawMoney", "");
        String cardId = request.param("bankCardId", "");
        String password = request.param("payPassword", "");
        // The app signs the MD5 of its parameter map's text: {userId=.., withdrawMoney=.., ...}
        String signed = "{userId=" + userId + ", withdrawMoney=" + amountText + ", bankCardId=" + cardId
                + ", payPassword=" + password + "}";
        if (!md5(signed).equals(request.param("sign"))) return Reply.fail("签名错误");
        Store.User user = store.user(userId);
        if (user == null || card(userId, cardId) == null) return Reply.fail("银行卡不存在");
        if (user.payPassword == null || !user.payPassword.equals(password)) return Reply.fail("支付密码错误");
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            return Reply.fail("金额不正确");
        }
        if (!(amount > 0)) return Reply.fail("金额不正确");
        synchronized (user) {
            if (amount > user.money + 1e-9) return Reply.fail("余额不足");
            user.money = Math.round((user.money - amount) * 100) / 100.0;
        }
        return Reply.ok(String.format("%.2f", user.money));
    }

    private Card card(String userId, String cardId) {
        for (Card card : cards) if (card.id.equals(cardId) && card.userId.equals(userId)) return card;
        return null;
    }

    /** Whether phone is the user's own or that of one of the user's cards. */
    boolean phoneOf(Store.User user, String phone) {
        if (phone.equals(user.phone)) return true;
        for (Card card : cards) if (card.userId.equals(user.id) && card.phone.equals(phone)) return true;
        return false;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
