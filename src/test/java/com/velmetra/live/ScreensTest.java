/*
 * Robolectric tests that launch the app's screens one by one and check them against the server's
 * replies. Each test first sets up server state with post calls that use tokens from login. It
 * then builds the activity with Robolectric.buildActivity, passing intent extras where the screen
 * reads them. The tests wait on list counts, row text, toasts, button visibility and the next
 * started intent, and some read the server's state again afterwards. The helpers build the
 * screens, click list rows, drag lists up to load the next page, and turn the MainRoom launch
 * intent back into its RoomInfo.
 */
package com.velmetra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetra.live.entity.RoomInfo;
import com.velmetra.live.fragment.BookableAnchorSongFragment;
import com.velmetra.live.fragment.BookedAnchorSongFragment;
import com.velmetra.live.fragment.RoomFansDayTopFragment;
import com.velmetra.live.ui.BookAnchorSong;
import com.velmetra.live.ui.EditAndSendBroadcastWord;
import com.velmetra.live.ui.EditAndSendFlyWord;
import com.velmetra.live.ui.FansWeekTopAct;
import com.velmetra.live.ui.HomeHistory;
import com.velmetra.live.ui.HomeSearch;
import com.velmetra.live.ui.MainRoom;
import com.velmetra.live.ui.MainRoomFansTopAct;
import com.velmetra.live.ui.UserHomeAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the app's screens against the stand-in server. */
public class ScreensTest extends AppTest {

    // ---- profile (UserHomeAct), opened as the rankings and guard list open it ----

    @Test
    public void profileShowsTheUserAndWhetherHeIsFollowed() throws Exception {
        String token = login("user1");
        // Following 10001 first is what makes the profile show one fan and the unfollow button.
        post("/app/1/addFollow", "token=" + token + "&uid=10001");
        Activity a = profile("10001");
        waitFor("profile", () -> text(a, R.id.nick).equals("昵称：小鹿"));
        assertEquals("ID：10001", text(a, R.id.user_id));
        assertEquals("粉丝：1", text(a, R.id.fans_linker));
        assertEquals("TA的舞台：正在直播...", text(a, R.id.live_state));
        assertEquals(View.GONE, a.findViewById(R.id.favorite_btn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.un_favorite_btn).getVisibility());
    }

    @Test
    public void followAndUnfollowSwapButtonsOnlyAfterTheReply() throws Exception {
        String token = login("user1");
        Activity a = profile("10002");
        View follow = a.findViewById(R.id.favorite_btn), unfollow = a.findViewById(R.id.un_favorite_btn);
        // The bottom menu bar becoming visible is the sign that the profile has loaded.
        waitFor("profile", () -> a.findViewById(R.id.bottom_menu_bar).getVisibility() == View.VISIBLE);
        follow.performClick();
        // Right after the tap the buttons have not swapped. The swap waits for the server's reply.
        assertEquals(View.VISIBLE, follow.getVisibility());
        waitFor("followed", () -> unfollow.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, follow.getVisibility());
        assertTrue(post("/app/1/getFollowings", "uid=20001").contains("\"10002\""));

        unfollow.performClick();
        // The unfollow tap only asks for confirmation. Until confirm() the server still lists the
        // follow.
        assertEquals(View.VISIBLE, unfollow.getVisibility());
        assertTrue(post("/app/1/getFollowings", "uid=20001").contains("\"10002\""));
        confirm();
        waitFor("unfollowed", () -> follow.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unfollow.getVisibility());
        // After the unfollow, user1's (uid 20001) followings are empty.
        assertEquals("[]", post("/app/1/getFollowings", "uid=20001"));
    }

