/*
 * Shows the private-chat page in a WebView that the MainRoom activity owns and shares with the
 * adapter's chatWebViewFragment. When this page becomes visible, it detaches the WebView from that
 * fragment, runs a page script and adds the view to its own layout. It detaches the view again
 * when hidden or when removeWebView is called. The WebView and the adapter come from MainRoom in
 * onActivityCreated, so a visibility change before then attaches nothing.
 */
package com.velmetra.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.adapter.RoomModelPagerAdapter;
import com.velmetra.live.entity.msg.MsgItem;
import com.velmetra.live.eventbus.ReceivedPrivateMsgEvent;
import com.velmetra.live.ui.MainRoom;

import de.greenrobot.event.EventBus;

public class RoomPChatWebViewFragment extends MBaseFragment {
    public final static String TAG = "RoomPChatWebViewFragment";
    public static final String ARG_ANCHOR_ID = "anchor_id";
    public static final String ARG_LIVE_NAME = "room_live_name";
    public static final String ARG_OWNER_ID = "owner_id";
    private RelativeLayout rootView;
    private WebView msgBox;
    private boolean isDocumentReady = false;
    private static final int ADD_MSG = 1;
    /**
     * One full-size layout, reused every time the WebView is added to rootView.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private RoomModelPagerAdapter adapter;
    /**
     * True only while msgBox is a child of rootView. Removal checks it, so the view is never
     * removed from a layout that does not hold it.
     */
    private boolean isAddMsgBox = false;

    public static MBaseFragment newInstance(String anchorId, String liveName, String ownerId) {
        RoomPChatWebViewFragment fragment = new RoomPChatWebViewFragment();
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
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.main_room_fragment_p_chat, null);
        initMsgBox();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MainRoom) {
            // Only a MainRoom host supplies these. With any other activity, both stay null and
            // setUserVisibleHint never attaches the view.
            msgBox = ((MainRoom) getActivity()).getMsgBox();
            adapter = ((MainRoom) getActivity()).getModelPagerAdapter();
        }

    }

    private void initMsgBox() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        try {
            if (isVisibleToUser) {
                EventBus.getDefault().post(new ReceivedPrivateMsgEvent(false, new MsgItem("")));
                if (adapter != null) {
                    // The shared WebView must be detached from the other fragment first, as a view
                    // can have only one parent; a public chat page not built yet holds none.
                    if (adapter.chatWebViewFragment != null) {
                        adapter.chatWebViewFragment.removeWebView();
                    }
                    if (msgBox != null) {
                        // Calls the page's onShowPrivateMsg script, then makes this layout the
                        // WebView's parent.
                        msgBox.loadUrl("javascript:onShowPrivateMsg()");
                        rootView.addView(msgBox, params);
                        isAddMsgBox = true;
                    }
                }
            } else if (msgBox != null && isAddMsgBox) {
                rootView.removeView(msgBox);
                isAddMsgBox = false;
            }
        } catch (Exception e) {
            // Any failure while moving the shared view is reported in an alert instead of crashing
            // the page.
            alert("运行异常" + TAG);
        }

    }

    @Override
    public void removeWebView() {
        if (msgBox != null && isAddMsgBox) {
            rootView.removeView(msgBox);
            isAddMsgBox = false;
        }

    }


    public void receivedMsg(ReceivedPrivateMsgEvent event) {
        if (!isDocumentReady) {

        }
        // Only add events are queued, and the message carries the event's getMsg() value as its
        // payload.
        if (event.isAdd()) {
            PrivaVioUtil.log(TAG, "私聊消息==" + event.getMsg());
            Message msg = handler.obtainMessage();
            msg.what = ADD_MSG;
            msg.obj = event.getMsg();
            handler.sendMessage(msg);
        }

    }

    @Override
    public void handleMsg(Message msg) {

        switch (msg.what) {
            case ADD_MSG:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
