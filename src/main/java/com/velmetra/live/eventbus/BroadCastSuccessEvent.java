package com.velmetra.live.eventbus;

/**
 * 通知滚动消息成功
 */
public class BroadCastSuccessEvent {
}
