// Stand-in for the app's web API server (not the real service): the endpoints and their in-memory state.
package stubs.server;

import static stubs.server.StandInServer.GSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Req;

/**
 * The app's web API endpoints. JSON field names follow net.oblelix.api.model. The one pretend Twitch and the
 * one pretend niconico account stand for whoever signs in on the authorize page; any code is accepted.
 */
final class Api {
    private static final String TWITCH_LOGIN = "standin_viewer";
    private static final String NICONICO_SUB = "10001";
    private static final long DAY = 24L * 60 * 60 * 1000;

    static final class User {
        long id;
        String name;
        long registerDate;
        long loginDate;
        String niconico;
        String twitch;
        transient String secret;
        transient String icon;
    }

    static final class Save {
        long saveId;
        long gameId;
        long ownerId;
        String title;
        String payload;
        int frames;
        int retries;
        long register;
        transient String platform;
        transient String description;
        transient byte[] data;
        transient byte[] meta;
        transient byte[] thumbnail;
        transient int downloads;
    }

    static final class Score {
        long gameId;
        long userId;
        int board;
        long saveId;
        long score;
        long registerDate;
    }

    static final class Play {
        long gameId;
        long userId;
        String type;
        long start;
        long last;
        boolean ended;
    }

    private final JsonObject catalog;
    private final Map<Long, JsonObject> games = new LinkedHashMap<>();
    private final Set<Long> dailyFree = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Save> saves = new LinkedHashMap<>();
    private final List<Score> scores = new ArrayList<>();
    private final Map<Long, Play> plays = new HashMap<>();
    private final Map<String, long[]> eventTokens = new HashMap<>();
    private final Map<Long, Integer> rewards = new HashMap<>();
    private final List<String> enquiries = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();
    private long nextUserId = 100001;
    private long nextSaveId = 1;
    private long nextPlayId = 1;
    private final byte[] msxBios;

    /** Address of the TLS listener that serves the manuals (null: the request's own). */
    String manualBase;

    Api(Path gamesFile) throws IOException {
        catalog = GSON.fromJson(Files.readString(gamesFile, StandardCharsets.UTF_8), JsonObject.class);
        msxBios = Files.readAllBytes(gamesFile.resolveSibling("../../src/main/assets/MSX1J.BIN"));
        // An event with "boards": n stands for boards 1 to n, their names numbered.
        JsonArray events = new JsonArray();
        events().forEach(e -> {
            int n = e.has("boards") ? e.remove("boards").getAsInt() : 0;
            for (int board = 1; board <= n; board++) {
                JsonObject o = e.deepCopy();
                o.addProperty("board", board);
                o.addProperty("nameJ", text(e, "nameJ") + " " + board);
                o.addProperty("nameE", text(e, "nameE") + " " + board);
                o.addProperty("snapshotUrl", text(e, "snapshotUrl") + board);
                events.add(o);
            }
            if (n == 0) events.add(e);
        });
        catalog.add("events", events);
        for (JsonElement g : catalog.getAsJsonArray("games")) {
            games.put(g.getAsJsonObject().get("id").getAsLong(), g.getAsJsonObject());
        }
        for (JsonElement id : catalog.getAsJsonArray("dailyFree")) {
            dailyFree.add(id.getAsLong());
        }
    }

