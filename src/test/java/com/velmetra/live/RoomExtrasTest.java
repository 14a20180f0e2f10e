package com.velmetra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.privavio.extra.pulltorefresh.PullToRefreshListView;
import com.velmetra.live.api.MsgBoxJs17Interface;
import com.velmetra.live.entity.RoomExtraModelItem;
import com.velmetra.live.entity.RoomInfo;
import com.velmetra.live.fragment.BookableAnchorSongFragment;
import com.velmetra.live.fragment.RoomFansDayTopFragment;
import com.velmetra.live.fragment.RoomFansWeekTopFragment;
import com.velmetra.live.fragment.RoomMoreFragment;
import com.velmetra.live.ui.BookAnchorSong;
import com.velmetra.live.ui.EditAndSendBroadcastWord;
import com.velmetra.live.ui.EditAndSendFlyWord;
import com.velmetra.live.ui.GuardAct;
import com.velmetra.live.ui.MainRoom;
import com.velmetra.live.ui.MainRoomFansTopAct;
import com.velmetra.live.ui.RechargeAct;
import com.velmetra.live.ui.RoomSettingAct;
import com.velmetra.live.view.MWebView;
import com.velmetra.live.view.widget.GuardPopWin;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs of the room's "more" grid and the screens it opens (issue 11), each started in MainRoom. */
public class RoomExtrasTest extends AppTest {

    private ActivityController<MainRoom> roomCtl;
    private MWebView box;
    /** Every chat line the room has shown while a test was watching. */
    private final List<String> lines = new ArrayList<>();

    @After
    public void leaveRoom() {
        // closes the chat socket and its timers before the server stops
        if (roomCtl != null) roomCtl.pause().stop().destroy();
    }

    // ---- guard ----

