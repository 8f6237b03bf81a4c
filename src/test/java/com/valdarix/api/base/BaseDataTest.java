/*
 * Tests BaseData.request against StubServer. request() builds a BaseData for a position and asks
 * for the given apiId at 320x470 with that position's request-tracking URL. The delegate stores
 * every outcome in answers as one string. The tests cover a cached second answer, review mode, a
 * server error and a success without ads.
 */
package com.valdarix.api.base;

import static org.junit.Assert.assertEquals;

import com.valdarix.api.ApiTests;
import com.valdarix.api.utils.BaseDataDelegate;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.ResponseData;
import com.weltaria.common.ConstantReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseDataTest {
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final BaseDataDelegate delegate = new BaseDataDelegate() {
        // A single ad is stored as its position type and its Track_Show list, such as "splash
        // [.../dbtapi/track?e=show&ad=2]".
        public void onRecieveSuccess(ResponseData data) { answers.add(data.getPositionType() + " " + data.getTracking().get("Track_Show")); }
        public void onRecieveSuccess(List<ResponseData> datas) { answers.add("list"); }
        public void onRecieveFailed(String error) { answers.add("failed " + error); }
    };

    private void request(int apiId, String positionType) {
        BaseData data = new BaseData(RuntimeEnvironment.getApplication(), positionType);
        data.request(apiId, "320x470", positionType,
                RequestUtil.getDobestTrackURL(RuntimeEnvironment.getApplication(), positionType, "Track_request", apiId), delegate);
    }

    private static long adRequests() {
        return StubServer.hits().stream().filter(h -> h.path.equals("/dbtapi/ad")).count();
    }

    @Test
    public void anAdComesFromTheServerAndTheNextFromTheCache() throws Exception {
        ApiTests.start();
        request(41, "splash");
        ApiTests.await(() -> answers.size() == 1);
        request(41, "splash");
        ApiTests.await(() -> answers.size() == 2);
        // The answer held two ads: the second request is served by the stored one.
        assertEquals(1, adRequests());
        assertEquals("splash [" + StubServer.serverUrl() + "/dbtapi/track?e=show&ad=2]", answers.get(1));
        // Both requests report Track_request, including the one served from the cache.
        ApiTests.await(() -> ApiTests.tracked("event=Track_request") == 2);
    }

    @Test
    public void reviewModeAndAFailedAnswerRefuse() throws Exception {
        ApiTests.start();
        ConstantReader.getValue("DesignMode");
        Properties settings = ReflectionHelpers.getStaticField(ConstantReader.class, "settings");
        settings.setProperty("DesignMode", "1");
        try {
            request(42, "splash");
            // The refusal is synchronous: it is checked without an await and sends no ad request.
            assertEquals("failed shen he kai", answers.get(0));
        } finally {
            // Restored in finally because the settings are static and would carry over to later
            // tests.
            settings.setProperty("DesignMode", "0");
        }
        request(42, "nothing");
        ApiTests.await(() -> answers.size() == 2);
        assertEquals("failed SDK返回错误：no ad of nothing", answers.get(1));
        // The one ad request is the "nothing" request, since review mode sent none.
        assertEquals(1, adRequests());
        // A success that stores no ad for this position is a failure too.
        StubServer.serve("/dbtapi/ad", "{\"status\":\"success\",\"positionType\":\"banner\",\"apiId\":42,\"ads\":[]}");
        try {
            request(42, "banner");
            ApiTests.await(() -> answers.size() == 3);
            assertEquals("failed 读取本地数据失败", answers.get(2));
        } finally {
            // Restores StubServer's default answers after the served override.
            StubServer.reset();
        }
    }
}
