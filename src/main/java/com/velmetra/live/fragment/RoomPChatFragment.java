/*
 * Shows incoming private-chat messages in a list and opens a user popup when a row is tapped.
 * EventBus delivers ReceivedPrivateMsgEvent to receivedMsg, which queues add events on the
 * inherited handler. handleMsg then appends each item through the adapter. Registration follows
 * the view's lifetime: it happens in onCreateView and is undone in onDestroyView.
 */
package com.velmetra.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.adapter.RoomPChatMsgListAdapter;
import com.velmetra.live.adapter.holder.PrivateMsgViewHolder;
import com.velmetra.live.entity.msg.MsgItem;
import com.velmetra.live.eventbus.ReceivedPrivateMsgEvent;
import com.velmetra.live.ui.MainRoom;
import com.velmetra.live.view.widget.RoomBottomPopWin;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class RoomPChatFragment extends MBaseFragment implements AdapterView.OnItemClickListener {
    public final static String TAG = "RoomPChatFragment";
    public static final String ARG_ANCHOR_ID = "anchor_id";
    public static final String ARG_LIVE_NAME = "room_live_name";
    public static final String ARG_OWNER_ID = "owner_id";
    private String anchorId;
    private String liveName;
    private String ownerId;
    private ListView listView;
    private RoomBottomPopWin bottomPopWin;
    /**
     * Passed to the adapter in onCreateView. New messages go in through msgListAdapter.add, not by
     * adding to this list directly.
     */
    List<MsgItem> msgItems = new ArrayList<MsgItem>();
    private RoomPChatMsgListAdapter msgListAdapter;
    private static final int ADD_MSG = 1;

    public static MBaseFragment newInstance(String anchorId, String liveName, String ownerId) {
        RoomPChatFragment fragment = new RoomPChatFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ANCHOR_ID, anchorId);
        b.putString(ARG_LIVE_NAME, liveName);
        b.putString(ARG_OWNER_ID, ownerId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        anchorId = getArguments().getString(ARG_ANCHOR_ID);
        liveName = getArguments().getString(ARG_LIVE_NAME);
        ownerId = getArguments().getString(ARG_OWNER_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered with each new view, as onDestroyView unregisters.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.main_room_fragment_p_chat, null);
        listView = (ListView) rootView.findViewById(R.id.msg_list_view);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        msgListAdapter = new RoomPChatMsgListAdapter(getActivity(), msgItems);
        listView.setAdapter(msgListAdapter);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the page becomes visible, this posts a ReceivedPrivateMsgEvent built with
            // false and an empty MsgItem for other subscribers. receivedMsg here acts only on
            // events whose isAdd() is true.
            EventBus.getDefault().post(new ReceivedPrivateMsgEvent(false, new MsgItem("")));
        }
    }


    @Subscribe
    public void receivedMsg(ReceivedPrivateMsgEvent event) {
        // Only add events are queued. The event is handed to the handler, so the adapter changes
        // in handleMsg and not on the posting thread.
        if (event.isAdd()) {
            PrivaVioUtil.log(TAG, "私聊消息==" + event.getItem().getMsg());
            Message msg = handler.obtainMessage();
            msg.what = ADD_MSG;
            msg.obj = event;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void handleMsg(Message msg) {

        switch (msg.what) {
            case ADD_MSG:
                // The adapter exists only after onCreateView, so a message handled before then is
                // dropped.
                if (msgItems != null && msgListAdapter != null) {
                    ReceivedPrivateMsgEvent event = (ReceivedPrivateMsgEvent) msg.obj;
                    msgListAdapter.add(event.getItem());
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PrivateMsgViewHolder holder = (PrivateMsgViewHolder) view.getTag();
        // A row whose view tag has no holder, or whose holder has no uid, cannot identify a user
        // and is ignored.
        if (holder == null || holder.getUid() == null) {
            return;
        }

        // The popup is built on the first valid click, and only when the host activity is a
        // MainRoom, which also receives its callbacks. Later clicks reuse it, updating only the
        // user info.
        if (bottomPopWin == null) {
            if (act != null && act instanceof MainRoom) {
                bottomPopWin = new RoomBottomPopWin((MainRoom) act);
                bottomPopWin.setCallBack((MainRoom) act);
            } else {
                return;
            }
        }
        bottomPopWin.updateBaseInfo(this.anchorId, this.liveName, holder.getUid());
        // Shows the popup at the bottom of the activity's decor view, with no offset.
        bottomPopWin.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in onCreateView, so each rebuilt view registers again and does
        // not stack subscriptions.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
