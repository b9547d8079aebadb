// Server stand-in: the report (爆料) endpoints. Reports live in the "brokes" table, one row per
// report with the fields the app reads; pictures are stored and kept as URLs joined by ";".
package com.lanrevia.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BrokeRoutes {
    public static void register(final StubServer s) {
        // multipart: brokeAddress, brokeContent, brokeType, userId, imgs (1-2); data is the text shown
        s.route("/broke/news", true, new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Req r) throws Exception {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("version", "1");
                row.put("userId", r.need("userId"));
                row.put("brokeType", r.need("brokeType"));
                row.put("brokeContent", r.need("brokeContent"));
                List<StubServer.Upload> imgs = r.files("imgs");
                if (imgs.isEmpty()) throw new StubServer.Refused("请上传图片");
                List<String> urls = new ArrayList<>();
                for (StubServer.Upload u : imgs) urls.add(s.store(u));
                row.put("brokeImg", String.join(";", urls));
                row.put("brokeImgNumb", String.valueOf(urls.size()));
                row.put("brokeAddress", r.need("brokeAddress"));
                row.put("brokeProcessState", "0");
                row.put("brokeTime", StubServer.now());
                row.put("brokeProcessResultContent", "");
                row.put("brokeProcessResultImg", "");
                row.put("brokeProcessResultImgNumb", "0");
                row.put("brokeProcessTime", "");
                s.insert("brokes", "brokeId", row);
                return "爆料成功，感谢您的参与！";
            }
        });
        // pageNum (from 1), pageSize, state ("0" 未处理, "1" 已处理, else all), userId (optional);
        // newest first
        s.route("/broke/findBrokeList", true, new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Req r) throws Exception {
                String state = r.param("state"), userId = r.param("userId");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> row : s.table("brokes")) {
                    if (userId != null && !userId.equals(row.get("userId"))) continue;
                    if (("0".equals(state) || "1".equals(state)) && !state.equals(row.get("brokeProcessState"))) continue;
                    rows.add(row);
                }
                Collections.sort(rows, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        int byTime = String.valueOf(b.get("brokeTime")).compareTo(String.valueOf(a.get("brokeTime")));
                        return byTime != 0 ? byTime : Long.compare(Long.parseLong(String.valueOf(b.get("brokeId"))),
                                Long.parseLong(String.valueOf(a.get("brokeId"))));
                    }
                });
                return Collections.singletonMap("brokelist", s.page(rows, r));
            }
        });
    }
}
