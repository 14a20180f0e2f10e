/*
 * Keeps the online-user list for one room, sorted by sortidx with the highest first, and shows it
 * in a ListView. A full roster arrives either in an OnlineChangeEvent of type OPERA_INIT or from
 * the deprecated requestOnlines call. Add and remove events change that roster one user at a time.
 * refreshEvent and the HTTP callback do not touch the list themselves. They queue a
 * HANDLE_REFRESH_LIST message on the inherited handler, and handleMsg applies it. Incremental
 * events are dropped until a full roster has been applied once.
 */
package com.velmetra.live.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.velmetra.live.R;
import com.velmetra.live.adapter.RoomOnlineAdapter;
import com.velmetra.live.entity.model.RoomOnlineModel;
import com.velmetra.live.entity.msg.MsgFUser;
import com.velmetra.live.eventbus.OnlineChangeEvent;
import com.velmetra.live.util.CommonUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoomOnlineFragment extends MBaseFragment {
    public final static String TAG = "RoomOnlineFragment";
    public static final String ARG_ROOM_ID = "room_id";
    private static final int HANDLE_REFRESH_LIST = 1;
    private String rid;
    private View rootView;
    /**
     * Becomes true after handleMsg applies the first full list. Until then, add and remove events
     * are ignored, since refresh(List) clears the list and would discard them anyway.
     */
    private boolean isInit = false;
    private boolean isShow = false;
    private ListView listView;
    private RoomOnlineAdapter mAdapter;
    /**
     * Passed to RoomOnlineAdapter in init. Both refresh methods change this list in place and then
     * notify the adapter through sortAndRefresh.
     */
    private List<MsgFUser> users = new ArrayList<MsgFUser>();

    public static MBaseFragment newInstance(String rid) {
        RoomOnlineFragment fragment = new RoomOnlineFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ROOM_ID, rid);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the Bundle set by newInstance; without it, getArguments() returns null and this
        // line throws.
        rid = getArguments().getString(ARG_ROOM_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.room_online_fragment, null);
        listView = (ListView) rootView.findViewById(R.id.room_online_list_view);
        listView.setDivider(null);
        init();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isShow = isVisibleToUser;
        if (isShow && !isInit) {
        }

        // Once the first roster has arrived, each time the page becomes visible again the list
        // scrolls back to the top.
        if (isShow && isInit) {
            listView.setSelection(0);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case HANDLE_REFRESH_LIST:
                // A List is a full roster, from an OPERA_INIT event or from requestOnlines. Any
                // other OnlineChangeEvent is an incremental change and is applied only after that
                // roster.
                if (msg.obj instanceof List) {
                    refresh((List<MsgFUser>) msg.obj);
                    isInit = true;
                } else if (msg.obj instanceof OnlineChangeEvent && isInit) {
                    refresh((OnlineChangeEvent) msg.obj);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops queued refresh messages, so none of them runs against this fragment after it has
        // been destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void init() {
        mAdapter = new RoomOnlineAdapter(getActivity(), users, rid);
        listView.setAdapter(mAdapter);
        // A ColorDrawable with no color draws nothing, so tapped rows show no highlight.
        listView.setSelector(new ColorDrawable());
    }

    @Deprecated
    public void requestOnlines() {
        RequestParam param = RequestParam.builder(getActivity());
        param.put("rid", rid);
        // Fetches this room's roster over HTTP. On success it queues the parsed payload as a List
        // message, which goes through the same handleMsg path as an OPERA_INIT event.
        CommonUtil.request(getActivity(), "/app/1/getOnlines", param, TAG, new PrivaVioResponseHandler<RoomOnlineModel>(this, RoomOnlineModel.class) {
            @Override
            public void privaVioErr(int errCode, String msg) {
                alert(msg);
            }

            @Override
            public void privaVioSuccess(String response) {
                Message msg = handler.obtainMessage();
                msg.what = HANDLE_REFRESH_LIST;
                msg.obj = model.getD();
                handler.sendMessage(msg);
            }
        });
    }

    public void refresh(List<MsgFUser> list) {
        users.clear();
        CommonUtil.log(TAG, "通知初始化在线列表....");
        users.addAll(list);
        sortAndRefresh();
    }

    public void refresh(OnlineChangeEvent event) {
        if (event.getOpera() == OnlineChangeEvent.OPERA_ADD) {
            boolean isContained = false;
            // Checks for duplicates by id, so an ADD for a user already listed is ignored. A null
            // id throws inside the try; that entry is then skipped and counts as no match.
            for (MsgFUser user : users) {
                //容错
                try {
                    if (!user.getId().equals(event.getUser().getId()))
                        continue;
                    isContained = true;
                    break;
                } catch (NullPointerException e) {

                }

            }

            if (!isContained)
                users.add(event.getUser());
        }
        if (event.getOpera() == OnlineChangeEvent.OPERA_DEL) {
            // Removes only the first entry whose id matches. If no entry matches, the list is left
            // as it was but is still re-sorted and redrawn.
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getId().equals(event.getUser().getId())) {
                    users.remove(i);
                    break;
                }

            }

        }

        sortAndRefresh();

    }

    public void sortAndRefresh() {
        Collections.sort(users, new Comparator<MsgFUser>() {
            @Override
            public int compare(MsgFUser lhs, MsgFUser rhs) {
                // Sorts by sortidx, highest first. With sortidx 5 and 2, compare returns -1, so
                // the user with 5 comes first. Equal values keep their order, because
                // Collections.sort is stable.
                return lhs.getSortidx() < rhs.getSortidx() ? 1 : lhs.getSortidx() > rhs.getSortidx() ? -1 : 0;
            }
        });
        mAdapter.notifyDataSetChanged();
    }


    @Subscribe
    public void refreshEvent(OnlineChangeEvent event) {
        // Does no list work on the EventBus posting thread and only queues a message for
        // handleMsg. OPERA_INIT sends the full user list as the payload; every other operation
        // sends the event itself.
        Message msg = handler.obtainMessage();
        msg.what = HANDLE_REFRESH_LIST;
        if (event.getOpera() == OnlineChangeEvent.OPERA_INIT) {
            msg.obj = event.getUsers();
        } else {
            msg.obj = event;
        }
        handler.sendMessage(msg);
    }
}
