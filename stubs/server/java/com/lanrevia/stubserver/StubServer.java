/*
 * Stand-in for the app's own server (ServerUrl.URL), for tests and for trying the app by hand.
 * A small NanoHTTPD server on 127.0.0.1 that keeps its data in memory, loaded at start from
 * stubs/server/seed.json. It answers {"code":"200","message":"success","data":...}, or code "500"
 * with a message when a request is refused, HTTP 401 when a route needs a token it did not get and
 * 404 for unknown paths. Uploaded files are kept in a temp folder and served back under /files/.
 * Each area of the app adds its endpoints from its own class: XxxRoutes.register(server).
 */
package com.lanrevia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import fi.iki.elonen.NanoHTTPD;

public class StubServer extends NanoHTTPD {

    public static final String SEED = "stubs/server/seed.json";
    public static final String TOKEN_HEAD = "Bearer ";
    static final long CODE_LIFETIME = 5 * 60 * 1000L;

    /** One endpoint: returns the reply's data (Map, List, String...) or throws Refused. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** Answered as code "500" with this message. */
    public static class Refused extends RuntimeException {
        public Refused(String message) {
            super(message);
        }
    }

    /** An uploaded file part; the temp file lives only while the request runs (see store). */
    public static class Upload {
        public final String field, fileName;
        public final File file;
        final int index;

        Upload(String field, String fileName, File file, int index) {
            this.field = field;
            this.fileName = fileName;
            this.file = file;
            this.index = index;
        }
    }

    public static class Req {
        public final String path;
        /** query + url-encoded form + multipart text parts + flat JSON body, first value each */
        public final Map<String, String> params = new LinkedHashMap<>();
        public final List<Upload> files = new ArrayList<>();
        /** the calling user's row (users or stores table), null without a known token */
        public Map<String, Object> user;

        Req(String path) {
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** the parameter, refused when missing or empty */
        public String need(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new Refused("缺少参数" + name);
            return v;
        }

        public List<Upload> files(String field) {
            List<Upload> out = new ArrayList<>();
            for (Upload u : files) if (u.field.equals(field)) out.add(u);
            return out;
        }
    }

    private static class Route {
        final boolean needsToken;
        final Handler handler;

        Route(boolean needsToken, Handler handler) {
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    public final Map<String, List<Map<String, Object>>> tables;
    public final Path storage;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public StubServer(int port) throws IOException {
        super("127.0.0.1", port);
        try (Reader in = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            tables = gson.fromJson(in, new TypeToken<LinkedHashMap<String, List<Map<String, Object>>>>() {}.getType());
        }
        storage = Files.createTempDirectory("stubserver-files");
        Files.write(storage.resolve("avatar.png"), png(48, 48, 0x4A90D9));
        // areas register here, one line each: XxxRoutes.register(this);
        AccountRoutes.register(this);
        StoreRoutes.register(this);
        BrokeRoutes.register(this);
        MtpbRoutes.register(this);
        FeedbackRoutes.register(this);
        WasteRoutes.register(this);
        SectionRoutes.register(this);
    }

    /** Starts a server on port (0 = a free one). Not named start: NanoHTTPD has start(int timeout). */
    public static StubServer launch(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.start(SOCKET_READ_TIMEOUT, true);
        return server;
    }

    /** Once the port is known, seed values "/files/..." become absolute URLs. */
    @Override
    public void start(int timeout, boolean daemon) throws IOException {
        super.start(timeout, daemon);
        for (List<Map<String, Object>> rows : tables.values())
            for (Map<String, Object> row : rows)
                for (Map.Entry<String, Object> e : row.entrySet())
                    if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("/files/"))
                        e.setValue(url() + e.getValue());
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public void route(String path, boolean needsToken, Handler handler) {
        if (routes.put(path, new Route(needsToken, handler)) != null)
            throw new IllegalStateException("route registered twice: " + path);
    }

    // ---- tokens ----

    public synchronized String issueToken(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    // ---- files ----

    /** Copies an upload into the storage folder under a fresh name; returns its absolute URL. */
    public String store(Upload upload) throws IOException {
        String name = upload.fileName == null ? "" : upload.fileName;
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 6 && name.indexOf('/', dot) < 0 ? name.substring(dot) : "";
        String fresh = UUID.randomUUID().toString().replace("-", "") + ext;
        Files.copy(upload.file.toPath(), storage.resolve(fresh));
        return url() + "/files/" + fresh;
    }

    // ---- SMS codes ----

    public synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        codeTimes.put(phone, System.currentTimeMillis());
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** Passes once for the last code sent to phone within 5 minutes; refused otherwise. */
    public synchronized void checkCode(String phone, String code) {
        String sent = codes.get(phone);
        if (sent == null || !sent.equals(code)) throw new Refused("验证码错误");
        if (System.currentTimeMillis() - codeTimes.get(phone) > CODE_LIFETIME) throw new Refused("验证码已过期");
        codes.remove(phone);
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    // ---- data ----

    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) tables.put(name, rows = new ArrayList<>());
        return rows;
    }

    /** Rows whose key holds value (compared as text). */
    public synchronized List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table))
            if (String.valueOf(row.get(key)).equals(String.valueOf(value))) out.add(row);
        return out;
    }

