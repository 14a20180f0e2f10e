package com.velmetra.live.eventbus;

/**
 * 首页Fragment刷新页面(HomeFragment)
 */
public class HomeFragmentRefreshEvent {
}
