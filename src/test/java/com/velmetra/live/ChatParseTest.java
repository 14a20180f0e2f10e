/*
 * Feeds every room-socket frame type to the chat fragment of a real room and records two results:
 * the events posted on the default bus and the last javascript: URL loaded in the chat web view.
 * In LINES_AND_EVENTS each frame is paired with the described events it must post, comma-joined
 * and in order, and with the pieces the new chat line must contain, or null when no line may be
 * added. The rows run in order in one room. The second test reads the scrolling notice bar instead
 * of the web view. Bus watching starts only after the welcome line, and stopWatching runs before
 * AppTest's own teardown clears the default bus.
 */
package com.velmetra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.velmetra.live.entity.anim.GiftAnimMsg;
import com.velmetra.live.eventbus.AnchorLvEvent;
import com.velmetra.live.eventbus.AnchorLvUpEvent;
import com.velmetra.live.eventbus.FlyWordReceiveEvent;
import com.velmetra.live.eventbus.KickOutEvent;
import com.velmetra.live.eventbus.LiveStopAndStartEvent;
import com.velmetra.live.eventbus.OnlineChangeEvent;
import com.velmetra.live.eventbus.ReceivedPrivateMsgEvent;
import com.velmetra.live.eventbus.UpdateOnlineNumEvent;
import com.velmetra.live.eventbus.UserRichUpEvent;
import com.velmetra.live.fragment.RoomChatWebViewFragment;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Room socket frames fed to the chat page of a real room, as the socket
 * thread would: each type must become a chat line (javascript:addMsg / addPrivateMsg on the shared
 * web view), an event, or a scrolling notice. Viewer user1 (20001) in anchor1's room (10001).
 */
public class ChatParseTest extends AppTest {

    /**
     * The room's chat fragment, taken from the pager adapter; every frame goes in through its
     * onStringAvailable.
     */
    private RoomChatWebViewFragment chat;
    /**
     * Guarded by its own lock because events may arrive on the feeding thread as well as on the
     * main thread.
     */
    private final List<Object> events = new ArrayList<>();

