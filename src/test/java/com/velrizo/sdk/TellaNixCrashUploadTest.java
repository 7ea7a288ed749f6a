package com.velrizo.sdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An uncaught exception becomes a crash record, which goes up to the crash collector with the next records, as JSON
 * that reads back with the exception's message as it was, quotes and all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GHomeApplication.class)
public class TellaNixCrashUploadTest extends SdkTestSupport {

    @Test
    public void crashRecordIsUploadedToTheCollector() throws Exception {
        initialize();

        // an uncaught exception meets the handler GamePlus installed at init
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash \"for\" the collector");
        });
        crashing.start();
        crashing.join(10_000);
        Result products = new Result();
        GHome.getInstance().getProductConfig(activity, products);
        assertEquals(Integer.valueOf(0), waitFor(products));

        waitFor("the crash record at the collector", () -> SdkServer.records().stream().anyMatch(r ->
                r.host.equals("collector.example") && r.path.startsWith("/report/ge/crash/") && r.body.contains("the collector")));
        SdkServer.Record record = SdkServer.records().stream().filter(r -> r.path.startsWith("/report/ge/crash/")
                && r.body.contains("the collector")).findFirst().get();
        JSONArray detail = new JSONObject(record.body).getJSONArray("detail");
        boolean found = false;
        for (int i = 0; i < detail.length(); i++) {
            found |= detail.getJSONObject(i).getJSONObject("sys").optString("crashinfo")
                    .contains("IllegalStateException: crash \"for\" the collector\n");
        }
        assertTrue(record.body, found);
    }
}