    @Test
    public void guardForAMonthIsPaidAndListed() throws Exception {
        String token = login("user1");
        GuardAct a = (GuardAct) open(grid(room("10001"), "守护"), GuardAct.class);
        ListView list = (ListView) a.findViewById(R.id.guard_list);
        waitFor("empty list", () -> a.findViewById(R.id.empty_text_view).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.open_guard_btn).performClick();
        PopupWindow pop = guardPop();
        TextView price = (TextView) pop.getContentView().findViewById(R.id.price_info);
        waitFor("guard info", () -> price.getText().toString().equals("金额：3000星币"));
        pop.getContentView().findViewById(R.id.submit).performClick();
        waitFor("guard listed", () -> list.getCount() == 1);
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        assertFalse(pop.isShowing());
        assertEquals("星空", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.guard_nick)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.empty_text_view).getVisibility());
        assertEquals("197000", coin(token));
    }

    @Test
    public void guardIsRefusedOnShortBalance() throws Exception {
        String token = login("user3");
        GuardAct a = (GuardAct) open(grid(room("10001"), "守护"), GuardAct.class);
        a.findViewById(R.id.open_guard_btn).performClick();
        PopupWindow pop = guardPop();
        TextView price = (TextView) pop.getContentView().findViewById(R.id.price_info);
        waitFor("guard info", () -> price.getText().toString().equals("金额：3000星币(余额不足)"));
        pop.getContentView().findViewById(R.id.submit).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(pop.isShowing());
        assertEquals("[]", post("/app/1/getGuards", "rid=10001"));
        assertEquals("50", coin(token));
    }

    // ---- fans ranking ----

    @Test
    public void fansRankingShowsThisShowAndThisWeek() throws Exception {
        post("/app/1/sendGift", "token=" + login("user2") + "&rid=10001&livename=8001&uid=10001&gid=5&num=3");
        login("user1");
        FragmentActivity a = open(grid(room("10001"), "粉丝榜"), MainRoomFansTopAct.class);
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.fans_navigation_tab_bar);
        assertEquals("本场粉丝", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("本周粉丝", ((TextView) tabs.getChildAt(1)).getText().toString());
        ListView day = list(page(a, RoomFansDayTopFragment.class));
        waitFor("this show", () -> day.getCount() == 1);
        assertTrue(texts(day.getAdapter().getView(0, null, day)).contains("小雨"));
        ((ViewPager) a.findViewById(R.id.fans_model_pager)).setCurrentItem(1);
        settle();
        ListView week = list(page(a, RoomFansWeekTopFragment.class));
        waitFor("this week", () -> week.getCount() == 1);
        assertTrue(texts(week.getAdapter().getView(0, null, week)).contains("小雨"));
    }

    // ---- room settings ----

    @Test
    public void roomSettingTurnsGiftLinesOff() throws Exception {
        login("user1");
        MainRoom room = enter("10001");
        gift("1");
        waitChat("gift/1.png");
        Activity s = open(grid(room, "设置"), RoomSettingAct.class);
        Switch giftLines = (Switch) s.findViewById(R.id.gift_msg_switch);
        assertTrue(giftLines.isChecked());
        giftLines.performClick();
        assertFalse(s.getSharedPreferences("room_local_setting_config", 0).getBoolean("show_gift_msg", true));
        gift("2");
        watch(1000);
        post("/app/1/sendPubMsg", "token=" + post("/app/1/login", "account=user2&password=123456") + "&livename=8001&rid=10001&msg=after");
        waitChat("after");
        for (String line : lines) assertFalse(line, line.contains("gift/2.png"));
    }

    // ---- fly word, broadcast, song and recharge from the grid ----

    @Test
    public void flyWordFromTheGridShowsInTheRoom() throws Exception {
        String token = login("user1");
        MainRoom room = enter("10001");
        Activity f = open(grid(room, "飞屏"), EditAndSendFlyWord.class);
        assertEquals("飞屏(100星币)", ((TextView) f.findViewById(R.id.model_name)).getText().toString());
        ((EditText) f.findViewById(R.id.fly_word_input)).setText("晚上好");
        f.findViewById(R.id.send_msg).performClick();
        confirm();
        waitFor("sent", f::isFinishing);
        TextView notice = (TextView) room.findViewById(R.id.room_notice);
        waitFor("the fly word", () -> notice.getVisibility() == View.VISIBLE && notice.getText().toString().equals("星空说：晚上好"));
        assertEquals("199900", coin(token));
    }

    @Test
    public void broadcastFromTheGridScrollsInTheRoom() throws Exception {
        String token = login("user1");
        MainRoom room = enter("10001");
        Activity b = open(grid(room, "广播"), EditAndSendBroadcastWord.class);
        ((EditText) b.findViewById(R.id.broad_cast_word_input)).setText("大家好");
        b.findViewById(R.id.send_msg).performClick();
        confirm();
        waitFor("sent", b::isFinishing);
        ((ViewGroup) room.findViewById(R.id.room_tab_strip)).getChildAt(0).performClick();
        DanmakuView notices = (DanmakuView) room.findViewById(R.id.scrolling_notice_view);
        waitFor("the scrolling notice", () -> room.findViewById(R.id.scrolling_notice_view_box).getVisibility() == View.VISIBLE
                && notices.getCurrentVisibleDanmakus().size() == 1
                && notices.getCurrentVisibleDanmakus().get(0).text.toString().endsWith("星空说：大家好"));
        assertEquals("199000", coin(token));
    }

    @Test
    public void songIsBookedAtTheRoomsPrice() throws Exception {
        String token = login("user1");
        FragmentActivity a = open(grid(room("10001"), "点歌"), BookAnchorSong.class);
        ListView list = list(page(a, BookableAnchorSongFragment.class));
        waitFor("songs", () -> list.getCount() == 3);
        list.getAdapter().getView(0, null, list).findViewById(R.id.book_song_btn).performClick();
        assertEquals("消费500星币", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor("booked", () -> "点歌成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("199500", coin(token));
    }

    @Test
    public void rechargeOpensWithTheBalance() throws Exception {
        post("/app/1/sendFlyword", "token=" + login("user2") + "&rid=10001&livename=8001&word=hi");
        Intent i = grid(room("10001"), "充值");
        assertEquals(RechargeAct.class.getName(), i.getComponent().getClassName());
        assertEquals(29900L, i.getLongExtra("extra_user_coin_value", -1));
    }

    // ---- helpers ----

    /** Enters the room as the logged-in user, as the room list does: enterroom, then MainRoom with its payload. */
    private MainRoom room(String rid) throws Exception {
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("px_user_cache_file", 0)
                .getString("px_user_cache_token", "");
        RoomInfo info = new Gson().fromJson(post("/app/1/enterroom", "token=" + token + "&rid=" + rid + "&livename=800" + rid.charAt(4)),
                RoomInfo.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainRoom.class).putExtra("extra_main_room_info", info);
        roomCtl = Robolectric.buildActivity(MainRoom.class, i).setup();
        settle();
        return roomCtl.get();
    }

    /** Enters the room and lets its chat page report ready, as public_msg_box.html does; waits for the welcome line. */
    private MainRoom enter(String rid) throws Exception {
        MainRoom room = room(rid);
        box = room.getMsgBox();
        waitFor("the chat page", () -> shadowOf(box).getJavascriptInterface("android") != null);
        ((MsgBoxJs17Interface) shadowOf(box).getJavascriptInterface("android")).onReady();
        waitChat("进入直播间");
        return room;
    }

    /** user2 gives the anchor of room 10001 ten of a gift from his own device. */
    private static void gift(String gid) throws Exception {
        post("/app/1/sendGift", "token=" + post("/app/1/login", "account=user2&password=123456")
                + "&rid=10001&livename=8001&uid=10001&gid=" + gid + "&num=10");
    }

    /** Runs the room for a while, noting each chat line it shows. */
    private void watch(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("a while", () -> seen() && System.currentTimeMillis() > end);
    }

    private void waitChat(String text) {
        waitFor("chat line " + text, () -> seen() && !lines.isEmpty() && lines.get(lines.size() - 1).contains(text));
    }

    /** Notes the room's last chat line if it is new; always true. */
    private boolean seen() {
        String url = String.valueOf(shadowOf(box).getLastLoadedUrl());
        if (url.startsWith("javascript:addMsg") && (lines.isEmpty() || !lines.get(lines.size() - 1).equals(url))) lines.add(url);
        return true;
    }

    /** Goes to the room's "more" tab, taps the entry and gives the Intent it started. */
    private static Intent grid(MainRoom room, String entry) {
        ((ViewGroup) room.findViewById(R.id.room_tab_strip)).getChildAt(3).performClick();
        settle();
        GridView grid = (GridView) page(room, RoomMoreFragment.class).findViewById(R.id.main_room_extra_model_grid);
        for (int p = 0; p < grid.getCount(); p++) {
            View cell = grid.getAdapter().getView(p, null, grid);
            if (entry.equals(((RoomExtraModelItem) cell.getTag()).getModelName())) {
                grid.performItemClick(cell, p, p);
                return nextStarted(room);
            }
        }
        throw new AssertionError("no grid entry " + entry);
    }

    private static FragmentActivity open(Intent i, Class<? extends FragmentActivity> type) {
        assertEquals(type.getName(), i.getComponent().getClassName());
        FragmentActivity a = Robolectric.buildActivity(type, i).setup().get();
        settle();
        return a;
    }

    private static PopupWindow guardPop() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof GuardPopWin && pop.isShowing());
        return pop;
    }

    private static View page(FragmentActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The page's pull-to-refresh list. */
    private static ListView list(View page) {
        return findList(page).getRefreshableView();
    }

    private static PullToRefreshListView findList(View v) {
        if (v instanceof PullToRefreshListView) return (PullToRefreshListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PullToRefreshListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String coin(String token) throws Exception {
        return JsonParser.parseString(post("/app/1/getProfile", "token=" + token)).getAsJsonObject().get("coin").getAsString();
    }

    /** Lets pending replies and layout run for a moment. */
    private static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor("a moment", () -> System.currentTimeMillis() > end);
    }
}
