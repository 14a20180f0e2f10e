package com.velmetra.live.eventbus;

/**
 * 退出登录
 */
public class LoginOutEvent {
}