    synchronized Reply handle(Req r) {
        if (r.at("GET", "/oauth/*/authorize")) return authorize(r);
        if (r.at("GET", "/files/saves/*/thumbnail")) return savedBytes(r.arg(0), true);
        if (r.at("GET", "/files/icons/*/*/*")) return icon(r);
        if (r.at("GET", "/files/manuals/*")) return manual(r.args.get(0));
        if (r.at("GET", "/files/snapshots/*/*")) return snapshot(r.arg(0), (int) r.arg(1));
        if (r.at("POST", "/v1.0/users/register")) return register();
        if (r.at("POST", "/v1.0/users/login")) return login(r);
        if (r.at("POST", "/v1.0/twitch/takeover")) return takeover(r, u -> TWITCH_LOGIN.equals(u.twitch));
        if (r.at("POST", "/v1.0/niconico/takeover")) return takeover(r, u -> NICONICO_SUB.equals(u.niconico));

        User me = users.get(sessions.get(r.cookie("session")));
        if (me == null) return Reply.error(401, "invalid session");

        if (r.at("GET", "/v1.0/users/public/*")) return publicUser(r);
        if (r.at("PUT", "/v1.0/users/update")) return updateName(r, me);
        if (r.at("POST", "/v1.0/users/enquiries")) return enquiry(r, me);
        if (r.at("DELETE", "/v1.0/users/icons")) return setIcon(me, null);
        if (r.at("POST", "/v1.0/twitch/icons")) return me.twitch == null ? Reply.error(400, "twitch not linked") : setIcon(me, "twitch");
        if (r.at("POST", "/v1.0/niconico/icons")) return me.niconico == null ? Reply.error(400, "niconico not linked") : setIcon(me, "niconico");
        if (r.at("POST", "/v1.0/twitch/links")) return linkTwitch(r, me);
        if (r.at("POST", "/v1.0/niconico/links")) return linkNiconico(r, me);
        if (r.at("DELETE", "/v1.0/twitch/unlinks")) return unlink(me, "twitch");
        if (r.at("DELETE", "/v1.0/niconico/unlinks")) return unlink(me, "niconico");
        if (r.at("POST", "/v1.0/receipts/validates")) return validateReceipt(r);
        if (r.at("POST", "/v1.0/saves")) return postSave(r, me);
        if (r.at("GET", "/v1.0/saves/searches")) return searchSaves(r);
        if (r.at("GET", "/v1.0/saves/*")) return getSave(r);
        if (r.at("PUT", "/v1.0/saves/*")) return putSave(r, me);
        if (r.at("DELETE", "/v1.0/saves/*")) return deleteSave(r, me);
        if (r.at("GET", "/v1.0/saves/*/payloads")) return savedBytes(r.arg(0), false);
        if (r.at("POST", "/v1.0/saves/*/reports")) return report(r, me);
        if (r.at("GET", "/v1.0/games/rankings")) return gameRankings();
        if (r.at("GET", "/v1.0/games/*/rankings/*")) return scoreBoard(r, me);
        if (r.at("POST", "/v1.0/games/*/rankings/*")) return putScore(r, me, 201);
        if (r.at("PUT", "/v1.0/games/*/rankings/*")) return putScore(r, me, 200);
        if (r.at("POST", "/v1.0/games/*/events")) return eventToken(r, me);
        if (r.at("POST", "/v1.0/games/*/plays")) return startPlay(r, me);
        if (r.at("PUT", "/v1.0/games/*/plays")) return touchPlay(r, me, false);
        if (r.at("DELETE", "/v1.0/games/*/plays")) return touchPlay(r, me, true);
        if (r.at("POST", "/v1.0/games/*/rewards")) return reward(r);
        if (r.at("GET", "/v1.0/games/*/roms")) return rom(r);
        return Reply.error(404, "not found");
    }

    // Users and session

    private Reply register() {
        User u = new User();
        u.id = nextUserId++;
        u.name = "Player" + u.id;
        u.secret = token();
        u.registerDate = System.currentTimeMillis();
        u.loginDate = u.registerDate;
        users.put(u.id, u);
        JsonObject created = new JsonObject();
        created.addProperty("id", u.id);
        created.addProperty("secret", u.secret);
        JsonObject o = new JsonObject();
        o.add("created", created);
        return Reply.json(201, o);
    }

