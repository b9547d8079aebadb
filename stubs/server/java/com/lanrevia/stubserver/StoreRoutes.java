/*
 * Server stand-in, store area: a store's page and the store search (/business/...), scoring a
 * store and the score records (/business/Score, /rectification/getDateScore,
 * /section/getScoreDetail), and compulsory rectification orders with the stores'
 * self-rectifications, the enforcers' replies and audits (/rectification/...).
 * Tables: scores, corrects (orders), self_corrects. Dates are kept as yyyy-MM-ddTHH:mm:ss.
 */
package com.lanrevia.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreRoutes {
    static final String[] ORDER_FIELDS = {"id", "law_enforcer_id", "date", "enforcer", "state", "state_change_time"};
    static final String[] SELF_FIELDS = {"coercive_corrective_id", "upload_date", "text_description", "img", "img_num",
            "audit_result", "Discussant", "self_correcrive_id", "discussant_id", "date", "text_content"};

    public static void register(final StubServer s) {
        s.route("/business/storeById", true, r -> {
            Map<String, Object> store = AccountRoutes.store(s, r.need("store_Id"));
            Map<String, Object> data = pick(store, "business_id", "business_name", "address", "responsibility_people", "phone");
            List<Object> scores = new ArrayList<>();
            for (Map<String, Object> score : s.where("scores", "business_id", store.get("business_id")))
                scores.add(pick(score, "id", "user_id", "user_name", "date", "remark", "score"));
            List<Object> orders = new ArrayList<>();
            for (Map<String, Object> order : s.where("corrects", "business_id", store.get("business_id")))
                orders.add(pick(order, ORDER_FIELDS));
            data.put("ScoreList", scores);
            data.put("correct", orders);
            return data;
        });
        s.route("/business/storeByName", true, r -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> store : s.table("stores"))
                if (String.valueOf(store.get("business_name")).contains(r.need("business_name")))
                    found.add(pick(store, "business_id", "business_name", "address"));
            return found;
        });
        s.route("/business/Score", true, r -> {
            Map<String, Object> store = AccountRoutes.store(s, r.need("scoreId"));
            Map<String, Object> score = new LinkedHashMap<>();
            score.put("business_id", store.get("business_id"));
            score.put("user_id", enforcer(r).get("userId"));
            score.put("user_name", r.user.get("userName"));
            score.put("date", r.need("date") + StubServer.now().substring(10));
            for (int i = 1; i <= 12; i++) score.put("score" + i, r.need("score" + i));
            score.put("remark", r.param("remark"));
            score.put("score", r.need("score"));
            s.insert("scores", score);
            return null;
        });
        s.route("/rectification/getDateScore", true, r -> onDate(s, r, "scores", "user_id", "id", "date", "score", "remark"));
        s.route("/section/getScoreDetail", true, r -> {
            Map<String, Object> score = s.find("scores", "id", r.need("id"));
            if (score == null) throw new StubServer.Refused("评分记录不存在");
            return score;
        });

        s.route("/rectification/correctUpdate", true, r -> {
            Map<String, Object> store = AccountRoutes.store(s, r.need("business_id"));
            if (!r.need("law_enforcer_id").equals(enforcer(r).get("userId"))) throw new StubServer.Refused("无权操作");
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("law_enforcer_id", r.user.get("userId"));
            order.put("enforcer", r.user.get("userName"));
            order.put("business_id", store.get("business_id"));
            order.put("date", iso(r.need("date")));
            order.put("text_description", r.need("text_description"));
            order.put("state", "-1");
            order.put("state_change_time", iso(r.need("state_change_time")));
            picture(s, r, order);
            return s.insert("corrects", order).get("id");
        });
        s.route("/rectification/CorrectDetail", true, r -> {
            Map<String, Object> order = order(s, r.need("coercive_corrective_id"));
            Map<String, Object> data = pick(order, ORDER_FIELDS);
            data.put("business_name", storeName(s, order));
            data.put("img", order.get("img"));
            data.put("text", order.get("text_description"));
            List<Object> selfs = new ArrayList<>();
            for (Map<String, Object> self : s.where("self_corrects", "coercive_corrective_id", order.get("id")))
                selfs.add(pick(self, SELF_FIELDS));
            data.put("correct_comment", selfs);
            return data;
        });
        s.route("/rectification/EnforcerCorrectDetail", true, r -> onDate(s, r, "corrects", "law_enforcer_id",
                "id", "law_enforcer_id", "date", "text_description", "img", "img_num", "state", "state_change_time"));
        // the store of the order uploads; a new one only while none waits for audit or has passed
        s.route("/rectification/selfCorrect", true, r -> {
            Map<String, Object> order = order(s, r.need("coercive_corrective_id"));
            if (!order.get("business_id").equals(r.user.get("business_id"))) throw new StubServer.Refused("无权上传");
            List<Map<String, Object>> selfs = s.where("self_corrects", "coercive_corrective_id", order.get("id"));
            if (!selfs.isEmpty() && !"0".equals(selfs.get(selfs.size() - 1).get("audit_result")))
                throw new StubServer.Refused("已有自查整改，请等待审核");
            Map<String, Object> self = new LinkedHashMap<>();
            for (String k : SELF_FIELDS) self.put(k, null);
            self.put("coercive_corrective_id", order.get("id"));
            self.put("upload_date", iso(r.need("upload_date")));
            self.put("text_description", r.need("text_description"));
            self.put("audit_result", "-1");
            picture(s, r, self);
            return s.insert("self_corrects", "self_correcrive_id", self).get("self_correcrive_id");
        });
        // the order's enforcer replies to a self-rectification
        s.route("/rectification/CorrectComment", true, r -> {
            Map<String, Object> self = self(s, r, r.need("self_correcrive_id"));
            self.put("Discussant", r.user.get("userName"));
            self.put("discussant_id", r.user.get("userId"));
            self.put("date", iso(r.need("discussant_date")));
            self.put("text_content", r.need("text_content"));
            return null;
        });
        // the order's enforcer passes ("1") or fails ("0") a waiting self-rectification; the order follows
        s.route("/rectification/correctAudit", true, r -> {
            Map<String, Object> self = self(s, r, r.need("self_correct_id"));
            String audit = r.need("Audit");
            if (!audit.matches("[01]")) throw new StubServer.Refused("审核结果有误");
            if (!"-1".equals(self.get("audit_result"))) throw new StubServer.Refused("已审核");
            self.put("audit_result", audit);
            Map<String, Object> order = order(s, (String) self.get("coercive_corrective_id"));
            order.put("state", audit);
            order.put("state_change_time", iso(r.need("date")));
            return null;
        });
    }

    /** The caller, refused unless an enforcer: user types -1, -2 and above 10 (section staff). */
    static Map<String, Object> enforcer(StubServer.Req r) {
        Object type = r.user.get("userType");
        int t = type == null ? 0 : Integer.parseInt(type.toString());
        if (t != -1 && t != -2 && t <= 10) throw new StubServer.Refused("无权操作");
        return r.user;
    }

    /** The name of the store a row (score or order) is about. */
    static Object storeName(StubServer s, Map<String, Object> row) {
        return AccountRoutes.store(s, (String) row.get("business_id")).get("business_name");
    }

    /** The rows of a table whose user (key user) is the asked one, dated on the asked day, with their store's name. */
    static List<Object> onDate(StubServer s, StubServer.Req r, String table, String user, String... keys) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> row : s.where(table, user, r.need(user)))
            if (String.valueOf(row.get("date")).startsWith(r.need("date") + "T")) {
                Map<String, Object> out = pick(row, keys);
                out.put("business_name", storeName(s, row));
                rows.add(out);
            }
        return rows;
    }

    static Map<String, Object> order(StubServer s, String id) {
        Map<String, Object> order = s.find("corrects", "id", id);
        if (order == null) throw new StubServer.Refused("整改单不存在");
        return order;
    }

    /** A self-rectification whose order the caller issued. */
    static Map<String, Object> self(StubServer s, StubServer.Req r, String id) {
        Map<String, Object> self = s.find("self_corrects", "self_correcrive_id", id);
        if (self == null) throw new StubServer.Refused("自查整改不存在");
        if (!order(s, (String) self.get("coercive_corrective_id")).get("law_enforcer_id").equals(r.user.get("userId")))
            throw new StubServer.Refused("无权操作");
        return self;
    }

    /** The one picture of an upload ("imgs"), kept and put in the row by URL. */
    static void picture(StubServer s, StubServer.Req r, Map<String, Object> row) throws Exception {
        if (r.files("imgs").size() != 1) throw new StubServer.Refused("请上传一张图片");
        row.put("img", s.store(r.files("imgs").get(0)));
        row.put("img_num", "1");
    }

    static String iso(String date) {
        return date.replace(' ', 'T');
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, row.get(k));
        return out;
    }
}
