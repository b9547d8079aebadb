/*
 * Server stand-in: the door-plaque (门头牌匾) endpoints under /Mtpb. Rows of table "mtpb" carry the
 * field names of the replies (mtpbId, mtpbName, mtpbAuditStates...). States: 1 待初审 → pass 3 待复审
 * or fail 2 初审不通过; 3 → pass 5 复审通过 or fail 4 复审不通过. A "-1" user does the first review;
 * a passed plaque goes to 市容管理科, whose staff (userType 10 + section id) do the re-review.
 */
package com.lanrevia.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class MtpbRoutes {
    /** multipart file part → reply field; each group is stored as its URLs joined by ";" */
    static final String[][] GROUPS = {
            {"jbrsfzm", "mtpbCommisionFile"}, {"mtpbxgt", "mtpbEffectImg"}, {"slxkzm", "mtpbShopBusinessLicense"},
            {"fwzpht", "mtpbHouseRentalContract"}, {"wsxkz", "mtpbShopHygienicLicense"}, {"sbzcz", "mtpbLeftNeighborSize"},
            {"smsq", "mtpbRightNeighborSize"}, {"wyszzm", "mtpbConstructionCommitment"},
            {"mtpbsheji", "mtpbLeftNeighborEffectImg"}, {"mtpbsjt", "mtpbRealImg"}, {"video", "mtpbRightNeighborEffectImg"}};

    public static void register(final StubServer s) {
        s.route("/Mtpb/insertMtpb", true, r -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("mtpbId", null);
            row.put("userId", r.need("userId"));
            row.put("userType", r.need("userType"));
            row.put("mtpbName", r.need("mtpbName"));
            row.put("mtpbShopAddress", r.need("mtpbShopAddress"));
            row.put("mtpbContactPeople", r.need("mtpbContactPeople"));
            row.put("mtpbContactNumber", r.need("mtpbContactNumber"));
            row.put("mtpbSize", r.need("mtpbSize"));
            row.put("mtpbPlaqueMaterial", r.need("mtpb_plaque_material"));
            row.put("mtpbRemarks", r.param("mtpb_remarks"));
            for (String[] group : GROUPS) {
                List<String> urls = new ArrayList<>();
                for (StubServer.Upload u : r.files(group[0])) urls.add(s.store(u));
                row.put(group[1], urls.isEmpty() ? null : String.join(";", urls));
            }
            row.put("mtpbAuditStates", "1");
            row.put("mtpbAuditStatesFailureReasion", null);
            row.put("mtpbCreateTime", StubServer.now());
            for (String k : new String[]{"mtpbTrialPeople", "mtpbTrialDate", "mtpbTrialSectionId", "mtpbReviewPeople", "mtpbReviewDate"})
                row.put(k, null);
            s.insert("mtpb", "mtpbId", row);
            row.put("mtpbAuditFileNumber", String.format("MTPB%06d", Long.parseLong((String) row.get("mtpbId"))));
            return row;
        });
        s.route("/Mtpb/findList", true, r -> page(s, r, row -> is(row, "userId", r.need("userId")) && is(row, "userType", r.need("user_type"))));
        s.route("/Mtpb/firstTrialList", true, r -> page(s, r, row -> is(row, "mtpbAuditStates", "1")));
        s.route("/Mtpb/nowHandleList", true, r -> page(s, r, row -> is(row, "mtpbAuditStates", "3") && is(row, "mtpbTrialPeople", r.need("user_id"))));
        s.route("/Mtpb/firstFailList", true, r -> page(s, r, row -> is(row, "mtpbAuditStates", "2") && is(row, "mtpbTrialPeople", r.need("user_id"))));
        s.route("/Mtpb/acceptList", true, r -> page(s, r, row -> is(row, "mtpbAuditStates", "5") && is(row, "mtpbTrialPeople", r.need("user_id"))));
        s.route("/Mtpb/waitRecheckList", true, r -> page(s, r, row -> is(row, "mtpbAuditStates", "3") && is(row, "mtpbTrialSectionId", r.need("section_id"))));
        s.route("/Mtpb/recheckList", true, r -> page(s, r, row -> (is(row, "mtpbAuditStates", "4") || is(row, "mtpbAuditStates", "5"))
                && is(row, "mtpbReviewPeople", r.need("user_id"))));
        s.route("/Mtpb/getById", true, r -> {
            Map<String, Object> row = s.find("mtpb", "mtpbId", r.need("mtpbId"));
            if (row == null) throw new StubServer.Refused("没有该申请");
            return row;
        });
        s.route("/Mtpb/acceptTrial", true, r -> audit(s, r, true));
        s.route("/Mtpb/failTrialReason", true, r -> audit(s, r, false));
    }

    static boolean is(Map<String, Object> row, String key, String value) {
        return String.valueOf(row.get(key)).equals(value);
    }

    /** The matching rows, newest first, as {"list": the asked page}. */
    static Object page(StubServer s, StubServer.Req r, Predicate<Map<String, Object>> match) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : s.table("mtpb")) if (match.test(row)) found.add(0, row);
        return Collections.singletonMap("list", s.page(found, r));
    }

    /** audit_state 1 = first review, 3 = re-review; pass moves the state on by 2, fail by 1. */
    static Object audit(StubServer s, StubServer.Req r, boolean pass) {
        Map<String, Object> row = s.find("mtpb", "mtpbId", r.need("mtpb_id"));
        if (row == null) throw new StubServer.Refused("没有该申请");
        String stage = r.need("audit_state");
        if (!stage.equals(row.get("mtpbAuditStates")) || !(stage.equals("1") || stage.equals("3")))
            throw new StubServer.Refused("该申请不在此审核阶段");
        String reason = pass ? null : r.need("reason");
        boolean first = stage.equals("1");
        row.put(first ? "mtpbTrialPeople" : "mtpbReviewPeople", String.valueOf(r.user.get("userId")));
        row.put(first ? "mtpbTrialDate" : "mtpbReviewDate", StubServer.now());
        if (first && pass) row.put("mtpbTrialSectionId", s.find("sections", "name", "市容管理科").get("id"));
        row.put("mtpbAuditStates", String.valueOf(Integer.parseInt(stage) + (pass ? 2 : 1)));
        row.put("mtpbAuditStatesFailureReasion", reason);
        return row.get("mtpbAuditStates");
    }
}
