package com.velmetra.live.eventbus;

/**
 * 登录成功
 */
public class LoginEvent {
}