    private Reply login(Req r) {
        JsonObject body = r.json();
        User u = users.get(body.get("id").getAsLong());
        if (u == null) return Reply.error(410, "no such account");
        if (!u.secret.equals(text(body, "secret"))) return Reply.error(401, "wrong secret");
        u.loginDate = System.currentTimeMillis();
        String session = token();
        sessions.put(session, u.id);
        JsonArray posted = new JsonArray();
        JsonArray inEvents = new JsonArray();
        for (Save s : newestFirst(saves.values().stream().filter(s -> s.ownerId == u.id))) {
            posted.add(saveJson(s, r.base));
            if (scores.stream().anyMatch(x -> x.saveId == s.saveId)) inEvents.add(saveJson(s, r.base));
        }
        JsonObject o = new JsonObject();
        o.addProperty("session", session);
        o.add("games", gamesJson(r.base));
        o.add("kinds", catalog.get("kinds").deepCopy());
        o.add("genres", catalog.get("genres").deepCopy());
        o.add("holders", catalog.get("holders").deepCopy());
        o.add("pins", new JsonArray());
        o.add("user", userJson(u, r.base));
        o.add("versions", catalog.get("versions").deepCopy());
        o.add("events", eventsJson(r.base));
        o.add("postedSaves", posted);
        o.add("eventSaves", inEvents);
        return Reply.json(200, o);
    }

    private Reply publicUser(Req r) {
        User u = users.get(r.arg(0));
        if (u == null) return Reply.error(404, "no such user");
        JsonObject o = new JsonObject();
        o.add("user", userJson(u, r.base));
        return Reply.json(200, o);
    }

    private Reply updateName(Req r, User me) {
        String name = text(r.json(), "name").trim();
        if (name.isEmpty() || name.length() > 16) return Reply.error(400, "name must be 1 to 16 characters");
        me.name = name;
        return Reply.ok();
    }

    private Reply enquiry(Req r, User me) {
        enquiries.add(me.id + ": " + text(r.json(), "description"));
        return Reply.json(201, new JsonObject());
    }

    private Reply setIcon(User me, String source) {
        me.icon = source;
        return Reply.ok();
    }

    // Twitch and niconico

    private Reply authorize(Req r) {
        String redirect = r.query.get("redirect_uri");
        if (redirect == null) return Reply.error(400, "redirect_uri missing");
        String host = URI.create(redirect).getHost();
        return Reply.redirect("https://" + host + "/?code=" + token());
    }

    private Reply linkTwitch(Req r, User me) {
        text(r.json(), "code");
        if (users.values().stream().anyMatch(u -> u != me && TWITCH_LOGIN.equals(u.twitch))) {
            return Reply.error(409, "twitch account linked to another user");
        }
        me.twitch = TWITCH_LOGIN;
        return Reply.json(200, userJson(me, r.base));
    }

    private Reply linkNiconico(Req r, User me) {
        text(r.json(), "code");
        if (users.values().stream().anyMatch(u -> u != me && NICONICO_SUB.equals(u.niconico))) {
            return Reply.error(409, "niconico account linked to another user");
        }
        me.niconico = NICONICO_SUB;
        JsonObject nico = new JsonObject();
        nico.addProperty("sub", NICONICO_SUB);
        nico.addProperty("nickname", TWITCH_LOGIN);
        JsonObject o = new JsonObject();
        o.add("niconico", nico);
        return Reply.json(200, o);
    }

    private Reply unlink(User me, String service) {
        boolean twitch = service.equals("twitch");
        if ((twitch ? me.twitch : me.niconico) == null) return Reply.error(404, service + " not linked");
        if (twitch) me.twitch = null; else me.niconico = null;
        if (service.equals(me.icon)) me.icon = null;
        return Reply.ok();
    }

    private Reply takeover(Req r, Predicate<User> linked) {
        text(r.json(), "code");
        User u = users.values().stream().filter(linked).findFirst().orElse(null);
        if (u == null) return Reply.error(404, "no user linked to this account");
        JsonObject data = new JsonObject();
        data.addProperty("id", u.id);
        data.addProperty("secret", u.secret);
        JsonObject o = new JsonObject();
        o.add("takeover", data);
        return Reply.json(200, o);
    }

    /** A purchase check: always answers not valid. */
    private Reply validateReceipt(Req r) {
        r.json();
        JsonObject o = new JsonObject();
        o.addProperty("valid", false);
        return Reply.json(200, o);
    }

    // Saves

