package com.velrizo.sdk;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.ErrorCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** GHome.initialize against the stand-in account server and agreement host. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = GHomeApplication.class)
public class GHomeInitializeTest extends SdkTestSupport {

    @Test
    public void initializeReturnsZeroWithTheServersConfiguration() {
        initialize();

        assertEquals("Sight", Config.GAME_NAME);
        // the server offers the login-mode page (phone, Daoyu, WeChat, QQ, Weibo)
        assertFalse(Config.SHOW_SMS_LOGIN);
        assertEquals("短信验证码错误，请重新输入。", ErrorCodeUtil.getMessageByErrorCode("10201", ""));
    }
}
