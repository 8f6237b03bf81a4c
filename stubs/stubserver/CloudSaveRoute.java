/*
 * Stand-in for the cloud-save server (/cloudsave/<action>), which com.weltaria.common.login.
 * SyncInfoManagerImp posts JSON to: "login" {"deviceId"} gives the user id kept for the device (a
 * new one for a device it has not seen), "upload" {"uid","data"} keeps the data for the user,
 * "download" {"uid"} gives it back ("" when nothing is kept). Answers are {"code":0,...}, or
 * {"code":1,"msg":...} for a request without the field it needs or an unknown action.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class CloudSaveRoute implements StubServer.Route {

    private final Map<String, String> uids = new ConcurrentHashMap<>();
    private final Map<String, String> saves = new ConcurrentHashMap<>();

    @Override
    public StubServer.Reply handle(StubServer.Hit hit) {
        JsonObject request;
        try {
            request = JsonParser.parseString(hit.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return refuse("not a JSON object");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        String action = hit.path.substring(hit.path.lastIndexOf('/') + 1);
        if ("login".equals(action)) {
            String device = field(request, "deviceId");
            String uid = device == null || device.isEmpty() ? newUid() : uids.computeIfAbsent(device, d -> newUid());
            reply.addProperty("uid", uid);
        } else if ("upload".equals(action) || "download".equals(action)) {
            String uid = field(request, "uid");
            if (uid == null || uid.isEmpty()) {
                return refuse("uid required");
            }
            if ("upload".equals(action)) {
                String data = field(request, "data");
                saves.put(uid, data == null ? "" : data);
            } else {
                reply.addProperty("data", saves.getOrDefault(uid, ""));
            }
        } else {
            return refuse("unknown action " + action);
        }
        return StubServer.Reply.json(reply.toString());
    }

    private static String field(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static StubServer.Reply refuse(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("msg", msg);
        return StubServer.Reply.json(reply.toString());
    }
}
