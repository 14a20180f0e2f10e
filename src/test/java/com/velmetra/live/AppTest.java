package com.velmetra.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.velmetra.server.StandInServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the stand-in server runs in-process on the ports CONTRACT.md names, with a
 * fresh state for every test; the main looper is run until the app's replies have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(8180, 8181);
    }

    @After
    public void stopServer() throws Exception {
        StandInServer.stop();
        // Screens of this test stay registered on the default bus; the next test starts with a new one.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in on the server as the app's log-in screen would and caches the token; returns it. */
    protected static String login(String account) throws Exception {
        String token = post("/app/1/login", "account=" + account + "&password=123456");
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("px_user_cache_file", Context.MODE_PRIVATE).edit()
                .putString("px_user_cache_token", token).commit();
        return token;
    }

    /** Calls the server directly, as another user would from another device; returns `d` as text. */
    protected static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8180" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            com.google.gson.JsonObject o = JsonParser.parseReader(in).getAsJsonObject();
            if (o.get("code").getAsInt() != 0) {
                throw new AssertionError(path + ": " + o);
            }
            return o.has("d") && o.get("d").isJsonPrimitive() ? o.get("d").getAsString() : String.valueOf(o.get("d"));
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The activity the given one started last, or fails. */
    protected static Intent nextStarted(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        return i;
    }
}