    @Test
    public void reportIsSentAfterConfirmation() throws Exception {
        login("user1");
        Activity a = profile("10003");
        waitFor("profile", () -> a.findViewById(R.id.bottom_menu_bar).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.report_btn).performClick();
        confirm();
        waitFor("report reply", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- viewing history (HomeHistory) ----

    @Test
    public void historyListsNewestFirstAndPagesOnPullUp() throws Exception {
        String token = login("user1");
        for (String rid : new String[]{"10001", "10002", "10003", "10004"}) {
            // The livename is "800" plus the rid's fifth character, so "10003" gives "8003".
            post("/app/1/enterroom", "token=" + token + "&rid=" + rid + "&livename=800" + rid.charAt(4));
        }
        Activity a = Robolectric.buildActivity(HomeHistory.class).setup().get();
        ListView list = list(a, R.id.home_history_pull_refresh_list);
        // The first page holds three rows, newest first, so 10004's anchor leads. A pull-up loads
        // the fourth row, 10001's. A third pull adds nothing.
        waitFor("page 1", () -> list.getCount() == 3);
        assertTrue(rows(list).get(0).contains("舞者Kiki"));
        pullUp(a.findViewById(R.id.home_history_pull_refresh_list));
        waitFor("page 2", () -> list.getCount() == 4);
        assertTrue(rows(list).get(3).contains("小鹿"));
        pullUp(a.findViewById(R.id.home_history_pull_refresh_list));
        settle();
        assertEquals(4, list.getCount());
    }

    @Test
    public void historyIsCleared() throws Exception {
        String token = login("user1");
        post("/app/1/enterroom", "token=" + token + "&rid=10001&livename=8001");
        Activity a = Robolectric.buildActivity(HomeHistory.class).setup().get();
        ListView list = list(a, R.id.home_history_pull_refresh_list);
        waitFor("history", () -> list.getCount() == 1);
        a.findViewById(R.id.clear_btn).performClick();
        // Clearing also inflates the empty view, so the check waits for that view to exist.
        waitFor("cleared", () -> list.getCount() == 0 && a.findViewById(R.id.empty_view_err_msg) != null);
        assertEquals("您还未观看过任何主播", text(a, R.id.empty_view_err_msg));
        // The clear button stays enabled after clearing.
        assertTrue(a.findViewById(R.id.clear_btn).isEnabled());
        assertTrue(post("/app/1/getHistoryAnchors", "token=" + token).contains("\"items\":[]"));
    }

    @Test
    public void historyEntersARoom() throws Exception {
        String token = login("user1");
        post("/app/1/enterroom", "token=" + token + "&rid=10001&livename=8001");
        post("/app/1/enterroom", "token=" + token + "&rid=10002&livename=8002");
        Activity a = Robolectric.buildActivity(HomeHistory.class).setup().get();
        ListView list = list(a, R.id.home_history_pull_refresh_list);
        waitFor("history", () -> list.getCount() == 2);
        // The list runs newest first, so row 1 is room 10001, the first one entered.
        click(list, 1);
        assertEquals("10001", enteredRoom(a).getRid());
        String history = post("/app/1/getHistoryAnchors", "token=" + token);
        // Entering from the history records the visit again, which moves 10001 ahead of 10002 on
        // the server.
        assertTrue(history.indexOf("\"10001\"") < history.indexOf("\"10002\""));
    }

    // ---- anchor search (HomeSearch) ----

    @Test
    public void searchShowsResultsAndPagesOnPullUp() throws Exception {
        // The key "800" matches four anchors, three on the first page and one after a pull-up.
        Activity a = search("800");
        ListView list = list(a, R.id.search_result_pull_refresh_list_view);
        waitFor("page 1", () -> list.getCount() == 3);
        assertTrue(rows(list).get(0).contains("小鹿"));
        pullUp(a.findViewById(R.id.search_result_pull_refresh_list_view));
        waitFor("page 2", () -> list.getCount() == 4);
        assertTrue(rows(list).get(3).contains("舞者Kiki"));
    }

    @Test
    public void searchWithoutMatchSaysSo() throws Exception {
        Activity a = search("没有这个人");
        // No match gives the toast and an empty list.
        waitFor("no result", () -> "没有查找到相房间".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(a, R.id.search_result_pull_refresh_list_view).getCount());
    }

    @Test
    public void searchEntersARoom() throws Exception {
        login("user2");
        Activity a = search("阿杰");
        ListView list = list(a, R.id.search_result_pull_refresh_list_view);
        waitFor("result", () -> list.getCount() == 1);
        click(list, 0);
        // The room comes from the intent that starts MainRoom, so rid and owner id are checked
        // without opening the room.
        RoomInfo room = enteredRoom(a);
        assertEquals("10002", room.getRid());
        assertEquals("20002", room.getOwnerid());
    }

    // ---- fly word and broadcast refused, opened as RoomMoreFragment opens them (sending: RoomExtrasTest) ----

    @Test
    public void flyWordRefusesEmptyTextAndShortBalance() throws Exception {
        String token = login("user3");
        Activity a = flyWord();
        // An empty text is refused before any confirm dialog opens.
        a.findViewById(R.id.send_msg).performClick();
        assertEquals("请输入飞屏内容", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) a.findViewById(R.id.fly_word_input)).setText("晚上好");
        a.findViewById(R.id.send_msg).performClick();
        // After confirming, a balance of 50 cannot pay the price of 100, so the screen stays open
        // and the coin is untouched.
        confirm();
        waitFor("refused", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("50", coin(token));
    }

    @Test
    public void broadcastRefusesEmptyTextAndShortBalance() throws Exception {
        String token = login("user3");
        Activity a = broadcast();
        a.findViewById(R.id.send_msg).performClick();
        // An empty broadcast is refused with a toast even though confirm() runs.
        confirm();
        assertEquals("请输入广播内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.broad_cast_word_input)).setText(String.join("", java.util.Collections.nCopies(41, "好")));
        a.findViewById(R.id.send_msg).performClick();
        confirm();
        assertEquals("超出了字符数限制", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.broad_cast_word_input)).setText("大家好");
        a.findViewById(R.id.send_msg).performClick();
        confirm();
        // A valid text is still refused because 50 cannot pay the price of 1000.
        waitFor("refused", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("50", coin(token));
    }

    // ---- song requests (BookAnchorSong; a listed song: RoomExtrasTest) ----

    @Test
    public void bookedSongsAreShownAndASongBookedByNameJoinsThem() throws Exception {
        // user2 books 稻香 by name first, so one booked row exists before the screen opens.
        post("/app/1/sendSongEx", "token=" + login("user2") + "&rid=10001&livename=8001&uid=10001&name=" + enc("稻香"));
        String token = login("user1");
        FragmentActivity a = openSongs();
        // Both song pages are fetched from the one activity: the bookable page has the name input,
        // and the booked page has the list.
        View p = page(a, BookableAnchorSongFragment.class);
        ListView booked = list(page(a, BookedAnchorSongFragment.class), R.id.booked_song_pull_refresh_list);
        waitFor("booked songs", () -> booked.getCount() == 1);
        assertTrue(rows(booked).get(0).contains("稻香") && rows(booked).get(0).contains("小雨"));
        ((EditText) p.findViewById(R.id.song_name_input)).setText("晴天");
        p.findViewById(R.id.book_song_btn_).performClick();
        waitFor("booked", () -> booked.getCount() == 2);
        assertEquals("点歌成功", ShadowToast.getTextOfLatestToast());
        // The book button can be tapped again once the reply is in.
        assertTrue(p.findViewById(R.id.book_song_btn_).isClickable());
        String newest = rows(booked).get(0);
        // The newest row comes first and carries the song, the booker's nick and its state. The
        // row text is the failure message.
        assertTrue(newest, newest.contains("晴天") && newest.contains("星空") && newest.contains("未处理"));
        // Booking by name charged user1, leaving 199500.
        assertEquals("199500", coin(token));
    }

    // ---- room fans rankings (both tabs' rows: RoomExtrasTest) ----

    @Test
    public void fansRankingOrdersTheRoomsSpendersAndOpensProfiles() throws Exception {
        spend();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainRoomFansTopAct.class)
                .putExtra("fans_extra_anchor_id", "10001").putExtra("fans_extra_live_name", "8001");
        FragmentActivity a = Robolectric.buildActivity(MainRoomFansTopAct.class, i).setup().get();
        settle();
        ListView list = list(page(a, RoomFansDayTopFragment.class), R.id.fans_pull_refresh_list);
        waitFor("ranking", () -> list.getCount() == 2);
        // The ranking runs highest first. user1's 500 in room 10002 does not count toward room
        // 10001's ranking.
        assertTrue(rows(list).get(0).contains("小雨") && rows(list).get(0).contains("贡献值:300"));
        assertTrue(rows(list).get(1).contains("星空") && rows(list).get(1).contains("贡献值:100"));
        click(list, 0);
        // Tapping a row opens UserHomeAct for that spender's id.
        Intent home = nextStarted(a);
        assertEquals(UserHomeAct.class.getName(), home.getComponent().getClassName());
        assertEquals("20002", home.getStringExtra("extra_user_id"));
    }

    @Test
    public void deprecatedFansWeekScreenShowsTheRoomsSpenders() throws Exception {
        spend();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FansWeekTopAct.class)
                .putExtra("fans_extra_anchor_id", "10001").putExtra("fans_extra_live_name", "8001");
        Activity a = Robolectric.buildActivity(FansWeekTopAct.class, i).setup().get();
        ListView list = list(a, R.id.fans_pull_refresh_list);
        waitFor("ranking", () -> list.getCount() == 2);
        assertTrue(rows(list).get(0).contains("小雨") && rows(list).get(0).contains("300"));
        // The empty text is hidden once rows exist.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.empty_text_view).getVisibility());
    }

    // ---- helpers ----

    /** user2 gives 300 in room 10001, user1 100 there and 500 in room 10002. */
    private static void spend() throws Exception {
        post("/app/1/sendGift", "token=" + login("user2") + "&rid=10001&livename=8001&uid=10001&gid=5&num=3");
        String user1 = login("user1");
        // A fly word sent in room 10001 counts as spending there, and it is user1's 100.
        post("/app/1/sendFlyword", "token=" + user1 + "&rid=10001&livename=8001&word=hi");
        post("/app/1/sendGift", "token=" + user1 + "&rid=10002&livename=8002&uid=10002&gid=6&num=1");
    }

    private static Activity search(String key) {
        // Types the key and taps search, so results load asynchronously after this returns.
        Activity a = Robolectric.buildActivity(HomeSearch.class).setup().get();
        ((EditText) a.findViewById(R.id.privavio_search_input)).setText(key);
        a.findViewById(R.id.search_btn).performClick();
        return a;
    }

    private static Activity flyWord() {
        // The price extra is "100", above user3's balance of 50.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditAndSendFlyWord.class).putExtra("extra_anchor_id", "10001")
                .putExtra("extra_live_name", "8001").putExtra("extra_fly_word_price", "100");
        return Robolectric.buildActivity(EditAndSendFlyWord.class, i).setup().get();
    }

    private static Activity broadcast() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditAndSendBroadcastWord.class).putExtra("extra_anchor_id", "10001")
                .putExtra("extra_live_name", "8001").putExtra("extra_broadcast_word_price", "1000");
        return Robolectric.buildActivity(EditAndSendBroadcastWord.class, i).setup().get();
    }

    /** Hosts a fragment in a plain activity, as its screen would. */
    private static void click(ListView list, int position) {
        // Builds the row with a null convertView and clicks it, passing position as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A finger drags the list up from its bottom and lets go. */
    private static void pullUp(View v) {
        // Four events at t, t+20, t+40 and t+60 ms with x fixed at 100. The finger goes down at
        // y=400, moves to 380 and then 100, and lifts at 100, a drag of 300 px upward.
        long t = SystemClock.uptimeMillis();
        int[] ys = {400, 380, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Waits for MainRoom to be started and gives its room payload. */
    private static RoomInfo enteredRoom(Activity from) {
        // Waits until a start is recorded. nextStarted then takes that intent.
        waitFor("MainRoom", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = nextStarted(from);
        assertEquals(MainRoom.class.getName(), i.getComponent().getClassName());
        // The room info travels as a Serializable extra.
        return (RoomInfo) i.getSerializableExtra("extra_main_room_info");
    }

    private static String text(Activity a, int id) {
        // Reads a TextView in the given activity by id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
