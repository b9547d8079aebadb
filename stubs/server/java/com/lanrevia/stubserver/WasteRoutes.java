/*
 * Server stand-in, construction waste (建筑垃圾排放) area: the application with its photo groups,
 * the push to a section, the section's receiving, the audit, and the lists of each stage.
 * States: 1 待推送 -> pushed 2 待接收 -> received 3 待审核 -> 5 审核通过 / 4 审核不通过;
 * refused at the push -> 4; sent back by the section -> 1 with its reason.
 * A user's section: its "sectionId", else userType - 10 for section staff (userType 11, 12...).
 */
package com.lanrevia.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WasteRoutes {
    private static final String[] TEXTS = {"userId", "userType", "wasteProjectName", "wasteProjectAddress",
            "wasteProjectNature", "wasteContactPeople", "wasteContactNumber", "wasteDecorateArea",
            "wasteDemolitionProduceVolume", "wasteDigProduceVolume", "wasteSurplusSoilVolume",
            "wasteClearStartTime", "wasteClearEndTime"};
    // upload part -> reply field
    private static final String[][] FILES = {{"houseRentalContract", "wasteHouseRentalContract"},
            {"clearVehiclePermit", "wasteClearVehiclePermit"}, {"clearVehicleCertificate", "wasteClearVehicleCertificate"},
            {"waste_commitment", "wasteCommitment"}, {"waste_real_img", "wasteRealImg"}};

    public static void register(final StubServer s) {
        s.route("/waste/add", true, r -> {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String t : TEXTS) row.put(t, r.need(t));
            for (String[] f : FILES) {
                List<String> urls = new ArrayList<>();
                for (StubServer.Upload u : r.files(f[0])) urls.add(s.store(u));
                row.put(f[1], String.join(";", urls));
            }
            row.put("wasteAuditStates", "1");
            row.put("wasteAuditStatesFailureReasion", null);
            row.put("wasteRejectionReasion", null);
            row.put("wastePushUserId", null);
            row.put("wastePushSectionId", null);
            row.put("wasteAcceptSectionId", null);
            row.put("wasteAuditPeopleId", null);
            row.put("wasteCreateTime", StubServer.now());
            s.insert("waste", "wasteId", row);
            row.put("wasteAuditFileNumber", "JZLJ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + row.get("wasteId"));
            return row.get("wasteId");
        });
        s.route("/waste/getByWasteId", true, r -> waste(s, r.need("wasteId")));
        s.route("/section/getData", true, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> sec : s.table("sections")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("sectionName", sec.get("name"));
                m.put("sectionId", sec.get("id"));
                out.add(m);
            }
            return out;
        });

        // the "-1" user: push to a section, or refuse with a reason
        s.route("/waste/push", true, r -> {
            Map<String, Object> w = inState(s, r.need("waste_id"), "1");
            w.put("wasteAuditStates", "2");
            w.put("wastePushSectionId", r.need("section_id"));
            w.put("wastePushUserId", r.user.get("userId"));
            w.put("wasteRejectionReasion", null);
            return null;
        });
        s.route("/waste/failReason", true, r -> {
            Map<String, Object> w = inState(s, r.need("waste_id"), "1");
            w.put("wasteAuditStates", "4");
            w.put("wasteAuditStatesFailureReasion", r.need("reason"));
            w.put("wastePushUserId", r.user.get("userId"));
            w.put("wasteRejectionReasion", null);
            return null;
        });
        // the section it was pushed to: receive it, or send it back with a reason
        s.route("/waste/getPush", true, r -> {
            Map<String, Object> w = ofMySection(s, r.need("waste_id"), r.user);
            w.put("wasteAuditStates", "3");
            w.put("wasteAcceptSectionId", w.get("wastePushSectionId"));
            return null;
        });
        s.route("/waste/noGetReason", true, r -> {
            Map<String, Object> w = ofMySection(s, r.need("waste_id"), r.user);
            w.put("wasteAuditStates", "1");
            w.put("wasteRejectionReasion", r.need("reason"));
            w.put("wastePushSectionId", null);
            return null;
        });
        // the staff of the receiving section: pass, or fail with a reason
        s.route("/waste/acceptApply", true, r -> audit(s, r, "5", null));
        s.route("/waste/failApply", true, r -> audit(s, r, "4", r.need("reason")));

        // the lists
        s.route("/waste/getByUserId", true, r -> page(s, r, s.where("waste", "userId", r.need("userId"))));
        s.route("/waste/waitPushList", true, r -> page(s, r, s.where("waste", "wasteAuditStates", "1")));
        s.route("/waste/nowHandlePushList", true, r -> page(s, r, by(s, "wastePushUserId", r.need("userId"), "2", "3")));
        s.route("/waste/failPushList", true, r -> page(s, r, by(s, "wastePushUserId", r.need("userId"), "4")));
        s.route("/waste/acceptPushList", true, r -> page(s, r, by(s, "wastePushUserId", r.need("userId"), "5")));
        s.route("/waste/waitGetList", true, r -> page(s, r, by(s, "wastePushSectionId", section(s.find("users", "userId", r.need("userId"))), "2")));
        s.route("/waste/acceptGetList", true, r -> page(s, r, by(s, "wasteAcceptSectionId", section(s.find("users", "userId", r.need("userId"))), "3", "4", "5")));
        s.route("/waste/waitAuditList", true, r -> page(s, r, by(s, "wasteAcceptSectionId", Integer.parseInt(r.need("user_type")) - 10 + "", "3")));
        s.route("/waste/auditList", true, r -> page(s, r, s.where("waste", "wasteAuditPeopleId", r.need("user_id"))));
    }

    private static Map<String, Object> waste(StubServer s, String id) {
        Map<String, Object> w = s.find("waste", "wasteId", id);
        if (w == null) throw new StubServer.Refused("申请不存在");
        return w;
    }

    private static Map<String, Object> inState(StubServer s, String id, String state) {
        Map<String, Object> w = waste(s, id);
        if (!state.equals(w.get("wasteAuditStates"))) throw new StubServer.Refused("该申请已处理");
        return w;
    }

    static String section(Map<String, Object> user) {
        if (user == null) return null;
        if (user.get("sectionId") != null) return String.valueOf(user.get("sectionId"));
        int type = Integer.parseInt(String.valueOf(user.get("userType")));
        return type > 10 ? String.valueOf(type - 10) : null;
    }

    private static Map<String, Object> ofMySection(StubServer s, String id, Map<String, Object> user) {
        Map<String, Object> w = inState(s, id, "2");
        if (!String.valueOf(w.get("wastePushSectionId")).equals(section(user))) throw new StubServer.Refused("该申请未推送到您的科室");
        return w;
    }

    private static Object audit(StubServer s, StubServer.Req r, String state, String reason) {
        Map<String, Object> w = inState(s, r.need("waste_id"), "3");
        if (!String.valueOf(w.get("wasteAcceptSectionId")).equals(section(s.find("users", "userId", r.need("user_id")))))
            throw new StubServer.Refused("该申请不属于您的科室");
        w.put("wasteAuditStates", state);
        w.put("wasteAuditStatesFailureReasion", reason);
        w.put("wasteAuditPeopleId", r.need("user_id"));
        w.put("wasteAuditDate", StubServer.now());
        return null;
    }

    /** Rows whose key holds value (none for a null value) and whose state is one of states. */
    private static List<Map<String, Object>> by(StubServer s, String key, String value, String... states) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : s.where("waste", key, value))
            if (value != null && Arrays.asList(states).contains(w.get("wasteAuditStates"))) out.add(w);
        return out;
    }

    /** Newest first: {list}. */
    private static Map<String, Object> page(StubServer s, StubServer.Req r, List<Map<String, Object>> rows) {
        Collections.reverse(rows);
        return Collections.singletonMap("list", s.page(rows, r));
    }
}