    private Reply postSave(Req r, User me) {
        Map<String, byte[]> parts = r.parts();
        if (parts.get("property") == null || parts.get("payload") == null) return Reply.error(400, "property and payload parts needed");
        JsonObject p = GSON.fromJson(new String(parts.get("property"), StandardCharsets.UTF_8), JsonObject.class);
        long gameId = p.get("gameId").getAsLong();
        if (!games.containsKey(gameId)) return Reply.error(404, "no such game");
        Save s = new Save();
        s.saveId = nextSaveId++;
        s.gameId = gameId;
        s.ownerId = me.id;
        s.title = text(p, "title");
        s.payload = text(p, "payload");
        s.frames = (int) number(p, "frames");
        s.retries = (int) number(p, "retries");
        s.register = System.currentTimeMillis();
        s.platform = text(p, "platform");
        s.description = text(p, "description");
        s.data = parts.get("payload");
        s.meta = parts.get("meta");
        s.thumbnail = parts.get("thumbnail");
        saves.put(s.saveId, s);
        JsonObject o = new JsonObject();
        o.addProperty("saveId", s.saveId);
        return Reply.json(201, o);
    }

    private Reply searchSaves(Req r) {
        Map<String, String> q = r.query;
        Set<String> gameIds = q.containsKey("gameIds") ? Set.of(q.get("gameIds").split(",")) : null;
        Stream<Save> found = saves.values().stream()
                .filter(s -> gameIds == null || gameIds.contains(String.valueOf(s.gameId)))
                .filter(s -> !q.containsKey("ownerId") || q.get("ownerId").equals(String.valueOf(s.ownerId)))
                .filter(s -> !q.containsKey("payload") || q.get("payload").equals(s.payload))
                .filter(s -> !q.containsKey("platform") || q.get("platform").equals(s.platform));
        List<Save> list = "download".equals(q.get("order"))
                ? found.sorted(Comparator.comparingInt((Save s) -> -s.downloads).thenComparingLong(s -> -s.saveId)).collect(Collectors.toList())
                : newestFirst(found);
        JsonArray array = new JsonArray();
        list.stream().limit(Long.parseLong(q.getOrDefault("limit", "100"))).forEach(s -> array.add(saveJson(s, r.base)));
        JsonObject o = new JsonObject();
        o.add("saves", array);
        return Reply.json(200, o);
    }

    private Reply getSave(Req r) {
        Save s = saves.get(r.arg(0));
        if (s == null) return Reply.error(404, "no such save");
        JsonObject o = new JsonObject();
        o.add("save", saveJson(s, r.base));
        return Reply.json(200, o);
    }

    private Reply putSave(Req r, User me) {
        Save s = saves.get(r.arg(0));
        if (s == null) return Reply.error(404, "no such save");
        if (s.ownerId != me.id) return Reply.error(403, "not your save");
        JsonObject body = r.json();
        s.title = text(body, "title");
        s.description = text(body, "description");
        return Reply.ok();
    }

    private Reply deleteSave(Req r, User me) {
        Save s = saves.get(r.arg(0));
        if (s == null) return Reply.error(404, "no such save");
        if (s.ownerId != me.id) return Reply.error(403, "not your save");
        saves.remove(s.saveId);
        scores.removeIf(x -> x.saveId == s.saveId);
        return Reply.ok();
    }

    private Reply report(Req r, User me) {
        if (!saves.containsKey(r.arg(0))) return Reply.error(404, "no such save");
        reports.add(me.id + " on " + r.arg(0) + ": " + text(r.json(), "description"));
        return Reply.json(201, new JsonObject());
    }

    /** The payload (counted as a download) or the thumbnail the app uploaded. */
    private Reply savedBytes(long saveId, boolean thumbnail) {
        Save s = saves.get(saveId);
        byte[] data = s == null ? null : thumbnail ? s.thumbnail : s.data;
        if (data == null) return Reply.error(404, "no such file");
        if (!thumbnail) s.downloads++;
        return Reply.bytes("application/octet-stream", data);
    }

    // Games, rankings, plays

