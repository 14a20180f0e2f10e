/*
 * Drives the "my" tab of HomeAct under Robolectric and checks what it shows when logged in and
 * when logged out, and what each of its entries opens or changes. Each test logs in (or does not),
 * then calls myTab. myTab stores the activity and the UserFragment in the fields that text and
 * open read, so it must run before either helper. Changes are made either on the server directly
 * through post or through the screens the tab opens. The test then waits until the tab's texts
 * catch up.
 */
package com.velmetra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.extra.pulltorefresh.PullToRefreshScrollView;
import com.velmetra.live.entity.BaseUser;
import com.velmetra.live.fragment.UserFragment;
import com.velmetra.live.ui.HomeAct;
import com.velmetra.live.ui.LoginAct;
import com.velmetra.live.ui.RechargeAct;
import com.velmetra.live.ui.UserBaseInfoAct;
import com.velmetra.live.ui.UserFansAct;
import com.velmetra.live.ui.UserFavoriteAct;
import com.velmetra.live.ui.UserHomeAct;
import com.velmetra.pay.PayChannel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The "my" tab: profile, log-in prompts, avatar, profile edit, fans and follows, recharge. */
public class MyTabTest extends AppTest {

    /**
     * Set by myTab; open reads it to fetch the Intent that a tap on the tab started.
     */
    private HomeAct home;
    /**
     * The tab's fragment, found by its tag; text and open read its view, so both throw a
     * NullPointerException if myTab has not run.
     */
    private UserFragment my;

    /** The home screen with its "my" tab; waits for the profile when logged in. */
    private View myTab(boolean loggedIn) {
        home = Robolectric.buildActivity(HomeAct.class).setup().get();
        waitFor("my tab", () -> home.getSupportFragmentManager().findFragmentByTag(UserFragment.TAG) != null);
        my = (UserFragment) home.getSupportFragmentManager().findFragmentByTag(UserFragment.TAG);
        // Logged in, the wait ends once the fragment's mUser is filled from the profile answer;
        // logged out, it ends once loading_state shows "点击登录". Either way the tab has finished its
        // first load before the test reads it.
        waitFor("profile answer", () -> loggedIn ? my.mUser != null : text(R.id.loading_state).equals("点击登录"));
        return my.getView();
    }

    /**
     * Reads the text of the view with that id in the tab; any view that is not a TextView fails
     * with a ClassCastException.
     */
    private String text(int id) {
        return ((TextView) my.getView().findViewById(id)).getText().toString();
    }

    /**
     * Taps the tab entry linkerId and checks that the Intent started from home targets type. It
     * then builds that activity from the same Intent, so the activity receives the extras the tab
     * put in.
     */
    private <T extends Activity> T open(Class<T> type, int linkerId) {
        my.getView().findViewById(linkerId).performClick();
        Intent i = nextStarted(home);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    @Test
    public void profileLoadsAndRefreshes() throws Exception {
        String token = login("user1");
        myTab(true);
        assertEquals("星空", text(R.id.nick));
        assertEquals("路过看看", text(R.id.intro));
        assertEquals("200000星币", text(R.id.balance));
        assertEquals("我的粉丝 0", text(R.id.user_fans_info));
        assertEquals("我的关注", text(R.id.user_favorite_info));

        // The nick is changed on the server, and a second account follows uid 20001, the logged-in
        // account, so only a refresh can bring both changes to the tab: 我的粉丝 goes from 0 to 1.
        post("/app/1/syncUser", "token=" + token + "&nick=" + enc("银河"));
        post("/app/1/addFollow", "token=" + loginElsewhere("user2") + "&uid=20001");
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) my.getView().findViewById(R.id.pull_to_refresh_scroll_view);
        // Calls the refresh handler directly, passing the tab's own scroll view, in place of a
        // pull gesture.
        my.onRefresh(scroll);
        waitFor("refreshed", () -> text(R.id.nick).equals("银河") && text(R.id.user_fans_info).equals("我的粉丝 1"));

        // A refresh that finds the log-in gone resets the tab to logged out.
        RuntimeEnvironment.getApplication().getSharedPreferences("px_user_cache_file", Context.MODE_PRIVATE)
                .edit().clear().commit();
        my.onRefresh(scroll);
        waitFor("logged out", () -> my.getView().findViewById(R.id.loading_state).getVisibility() == View.VISIBLE);
        assertEquals("点击登录", text(R.id.loading_state));
        // With the stored log-in gone, the nick falls back to "--" and the fans label loses its
        // count.
        assertEquals("--", text(R.id.nick));
        assertEquals("我的粉丝", text(R.id.user_fans_info));
    }

