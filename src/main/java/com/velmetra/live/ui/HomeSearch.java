/*
 * Searches anchors by a typed key, pages through the results and opens a chosen anchor's room.
 * search sends the request. Mode 0 from the search button replaces the result list, and mode 2
 * from a pull-up appends the next page. isSearching blocks overlapping requests, and preSearchKey
 * records the last key, so a page number beyond 1 is only sent for an unchanged key. Touches on
 * the background or the list, and the back and search buttons, dismiss the keyboard.
 */
package com.velmetra.live.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.privavio.extra.pulltorefresh.PullToRefreshBase;
import com.privavio.extra.pulltorefresh.PullToRefreshListView;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.privavio.view.widget.PrivaVioLoadingDialog;
import com.velmetra.live.R;
import com.velmetra.live.adapter.HomeSearchResultListAdapter;
import com.velmetra.live.adapter.holder.SearchResultViewHolder;
import com.velmetra.live.entity.HomeAnchor;
import com.velmetra.live.entity.model.HomeAnchorModel;
import com.velmetra.live.entity.model.RoomModel;
import com.velmetra.live.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeSearch extends BaseAct implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    public static final String TAG = "HomeSearch";
    private static final int REFRESH_COMPLETE = 1;
    private ImageButton clearInput;
    private EditText input;
    private Button search;
    private ListView mListView;
    private HomeSearchResultListAdapter mAdapter;
    private PullToRefreshListView ptrRefreshView;
    private Gson gson = new Gson();
    /**
     * True while a search is in flight. Both callbacks reset it, and search does nothing while it
     * is set.
     */
    private boolean isSearching = false;
    private List<HomeAnchor> anchors = new ArrayList<>();
    private int mOpera = 0;
    /**
     * Next page to request for preSearchKey, or -1 when the last reply was the final page.
     */
    private int nextPagerIndex = -1;
    /**
     * Key of the last search sent; a pull-up sends nextPagerIndex only when the input still equals
     * it.
     */
    private String preSearchKey = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_search);

        findViewById(R.id.top_back_btn).setOnClickListener(this);
        search = (Button) findViewById(R.id.search_btn);
        search.setOnClickListener(this);
        clearInput = (ImageButton) findViewById(R.id.clear_input_btn);
        clearInput.setOnClickListener(this);
        input = (EditText) findViewById(R.id.privavio_search_input);
        this.findViewById(R.id.base_container).setOnTouchListener(this);

        init();
    }

    public void init() {
        ptrRefreshView = (PullToRefreshListView) findViewById(R.id.search_result_pull_refresh_list_view);
        ptrRefreshView.setOnRefreshListener(this);
        mListView = ptrRefreshView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        // Registered on the pull-to-refresh wrapper so a touch on the results also hides the
        // keyboard.
        ptrRefreshView.setOnTouchListener(this);
        mListView.setDivider(null);
        mAdapter = new HomeSearchResultListAdapter(this, anchors);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.base_container:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInput();
                }
                break;
            case R.id.search_result_pull_refresh_list_view:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInput();
                }
                break;
        }
        // Returning false leaves the event unconsumed, so scrolling, pulling and clicks still work
        // after the keyboard is hidden.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn:
                hideSoftInput();
                onBackPressed();
                break;
            case R.id.search_btn:
                hideSoftInput();
                search(0);
                break;
            case R.id.clear_input_btn:
                input.setText("");
                break;
        }
    }

    public void search(int opera) {
        // Set before the checks below, so it holds the mode of the latest attempt even when no
        // request is sent.
        mOpera = opera;
        if (!isSearching) {
            String q = input.getText().toString();
            // An empty key sends no request.
            if (!TextUtils.isEmpty(q)) {
                RequestParam param = RequestParam.builder(this);
                param.put("skey", q);
                param.put("page", "1");
                // For example, key "abc" with a pull-up (mode 2) and nextPagerIndex 2 sends page
                // "2"; a changed key or a button search sends page "1".
                if (preSearchKey != null
                        && preSearchKey.equals(q)
                        && mOpera == 2
                        && nextPagerIndex != -1) {
                    param.put("page", nextPagerIndex + "");
                }
                preSearchKey = q;
                isSearching = true;
                CommonUtil.request(this, "/app/1/searchAnchors", param, TAG, new PrivaVioResponseHandler<HomeAnchorModel>(this, HomeAnchorModel.class) {

                    @Override
                    public void privaVioErr(int code, String msg) {
                        isSearching = false;
                        if (ptrRefreshView != null) {
                            ptrRefreshView.onRefreshComplete();
                        }
                        alert(msg);
                    }

                    @Override
                    public void privaVioSuccess(String result) {
                        isSearching = false;
                        PrivaVioUtil.log(TAG,"搜索结果" + result);
                        if (ptrRefreshView != null) {
                            ptrRefreshView.onRefreshComplete();
                        }
                        // The server marks the last page by returning next equal to page; page 3
                        // with next 3 stores -1, so later pull-ups stop requesting.
                        if (model.getD().getPage() == model.getD().getNext()) {
                            nextPagerIndex = -1;
                        } else {
                            nextPagerIndex = model.getD().getNext();
                        }
                        // A button search replaces the results; a pull-up appends to them.
                        if (mOpera == 0) {
                            anchors.clear();
                        }
                        anchors.addAll(model.getD().getItems());
                        mAdapter.notifyDataSetChanged();
                        // Alerts only when the whole list is empty, so a later page with no items
                        // adds nothing and stays silent.
                        if (anchors.size() == 0) {
                            alert("没有查找到相房间");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose tag is a SearchResultViewHolder with an anchor trigger the enter-room
        // request; on success MainRoom opens with the returned room data.
        if (view.getTag() instanceof SearchResultViewHolder) {
            SearchResultViewHolder holder = (SearchResultViewHolder) view.getTag();
            if (holder.getAnchor() != null) {
                RequestParam param = RequestParam.builder(this);
                param.put("livename", holder.getAnchor().getLivename());
                param.put("rid", holder.getAnchor().getId());
                CommonUtil.request(this, "/app/1/enterroom", param, TAG, new PrivaVioResponseHandler<RoomModel>(this, RoomModel.class, this) {

                    @Override
                    public void privaVioErr(int code, String msg) {
                        alert(msg);
                    }

                    @Override
                    public void privaVioSuccess(String result) {
                        PrivaVioUtil.log(TAG,"请求进入直播房间结果：" + result);
                        Intent intent = new Intent(HomeSearch.this, MainRoom.class);
                        intent.putExtra("extra_main_room_info", model.getD());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // No further page: the animation is ended through the handler message instead of issuing a
        // search.
        if (nextPagerIndex == -1) {
            handler.sendEmptyMessage(REFRESH_COMPLETE);
        } else {
            search(2);
        }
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
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog cancels the request filed under the dialog's tag.
        CommonUtil.cancelRequest(((PrivaVioLoadingDialog) dialog).getTag());
    }

    @Override
    public void requestStart() {
        showDoing(TAG, this);
    }

    @Override
    public void requestFinish() {
        done();
    }

    protected void hideSoftInput() {
        // Skipped until the input field is bound. HIDE_NOT_ALWAYS hides the keyboard unless it was
        // forced open.
        if (input != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    input.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
        }
    }

}
