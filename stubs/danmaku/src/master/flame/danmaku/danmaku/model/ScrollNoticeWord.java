// Stand-in for DanmakuFlameMaster (master.flame.danmaku): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/**
 * 滚动通知的内容：type 1 广播，2 礼物，3 点歌。
 * index 是调用方的序号，替身不保存。
 */
public class ScrollNoticeWord {

    private final int type;
    private final String source;
    private String destination;
    private String msg;
    private boolean emotion;
    private String songName;
    private String giftIcon;
    private int num;

    /** 广播：source 说 msg；isEmotion 表示 msg 含表情 */
    public ScrollNoticeWord(int index, int type, String source, String msg, boolean isEmotion) {
        this.type = type;
        this.source = source;
        this.msg = msg;
        this.emotion = isEmotion;
    }

    /** 点歌：source 同意了 destination 点的 songName */
    public ScrollNoticeWord(int index, int type, String source, String destination, String songName) {
        this.type = type;
        this.source = source;
        this.destination = destination;
        this.songName = songName;
    }

    /** 礼物：source 送 destination 礼物 giftIcon x num */
    public ScrollNoticeWord(int index, int type, String source, String destination, String giftIcon, int num) {
        this.type = type;
        this.source = source;
        this.destination = destination;
        this.giftIcon = giftIcon;
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isEmotion() {
        return emotion;
    }

    public String getSongName() {
        return songName;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public int getNum() {
        return num;
    }
}