    @Test
    public void loggedOutTapsAskForLogin() {
        View tab = myTab(false);
        tab.findViewById(R.id.user_info_linker).performClick();
        // The profile entry starts LoginAct, and nextStarted takes that Intent, so the final check
        // only sees what the four later taps start.
        assertEquals(LoginAct.class.getName(), nextStarted(home).getComponent().getClassName());
        int[] needLogin = {R.id.home_linker, R.id.user_fans_linker, R.id.favorite_linker, R.id.buy_linker};
        for (int id : needLogin) {
            // Reset on each round, so the toast that is read comes from this tap and not from an
            // earlier entry.
            ShadowToast.reset();
            tab.findViewById(id).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        // None of the four entries may start a screen while logged out.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void changeAvatarUploadsSyncsAndShows() throws Exception {
        String token = login("user1");
        View tab = myTab(true);
        tab.findViewById(R.id.user_header).performClick();
        // The avatar tap opens a popup menu, and its gallery entry asks for any image through
        // ACTION_GET_CONTENT.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.pic_selector_gallery).performClick();
        Intent pick = nextStarted(home);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A 40 x 30 solid magenta PNG is written to a temp file. PNG is lossless, so decoding the
        // file later yields exactly the pixels that sameAs compares.
        File photo = File.createTempFile("photo", ".png");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file back to home as the result of the pick request; this is what starts the
        // upload.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the save toast appears, the upload progress reads 100% and the loading box is
        // hidden.
        assertEquals("100%", text(R.id.header_upload_pro));
        assertEquals(View.GONE, tab.findViewById(R.id.loading_box).getVisibility());
        String avatar = my.mUser.getAvatar();
        // The avatar name set after the upload must start with "up_", and getProfile on the server
        // must report that same name.
        assertTrue(avatar, avatar.startsWith("up_"));
        assertTrue(post("/app/1/getProfile", "token=" + token).contains("\"avatar\":\"" + avatar + "\""));
        // the tab shows the uploaded picture as the server serves it
        ImageView header = (ImageView) tab.findViewById(R.id.user_header);
        // sameAs requires equal size, config and pixels, so the wait ends only when the header
        // holds the 40 x 30 magenta image.
        waitFor("the new picture", () -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(photo.getPath())));
    }

