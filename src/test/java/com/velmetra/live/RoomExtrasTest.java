/*
 * Opens entries of the "more" grid in a MainRoom entered through enterRoom, follows each into the
 * screen it starts, and checks what that screen, the room and the server show afterwards. grid
 * finds a cell by its model name and returns the started Intent, which open turns into an
 * activity. Costs are checked with coin against each account's starting balance, for example
 * 200000 for user1. watch, waitChatNotingLines and seen copy the chat lines loaded into the room's
 * chat web view into lines. That way a test can still inspect lines that were shown and later
 * replaced.
 */
package com.velmetra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.velmetra.live.entity.RoomExtraModelItem;
import com.velmetra.live.fragment.BookableAnchorSongFragment;
import com.velmetra.live.fragment.UserFragment;
import com.velmetra.live.fragment.RoomFansDayTopFragment;
import com.velmetra.live.fragment.RoomFansWeekTopFragment;
import com.velmetra.live.fragment.RoomMoreFragment;
import com.velmetra.live.ui.BookAnchorSong;
import com.velmetra.live.ui.EditAndSendBroadcastWord;
import com.velmetra.live.ui.EditAndSendFlyWord;
import com.velmetra.live.ui.GuardAct;
import com.velmetra.live.ui.HomeAct;
import com.velmetra.live.ui.MainRoom;
import com.velmetra.live.ui.MainRoomFansTopAct;
import com.velmetra.live.ui.RechargeAct;
import com.velmetra.live.ui.RoomSettingAct;
import com.velmetra.live.view.widget.GuardPopWin;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs of the room's "more" grid and the screens it opens, each started in MainRoom. */
public class RoomExtrasTest extends AppTest {

    /** Every chat line the room has shown while a test was watching. */
    private final List<String> lines = new ArrayList<>();

    // ---- guard ----