    /** Enters anchor1's room as user1 from the anchor's profile, as the app does, and watches the bus. */
    private void enterRoomAndWatchTheBus() throws Exception {
        enterRoom("user1", "10001");
        chat = (RoomChatWebViewFragment) room.getModelPagerAdapter().chatWebViewFragment;
        // Registering only after enterRoom keeps the events of entering the room out of every
        // recorded list.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopWatching() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(Object event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /** Hands the frame to the page on another thread, as the socket does, then runs the main looper. */
    private List<Object> feed(String frame) throws InterruptedException {
        synchronized (events) {
            // Cleared first, so the list returned holds only the events of this frame.
            events.clear();
        }
        // Calling from a separate thread matches the socket, so any work the fragment posts to the
        // main thread waits in the looper until it is idled.
        Thread socket = new Thread(() -> chat.onStringAvailable(frame));
        socket.start();
        // join makes sure everything the socket thread posts is queued before the looper is
        // drained.
        socket.join();
        // Idling runs whatever the fragment queued, such as the javascript: load, so the URL and
        // the events are complete before the copy is taken.
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (events) {
            // A copy is returned, so the next feed clearing the list does not change what the
            // caller holds.
            return new ArrayList<>(events);
        }
    }

    /** Text with every image span shown as [img]. */
    private static String render(CharSequence text) {
        // Plain text has no spans, so it is returned as it stands.
        if (!(text instanceof Spanned)) {
            return String.valueOf(text);
        }
        Spanned s = (Spanned) text;
        ImageSpan[] images = s.getSpans(0, s.length(), ImageSpan.class);
        // getSpans does not promise any order, so the spans are sorted by their start offset
        // before the text is stitched together.
        Arrays.sort(images, Comparator.comparingInt(s::getSpanStart));
        StringBuilder sb = new StringBuilder();
        int at = 0;
        for (ImageSpan image : images) {
            // Each span's covered characters are replaced by [img]; for example, "小雨说：" followed
            // by a span over "[/微笑]" and then "好听" renders as "小雨说：[img]好听".
            sb.append(s, at, s.getSpanStart(image)).append("[img]");
            at = s.getSpanEnd(image);
        }
        return sb.append(s, at, s.length()).toString();
    }

    /**
     * Reduces each event to the short line used in the tables, with the unknown types falling back
     * to their simple class name.
     */
    private static String describe(Object e) {
        if (e instanceof UpdateOnlineNumEvent) {
            return "online " + ((UpdateOnlineNumEvent) e).getCurrentNum();
        }
        if (e instanceof OnlineChangeEvent) {
            OnlineChangeEvent c = (OnlineChangeEvent) e;
            // The event carries either a whole user list, as for onlines (opera 0), or a single
            // user, as for join (1) and leave or kick (-1).
            return "change " + c.getOpera() + " " + (c.getUsers() != null ? c.getUsers().size() + " users" : c.getUser().getId());
        }
        if (e instanceof LiveStopAndStartEvent) {
            return "live " + ((LiveStopAndStartEvent) e).getCode();
        }
        if (e instanceof KickOutEvent) {
            return "kick " + ((KickOutEvent) e).getToUser().getId() + " by " + ((KickOutEvent) e).getUser().getNick();
        }
        if (e instanceof AnchorLvEvent) {
            return "anchorlvl " + ((AnchorLvEvent) e).getLv().getAnchorlvl();
        }
        if (e instanceof AnchorLvUpEvent) {
            return "anchorlvlup " + ((AnchorLvUpEvent) e).getNick() + " " + ((AnchorLvUpEvent) e).getLvl();
        }
        if (e instanceof UserRichUpEvent) {
            return "richlvlup " + ((UserRichUpEvent) e).getNick() + " " + ((UserRichUpEvent) e).getLvl();
        }
        if (e instanceof FlyWordReceiveEvent) {
            return "flyword " + render(((FlyWordReceiveEvent) e).getMsg().getMsg());
        }
        if (e instanceof GiftAnimMsg) {
            return "anim " + ((GiftAnimMsg) e).getAnimType() + " " + ((GiftAnimMsg) e).getIconUrl();
        }
        if (e instanceof ReceivedPrivateMsgEvent) {
            return "private " + ((ReceivedPrivateMsgEvent) e).isAdd();
        }
        return e.getClass().getSimpleName();
    }

    /**
     * 小雨 (20002) sends most frames, 星空 (20001) is the viewer user1, so a private message to this
     * user reads "对你说", and 小鹿 (10001) is the anchor.
     */
    private static final String YU = "{\"id\":\"20002\",\"nick\":\"小雨\"}";
    private static final String XINGKONG = "{\"id\":\"20001\",\"nick\":\"星空\"}";
    private static final String ANCHOR = "{\"id\":\"10001\",\"nick\":\"小鹿\"}";

    /**
     * data is inserted raw, so it must already be valid JSON: an object, an array or {}.
     */
    private static String frame(String type, String data) {
        return "{\"type\":\"" + type + "\",\"data\":" + data + "}";
    }

    /** frame, the events it posts (described), and the parts of the chat line it adds (none: no line). */
    private static final Object[][] LINES_AND_EVENTS = {
            {frame("sendpubmsg", "{\"fuser\":" + YU + ",\"msg\":\"你好\"}"), "", new String[]{"addMsg(", "小雨", "：你好"}},
            {frame("sendpubmsg", "{\"fuser\":" + YU + ",\"tuser\":" + ANCHOR + ",\"msg\":\"唱得好\"}"), "",
                    new String[]{"addMsg(", "小雨", " 对 ", "小鹿", " 说：唱得好"}},
            {frame("sendprimsg", "{\"fuser\":" + YU + ",\"tuser\":" + XINGKONG + ",\"msg\":\"在吗\"}"), "private true",
                    new String[]{"addPrivateMsg(", "小雨", "对你说：在吗"}},
            {frame("sendflower", "{\"fuser\":" + YU + ",\"num\":10}"), "anim v null", new String[]{"addMsg(", "小雨", " 送出 鲜花 x10"}},
            {frame("sendgift", "{\"fuser\":" + YU + ",\"tuser\":" + ANCHOR + ",\"num\":66,"
                    + "\"gift\":{\"gid\":\"5\",\"icon\":\"gift/5.png\",\"flv\":\"gift/5.flv\"}}"), "anim smile gift/5.png",
                    new String[]{"addMsg(", "小雨", " 送出了 ", "gift/5.png", " x66"}},
            {frame("sendgift", "{\"fuser\":" + YU + ",\"tuser\":" + XINGKONG + ",\"num\":1314,"
                    + "\"gift\":{\"gid\":\"1\",\"icon\":\"gift/1.png\",\"flv\":\"\"}}"), "anim v1314 gift/1.png",
                    new String[]{"addMsg(", "小雨", " 送 ", "星空", "gift/1.png", " x1314"}},
            // a known emotion code becomes an image, an unknown one stays text
            {frame("sendflyword", "{\"fuser\":" + YU + ",\"word\":\"[/微笑]好听[/不存在]\"}"), "flyword 小雨说：[img]好听[/不存在]", null},
            {frame("join", "{\"fuser\":{\"id\":\"20002\",\"nick\":\"小雨\",\"avatar\":\"avatar/20002.jpg\",\"logintype\":\"user\","
                    + "\"richlvl\":\"1\",\"viplvl\":\"0\",\"guardlvl\":\"0\",\"admin\":\"0\",\"anchorlvl\":\"0\",\"sortidx\":3},"
                    + "\"liveonlines\":\"57\"}"), "online 57, change 1 20002", new String[]{"addMsg(", "欢迎", "小雨", "进入直播间"}},
            {frame("leave", "{\"fuser\":{\"id\":\"20002\"},\"liveonlines\":\"56\"}"), "online 56, change -1 20002", null},
            {frame("onlines", "[" + XINGKONG + "," + ANCHOR + "]"), "change 0 2 users", null},
            {frame("startlive", "{}"), "live 18", new String[]{"addMsg(", "开始直播了"}},
            {frame("stoplive", "{}"), "live 17", new String[]{"addMsg(", "停止直播了"}},
            {frame("addmute", "{\"fuser\":" + ANCHOR + ",\"tuser\":" + YU + "}"), "", new String[]{"addMsg(", "小雨", "被禁言"}},
            {frame("cancelmute", "{\"fuser\":" + ANCHOR + ",\"tuser\":" + YU + "}"), "", new String[]{"addMsg(", "小雨", "被解除禁言"}},
            {frame("addkick", "{\"fuser\":" + ANCHOR + ",\"tuser\":" + YU + "}"), "kick 20002 by 小鹿, change -1 20002",
                    new String[]{"addMsg(", "小雨", "被踢出房间"}},
            {frame("addadmin", "{\"fuser\":" + ANCHOR + ",\"tuser\":" + YU + "}"), "", new String[]{"addMsg(", "小雨", "被任命管理员"}},
            {frame("canceladmin", "{\"fuser\":" + ANCHOR + ",\"tuser\":" + YU + "}"), "", new String[]{"addMsg(", "小雨", "被取消管理员"}},
            {frame("anchorlvl", "{\"lvl\":{\"anchorlvl\":\"12\",\"anchorratio\":\"0.000\"}}"), "anchorlvl 12", null},
            {frame("systemmessage", "{\"msg\":\"今晚有活动\",\"href\":\"http://www.live-host.example/act\"}"), "",
                    new String[]{"addMsg(", "系统消息：", "http://www.live-host.example/act", "今晚有活动"}},
            {frame("sendguard", "{\"fuser\":" + YU + ",\"lvl\":\"3\",\"num\":1}"), "", new String[]{"addMsg(", "小雨", " 开通了3级守护 1个月"}},
            {frame("anchorlvlup", "{\"fuser\":" + ANCHOR + ",\"lvl\":13}"), "anchorlvlup 小鹿 13", null},
            {frame("richlvlup", "{\"fuser\":" + YU + ",\"lvl\":6}"), "richlvlup 小雨 6", null},
    };

    @Test
    public void everyFrameTypeBecomesALineOrAnEvent() throws Exception {
        enterRoomAndWatchTheBus();
        for (Object[] row : LINES_AND_EVENTS) {
            String frame = (String) row[0];
            // The URL from before the frame shows whether a frame that should add no line left the
            // web view untouched.
            String before = shadowOf(chatBox).getLastLoadedUrl();
            List<String> posted = new ArrayList<>();
            for (Object e : feed(frame)) {
                posted.add(describe(e));
            }
            // Events are compared as one joined string, so both their order and their number
            // count; "" means nothing was posted.
            assertEquals(frame, row[1], String.join(", ", posted));
            String url = shadowOf(chatBox).getLastLoadedUrl();
            if (row[2] == null) {
                assertEquals(frame, before, url);
                continue;
            }
            assertNotEquals(frame, before, url);
            // The first piece is the script function name including "(", which tells addMsg apart
            // from addPrivateMsg.
            assertTrue(frame + " -> " + url, url.startsWith("javascript:" + ((String[]) row[2])[0]));
            for (String part : (String[]) row[2]) {
                assertTrue(frame + " -> " + url + " lacks " + part, url.contains(part));
            }
        }
    }

    @Test
    public void noticeFramesScrollAcrossTheNoticeBar() throws Exception {
        enterRoomAndWatchTheBus();
        // Notices go to this danmaku bar and do not add a line in the web view.
        DanmakuView bar = (DanmakuView) chat.getView().findViewById(R.id.scrolling_notice_view);
        String[][] notices = {
                {frame("sendlaba", "{\"fuser\":" + YU + ",\"word\":\"[/大笑]晚上好\"}"), "[img] 小雨说：[img]晚上好"},
                {frame("agreesongorder", "{\"tuser\":" + YU + ",\"order\":{\"name\":\"后来\"}}"), "[img] 主播同意了小雨点的歌曲《后来》"},
                {frame("scrollgift", "{\"fuser\":" + YU + ",\"tuser\":" + ANCHOR + ",\"num\":520,"
                        + "\"gift\":{\"gid\":\"6\",\"icon\":\"gift/6.png\",\"flv\":\"gift/6.flv\"}}"), "[img] 小雨 送 小鹿[img]x520"},
        };
        // a gift whose icon the server lacks leaves the queue, and the notices after it still scroll
        feed(frame("scrollgift", "{\"fuser\":" + YU + ",\"tuser\":" + ANCHOR + ",\"num\":520,"
                + "\"gift\":{\"gid\":\"9\",\"icon\":\"gift/none.png\",\"flv\":\"\"}}"));
        // Each notice is fed only after the one before it has left the bar, so exactly one is
        // visible when the text is checked.
        for (String[] notice : notices) {
            feed(notice[0]);
            waitFor(notice[1], () -> {
                List<BaseDanmaku> shown = bar.getCurrentVisibleDanmakus();
                // Images such as the leading icon and emotion pictures are rendered as [img],
                // which lets the text be compared with the expected string.
                return shown.size() == 1 && notice[1].equals(render(shown.get(0).text));
            });
            // let it scroll out before the next one
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            // The bar must be empty before the next frame is fed, so the size check of one visible
            // notice holds for that frame.
            waitFor("bar empty", () -> bar.getCurrentVisibleDanmakus().isEmpty());
        }
    }
}
