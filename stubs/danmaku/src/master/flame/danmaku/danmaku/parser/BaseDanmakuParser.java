// Stand-in for DanmakuFlameMaster (master.flame.danmaku): only the members this app calls.
package master.flame.danmaku.danmaku.parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * 弹幕文件解析器。应用的弹幕文件是空的 <i></i>，所有通知都经 addDanmaku 实时加入，
 * 所以替身读完并关闭数据流，不保留条目。
 */
public class BaseDanmakuParser {

    /** in 可为 null */
    public BaseDanmakuParser(InputStream in) {
        if (in == null) {
            return;
        }
        byte[] buffer = new byte[1024];
        try {
            while (in.read(buffer) != -1) {
                // 读到结尾
            }
        } catch (IOException ignored) {
            // 空文件读不完也无妨
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
