/*
 * Base class for the Robolectric tests: before each test it starts the Backend on port 18080 and
 * sets ANDROID_ID to DEVICE, and after each test it stops whichever server is then serving that
 * port. answer swaps the backend for a server whose replies a test chooses. The other helpers
 * share the main looper, the sharedlogin preferences and Robolectric's queues of toasts and
 * started activities, and waitFor underlies every wait on asynchronous work.
 */
package com.dornevel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import com.sun.net.httpserver.HttpServer;

import standin.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in backend on the port that domain_name names, and logs members in through Login. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    /**
     * Login stores this value as devid, so tests that change devid make the app behave as if on
     * another device.
     */
    static final String DEVICE = "device-1";
    Backend backend;
    /**
     * Non-null only after answer; stopBackend then stops this server instead, because answer has
     * already stopped the backend.
     */
    HttpServer replies;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(18080);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @After
    public void stopBackend() {
        if (replies != null) {
            replies.stop(0);
        } else {
            backend.stop();
        }
    }

    /** In place of the stand-in backend, answers each operation with what reply gives for its name. */
    void answer(final Function<String, String> reply) throws Exception {
        // The backend is stopped first so that the port is free for the replacement server.
        backend.stop();
        replies = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        replies.createContext("/", ex -> {
            // The \A delimiter makes next() read the whole request body as one token.
            String form = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // Only the OPERATIONNAME value is passed to reply, for example banner from
            // a=1&OPERATIONNAME=banner&b=2; the value is not URL-decoded.
            byte[] body = reply.apply(form.replaceAll(".*OPERATIONNAME=([^&]*).*", "$1")).getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not its character count.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A cached pool lets a reply that blocks, such as the latched banner, leave other requests
        // free to be answered.
        replies.setExecutor(Executors.newCachedThreadPool());
        replies.start();
    }

    static boolean waiting() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Runs the main looper, with real time passing, until cond holds. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Each round runs pending main-thread work, checks the condition and sleeps 20 ms of real
        // time so that background threads can progress; after ten seconds the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String preference(String key) {
        // A missing key reads as "".
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedlogin", Context.MODE_PRIVATE).getString(key, "");
    }

    static void setPreference(String key, String value) {
        // commit writes synchronously, so the next screen started sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedlogin", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the Login screen; the intent it then starts (null after a refusal). */
    static Intent login(String memberId, String password) throws InterruptedException {
        // Resetting the toasts first keeps an earlier toast from ending the wait below or being
        // read as this login's answer.
        ShadowToast.reset();
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.userid, memberId);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        // The login either starts a screen or shows a refusal toast, so the wait ends on whichever
        // comes first.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || toast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Installs an app with a launcher activity in Robolectric's package manager. */
    static void install(String pkg) {
        // Registers a launcher activity for the package so that the package counts as installed,
        // with a main entry, to package manager queries.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** Waits for the next activity that screen starts. */
    static Intent next(final Activity screen) throws InterruptedException {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup takes the activity through create, start, resume and making it visible before
        // returning it.
        return Robolectric.buildActivity(screen).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
