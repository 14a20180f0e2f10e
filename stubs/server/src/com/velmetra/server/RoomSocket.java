// Stand-in server for the app's backend: the room chat WebSocket, ws://host:port/room/<rid>?token=<token>.
package com.velmetra.server;

import com.google.gson.Gson;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.velmetra.server.Store.map;

class RoomSocket extends WebSocketServer {
    /** Who sits behind one connection: the room and the user (a guest id when no valid token). */
    static class Viewer {
        final int rid, uid;
        Viewer(int rid, int uid) { this.rid = rid; this.uid = uid; }
    }

    private final Store store;
    private final Gson gson;
    private final CountDownLatch started = new CountDownLatch(1);
    private int guestSeq = Store.GUEST_BASE;

    RoomSocket(Store store, int port, Gson gson) {
        // the app asks for sub-protocol "my-protocol"; the empty protocol admits clients that ask for none
        super(new InetSocketAddress("127.0.0.1", port), List.of(new Draft_6455(Collections.emptyList(),
                List.<IProtocol>of(new Protocol("my-protocol"), new Protocol("")))));
        this.store = store;
        this.gson = gson;
        setReuseAddr(true);
    }

    boolean awaitStart() throws InterruptedException { return started.await(10, TimeUnit.SECONDS); }

    @Override
    public void onStart() { started.countDown(); }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (store) {
            URI uri = URI.create(conn.getResourceDescriptor());
            Store.User anchor = null;
            if (uri.getPath() != null && uri.getPath().matches("/room/\\d{1,9}")) anchor = store.users.get(Integer.parseInt(uri.getPath().substring(6)));
            if (!store.isAnchor(anchor)) {
                conn.close(4004, "no such room");
                return;
            }
            String token = uri.getQuery() != null && uri.getQuery().startsWith("token=") ? uri.getQuery().substring(6) : null;
            Store.User u = store.byToken(token);
            if (u != null && store.room(anchor.id).kicked.contains(u.id)) {
                conn.close(4001, "kicked");
                return;
            }
            Viewer v = new Viewer(anchor.id, u != null ? u.id : ++guestSeq);
            conn.setAttachment(v);
            send(conn, "onlines", onlines(v.rid));
            send(conn, "anchorlvl", map("lvl", map("anchorlvl", "" + store.anchorLvl(anchor),
                    "anchorratio", Store.ratio(store.income(anchor), Store.ANCHOR_STEP))));
            toRoom(v.rid, "join", map("fuser", user(v), "liveonlines", "" + onlines(v.rid).size()));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (store) {
            Viewer v = conn.getAttachment();
            if (v == null || viewers(v.rid).containsKey(v.uid)) return; // refused, or still there on another connection
            toRoom(v.rid, "leave", map("fuser", map("id", "" + v.uid), "liveonlines", "" + viewers(v.rid).size()));
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // the app never sends on the socket; its actions come over HTTP
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown(); // the server itself failed (e.g. port taken)
        System.err.println("room socket: " + ex);
    }

    /** One open connection per user in room rid, in connection order. */
    private Map<Integer, WebSocket> viewers(int rid) {
        Map<Integer, WebSocket> m = new LinkedHashMap<>();
        for (WebSocket c : getConnections()) {
            Viewer v = c.getAttachment();
            if (v != null && v.rid == rid && c.isOpen()) m.putIfAbsent(v.uid, c);
        }
        return m;
    }

    private Map<String, Object> user(Viewer v) {
        return v.uid >= Store.GUEST_BASE ? Store.guest(v.uid) : store.fuser(store.users.get(v.uid), v.rid);
    }

    /** The room's online list (MsgFUser objects). */
    List<Map<String, Object>> onlines(int rid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (WebSocket c : viewers(rid).values()) list.add(user(c.getAttachment()));
        return list;
    }

    private void send(WebSocket c, String type, Object data) {
        if (c.isOpen()) c.send(gson.toJson(map("type", type, "data", data)));
    }

    private void sendWhere(String type, Object data, int rid, int uid) {
        for (WebSocket c : getConnections()) {
            Viewer v = c.getAttachment();
            if (v != null && (rid < 0 || v.rid == rid) && (uid < 0 || v.uid == uid)) send(c, type, data);
        }
    }

    void toRoom(int rid, String type, Object data) { sendWhere(type, data, rid, -1); }

    void toUser(int rid, int uid, String type, Object data) { sendWhere(type, data, rid, uid); }

    void toAll(String type, Object data) { sendWhere(type, data, -1, -1); }

    /** Closes every connection of uid in room rid (after the addkick frame already queued). */
    void kick(int rid, int uid) {
        for (WebSocket c : getConnections()) {
            Viewer v = c.getAttachment();
            if (v != null && v.rid == rid && v.uid == uid) c.close(4001, "kicked");
        }
    }
}
