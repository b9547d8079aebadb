/*
 * Server stand-in: the 意见反馈 endpoint. Keeps each feedback (text and a contact phone) in table
 * "feedback" with the sender's userId.
 */
package com.lanrevia.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackRoutes {
    public static void register(final StubServer s) {
        s.route("/feedback/add", true, r -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("feedbackId", null);
            row.put("userId", r.need("userId"));
            row.put("content", r.need("content"));
            row.put("phone", r.need("phone"));
            row.put("createTime", StubServer.now());
            return s.insert("feedback", "feedbackId", row);
        });
    }
}
