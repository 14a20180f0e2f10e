/*
 * Lists the followers of the user id passed in and opens a tapped person's home page. The three
 * protected methods supply the endpoint, title and empty-list text, which UserFavoriteAct
 * overrides to reuse the whole screen for followings. The list is fetched again on every resume,
 * and each reply replaces users wholesale before the adapter is notified.
 */
package com.velmetra.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.velmetra.live.R;
import com.velmetra.live.adapter.UserListAdapter;
import com.velmetra.live.entity.BaseUser;
import com.velmetra.live.entity.model.UserListModel;
import com.velmetra.live.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表（extra_user_id 的粉丝）；点一行打开那个人的主页。UserFavoriteAct 换成关注列表。
 */
public class UserFansAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "UserFansAct";

    /**
     * Shared with the adapter by reference, so it is only ever cleared and refilled, never
     * reassigned.
     */
    private List<BaseUser> users = new ArrayList<>();
    private UserListAdapter mAdapter;
    private TextView empty;

    /**
     * Overridable hook; request reads it again on each fetch.
     */
    protected String listPath() {
        return "/app/1/getFollowers";
    }

    protected String listTitle(boolean isSelf) {
        return isSelf ? "我的粉丝" : "TA的粉丝";
    }

    protected String emptyText() {
        return "还没有粉丝";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.user_list_title)).setText(listTitle(getIntent().getBooleanExtra("extra_is_self", false)));
        empty = (TextView) findViewById(R.id.user_list_empty);
        empty.setText(emptyText());
        ListView list = (ListView) findViewById(R.id.user_list);
        mAdapter = new UserListAdapter(this, users);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到列表都重新取，在别人主页上关注或取消后列表随之变化
        request();
    }

    /**
     * If extra_user_id is missing, the form encoder skips the null value, so no uid is sent at
     * all.
     */
    private void request() {
        RequestParam param = RequestParam.builder(this);
        param.put("uid", getIntent().getStringExtra("extra_user_id"));
        CommonUtil.request(this, listPath(), param, TAG, new PrivaVioResponseHandler<UserListModel>(this, UserListModel.class) {

            @Override
            public void privaVioErr(int errCode, String msg) {
                alert(msg);
            }

            @Override
            public void privaVioSuccess(String result) {
                // Clearing first keeps repeated resumes from stacking duplicate rows; the empty
                // hint is set only after a reply, so an error leaves it as it was.
                users.clear();
                users.addAll(model.getD());
                mAdapter.notifyDataSetChanged();
                empty.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes users directly; the clicked person's id is passed on under the same
        // extra key this screen reads.
        Intent home = new Intent(this, UserHomeAct.class);
        home.putExtra("extra_user_id", users.get(position).getId());
        home.putExtra("extra_model_name", "个人档案");
        startActivity(home);
    }
}
