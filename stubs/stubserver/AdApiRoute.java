/*
 * Stand-in for the in-house ad server of com.valdarix.api: /dbtapi/config answers the ad config,
 * /dbtapi/ad?positionType=..&apiId=.. the ads of that position type, marked with the position type
 * and apiId asked for, /dbtapi/track takes a tracking hit. The config and the ads are the files under
 * stubs/server-data/dbtapi/, with {server} set to this server's address; the config's zips and the
 * media are plain files of stubs/server-data/dbtres. A position type with no file answers status
 * "fail".
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

final class AdApiRoute implements StubServer.Route {

    @Override
    public StubServer.Reply handle(StubServer.Hit hit) throws IOException {
        if (hit.path.equals("/dbtapi/track")) {
            return StubServer.Reply.json("{\"status\":\"success\"}");
        }
        if (hit.path.equals("/dbtapi/config")) {
            return StubServer.Reply.json(read("dbtapi/config.json"));
        }
        if (hit.path.equals("/dbtapi/ad")) {
            Map<String, String> query = new HashMap<>();
            for (String pair : hit.query.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String positionType = query.get("positionType");
            if (positionType == null || !new File(StubServer.DATA, "dbtapi/ad/" + positionType + ".json").isFile()) {
                return StubServer.Reply.json("{\"status\":\"fail\",\"msg\":\"no ad of " + positionType + "\"}");
            }
            JsonObject answer = JsonParser.parseString(read("dbtapi/ad/" + positionType + ".json")).getAsJsonObject();
            answer.addProperty("positionType", positionType);
            answer.addProperty("apiId", Integer.parseInt(query.get("apiId")));
            return StubServer.Reply.json(answer.toString());
        }
        return new StubServer.Reply(404, "text/plain", ("no " + hit.path).getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(StubServer.DATA, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{server}", StubServer.serverUrl());
    }
}