    private Reply gameRankings() {
        JsonArray array = new JsonArray();
        for (long gameId : games.keySet()) {
            List<Play> ps = plays.values().stream().filter(p -> p.gameId == gameId).collect(Collectors.toList());
            JsonObject o = new JsonObject();
            o.addProperty("gameId", gameId);
            o.addProperty("uu", ps.stream().map(p -> p.userId).distinct().count());
            o.addProperty("countA", ps.size());
            o.addProperty("countS", saves.values().stream().filter(s -> s.gameId == gameId).count());
            o.addProperty("timeA", ps.stream().mapToLong(p -> p.last - p.start).sum());
            o.addProperty("timeS", ps.stream().mapToLong(p -> p.last - p.start).max().orElse(0));
            o.addProperty("score", scores.stream().filter(x -> x.gameId == gameId).mapToLong(x -> x.score).max().orElse(0));
            array.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("ranking", array);
        return Reply.json(200, o);
    }

    private Reply scoreBoard(Req r, User me) {
        long gameId = r.arg(0);
        int board = (int) r.arg(1);
        if (event(gameId, board) == null) return Reply.error(404, "no such board");
        List<Score> list = scores.stream().filter(x -> x.gameId == gameId && x.board == board)
                .sorted(Comparator.comparingLong((Score x) -> -x.score).thenComparingLong(x -> x.registerDate))
                .limit(100).collect(Collectors.toList());
        JsonObject rankings = new JsonObject();
        rankings.add("total", GSON.toJsonTree(list));
        scores.stream().filter(x -> x.gameId == gameId && x.board == board && x.userId == me.id)
                .findFirst().ifPresent(x -> rankings.add("myRank", GSON.toJsonTree(x)));
        JsonObject o = new JsonObject();
        o.add("rankings", rankings);
        return Reply.json(200, o);
    }

    /** POST and PUT both put the user's entry on the board, replacing the previous one. */
    private Reply putScore(Req r, User me, int status) {
        long gameId = r.arg(0);
        int board = (int) r.arg(1);
        if (event(gameId, board) == null) return Reply.error(404, "no such board");
        JsonObject body = r.json();
        long[] issued = eventTokens.remove(text(body, "eventToken"));
        if (issued == null || issued[0] != me.id || issued[1] != gameId) return Reply.error(403, "bad event token");
        Save s = saves.get(number(body, "saveId"));
        if (s == null || s.ownerId != me.id || s.gameId != gameId) return Reply.error(404, "no such save");
        scores.removeIf(x -> x.gameId == gameId && x.board == board && x.userId == me.id);
        Score x = new Score();
        x.gameId = gameId;
        x.userId = me.id;
        x.board = board;
        x.saveId = s.saveId;
        x.score = number(body, "score");
        x.registerDate = System.currentTimeMillis();
        scores.add(x);
        return Reply.json(status, new JsonObject());
    }

    private Reply eventToken(Req r, User me) {
        long gameId = r.arg(0);
        String type = r.query.get("type");
        boolean known = events().anyMatch(e -> e.get("gameId").getAsLong() == gameId && e.get("type").getAsString().equals(type));
        if (!known) return Reply.error(404, "no such event");
        String token = token();
        eventTokens.put(token, new long[] {me.id, gameId});
        JsonObject o = new JsonObject();
        o.addProperty("eventToken", token);
        return Reply.json(200, o);
    }

    private Reply startPlay(Req r, User me) {
        if (!games.containsKey(r.arg(0))) return Reply.error(404, "no such game");
        Play p = new Play();
        p.gameId = r.arg(0);
        p.userId = me.id;
        p.type = r.query.get("type");
        p.start = System.currentTimeMillis();
        p.last = p.start;
        long id = nextPlayId++;
        plays.put(id, p);
        JsonObject o = new JsonObject();
        o.addProperty("playId", id);
        return Reply.json(200, o);
    }

    /** PUT is the heartbeat of a running play; DELETE ends it. */
    private Reply touchPlay(Req r, User me, boolean end) {
        Play p = plays.get(Long.parseLong(r.query.getOrDefault("playId", "0")));
        if (p == null || p.ended || p.userId != me.id || p.gameId != r.arg(0)) return Reply.error(404, "no such play");
        p.last = System.currentTimeMillis();
        p.ended = end;
        return Reply.ok();
    }

    private Reply reward(Req r) {
        if (!games.containsKey(r.arg(0))) return Reply.error(404, "no such game");
        rewards.merge(r.arg(0), 1, Integer::sum);
        return Reply.ok();
    }

    private Reply rom(Req r) {
        if (!games.containsKey(r.arg(0))) return Reply.error(404, "no such game");
        return Reply.bytes("application/octet-stream", Blobs.rom(r.arg(0)));
    }

    private Reply snapshot(long gameId, int board) {
        if (event(gameId, board) == null) return Reply.error(404, "no such event");
        String kind = text(games.get(gameId), "kind");
        return Reply.bytes("application/octet-stream", Blobs.snapshot(gameId, kind, kind.equals("MSX1") ? msxBios : new byte[0]));
    }

    private Reply manual(String file) {
        JsonObject game = file.endsWith(".pdf") ? games.get(Long.parseLong(file.substring(0, file.length() - 4))) : null;
        if (game == null || game.get("manualUrl").getAsString().isEmpty()) return Reply.error(404, "no such manual");
        return Reply.bytes("application/pdf", Blobs.pdf("Manual: " + game.get("nameE").getAsString(), "How to play"));
    }

    private Reply icon(Req r) {
        User u = users.get(r.arg(0));
        if (u == null) return Reply.error(404, "no such user");
        int size = (int) Math.max(16, Math.min(512, r.arg(2)));
        return Reply.bytes("image/png", Blobs.png(size, r.args.get(1).equals("twitch") ? 0x9146FF : 0x505050, u.id));
    }

    // JSON built for the app

    private JsonArray gamesJson(String base) {
        long dayStart = System.currentTimeMillis() / DAY * DAY;
        JsonArray array = new JsonArray();
        for (JsonObject g : games.values()) {
            JsonObject o = g.deepCopy();
            o.addProperty("manualUrl", absolute(manualBase != null ? manualBase : base, text(o, "manualUrl")));
            if (dailyFree.contains(o.get("id").getAsLong())) {
                o.addProperty("freeStart", dayStart);
                o.addProperty("freeEnd", dayStart + DAY - 1);
            }
            array.add(o);
        }
        return array;
    }

    private JsonArray eventsJson(String base) {
        JsonArray array = new JsonArray();
        events().forEach(e -> {
            JsonObject o = e.deepCopy();
            o.addProperty("snapshotUrl", absolute(base, text(o, "snapshotUrl")));
            array.add(o);
        });
        return array;
    }

    private JsonObject userJson(User u, String base) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        if (u.icon != null) {
            String icon = base + "/files/icons/" + u.id + "/" + u.icon;
            o.addProperty("iconUrl", icon + "/64");
            o.addProperty("largeIconUrl", icon + "/256");
        }
        return o;
    }

    private JsonObject saveJson(Save s, String base) {
        JsonObject o = GSON.toJsonTree(s).getAsJsonObject();
        o.addProperty("thumbnailUrl", base + "/files/saves/" + s.saveId + "/thumbnail");
        return o;
    }

    // Helpers

    private Stream<JsonObject> events() {
        return catalog.getAsJsonArray("events").asList().stream().map(JsonElement::getAsJsonObject);
    }

    private JsonObject event(long gameId, int board) {
        return events().filter(e -> e.get("gameId").getAsLong() == gameId && e.get("board").getAsInt() == board)
                .findFirst().orElse(null);
    }

    private static List<Save> newestFirst(Stream<Save> saves) {
        return saves.sorted(Comparator.comparingLong((Save s) -> -s.saveId)).collect(Collectors.toList());
    }

    private static String absolute(String base, String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) throw new IllegalArgumentException(key + " missing");
        return e.getAsString();
    }

    private static long number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
