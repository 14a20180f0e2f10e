/*
 * Feeds an adapter view of chat messages from a list of MsgItem: getView picks and fills the row
 * parts for each message type, and add appends new messages while trimming the oldest. One
 * recycled row layout serves every type. Chat text shows the common block with msg, flower and
 * gift messages show the common block with the gift container, and system notices show only the
 * notice line, so each branch resets the visibility of the parts it depends on. Tapping a sender
 * or receiver nickname posts a UserHeaderClickedEvent with that user's id on the default EventBus.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmetra.live.R;
import com.velmetra.live.adapter.holder.MsgViewHolder;
import com.velmetra.live.emotion.EmotionManager;
import com.velmetra.live.entity.msg.MsgItem;
import com.velmetra.live.eventbus.UserHeaderClickedEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RoomChatMsgListAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's own list reference. add changes it in place, so the caller sees the
     * trimmed list too.
     */
    private List<MsgItem> msgList;
    /**
     * Gift wording depends on this id: a gift whose recipient id equals it is shown with no
     * receiver name.
     */
    private String anchorId;

    public RoomChatMsgListAdapter(Context context, List<MsgItem> msgList, String anchorId) {
        this.context = context;
        this.msgList = msgList;
        this.anchorId = anchorId;
    }

    @Override
    public int getCount() {
        // The count reads the live list size, so entries added to the caller's list appear on the
        // next refresh.
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so after add drops the oldest entry, every remaining message's
        // id shifts down by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgItem item = msgList.get(position);
        if (item == null) {
            return null;
        }
        MsgViewHolder mHolder = null;
        // A null convertView means a new row is inflated with a MsgViewHolder as its tag.
        // Otherwise that tag is read back, so it must always be a MsgViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_room_chat_msg_list_item, null);
            mHolder = new MsgViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (MsgViewHolder) convertView.getTag();
        }
        // The sender id is passed to the holder on every bind. getUser() must therefore be
        // non-null for every message type, system notices included.
        mHolder.setUid(item.getUser().getId());
        // Each case shows or hides notice, common, giftContainer, msg and receiver as its type
        // needs. The getVisibility checks call setVisibility only when the state has to change.
        switch (item.getType()) {
            // Plain chat shows the common block with the msg text and hides the gift container.
            // The text is read from msgList at this position, which is the same entry as item.
            case MsgItem.COMMON_MSG:
                if (mHolder.notice.getVisibility() == View.VISIBLE) {
                    mHolder.notice.setVisibility(View.GONE);
                }
                if (mHolder.giftContainer.getVisibility() == View.VISIBLE) {
                    mHolder.giftContainer.setVisibility(View.GONE);
                }
                if (mHolder.common.getVisibility() == View.GONE) {
                    mHolder.common.setVisibility(View.VISIBLE);
                }
                if (mHolder.msg.getVisibility() == View.GONE) {
                    mHolder.msg.setVisibility(View.VISIBLE);
                }
                mHolder.msg.setText(msgList.get(position).getMsg());
                break;
            // A flower message shows the gift container with the bundled flower icon, with no msg
            // text and no receiver. mid reads "sent" and num shows "x" plus the count, so a count
            // of 5 shows "x5".
            case MsgItem.COMMON_MSG_FLOWER:
                if (mHolder.notice.getVisibility() == View.VISIBLE) {
                    mHolder.notice.setVisibility(View.GONE);
                }
                if (mHolder.giftContainer.getVisibility() == View.GONE) {
                    mHolder.giftContainer.setVisibility(View.VISIBLE);
                }
                if (mHolder.common.getVisibility() == View.GONE) {
                    mHolder.common.setVisibility(View.VISIBLE);
                }
                if (mHolder.msg.getVisibility() == View.VISIBLE) {
                    mHolder.msg.setVisibility(View.GONE);
                }
                if (mHolder.receiver.getVisibility() == View.VISIBLE) {
                    mHolder.receiver.setVisibility(View.GONE);
                }
                mHolder.sender.setText(EmotionManager.parseNick(context, item.getUser()));
                // A new listener is made on every bind, so a recycled row's nickname opens the
                // user now shown, not the one bound before.
                mHolder.sender.setOnClickListener(new OnNickClickListener(item.getUser().getId()));
                mHolder.mid.setText("送出");
                mHolder.giftIcon.setImageURI(Uri.parse("res:///" + R.mipmap.chat_flower_icon));
                mHolder.num.setText("x" + item.getNum());
                break;
            // A gift message works like a flower message, except that the wording and receiver
            // depend on the recipient. The icon URL is the message's icon path appended to
            // upload_host.
            case MsgItem.COMMON_MSG_GIFT:
                if (mHolder.notice.getVisibility() == View.VISIBLE) {
                    mHolder.notice.setVisibility(View.GONE);
                }
                if (mHolder.giftContainer.getVisibility() == View.GONE) {
                    mHolder.giftContainer.setVisibility(View.VISIBLE);
                }
                if (mHolder.common.getVisibility() == View.GONE) {
                    mHolder.common.setVisibility(View.VISIBLE);
                }
                if (mHolder.msg.getVisibility() == View.VISIBLE) {
                    mHolder.msg.setVisibility(View.GONE);
                }
                // getToUser() and its id must be non-null here. A match with anchorId hides the
                // receiver and uses "sent out". Any other recipient gets "send" followed by a
                // tappable receiver nickname.
                if (item.getToUser().getId().equals(this.anchorId)) {
                    //送给主播
                    if (mHolder.receiver.getVisibility() == View.VISIBLE) {
                        mHolder.receiver.setVisibility(View.GONE);
                    }
                    mHolder.mid.setText("送出了");
                } else {
                    //送给其他用户
                    if (mHolder.receiver.getVisibility() == View.GONE) {
                        mHolder.receiver.setVisibility(View.VISIBLE);
                    }
                    mHolder.mid.setText("送");
                    mHolder.receiver.setText(EmotionManager.parseNick(context, item.getToUser()));
                    mHolder.receiver.setOnClickListener(new OnNickClickListener(item.getToUser().getId()));
                }
                mHolder.sender.setText(EmotionManager.parseNick(context, item.getUser()));
                mHolder.sender.setOnClickListener(new OnNickClickListener(item.getUser().getId()));
                mHolder.giftIcon.setImageURI(Uri.parse(context.getString(R.string.upload_host) + item.getIcon()));
                mHolder.num.setText("x" + item.getNum());
                break;
            // Join notices use the notice line only and never the common block.
            case MsgItem.SYSTEM_JOIN_MSG:
                if (mHolder.notice.getVisibility() == View.GONE) {
                    mHolder.notice.setVisibility(View.VISIBLE);
                }
                if (mHolder.common.getVisibility() == View.VISIBLE) {
                    mHolder.common.setVisibility(View.GONE);
                }
                // From here the row always has the notice visible and the common block hidden. The
                // id test below may still hide the notice.
                mHolder.notice.setVisibility(View.VISIBLE);
                mHolder.common.setVisibility(View.GONE);
                // The welcome text is written only for user ids below 100000000; a guest's id (the
                // server gives guests ids of 100000000 and up) hides the notice. The id must be
                // numeric.
                if (Long.parseLong(item.getUser().getId()) < 100000000) {
                    mHolder.notice.setText("欢迎 “" + item.getUser().getNick() + "” 进入了房间");
                } else {
                    mHolder.notice.setVisibility(View.GONE);
                }
                break;
            // The leave notice reads "System “nick” left the room", using the sender's own
            // nickname.
            case MsgItem.SYSTEM_LEAVE_MSG:
                if (mHolder.notice.getVisibility() == View.GONE) {
                    mHolder.notice.setVisibility(View.VISIBLE);
                }
                if (mHolder.common.getVisibility() == View.VISIBLE) {
                    mHolder.common.setVisibility(View.GONE);
                }
                mHolder.notice.setVisibility(View.VISIBLE);
                mHolder.common.setVisibility(View.GONE);
                mHolder.notice.setText("系统 “" + item.getUser().getNick() + "” 离开了房间");
                break;
            // Live stop and start notices show the message's own notice text unchanged.
            case MsgItem.SYSTEM_MSG_STOP_LIVE:
                if (mHolder.notice.getVisibility() == View.GONE) {
                    mHolder.notice.setVisibility(View.VISIBLE);
                }
                if (mHolder.common.getVisibility() == View.VISIBLE) {
                    mHolder.common.setVisibility(View.GONE);
                }
                mHolder.notice.setVisibility(View.VISIBLE);
                mHolder.common.setVisibility(View.GONE);
                mHolder.notice.setText(item.getNotice());
                break;
            case MsgItem.SYSTEM_MSG_START_LIVE:
                if (mHolder.notice.getVisibility() == View.GONE) {
                    mHolder.notice.setVisibility(View.VISIBLE);
                }
                if (mHolder.common.getVisibility() == View.VISIBLE) {
                    mHolder.common.setVisibility(View.GONE);
                }
                mHolder.notice.setVisibility(View.VISIBLE);
                mHolder.common.setVisibility(View.GONE);
                mHolder.notice.setText(item.getNotice());
                break;
            // Mute, unmute, kick and admin changes all name getToUser(), the affected user, and
            // not the sender. So getToUser() must be non-null for these types.
            case MsgItem.SYSTEM_MSG_ADD_MUTE:
                if (mHolder.notice.getVisibility() == View.GONE) {
                    mHolder.notice.setVisibility(View.VISIBLE);
                }
                if (mHolder.common.getVisibility() == View.VISIBLE) {
                    mHolder.common.setVisibility(View.GONE);
                }
                mHolder.notice.setVisibility(View.VISIBLE);
                mHolder.common.setVisibility(View.GONE);
                mHolder.notice.setText("系统 “" + item.getToUser().getNick() + "” 被禁言了");
                break;
            case MsgItem.SYSTEM_MSG_CANCEL_MUTE:
                if (mHolder.notice.getVisibility() == View.GONE) {
                    mHolder.notice.setVisibility(View.VISIBLE);
                }
                if (mHolder.common.getVisibility() == View.VISIBLE) {
                    mHolder.common.setVisibility(View.GONE);
                }
                mHolder.notice.setVisibility(View.VISIBLE);
                mHolder.common.setVisibility(View.GONE);
                mHolder.notice.setText("系统 “" + item.getToUser().getNick() + "” 恢复了发言");
                break;
            case MsgItem.SYSTEM_MSG_MOVE_USER:
                if (mHolder.notice.getVisibility() == View.GONE) {
                    mHolder.notice.setVisibility(View.VISIBLE);
                }
                if (mHolder.common.getVisibility() == View.VISIBLE) {
                    mHolder.common.setVisibility(View.GONE);
                }
                mHolder.notice.setVisibility(View.VISIBLE);
                mHolder.common.setVisibility(View.GONE);
                mHolder.notice.setText("系统 “" + item.getToUser().getNick() + "” 被踢出了房间");
                break;
            case MsgItem.SYSTEM_MSG_FOR_ADMIN:
                if (mHolder.notice.getVisibility() == View.GONE) {
                    mHolder.notice.setVisibility(View.VISIBLE);
                }
                if (mHolder.common.getVisibility() == View.VISIBLE) {
                    mHolder.common.setVisibility(View.GONE);
                }
                mHolder.notice.setVisibility(View.VISIBLE);
                mHolder.common.setVisibility(View.GONE);
                mHolder.notice.setText("系统 “" + item.getToUser().getNick() + "” 成为了管理员");
                break;
            case MsgItem.SYSTEM_MSG_CANCEL_ADMIN:
                if (mHolder.notice.getVisibility() == View.GONE) {
                    mHolder.notice.setVisibility(View.VISIBLE);
                }
                if (mHolder.common.getVisibility() == View.VISIBLE) {
                    mHolder.common.setVisibility(View.GONE);
                }
                mHolder.notice.setVisibility(View.VISIBLE);
                mHolder.common.setVisibility(View.GONE);
                mHolder.notice.setText("系统 “" + item.getToUser().getNick() + "” 卸任了管理");
                break;
            // Private chat renders exactly like plain chat: the common block with msg text, and
            // the gift container hidden.
            case MsgItem.COMMON_PRIVATE_MSG:
                if (mHolder.notice.getVisibility() == View.VISIBLE) {
                    mHolder.notice.setVisibility(View.GONE);
                }
                if (mHolder.giftContainer.getVisibility() == View.VISIBLE) {
                    mHolder.giftContainer.setVisibility(View.GONE);
                }
                if (mHolder.common.getVisibility() == View.GONE) {
                    mHolder.common.setVisibility(View.VISIBLE);
                }
                if (mHolder.msg.getVisibility() == View.GONE) {
                    mHolder.msg.setVisibility(View.VISIBLE);
                }
                mHolder.msg.setText(msgList.get(position).getMsg());
                break;
            // Unknown types change nothing, so a recycled row keeps whatever the previous message
            // left visible.
            default:
                break;
        }
        return convertView;
    }

    /**
     * Appends a message and refreshes the view. When the list already holds more than 100 entries,
     * the oldest (index 0) is dropped first. At 100 entries nothing is removed and the list grows
     * to 101; at 101 one is removed and one added, so the list stays at 101. A null list makes
     * this call do nothing.
     */
    public void add(MsgItem msgItem) {
        if (this.msgList != null) {
            if (this.msgList.size() > 100) {
                this.msgList.remove(0);
            }
            // List.add returns true when the element was appended, and only then is the view told
            // to refresh.
            if (this.msgList.add(msgItem)) {
                notifyDataSetChanged();
            }
        }
    }

    private void parseSystemMsg(TextView textView, String headTip, String srcName, String notice, String toName) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int headLen = 0;
        int srcLen = 0;
        int noticeLen = 0;
        int toLen = 0;
        if (headTip != null) {
            headLen = headTip.length();
            ssb.append(headTip);
        }
        if (srcName != null) {
            srcLen = srcName.length();
            ssb.append("  “").append(srcName).append("” ");
        }
        if (notice != null) {
            noticeLen = notice.length();
            ssb.append(notice);
        }
        if (toName != null) {
            toLen = toName.length();
            ssb.append(" “").append(toName).append("” ");
        }
        if (headLen > 0) {
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_FC563C)), 0, headLen, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (srcLen > 0) {
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_FC563C)), headLen + 3, headLen + 3 + srcLen, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (noticeLen > 0) {
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_FC563C)), headLen + 5 + srcLen, headLen + 5 + srcLen + noticeLen, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (toLen > 0) {
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_FC563C)), headLen + 7 + srcLen + noticeLen, headLen + 7 + srcLen + noticeLen + toLen, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssb);
    }

    /**
     * Holds the user id for one nickname view. A click posts a UserHeaderClickedEvent carrying
     * that id, leaving the response to whatever subscribes on the default EventBus.
     */
    class OnNickClickListener implements View.OnClickListener {

        private String uid;

        OnNickClickListener(String uid) {
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new UserHeaderClickedEvent(uid));
        }
    }
}
