// Stand-in for the app's own REST API, which cannot be had: a small working replacement on the JDK's
// HTTP server. /api/* answers api_url, /recipe/* api_recipe_url, /img/* serves a placeholder PNG and
// /media/* a placeholder video. State is kept in memory, seeded from data.json (system property
// server.data). In-process: ApiServer.start(8765) ... stop(); as a process, main() listens on the
// system property server.port (default 8765).
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import org.json.*;

public class ApiServer {
    // Settings, read on every request: tests may change them at any time.
    public static volatile String version = System.getProperty("server.version", "8.221456");
    public static volatile boolean maintenance = Boolean.getBoolean("server.maintenance");
    public static volatile String token = "sk-yerel-8765";
    public static volatile int fortunePrice = 10;

    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mP4cug6SYhhVMOohuGrAQBCqI0f+j6/UQAAAABJRU5ErkJggg==");
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    static final List<String> PERIODS = Arrays.asList("gunluk", "haftalik", "aylik", "yillik");

    final HttpServer http;
    final String base;
    final JSONObject d;

    ApiServer(int port) throws Exception {
        d = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("server.data", "stubs/server/data.json"))), UTF_8));
        base = "http://localhost:" + port + "/";
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) throws Exception {
        return new ApiServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("ApiServer: " + start(Integer.getInteger("server.port", 8765)).base + "api/");
        Thread.currentThread().join();
    }

    void handle(HttpExchange x) throws IOException {
        int code = 200;
        String path = x.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1), auth = x.getRequestHeaders().getFirst("Authorization");
        Object r;
        try {
            String body = new String(x.getRequestBody().readAllBytes(), UTF_8).trim();
            JSONObject q = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
            params(q, x.getRequestURI().getRawQuery() + "&" + (q.length() > 0 ? "" : body));
            if (path.startsWith("/img/")) r = PNG;
            else if (path.startsWith("/media/")) r = MP4;
            else if (auth != null && !auth.equals(token) && !name.equals("GetSettings")) r = 401;
            else synchronized (this) {
                r = path.startsWith("/api/") ? api(name, q) : path.startsWith("/recipe/") ? recipe(name, q) : null;
            }
        } catch (Exception e) {
            r = 400;
        }
        if (r == null) r = 404;
        if (r instanceof Integer) code = (Integer) r;
        byte[] out = r == PNG || r == MP4 ? (byte[]) r : String.valueOf(r).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", r == PNG ? "image/png" : r == MP4 ? "video/mp4" : r instanceof JSONObject ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    Object api(String n, JSONObject q) throws JSONException {
        String mail = q.optString("user_email", q.optString("email", q.optString("usermail"))), t = q.optString("token");
        String id = q.optString("id", q.optString("type_id", q.optString("get_id", q.optString("question_id"))));
        JSONObject u = user(mail), o;
        JSONArray a = new JSONArray();
        switch (n) {
            case "GetSettings":
                return pick(d, "update_url", "update_type", "policy_last_update", "policy_text").put("version", version)
                        .put("is_maintenance", String.valueOf(maintenance)).put("oauth_sk", token);
            case "UserRegister":
                if (mail.isEmpty()) return status("Error");
                if (u == null) d.getJSONArray("users").put(u = new JSONObject().put("user_email", mail).put("fullname", q.optString("fullname"))
                        .put("profile_pic", q.optString("profile_pic")).put("user_type", "normal").put("is_banned", "false").put("credi_count", 0));
                return status(banned(u) ? "Banned" : "Success");
            case "UserInfo":
                return res("result", u == null ? nulls("user_email", "fullname", "profile_pic", "user_type", "is_banned", "credi_count")
                        : pick(u, "user_email", "fullname", "user_type", "is_banned", "credi_count").put("profile_pic", url(u.optString("profile_pic"))));
            case "CheckVIP":
                return res("result", new JSONObject().put("status", String.valueOf(u != null && !t.isEmpty() && t.equals(u.optString("vip_token")))));
            case "UserCheckPurchase":
                String sku = q.optString("is_sku");
                JSONArray used = d.getJSONArray("used_tokens");
                if (u == null) return status("Error");
                if (banned(u)) return status("Banned");
                if (t.isEmpty() || has(used, t)) return status("Failed");
                if (sku.equals("is_vip")) {
                    u.put("vip_token", t);
                    if (u.getString("user_type").matches("normal|dogrulanmis")) u.put("user_type", "vip");
                } else if (sku.matches("[1-5]0")) u.put("credi_count", u.getInt("credi_count") + Integer.parseInt(sku));
                else return status("Error");
                used.put(t);
                return status("Success");
            case "Discussions":
                for (JSONObject e : all("discussions"))
                    a.put(pick(e, "dis_title", "dis_content").put("dis_id", e.get("id")).put("dis_image", url("img/d" + e.get("id") + ".png"))
                            .put("dis_replies", String.valueOf(e.getJSONArray("replies").length())));
                return res("discussions", a.length() > 0 ? a : nulls("dis_id", "dis_title", "dis_image", "dis_content", "dis_replies"));
            case "Replies":
                o = find(q.optString("type"), id);
                for (JSONObject e : o == null ? new ArrayList<JSONObject>() : list(o.getJSONArray("replies"))) {
                    JSONObject w = user(e.getString("user_email"));
                    a.put(new JSONObject().put("reply_content", e.get("text")).put("user_fullname", w.get("fullname"))
                            .put("user_photo", url(w.getString("profile_pic"))).put("user_type", w.get("user_type")));
                }
                return res("replies", a.length() > 0 ? a : nulls("reply_content", "user_fullname", "user_photo", "user_type"));
            case "RepliesAdd":
                o = find(q.optString("type"), id);
                String text = q.optString("replies_content").trim();
                if (u == null || banned(u) || o == null || text.isEmpty()) return status("FAILED");
                o.getJSONArray("replies").put(new JSONObject().put("user_email", mail).put("text", text));
                return status("SUCCESS");
            case "Questions":
                List<JSONObject> l = all("questions");
                Collections.reverse(l);
                if (q.optString("type").equals("most_likes")) l.sort((x, y) -> y.optJSONArray("likes").length() - x.optJSONArray("likes").length());
                for (JSONObject e : l) a.put(question(e));
                return res("questions", a.length() > 0 ? a : nulls("ques_id", "ques_fullname", "ques_photo", "ques_utype", "ques_title",
                        "ques_content", "ques_likes", "ques_replies", "ques_date"));
            case "UserQuestion":
                o = find("questions", id);
                return res("result", o == null ? a : question(o));
            case "QuestionAdd":
                String title = q.optString("question_title").trim(), content = q.optString("question_content").trim();
                if (u == null || banned(u) || title.isEmpty() || content.isEmpty()) return status("FAILED");
                d.getJSONArray("questions").put(new JSONObject().put("id", next("questions")).put("user_email", mail).put("ques_title", title)
                        .put("ques_content", content).put("ques_date", today()).put("likes", new JSONArray()).put("replies", new JSONArray()));
                return status("SUCCESS");
            case "AddLike":
                o = find("questions", id);
                if (u == null || o == null) return status("FAILED");
                if (has(o.getJSONArray("likes"), mail)) return status("ALREADY LIKED");
                o.getJSONArray("likes").put(mail);
                return status("SUCCESS");
            case "Articles":
            case "Videos":
                String arr = n.toLowerCase();
                for (JSONObject e : all(arr))
                    if (e.getString("cat").equals(q.optString("cat")))
                        a.put(pick(e, "content_title").put("content_id", e.get("id")).put("content_img", url("img/" + arr.charAt(0) + e.get("id") + ".png")));
                return res("results", a);
            case "ArticlesDetail":
                o = find("articles", id);
                return res("result", o == null ? a : pick(o, "comment"));
            case "VideoDetail":
                o = find("videos", id);
                return res("result", o == null ? a : pick(o, "description").put("video", url("media/v" + id + ".mp4")));
            case "GetHoroscopes":
                JSONArray h = d.getJSONObject("horoscopes").optJSONArray(q.optString("horoscope"));
                int p = PERIODS.indexOf(q.optString("type"));
                return res("result", h == null || p < 0 ? a : new JSONObject().put("comment", h.getString(p)));
            case "Fortunes":
                for (JSONObject e : all("fortunes"))
                    if (e.getString("user_email").equals(mail)) a.put(pick(e, "fortune_content", "fortune_type", "fortune_date").put("fortune_id", e.get("id")));
                return res("results", a.length() > 0 ? a : nulls("fortune_id", "fortune_content", "fortune_type", "fortune_date"));
            case "FortuneADD":
                String kind = q.optString("fortune_type");
                for (String k : new String[]{"image", "image2", "image3"}) if (!q.optString(k).isEmpty()) a.put(q.optString(k));
                if (u == null) return "Kullanıcı bulunamadı.";
                if (banned(u)) return "Hesabınız engellenmiştir.";
                if (q.optString("image").isEmpty() || !kind.matches("coffee|hand")) return "Fotoğraf seçilmedi.";
                int credits = u.getInt("credi_count") - fortunePrice;
                if (credits < 0) return "Yetersiz kredi: bir fal " + fortunePrice + " kredi.";
                u.put("credi_count", credits);
                d.getJSONArray("fortunes").put(new JSONObject().put("id", next("fortunes")).put("user_email", mail).put("fortune_type", kind).put("fortune_date", today()).put("photos", a));
                return "Falınız alındı (" + a.length() + " fotoğraf). Kalan kredi: " + credits;
        }
        return null;
    }

    Object recipe(String n, JSONObject q) throws JSONException {
        JSONObject p = find("posts", q.optString("post_id"));
        JSONArray a = new JSONArray();
        switch (n) {
            case "Categories":
                for (JSONObject e : all("categories"))
                    a.put(pick(e, "cat_title").put("cat_id", e.get("id")).put("cat_image", url("img/c" + e.get("id") + ".png")));
                return res("results", a);
            case "RecentPosts":
            case "CategoryPosts":
                List<JSONObject> l = all("posts");
                Collections.reverse(l);
                for (JSONObject e : l)
                    if (n.equals("RecentPosts") || e.getString("cat_id").equals(q.optString("cat_id"))) a.put(post(e, "post_desc"));
                return res("results", a);
            case "Post":
                return res("results", p == null ? a : post(p, "post_content", "post_author").put("post_comment_count", String.valueOf(p.getJSONArray("comments").length())));
            case "Comments":
                return new JSONObject().put("comments", p == null ? a : p.getJSONArray("comments"));
            case "AddComment":
                String name = q.optString("commenter_name").trim(), mail = q.optString("commenter_email").trim(), text = q.optString("commenter_comment").trim();
                if (p == null || name.isEmpty() || mail.isEmpty() || text.isEmpty()) return 400;
                p.getJSONArray("comments").put(new JSONObject().put("comment_author", name).put("comment_author_email", mail).put("comment_content", text));
                return status("SUCCESS");
        }
        return null;
    }

    JSONObject question(JSONObject e) throws JSONException {
        JSONObject w = user(e.getString("user_email"));
        return pick(e, "ques_title", "ques_content", "ques_date").put("ques_id", e.get("id")).put("ques_fullname", w.get("fullname"))
                .put("ques_photo", url(w.getString("profile_pic"))).put("ques_utype", w.get("user_type"))
                .put("ques_likes", String.valueOf(e.getJSONArray("likes").length())).put("ques_replies", String.valueOf(e.getJSONArray("replies").length()));
    }

    JSONObject post(JSONObject e, String... keys) throws JSONException {
        return pick(e, keys).put("post_id", e.get("id")).put("post_title", e.get("post_title")).put("post_image", url("img/p" + e.get("id") + ".png"));
    }

    JSONObject user(String mail) throws JSONException {
        for (JSONObject e : all("users")) if (e.getString("user_email").equalsIgnoreCase(mail)) return e;
        return null;
    }

    JSONObject find(String arr, String id) throws JSONException {
        for (JSONObject e : all(arr)) if (id.equals(e.optString("id"))) return e;
        return null;
    }

    List<JSONObject> all(String arr) throws JSONException {
        return list(d.optJSONArray(arr));
    }

    String next(String arr) throws JSONException {
        return String.valueOf(all(arr).size() + 1);
    }

    String url(String s) {
        return s.isEmpty() || s.startsWith("http") ? s : base + s;
    }

    static boolean banned(JSONObject u) {
        return u.optString("is_banned").equals("true");
    }

    static boolean has(JSONArray a, String s) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equalsIgnoreCase(s)) return true;
        return false;
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    // Copies the keys; a missing or null value becomes JSON null, which the app reads as "null".
    static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) r.put(k, o.isNull(k) ? JSONObject.NULL : o.get(k));
        return r;
    }

    // The placeholder row the app checks for when there is nothing to show.
    static JSONObject nulls(String... keys) throws JSONException {
        return pick(new JSONObject(), keys);
    }

    static JSONObject res(String key, Object v) throws JSONException {
        return new JSONObject().put(key, v instanceof JSONArray ? v : new JSONArray().put(v));
    }

    static JSONObject status(String s) throws JSONException {
        return new JSONObject().put("status", s);
    }

    static String today() {
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    }

    static void params(JSONObject r, String s) throws JSONException {
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }
}
