/*
 * Robolectric tests that drive the live room screen through its chat, online list, user card, gift
 * panel and share board. Other users act from outside the app, either as HTTP posts made with
 * their own login tokens or as raw WebSocket clients on the room's socket. The test then waits on
 * what the room shows: the chat web view's last script, toasts, popup windows and list counts.
 * Each test calls enterRoom before it touches room, chatPage or chatBox. The helpers find pager
 * pages by the fragment tag that FragmentPagerAdapter gives them, and they read the user card's
 * menu by building every entry through the card's adapter.
 */
package com.velmetra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.velmetra.live.adapter.RoomModelPagerAdapter;
import com.velmetra.live.adapter.holder.RoomOnlineViewHolder;
import com.velmetra.live.api.MsgBoxJs17Interface;
import com.velmetra.live.view.widget.MainRoomShareBoard;
import com.velmetra.live.view.widget.RoomBottomPopWin;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs of the live room and its gift panel and share board. */
public class RoomTest extends AppTest {

    // ---- chat ----

    @Test
    public void enterARoomAndSeeTheChat() throws Exception {
        // The title and live state come from room 10001's data. The chat line comes from user2's
        // HTTP post, not from the app, so it shows the room hearing the server's broadcast.
        enterRoom("user1", "10001");
        assertEquals("小鹿", text(R.id.room_title));
        assertEquals("直播中", text(R.id.room_live_state));
        say("user2", "大家好");
        waitChat("大家好");
    }

