// Stand-in server for the app's backend: the in-memory state, loaded from seed.json and changed by the app's calls.
package com.velmetra.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

class Store {
    static final int GUEST_BASE = 100000000;
    static final long RICH_STEP = 1000, ANCHOR_STEP = 2000; // coins per rich / anchor level
    static final int[] GUARD_STEPS = {1, 3, 6, 12, 24, 36}; // total guard months for levels 1..6
    static final int RANK_SIZE = 20;

    static class Song { String id, name, author; }
    static class Gift { String gid, name, icon, flv; long price; }
    static class Prices { long flyword, broadcast, song; Map<String, Long> guard; }
    static class User {
        int id, richlvl, viplvl, anchorlvl;
        String account, password, nick, sex, intro, avatar, addr, livename, livelogo, livestatus;
        long coin;
        List<Song> songs;
    }
    static class Seed { List<User> users; List<Gift> gifts; Prices prices; }
    /** One payment: who paid, in which room, to whom, what for. */
    static class Spend {
        int uid, rid, to, num; String kind, gid; long coin, time = System.currentTimeMillis();
        Spend(int uid, int rid, int to, String kind, long coin, String gid, int num) {
            this.uid = uid; this.rid = rid; this.to = to; this.kind = kind; this.coin = coin; this.gid = gid; this.num = num;
        }
    }
    /** A song request; the fields are the JSON of SongItem. */
    static class Order { String id, name, ctime, uname, status = "0"; }
    static class Room {
        final Set<Integer> admins = new HashSet<>(), muted = new HashSet<>(), kicked = new HashSet<>();
        final LinkedList<Order> orders = new LinkedList<>();
        final Map<Integer, long[]> guards = new HashMap<>(); // uid -> {expire millis, total months}
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final List<Gift> gifts;
    final Prices prices;
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Set<Integer>> follows = new HashMap<>(); // uid -> ids he follows
    final Map<Integer, LinkedList<Integer>> history = new HashMap<>(); // uid -> anchors, newest first
    final List<int[]> reports = new ArrayList<>(); // {reporter, target, rid}
    final List<Spend> spends = new ArrayList<>();
    final Map<Integer, Room> rooms = new HashMap<>();

    Store(Path seedFile) throws IOException {
        Seed seed;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        for (User u : seed.users) users.put(u.id, u);
        gifts = seed.gifts;
        prices = seed.prices;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    String login(String account, String password) {
        for (User u : users.values()) {
            if (u.account.equals(account) && u.password.equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u.id);
                return token;
            }
        }
        return null;
    }

    User byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    boolean isAnchor(User u) { return u != null && u.livename != null; }

    Room room(int rid) { return rooms.computeIfAbsent(rid, k -> new Room()); }

    Set<Integer> followings(int uid) { return follows.computeIfAbsent(uid, k -> new HashSet<>()); }

    int followerCount(int uid) {
        int n = 0;
        for (Set<Integer> s : follows.values()) if (s.contains(uid)) n++;
        return n;
    }

    long sum(Predicate<Spend> which) {
        long n = 0;
        for (Spend s : spends) if (which.test(s)) n += s.coin;
        return n;
    }

    long spent(User u) { return sum(s -> s.uid == u.id); }
    long income(User u) { return sum(s -> s.to == u.id); }
    int richLvl(User u) { return u.richlvl + (int) (spent(u) / RICH_STEP); }
    int anchorLvl(User u) { return isAnchor(u) ? u.anchorlvl + (int) (income(u) / ANCHOR_STEP) : 0; }
    static String ratio(long n, long step) { return String.format(Locale.ROOT, "%.3f", (n % step) / (double) step); }

    /** Guard level of uid in room rid: 0 when none or expired. */
    int guardLvl(int uid, int rid) {
        long[] g = room(rid).guards.get(uid);
        if (g == null || g[0] < System.currentTimeMillis()) return 0;
        int lvl = 0;
        for (int step : GUARD_STEPS) if (g[1] >= step) lvl++;
        return lvl;
    }

    // ---- payloads (JSON keys are the app's field names) ----

    Map<String, Object> brief(User u) { return map("id", "" + u.id, "nick", u.nick); }

    Map<String, Object> baseUser(User u) {
        return map("id", "" + u.id, "nick", u.nick, "avatar", u.avatar, "sex", u.sex, "intro", u.intro, "coin", "" + u.coin,
                "followers", "" + followerCount(u.id), "followings", "" + followings(u.id).size());
    }

    Map<String, Object> mainUser(User u, User viewer) {
        List<Map<String, Object>> medals = new ArrayList<>();
        for (int rid : rooms.keySet()) {
            int g = guardLvl(u.id, rid);
            if (g > 0) medals.add(map("icon", "medal/guard_" + g + ".png"));
        }
        Map<String, Object> m = baseUser(u);
        m.remove("coin");
        m.putAll(map("isself", viewer != null && viewer.id == u.id,
                "followed", viewer != null && followings(viewer.id).contains(u.id),
                "livename", isAnchor(u) ? u.livename : "0", "livestatus", isAnchor(u) ? u.livestatus : "0",
                "anchorlvl", "" + anchorLvl(u), "anchorratio", ratio(income(u), ANCHOR_STEP),
                "richlvl", "" + richLvl(u), "richratio", ratio(spent(u), RICH_STEP), "medals", medals, "addr", u.addr));
        return m;
    }

