/*
 * Server stand-in: the 意见反馈 endpoint. Keeps each feedback (text and a contact phone) in table
 * "feedback" with the sender from the token.
 */
package com.lanrevia.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackRoutes {
    public static void register(final StubServer s) {
        s.route("/feedback/add", true, r -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("feedbackId", null);
            row.put("userId", r.user.containsKey("userId") ? r.user.get("userId") : r.user.get("business_id"));
            row.put("content", r.need("content"));
            String phone = r.need("phone");
            if (!phone.matches("[1][345789]\\d{9}")) throw new StubServer.Refused("联系电话格式不正确");
            row.put("phone", phone);
            row.put("createTime", StubServer.now());
            return s.insert("feedback", "feedbackId", row);
        });
    }
}
