/*
 * Builds spanned chat text. parseCommonMsg writes nick prefixes as clickable orange spans, then
 * calls parse on the message region only. parse finds PATTERN matches, looks each one up in
 * Emotions.DATA and covers known codes with square ImageSpans. checkEmotionCount uses the same
 * pattern and table to count characters.
 */
package com.velmetra.live.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.SystemApp;
import com.velmetra.live.entity.msg.MsgFUser;
import com.velmetra.live.entity.msg.MsgTUser;
import com.velmetra.live.eventbus.UserHeaderClickedEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * 表情解析：把文本中的 [/名字] 换成图片（未知的代码保持文字），并拼出聊天行。
 * 不碰视图，可在 websocket 线程调用。
 */
public class EmotionManager {

    /**
     * Matches "[/" and one or more characters from U+0391 to U+FFE5, then "]". ASCII letters and
     * brackets lie outside that range, so "[/ok]" never matches and one match cannot span two
     * codes.
     */
    public static final Pattern PATTERN = Pattern.compile("\\[/[\u0391-\uFFE5]+\\]");

    /** 聊天行中表情的边长 (dp) */
    private static final int EMOTION_SIZE_DP = 20;

    /** "A对B说：msg"，两个昵称可点击，打开用户资料窗口 */
    public static CharSequence parseCommonMsg(Context context, MsgFUser user, MsgTUser toUser, String msg) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        appendNick(context, ssb, user.getNick(), user.getId());
        ssb.append("对");
        appendNick(context, ssb, toUser.getNick(), toUser.getId());
        ssb.append("说：");
        // The region starts after the prefix, so codes inside a nick stay as text.
        int start = ssb.length();
        ssb.append(msg);
        // The 20 dp size is converted to pixels for this context's density.
        return parse(context, ssb, start, ssb.length(), PrivaVioUtil.dip2px(context, EMOTION_SIZE_DP));
    }

    /** "A：msg"，昵称可点击 */
    public static CharSequence parseCommonMsg(Context context, MsgFUser user, String msg) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        appendNick(context, ssb, user.getNick(), user.getId());
        ssb.append("：");
        int start = ssb.length();
        ssb.append(msg);
        return parse(context, ssb, start, ssb.length(), PrivaVioUtil.dip2px(context, EMOTION_SIZE_DP));
    }

    /** 把 [start,end) 内的表情代码换成图片 */
    public static CharSequence parseCharSequence(SpannableStringBuilder ssb, int start, int end) {
        // The context comes from SystemApp.getInstance(), so a caller needs only the builder and a
        // range.
        Context context = SystemApp.getInstance();
        return parse(context, ssb, start, end, PrivaVioUtil.dip2px(context, EMOTION_SIZE_DP));
    }

    public static CharSequence parseNick(Context context, MsgFUser user) {
        // Only coloured, not clickable, unlike the nicks written by appendNick.
        return colorNick(context, user.getNick());
    }

    public static CharSequence parseNick(Context context, MsgTUser user) {
        return colorNick(context, user.getNick());
    }

    /** 字数：一个表情算一个字 */
    public static int checkEmotionCount(String text) {
        // Example: "hi[/微笑]" has length 7; the known code of length 5 takes away 4, giving 3.
        int count = text.length();
        Matcher m = PATTERN.matcher(text);
        while (m.find()) {
            if (Emotions.DATA.containsKey(m.group())) {
                count -= m.group().length() - 1;
            }
        }
        return count;
    }

    /** 表情图片边长为 size 像素 */
    static CharSequence parse(Context context, SpannableStringBuilder ssb, int start, int end, int size) {
        // Matching runs over the builder itself; setting spans leaves its characters alone, so the
        // matcher stays valid.
        Matcher m = PATTERN.matcher(ssb);
        m.region(start, end);
        while (m.find()) {
            Integer resId = Emotions.DATA.get(m.group());
            // Codes not in the table keep their text and get no image.
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            // Bounds are needed because ImageSpan draws at the drawable's bounds, which start
            // empty.
            drawable.setBounds(0, 0, size, size);
            // The span covers the whole code. EXCLUSIVE_EXCLUSIVE keeps text inserted at its edges
            // out of the image.
            ssb.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE),
                    m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The same builder is returned, changed in place.
        return ssb;
    }

    private static CharSequence colorNick(Context context, String nick) {
        SpannableString text = new SpannableString(nick);
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_FC563C)),
                0, nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    private static void appendNick(Context context, SpannableStringBuilder ssb, String nick, final String uid) {
        final int color = context.getResources().getColor(R.color.orange_FC563C);
        int start = ssb.length();
        ssb.append(nick);
        // The span covers only the nick just appended; uid is captured for the click.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Taps arrive here only if the TextView uses a movement method such as
                // LinkMovementMethod.
                EventBus.getDefault().post(new UserHeaderClickedEvent(uid));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