    Map<String, Object> homeAnchor(User a) {
        return map("id", "" + a.id, "nick", a.nick, "livelogo", a.livelogo, "anchorlvl", "" + anchorLvl(a),
                "livestatus", a.livestatus, "livename", a.livename);
    }

    /** The user as the room chat shows him (MsgFUser). */
    Map<String, Object> fuser(User u, int rid) {
        boolean admin = room(rid).admins.contains(u.id);
        int guard = guardLvl(u.id, rid), rich = richLvl(u);
        return map("id", "" + u.id, "nick", u.nick, "avatar", u.avatar, "logintype", "user", "richlvl", "" + rich,
                "viplvl", "" + u.viplvl, "guardlvl", "" + guard, "admin", admin ? "1" : "0", "anchorlvl", "" + anchorLvl(u),
                "sortidx", (u.id == rid ? 1000000 : 0) + (admin ? 100000 : 0) + guard * 1000 + rich);
    }

    static Map<String, Object> guest(int id) {
        return map("id", "" + id, "nick", "游客" + (id - GUEST_BASE), "avatar", "", "logintype", "guest", "richlvl", "0",
                "viplvl", "0", "guardlvl", "0", "admin", "0", "anchorlvl", "0", "sortidx", 0);
    }

    /** Menu of the user card: what asker may do to target in room rid. */
    List<String> privs(User asker, User target, int rid) {
        List<String> p = new ArrayList<>();
        if (asker != null && asker.id == target.id) return p;
        p.add("sendPub");
        p.add("sendPri");
        p.add("sendGift");
        p.add(asker != null && followings(asker.id).contains(target.id) ? "cancelFollow" : "addFollow");
        p.add("report");
        Room r = room(rid);
        if (asker != null && target.id != rid && (asker.id == rid || r.admins.contains(asker.id))) {
            p.add(r.admins.contains(target.id) ? "cancelAdmin" : "addAdmin");
            p.add(r.muted.contains(target.id) ? "cancelMute" : "addMute");
            p.add(r.kicked.contains(target.id) ? "cancelKick" : "addKick");
        }
        return p;
    }

    // ---- ranks ----

    /** Start of a rank window: "day"/"live" today, "week" this Monday, "month" the first. */
    static long since(String window) {
        LocalDate d = LocalDate.now();
        if ("week".equals(window)) d = d.with(DayOfWeek.MONDAY);
        else if ("month".equals(window)) d = d.withDayOfMonth(1);
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Sums value per user over the spends that pass, highest first, as rank rows with the level under lvlKey. */
    List<Map<String, Object>> rank(Predicate<Spend> which, ToIntFunction<Spend> who, ToLongFunction<Spend> value, String lvlKey) {
        Map<Integer, Long> sums = new HashMap<>();
        for (Spend s : spends) if (which.test(s)) sums.merge(who.applyAsInt(s), value.applyAsLong(s), Long::sum);
        List<Map.Entry<Integer, Long>> order = new ArrayList<>(sums.entrySet());
        order.sort(Map.Entry.<Integer, Long>comparingByValue().reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : order.subList(0, Math.min(RANK_SIZE, order.size()))) {
            User u = users.get(e.getKey());
            rows.add(map("uid", "" + u.id, "rank", "" + (rows.size() + 1), "avatar", u.avatar, "nick", u.nick,
                    "value", "" + e.getValue(), lvlKey, "" + (lvlKey.equals("richlvl") ? richLvl(u) : anchorLvl(u))));
        }
        return rows;
    }

    /** {day, week, month}: users by coins spent (rich) or anchors by coins received. */
    Map<String, Object> periodRanks(boolean rich) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String w : new String[]{"day", "week", "month"}) {
            long from = since(w);
            m.put(w, rich ? rank(s -> s.time >= from, s -> s.uid, s -> s.coin, "richlvl")
                    : rank(s -> s.time >= from && isAnchor(users.get(s.to)), s -> s.to, s -> s.coin, "anchorlvl"));
        }
        return m;
    }

    /** This week's star of each gift: the anchor who got most of it, the user who sent most. */
    Map<String, Object> giftRanks() {
        long from = since("week");
        List<Map<String, Object>> anchors = new ArrayList<>(), senders = new ArrayList<>();
        for (Gift g : gifts) {
            Predicate<Spend> sent = s -> s.time >= from && "gift".equals(s.kind) && g.gid.equals(s.gid);
            List<Map<String, Object>> a = rank(s -> sent.test(s) && isAnchor(users.get(s.to)), s -> s.to, s -> s.num, "anchorlvl");
            List<Map<String, Object>> u = rank(sent, s -> s.uid, s -> s.num, "richlvl");
            if (!a.isEmpty()) anchors.add(withGift(a.get(0), g, 1));
            if (!u.isEmpty()) senders.add(withGift(u.get(0), g, 2));
        }
        return map("anchor", anchors, "user", senders);
    }

    private static Map<String, Object> withGift(Map<String, Object> row, Gift g, int itemType) {
        row.put("gicon", g.icon);
        row.put("itemType", itemType);
        return row;
    }
}
