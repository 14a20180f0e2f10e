/*
 * Runs the app's HTTP calls: request form-encodes the parameters and POSTs them, and uploadFile
 * streams a file as multipart, both on a shared pool of background threads. Each call is tracked
 * as a Call, and deliver posts its outcome back to the main thread, where the handler gets its
 * finish callback and then, unless cancelRequest marked the call, either the response body or a
 * failure message. The rest are small wrappers over screen metrics, the library's unit and log
 * helpers and the danmaku parser.
 */
package com.velmetra.live.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.PrivaVioUploadHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.SystemApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * App helpers. request POSTs the form to api_host + path on a worker thread and hands the reply
 * to the handler on the main thread, always after request has returned.
 */
public class CommonUtil {

    private static final String TAG = "CommonUtil";

    /**
     * Three daemon workers: at most three transfers run at once, later ones queue, and the threads
     * never keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "privavio-http");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Every callback to a handler goes through this main-thread Handler, which runs posts in the
     * order they are made.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Requests sent and not yet delivered; cancelRequest marks those of a tag. */
    private static final List<Call> PENDING = new ArrayList<>();

    private static class Call {
        final String tag;
        /**
         * Written by cancelRequest and read by deliver; once it is set, deliver skips the response
         * and failure callbacks.
         */
        volatile boolean cancelled;

        Call(String tag) {
            this.tag = tag;
        }
    }

    public static void request(Context ctx, String path, RequestParam params, String tag,
                               final PrivaVioResponseHandler<?> handler) {
        // The base host comes from the api_host string resource; encoding happens here on the
        // caller's thread, before any work is queued.
        final String url = ctx.getString(R.string.api_host) + path;
        final String form = encode(params);
        final Call call = new Call(tag);
        // The call is registered before the worker starts, so a cancelRequest made right after
        // request returns still finds it.
        synchronized (PENDING) {
            PENDING.add(call);
        }
        // Posted before the worker is queued, so on the main looper deliverStart runs ahead of the
        // finish and result posts that deliver makes later.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.deliverStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String failure = null;
                try {
                    // Any IOException, including a non-2xx status thrown by read, ends up as the
                    // single failure text, and body stays null.
                    HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
                    byte[] bytes = form.getBytes("UTF-8");
                    // Fixed-length mode sends a Content-Length equal to the UTF-8 byte count, not
                    // the character count.
                    conn.setFixedLengthStreamingMode(bytes.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(bytes);
                    out.close();
                    body = read(conn);
                } catch (IOException e) {
                    log(TAG, "请求失败 " + url + " " + e);
                    failure = "网络连接失败";
                }
                deliver(call, handler, body, failure);
            }
        });
    }

    /** Silences every pending request filed under tag: none of its callbacks but requestFinish runs. */
    public static void cancelRequest(String tag) {
        synchronized (PENDING) {
            Iterator<Call> it = PENDING.iterator();
            while (it.hasNext()) {
                Call call = it.next();
                // Null-safe match: a null tag cancels only calls registered with a null tag.
                if (tag == null ? call.tag == null : tag.equals(call.tag)) {
                    call.cancelled = true;
                    // Once a call is removed here, the later PENDING.remove in deliver finds
                    // nothing and does nothing.
                    it.remove();
                }
            }
        }
    }

    /** Sends the file and the login token as multipart to /app/1/upload; reply {code,msg,url}. */
    public static void uploadFile(final String path, final PrivaVioUploadHandler<?> handler) {
        Context ctx = SystemApp.getInstance();
        final String url = ctx.getString(R.string.api_host) + "/app/1/upload";
        // The token is read from the same parameter builder that request uses; when there is none,
        // the token part is left out.
        final String token = RequestParam.builder(ctx).getParams().get("token");
        // This Call is never added to PENDING, so cancelRequest cannot reach an upload; no
        // deliverStart is posted for uploads either.
        final Call call = new Call(null);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String failure = null;
                try {
                    File file = new File(path);
                    String boundary = "----PrivaVio" + System.currentTimeMillis();
                    StringBuilder head = new StringBuilder();
                    if (token != null) {
                        head.append("--").append(boundary).append("\r\n")
                                .append("Content-Disposition: form-data; name=\"token\"\r\n\r\n")
                                .append(token).append("\r\n");
                    }
                    head.append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                            .append(file.getName()).append("\"\r\n")
                            .append("Content-Type: application/octet-stream\r\n\r\n");
                    byte[] headBytes = head.toString().getBytes("UTF-8");
                    byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
                    final long total = file.length();

                    HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + boundary);
                    // The declared length is header bytes plus file size plus closing boundary;
                    // for instance, a 10000-byte file with a 150-byte head and a 40-byte tail
                    // declares 10190.
                    conn.setFixedLengthStreamingMode((int) (headBytes.length + total + tailBytes.length));
                    OutputStream out = conn.getOutputStream();
                    out.write(headBytes);
                    InputStream in = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    long written = 0;
                    int n;
                    // Progress is posted after each chunk: a 10000-byte file read through the
                    // 8192-byte buffer reports (8192, 10000) and then (10000, 10000), and these
                    // posts come before deliver's, so every progress call runs before finish.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        written += n;
                        final long done = written;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.privaVioProgress(done, total);
                            }
                        });
                    }
                    in.close();
                    out.write(tailBytes);
                    out.close();
                    body = read(conn);
                } catch (IOException e) {
                    log(TAG, "上传失败 " + path + " " + e);
                    failure = "上传失败";
                }
                deliver(call, handler, body, failure);
            }
        });
    }

    private static HttpURLConnection open(String url, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(30 * 1000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();
            // Integer division groups statuses: 200 and 204 pass, while 304, 404 or 500 throw and
            // become a failure.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // The connection is released whether the body was read or an exception was thrown.
            conn.disconnect();
        }
    }

    /** On the main thread: ends the request, then, unless it was cancelled, runs its callbacks. */
    private static void deliver(final Call call, final PrivaVioResponseHandler<?> handler,
                                final String body, final String failure) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PENDING) {
                    // Removal and deliverFinish happen for cancelled calls too; only the response
                    // or failure callback is skipped.
                    PENDING.remove(call);
                }
                handler.deliverFinish();
                if (call.cancelled) {
                    return;
                }
                // A non-null body means success, even an empty reply; otherwise failure holds the
                // text set in the catch.
                if (body != null) {
                    handler.deliverResponse(body);
                } else {
                    handler.deliverFailure(failure);
                }
            }
        });
    }

    private static String encode(RequestParam params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                // Null values are dropped along with their key. Example: {uid: null, nick: "a
                // b&c"} encodes to nick=a+b%26c.
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this wrap only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Parser of the initial danmaku source; all notices are added live later. */
    public static BaseDanmakuParser createParser(InputStream in) {
        return new BaseDanmakuParser(in);
    }

    /** Screen (width, height) in px. */
    public static Pair<Integer, Integer> getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Pair<>(dm.widthPixels, dm.heightPixels);
    }

    public static int dip2px(Context context, int dp) {
        return PrivaVioUtil.dip2px(context, dp);
    }

    public static void log(String tag, String msg) {
        PrivaVioUtil.log(tag, msg);
    }
}