    @Test
    public void guardForAMonthIsPaidAndListed() throws Exception {
        // user1 starts with 200000 coins and a guard costs 3000, leaving 197000 at the end.
        String token = enterRoom("user1", "10001");
        GuardAct a = open(GuardAct.class, grid(room, "守护"));
        ListView list = (ListView) a.findViewById(R.id.guard_list);
        // Before the purchase the room has no guard, so the empty text is shown.
        waitFor("empty list", () -> a.findViewById(R.id.empty_text_view).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.open_guard_btn).performClick();
        // The open button must show a GuardPopWin, or guardPop fails.
        PopupWindow pop = guardPop();
        TextView price = (TextView) pop.getContentView().findViewById(R.id.price_info);
        waitFor("guard info", () -> price.getText().toString().equals("金额：3000星币"));
        pop.getContentView().findViewById(R.id.submit).performClick();
        waitFor("guard listed", () -> list.getCount() == 1);
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        // A successful purchase closes the popup.
        assertFalse(pop.isShowing());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("星空", ((TextView) row.findViewById(R.id.guard_nick)).getText().toString());
        // A one-month guard shows the guard_lv_1 icon.
        assertEquals(R.mipmap.guard_lv_1, shadowOf(((ImageView) row.findViewById(R.id.guard_lv_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, a.findViewById(R.id.empty_text_view).getVisibility());
        assertEquals("197000", coin(token));
    }

    @Test
    public void guardIsRefusedOnShortBalance() throws Exception {
        // user3 holds only 50 coins, below the 3000 price, so the price line carries the
        // short-balance note.
        String token = enterRoom("user3", "10001");
        GuardAct a = open(GuardAct.class, grid(room, "守护"));
        a.findViewById(R.id.open_guard_btn).performClick();
        PopupWindow pop = guardPop();
        TextView price = (TextView) pop.getContentView().findViewById(R.id.price_info);
        waitFor("guard info", () -> price.getText().toString().equals("金额：3000星币(余额不足)"));
        pop.getContentView().findViewById(R.id.submit).performClick();
        // The refusal toast is expected at once, with no wait after the click.
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // After the pending work runs, the popup is still open, the room has no guard on the
        // server, and the balance is still 50.
        settle();
        assertTrue(pop.isShowing());
        assertEquals("[]", post("/app/1/getGuards", "rid=10001"));
        assertEquals("50", coin(token));
    }

    // ---- fans ranking ----

    @Test
    public void fansRankingShowsThisShowAndThisWeek() throws Exception {
        // The second account gives three of gift 5 to anchor 10001 before user1 enters, so both
        // the day and the week ranking hold that one giver.
        post("/app/1/sendGift", "token=" + login("user2") + "&rid=10001&livename=8001&uid=10001&gid=5&num=3");
        enterRoom("user1", "10001");
        FragmentActivity a = open(MainRoomFansTopAct.class, grid(room, "粉丝榜"));
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.fans_navigation_tab_bar);
        assertEquals("本场粉丝", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("本周粉丝", ((TextView) tabs.getChildAt(1)).getText().toString());
        ListView day = list(page(a, RoomFansDayTopFragment.class), R.id.fans_pull_refresh_list);
        waitFor("this show", () -> day.getCount() == 1);
        assertTrue(texts(day.getAdapter().getView(0, null, day)).contains("小雨"));
        ((ViewPager) a.findViewById(R.id.fans_model_pager)).setCurrentItem(1);
        // After switching to the second page, settle lets the week fragment build its list.
        settle();
        ListView week = list(page(a, RoomFansWeekTopFragment.class), R.id.fans_pull_refresh_list);
        waitFor("this week", () -> week.getCount() == 1);
        assertTrue(texts(week.getAdapter().getView(0, null, week)).contains("小雨"));
        // the page's view built again loads the ranking once more, not on top of the old rows
        rebuild(a, fragment(a, RoomFansWeekTopFragment.class));
        settle();
        // Still one row, as after the first load; rows added on top would make the count 2.
        assertEquals(1, list(page(a, RoomFansWeekTopFragment.class), R.id.fans_pull_refresh_list).getCount());
    }

    // ---- room settings ----

    @Test
    public void roomSettingTurnsGiftLinesOff() throws Exception {
        enterRoom("user1", "10001");
        // Gift 1 is sent while gift lines are still on, so its gift/1.png line proves that gift
        // lines do reach the chat.
        gift("1");
        waitChatNotingLines("gift/1.png");
        Activity s = open(RoomSettingAct.class, grid(room, "设置"));
        Switch giftLines = (Switch) s.findViewById(R.id.gift_msg_switch);
        assertTrue(giftLines.isChecked());
        // The tap turns the switch off and stores show_gift_msg false in the
        // room_local_setting_config preferences.
        giftLines.performClick();
        assertFalse(s.getSharedPreferences("room_local_setting_config", 0).getBoolean("show_gift_msg", true));
        gift("2");
        // Waits at least a second, noting lines, so a gift 2 line would have time to show if it
        // were going to.
        watch(1000);
        // A plain public message sent after the gift acts as a marker; once it is the last line,
        // the noted lines are searched for gift 2.
        post("/app/1/sendPubMsg", "token=" + loginElsewhere("user2") + "&livename=8001&rid=10001&msg=after");
        waitChatNotingLines("after");
        for (String line : lines) assertFalse(line, line.contains("gift/2.png"));
    }

    // ---- fly word, broadcast, song and recharge from the grid ----

    @Test
    public void flyWordFromTheGridShowsInTheRoom() throws Exception {
        String token = enterRoom("user1", "10001");
        Activity f = open(EditAndSendFlyWord.class, grid(room, "飞屏"));
        // The screen shows the 100-coin price, so after sending the balance is 200000 - 100 =
        // 199900.
        assertEquals("飞屏(100星币)", ((TextView) f.findViewById(R.id.model_name)).getText().toString());
        ((EditText) f.findViewById(R.id.fly_word_input)).setText("晚上好");
        f.findViewById(R.id.send_msg).performClick();
        // confirm answers the dialog raised by the send, after which the screen finishes.
        confirm();
        waitFor("sent", f::isFinishing);
        TextView notice = (TextView) room.findViewById(R.id.room_notice);
        waitFor("the fly word", () -> notice.getVisibility() == View.VISIBLE && notice.getText().toString().equals("星空说：晚上好"));
        assertEquals("199900", coin(token));
        room.findViewById(R.id.open_gift_window_btn).performClick();
        // The room's gift panel shows the reduced balance too.
        assertEquals("余额：199900星币", ((TextView) room.findViewById(R.id.gift_panel_balance)).getText().toString());
    }

    @Test
    public void broadcastFromTheGridScrollsInTheRoom() throws Exception {
        String token = enterRoom("user1", "10001");
        Activity b = open(EditAndSendBroadcastWord.class, grid(room, "广播"));
        ((EditText) b.findViewById(R.id.broad_cast_word_input)).setText("大家好");
        b.findViewById(R.id.send_msg).performClick();
        confirm();
        waitFor("sent", b::isFinishing);
        ((ViewGroup) room.findViewById(R.id.room_tab_strip)).getChildAt(0).performClick();
        // grid leaves the room on its "more" tab, and the tap above switches back to the first
        // tab.
        DanmakuView notices = (DanmakuView) room.findViewById(R.id.scrolling_notice_view);
        waitFor("the scrolling notice", () -> room.findViewById(R.id.scrolling_notice_view_box).getVisibility() == View.VISIBLE
                && notices.getCurrentVisibleDanmakus().size() == 1
                && notices.getCurrentVisibleDanmakus().get(0).text.toString().endsWith("星空说：大家好"));
        // The broadcast costs 1000: 200000 - 1000 = 199000.
        assertEquals("199000", coin(token));
    }

    @Test
    public void aBigGiftScrollsWithItsIconAndABroadcastAfterIt() throws Exception {
        enterRoom("user1", "10001");
        String yu = loginElsewhere("user2");
        // 520 of gift 1 produce a scrolling gift notice, and the broadcast sent right after has to
        // wait behind it.
        post("/app/1/sendGift", "token=" + yu + "&rid=10001&livename=8001&uid=10001&gid=1&num=520");
        post("/app/1/sendLaba", "token=" + yu + "&rid=10001&livename=8001&word=" + enc("大家好"));
        DanmakuView notices = (DanmakuView) room.findViewById(R.id.scrolling_notice_view);
        // the gift's notice waits for its icon from the server
        waitFor("the gift notice", () -> notices.getCurrentVisibleDanmakus().size() == 1
                && notices.getCurrentVisibleDanmakus().get(0).text.toString().endsWith("x520"));
        // Advances the main looper's clock by 7 seconds so the gift notice can scroll off and the
        // queued broadcast can take its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitFor("the broadcast", () -> notices.getCurrentVisibleDanmakus().size() == 1
                && notices.getCurrentVisibleDanmakus().get(0).text.toString().endsWith("小雨说：大家好"));
    }

    @Test
    public void songIsBookedAtTheRoomsPrice() throws Exception {
        String token = enterRoom("user1", "10001");
        // A HomeAct is built alongside the room so that its "my" tab balance can be checked after
        // the booking.
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        waitFor("my tab", () -> home.getSupportFragmentManager().findFragmentByTag(UserFragment.TAG) != null);
        TextView myBalance = (TextView) home.getSupportFragmentManager().findFragmentByTag(UserFragment.TAG).getView().findViewById(R.id.balance);
        waitFor("my balance", () -> myBalance.getText().toString().equals("200000星币"));
        FragmentActivity a = open(BookAnchorSong.class, grid(room, "点歌"));
        ListView list = list(page(a, BookableAnchorSongFragment.class), R.id.bookable_song_pull_refresh_list);
        waitFor("songs", () -> list.getCount() == 3);
        // Books the first of the three songs; the dialog names the room's price of 500.
        list.getAdapter().getView(0, null, list).findViewById(R.id.book_song_btn).performClick();
        assertEquals("消费500星币", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor("booked", () -> "点歌成功".equals(ShadowToast.getTextOfLatestToast()));
        // 200000 - 500 = 199500, checked on the server, on the "my" tab and in the room's gift
        // panel.
        assertEquals("199500", coin(token));
        assertEquals("199500星币", myBalance.getText().toString());
        room.findViewById(R.id.open_gift_window_btn).performClick();
        assertEquals("余额：199500星币", ((TextView) room.findViewById(R.id.gift_panel_balance)).getText().toString());
    }

    @Test
    public void rechargeOpensWithTheBalance() throws Exception {
        // user2 spends on a fly word before entering, so the Intent must carry the balance left
        // after that spend; the default of -1 would show the extra is missing.
        post("/app/1/sendFlyword", "token=" + loginElsewhere("user2") + "&rid=10001&livename=8001&word=hi");
        enterRoom("user2", "10001");
        Intent i = grid(room, "充值");
        assertEquals(RechargeAct.class.getName(), i.getComponent().getClassName());
        assertEquals(29900L, i.getLongExtra("extra_user_coin_value", -1));
    }

    // ---- helpers ----

    /** user2 gives the anchor of room 10001 ten of a gift from his own device. */
    private static void gift(String gid) throws Exception {
        // Each call logs the second account in again and posts ten of the gift to anchor 10001 in
        // room 10001 with livename 8001.
        post("/app/1/sendGift", "token=" + loginElsewhere("user2") + "&rid=10001&livename=8001&uid=10001&gid=" + gid + "&num=10");
    }

    /** Runs the room for a while, noting each chat line it shows. */
    private void watch(long ms) {
        // Wall-clock deadline. seen comes first in the condition, so each check notes a line, and
        // the wait ends only after ms milliseconds have passed.
        long end = System.currentTimeMillis() + ms;
        waitFor("a while", () -> seen() && System.currentTimeMillis() > end);
    }

    /** Waits, noting each chat line, until the last one has that text. */
    private void waitChatNotingLines(String text) {
        // seen runs first, so each check records the newest line before the last noted line is
        // compared with text.
        waitFor("chat line " + text, () -> seen() && !lines.isEmpty() && lines.get(lines.size() - 1).contains(text));
    }

    /** Notes the room's last chat line if it is new; always true. */
    private boolean seen() {
        // String.valueOf turns a null URL into "null", so startsWith is never called on null. Only
        // javascript:addMsg loads count as chat lines, and one equal to the last noted line is
        // skipped, so back-to-back identical lines are kept once.
        String url = String.valueOf(shadowOf(chatBox).getLastLoadedUrl());
        if (url.startsWith("javascript:addMsg") && (lines.isEmpty() || !lines.get(lines.size() - 1).equals(url))) lines.add(url);
        return true;
    }

    /** Goes to the room's "more" tab, taps the entry and gives the Intent it started. */
    private static Intent grid(MainRoom room, String entry) {
        ((ViewGroup) room.findViewById(R.id.room_tab_strip)).getChildAt(3).performClick();
        // The tab tapped above, child 3 of the strip, is the "more" tab; settle lets its page
        // attach before the grid is read.
        settle();
        GridView grid = (GridView) page(room, RoomMoreFragment.class).findViewById(R.id.main_room_extra_model_grid);
        for (int p = 0; p < grid.getCount(); p++) {
            // Each cell is rendered through the adapter to read the RoomExtraModelItem in its tag,
            // whose model name is compared with entry.
            View cell = grid.getAdapter().getView(p, null, grid);
            if (entry.equals(((RoomExtraModelItem) cell.getTag()).getModelName())) {
                grid.performItemClick(cell, p, p);
                return nextStarted(room);
            }
        }
        // No cell matched, so the test fails and names the missing entry.
        throw new AssertionError("no grid entry " + entry);
    }

    private static PopupWindow guardPop() {
        // The app's most recent popup must be a GuardPopWin that is currently showing.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof GuardPopWin && pop.isShowing());
        return pop;
    }
}
