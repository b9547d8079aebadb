/*
 * Server stand-in, accounts area: staff/citizen login, registration and passwords (/admin/...),
 * store login, phone binding and passwords (/business/...), and the SMS codes (/verify/sendVerify).
 */
package com.lanrevia.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountRoutes {
    static final String[] USER_FIELDS = {"userId", "userNumber", "userName", "userAvatar", "userSex", "userType",
            "userAddress", "userBirthday", "userIntroduction"};

    public static void register(final StubServer s) {
        s.route("/admin/login", false, r -> {
            Map<String, Object> user = s.find("users", "userNumber", r.need("userNumber"));
            if (user == null || !r.need("userPassword").equals(user.get("userPassword"))) throw new StubServer.Refused("账号或密码错误");
            Map<String, Object> info = new LinkedHashMap<>();
            for (String k : USER_FIELDS) info.put(k, user.get(k));
            return login(s, user, "userInfo", info);
        });
        s.route("/business/businessLogin", false, r -> {
            Map<String, Object> store = s.find("stores", "business_id", r.need("business_id"));
            if (store == null || !r.need("business_password").equals(store.get("business_password"))) throw new StubServer.Refused("店铺编号或密码错误");
            Map<String, Object> business = new LinkedHashMap<>();
            for (String k : new String[]{"business_id", "business_number", "business_name", "business_avatar"}) business.put(k, store.get(k));
            return login(s, store, "business", business);
        });
        // type 1: a code to reset the password of the account that holds the number; 2: a number to bind
        s.route("/verify/sendVerify", false, r -> {
            String number = r.need("number");
            if (!number.matches("1\\d{10}")) throw new StubServer.Refused("手机号格式错误");
            if ("1".equals(r.param("type")) && s.find("users", "userNumber", number) == null && s.find("stores", "business_number", number) == null)
                throw new StubServer.Refused("该手机号未注册");
            s.sendCode(number);
            return null;
        });
        s.route("/admin/register", false, r -> {
            String number = r.need("userNumber"), password = r.need("userPassword");
            if (s.find("users", "userNumber", number) != null) throw new StubServer.Refused("该手机号已注册");
            s.checkCode(number, r.need("code"));
            Map<String, Object> user = new LinkedHashMap<>();
            for (String k : USER_FIELDS) user.put(k, null);
            user.put("userNumber", number);
            user.put("userPassword", password);
            user.put("userType", "0");
            user.put("userAvatar", s.url() + "/files/avatar.png");
            s.insert("users", "userId", user);
            return null;
        });
        s.route("/admin/updatePasswordByCode", false, r -> {
            Map<String, Object> user = s.find("users", "userNumber", r.need("number"));
            if (user == null) throw new StubServer.Refused("该手机号未注册");
            s.checkCode(r.need("number"), r.need("code"));
            user.put("userPassword", r.need("newPassword"));
            return null;
        });
        s.route("/admin/updatePassword", true, r -> {
            Map<String, Object> user = s.find("users", "userNumber", r.need("number"));
            if (user == null || !r.need("oldpassword").equals(user.get("userPassword"))) throw new StubServer.Refused("原密码错误");
            user.put("userPassword", r.need("newpassword"));
            return null;
        });
        s.route("/business/getNumber", false, r -> store(s, r.need("business_id")).get("business_number"));
        s.route("/business/updatePasswordByCode", false, r -> {
            Map<String, Object> store = store(s, r.need("business_id"));
            if (!r.need("number").equals(store.get("business_number"))) throw new StubServer.Refused("手机号与店铺不符");
            s.checkCode(r.need("number"), r.need("code"));
            store.put("business_password", r.need("newPassword"));
            return null;
        });
        s.route("/business/updatePassword", true, r -> {
            Map<String, Object> store = store(s, r.need("business_id"));
            if (!r.need("business_password").equals(store.get("business_password"))) throw new StubServer.Refused("原密码错误");
            store.put("business_password", r.need("newPassword"));
            return null;
        });
        s.route("/business/bind_number", true, r -> {
            Map<String, Object> store = store(s, r.need("business_id"));
            s.checkCode(r.need("business_number"), r.need("code"));
            store.put("business_number", r.need("business_number"));
            return null;
        });
        // the caller's own number, a store's or a staff member's; number is the old one
        s.route("/business/updateNumber", true, r -> {
            String key = r.user.containsKey("business_id") ? "business_number" : "userNumber";
            if (!r.need("number").equals(r.user.get(key))) throw new StubServer.Refused("原手机号不符");
            s.checkCode(r.need("business_number"), r.need("code"));
            r.user.put(key, r.need("business_number"));
            return null;
        });
    }

    static Map<String, Object> login(StubServer s, Map<String, Object> row, String key, Map<String, Object> info) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", s.issueToken(row));
        data.put("tokenHead", StubServer.TOKEN_HEAD);
        data.put(key, info);
        return data;
    }

    static Map<String, Object> store(StubServer s, String id) {
        Map<String, Object> store = s.find("stores", "business_id", id);
        if (store == null) throw new StubServer.Refused("店铺不存在");
        return store;
    }
}
