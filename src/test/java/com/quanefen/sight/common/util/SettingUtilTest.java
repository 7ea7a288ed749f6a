package com.quanefen.sight.common.util;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.SightTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = SightTestApplication.class)
public class SettingUtilTest {

    @Test
    public void encryptedSettingIsStoredCipheredAndLoadedPlain() {
        SightApplication.getInstance().setAppToken("token-1234567890");

        String stored = SettingUtil.loadString("app_token");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("token-1234567890"));
        assertEquals("token-1234567890", SettingUtil.decodeAndLoadString("app_token"));
        assertEquals("token-1234567890", SettingUtil.getAppToken());
        assertTrue(SettingUtil.decodeAndLoadString("select_region").isEmpty());
    }
}
