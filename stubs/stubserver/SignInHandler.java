// Stand-in for the third-party sign-in services (iAround, Sina Weibo, Tencent QQ Connect): OAuth
// authorize pages that hand out tokens for the seeded accounts, QQ's openid lookup, and user info.
// The platform stand-in's third-party logins accept only the tokens handed out here.
package stubserver;

import com.cw.platform.login.IAroundApi;
import com.cw.platform.login.QQApi;
import com.cw.platform.login.WeiboApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInHandler implements HttpHandler {
    static final String IAROUND_API = "api.iaround.com";
    static final String IAROUND_WWW = "www.iaround.com";
    static final String WEIBO_API = "api.weibo.com";
    static final String QQ_GRAPH = "graph.qq.com";
    public static final String[] HOSTS = {IAROUND_API, IAROUND_WWW, WEIBO_API, QQ_GRAPH};

    static final long EXPIRES_IN = 30L * 24 * 3600;

    /** host → account → {password, user id (openid / uid), nickname} */
    static final Map<String, Map<String, String[]>> ACCOUNTS = new HashMap<String, Map<String, String[]>>();
    /** access token → {host, user id, expiry in ms} */
    static final Map<String, Object[]> TOKENS = new ConcurrentHashMap<String, Object[]>();

    static {
        seed(IAROUND_API, "iaround_user", "123456", "IA0000000001", "遇见玩家");
        seed(WEIBO_API, "weibo_user", "123456", "1900000001", "微博玩家");
        seed(QQ_GRAPH, "10001", "123456", "QQ0000000000000000000000000001", "QQ玩家");
    }

    private static void seed(String host, String account, String pwd, String id, String nickname) {
        Map<String, String[]> m = new HashMap<String, String[]>();
        m.put(account, new String[] {pwd, id, nickname});
        ACCOUNTS.put(host, m);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StubServer.query(ex.getRequestURI().getRawQuery());
        try {
            if (IAROUND_WWW.equals(host)) {
                send(ex, 200, "text/html", "<html><body>授权完成</body></html>");
            } else if (path.endsWith("/authorize")) {
                authorize(ex, host, p);
            } else if (IAROUND_API.equals(host) && path.equals("/user/info")) {
                Object[] t = token(IAROUND_API, p.get("access_token"));
                JSONObject j = new JSONObject();
                if (t == null || !t[1].equals(p.get("openid"))) {
                    j.put("status", IAroundApi.TOKEN_INVALID).put("error_description", "access_token无效或已过期");
                } else {
                    j.put("status", 200).put("user", new JSONObject().put("openid", t[1]).put("nickname", nickname(host, (String) t[1])));
                }
                send(ex, 200, "application/json", j.toString());
            } else if (WEIBO_API.equals(host) && path.equals("/2/users/show.json")) {
                Object[] t = token(WEIBO_API, p.get("access_token"));
                // Sina Weibo's users/show returns any user named by uid once the token is valid,
                // but this stub answers only for the token's own uid and gives
                // invalid_access_token for any other uid.
                if (t == null || !t[1].equals(p.get("uid"))) {
                    send(ex, 400, "application/json", new JSONObject().put("error", "invalid_access_token")
                            .put("error_code", 21332).put("request", path).toString());
                } else {
                    send(ex, 200, "application/json", new JSONObject().put("id", Long.parseLong((String) t[1]))
                            .put("screen_name", nickname(host, (String) t[1])).toString());
                }
            } else if (QQ_GRAPH.equals(host) && path.equals("/oauth2.0/me")) {
                Object[] t = token(QQ_GRAPH, p.get("access_token"));
                JSONObject j = t == null
                        ? new JSONObject().put("error", 100016).put("error_description", "access token check failed")
                        : new JSONObject().put("client_id", QQApi.APP_ID).put("openid", t[1]);
                send(ex, 200, "text/plain", "callback( " + j + " );");
            } else if (QQ_GRAPH.equals(host) && path.equals("/user/get_user_info")) {
                Object[] t = token(QQ_GRAPH, p.get("access_token"));
                JSONObject j = t == null || !t[1].equals(p.get("openid")) || !QQApi.APP_ID.equals(p.get("oauth_consumer_key"))
                        ? new JSONObject().put("ret", 100016).put("msg", "access token check failed")
                        : new JSONObject().put("ret", 0).put("msg", "").put("nickname", nickname(host, (String) t[1]));
                send(ex, 200, "application/json", j.toString());
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    /** Implicit-grant authorize: a sign-in form, then a redirect carrying the token (or the error). */
    private void authorize(HttpExchange ex, String host, Map<String, String> p) throws IOException {
        String clientId = IAROUND_API.equals(host) ? IAroundApi.APP_KEY : WEIBO_API.equals(host) ? WeiboApi.APP_KEY : QQApi.APP_ID;
        String redirect = p.get("redirect_uri");
        if (!clientId.equals(p.get("client_id")) || redirect == null) {
            send(ex, 400, "text/plain", "invalid client_id or redirect_uri");
            return;
        }
        String account = p.get("account");
        if (account == null) {
            send(ex, 200, "text/html", form(ex.getRequestURI().getPath(), p, ""));
            return;
        }
        String[] user = ACCOUNTS.get(host).get(account);
        if (user == null || !user[0].equals(p.get("password"))) {
            if (IAROUND_API.equals(host)) {
                redirect(ex, redirect + "?error=access_denied&error_description=" + "invalid_account_or_password"
                        + "&state=" + enc(p.get("state")));
            } else {
                send(ex, 200, "text/html", form(ex.getRequestURI().getPath(), p, "账号或密码错误"));
            }
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, new Object[] {host, user[1], System.currentTimeMillis() + EXPIRES_IN * 1000});
        if (IAROUND_API.equals(host)) {
            redirect(ex, redirect + "?openid=" + user[1] + "&access_token=" + token + "&expires_in=" + EXPIRES_IN
                    + "&state=" + enc(p.get("state")));
        } else if (WEIBO_API.equals(host)) {
            redirect(ex, redirect + "#access_token=" + token + "&expires_in=" + EXPIRES_IN + "&uid=" + user[1]);
        } else {
            redirect(ex, redirect + "#access_token=" + token + "&expires_in=" + EXPIRES_IN);
        }
    }

    /** An unexpired token issued on host: {host, user id, expiry in ms}, else null. */
    static Object[] token(String host, String token) {
        Object[] t = token == null ? null : TOKENS.get(token);
        return t != null && t[0].equals(host) && (Long) t[2] > System.currentTimeMillis() ? t : null;
    }

    private static String nickname(String host, String id) {
        for (String[] u : ACCOUNTS.get(host).values()) {
            if (u[1].equals(id)) {
                return u[2];
            }
        }
        return "";
    }

    private static String form(String path, Map<String, String> p, String error) {
        StringBuilder sb = new StringBuilder("<html><body><p>").append(error).append("</p><form method=\"get\" action=\"")
                .append(path).append("\">");
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!"account".equals(e.getKey()) && !"password".equals(e.getKey())) {
                sb.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"")
                        .append(e.getValue().replace("\"", "&quot;")).append("\"/>");
            }
        }
        return sb.append("账号<input name=\"account\"/>密码<input name=\"password\" type=\"password\"/>")
                .append("<input type=\"submit\" value=\"授权并登录\"/></form></body></html>").toString();
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] out = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
