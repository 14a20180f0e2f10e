/*
 * Lists the anchors the user has viewed, with pull-up paging, and lets the user clear that history
 * or open an anchor's room. request feeds the shared anchors list: mode 0 loads page 1 on
 * creation, and mode 2 loads nextPagerIndex when a pull-up finds a further page. The empty/error
 * panel sits in a ViewStub that showErrView inflates the first time it is needed; only after that
 * are emptyViewBox and errMsg non-null. clear asks the server to wipe the history and keeps its
 * button disabled until a reply arrives. Item clicks request room data and open MainRoom with it.
 */
package com.velmetra.live.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.extra.pulltorefresh.PullToRefreshBase;
import com.privavio.extra.pulltorefresh.PullToRefreshListView;
import com.privavio.http.BaseResponseModel;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.privavio.view.FrescoImageView;
import com.privavio.view.widget.PrivaVioLoadingDialog;
import com.velmetra.live.R;
import com.velmetra.live.adapter.HomeHistoryListAdapter;
import com.velmetra.live.adapter.holder.HistoryHolderView;
import com.velmetra.live.entity.HomeAnchor;
import com.velmetra.live.entity.model.HomeAnchorModel;
import com.velmetra.live.entity.model.RoomModel;
import com.velmetra.live.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeHistory extends BaseAct implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {

    public static final String TAG = "HomeHistory";
    /**
     * Message code posted from onPullUpToRefresh when no further page exists, so the pull
     * animation still ends.
     */
    private static final int REFRESH_COMPLETE = 1;
    private PullToRefreshListView ptrRefreshView;
    private ListView mListView;
    private HomeHistoryListAdapter mAdapter;
    private List<HomeAnchor> anchors = new ArrayList<>();
    private RelativeLayout emptyViewBox;
    private TextView errMsg;
    private Button clear;
    /**
     * Mode of the latest request: 0 for the initial load, 2 for the next page. The error callback
     * reads it to choose between the inline panel and an alert.
     */
    private int mOpera = 0;
    /**
     * Page to fetch on the next pull-up, or -1 when the server reported that no further page
     * exists.
     */
    private int nextPagerIndex = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_history);
        init();
    }

    public void init() {
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        ptrRefreshView = (PullToRefreshListView) findViewById(R.id.home_history_pull_refresh_list);
        ptrRefreshView.setOnRefreshListener(this);
        mListView = ptrRefreshView.getRefreshableView();
        mListView.setDivider(null);
        mAdapter = new HomeHistoryListAdapter(this, anchors);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        clear = (Button) findViewById(R.id.clear_btn);
        clear.setOnClickListener(this);
        // The initial load runs with mode 0, so a failure shows the inline error panel instead of
        // only an alert.
        request(mOpera);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn:
                onBackPressed();
                break;
            case R.id.clear_btn:
                clear();
                break;
        }
    }

    public void request(int opera) {
        mOpera = opera;
        RequestParam param = RequestParam.builder(this);
        // Defaults to page 1. Only a mode-2 request with a known next page overrides it; for
        // example, nextPagerIndex 3 sends page "3".
        param.put("page", "1");
        if (mOpera == 2) {
            if (nextPagerIndex != -1) {
                param.put("page", nextPagerIndex + "");
            }
        }
        CommonUtil.request(this, "/app/1/getHistoryAnchors", param, TAG, new PrivaVioResponseHandler<HomeAnchorModel>(this, HomeAnchorModel.class) {

            @Override
            public void privaVioErr(int code, String msg) {
                if (ptrRefreshView != null) {
                    ptrRefreshView.onRefreshComplete();
                }
                // Initial-load failures are shown inline because the list has nothing to display;
                // failures on later pages keep the rows and only alert.
                if (mOpera == 0) {
                    // Inflated lazily; showErrView must run before emptyViewBox or errMsg are
                    // touched, or both would be null.
                    if (emptyViewBox == null) {
                        showErrView();
                    }
                    if (emptyViewBox.getVisibility() == View.GONE) {
                        emptyViewBox.setVisibility(View.VISIBLE);
                    }
                    errMsg.setText("获取数据失败，" + msg);
                } else {
                    alert(msg);
                }
            }

            @Override
            public void privaVioSuccess(String result) {
                PrivaVioUtil.log(TAG,"浏览记录结果" + result);
                if (ptrRefreshView != null) {
                    ptrRefreshView.onRefreshComplete();
                }
                // The server marks the last page by returning next equal to page. Page 4 with next
                // 4 sets -1, so pull-up stops; page 2 with next 3 stores 3.
                if (model.getD().getPage() == model.getD().getNext()) {
                    nextPagerIndex = -1;
                } else {
                    nextPagerIndex = model.getD().getNext();
                }
                // Always appends. In this class mode 0 is issued only from init, onto an empty
                // list, and mode 2 adds the next page after the existing rows.
                anchors.addAll(model.getD().getItems());
                // An empty total after appending means there is no history at all, so the panel
                // shows the no-history text.
                if (anchors.size() == 0) {
                    if (emptyViewBox == null) {
                        showErrView();
                    }
                    if (emptyViewBox.getVisibility() == View.GONE) {
                        emptyViewBox.setVisibility(View.VISIBLE);
                    }
                    errMsg.setText("您还未观看过任何主播");
                } else {
                    // The null check is needed because the stub may never have been inflated when
                    // results arrive.
                    if (emptyViewBox != null && emptyViewBox.getVisibility() == View.VISIBLE) {
                        emptyViewBox.setVisibility(View.GONE);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void clear() {
        RequestParam param = RequestParam.builder(this);
        // Disabled while the request runs so repeated taps do not send several clear calls; both
        // callbacks and loginErr re-enable it.
        clear.setEnabled(false);
        CommonUtil.request(this, "/app/1/clearHistory", param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this, BaseResponseModel.class) {

            @Override
            public void privaVioErr(int code, String msg) {
                clear.setEnabled(true);
                alert(msg);
            }

            @Override
            public void privaVioSuccess(String result) {
                clear.setEnabled(true);
                // Empties the local list directly instead of reloading, since the server reported
                // the history cleared.
                anchors.clear();
                mAdapter.notifyDataSetChanged();
                if (emptyViewBox == null) {
                    showErrView();
                }
                if (emptyViewBox.getVisibility() == View.GONE) {
                    emptyViewBox.setVisibility(View.VISIBLE);
                }
                errMsg.setText("您还未观看过任何主播");
            }
        });
    }

    @Override
    public void loginErr(int code, String msg) {
        // Restores the clear button on the login-error path as well, after the base handling.
        super.loginErr(code, msg);
        clear.setEnabled(true);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case REFRESH_COMPLETE:
                if (ptrRefreshView != null) {
                    ptrRefreshView.onRefreshComplete();
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // No further page: the animation is ended through the handler message instead of issuing a
        // request.
        if (nextPagerIndex == -1) {
            handler.sendEmptyMessage(REFRESH_COMPLETE);
        } else {
            request(2);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are identified by the holder stored as the view tag. Rows without a
        // HistoryHolderView tag or without an anchor are ignored.
        if (view.getTag() instanceof HistoryHolderView) {
            HistoryHolderView holder = (HistoryHolderView) view.getTag();
            if (holder.getAnchor() != null) {
                RequestParam param = RequestParam.builder(this);
                param.put("livename", holder.getAnchor().getLivename());
                param.put("rid", holder.getAnchor().getId());
                // Asks the server for the room by livename and id. Only on success is MainRoom
                // started, with the returned room payload under extra_main_room_info.
                CommonUtil.request(this, "/app/1/enterroom", param, TAG, new PrivaVioResponseHandler<RoomModel>(this, RoomModel.class, this) {

                    @Override
                    public void privaVioErr(int code, String msg) {
                        alert(msg);
                    }

                    @Override
                    public void privaVioSuccess(String result) {
                        PrivaVioUtil.log(TAG,"请求进入直播房间结果：" + result);
                        Intent intent = new Intent(HomeHistory.this, MainRoom.class);
                        intent.putExtra("extra_main_room_info", model.getD());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog cancels the request filed under the dialog's tag.
        CommonUtil.cancelRequest(((PrivaVioLoadingDialog) dialog).getTag());
    }

    @Override
    public void requestStart() {
        // showDoing receives this activity, which implements OnCancelListener, so cancelling the
        // dialog can reach onCancel.
        showDoing(TAG, this);
    }

    @Override
    public void requestFinish() {
        done();
    }

    /**
     * Inflates the stub and caches the panel views. A ViewStub can be inflated only once, so
     * callers check emptyViewBox for null before calling this.
     */
    public void showErrView() {
        ViewStub stub = (ViewStub) findViewById(R.id.loading_err_view);
        stub.inflate();
        errMsg = (TextView) findViewById(R.id.empty_view_err_msg);
        FrescoImageView imageView = (FrescoImageView) findViewById(R.id.empty_view_bg_icon);
        imageView.setImageURI(Uri.parse("res:///" + R.mipmap.empty_view_bg));
        emptyViewBox = (RelativeLayout) findViewById(R.id.empty_view_box);
    }

}
