package com.velrizo.sdk;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 36: GHome.login through the login dialog, by SMS code and by password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GHomeApplication.class)
public class GHomeLoginTest extends SdkTestSupport {

    @Test
    public void smsCodeLogsInAndAWrongCodeIsRefused() {
        initialize();
        Result login = new Result();
        GHome.getInstance().login(activity, login);
        Dialog dialog = waitForDialog("tv_get_sms_code");
        type(dialog, "et_input_phone", PHONE);
        click(dialog, "tv_get_sms_code");
        waitFor("the SMS code", () -> SdkServer.lastSmsCode(PHONE) != null);
        String sent = SdkServer.lastSmsCode(PHONE);
        agree(dialog);

        type(dialog, "et_sms_code", sent.equals("000000") ? "111111" : "000000");
        click(dialog, "tv_enter_game");
        waitFor("the refusal", () -> "短信验证码错误，请重新输入。".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(login.code);
        assertTrue(dialog.isShowing());

        type(dialog, "et_sms_code", sent);
        click(dialog, "tv_enter_game");
        assertEquals(login.message, Integer.valueOf(0), waitFor(login));
        assertEquals(USERID, login.data.get("userid"));
        assertEquals(USERID, SdkServer.userOfTicket(login.data.get("ticket")));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void passwordLogsIn() {
        initialize();
        Result login = new Result();
        GHome.getInstance().login(activity, login);
        Dialog dialog = waitForDialog("tv_psd_login");
        type(dialog, "et_input_phone", PHONE);
        click(dialog, "tv_psd_login");
        dialog = waitForDialog("et_input_psd");
        type(dialog, "et_input_phone", PHONE);
        type(dialog, "et_input_psd", PASSWORD);
        agree(dialog);
        click(dialog, "tv_enter_game");

        assertEquals(login.message, Integer.valueOf(0), waitFor(login));
        assertEquals(USERID, login.data.get("userid"));
        assertEquals(USERID, SdkServer.userOfTicket(login.data.get("ticket")));
    }
}
