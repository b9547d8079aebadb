/*
 * Server stand-in, section statistics (科室工作统计): per member of a section head's section and
 * per section, the month's rectification orders, scores, door-plaque and waste applications,
 * counted from the tables the other areas fill. "mouth" is the month as the app sends it (1-12).
 * A user's section: WasteRoutes.section.
 */
package com.lanrevia.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionRoutes {
    // table, person key, date key of each counted record, section key, state key, review date (a member's counts go by it)
    public static final String[] RECTIFY = {"corrects", "law_enforcer_id", "date"};
    public static final String[] SCORE = {"scores", "user_id", "date"};
    public static final String[] DOOR = {"mtpb", "mtpbReviewPeople", "mtpbCreateTime", "mtpbTrialSectionId", "mtpbAuditStates", "mtpbReviewDate"};
    public static final String[] WASTE = {"waste", "wasteAuditPeopleId", "wasteCreateTime", "wasteAcceptSectionId", "wasteAuditStates", "wasteAuditDate"};
    static final String[] SOLVED = {"4", "5"};

    public static void register(final StubServer s) {
        s.route("/section/getSectionWork", true, r -> {
            String section = WasteRoutes.section(s.find("users", "userId", r.need("user_id")));
            String month = month(r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> u : members(s, section)) {
                String id = String.valueOf(u.get("userId"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("user_name", u.get("userName"));
                m.put("countRectification", count(s, RECTIFY, RECTIFY[1], id, month, false));
                m.put("countScore", count(s, SCORE, SCORE[1], id, month, false));
                m.put("countM", count(s, DOOR, DOOR[1], id, month, false));
                m.put("countWaste", count(s, WASTE, WASTE[1], id, month, false));
                out.add(m);
            }
            return wrap(out);
        });
        s.route("/section/getAllSectionWork", true, r -> {
            String month = month(r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> sec : s.table("sections")) {
                String id = String.valueOf(sec.get("id"));
                int rect = 0, score = 0;
                for (Map<String, Object> u : members(s, id)) {
                    rect += count(s, RECTIFY, RECTIFY[1], u.get("userId"), month, false);
                    score += count(s, SCORE, SCORE[1], u.get("userId"), month, false);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("section_name", sec.get("name"));
                m.put("allCountRectification", rect);
                m.put("allCountScore", score);
                m.put("allApplyCountM", count(s, DOOR, DOOR[3], id, month, false));
                m.put("allCountM", count(s, DOOR, DOOR[3], id, month, true));
                m.put("allApplyCountWaste", count(s, WASTE, WASTE[3], id, month, false));
                m.put("allCountWaste", count(s, WASTE, WASTE[3], id, month, true));
                out.add(m);
            }
            return wrap(out);
        });
    }

    private static List<Map<String, Object>> members(StubServer s, String section) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : s.table("users"))
            if (section != null && section.equals(WasteRoutes.section(u))) out.add(u);
        return out;
    }

    /** "yyyy-MM" of the asked year and month. */
    private static String month(StubServer.Req r) {
        return String.format("%s-%02d", r.need("year"), Integer.parseInt(r.need("mouth")));
    }

    /** Records of table t whose key holds value and whose date falls in month; solved ones only if asked. */
    private static int count(StubServer s, String[] t, String key, Object value, String month, boolean solved) {
        int n = 0;
        for (Map<String, Object> row : s.where(t[0], key, value)) {
            if (!String.valueOf(row.get(t[t.length > 5 && key.equals(t[1]) ? 5 : 2])).startsWith(month)) continue;
            if (!solved || java.util.Arrays.asList(SOLVED).contains(String.valueOf(row.get(t[4])))) n++;
        }
        return n;
    }

    private static Map<String, Object> wrap(List<Map<String, Object>> rows) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", rows);
        return data;
    }
}
