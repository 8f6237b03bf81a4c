/*
 * Builds, once per process, a table of network hosts from the bundled urlGroup.json asset,
 * decrypting it first when it does not look like plain JSON. The constructor runs loadHostConfig
 * and then loadLocalConfig inside one try block, so a failure parsing the asset skips the stored
 * disaster-recovery config. hosts maps a section key ("sdk", each game_key, "game_cdn") to entries
 * keyed by biz plus a suffix such as _domain, _accelerate or _ip.
 */
package net.obnelia;

import android.text.TextUtils;

import com.valdarix.api.utils.Logger;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostConfig {

    private HashMap<String, Map<String, String>> hosts;
    private String group;
    private static volatile HostConfig instance;
    private static String LOG_TAG = "COM-NetHost";
    private static String DECRYPT_KEY = "REPLACE_WITH_KEY";

    private HostConfig() {
        //1.检索本地包含host的config配置
        try {
            loadHostConfig();
            //2.检索是否存在本地缓存的config，如果存在则加载本地缓存的
            loadLocalConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each entry, biz forms the key prefix, so {"biz":"login","domain":"d","ip":"i"} adds
     * login_domain=d and login_ip=i. An empty accelerate value is skipped, while empty domain or
     * ip values are kept, and a missing biz throws JSONException.
     */
    private void parseDomains(JSONArray domains, Map<String, String> map) throws JSONException {
        for(int i = 0; i < domains.length(); i ++) {
            JSONObject domain = domains.getJSONObject(i);
            String trimBiz = domain.getString("biz");
            if (domain.has("domain")) {
                map.put(trimBiz + "_domain", domain.getString("domain"));
            }

            if (domain.has("accelerate")) {
                String acceHost = domain.getString("accelerate");
                if (!TextUtils.isEmpty(acceHost)) {
                    map.put(trimBiz + "_accelerate", acceHost);
                }
            }

            if (domain.has("ip")) {
                map.put(trimBiz + "_ip", domain.getString("ip"));
            }
        }
    }

    public static HostConfig getInstance() {
        if (instance == null) {
            synchronized (HostConfig.class) {
                if (instance == null) {
                    instance = new HostConfig();
                }
            }
        }
        return instance;
    }

    private void parseDiseaseConfig(String body) {
        try {
            JSONObject data = new JSONObject(body);
            data.getString("sdk");
            data.getString("game");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any parse error, including a null asset read or a missing sdk, game or game_cdn array, is
     * reported to the crash manager and rethrown as a generic Exception. By then hosts may already
     * hold the sections that were filled before the failure.
     */
    private void loadHostConfig() throws Exception {
        try {
            //读取本地的urlGroup.json
            String s = decryptIfNeeded(readAssetFile("urlGroup.json"));
            JSONObject json = new JSONObject(s);
            group = json.getString("group");
            JSONArray sdkDomains = json.getJSONArray("sdk");
            hosts = new HashMap<>();
            Map<String, String> map = new HashMap<>();
            parseDomains(sdkDomains, map);
            hosts.put("sdk", map);
            JSONArray gameDomains = json.getJSONArray("game");
            // Each game gets its own map under its game_key, and a repeated game_key replaces the
            // earlier map.
            for (int i = 0; i < gameDomains.length(); i++) {
                Map<String, String> gameMap = new HashMap<>();
                JSONObject game = gameDomains.getJSONObject(i);
                String trimBiz = game.getString("game_key");
                JSONArray domains = game.getJSONArray("domains");
                parseDomains(domains, gameMap);
                hosts.put(trimBiz, gameMap);
            }
            Map<String, String> cdnMap = new HashMap<>();
            JSONArray cdnDomains = json.getJSONArray("game_cdn");
            // CDN entries record only a domain, keyed as cdn_key plus _domain.
            for (int i = 0; i < cdnDomains.length(); i++) {
                JSONObject domain = cdnDomains.getJSONObject(i);
                String trimBiz = domain.getString("cdn_key");
                if (domain.has("domain")) {
                    cdnMap.put(trimBiz + "_domain", domain.getString("domain"));
                }
            }
            hosts.put("game_cdn", cdnMap);


        } catch (Exception e) {
            e.printStackTrace();
            Throwable error = new Throwable("Resolve urlseparate error", e);
            DBTClient.getManager(BuglyManager.class).postCatchedException(error);
            throw new Exception("HOST_RESOLVE_ERROR!");
        }
    }

    public void loadLocalConfig() {
        // Reads the disaster-recovery host config saved in shared preferences under
        // APP_DISEASE_CONFIG_HOST; an empty or absent value means there is nothing to load.
        String diseaseConfig = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), "APP_DISEASE_CONFIG_HOST", "");
        if (!TextUtils.isEmpty(diseaseConfig)) {
            Logger.LogD(LOG_TAG, "当前加载的本地配置灾备host为= " + diseaseConfig);
            parseDiseaseConfig(diseaseConfig);
        } else {
            Logger.LogD(LOG_TAG, "当前本地未找到灾备配置");
        }
    }

    public String decryptIfNeeded(String body) {
        // Text containing "appId" is treated as already plain. Anything else is AES-decrypted, and
        // if decryption fails the original text is returned unchanged.
        if (!TextUtils.isEmpty(body) && !body.contains("appId")) {
            try {
                body = AESCrypt.decrypt(body, DECRYPT_KEY, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return body;
    }

    public String readAssetFile(String fileName) {
        InputStreamReader in = null;
        BufferedReader reader = null;

        try {
            in = new InputStreamReader(UserAppHelper.curApp().getResources().getAssets().open(fileName));
            reader = new BufferedReader(in);
            String result = "";
            String line;

            while ((line = reader.readLine()) != null) {
                // Lines are joined without their line breaks, which JSON parsing tolerates, and a
                // read error makes the method return null.
                result += line;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    public String getGroup() {
        // Returns an empty string until loadHostConfig has read a group.
        return group == null ? "" :group;
    }
}