    public synchronized Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds row; when it has no idKey it gets the next number (as text) after the table's largest. */
    public synchronized Map<String, Object> insert(String table, String idKey, Map<String, Object> row) {
        if (row.get(idKey) == null) {
            long max = 0;
            for (Map<String, Object> r : table(table)) {
                try {
                    max = Math.max(max, Long.parseLong(String.valueOf(r.get(idKey))));
                } catch (NumberFormatException ignored) {
                }
            }
            row.put(idKey, String.valueOf(max + 1));
        }
        table(table).add(row);
        return row;
    }

    public Map<String, Object> insert(String table, Map<String, Object> row) {
        return insert(table, "id", row);
    }

    /** Page pageNum (from 1) of pageSize rows, as the app's lists ask; page 1 of 10 when not asked. */
    public List<Map<String, Object>> page(List<Map<String, Object>> rows, Req r) {
        int num = r.param("pageNum") == null ? 1 : Integer.parseInt(r.param("pageNum"));
        int size = r.param("pageSize") == null ? 10 : Integer.parseInt(r.param("pageSize"));
        int from = Math.min(rows.size(), Math.max(0, (num - 1) * size));
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** Current time as yyyy-MM-ddTHH:mm:ss. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    // ---- HTTP ----

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        try {
            Map<String, String> headers = session.getHeaders();
            String type = headers.get("content-type");
            if (type != null && !type.toLowerCase().contains("charset"))
                headers.put("content-type", type + "; charset=UTF-8"); // else text parts are read as ASCII
            Map<String, String> bodyFiles = new HashMap<>();
            session.parseBody(bodyFiles);
            if (path.startsWith("/files/")) return file(path.substring(7));
            Route route = routes.get(path);
            if (route == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no route " + path);

            Req req = new Req(path);
            Map<String, List<String>> parameters = session.getParameters();
            for (Map.Entry<String, List<String>> e : parameters.entrySet())
                if (!e.getValue().isEmpty()) req.params.put(e.getKey(), e.getValue().get(0));
            String body = bodyFiles.remove("postData");
            if (body != null && body.trim().startsWith("{"))
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    req.params.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            for (Map.Entry<String, String> e : bodyFiles.entrySet()) {
                // NanoHTTPD 2.3.1 keys the n-th file part (n > 0) as its name + n: imgs, imgs1, video2...
                // so a field name must not end in a digit
                String key = e.getKey(), field = key.replaceAll("\\d+$", "");
                List<String> names = parameters.get(key);
                int order = key.equals(field) ? 0 : Integer.parseInt(key.substring(field.length()));
                req.files.add(new Upload(field, names != null && !names.isEmpty() ? names.get(0) : key, new File(e.getValue()), order));
                req.params.remove(key);
            }
            req.files.sort(Comparator.comparingInt(u -> u.index));

            String auth = headers.get("authorization");
            if (auth != null) {
                synchronized (this) {
                    req.user = tokens.get((auth.startsWith(TOKEN_HEAD) ? auth.substring(TOKEN_HEAD.length()) : auth).trim());
                }
            }
            if (route.needsToken && req.user == null)
                return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "token missing or unknown");

            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                Object data;
                synchronized (this) {
                    data = route.handler.handle(req);
                }
                reply.put("code", "200");
                reply.put("message", "success");
                reply.put("data", data);
            } catch (Refused e) {
                reply.put("code", "500");
                reply.put("message", e.getMessage());
                reply.put("data", null);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", gson.toJson(reply));
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private Response file(String name) throws IOException {
        File f = storage.resolve(name).toFile();
        if (name.contains("/") || name.contains("..") || !f.isFile())
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no file " + name);
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(name), new FileInputStream(f), f.length());
    }

    /** A solid-colour RGB PNG, w x h. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", header.toByteArray());
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    public static void main(String[] args) throws Exception {
        StubServer server = launch(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + server.url());
        Thread.currentThread().join();
    }
}
