// Stand-in for the ads server of the ads/push SDK (com.solravo.sdk.core.SdkManager): app config with
// feature flags, pushes, show/click reports, logos and APK downloads, from the apps and ads seeded here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class AdsHandler implements HttpHandler {
    public static final String HOST = "ads.sdk.platform.example";
    public static final String[] HOSTS = {HOST};
    static final String BASE = "http://" + HOST + "/";

    /** Ads app id → {sign key, feature flags (bit n = feature n; 6 = push)}. */
    static final Map<String, Object[]> APPS = new ConcurrentHashMap<String, Object[]>();
    /** Advertised apps: id → {name, description, package}. */
    static final Map<Integer, String[]> ADS = Collections.synchronizedMap(new LinkedHashMap<Integer, String[]>());
    /** Device → ids of the ads whose push it reported shown. */
    static final Map<String, Set<Integer>> SHOWN = new ConcurrentHashMap<String, Set<Integer>>();
    /** Reports received, as "device event adId". */
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());

    static {
        APPS.put("1001", new Object[] {"cwadskey1001", 1 << 6});
        ADS.put(1, new String[] {"星际战场", "热血星际策略对战", "com.example.ads.starwar"});
        ADS.put(2, new String[] {"欢乐消除", "轻松好玩的消除游戏", "com.example.ads.match"});
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/logo/")) {
                send(ex, 200, "image/png", logo(id(path)));
            } else if (path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(id(path)));
            } else if (path.startsWith("/api/")) {
                send(ex, 200, "application/json", api(path.substring(5), StubServer.params(ex)).toString().getBytes("UTF-8"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (IllegalArgumentException e) {
            send(ex, 404, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private JSONObject api(String call, Map<String, String> p) throws Exception {
        Object[] app = APPS.get(String.valueOf(p.get("app_id")));
        if (app == null) {
            return answer(404, "unknown app", null);
        }
        TreeMap<String, String> signed = new TreeMap<String, String>(p);
        signed.remove("sign");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(plain + (String) app[0]).equals(p.get("sign"))) {
            return answer(403, "sign error", null);
        }
        String device = String.valueOf(p.get("device"));
        if ("init".equals(call)) {
            JSONArray ads = new JSONArray();
            synchronized (ADS) {
                for (Integer id : ADS.keySet()) {
                    ads.put(item(id));
                }
            }
            return answer(200, "ok", new JSONObject().put("features", app[1]).put("ads", ads));
        } else if ("push".equals(call)) {
            Set<Integer> shown = SHOWN.get(device);
            synchronized (ADS) {
                for (Integer id : ADS.keySet()) {
                    if (shown == null || !shown.contains(id)) {
                        return answer(200, "ok", item(id).put("notify_interval", "1".equals(p.get("dev_mode")) ? 5 : 60));
                    }
                }
            }
            return answer(200, "none", null);
        } else if ("report".equals(call)) {
            int id = Integer.parseInt(String.valueOf(p.get("ad_id")));
            String event = p.get("event");
            if (!ADS.containsKey(id) || !("show".equals(event) || "click".equals(event))) {
                return answer(400, "bad report", null);
            }
            if ("show".equals(event)) {
                SHOWN.putIfAbsent(device, Collections.synchronizedSet(new HashSet<Integer>()));
                SHOWN.get(device).add(id);
            }
            REPORTS.add(device + " " + event + " " + id);
            return answer(200, "ok", null);
        }
        return answer(404, "unknown call", null);
    }

    private static JSONObject item(int id) throws Exception {
        String[] ad = ADS.get(id);
        return new JSONObject().put("id", id).put("app_name", ad[0]).put("app_describe", ad[1])
                .put("package_name", ad[2]).put("app_logo_url", BASE + "logo/" + id + ".png")
                .put("download_url", BASE + "download/" + id + ".apk");
    }

    private static JSONObject answer(int status, String msg, JSONObject data) throws Exception {
        JSONObject o = new JSONObject().put("status", status).put("msg", msg);
        return data == null ? o : o.put("data", data);
    }

    /** "/logo/2.png" → 2, when it names a seeded ad. */
    private static int id(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            int id = Integer.parseInt(name.substring(0, name.indexOf('.')));
            if (ADS.containsKey(id)) {
                return id;
            }
        } catch (Exception ignored) {
        }
        throw new IllegalArgumentException("no such ad: " + path);
    }

    /** A 48x48 square in a colour of the ad's id. */
    private static byte[] logo(int id) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(id * 0.37f, 0.7f, 0.9f));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /** A zip (APK) naming the ad's package. */
    private static byte[] apk(int id) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bos);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(("<manifest package=\"" + ADS.get(id)[2] + "\"/>").getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bos.toByteArray();
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
