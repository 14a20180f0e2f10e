package com.velmetra.live.eventbus;

/**
 * 发送飞屏文字消息成功
 */
public class FlyWordSuccessEvent {
}
