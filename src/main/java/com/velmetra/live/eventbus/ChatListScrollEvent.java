package com.velmetra.live.eventbus;

/**
 * 聊天列表回到顶部
 */
public class ChatListScrollEvent {
}
