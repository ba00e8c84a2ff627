// Stand-in for the sharing services: Sina Weibo OAuth (authorize page, code → access_token) and
// status posting, and Tencent Weibo t/add_multi; answers from the apps, users and tokens seeded or issued here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareHandler implements HttpHandler {
    public static final String SINA_HOST = "api.weibo.share.example";
    public static final String TENCENT_HOST = "open.t.share.example";
    public static final String[] HOSTS = {SINA_HOST, TENCENT_HOST};

    /** Sina apps: app key → {secret, redirect URL}. */
    static final Map<String, String[]> SINA_APPS = new ConcurrentHashMap<String, String[]>();
    /** Sina users: login → {password, uid}. */
    static final Map<String, String[]> SINA_USERS = new ConcurrentHashMap<String, String[]>();
    /** Issued codes, single use: code → {uid, app key, redirect URL}. */
    static final Map<String, String[]> CODES = new ConcurrentHashMap<String, String[]>();
    /** Sina tokens: token → {uid, expiry ms}. */
    static final Map<String, Object[]> SINA_TOKENS = new ConcurrentHashMap<String, Object[]>();
    /** Tencent: app (client id) and token → openid. */
    static final Map<String, Boolean> TENCENT_APPS = new ConcurrentHashMap<String, Boolean>();
    static final Map<String, String> TENCENT_TOKENS = new ConcurrentHashMap<String, String>();
    /** Everything posted: site, user, text, pic (byte count for Sina, URL for Tencent). */
    public static final List<Map<String, String>> POSTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    static final long SINA_EXPIRES_IN = 7 * 24 * 3600;

    static {
        SINA_APPS.put("cwshare1001", new String[] {"cwsharesecret1001", "http://share.callback.example/sina"});
        SINA_USERS.put("cwtester", new String[] {"cw123456", "2001001"});
        TENCENT_APPS.put("801001001", true);
        TENCENT_TOKENS.put("tq-token-1001", "tq-openid-1001");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        String path = ex.getRequestURI().getPath();
        try {
            if (host.startsWith(TENCENT_HOST) && path.equals("/api/t/add_multi")) {
                json(ex, 200, tencentAdd(StubServer.params(ex)));
            } else if (path.equals("/oauth2/authorize")) {
                authorize(ex, StubServer.params(ex));
            } else if (path.equals("/oauth2/access_token")) {
                accessToken(ex, StubServer.params(ex));
            } else if (path.equals("/2/statuses/update.json")) {
                status(ex, StubServer.params(ex), null);
            } else if (path.equals("/2/statuses/upload.json")) {
                Map<String, byte[]> parts = multipart(ex);
                Map<String, String> p = new HashMap<String, String>();
                for (Map.Entry<String, byte[]> e : parts.entrySet()) {
                    p.put(e.getKey(), new String(e.getValue(), "UTF-8"));
                }
                status(ex, p, parts.get("pic"));
            } else {
                json(ex, 404, new JSONObject().put("error", "not found"));
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** GET: the sign-in form; POST: checks the user and redirects with a code, or shows the form again. */
    private void authorize(HttpExchange ex, Map<String, String> p) throws Exception {
        String key = String.valueOf(p.get("client_id"));
        String redirect = String.valueOf(p.get("redirect_uri"));
        String[] app = SINA_APPS.get(key);
        if (app == null || !app[1].equals(redirect)) {
            json(ex, 400, new JSONObject().put("error", "redirect_uri_mismatch").put("error_code", 21322));
            return;
        }
        String error = "";
        if ("POST".equals(ex.getRequestMethod())) {
            String[] user = SINA_USERS.get(String.valueOf(p.get("userId")));
            if (user != null && user[0].equals(p.get("passwd"))) {
                String code = UUID.randomUUID().toString().replace("-", "");
                CODES.put(code, new String[] {user[1], key, redirect});
                ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            }
            error = "<p>用户名或密码错误</p>";
        }
        String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>新浪微博登录授权</h3>" + error
                + "<form method=\"post\" action=\"/oauth2/authorize\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + key + "\"/>"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect + "\"/>"
                + "<input name=\"userId\" placeholder=\"帐号\"/><input type=\"password\" name=\"passwd\" placeholder=\"密码\"/>"
                + "<input type=\"submit\" value=\"授权\"/></form></body></html>";
        AdsHandler.send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    private void accessToken(HttpExchange ex, Map<String, String> p) throws Exception {
        String[] app = SINA_APPS.get(String.valueOf(p.get("client_id")));
        String[] code = CODES.remove(String.valueOf(p.get("code")));
        if (app == null || !app[0].equals(p.get("client_secret")) || !"authorization_code".equals(p.get("grant_type"))
                || code == null || !code[1].equals(p.get("client_id")) || !code[2].equals(p.get("redirect_uri"))) {
            json(ex, 400, new JSONObject().put("error", "invalid_grant").put("error_code", 21325));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        SINA_TOKENS.put(token, new Object[] {code[0], System.currentTimeMillis() + SINA_EXPIRES_IN * 1000});
        json(ex, 200, new JSONObject().put("access_token", token).put("expires_in", SINA_EXPIRES_IN).put("uid", code[0]));
    }

    /** statuses/update (pic null) and statuses/upload. */
    private void status(HttpExchange ex, Map<String, String> p, byte[] pic) throws Exception {
        Object[] token = SINA_TOKENS.get(String.valueOf(p.get("access_token")));
        if (token == null || (Long) token[1] < System.currentTimeMillis()) {
            json(ex, 401, new JSONObject().put("error", "invalid_access_token").put("error_code", 21332));
            return;
        }
        String text = p.get("status");
        // Only blank text or an empty picture is rejected here; Sina Weibo also refuses status
        // text longer than 140 characters, which this stub accepts at any length.
        if (text == null || text.trim().length() == 0 || (pic != null && pic.length == 0)) {
            json(ex, 400, new JSONObject().put("error", text == null || text.trim().length() == 0 ? "content is null" : "pic is empty"));
            return;
        }
        int id = post("sina", (String) token[0], text, pic == null ? null : String.valueOf(pic.length));
        json(ex, 200, new JSONObject().put("id", id).put("text", text).put("uid", token[0]));
    }

    private JSONObject tencentAdd(Map<String, String> p) throws Exception {
        String openid = TENCENT_TOKENS.get(String.valueOf(p.get("access_token")));
        if (!TENCENT_APPS.containsKey(String.valueOf(p.get("oauth_consumer_key"))) || openid == null || !openid.equals(p.get("openid"))) {
            return new JSONObject().put("ret", 3).put("errcode", 1).put("msg", "授权无效或已过期");
        }
        String text = p.get("content");
        if (text == null || text.trim().length() == 0) {
            return new JSONObject().put("ret", 1).put("errcode", 1).put("msg", "内容为空");
        }
        // Tencent Weibo downloads the image named by pic_url, while this stub only records the URL
        // as text and never fetches it.
        int id = post("tencent", openid, text, p.get("pic_url"));
        return new JSONObject().put("ret", 0).put("errcode", 0).put("msg", "ok").put("data", new JSONObject().put("id", id));
    }

    private static int post(String site, String user, String text, String pic) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("site", site);
        m.put("user", user);
        m.put("text", text);
        m.put("pic", pic);
        synchronized (POSTS) {
            POSTS.add(m);
            // The id is the new size of POSTS, so posts on either site are numbered 1, 2, 3 in
            // arrival order, unlike the large ids that Sina and Tencent assign.
            return POSTS.size();
        }
    }

    /** multipart/form-data parts by name. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) {
            return parts;
        }
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            bos.write(buf, 0, n);
        }
        String body = bos.toString("ISO-8859-1");
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find() && part.endsWith("\r\n")) {
                parts.put(m.group(1), part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1"));
            }
        }
        return parts;
    }

    private static void json(HttpExchange ex, int code, JSONObject o) throws IOException {
        AdsHandler.send(ex, code, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
    }
}
