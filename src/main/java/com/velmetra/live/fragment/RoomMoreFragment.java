/*
 * Offers the room's extra functions as a grid of eight labelled items, each opening a screen or,
 * for report, a confirm dialog. newInstance packs the room id, live name, three prices and the
 * user's coin balance into arguments. onCreate copies them into fields that onItemClick later
 * passes on as intent extras. The numeric function id of each item, not its grid position, decides
 * what a tap does. A report goes through the dialog and then a request to /app/1/reportUser whose
 * outcome is shown with alert.
 */
package com.velmetra.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.privavio.http.BaseResponseModel;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.adapter.RoomExtraModelGridAdapter;
import com.velmetra.live.entity.RoomExtraModelItem;
import com.velmetra.live.ui.BaseAct;
import com.velmetra.live.ui.BookAnchorSong;
import com.velmetra.live.ui.EditAndSendBroadcastWord;
import com.velmetra.live.ui.EditAndSendFlyWord;
import com.velmetra.live.ui.GuardAct;
import com.velmetra.live.ui.MainRoomFansTopAct;
import com.velmetra.live.ui.RechargeAct;
import com.velmetra.live.ui.RoomSettingAct;
import com.velmetra.live.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间更多板块
 */
public class RoomMoreFragment extends MBaseFragment implements AdapterView.OnItemClickListener  {
    public static final String TAG = RoomMoreFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores rid.
     */
    public static final String ARG_ANCHOR_ID = "arg_anchor_id";
    public static final String ARG_LIVE_NAME = "arg_live_name";
    /**
     * The three price arguments are kept as strings and forwarded unparsed to the fly word,
     * broadcast and song screens.
     */
    public static final String ARG_FLY_WORD_PRICE = "arg_fly_word_price";
    public static final String ARG_BROAD_CAST_PRICE = "arg_broadcast_price";
    public static final String ARG_SONG_PRICE = "arg_song_price";
    public static final String ARG_USER_COIN_VALUE = "arg_user_coin_value";

    private String rid;
    private String liveName;
    private String flyWordPrice;
    private String broadcastPrice;
    private String songPrice;
    private GridView mGridView;
    private List<RoomExtraModelItem> models = new ArrayList<>();
    private RoomExtraModelGridAdapter mAdapter;
    /**
     * Set once from the arguments; nothing in this class updates it, so RechargeAct receives the
     * value from when the fragment was made.
     */
    private long currentCoin = 0l ;//用户当前账户余额

