package com.velrizo.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;

/** An uncaught exception becomes a crash record, which goes up to the crash collector with the next records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GHomeApplication.class)
public class TellaNixCrashUploadTest extends SdkTestSupport {

    @Test
    public void crashRecordIsUploadedToTheCollector() throws InterruptedException {
        initialize();

        // an uncaught exception meets the handler GamePlus installed at init
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash-for-the-collector");
        });
        crashing.start();
        crashing.join(10_000);
        Result products = new Result();
        GHome.getInstance().getProductConfig(activity, products);
        assertEquals(Integer.valueOf(0), waitFor(products));

        waitFor("the crash record at the collector", () -> SdkServer.records().stream().anyMatch(r ->
                r.host.equals("collector.example") && r.path.startsWith("/report/ge/crash/")
                        && r.body.contains("crash-for-the-collector") && r.body.contains("crashinfo")));
    }
}
