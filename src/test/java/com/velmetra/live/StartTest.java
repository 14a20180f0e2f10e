/*
 * Drives the app's start-up screens under Robolectric with helpers inherited from AppTest. The
 * launcher intent opens the splash, and advancing the main looper's clock by 3 s makes the splash
 * finish and start the next screen, whose intent is then opened in turn. Log-in goes through
 * submit, which fills the form and clicks. Outcomes are read from toasts, from the user-cache
 * token in shared preferences, and from the views of the "my" tab fragment, found by its tag.
 * Results that come later than the click are polled with waitFor.
 */
package com.velmetra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmetra.live.fragment.UserFragment;
import com.velmetra.live.ui.HomeAct;
import com.velmetra.live.ui.LoginAct;
import com.velmetra.live.ui.SettingAct;
import com.velmetra.live.ui.WelcomeAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start: splash, home screen with its "my" tab, log in and log out. */
public class StartTest extends AppTest {

    /** The splash as the launcher starts it. */
    private static WelcomeAct launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the launch intent the package manager reports for this app, as a tap on the
        // launcher icon would.
        return open(WelcomeAct.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The splash as the launcher starts it; returns the screen it opens after its 3 s. */
    private static Intent splash() {
        WelcomeAct w = launch();
        // Advances the main looper's clock by the splash's 3 s so its delayed move runs; after
        // that the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(w.isFinishing());
        return nextStarted(w);
    }

    /**
     * Null while nobody is logged in; the tests read it to see whether a session was stored or
     * cleared.
     */
    private static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("px_user_cache_file", Context.MODE_PRIVATE)
                .getString("px_user_cache_token", null);
    }

    private static View myTab(HomeAct home) {
        // The fragment is only findable once home has added it, so this waits for the tag to
        // resolve before asking for its view.
        waitFor("my tab", () -> home.getSupportFragmentManager().findFragmentByTag(UserFragment.TAG) != null);
        return home.getSupportFragmentManager().findFragmentByTag(UserFragment.TAG).getView();
    }

    private static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    /**
     * Only fills and clicks; whether the input is refused shows afterwards, so callers check a
     * toast or isFinishing.
     */
    private static void submit(LoginAct login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void firstStartGoesToLoginThenHome() throws Exception {
        // With no token stored, the splash leads to log-in, and by then the config cache must
        // already be filled.
        LoginAct login = open(LoginAct.class, splash());
        SharedPreferences config = RuntimeEnvironment.getApplication()
                .getSharedPreferences("px_config_cache_file", Context.MODE_PRIVATE);
        // The device id and network entries need only exist; the model must equal Build.MODEL as
        // Robolectric reports it.
        assertNotNull(config.getString("px_config_cache_device_id", null));
        assertEquals(Build.MODEL, config.getString("px_config_cache_device_model", null));
        assertNotNull(config.getString("px_config_cache_net_work", null));

        // Logging in from the splash's log-in screen goes on to home; the next start skips log-in.
        submit(login, "user2", "123456");
        waitFor("log-in", login::isFinishing);
        open(HomeAct.class, nextStarted(login));
        // A fresh splash now leads to home instead of log-in, because the log-in above stored a
        // token.
        open(HomeAct.class, splash());

        // A tap, even two, moves on at once and only once; the 3 s timer no longer does.
        WelcomeAct w = launch();
        // Two taps followed by a full 3 s yield exactly one started screen, home; neither the
        // second tap nor the timer starts another.
        w.findViewById(R.id.welcome_image).performClick();
        w.findViewById(R.id.welcome_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        open(HomeAct.class, nextStarted(w));
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    @Test
    public void logInFromMyTab() throws Exception {
        // Home is built without logging in first, so the tab must settle on its 点击登录 state.
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        View my = myTab(home);
        waitFor("点击登录", () -> "点击登录".equals(text(my, R.id.loading_state).getText().toString()));
        my.findViewById(R.id.user_header).performClick();
        LoginAct login = open(LoginAct.class, nextStarted(home));

        submit(login, "user1", "");
        // An empty password is refused at once, so the toast is checked without waiting.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        submit(login, "user1", "654321");
        // A wrong password gets its refusal later; the screen stays open and no token is stored.
        waitFor("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(token());

        submit(login, "user1", "123456");
        waitFor("log-in", login::isFinishing);
        // Opened from the tab, log-in ends with RESULT_OK and starts nothing, unlike the splash
        // path, which went on to home.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
        waitFor("profile", () -> "星空".equals(text(my, R.id.nick).getText().toString()));
        assertEquals(View.VISIBLE, my.findViewById(R.id.nick_container).getVisibility());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        // Logs in as user1 before home is built, so the tab should show the profile straight away.
        login("user1");
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        View first = myTab(home);
        waitFor("profile", () -> "星空".equals(text(first, R.id.nick).getText().toString()));
        // the tab's view built again still shows the profile and still hears the log-out
        rebuild(home, home.getSupportFragmentManager().findFragmentByTag(UserFragment.TAG));
        // Looked up again because the rebuild replaced the view held in first.
        View my = myTab(home);
        waitFor("profile again", () -> "星空".equals(text(my, R.id.nick).getText().toString()));
        my.findViewById(R.id.setting_linker).performClick();
        SettingAct setting = open(SettingAct.class, nextStarted(home));

        setting.findViewById(R.id.logout_btn).performClick();
        assertTrue(setting.isFinishing());
        assertNull(token());
        // After log-out the rebuilt view switches back to 点击登录, and the nick container becomes
        // INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, my.findViewById(R.id.loading_state).getVisibility());
        assertEquals("点击登录", text(my, R.id.loading_state).getText().toString());
        assertEquals(View.INVISIBLE, my.findViewById(R.id.nick_container).getVisibility());
    }
}