    /**
     * coin is stored with putLong and read with getLong, which yields 0 if the key is absent.
     */
    public static MBaseFragment newInstance(String rid, String liveName, String flyWordPrice, String broadcastPrice, String songPrice, long coin) {
        RoomMoreFragment fragment = new RoomMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ANCHOR_ID, rid);
        bundle.putString(ARG_LIVE_NAME, liveName);
        bundle.putString(ARG_FLY_WORD_PRICE, flyWordPrice);
        bundle.putString(ARG_BROAD_CAST_PRICE, broadcastPrice);
        bundle.putString(ARG_SONG_PRICE, songPrice);
        bundle.putLong(ARG_USER_COIN_VALUE, coin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rid = getArguments().getString(ARG_ANCHOR_ID);
        liveName = getArguments().getString(ARG_LIVE_NAME);
        flyWordPrice = getArguments().getString(ARG_FLY_WORD_PRICE);
        broadcastPrice = getArguments().getString(ARG_BROAD_CAST_PRICE);
        songPrice = getArguments().getString(ARG_SONG_PRICE);
        currentCoin = getArguments().getLong(ARG_USER_COIN_VALUE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_room_fragment_more, null);
        mGridView = (GridView) rootView.findViewById(R.id.main_room_extra_model_grid);
        // The function ids 1 to 8 in this list are the keys that onItemClick switches on. Changing
        // an id here requires changing the matching case. A view built again starts the list anew.
        models.clear();
        models.add(new RoomExtraModelItem(1, "粉丝榜"));
        models.add(new RoomExtraModelItem(2, "充值"));
        models.add(new RoomExtraModelItem(3, "设置"));
        models.add(new RoomExtraModelItem(4, "举报"));
        models.add(new RoomExtraModelItem(5, "飞屏"));
        models.add(new RoomExtraModelItem(6, "广播"));
        models.add(new RoomExtraModelItem(7, "点歌"));
        models.add(new RoomExtraModelItem(8, "守护"));
        // The cast requires the host activity to be a BaseAct; any other host throws
        // ClassCastException here.
        mAdapter = new RoomExtraModelGridAdapter((BaseAct) getActivity(), models);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter must tag each cell with its RoomExtraModelItem; a null tag or function id 0
        // is ignored. Example: tapping "充值" carries id 2 and opens RechargeAct with the coin
        // balance.
        RoomExtraModelItem roomExtraModelItem = (RoomExtraModelItem) view.getTag();
        if (roomExtraModelItem != null && roomExtraModelItem.getFunctionId() != 0) {
            Intent intent;
            // intent stays null for report and unknown ids, so the check after the switch starts
            // nothing for them.
            intent = null;
            switch (roomExtraModelItem.getFunctionId()) {
                case 1:
                    intent = new Intent(getActivity(), MainRoomFansTopAct.class);
                    // Extra key names differ per target screen (fans_, song_, guard_ prefixes
                    // versus extra_), and they are the keys each target screen receives.
                    intent.putExtra("fans_extra_anchor_id",rid);
                    intent.putExtra("fans_extra_live_name",liveName);
                    break;
                case 2:
                    intent = new Intent(getActivity(), RechargeAct.class);
                    intent.putExtra("extra_user_coin_value", currentCoin);
                    break;
                case 3:
                    intent = new Intent(getActivity(), RoomSettingAct.class);
                    break;
                case 4:
                    // Report opens a dialog instead of a screen; the request is sent only from the
                    // dialog's listener.
                    report();
                    break;
                case 5:
                    intent = new Intent(getActivity(), EditAndSendFlyWord.class);
                    intent.putExtra("extra_anchor_id", rid);
                    intent.putExtra("extra_live_name", liveName);
                    intent.putExtra("extra_fly_word_price", flyWordPrice);
                    break;
                case 6:
                    intent = new Intent(getActivity(), EditAndSendBroadcastWord.class);
                    intent.putExtra("extra_anchor_id", rid);
                    intent.putExtra("extra_live_name", liveName);
                    intent.putExtra("extra_broadcast_word_price", broadcastPrice);
                    break;
                case 7:
                    intent = new Intent(getActivity(), BookAnchorSong.class);
                    intent.putExtra("song_extra_anchor_id",rid);
                    intent.putExtra("song_extra_live_name",liveName);
                    intent.putExtra("song_extra_price",songPrice);
                    break;
                case 8:
                    intent = new Intent(getActivity(), GuardAct.class);
                    intent.putExtra("guard_extra_anchor_id",rid);
                    intent.putExtra("guard_extra_live_name",liveName);
                    break ;
                default:
                    break;
            }
            if (intent != null) {
                // Launched through the host activity, so the fragment must still be attached when
                // a cell is tapped.
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * 举报
     */
    private void report() {
        // Passes labels, colours and texts to the inherited dialog helper; the listener given last
        // calls sendReport, so nothing is sent until that listener runs.
        dialog("举报", "取消", R.color.orange_FC563C, R.color.first_text_424242, "是否举报艺人", "有政治、暴力和色情等行为", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
    }

    /**
     * 发送举报信息到服务器
     */
    private void sendReport() {
        // Sends the live name and the room id, the id under both rid and uid, to
        // /app/1/reportUser.
        RequestParam param = RequestParam.builder(getActivity());
        param.put("livename",liveName);
        param.put("rid",rid);
        param.put("uid",rid);
        CommonUtil.request(getActivity(), "/app/1/reportUser", param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this,BaseResponseModel.class) {
            @Override
            public void privaVioErr(int errCode, String msg) {
                // Failure shows the server's message via alert; no retry follows.
                alert(msg);
            }

            @Override
            public void privaVioSuccess(String response) {
                // Success shows a fixed confirmation before logging the raw reply; the response
                // body is not otherwise read.
                alert("举报成功");
                PrivaVioUtil.log(TAG,"举报结果"+response);
            }
        });
    }
}
