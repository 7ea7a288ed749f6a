package com.velrizo.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;

import com.galmera.gameplus.utils.ResourceFinder;
import com.velrizo.sdk.common.IGHomeApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the SDK as the app does (GHome.create, initialize, login ...) against the stand-in servers of
 * stubs.server.SdkServer: the account server on 127.0.0.1:18080 (Config.DOMAIN's default) and the fixed
 * *.example hosts on port 80 through stubs/hosts.
 */
public abstract class SdkTestSupport {

    static final String APP_ID = "10001";
    static final String PHONE = "13800138000";
    static final String PASSWORD = "sight1234";
    static final String USERID = "100000001";

    static {
        // before anything resolves a host name: the *.example hosts are this machine
        if (System.getProperty("jdk.net.hosts.file") == null) {
            System.setProperty("jdk.net.hosts.file", new File("stubs/hosts").getAbsolutePath());
        }
    }

    /** The answer of one GHome call. */
    static final class Result implements IGHomeApi.Callback {
        volatile Integer code;
        volatile String message;
        volatile Map<String, String> data;

        @Override
        public void callback(int code, String message, Map<String, String> data) {
            this.message = message;
            this.data = data;
            this.code = code;
        }
    }

    protected Activity activity;

    @Before
    public void startServerAndActivity() throws Exception {
        SdkServer.start(18080, 80);
        // a device always has the sticky battery broadcast (DataReport reads it)
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", 3).putExtra("level", 80));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GHome.getInstance().create(activity);
    }

    @After
    public void stopServer() {
        SdkServer.stop();
    }

    /** Runs the main looper (and lets the HTTP threads answer) until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                StringBuilder dialogs = new StringBuilder();
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    dialogs.append(' ').append(d.getClass().getSimpleName()).append(d.isShowing() ? "(showing)" : "");
                }
                fail("timed out waiting for " + what + "; dialogs:" + dialogs);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static Integer waitFor(Result result) {
        waitFor("the GHome callback", () -> result.code != null);
        return result.code;
    }

    /** GHome.initialize as SplashActivity calls it; agrees to the privacy consent when it is shown. */
    void initialize() {
        Result init = new Result();
        GHome.getInstance().initialize(activity, APP_ID, init);
        waitFor("initialize", () -> init.code != null || createdDialog("webview_agreement") != null);
        Dialog consent = createdDialog("webview_agreement");
        if (consent != null) {
            // the consent stays invisible until its page has loaded; Robolectric's WebView loads nothing
            WebView page = view(consent, "webview_agreement");
            shadowOf(page).getWebViewClient().onPageFinished(page, null);
            assertTrue(consent.isShowing());
            click(consent, "bt_agree");
        }
        assertEquals(init.message, Integer.valueOf(0), waitFor(init));
    }

    /** A dialog that was shown and has a view with this id name (it may still be invisible), or null. */
    Dialog createdDialog(String idName) {
        int id = ResourceFinder.getId(activity, idName);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The showing dialog that has a view with this id name, or null. */
    Dialog shownDialog(String idName) {
        int id = ResourceFinder.getId(activity, idName);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    Dialog waitForDialog(String idName) {
        waitFor("a dialog with " + idName, () -> shownDialog(idName) != null);
        return shownDialog(idName);
    }

    <T extends View> T view(Dialog dialog, String idName) {
        T view = dialog.findViewById(ResourceFinder.getId(activity, idName));
        assertNotNull(idName, view);
        return view;
    }

    void type(Dialog dialog, String idName, String text) {
        EditText editText = view(dialog, idName);
        editText.setText(text);
    }

    private long lastClick;

    /** A user's tap: later than the SDK's double-click guard (1 s, wall clock) after the previous one. */
    void click(Dialog dialog, String idName) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        long wait = lastClick + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastClick = System.currentTimeMillis();
        view(dialog, idName).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Ticks the agreement box of a login page if it is not ticked yet. */
    void agree(Dialog dialog) {
        CheckBox agreement = view(dialog, "cb_login_agreement");
        if (!agreement.isChecked()) {
            agreement.performClick();
        }
    }

    /** The login dialog's phone login: from the login-mode page to the SMS page. */
    Dialog smsPage() {
        click(waitForDialog("ll_login_mode_first"), "ll_login_mode_first");
        return waitForDialog("tv_get_sms_code");
    }

    /** GHome.login, then the SMS page: asks for a code for the phone and enters what the stand-in sent. */
    Result loginBySms(String phone) {
        Result login = new Result();
        GHome.getInstance().login(activity, login);
        Dialog dialog = smsPage();
        type(dialog, "et_input_phone", phone);
        click(dialog, "tv_get_sms_code");
        waitFor("the SMS code", () -> SdkServer.lastSmsCode(phone) != null);
        type(dialog, "et_sms_code", SdkServer.lastSmsCode(phone));
        agree(dialog);
        click(dialog, "tv_enter_game");
        waitFor(login);
        return login;
    }

    /** The page view in the view tree (the cashier's). */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a URL answers, as text (a page the WebView was told to load). */
    public static String get(String url) throws Exception {
        assertNotNull(url);
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
