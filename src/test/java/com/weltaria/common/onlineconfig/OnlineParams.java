package com.weltaria.common.onlineconfig;

import org.json.JSONObject;

import stubserver.StubServer;

/** Test helper: the stand-in server hands the app the online parameters a test needs. */
public class OnlineParams {

    /** Serves these key/value pairs as the online parameters and waits until the app has them. */
    public static void set(String... keyValues) throws Exception {
        JSONObject params = new JSONObject();
        // Keys sit at even indexes and each value at the next one. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        StubServer.start();
        StubServer.serve("/onlineconfig/params.json", new JSONObject().put("params", params).toString());
        fetchUntil(keyValues);
    }

    /** Back to the server's own parameter file. */
    public static void clear() throws Exception {
        StubServer.reset();
        // After a reset the server's own file applies again; wait until its ShowPolicy reads "1".
        fetchUntil("ShowPolicy", "1");
    }

    private static void fetchUntil(String... keyValues) throws Exception {
        DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
        // One 10 s deadline is shared by all pairs. On timeout it returns without failing and
        // leaves the caller's assertions to report it.
        long deadline = System.currentTimeMillis() + 10000;
        for (int i = 0; i < keyValues.length; i += 2) {
            while (!keyValues[i + 1].equals(DBTOnlineConfigAgent.getConfigParams(keyValues[i]))
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
        }
    }
}
