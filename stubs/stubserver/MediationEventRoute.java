/*
 * Stand-in for the mediation server's metrics route (/helium/v1/event/<event>): it takes the metrics
 * that com.chartboost.heliumsdk posts, {"metrics": [...]}, and answers how many it received; a body
 * that is not such an object is refused with 400.
 */
package stubserver;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

final class MediationEventRoute implements StubServer.Route {

    @Override
    public StubServer.Reply handle(StubServer.Hit hit) {
        try {
            int received = JsonParser.parseString(hit.body).getAsJsonObject().getAsJsonArray("metrics").size();
            return StubServer.Reply.json("{\"received\":" + received + "}");
        } catch (RuntimeException e) {
            return new StubServer.Reply(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
}
