/*
 * Reuses UserFansAct's screen, request and row clicks, swapping in the followings endpoint, titles
 * and empty-list text through three overrides.
 */
package com.velmetra.live.ui;

/**
 * 关注列表：与粉丝列表相同，只换接口、标题和空列表提示。
 */
public class UserFavoriteAct extends UserFansAct {

    @Override
    protected String listPath() {
        return "/app/1/getFollowings";
    }

    @Override
    protected String listTitle(boolean isSelf) {
        return isSelf ? "我的关注" : "TA的关注";
    }

    @Override
    protected String emptyText() {
        return "还没有关注任何人";
    }
}
