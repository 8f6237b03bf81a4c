/*
 * Stand-in for the order verification server (/pay/verify, registered in StubServer.start()). It
 * reads the form that DBTVerifyNetUtil posts (apiVer and ENCODE_DATA, the order's fields as
 * k=v&... encoded by the UserAppEnv stand-in) and asks the pay platform stand-in whether the
 * platform order was paid for that product: code "0000" if so, else it refuses ("1001"), as it does
 * a form it can't read. PayManagerCom posts each order that the platform reports paid. The real
 * server encrypts its reply with the AES key that the app holds; the app's key is a placeholder and
 * the stand-in has none, so it answers in plain JSON, which the app can't read: every paid order ends
 * VERIFY_FAILED with the server-error reason (ErrorCode.SERVER_ERR), "0000" included.
 */
package stubserver;

import payplatform.PayPlatform;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class OrderVerifyRoute implements StubServer.Route {

    @Override
    public StubServer.Reply handle(StubServer.Hit hit) {
        Map<String, String> form = fields(hit.body, true);
        String data = form.get("ENCODE_DATA");
        if (data != null) {
            try {
                Map<String, String> order = fields(new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8), false);
                if (PayPlatform.isPaid(order.get("pltOrderNum"), order.get("productId"))) {
                    return StubServer.Reply.json("{\"code\":\"0000\",\"msg\":\"verified\"}");
                }
            } catch (IllegalArgumentException e) {
                // not the stand-in encoder's data: refused below
            }
        }
        return StubServer.Reply.json("{\"code\":\"1001\",\"msg\":\"order not verified\"}");
    }

    static Map<String, String> fields(String text, boolean urlEncoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                fields.put(pair.substring(0, eq), urlEncoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
            }
        }
        return fields;
    }
}
