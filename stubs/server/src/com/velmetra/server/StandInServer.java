// Stand-in server for the app's backend: starts HTTP (default 8180) and the room WebSocket (default 8181) on loopback.
package com.velmetra.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage: StandInServer [httpPort [wsPort]], or -Dserver.http.port / -Dserver.ws.port.
 * Files: -Dserver.seed (default stubs/server/seed.json), -Dserver.web (default stubs/server/web),
 * uploads go to -Dserver.uploads (default the temp dir's standin-uploads); GET /upload/<path> serves
 * those, else the seeded pictures of -Dserver.pictures (default stubs/server/upload).
 */
public final class StandInServer {
    private static HttpServer http;
    private static RoomSocket socket;
    private static ExecutorService pool;

    private StandInServer() {}

    /** Starts both servers with a fresh state from the seed. */
    public static synchronized void start(int httpPort, int wsPort) throws IOException, InterruptedException {
        if (http != null) stop();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Store store = new Store(Paths.get(System.getProperty("server.seed", "stubs/server/seed.json")));
        socket = new RoomSocket(store, wsPort, gson);
        socket.start();
        if (!socket.awaitStart()) throw new IOException("room socket did not start on port " + wsPort);
        Path web = Paths.get(System.getProperty("server.web", "stubs/server/web"));
        Path uploads = Paths.get(System.getProperty("server.uploads", System.getProperty("java.io.tmpdir") + "/standin-uploads"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        Path pictures = Paths.get(System.getProperty("server.pictures", "stubs/server/upload"));
        http.createContext("/", new Api(store, socket, wsPort, web, uploads, pictures, gson));
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
    }

    public static synchronized void stop() throws InterruptedException {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        socket.stop(1000);
        http = null;
        socket = null;
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.http.port", 8180);
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("server.ws.port", 8181);
        start(httpPort, wsPort);
        System.out.println("stand-in server: http://127.0.0.1:" + httpPort + "  ws://127.0.0.1:" + wsPort);
    }
}
