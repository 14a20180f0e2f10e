/*
 * Checks the rankings under the 排行 home tab and the three pages under 发现, all inside a HomeAct
 * built by Robolectric. Each ranking test first spends coins through post so the ranking has rows.
 * It then opens the page with home and shownPage, and reads the rendered rows as text through rows
 * and waitRows. All three ranking fragments use the list id top_anchor_pull_refresh_list, so one
 * rows helper serves them all. The discover test follows each box's Intent into the activity and
 * checks which URL it loads.
 */
package com.velmetra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.extra.pulltorefresh.PullToRefreshListView;
import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.fragment.TopAnchorFragment;
import com.velmetra.live.fragment.TopGiftFragment;
import com.velmetra.live.fragment.TopRichFragment;
import com.velmetra.live.ui.HomeAct;
import com.velmetra.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Home tabs 排行 and 发现: the three rankings and the three discover pages. */
public class RankDiscTest extends AppTest {

    /** The home activity with the given bottom tab (排行 or 发现) tapped. */
    private static FragmentActivity home(int tab) {
        FragmentActivity home = Robolectric.buildActivity(HomeAct.class).setup().get();
        home.findViewById(tab).performClick();
        // Runs the main thread's pending work so the tab's fragment transaction has finished
        // before the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The page of that class once it is there with its view. */
    private static <T extends Fragment> T shownPage(FragmentActivity home, Class<T> type) {
        // Both the fragment and its view are required, because rows reads the list out of the
        // view.
        waitFor(type.getSimpleName(), () -> fragment(home, type) != null && fragment(home, type).getView() != null);
        return fragment(home, type);
    }

    /** Texts of every row the ranking's adapter renders, one string per row. */
    private static List<String> rows(Fragment page) {
        // Works for every ranking page, since they all share this list id.
        return rows(list(page.getView(), R.id.top_anchor_pull_refresh_list));
    }

    private static List<String> waitRows(Fragment page, String what, java.util.function.Predicate<List<String>> p) {
        // After the predicate holds, the rows are rendered once more, so the caller gets the list
        // as it stood after the wait.
        waitFor(what, () -> p.test(rows(page)));
        return rows(page);
    }

    private static void flyword(String token) throws Exception {
        // A fly word in room 10001 costs the sender 100 coins, the amount the rich ranking then
        // shows for that sender.
        post("/app/1/sendFlyword", "token=" + token + "&rid=10001&word=" + enc("你好"));
    }

    @Test
    public void richRankShowsWhoSpent() throws Exception {
        flyword(login("user1"));
        TopRichFragment rich = shownPage(home(R.id.tab_top), TopRichFragment.class);
        // Rows alternate between a header and its entries: the 日榜 header, the spender at 100, then
        // the 周榜 header with the same entry, since one spend counts toward both the day and the
        // week.
        List<String> rows = waitRows(rich, "rich rows", r -> r.size() > 3);
        assertTrue(rows.get(0), rows.get(0).startsWith("日榜"));
        assertEquals("星空 100", rows.get(1));
        assertTrue(rows.get(2), rows.get(2).startsWith("周榜"));
        assertEquals("星空 100", rows.get(3));
    }

    @Test
    public void starRankOrdersAnchorsByIncomeAndOpensTheirProfile() throws Exception {
        String token = login("user1");
        flyword(token);
        // Gift 6 goes to anchor 10002 in room 10002, on top of the fly word in room 10001, so the
        // anchor at 500 is expected above the one at 100.
        post("/app/1/sendGift", "token=" + token + "&rid=10002&livename=8002&uid=10002&gid=6&num=1");
        FragmentActivity home = home(R.id.tab_top);
        TopAnchorFragment star = shownPage(home, TopAnchorFragment.class);
        List<String> rows = waitRows(star, "star rows", r -> r.size() > 3);
        assertTrue(rows.get(1), rows.get(1).contains("阿杰 500"));
        assertTrue(rows.get(2), rows.get(2).contains("小鹿 100"));
        ListView list = list(star.getView(), R.id.top_anchor_pull_refresh_list);
        // Position 1 is the first anchor, right after the header row, so tapping it opens the
        // profile of 10002.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("10002", nextStarted(home).getStringExtra("extra_user_id"));
    }

    @Test
    public void weekStarShowsGiftOnBothSides() throws Exception {
        String token = login("user2");
        // Three of gift 1 go to the anchor of room 10002, so the gift page counts 3个 both for the
        // anchor and for the giver.
        post("/app/1/sendGift", "token=" + token + "&rid=10002&livename=8002&gid=1&num=3");
        FragmentActivity home = home(R.id.tab_top);
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.main_top_models_tab_bar);
        // The third tab in the bar holds the gift ranking.
        tabs.getChildAt(2).performClick();
        TopGiftFragment gift = shownPage(home, TopGiftFragment.class);
        // Exactly four rows are expected: one header and one entry for each side.
        List<String> rows = waitRows(gift, "gift rows", r -> r.size() == 4);
        assertTrue(rows.get(0), rows.get(0).startsWith("主播榜"));
        assertEquals("阿杰 3个", rows.get(1));
        assertTrue(rows.get(2), rows.get(2).startsWith("富豪榜"));
        assertEquals("小雨 3个", rows.get(3));
        // each row's level icon keeps the size of its kind: the star icon's or the rich icon's
        ListView list = list(gift.getView(), R.id.top_anchor_pull_refresh_list);
        View anchor = list.getAdapter().getView(1, null, list), user = list.getAdapter().getView(3, null, list);
        // dip2px turns the expected widths, 31 dp for an anchor row and 63 dp for a giver row,
        // into pixels for this display.
        assertEquals(PrivaVioUtil.dip2px(home, 31), anchor.findViewById(R.id.user_lv_icon).getLayoutParams().width);
        assertEquals(PrivaVioUtil.dip2px(home, 63), user.findViewById(R.id.user_lv_icon).getLayoutParams().width);
    }

