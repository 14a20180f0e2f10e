/*
 * Checks how the shared request handling of several screens turns server replies into UI, with
 * each test starting one screen against the in-process server that AppTest starts afresh. The song
 * screen must show its tabs, songs and price. Error codes must lead either to the log-in screen or
 * to a toast. Cancelling the loading dialog must keep a finished request from opening the room,
 * and backing out of a confirmation must send nothing. Each test sets up its own log-ins and
 * follows through direct post calls, then checks the server's state through post as well.
 */
package com.velmetra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.view.widget.PagerSlidingTabStrip;
import com.privavio.view.widget.PrivaVioLoadingDialog;
import com.velmetra.live.ui.BookAnchorSong;
import com.velmetra.live.ui.HomeHistory;
import com.velmetra.live.ui.LoginAct;
import com.velmetra.live.ui.UserHomeAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The base classes (requests, error routing, cancel, dialogs) as first-commit screens use them.
 */
public class BaseTest extends AppTest {

    /**
     * The row is built through the adapter with no recycled view, so this works for rows the
     * ListView has not laid out yet.
     */
    private static String rowText(ListView list, int position, int textId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    @Test
    public void songScreenShowsTabsAndTheAnchorsSongs() {
        // openSongs passes anchor 10001, live name 8001 and price 500; the assertions below rely
        // on those values.
        BookAnchorSong act = openSongs();

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) act.findViewById(R.id.song_navigation_tab_bar);
        assertEquals(2, tabs.getChildCount());
        assertEquals("点歌", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("已点", ((TextView) tabs.getChildAt(1)).getText().toString());

        ListView songs = list(act, R.id.bookable_song_pull_refresh_list);
        // Songs arrive asynchronously; three is the number of songs the server holds for anchor1.
        waitFor("anchor1's songs", () -> songs.getAdapter().getCount() == 3);
        assertEquals("小幸运", rowText(songs, 0, R.id.song_name));
        assertEquals("周杰伦", rowText(songs, 2, R.id.song_author));
        // The price line shows the song_extra_price value from the Intent, not a value from the
        // server.
        assertEquals("500", ((TextView) act.findViewById(R.id.song_price)).getText().toString());
    }

    @Test
    public void bookingASongSendsLoginAndCostErrorsToTheScreen() throws Exception {
        BookAnchorSong act = openSongs();
        ListView songs = list(act, R.id.bookable_song_pull_refresh_list);
        waitFor("songs", () -> songs.getAdapter().getCount() == 3);

        // logged out: code 7 goes to loginErr, which opens the log-in screen
        bookFirstSong(songs);
        // peek leaves the started Intent queued, so nextStarted can still take it and check its
        // class.
        waitFor("log-in screen", () -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(LoginAct.class.getName(), nextStarted(act).getComponent().getClassName());

        // user3 has 50 coins for a 500 song: code 8 goes to costErr
        login("user3");
        // The same row is booked again, now with a cached token.
        bookFirstSong(songs);
        waitFor("cost error", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike the log-in error, the cost error starts no activity.
        assertNull(shadowOf(act).getNextStartedActivity());
        // The server holds no order for room 10001, so the failed booking left nothing behind.
        assertEquals("[]", post("/app/1/getSongOrders", "rid=10001"));
    }

    /** Taps the first row's 点歌 and confirms the price dialog. */
    private static void bookFirstSong(ListView songs) {
        // The button clicked is the one on a freshly rendered row, carrying the click listener the
        // adapter binds.
        songs.getAdapter().getView(0, null, songs).findViewById(R.id.book_song_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message is built from the 500 price passed in the Intent.
        assertEquals("消费500星币", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void loggedOutHistoryOpensLogIn() {
        // the screen is its handler's error callback, so BaseAct.loginErr takes code 7
        HomeHistory act = Robolectric.buildActivity(HomeHistory.class).setup().get();
        waitFor("log-in screen", () -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(LoginAct.class.getName(), nextStarted(act).getComponent().getClassName());
        // instead of privaVioErr: no inline error panel
        assertNull(act.findViewById(R.id.empty_view_box));
    }

    @Test
    public void cancelledRoomRequestOpensNothing() throws Exception {
        String token = login("user1");
        // Entering the room directly on the server gives user1 exactly one history entry, which
        // the wait below counts on.
        post("/app/1/enterroom", "token=" + token + "&rid=10001&livename=8001");
        HomeHistory act = Robolectric.buildActivity(HomeHistory.class).setup().get();
        ListView history = list(act, R.id.home_history_pull_refresh_list);
        waitFor("history", () -> history.getAdapter().getCount() == 1);

        // The click goes through the list's item-click path at position 0 using the rendered row.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        // requestStart was posted before the request went out, so it runs before any reply
        while (!(ShadowDialog.getLatestDialog() instanceof PrivaVioLoadingDialog)) {
            // Tasks run one at a time rather than idling, so the loop stops at the dialog before
            // the reply can be handled.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the user cancels the loading dialog: its listener is the screen, which cancels the tag
        shadowOf(loading).getOnCancelListener().onCancel(loading);

        // requestFinish still comes, in the same delivery that would start the room
        waitFor("request end", () -> !loading.isShowing());
        // The reply was still delivered, but the cancelled tag kept it from starting MainRoom.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void cancelledUnfollowDialogSendsNothing() throws Exception {
        String token = login("user1");
        // Following first makes the profile show the unfollow button.
        post("/app/1/addFollow", "token=" + token + "&uid=10001");
        UserHomeAct act = profile("10001");
        View unfollow = act.findViewById(R.id.un_favorite_btn);
        // The button only becomes visible once the profile reply has loaded.
        waitFor("profile", () -> unfollow.getVisibility() == View.VISIBLE);

        unfollow.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button, 继续关注, is the option that keeps the follow.
        assertEquals("继续关注", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // settle waits half a second, long enough for any unfollow request to reach the server.
        settle();

        assertFalse(confirm.isShowing());
        assertEquals(View.VISIBLE, unfollow.getVisibility());
        // User1's following list (uid 20001) still holds 10001, so no unfollow request reached the
        // server.
        assertTrue(post("/app/1/getFollowings", "uid=20001").contains("\"10001\""));
    }
}
