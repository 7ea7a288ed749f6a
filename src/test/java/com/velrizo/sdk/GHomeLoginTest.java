package com.velrizo.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyriria.quanefen.dyapi.DYEntryActivity;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.login.LoginData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GHome.login through the login dialog, by SMS code and by password; its close confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GHomeApplication.class)
public class GHomeLoginTest extends SdkTestSupport {

    @Test
    public void smsCodeLogsInAndAWrongCodeIsRefused() {
        initialize();
        Result login = new Result();
        GHome.getInstance().login(activity, login);
        Dialog dialog = smsPage();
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
        Dialog dialog = smsPage();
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

        // a guest who logs in next on this device is stored as the guest, not as the user
        assertEquals(USERID, LoginData.getLoginInfo(activity).getUserid());
        LoginInfoModel guest = new LoginInfoModel();
        guest.setGuestId("G1");
        LoginData.setLoginInfo(activity, guest);
        assertEquals("G1", LoginData.getLoginInfo(activity).getGuestId());
    }

    @Test
    public void closeConfirmationContinuesOrEndsTheLogin() {
        initialize();
        Result login = new Result();
        GHome.getInstance().login(activity, login);
        Dialog dialog = waitForDialog("ll_login_mode_first");

        click(dialog, "iv_close");
        Dialog confirm = waitForDialog("tv_dialog_confirm");
        assertEquals("继续登录", this.<TextView>view(confirm, "tv_dialog_confirm").getText().toString());
        click(confirm, "tv_dialog_confirm");
        assertFalse(confirm.isShowing());
        assertTrue(dialog.isShowing());
        assertNull(login.code);

        click(dialog, "iv_close");
        confirm = waitForDialog("tv_dialog_cancel");
        assertEquals("退出", this.<TextView>view(confirm, "tv_dialog_cancel").getText().toString());
        click(confirm, "tv_dialog_cancel");
        assertEquals(Integer.valueOf(-100), waitFor(login));
        assertFalse(dialog.isShowing());
    }

    /** A message with only its confirm button, which has no listener (no cancel, no close), closes on that button. */
    @Test
    public void confirmWithoutListenerClosesTheMessage() {
        CommonDialog message = CommonDialog.createDlg(activity, "网络异常", null, "确定", null, null, null);
        message.show();
        click(message, "tv_dialog_confirm");
        assertFalse(message.isShowing());
    }

    /** The login-mode page's Daoyu button; Daoyu is not installed, its answer comes back to the app. */
    @Test
    public void daoyuLoginAnswersThatDaoyuIsNotInstalled() {
        initialize();
        GHome.getInstance().login(activity, new Result());
        Dialog dialog = waitForDialog("tv_login_mode_second");
        assertEquals("叨鱼登录", this.<TextView>view(dialog, "tv_login_second").getText().toString());
        click(dialog, "tv_login_mode_second");

        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0));
        Robolectric.buildActivity(DYEntryActivity.class, answer).setup();
        assertEquals("尚未安装叨鱼APP", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
