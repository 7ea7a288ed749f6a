package com.quanefen.sight.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.db.DatabaseHelper;
import com.quanefen.sight.view.CharacterConfirmationActivity;
import com.quanefen.sight.view.CharacterSelectionActivity;
import com.quanefen.sight.view.StartActivity;
import com.ralbelio.pushnotificationservice.GPushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.GameServer;
import stubs.server.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device the app runs on: starts the stand-in servers, launches the manifest's launcher Activity as Android
 * would, creates every Activity the app starts (and pauses, stops and destroys the ones it leaves), and acts for
 * the person using it (taps what is shown, types, reads the SMS the account stand-in sent). With an output
 * stream it prints each screen as it opens: the Activity's name and its shown texts, and each dialog.
 */
final class SightHost {

    static final String PHONE = "13800138000";

    static {
        // before anything resolves a host or opens TLS: the SDK's *.example hosts are this machine, and the game
        // stand-in's HTTPS certificate (app.version.json) is trusted
        setDefault("jdk.net.hosts.file", "stubs/hosts");
        setDefault("javax.net.ssl.trustStore", "stubs/data/game-tls-trust.p12");
        setDefault("javax.net.ssl.trustStorePassword", "sight-stand-in");
    }

    private static void setDefault(String key, String file) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, key.endsWith("Password") ? file : new File(file).getAbsolutePath());
        }
    }

    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The task's Activities, oldest first; the last one is resumed. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /**
     * Whether a tap is a real touch (down and up at the control's centre, given to its window) that must reach the
     * control, shown with a size and on the screen; else the control is clicked directly.
     */
    boolean touches;
    /** The names of the screens opened, in order. */
    final List<String> screens = new ArrayList<>();
    private final Map<Object, String> printed = new IdentityHashMap<>();
    /** The request codes of the Activities started for a result. */
    private final Map<Activity, Integer> requestCodes = new IdentityHashMap<>();

    SightHost(PrintStream out) {
        this.out = out;
        // what the device has: the sticky battery broadcast (the SDK reads it); a data partition
        // (Environment.getDataDirectory, where the download checks the free space: Robolectric names /data, which
        // this machine lacks); and the manifest's push service, created and handing over its binder when bound
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 3).putExtra("level", 80));
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", app.getDataDir());
        // a new process: no database of an earlier test in this JVM stays open (GHome's singletons do stay)
        DatabaseHelper.closeInstances();
        for (String instance : new String[]{"gameInstance", "dataInstance", "appInstance"}) {
            ReflectionHelpers.setStaticField(DatabaseHelper.class, instance, null);
        }
        Intent bind = new Intent("com.ralbelio.pushnotificationservice.IGPushService").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, GPushService.class),
                Robolectric.buildService(GPushService.class, bind).create().get().onBind(bind));
    }

    static void startServers() throws IOException {
        SdkServer.start(18080, 80);
        GameServer.start(18081);
    }

    static void stopServers() {
        GameServer.refuseAuth = false;
        GameServer.brokenSignature = false;
        GameServer.stop();
        SdkServer.stop();
    }

    // ---- the device ----------------------------------------------------------------------------------------------

    /** The person taps the app's icon: the launcher Activity of the manifest starts. */
    void launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The person leaves the app: its Activities are destroyed (the process stays, as Android may keep it). */
    void close() {
        for (int i = task.size() - 1; i >= 0; i--) {
            if (i == task.size() - 1) {
                task.get(i).pause().stop();
            }
            task.get(i).destroy();
        }
        task.clear();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the app asked to open while it was closing
        }
        say("(app closed)");
    }

    /** The resumed Activity, or null. */
    Activity current() {
        return task.isEmpty() ? null : task.get(task.size() - 1).get();
    }

    private void open(Intent intent) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            allow(intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            say("(opens outside the app: " + intent + ")");
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        List<ActivityController<? extends Activity>> below = new ArrayList<>(task);
        Integer requestCode = null;
        if (!below.isEmpty()) {
            Activity caller = below.get(below.size() - 1).get();
            IntentForResult started;
            while ((started = shadowOf(caller).getNextStartedActivityForResult()) != null) {
                if (started.intent.filterEquals(intent) && started.requestCode >= 0) {
                    requestCode = started.requestCode;
                }
            }
            print(caller);
            below.get(below.size() - 1).pause();
        }
        screens.add(cls.getSimpleName());
        say("\n== " + cls.getSimpleName());
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent);
        task.add(next);
        if (requestCode != null) {
            requestCodes.put(next.get(), requestCode);
        }
        next.setup();
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (ActivityController<? extends Activity> c : below) {
            if (c == below.get(below.size() - 1)) {
                c.stop();
            }
            if (clearTask || c.get().isFinishing()) {
                c.destroy();
                task.remove(c);
            }
        }
    }

    /** Android's permission dialog: the person allows; the Activity that asked gets the answer. */
    private void allow(String[] permissions) {
        say("(the person allows " + String.join(", ", permissions) + ")");
        shadowOf(app).grantPermissions(permissions);
        for (ActivityController<? extends Activity> c : new ArrayList<>(task)) {
            ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
            if (request != null && Arrays.equals(request.requestedPermissions, permissions)) {
                c.get().onRequestPermissionsResult(request.requestCode, permissions, new int[permissions.length]);
            }
        }
    }

    /** Runs the app a moment: its main looper (the clock kept with real time), then opens what it started. */
    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            open(next);
        }
        Activity top = current();
        if (top != null && top.isFinishing()) {
            ActivityController<? extends Activity> c = task.remove(task.size() - 1);
            c.pause().stop().destroy();
            if (!task.isEmpty()) {
                // the one below comes back, with the result when it asked for one
                ActivityController<? extends Activity> back = task.get(task.size() - 1).restart();
                Integer requestCode = requestCodes.remove(top);
                if (requestCode != null) {
                    shadowOf(back.get()).callOnActivityResult(requestCode, shadowOf(top).getResultCode(),
                            shadowOf(top).getResultIntent());
                }
                back.resume();
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !printed.containsKey(dialog)) {
                String texts = texts(dialog.getWindow().getDecorView());
                if (!texts.isEmpty()) {
                    printed.put(dialog, texts);
                    say("  [dialog] " + texts);
                }
            }
        }
    }

    /** Lets the app run until the condition holds (at most a minute). */
    void runUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        step();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screens " + screens
                        + ", shown: " + (current() == null ? "-" : texts(current().getWindow().getDecorView()))
                        + dialogTexts());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            step();
        }
        if (current() != null) {
            print(current());
        }
    }

    /** Lets the app run until this screen is the resumed one. */
    <T extends Activity> T waitFor(Class<T> screen) {
        runUntil(screen.getSimpleName(), () -> screen.isInstance(current()));
        return screen.cast(current());
    }

    // ---- the person ----------------------------------------------------------------------------------------------

    /** Waits until a view that reads this text is shown (in a dialog or the screen) and taps it. */
    void tap(String text) {
        click(waitForText(text));
    }

    /** Waits until a view that reads this text is shown and presses it long. */
    void longPress(String text) {
        press(waitForText(text), true);
    }

    View waitForText(String text) {
        View[] found = new View[1];
        runUntil("\"" + text + "\" to be shown", () -> (found[0] = find(v -> v instanceof TextView
                && text.contentEquals(((TextView) v).getText()))) != null);
        return found[0];
    }

    /** Waits until the view with this id (the app's or the SDK's id name) is shown and taps it. */
    void tap(int id) {
        click(waitForView(id));
    }

    /** Taps the SDK's view with this id name. */
    void tapSdk(String idName) {
        tap(id(idName));
    }

    View waitForView(int id) {
        View[] found = new View[1];
        runUntil(app.getResources().getResourceEntryName(id) + " to be shown",
                () -> (found[0] = find(v -> v.getId() == id)) != null);
        return found[0];
    }

    void type(String sdkIdName, String text) {
        ((EditText) waitForView(id(sdkIdName))).setText(text);
    }

    /** A tap a moment after the last one, on the view or the nearest tappable view around it. */
    void click(View view) {
        press(view, false);
    }

    /** A tap or a long press on the view, the nearest view around it that takes it, or the list row it is in. */
    private void press(View view, boolean longPress) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        while (!(longPress ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View
                && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (touches && !longPress) {
            touch(view, view.getParent() instanceof AdapterView && !view.isClickable() ? (View) view.getParent() : view);
        } else if (view.getParent() instanceof AdapterView && !(longPress ? view.isLongClickable() : view.isClickable())) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            if (longPress) {
                list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
            } else {
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
        } else if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        step();
    }

    /**
     * The person's finger on the control: it must show with a size and on the screen, and the touch must reach the
     * view that takes it (the control, or the list the control is a row of).
     */
    private void touch(View view, View taker) {
        String name = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : view.toString();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        if (view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(shown) || shown.isEmpty()) {
            throw new AssertionError(name + " is " + view.getWidth() + "x" + view.getHeight() + " px or off the screen");
        }
        View root = view.getRootView();
        int x = shown.centerX();
        int y = shown.centerY();
        View reached = reached(root, x, y);
        if (reached != taker) {
            throw new AssertionError("a touch on " + name + " at " + x + "," + y + " reaches " + reached);
        }
        long now = SystemClock.uptimeMillis();
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x - origin[0], y - origin[1], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The view that takes a touch at this point: the topmost shown clickable one, as the views dispatch it. */
    private static View reached(View view, int x, int y) {
        Rect shown = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View reached = reached(group.getChildAt(i), x, y);
                if (reached != null) {
                    return reached;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || view instanceof AdapterView ? view : null;
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The shown views that match in the topmost window (the newest showing dialog, else the screen), in order. */
    private List<View> findAll(Predicate<View> match) {
        View top = current() == null ? null : current().getWindow().getDecorView();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog.getWindow().getDecorView();
            }
        }
        List<View> found = new ArrayList<>();
        if (top != null) {
            collect(top, match, found);
        }
        return found;
    }

    private View find(Predicate<View> match) {
        List<View> found = findAll(match);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), match, found);
            }
        }
    }

    /**
     * GHome's privacy consent, when it asks before the Start screen: its page loads (Robolectric's WebView loads
     * nothing), then agree.
     */
    void agreeToPrivacyPolicyIfAsked() {
        int page = id("webview_agreement");
        Dialog[] consent = new Dialog[1];
        runUntil("the privacy consent or the Start screen", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.findViewById(page) != null) {
                    consent[0] = d;
                }
            }
            return consent[0] != null || current() instanceof StartActivity;
        });
        if (consent[0] != null) {
            WebView webView = consent[0].findViewById(page);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
            tapSdk("bt_agree");
        }
    }

    /** GHome's login dialog: phone login, asks for an SMS code for the phone, enters the code the phone got, logs in. */
    void logInBySms(String phone) {
        tap("手机号登录");
        type("et_input_phone", phone);
        tapSdk("tv_get_sms_code");
        runUntil("the SMS code", () -> SdkServer.lastSmsCode(phone) != null);
        type("et_sms_code", SdkServer.lastSmsCode(phone));
        CheckBox agreement = (CheckBox) waitForView(id("cb_login_agreement"));
        if (!agreement.isChecked()) {
            click(agreement);
        }
        tapSdk("tv_enter_game");
    }

    /** The first start as a person goes through it, up to the login dialog's answer. */
    void startAndLogIn(String region, String phone) {
        launch();
        agreeToPrivacyPolicyIfAsked();
        waitFor(StartActivity.class);
        pickRegion(region);
        tap(R.id.btn_start);
        tap(R.id.btn_main);
        logInBySms(phone);
    }

    /** Opens the region popup and taps the region: its name, or its place in the list (1 = the first). */
    void pickRegion(String region) {
        tap(R.id.btn_region);
        if (!region.matches("\\d+")) {
            tap(region);
            return;
        }
        int n = Integer.parseInt(region);
        List<View> rows = new ArrayList<>();
        runUntil("region " + n + " in the list", () -> {
            rows.clear();
            rows.addAll(findAll(v -> v.getId() == R.id.txt_label));
            return rows.size() >= n;
        });
        click(rows.get(n - 1));
    }

    /** Then on: the character is tapped in the list and confirmed. */
    void chooseCharacter(String name) {
        waitFor(CharacterSelectionActivity.class);
        tap(name);
        waitFor(CharacterConfirmationActivity.class);
        tap(R.id.btn_confirm);
    }

    // ---- what is shown -------------------------------------------------------------------------------------------

    /** The shown texts of the view tree, " | " between them. */
    static String texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, v -> v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0, views);
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            texts.add(((TextView) v).getText().toString().trim().replaceAll("\\s+", " "));
        }
        return String.join(" | ", texts);
    }

    private String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                sb.append("; dialog: ").append(texts(dialog.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    /** The texts of the newest showing dialog that has texts, or null. */
    String dialogShowing() {
        String texts = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            String t = dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
            texts = t.isEmpty() ? texts : t;
        }
        return texts;
    }

    /** Prints the screen's texts when they changed since they were last printed. */
    private void print(Activity activity) {
        String texts = texts(activity.getWindow().getDecorView());
        if (!texts.isEmpty() && !texts.equals(printed.get(activity))) {
            printed.put(activity, texts);
            say("  " + texts);
        }
    }

    private void say(String line) {
        if (out != null) {
            out.println(line);
        }
    }
}
