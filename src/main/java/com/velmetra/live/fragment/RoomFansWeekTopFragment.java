/*
 * Lists a room's weekly fan ranking in a pull-to-refresh list, fetched from /app/1/getFansRank
 * with type "week" and the room id and live name passed as arguments. The first request starts
 * from onCreateView, and pulling down or pressing the empty panel's retry button reloads through
 * request(1). The response handler rewrites the users list that the adapter draws from. It also
 * toggles an empty-or-error panel that is inflated on first need. A tapped row opens the fan's
 * user home page.
 */
package com.velmetra.live.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.extra.pulltorefresh.PullToRefreshBase;
import com.privavio.extra.pulltorefresh.PullToRefreshListView;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;
import com.velmetra.live.adapter.MainRoomFansWeekTopAdapter;
import com.velmetra.live.adapter.holder.RoomFansViewHolder;
import com.velmetra.live.entity.RoomFans;
import com.velmetra.live.entity.model.RoomFansTopModel;
import com.velmetra.live.ui.UserHomeAct;
import com.velmetra.live.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间粉丝周榜
 */
public class RoomFansWeekTopFragment extends MBaseFragment implements PullToRefreshBase.OnRefreshListener,AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = RoomFansWeekTopFragment.class.getSimpleName();
    /**
     * handleMsg ends the refresh spinner when a message with this code arrives.
     */
    private static final int HANDLER_MSG_REFRESH_COMPLETE = 0x555;
    public static final String ARG_RID = "arg_room_id";
    public static final String ARG_LIVE_NAME = "arg_room_live_name";
    private String rid;
    private String liveName;
    /**
     * The adapter holds this same list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<RoomFans> users = new ArrayList<>();
    private MainRoomFansWeekTopAdapter mAdapter;
    private PullToRefreshListView refreshView;
    private ListView listView;

    // 当前用户的操作：0初始化、1刷新
    private int mOpera = 0 ;
    // 空数据界面
    private RelativeLayout emptyViewBox;
    private TextView errMsg;

    /**
     * Puts rid and liveName under the keys onCreate reads; build the fragment here so
     * getArguments() is not null.
     */
    public static MBaseFragment newInstance(String rid,String liveName) {
        RoomFansWeekTopFragment fragment  = new RoomFansWeekTopFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_RID,rid);
        bundle.putString(ARG_LIVE_NAME,liveName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rid = getArguments().getString(ARG_RID) ;
        liveName = getArguments().getString(ARG_LIVE_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be set before init, since init and later showErrView look up views inside
        // it.
        rootView = inflater.inflate(R.layout.room_fans_week_top_fragment,null);
        init();
        return rootView;
    }

    private void init() {
        refreshView = (PullToRefreshListView) rootView.findViewById(R.id.fans_pull_refresh_list) ;
        refreshView.setOnRefreshListener(this);
        // The click listener and divider belong on the inner ListView that the refresh wrapper
        // hosts.
        listView = refreshView.getRefreshableView() ;
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        mAdapter = new MainRoomFansWeekTopAdapter(getActivity(),users) ;
        listView.setAdapter(mAdapter);
        // The first load uses mOpera 0 and appends to the list, emptied here as a view built
        // again still holds the earlier rows.
        users.clear();
        request(mOpera);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what){
            case HANDLER_MSG_REFRESH_COMPLETE:
                if (null != refreshView)
                    refreshView.onRefreshComplete();
                break;
            default:
                break ;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        request(1);
    }

    /**
     * mOpera is written here and read when the reply comes, so the latest call decides: opera 1
     * swaps the rows for the reply, opera 0 appends; e.g. 3 old rows plus a refresh returning 4
     * yields 4.
     */
    private void request(int opera) {
        mOpera = opera ;
        RequestParam param = RequestParam.builder(getActivity());
        param.put("livename",liveName);
        param.put("rid",rid);
        // Only this type value separates the request from the day board's, which sends "live" to
        // the same endpoint.
        param.put("type","week");
        CommonUtil.request(getActivity(), "/app/1/getFansRank", param, TAG, new PrivaVioResponseHandler<RoomFansTopModel>(this,RoomFansTopModel.class) {
            @Override
            public void privaVioErr(int errCode, String msg) {
                if (null != refreshView)
                    refreshView.onRefreshComplete();
                // Unlike the day board, a failure here also pops the server message through alert
                // before filling the panel.
                alert(msg);
                // showErrView is called only while the panel is missing, since its ViewStub can
                // inflate once; it sets errMsg and emptyViewBox used next.
                if (emptyViewBox == null)
                    showErrView();
                if (emptyViewBox.getVisibility() == View.GONE)
                    emptyViewBox.setVisibility(View.VISIBLE);
                errMsg.setText("获取数据失败，"+msg);
            }

            @Override
            public void privaVioSuccess(String response) {
                PrivaVioUtil.log(TAG,"粉丝周榜数据"+response);
                if (null != refreshView)
                    refreshView.onRefreshComplete();
                if (mOpera == 1)
                    users.clear();
                // A null d leaves the list as it stands, which after a refresh is empty.
                if (model.getD() != null)
                    users.addAll(model.getD());
                // Zero rows show the panel with a no-data message; any rows hide it if it was ever
                // inflated.
                if (users.size() == 0){
                    if (null == emptyViewBox){
                       showErrView();
                    }

                    if (emptyViewBox.getVisibility() == View.GONE){
                        emptyViewBox.setVisibility(View.VISIBLE);
                    }
                    errMsg.setText("暂时没有排行数据！");
                }else {
                    if (null != emptyViewBox && emptyViewBox.getVisibility() == View.VISIBLE){
                        emptyViewBox.setVisibility(View.GONE);
                    }
                }
                // Runs in both branches so the list redraws even when it was just emptied.
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only reachable after showErrView has wired this button; it reloads with a clear.
            case R.id.empty_view_refresh_btn:
                request(1);
                break ;
            default:
                break ;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The user id is taken from the tapped row's RoomFansViewHolder tag; a row without one
        // opens nothing.
        Object tag = view.getTag();
        if (tag instanceof RoomFansViewHolder){
            RoomFansViewHolder holder = (RoomFansViewHolder) tag ;
            Intent intent = new Intent(getActivity(), UserHomeAct.class);
            intent.putExtra("extra_user_id",holder.getUid());
            intent.putExtra("extra_model_name","个人档案");
            startActivity(intent);
        }
    }
    public void showErrView() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.loading_err_view);
        viewStub.inflate();
        errMsg = (TextView) rootView.findViewById(R.id.empty_view_err_msg);
        FrescoImageView frescoImageView = (FrescoImageView) rootView.findViewById(R.id.empty_view_bg_icon);
        frescoImageView.setImageURI(Uri.parse("res:///" + R.mipmap.empty_view_bg));
        rootView.findViewById(R.id.empty_view_refresh_btn).setOnClickListener(this);
        emptyViewBox = (RelativeLayout) rootView.findViewById(R.id.empty_view_box);
    }
}
