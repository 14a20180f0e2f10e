package com.velmetra.live.eventbus;

/**
 * 点歌成功事件,用于刷新点歌列表
 */
public class BookSongSuccessEvent {

}
