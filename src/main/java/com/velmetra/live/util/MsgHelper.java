package com.velmetra.live.util;

import com.velmetra.live.R;
import com.velmetra.live.SystemApp;
import com.velmetra.live.emotion.Emotions;
import com.velmetra.live.entity.msg.MsgFUser;
import com.velmetra.live.entity.msg.MsgTUser;

import java.util.Map;

/**
 * HTML lines for the chat page (addMsg / addPrivateMsg of public_msg_box.html). User text is
 * escaped and its emotion codes shown as their pictures; a nick is a link that calls
 * android.popUserWin(uid); a gift icon is loaded from upload_host. Keeps no state, so usable off
 * the main thread.
 */
public class MsgHelper {

    public static String formatCommonMsg(MsgFUser from, String msg) {
        return line("msg", nick(from.getId(), from.getNick()) + "：" + emotions(msg));
    }

    public static String formatCommonPrivateMsg(MsgFUser from, MsgTUser to, String msg) {
        return line("msg", nick(from.getId(), from.getNick()) + " 对 " + nick(to.getId(), to.getNick()) + " 说：" + emotions(msg));
    }

    public static String formatFlowerMsg(MsgFUser from, String num) {
        return line("msg gift", nick(from.getId(), from.getNick()) + " 送出 鲜花 x" + esc(num));
    }

    /** isFrom: received from nick ("nick对你说："), else sent to nick ("你对nick说："). */
    public static String formatPrivateMsg(String uid, String nick, String msg, boolean isFrom) {
        String text = isFrom ? nick(uid, nick) + "对你说：" : "你对" + nick(uid, nick) + "说：";
        return line("msg private", text + emotions(msg));
    }

    /** Gift to the anchor. */
    public static String formatGiftMsg(MsgFUser from, String icon, String num) {
        return line("msg gift", nick(from.getId(), from.getNick()) + " 送出了 " + giftIcon(icon) + " x" + esc(num));
    }

    /** Gift to another user. */
    public static String formatGiftMsg(MsgFUser from, MsgTUser to, String icon, String num) {
        return line("msg gift", nick(from.getId(), from.getNick()) + " 送 " + nick(to.getId(), to.getNick())
                + " " + giftIcon(icon) + " x" + esc(num));
    }

    /** prefix may be null, e.g. (null, nick, "被禁言"). */
    public static String formatSystemMsg(String prefix, String nick, String suffix) {
        return line("msg system", esc(prefix) + "<span class=\"nick\">" + esc(nick) + "</span>" + esc(suffix));
    }

    public static String formatSystemMsg(String text) {
        return line("msg system", esc(text));
    }

    /** Server notice, a link when href is given. */
    public static String formatMSystemMsg(String msg, String href) {
        String text = href == null || href.length() == 0 ? esc(msg)
                : "<a class=\"link\" href=\"" + esc(href) + "\">" + esc(msg) + "</a>";
        return line("msg system", "系统消息：" + text);
    }

    public static String formatGuardMsg(MsgFUser from, String lvl, String num) {
        return line("msg guard", nick(from.getId(), from.getNick()) + " 开通了" + esc(lvl) + "级守护 " + esc(num) + "个月");
    }

    private static String line(String cls, String html) {
        return "<div class=\"" + cls + "\">" + html + "</div>";
    }

    private static String nick(String uid, String nick) {
        String jsUid = uid == null ? "" : uid.replace("\\", "\\\\").replace("'", "\\'");
        return "<a class=\"nick\" onclick=\"android.popUserWin('" + esc(jsUid) + "')\">" + esc(nick) + "</a>";
    }

    private static String giftIcon(String icon) {
        return "<img class=\"gift\" src=\"" + esc(SystemApp.getInstance().getString(R.string.upload_host) + icon) + "\"/>";
    }

    /** User text, escaped, with each known emotion code as its picture. */
    private static String emotions(String msg) {
        String html = esc(msg);
        for (Map.Entry<String, Integer> e : Emotions.DATA.entrySet()) {
            html = html.replace(esc(e.getKey()), "<img src=\"file:///android_res/mipmap/"
                    + SystemApp.getInstance().getResources().getResourceEntryName(e.getValue()) + ".png\"/>");
        }
        return html;
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
