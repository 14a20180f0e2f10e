/*
 * Runs one ranking page. onCreateView inflates the layout, init wires the pull-to-refresh list and
 * the adapter, and request fetches path and hands the typed reply to the subclass. On success the
 * shared users list is cleared, refilled by mergeList and redrawn through notifyDataSetChanged. On
 * failure a lazily inflated error panel shows the message, and its refresh button calls request
 * again, as does pulling the list. Tapping a row opens UserHomeAct only when the row's tag is a
 * holder of holderClass.
 */
package com.velmetra.live.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.velmetra.live.R;
import com.velmetra.live.ui.UserHomeAct;
import com.velmetra.live.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking page of the rich and gift tabs: pull-to-refresh list, error panel, request and row click.
 * Subclasses give the endpoint, the model, the adapter and how the reply becomes rows.
 */
public abstract class TopRankFragment<M extends BaseResponseModel, T> extends MBaseFragment implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private final String tag;
    private final String path;
    private final Class<M> modelClass;
    private final Class<?> holderClass;
    private final String logName;
    private PullToRefreshListView refreshView;
    /**
     * Passed to the adapter in newAdapter and afterwards only cleared and refilled in place, never
     * reassigned.
     */
    protected List<T> users = new ArrayList<T>();
    private ListView listView;
    private BaseAdapter mAdapter;
    private RelativeLayout emptyViewBox;
    private TextView errMsg;

    protected TopRankFragment(String tag, String path, Class<M> modelClass, Class<?> holderClass, String logName) {
        this.tag = tag;
        this.path = path;
        this.modelClass = modelClass;
        this.holderClass = holderClass;
        this.logName = logName;
    }

    /**
     * Stores arg under fragment_temp_arg, the key that onCreate reads back into arg; the
     * subclasses' newInstance methods go through here.
     */
    static MBaseFragment withArg(MBaseFragment fragment, String arg) {
        Bundle b = new Bundle();
        b.putString("fragment_temp_arg", arg);
        fragment.setArguments(b);
        return fragment;
    }

    protected abstract BaseAdapter newAdapter();

    /** Fills users (already cleared) from the reply. */
    protected abstract void mergeList(M model);

    /** Uid of a user row; tag is always a holder of holderClass. */
    protected abstract String uidOf(Object holder);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the value that withArg stored.
        arg = getArguments().getString("fragment_temp_arg");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.top_anchor_fragment, container, false);
        // init needs rootView already set because every view lookup goes through it, and it also
        // starts the first request.
        init();
        return rootView;
    }

    private void init() {
        refreshView = (PullToRefreshListView) rootView.findViewById(R.id.top_anchor_pull_refresh_list);
        refreshView.setOnRefreshListener(this);
        listView = refreshView.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        // The adapter is created once here; later loads only notify it.
        mAdapter = newAdapter();
        listView.setAdapter(mAdapter);
        request();
    }

    private void request() {
        RequestParam param = RequestParam.builder(getActivity());
        // The fragment itself goes in as the handler's first argument; it implements
        // OnRequestErrCallBack through MBaseFragment.
        CommonUtil.request(getActivity(), path, param, tag, new PrivaVioResponseHandler<M>(this, modelClass) {
            @Override
            public void privaVioErr(int errCode, String msg) {
                // Ends the pull animation whether the load came from a pull, from the refresh
                // button or from init.
                if (refreshView != null)
                    refreshView.onRefreshComplete();
                // The error panel lives in a ViewStub, which can be inflated only once, so it is
                // built on the first failure and reused after that.
                if (emptyViewBox == null) {
                    showErrView();
                }
                if (emptyViewBox.getVisibility() == View.GONE)
                    emptyViewBox.setVisibility(View.VISIBLE);
                // errMsg is set by now because showErrView has run on this or an earlier failure.
                errMsg.setText("获取数据失败，" + msg);
            }

            @Override
            public void privaVioSuccess(String response) {
                if (refreshView != null)
                    refreshView.onRefreshComplete();
                PrivaVioUtil.log(tag, logName + response);
                // Clearing before mergeList keeps a reload from adding to the previous rows; two
                // pulls of a ranking with 10 rows still show 10, not 20.
                users.clear();
                // model is the reply typed by modelClass, read from the handler.
                mergeList(model);
                // emptyViewBox stays null until the first failure, so a page that has never failed
                // skips this step.
                if (emptyViewBox != null && emptyViewBox.getVisibility() == View.VISIBLE)
                    emptyViewBox.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        request();
    }

    @Override
    public void onClick(View v) {
        // Only the error panel's refresh button gets this listener, in showErrView.
        switch (v.getId()) {
            case R.id.empty_view_refresh_btn:
                request();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows carry no holder, so only user rows open a profile.
        if (holderClass.isInstance(view.getTag())) {
            // The subclass casts the tag to its holder type to get the uid; the isInstance check
            // above guarantees the tag is of that type.
            Intent home = new Intent(getActivity(), UserHomeAct.class);
            home.putExtra("extra_user_id", uidOf(view.getTag()));
            home.putExtra("extra_model_name", "个人档案");
            startActivity(home);
        }
    }

    public void showErrView() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.loading_err_view);
        // Replaces the stub with the panel; a second inflate is never reached because request only
        // calls this method while emptyViewBox is null.
        stub.inflate();
        errMsg = (TextView) rootView.findViewById(R.id.empty_view_err_msg);
        FrescoImageView imageView = (FrescoImageView) rootView.findViewById(R.id.empty_view_bg_icon);
        imageView.setImageURI(Uri.parse("res:///" + R.mipmap.empty_view_bg));
        rootView.findViewById(R.id.empty_view_refresh_btn).setOnClickListener(this);
        emptyViewBox = (RelativeLayout) rootView.findViewById(R.id.empty_view_box);
    }

}
