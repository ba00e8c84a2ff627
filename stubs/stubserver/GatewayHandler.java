// Stand-in for the card-payment gateways (Shenzhoufu and Yeepay) that the platform server's card
// orders point at. Cards live in this in-memory table; none holds money unless a test adds one.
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
import java.util.concurrent.ConcurrentHashMap;

public class GatewayHandler implements HttpHandler {
    public static final String SZF_HOST = "szf.gateway.pay.example";
    public static final String YEEPAY_HOST = "yeepay.gateway.pay.example";
    public static final String[] HOSTS = {SZF_HOST, YEEPAY_HOST};

    /** card number → {password, balance in yuan}; used cards are removed. */
    static final Map<String, Object[]> CARDS = new ConcurrentHashMap<String, Object[]>();

    /** For tests: a card that holds money. */
    public static void addCard(String cardNo, String cardPwd, int balance) {
        CARDS.put(cardNo, new Object[] {cardPwd, balance});
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        boolean szf = SZF_HOST.equals(ex.getRequestHeaders().getFirst("Host"));
        Object[] card = CARDS.get(String.valueOf(p.get("cardno")));
        int amount = p.get("amount") == null ? 0 : (int) Double.parseDouble(p.get("amount"));
        int code;
        if (card == null || !card[0].equals(p.get("cardpwd"))) {
            code = 101;
        } else if ((Integer) card[1] < amount) {
            code = 102;
        } else if ((Integer) card[1] != amount) {
            code = 104;
        } else {
            CARDS.remove(p.get("cardno"));
            code = szf ? 200 : 1;
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", code).put("orderno", p.get("orderno")).put("msg", code == 200 || code == 1 ? "ok" : "refused");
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
