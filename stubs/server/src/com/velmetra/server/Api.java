// Stand-in server for the app's backend: the HTTP calls /app/1/*, the upload, the pictures under /upload/ and the /web pages.
package com.velmetra.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.velmetra.server.Store.map;

class Api implements HttpHandler {
    static final int PAGE_SIZE = 3; // small, so the seed's four anchors span two pages
    static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\""), FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** A refused call: code 7 needs login, 8 not enough coins, 1 anything else. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final Store store;
    private final RoomSocket socket;
    private final int wsPort;
    private final Path web, uploads, pictures;
    private final Gson gson;
    private int uploadSeq;

    Api(Store store, RoomSocket socket, int wsPort, Path web, Path uploads, Path pictures, Gson gson) {
        this.store = store;
        this.socket = socket;
        this.wsPort = wsPort;
        this.web = web;
        this.uploads = uploads;
        this.pictures = pictures;
        this.gson = gson;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/web/") && path.indexOf('/', 5) < 0 && Files.isRegularFile(web.resolve(path.substring(5)))) {
                reply(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(web.resolve(path.substring(5))));
                return;
            }
            if (path.startsWith("/upload/") && !path.contains("..")) {
                // a file the app uploaded, else a seeded picture
                String name = path.substring(8);
                Path file = Files.isRegularFile(uploads.resolve(name)) ? uploads.resolve(name) : pictures.resolve(name);
                if (Files.isRegularFile(file)) {
                    reply(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
                    return;
                }
            }
            if (!path.startsWith("/app/1/")) {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> q = params(ex);
            Object body;
            synchronized (store) {
                try {
                    Object d = call(path.substring(7), q);
                    body = "upload".equals(path.substring(7)) ? map("code", 0, "msg", "", "url", d) : map("code", 0, "msg", "", "d", d);
                } catch (Fail f) {
                    body = map("code", f.code, "msg", f.getMessage());
                }
            }
            reply(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query and form parameters; a multipart body's file part is saved and its stored name put under its field. */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), q);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            form(new String(body, StandardCharsets.UTF_8), q);
            return q;
        }
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 keeps every byte as one char, so file bytes survive the split
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            Matcher file = FILE_NAME.matcher(part.substring(0, head));
            if (file.find()) {
                String ext = file.group(1).contains(".") ? file.group(1).substring(file.group(1).lastIndexOf('.')) : "";
                String stored = "up_" + System.currentTimeMillis() + "_" + (++uploadSeq) + ext;
                Files.createDirectories(uploads);
                Files.write(uploads.resolve(stored), content.getBytes(StandardCharsets.ISO_8859_1));
                q.put(name.group(1), stored);
            } else {
                q.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void form(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ---- parameter helpers ----

    private Store.User me(Map<String, String> q) {
        Store.User u = store.byToken(q.get("token"));
        if (u == null) throw new Fail(7, "请先登录");
        return u;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(1, "参数错误");
        }
    }

    private Store.User user(String id) {
        Store.User u = store.users.get(num(id));
        if (u == null) throw new Fail(1, "用户不存在");
        return u;
    }

    private Store.User anchor(String rid) {
        Store.User a = store.users.get(num(rid));
        if (!store.isAnchor(a)) throw new Fail(1, "房间不存在");
        return a;
    }

    private static String text(Map<String, String> q, String key) {
        String s = q.get(key);
        if (s == null || s.trim().isEmpty()) throw new Fail(1, "内容不能为空");
        return s;
    }

    private static Map<String, Object> page(List<?> all, String pageParam) {
        int page = pageParam == null ? 1 : Math.max(1, num(pageParam));
        int from = Math.min((page - 1) * PAGE_SIZE, all.size()), to = Math.min(from + PAGE_SIZE, all.size());
        return map("page", page, "next", to < all.size() ? page + 1 : page, "items", new ArrayList<>(all.subList(from, to)));
    }

    private static String format(long millis, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    /** Takes price from u's balance (code 8 when short) and records it; announces level-ups in the room. */
    private void spend(Store.User u, int rid, Store.User to, String kind, long price, String gid, int num) {
        if (price > u.coin) throw new Fail(8, "星币不足，请充值");
        int rich = store.richLvl(u), star = store.anchorLvl(to);
        u.coin -= price;
        store.spends.add(new Store.Spend(u.id, rid, to.id, kind, price, gid, num));
        if (store.richLvl(u) > rich) socket.toRoom(rid, "richlvlup", map("fuser", store.fuser(u, rid), "lvl", store.richLvl(u)));
        if (store.isAnchor(to) && store.anchorLvl(to) > star)
            socket.toRoom(rid, "anchorlvlup", map("fuser", store.fuser(to, rid), "lvl", store.anchorLvl(to)));
    }

    /** A paid song request, newest first in the anchor's order list. */
    private void order(Store.User u, Store.User anchor, String name) {
        spend(u, anchor.id, anchor, "song", store.prices.song, null, 1);
        Store.Order o = new Store.Order();
        Store.Room r = store.room(anchor.id);
        o.id = "" + (r.orders.size() + 1);
        o.name = name;
        o.ctime = format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        o.uname = u.nick;
        r.orders.addFirst(o);
    }

    // ---- the calls ----

    private Object call(String name, Map<String, String> q) {
        switch (name) {
            case "login": {
                String token = store.login(q.get("account"), q.get("password"));
                if (token == null) throw new Fail(1, "账号或密码错误");
                return token;
            }
            case "upload": {
                me(q);
                if (q.get("file") == null) throw new Fail(1, "没有文件");
                return q.get("file");
            }
            case "getProfile":
                return store.baseUser(me(q));
            case "syncUser": {
                Store.User u = me(q);
                if (q.containsKey("nick")) u.nick = text(q, "nick");
                if (q.containsKey("avatar")) u.avatar = q.get("avatar");
                if (q.containsKey("sex")) u.sex = q.get("sex");
                if (q.containsKey("intro")) u.intro = q.get("intro");
                return null;
            }
            case "getUserInfo":
                return store.mainUser(user(q.get("uid")), store.byToken(q.get("token")));
            case "addFollow":
            case "cancelFollow": {
                Store.User u = me(q), t = user(q.get("uid"));
                if (u.id == t.id) throw new Fail(1, "不能关注自己");
                if (name.equals("addFollow")) store.followings(u.id).add(t.id);
                else store.followings(u.id).remove(t.id);
                return null;
            }
            case "getFollowings":
            case "getFollowers": {
                int uid = user(q.get("uid")).id;
                List<Map<String, Object>> list = new ArrayList<>();
                for (Store.User u : store.users.values()) {
                    boolean in = name.equals("getFollowings") ? store.followings(uid).contains(u.id) : store.followings(u.id).contains(uid);
                    if (in) list.add(map("id", "" + u.id, "nick", u.nick, "avatar", u.avatar, "sex", u.sex, "intro", u.intro));
                }
                return list;
            }
            case "reportUser": {
                Store.User u = me(q), t = user(q.get("uid"));
                store.reports.add(new int[]{u.id, t.id, q.get("rid") == null ? 0 : num(q.get("rid"))});
                return null;
            }
            case "getHistoryAnchors": {
                List<Map<String, Object>> items = new ArrayList<>();
                for (int id : store.history.getOrDefault(me(q).id, new LinkedList<>())) items.add(store.homeAnchor(store.users.get(id)));
                return page(items, q.get("page"));
            }
            case "clearHistory":
                store.history.remove(me(q).id);
                return null;
            case "searchAnchors": {
                String key = text(q, "skey").trim().toLowerCase();
                List<Map<String, Object>> items = new ArrayList<>();
                for (Store.User a : store.users.values()) {
                    if (store.isAnchor(a) && (a.nick.toLowerCase().contains(key) || a.livename.contains(key) || key.equals("" + a.id)))
                        items.add(store.homeAnchor(a));
                }
                return page(items, q.get("page"));
            }
            case "enterroom": {
                Store.User a = anchor(q.get("rid")), u = store.byToken(q.get("token"));
                if (u != null && store.room(a.id).kicked.contains(u.id)) throw new Fail(1, "您已被踢出该房间");
                if (u != null) {
                    List<Integer> h = store.history.computeIfAbsent(u.id, k -> new LinkedList<>());
                    h.remove((Integer) a.id);
                    h.add(0, a.id);
                }
                return map("websocket", "ws://localhost:" + wsPort + "/room/" + a.id + "?token=" + (u == null ? "" : q.get("token")),
                        "rid", "" + a.id, "livename", a.livename, "livestatus", a.livestatus, "ownerid", u == null ? "0" : "" + u.id, "nick", a.nick,
                        "avatar", a.avatar, "flywordprice", "" + store.prices.flyword, "broadcastprice", "" + store.prices.broadcast,
                        "songprice", "" + store.prices.song, "coin", u == null ? 0 : u.coin);
            }
            case "getRoomUserInfo": {
                Store.User a = anchor(q.get("rid")), t = user(q.get("uid"));
                Map<String, Object> m = map("id", "" + t.id, "nick", t.nick, "avatar", t.avatar,
                        "livename", store.isAnchor(t) ? t.livename : "0", "anchorlvl", "" + store.anchorLvl(t),
                        "anchorratio", Store.ratio(store.income(t), Store.ANCHOR_STEP), "richlvl", "" + store.richLvl(t),
                        "richratio", Store.ratio(store.spent(t), Store.RICH_STEP));
                m.put("privs", store.privs(store.byToken(q.get("token")), t, a.id));
                return m;
            }
            case "addAdmin":
            case "cancelAdmin":
            case "addMute":
            case "cancelMute":
            case "addKick":
            case "cancelKick": {
                Store.User u = me(q), t = user(q.get("uid"));
                int rid = anchor(q.get("rid")).id;
                if (!store.privs(u, t, rid).contains(name)) throw new Fail(1, "没有权限");
                Store.Room r = store.room(rid);
                Set<Integer> set = name.endsWith("Admin") ? r.admins : name.endsWith("Mute") ? r.muted : r.kicked;
                if (name.startsWith("add")) set.add(t.id);
                else set.remove(t.id);
                if (!name.equals("cancelKick"))
                    socket.toRoom(rid, name.toLowerCase(), map("fuser", store.fuser(u, rid), "tuser", store.brief(t)));
                if (name.equals("addKick")) socket.kick(rid, t.id);
                return null;
            }
            case "getOnlines":
                return socket.onlines(anchor(q.get("rid")).id);
            case "sendPubMsg": {
                Store.User u = me(q);
                int rid = anchor(q.get("rid")).id;
                if (store.room(rid).muted.contains(u.id)) throw new Fail(1, "您已被禁言");
                if (store.room(rid).kicked.contains(u.id)) throw new Fail(1, "您已被踢出该房间");
                Map<String, Object> data = map("fuser", store.fuser(u, rid));
                if (q.get("uid") != null && !q.get("uid").isEmpty()) data.put("tuser", store.brief(user(q.get("uid"))));
                data.put("msg", text(q, "msg"));
                socket.toRoom(rid, "sendpubmsg", data);
                return null;
            }
            case "sendPriMsg": {
                Store.User u = me(q), t = user(q.get("uid"));
                int rid = anchor(q.get("rid")).id;
                Map<String, Object> data = map("fuser", store.fuser(u, rid), "tuser", store.brief(t), "msg", text(q, "msg"));
                socket.toUser(rid, t.id, "sendprimsg", data);
                return map("type", "sendprimsg", "data", data);
            }
            case "getGifts":
                return store.gifts;
            case "sendGift": {
                Store.User u = me(q), a = anchor(q.get("rid"));
                Store.User t = q.get("uid") == null ? a : user(q.get("uid"));
                int n = num(q.get("num"));
                Store.Gift g = store.gifts.stream().filter(x -> x.gid.equals(q.get("gid"))).findFirst().orElse(null);
                if (g == null || n < 1) throw new Fail(1, "礼物不存在");
                if (t.id == u.id) throw new Fail(1, "不能给自己送礼");
                spend(u, a.id, t, "gift", g.price * n, g.gid, n);
                Map<String, Object> data = map("fuser", store.fuser(u, a.id), "tuser", store.brief(t), "num", n,
                        "gift", map("gid", g.gid, "icon", g.icon, "flv", g.flv));
                socket.toRoom(a.id, "sendgift", data);
                if (n >= 520) socket.toAll("scrollgift", data);
                return null;
            }
            case "sendFlyword":
            case "sendLaba": {
                Store.User u = me(q), a = anchor(q.get("rid"));
                String word = text(q, "word");
                boolean fly = name.equals("sendFlyword");
                spend(u, a.id, a, fly ? "flyword" : "laba", fly ? store.prices.flyword : store.prices.broadcast, null, 1);
                Map<String, Object> data = map("fuser", store.fuser(u, a.id), "word", word);
                if (fly) socket.toRoom(a.id, "sendflyword", data);
                else socket.toAll("sendlaba", data);
                return null;
            }
            case "getSongs":
                return anchor(q.get("rid")).songs;
            case "getSongOrders":
                return store.room(anchor(q.get("rid")).id).orders;
            case "sendSong": {
                Store.User u = me(q), a = anchor(q.get("rid"));
                Store.Song s = a.songs.stream().filter(x -> x.id.equals(q.get("songid"))).findFirst().orElse(null);
                if (s == null) throw new Fail(1, "歌曲不存在");
                order(u, a, s.name);
                return "" + u.coin;
            }
            case "sendSongEx": {
                Store.User u = me(q), a = anchor(q.get("rid"));
                order(u, a, text(q, "name").trim());
                return null;
            }
            case "getFansRank": {
                int rid = anchor(q.get("rid")).id;
                long from = Store.since(q.get("type"));
                return store.rank(s -> s.rid == rid && s.time >= from, s -> s.uid, s -> s.coin, "richlvl");
            }
            case "getAnchorRank":
                return store.periodRanks(false);
            case "getRichRank":
                return store.periodRanks(true);
            case "getGiftRank":
                return store.giftRanks();
            case "getGuardInfo": {
                Store.User u = me(q), a = anchor(q.get("rid"));
                long[] g = store.room(a.id).guards.get(u.id);
                long base = Math.max(System.currentTimeMillis(), g == null ? 0 : g[0]);
                List<Map<String, Object>> months = new ArrayList<>();
                for (Map.Entry<String, Long> e : store.prices.guard.entrySet()) {
                    int m = num(e.getKey());
                    months.add(map("month", m, "price", e.getValue(), "coin", "" + u.coin, "expire", format(plusMonths(base, m), "yyyy-MM-dd")));
                }
                months.sort(Comparator.comparing(x -> (Integer) x.get("month")));
                return map("user", map("id", "" + a.id, "nick", a.nick, "avatar", a.avatar), "months", months);
            }
            case "sendGuard": {
                Store.User u = me(q), a = anchor(q.get("rid"));
                int m = num(q.get("month"));
                Long price = store.prices.guard.get("" + m);
                if (price == null) throw new Fail(1, "参数错误");
                if (u.id == a.id) throw new Fail(1, "不能守护自己");
                spend(u, a.id, a, "guard", price, null, m);
                long[] g = store.room(a.id).guards.computeIfAbsent(u.id, k -> new long[2]);
                g[0] = plusMonths(Math.max(System.currentTimeMillis(), g[0]), m);
                g[1] += m;
                socket.toRoom(a.id, "sendguard", map("fuser", store.fuser(u, a.id), "lvl", "" + store.guardLvl(u.id, a.id), "num", m));
                return null;
            }
            case "getGuards": {
                int rid = anchor(q.get("rid")).id;
                List<Map<String, Object>> list = new ArrayList<>();
                for (int uid : store.room(rid).guards.keySet()) {
                    Store.User u = store.users.get(uid);
                    int lvl = store.guardLvl(uid, rid);
                    if (lvl > 0) list.add(map("id", "" + uid, "nick", u.nick, "avatar", u.avatar, "richlvl", "" + store.richLvl(u), "lvl", "" + lvl));
                }
                list.sort(Comparator.comparing(x -> -Integer.parseInt((String) x.get("lvl"))));
                return list;
            }
            default:
                throw new Fail(1, "未知接口: " + name);
        }
    }

    private static long plusMonths(long millis, int months) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).plusMonths(months)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