    @Test
    public void sendAPublicMessageButNotAnEmptyOne() throws Exception {
        enterRoom("user1", "10001");
        // A first tap with the input still empty must send nothing. The assertNull at the end also
        // shows that this empty tap raised no toast.
        room.findViewById(R.id.send_btn).performClick();
        EditText input = room.findViewById(R.id.input_editText);
        input.setText("hello room");
        room.findViewById(R.id.send_btn).performClick();
        waitChat("hello room");
        // A sent message clears the input field.
        assertEquals("", input.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendAnEmotionFromThePanel() throws Exception {
        enterRoom("user1", "10001");
        room.findViewById(R.id.key_emotion_switch_btn).performClick();
        // Idles the main looper for 100 ms so the work that shows the emotion panel runs before
        // the visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(room.findViewById(R.id.emotion_pager_container).isShown());
        // The pager's first child is the first page of emotions, an AdapterView whose item 0 puts
        // the code "[/微笑]" into the input.
        AdapterView<?> emotions = (AdapterView<?>) ((ViewGroup) room.findViewById(R.id.emotion_pager)).getChildAt(0);
        emotions.performItemClick(emotions.getChildAt(0), 0, 0);
        assertEquals("[/微笑]", text(R.id.input_editText));
        room.findViewById(R.id.send_btn).performClick();
        waitChat("file:///android_res/mipmap/emotion_0.png");
        assertFalse(lastChatScript().contains("[/微笑]"));
    }

    @Test
    public void sendAPrivateMessageToAUserPickedOnTheCard() throws Exception {
        enterRoom("user1", "10001");
        say("user2", "hi");
        waitChat("hi");
        // Picking private message on 20002's card turns on the private switch and sets the input
        // hint to that user's nick.
        cardAction("20002", R.id.function_send_private_msg);
        assertTrue(((CheckBox) room.findViewById(R.id.private_chat_switch_btn)).isChecked());
        EditText input = room.findViewById(R.id.input_editText);
        assertEquals("对小雨说", input.getHint().toString());
        input.setText("secret");
        room.findViewById(R.id.send_btn).performClick();
        // A private line goes to the web view through addPrivateMsg and carries both the target's
        // nick and the text. Public lines do not start with that call.
        waitFor("the private line", () -> lastChatScript().startsWith("javascript:addPrivateMsg") && lastChatScript().contains("小雨") && lastChatScript().contains("secret"));
    }

    @Test
    public void chatAndMorePagesBuiltAgainByThePagerKeepWorking() throws Exception {
        enterRoom("user1", "10001");
        // Pages 0 (chat) and 3 (more) are dropped and built again. The more grid must then hold
        // its 8 entries again.
        rebuildPage(0);
        rebuildPage(3);
        assertEquals(8, ((GridView) tab(3).findViewById(R.id.main_room_extra_model_grid)).getAdapter().getCount());
        // the page loads the chat again, connects again and hears private messages again
        ((MsgBoxJs17Interface) shadowOf(chatBox).getJavascriptInterface("android")).onReady();
        // After onReady the reconnect shows up as a fresh room entry notice in the chat.
        waitChat("进入直播间");
        // user2 sends a private message to uid 20001, user1's own uid, so it only arrives if the
        // rebuilt page listens for private messages again.
        post("/app/1/sendPriMsg", "token=" + loginElsewhere("user2") + "&livename=8001&rid=10001&uid=20001&msg=" + enc("还在吗"));
        waitFor("the private line", () -> lastChatScript().startsWith("javascript:addPrivateMsg") && lastChatScript().contains("还在吗"));
    }

    // ---- online list and user card ----

    @Test
    public void theOnlineListFillsAndFollowsJoinAndLeave() throws Exception {
        enterRoom("user1", "10001");
        ListView online = tab(2).findViewById(R.id.room_online_list_view);
        // At first only this viewer is online, so the list holds one row.
        waitFor("the viewer listed", () -> online.getAdapter().getCount() == 1);
        WebSocketClient other = viewer("user2");
        // Opening a second socket adds a row and moves the count label to "在线 2". Closing it takes
        // both back to one.
        waitFor("user2 joins", () -> online.getAdapter().getCount() == 2 && text(R.id.room_online_num).equals("在线 2"));
        other.closeBlocking();
        waitFor("user2 leaves", () -> online.getAdapter().getCount() == 1 && text(R.id.room_online_num).equals("在线 1"));
    }

    @Test
    public void openTheUserCardFromANickAndFromTheOnlineList() throws Exception {
        enterRoom("user1", "10001");
        WebSocketClient other = viewer("user2");
        // Opens the card as a nick tap on the chat page would, without a chat line from that user.
        chatPage.popUserWin("20002");
        // A plain viewer gets these five entries in this order.
        assertEquals(Arrays.asList("对TA说", "对TA私聊", "送礼", "关注", "举报TA"), menu(card()));
        card().dismiss();

        ListView online = tab(2).findViewById(R.id.room_online_list_view);
        waitFor("user2 listed", () -> online.getAdapter().getCount() == 2);
        for (int i = 0; i < online.getAdapter().getCount(); i++) {
            // Builds each row with a null convertView so its RoomOnlineViewHolder tag can be read.
            // Only the row whose uid is 20002 gets its header tapped.
            RoomOnlineViewHolder row = (RoomOnlineViewHolder) online.getAdapter().getView(i, null, online).getTag();
            if (row.getUid().equals("20002")) row.header.performClick();
        }
        assertEquals("小雨", ((TextView) card().getContentView().findViewById(R.id.nick)).getText().toString());
        other.closeBlocking();
    }

    @Test
    public void theAnchorFollowsMutesMakesAdminAndKicksFromTheCard() throws Exception {
        enterRoom("anchor1", "10001");
        say("user2", "hi");
        waitChat("hi");
        chatPage.popUserWin("20002");
        // The anchor gets the appoint-admin, mute and kick entries on top of the viewer's entries.
        assertTrue(menu(card()).containsAll(Arrays.asList("任命管理", "禁言", "踢人")));
        cardAction("20002", R.id.function_add_follow);
        waitFor("followed", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The follow is stored on the server and shows up in the followings of uid 10001.
        assertTrue(post("/app/1/getFollowings", "uid=10001").contains("\"20002\""));
        cardAction("20002", R.id.function_add_mute);
        // Each of mute, admin and kick ends in a system line in the chat, and the test waits for
        // each before it goes on.
        waitChat("被禁言");
        cardAction("20002", R.id.function_add_admin);
        waitChat("被任命管理员");
        cardAction("20002", R.id.function_add_kick);
        waitChat("被踢出房间");
    }

    @Test
    public void aKickedViewerIsToldAndLeaves() throws Exception {
        enterRoom("user1", "10001");
        // The anchor, from another login, kicks uid 20001, the user in the room. The room must
        // finish and show the kick toast.
        post("/app/1/addKick", "token=" + loginElsewhere("anchor1") + "&livename=8001&rid=10001&uid=20001");
        waitFor("the room closes", () -> room.isFinishing());
        assertEquals("你已被踢出房间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportFromTheCard() throws Exception {
        enterRoom("user1", "10001");
        // user1 reports the anchor 10001 from its card. The report is only sent after the
        // confirmation dialog.
        cardAction("10001", R.id.function_report);
        confirm();
        waitFor("reported", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportFromTheMoreGrid() throws Exception {
        enterRoom("user1", "10001");
        AdapterView<?> grid = tab(3).findViewById(R.id.main_room_extra_model_grid);
        // Item 3 of the more grid is the report entry, with the same confirm-then-toast flow as on
        // the card.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        confirm();
        waitFor("reported", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- gifts and share ----

    @Test
    public void sendAGift() throws Exception {
        String token = enterRoom("user1", "10001");
        room.findViewById(R.id.open_gift_window_btn).performClick();
        // Gift row 0 is the rose. Quantity row 1 is x10, as the choice label then shows.
        pick(R.id.gift_list, 0);
        pick(R.id.gift_num_list, 1);
        assertEquals("送给 小鹿：玫瑰 x10", text(R.id.gift_panel_choice));
        room.findViewById(R.id.gift_send_btn).performClick();
        // The gift shows in the chat as its image path, and the anim box becomes visible.
        waitChat("gift/1.png");
        waitFor("the animation", () -> room.findViewById(R.id.gift_anim_box).getVisibility() == View.VISIBLE);
        assertEquals("v", text(R.id.gift_anim_name));
        waitFor("the balance", () -> text(R.id.gift_panel_balance).equals("余额：199990星币"));
        // The balance on the panel matches the coin the server keeps for this token, 199990.
        assertEquals(199990, JsonParser.parseString(post("/app/1/getProfile", "token=" + token)).getAsJsonObject().get("coin").getAsLong());
    }

    @Test
    public void aGiftFromTheCardIsRefusedWhenTheBalanceIsTooLow() throws Exception {
        enterRoom("user3", "10001");
        say("user2", "hi");
        waitChat("hi");
        // Opening the gift panel from 20002's card makes 小雨 the recipient rather than the anchor.
        cardAction("20002", R.id.function_send_gift);
        pick(R.id.gift_list, 0);
        room.findViewById(R.id.gift_send_btn).performClick();
        waitFor("a rose to 小雨", () -> lastChatScript().contains("gift/1.png") && lastChatScript().contains("小雨"));
        // One rose leaves user3 with 49.
        waitFor("the balance", () -> text(R.id.gift_panel_balance).equals("余额：49星币"));
        room.findViewById(R.id.open_gift_window_btn).performClick();
        pick(R.id.gift_list, 4);
        // The reopened panel still targets 小雨. Row 4 is the ring, which 49 cannot pay for.
        assertEquals("送给 小雨：钻戒 x1", text(R.id.gift_panel_choice));
        room.findViewById(R.id.gift_send_btn).performClick();
        waitFor("refused", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // A refused send leaves the balance label unchanged.
        assertEquals("余额：49星币", text(R.id.gift_panel_balance));
    }

    @Test
    public void shareTheRoom() throws Exception {
        enterRoom("user1", "10001");
        room.findViewById(R.id.room_share_btn).performClick();
        // The share board is the newest popup the application has shown.
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board instanceof MainRoomShareBoard && board.isShowing());
        board.getContentView().findViewById(R.id.share_board_sina).performClick();
        // The started intent carries the real share intent in EXTRA_INTENT, as a chooser intent
        // does. Its subject and text name the room.
        Intent sent = nextStarted(room).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("小鹿的直播间", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/room/10001"));
    }

    // ---- helpers ----

    /** Another user says something in room 10001 from his own device. */
    private static void say(String account, String msg) throws Exception {
        // Every helper post targets room 10001 with livename 8001.
        post("/app/1/sendPubMsg", "token=" + loginElsewhere(account) + "&livename=8001&rid=10001&msg=" + enc(msg));
    }

    /** Another user opens room 10001's chat from his own device. */
    private static WebSocketClient viewer(String account) throws Exception {
        // Each callback is empty because the client is only there to count as a viewer.
        WebSocketClient c = new WebSocketClient(new URI("ws://localhost:8181/room/10001?token=" + loginElsewhere(account))) {
            @Override public void onOpen(ServerHandshake h) { }
            @Override public void onMessage(String m) { }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        // Blocks until the handshake ends so the server counts the viewer before this returns. The
        // caller has to close it.
        c.connectBlocking();
        return c;
    }

    /** The pager drops the page and builds it again, as it does for a page beyond its offscreen limit. */
    private void rebuildPage(int position) {
        // The fragment is found by FragmentPagerAdapter's tag pattern "android:switcher:<pager
        // id>:<position>".
        ViewPager pager = room.findViewById(R.id.room_model_pager);
        RoomModelPagerAdapter pages = room.getModelPagerAdapter();
        Fragment f = room.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.room_model_pager + ":" + position);
        // Removal and re-adding run as two update passes. finishUpdate commits the first pass's
        // detach before instantiateItem finds the fragment by tag and attaches it again, so its
        // view is built anew.
        pages.startUpdate(pager);
        pages.destroyItem(pager, position, f);
        pages.finishUpdate(pager);
        pages.startUpdate(pager);
        pages.instantiateItem(pager, position);
        pages.finishUpdate(pager);
        // Lets the rebuilt page finish creating its view before the test reads it.
        settle();
    }

    /** Taps the room's tab and gives its page once shown. */
    private View tab(int position) {
        ((ViewGroup) room.findViewById(R.id.room_tab_strip)).getChildAt(position).performClick();
        // A page counts as shown only once its fragment exists, has the user-visible hint and has
        // a view. A tap alone can leave the page unbuilt.
        String tag = "android:switcher:" + R.id.room_model_pager + ":" + position;
        waitFor("page " + position, () -> {
            Fragment f = room.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getUserVisibleHint() && f.getView() != null;
        });
        return room.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private String text(int id) {
        // Reads a TextView in the room activity by id.
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /** The shown user card once the server's answer has filled it. */
    private static PopupWindow card() {
        // A one-element array lets the lambda hand back the popup it found.
        PopupWindow[] card = new PopupWindow[1];
        waitFor("the user card", () -> {
            card[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The card is ready when it is a showing RoomBottomPopWin, its nick no longer shows
            // "正在加载..." and its bottom bar has at least one entry.
            return card[0] instanceof RoomBottomPopWin && card[0].isShowing()
                    && !((TextView) card[0].getContentView().findViewById(R.id.nick)).getText().toString().equals("正在加载...")
                    && bar(card[0]).getAdapter().getItemCount() > 0;
        });
        return card[0];
    }

    private static RecyclerView bar(PopupWindow card) {
        // The card's bottom bar of menu entries.
        return card.getContentView().findViewById(R.id.pop_win_bottom_bar);
    }

    /** The card's menu entries as its adapter builds them (the bar shows only some at a time). */
    @SuppressWarnings("unchecked")
    private static List<View> entries(PopupWindow card) {
        // Unchecked cast, since the bar's adapter is typed with a wildcard holder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = bar(card).getAdapter();
        List<View> entries = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each entry gets its own holder, made for the item's view type and bound at its
            // position. Entries the bar has not laid out are still built.
            RecyclerView.ViewHolder h = a.createViewHolder(bar(card), a.getItemViewType(i));
            a.bindViewHolder(h, i);
            entries.add(h.itemView);
        }
        return entries;
    }

    private static List<String> menu(PopupWindow card) {
        List<String> titles = new ArrayList<>();
        // Reads the menu_title text of each built entry, in adapter order.
        for (View e : entries(card)) titles.add(((TextView) e.findViewById(R.id.menu_title)).getText().toString());
        return titles;
    }

    /** Taps a nick on the chat page, then the card's menu entry. */
    private void cardAction(String uid, int function) {
        // Each call opens a fresh card, so every action starts from a card loaded for that uid.
        chatPage.popUserWin(uid);
        for (View e : entries(card())) {
            // Entries are matched by their view id. A missing entry fails the test instead of
            // passing silently.
            if (e.getId() == function) {
                e.performClick();
                return;
            }
        }
        throw new AssertionError("no such entry on the card");
    }

    /** Taps a row of a gift panel list once it has loaded. */
    private void pick(int listId, int position) {
        ListView list = room.findViewById(listId);
        // Waits until the list holds more rows than position, so position is a valid index when
        // the row is built and clicked.
        waitFor("the list", () -> list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