    @Test
    public void rankErrorPanelAndRefresh() throws Exception {
        flyword(login("user1"));
        TopRichFragment rich = shownPage(home(R.id.tab_top), TopRichFragment.class);
        waitRows(rich, "rich rows", r -> r.size() > 3);
        // With the server stopped, the refresh must fail and show the error panel in place of the
        // list.
        StandInServer.stop();
        PullToRefreshListView ptr = (PullToRefreshListView) rich.getView().findViewById(R.id.top_anchor_pull_refresh_list);
        rich.onRefresh(ptr);
        waitFor("error panel", () -> rich.getView().findViewById(R.id.empty_view_box) != null
                && rich.getView().findViewById(R.id.empty_view_box).getVisibility() == View.VISIBLE);
        TextView msg = (TextView) rich.getView().findViewById(R.id.empty_view_err_msg);
        assertTrue(msg.getText().toString(), msg.getText().toString().startsWith("获取数据失败"));
        // The server is started again on the same ports and the spend is repeated, so the panel's
        // refresh button has a ranking to load.
        StandInServer.start(8180, 8181);
        flyword(login("user1"));
        rich.getView().findViewById(R.id.empty_view_refresh_btn).performClick();
        // The panel hides again once the list is back.
        waitFor("list again", () -> rich.getView().findViewById(R.id.empty_view_box).getVisibility() == View.GONE);
        assertEquals("星空 100", rows(rich).get(1));
    }

    @Test
    public void discoverBoxesOpenTheirPages() {
        FragmentActivity home = home(R.id.tab_disc);
        int[] boxes = {R.id.first_box, R.id.second_box, R.id.three_box};
        String[] pages = {"/web/act.html", "/web/store.html", "/web/foreshow.html"};
        // Box i must open an activity that loads pages[i] from port 8180 into disc_web_view.
        for (int i = 0; i < 3; i++) {
            home.findViewById(boxes[i]).performClick();
            Intent open = nextStarted(home);
            // The activity is built from the Intent itself, because its class is only known from
            // the Intent's component.
            Activity web = Robolectric.buildActivity(classOf(open), open).setup().get();
            WebView view = (WebView) web.findViewById(R.id.disc_web_view);
            assertEquals("http://localhost:8180" + pages[i], shadowOf(view).getLastLoadedUrl());
        }
    }

    /**
     * Resolves the Intent's target by name. A missing class becomes an AssertionError so the test
     * fails, and asSubclass throws a ClassCastException if the class is not an Activity.
     */
    private static Class<? extends Activity> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
