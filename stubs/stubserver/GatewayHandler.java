// Stand-in for the card-payment gateways (Shenzhoufu and Yeepay) that the platform server's card
// orders point at. It knows no card, so it refuses every card order (101: wrong card number or password).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GatewayHandler implements HttpHandler {
    public static final String SZF_HOST = "szf.gateway.pay.example";
    public static final String YEEPAY_HOST = "yeepay.gateway.pay.example";
    public static final String[] HOSTS = {SZF_HOST, YEEPAY_HOST};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", 101).put("orderno", p.get("orderno")).put("msg", "refused");
        } catch (Exception ignored) {
        }
        byte[] out = answer.toString().getBytes("UTF-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        String all = (query == null ? "" : query) + "&" + body.toString("UTF-8");
        Map<String, String> p = new HashMap<String, String>();
        for (String kv : all.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }
}