    @Test
    public void editNickSexIntroUpdatesTheTab() throws Exception {
        String token = login("user1");
        myTab(true);
        UserBaseInfoAct edit = open(UserBaseInfoAct.class, R.id.user_info_linker);
        EditText nick = (EditText) edit.findViewById(R.id.user_info_nick);
        // The edit screen opens with the current nick already filled in.
        assertEquals("星空", nick.getText().toString());

        // An empty nick is refused with a toast, and the tab keeps the old nick.
        nick.setText("");
        edit.findViewById(R.id.user_info_nick_save).performClick();
        waitFor("refusal", () -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("星空", text(R.id.nick));

        nick.setText("银河");
        edit.findViewById(R.id.user_info_nick_save).performClick();
        waitFor("nick", () -> text(R.id.nick).equals("银河"));
        // Picking female switches the tab's sex icon; getCreatedFromResId names the resource the
        // drawable was built from, here female_icon.
        edit.findViewById(R.id.user_info_sex_female).performClick();
        ImageView sex = (ImageView) my.getView().findViewById(R.id.sex_icon);
        waitFor("sex", () -> shadowOf(sex.getDrawable()).getCreatedFromResId() == R.mipmap.female_icon);
        ((EditText) edit.findViewById(R.id.user_info_intro)).setText("新的签名");
        edit.findViewById(R.id.user_info_intro_save).performClick();
        waitFor("intro", () -> text(R.id.intro).equals("新的签名"));
        // Both edits must reach the server, with sex stored as "女".
        String profile = post("/app/1/getProfile", "token=" + token);
        assertTrue(profile, profile.contains("\"nick\":\"银河\"") && profile.contains("\"sex\":\"女\""));
    }

    @Test
    public void fansAndFollowsLists() throws Exception {
        login("user1");
        // The second account follows uid 20001 before the tab loads, so the fans list has exactly
        // one row.
        post("/app/1/addFollow", "token=" + loginElsewhere("user2") + "&uid=20001");
        myTab(true);
        UserFansAct fans = open(UserFansAct.class, R.id.user_fans_linker);
        assertEquals("我的粉丝", ((TextView) fans.findViewById(R.id.user_list_title)).getText().toString());
        ListView list = (ListView) fans.findViewById(R.id.user_list);
        waitFor("fans", () -> list.getCount() == 1);
        // getView renders the row the way the list would, which is enough to read its nick without
        // a layout pass.
        assertEquals("小雨", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.user_item_nick)).getText());

        // Following the fan from her page raises 我的关注 by one; she is then in my follows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The row tap opens UserHomeAct for the fan, whose id 20002 travels in extra_user_id.
        Intent page = nextStarted(fans);
        assertEquals("20002", page.getStringExtra("extra_user_id"));
        UserHomeAct her = Robolectric.buildActivity(UserHomeAct.class, page).setup().get();
        // The bottom bar becoming visible marks the page as loaded, and the follow button is not
        // tapped before that.
        waitFor("her page", () -> her.findViewById(R.id.bottom_menu_bar).getVisibility() == View.VISIBLE);
        her.findViewById(R.id.favorite_btn).performClick();
        // The tab's 我的关注 count rises to 1 with no refresh call from the test.
        waitFor("我的关注 1", () -> text(R.id.user_favorite_info).equals("我的关注 1"));

        UserFavoriteAct follows = open(UserFavoriteAct.class, R.id.favorite_linker);
        ListView followList = (ListView) follows.findViewById(R.id.user_list);
        waitFor("follows", () -> followList.getCount() == 1);
        // The follows adapter's items are BaseUser objects, so the id is read from the item rather
        // than from a rendered row.
        assertEquals("20002", ((BaseUser) followList.getAdapter().getItem(0)).getId());
    }

    @Test
    public void rechargeIsRefusedAndTheBalanceStays() throws Exception {
        login("user1");
        myTab(true);
        RechargeAct recharge = open(RechargeAct.class, R.id.buy_linker);
        TextView balance = (TextView) recharge.findViewById(R.id.recharge_balance);
        assertEquals("200000星币", balance.getText().toString());
        // With the default PayChannel, the 100 top-up fails with a toast starting 充值失败, and
        // neither the recharge screen nor the tab changes its balance.
        recharge.findViewById(R.id.recharge_100).performClick();
        waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("充值失败"));
        assertEquals("200000星币", balance.getText().toString());
        assertEquals("200000星币", text(R.id.balance));

        // A paid answer raises the balance here and on the tab.
        PayChannel unpaid = PayChannel.instance;
        // PayChannel.instance is a static used by the whole app, so the replacement is put back in
        // finally; without that, later tests would see every payment succeed. The replacement
        // reports success from inside pay with an empty message.
        PayChannel.instance = new PayChannel() {
            @Override
            public void pay(Activity act, long coin, PayListener listener) {
                listener.onResult(true, "");
            }
        };
        try {
            recharge.findViewById(R.id.recharge_100).performClick();
        } finally {
            PayChannel.instance = unpaid;
        }
        // No wait follows the click, so the balance must already read 200000 + 100 = 200100 on
        // both screens when performClick returns.
        assertEquals("200100星币", balance.getText().toString());
        assertEquals("200100星币", text(R.id.balance));
    }
}
