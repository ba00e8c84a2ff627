// Stand-in for the card-payment gateways (Shenzhoufu and Yeepay) that the platform server's card
// orders point at. It knows no card, so it refuses every card order (101: wrong card number or password).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class GatewayHandler implements HttpHandler {
    public static final String SZF_HOST = "szf.gateway.pay.example";
    public static final String YEEPAY_HOST = "yeepay.gateway.pay.example";
    public static final String[] HOSTS = {SZF_HOST, YEEPAY_HOST};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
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
}
