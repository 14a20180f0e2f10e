package com.velmetra.live.ui;

public class UserFavoriteAct extends BaseAct {
}
