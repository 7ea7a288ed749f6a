package com.velrizo.sdk;

import com.galmera.gameplus.login.LoginData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** GHome.logout forgets the login; paying then asks to log in first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GHomeApplication.class)
public class GHomeLogoutTest extends SdkTestSupport {

    @Test
    public void logoutForgetsTheUser() {
        initialize();
        assertEquals(Integer.valueOf(0), loginBySms(PHONE).code);
        assertEquals(USERID, LoginData.getLoginInfo(activity).getUserid());

        Result logout = new Result();
        GHome.getInstance().logout(activity, logout);
        assertEquals(Integer.valueOf(0), waitFor(logout));
        assertEquals("", LoginData.getLoginInfo(activity).getUserid());

        Result pay = new Result();
        GHome.getInstance().pay(activity, "order-after-logout", "1", "mogcoin_60", "", pay);
        assertEquals(Integer.valueOf(-10869607), waitFor(pay));
    }
}
