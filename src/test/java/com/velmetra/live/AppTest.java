package com.velmetra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.privavio.extra.pulltorefresh.PullToRefreshListView;
import com.velmetra.live.api.MsgBoxJs17Interface;
import com.velmetra.live.ui.BookAnchorSong;
import com.velmetra.live.ui.MainRoom;
import com.velmetra.live.ui.UserHomeAct;
import com.velmetra.live.view.MWebView;
import com.velmetra.server.StandInServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the stand-in server runs in-process on ports 8180 (HTTP) and 8181 (room
 * socket), with a fresh state for every test; the main looper is run until the app's replies have
 * arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The room enterRoom entered, its chat page and the page's JS bridge; the room is left after the test. */
    protected ActivityController<MainRoom> roomController;
    protected MainRoom room;
    protected MWebView chatBox;
    protected MsgBoxJs17Interface chatPage;

    @Before
    public void startServer() throws Exception {
        StandInServer.start(8180, 8181);
    }

    @After
    public void stopServer() throws Exception {
        // closes the room's chat socket and its timers before the server stops
        if (roomController != null) roomController.pause().stop().destroy();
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

    /** Lets pending replies and layout run for half a second, time enough for a stray request to come back. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor("a moment", () -> System.currentTimeMillis() > end);
    }

    /** Logs in on the server as the app's log-in screen would and caches the token; returns it. */
    protected static String login(String account) throws Exception {
        String token = loginElsewhere(account);
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("px_user_cache_file", Context.MODE_PRIVATE).edit()
                .putString("px_user_cache_token", token).commit();
        return token;
    }

    /** Logs in as the user would on another device: returns the token and leaves the app's log-in alone. */
    protected static String loginElsewhere(String account) throws Exception {
        return post("/app/1/login", "account=" + account + "&password=123456");
    }

    /** The user's balance as the server has it. */
    protected static String coin(String token) throws Exception {
        return JsonParser.parseString(post("/app/1/getProfile", "token=" + token)).getAsJsonObject().get("coin").getAsString();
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

    /** Builds the activity the Intent names, after checking that it is of that class; lets it settle. */
    protected static <T extends Activity> T open(Class<T> type, Intent i) {
        assertEquals(type.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, i).setup().get();
        settle();
        return a;
    }

    /** Taps the positive button of the shown dialog. */
    protected static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The user's page (UserHomeAct) as the rankings, guard list and user lists open it. */
    protected static UserHomeAct profile(String uid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserHomeAct.class)
                .putExtra("extra_model_name", "个人档案").putExtra("extra_user_id", uid);
        return Robolectric.buildActivity(UserHomeAct.class, i).setup().get();
    }

    /** BookAnchorSong as RoomMoreFragment's 点歌 cell opens it for anchor1's room. */
    protected static BookAnchorSong openSongs() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookAnchorSong.class).putExtra("song_extra_anchor_id", "10001")
                .putExtra("song_extra_live_name", "8001").putExtra("song_extra_price", "500");
        BookAnchorSong a = Robolectric.buildActivity(BookAnchorSong.class, i).setup().get();
        settle();
        return a;
    }

    /** The first fragment of that class the activity holds, or null. */
    protected static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Destroys the fragment's view and builds it again, as a pager or back stack does; the fragment stays. */
    protected static void rebuild(FragmentActivity a, Fragment f) {
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
    }

    /** The view of the pager page of that class. */
    protected static View page(FragmentActivity a, Class<? extends Fragment> type) {
        Fragment f = fragment(a, type);
        if (f == null) throw new AssertionError("no page " + type.getSimpleName());
        return f.getView();
    }

    /** The list inside the pull-to-refresh view of that id. */
    protected static ListView list(View root, int pullToRefreshId) {
        return ((PullToRefreshListView) root.findViewById(pullToRefreshId)).getRefreshableView();
    }

    protected static ListView list(Activity a, int pullToRefreshId) {
        return list(a.getWindow().getDecorView(), pullToRefreshId);
    }

    /** Every row as the list's adapter renders it: its texts joined. */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        return rows;
    }

    /** The texts of the visible TextViews under v, each followed by a space. */
    protected static String texts(View v) {
        if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Enters the anchor's room as the app does: logs in, opens the anchor's page, taps its
     * live-state line, builds MainRoom with the Intent that started, lets the chat page report
     * ready, as public_msg_box.html does, and waits for the viewer's own welcome line. Returns the
     * viewer's token.
     */
    protected String enterRoom(String account, String anchorId) throws Exception {
        String token = login(account);
        UserHomeAct home = profile(anchorId);
        TextView live = home.findViewById(R.id.live_state);
        waitFor("the live-state line", () -> live.getText().toString().startsWith("TA的舞台") && live.hasOnClickListeners());
        live.performClick();
        waitFor("MainRoom started", () -> shadowOf(home).peekNextStartedActivity() != null);
        roomController = Robolectric.buildActivity(MainRoom.class, nextStarted(home)).setup();
        room = roomController.get();
        chatBox = room.getMsgBox();
        waitFor("the chat page", () -> room.getModelPagerAdapter().chatWebViewFragment != null
                && room.getModelPagerAdapter().chatWebViewFragment.getView() != null
                && shadowOf(chatBox).getJavascriptInterface("android") != null);
        chatPage = (MsgBoxJs17Interface) shadowOf(chatBox).getJavascriptInterface("android");
        chatPage.onReady();
        waitChat("进入直播间");
        return token;
    }

    /** The last script the room ran on the chat page. */
    protected String lastChatScript() {
        return String.valueOf(shadowOf(chatBox).getLastLoadedUrl());
    }

    /** Waits until the chat page's last script adds a line with that text. */
    protected void waitChat(String text) {
        waitFor("chat line " + text, () -> lastChatScript().startsWith("javascript:addMsg") && lastChatScript().contains(text));
    }
}
