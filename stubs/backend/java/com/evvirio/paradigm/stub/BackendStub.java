// Stand-in for the app's backend: answers every host on 127.0.0.1:80 and :443 from data.json.
package com.evvirio.paradigm.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A plain socket server rather than com.sun.net.httpserver: the app sends raw quotes in query
 * strings (others_ids=["id"]), which the JDK's HttpURLConnection passes on and HttpServer rejects.
 */
public class BackendStub {
    static class League { long league_id; String league_name, country_name, country_logo; int league_favorite, league_star; JsonArray[] teams; }
    static class Game { long match_id, league_id, home, away; int day; String time = "15:00", status = ""; int[] score, halftime, penalties; double[] prob, odds; String[][] stats; }
    static class Data { JsonObject settings, products, nomenclator; JsonArray banners; String badge_url; League[] leagues; Game[] games; long[][] history; }
    static class User { String id, name, pass, token; JsonArray transactions = new JsonArray(); }
    static class Ticket { String user, hash; JsonArray games; }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static Data data;
    private static final List<Game> past = new ArrayList<>();
    private static final Map<Long, String> teams = new HashMap<>();
    private static final List<String> codes = new ArrayList<>();
    /** The placeholder PNG (badge.png, flag.png, banner.png beside data.json) of each image path that the data names. */
    private static final Map<String, byte[]> images = new HashMap<>();
    private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final List<Ticket> tickets = new ArrayList<>();
    private static final Set<String> receipts = new HashSet<>();
    /** Each request's fn (appApi_client.php), function (purchase_api_v1.php) or "vip_games", in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** Functions (fn of appApi_client.php) that answer 404, as a failing server would; a test sets them, reset() clears them. */
    public static final Set<String> failing = Collections.synchronizedSet(new HashSet<>());

    public static synchronized void start() {
        if (data != null) return;
        try (Reader in = new FileReader(System.getProperty("stub.data", "stubs/backend/data.json"))) {
            Data d = new Gson().fromJson(in, Data.class);
            codes.clear();
            past.clear();
            for (League l : d.leagues) for (JsonArray t : l.teams) teams.put(t.get(0).getAsLong(), t.get(1).getAsString());
            File dir = new File(System.getProperty("stub.data", "stubs/backend/data.json")).getParentFile();
            byte[] badge = Files.readAllBytes(new File(dir, "badge.png").toPath()), flag = Files.readAllBytes(new File(dir, "flag.png").toPath()),
                    banner = Files.readAllBytes(new File(dir, "banner.png").toPath());
            for (long id : teams.keySet()) image(String.format(d.badge_url, id), badge);
            for (League l : d.leagues) image(l.country_logo, flag);
            for (JsonElement b : d.banners)
                for (JsonElement c : b.getAsJsonObject().getAsJsonArray("content")) {
                    String content = str(c.getAsJsonObject(), "content");
                    if (content != null && content.startsWith("image_url=")) image(content.substring(10), banner);
                }
            for (JsonElement row : d.nomenclator.getAsJsonArray("odds_format_game_screen"))
                for (JsonElement c : row.getAsJsonArray())
                    if (c.getAsJsonObject().get("type").getAsString().equals("gray")) codes.add(c.getAsJsonObject().get("code").getAsString());
            for (long[] h : d.history) {
                Game g = new Game();
                g.day = (int) h[0];
                g.league_id = h[1];
                g.home = h[2];
                g.away = h[3];
                g.score = new int[]{(int) h[4], (int) h[5]};
                g.status = "Finished";
                past.add(g);
            }
            for (Game g : d.games) if (finished(g)) past.add(g);
            past.sort(Comparator.comparingInt(g -> -g.day));

            char[] pass = "paradigm".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream k = new FileInputStream(System.getProperty("stub.keystore"))) {
                ks.load(k, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            InetAddress local = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
            listen(new ServerSocket(80, 50, local));
            listen(ssl.getServerSocketFactory().createServerSocket(443, 50, local));
            data = d;
        } catch (Exception e) {
            throw new IllegalStateException("backend stub failed to start", e);
        }
    }

    public static synchronized void reset() {
        users.clear();
        tokens.clear();
        tickets.clear();
        receipts.clear();
        calls.clear();
        failing.clear();
    }

    /** Users (with their transactions) and tickets (with their owner as user_id) held in memory. */
    public static synchronized JsonObject state() {
        JsonArray us = new JsonArray(), ts = new JsonArray();
        for (User u : users.values()) us.add(account(u).get("user"));
        for (Ticket t : tickets) {
            JsonObject r = ticket(t);
            r.addProperty("user_id", t.user);
            ts.add(r);
        }
        return obj("users", us, "tickets", ts);
    }

    private static void listen(ServerSocket server) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (Exception ignored) {
                }
            }
        }, "backend-stub-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            int length = 0;
            String type = "";
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                String name = h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT), value = h.substring(h.indexOf(':') + 1).trim();
                if (name.equals("content-length")) length = Integer.parseInt(value);
                if (name.equals("content-type")) type = value;
            }
            // Only Content-Length decides how much body is read, so a body sent with chunked
            // Transfer-Encoding is taken as empty here, whereas an HTTP/1.1 server decodes chunked
            // bodies.
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String target = request[1];
            int q = target.indexOf('?');
            Map<String, String> params = params(q < 0 ? "" : target.substring(q + 1), false);
            if (type.startsWith("application/x-www-form-urlencoded")) params.putAll(params(body, true));
            String path = q < 0 ? target : target.substring(0, q);
            byte[] image = images.get(path);
            JsonObject answer = image != null ? null : answer(path.substring(path.lastIndexOf('/') + 1), params, body);
            byte[] out = image != null ? image : (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            // Each connection carries one request, because the answer always ends with Connection:
            // close and the socket is then closed, whereas an HTTP/1.1 server keeps connections
            // open for further requests by default.
            os.write(((answer == null && image == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: "
                    + (image != null ? "image/png" : "application/json; charset=utf-8") + "\r\nContent-Length: "
                    + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (Exception ignored) {
        }
    }

    private static void image(String url, byte[] png) {
        images.put(URI.create(url).getPath(), png);
    }

    private static String line(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /** Query strings keep a raw '+' (the app sends codes such as O/U_OVER+2.5 unencoded); form bodies decode it as a space. */
    private static Map<String, String> params(String s, boolean form) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(p.substring(0, i), URLDecoder.decode(form ? p.substring(i + 1) : p.substring(i + 1).replace("+", "%2B"), "UTF-8"));
        }
        return m;
    }

    private static synchronized JsonObject answer(String file, Map<String, String> q, String body) {
        if (file.equals("appApi_client.php")) {
            calls.add(q.get("fn"));
            return failing.contains(q.get("fn")) ? null : api(q, body);
        }
        JsonObject d;
        try {
            d = JsonParser.parseString(q.getOrDefault("data", body)).getAsJsonObject();
        } catch (Exception e) {
            d = new JsonObject();
        }
        if (file.equals("purchase_api_v1.php")) {
            calls.add(str(d, "function"));
            return purchase(d);
        }
        if (file.equals("vip_games.php")) {
            calls.add("vip_games");
            return vip(d);
        }
        return null;
    }

    private static JsonObject api(Map<String, String> q, String body) {
        int day = day(q.get("day"));
        JsonArray list = new JsonArray();
        switch (String.valueOf(q.get("fn"))) {
            case "generateGuestUserId":
                return obj("user_id", hash().substring(0, 16));
            case "getSettings":
                return obj("settings", null);
            case "getGamesList":
                for (Game g : data.games) if (g.day == day) list.add(game(g, false));
                return obj("games", list, "settings", data.settings, "nomenclator", data.nomenclator, "banners", obj("smart_banners", data.banners));
            case "paramLeagues":
                int before = num(q.get("daysBefore"), 9999), after = num(q.get("daysAfter"), 9999);
                for (League l : data.leagues) {
                    boolean used = false;
                    for (Game g : data.games) used |= g.league_id == l.league_id && g.day >= -before && g.day <= after;
                    if (!used) continue;
                    list.add(obj("league_id", "" + l.league_id, "league_name", l.league_name, "country_name", l.country_name,
                            "country_logo", l.country_logo, "league_favorite", l.league_favorite, "league_star", l.league_star));
                }
                return obj("leagues", list);
            case "getGameDetails":
                Game found = find(num(q.get("match_id"), -1));
                if (found != null) list.add(game(found, true));
                return obj("games", list);
            case "generateTicket":
                Set<String> wanted = new HashSet<>();
                for (String c : String.valueOf(q.get("codes")).split(",")) wanted.add(c.trim().toUpperCase(Locale.ROOT));
                Map<Game, Integer> pick = new HashMap<>();
                for (Game g : data.games) {
                    if (g.day != day || g.odds == null || g.status.equalsIgnoreCase("Postponed")) continue;
                    for (int i = 0; i < codes.size(); i++)
                        if (wanted.contains(codes.get(i).toUpperCase(Locale.ROOT)) && (!pick.containsKey(g) || g.odds[i] < g.odds[pick.get(g)])) pick.put(g, i);
                }
                List<Game> games = new ArrayList<>(pick.keySet());
                games.sort(Comparator.comparing((Game g) -> !g.status.isEmpty()).thenComparingDouble(g -> g.odds[pick.get(g)]).thenComparingLong(g -> g.match_id));
                for (Game g : games.subList(0, Math.min(games.size(), Math.max(0, num(q.get("games"), 0)))))
                    list.add(prediction(g, codes.get(pick.get(g)), odd(g.odds[pick.get(g)])));
                return obj("hash", hash(), "games", list);
            case "saveTicket":
                return saveTicket(q, body);
            case "getTickets":
                List<String> ids = ids(q);
                for (int i = tickets.size() - 1; i >= 0; i--) if (ids.contains(tickets.get(i).user)) list.add(ticket(tickets.get(i)));
                return obj("tickets", list);
            default:
                return null;
        }
    }

    private static JsonObject saveTicket(Map<String, String> q, String body) {
        JsonObject b = JsonParser.parseString(body).getAsJsonObject();
        String hash = str(b, "hash");
        List<String> ids = ids(q);
        tickets.removeIf(t -> t.hash.equals(hash) && ids.contains(t.user));
        JsonArray games = new JsonArray(), list = new JsonArray();
        for (JsonElement e : b.has("games") ? b.getAsJsonArray("games") : new JsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (find(num(str(p, "match_id"), -1)) != null) games.add(obj("match_id", str(p, "match_id"), "code", str(p, "code"), "odd", str(p, "odd")));
        }
        Ticket saved = null;
        if (games.size() > 0) {
            saved = new Ticket();
            saved.user = q.get("user_id");
            saved.hash = hash == null ? hash() : hash;
            saved.games = games;
            tickets.add(saved);
            list.add(ticket(saved));
        }
        for (int i = tickets.size() - 1; i >= 0; i--)
            if (tickets.get(i) != saved && ids.contains(tickets.get(i).user)) list.add(ticket(tickets.get(i)));
        return obj("tickets", list);
    }

    private static JsonObject purchase(JsonObject d) {
        String name = str(d, "user"), pass = str(d, "pass");
        User u = tokens.get(str(d, "token"));
        switch (String.valueOf(str(d, "function"))) {
            case "get_purchase_products":
                return obj("status_code", 200, "response", data.products);
            case "register":
                if (name == null || name.isEmpty() || pass == null || pass.isEmpty()) return error(400, "Username and password are required");
                if (users.containsKey(name.toLowerCase(Locale.ROOT))) return error(409, "This username is already taken");
                u = new User();
                u.id = "" + (1001 + users.size());
                u.name = name;
                u.pass = pass;
                u.token = hash();
                users.put(name.toLowerCase(Locale.ROOT), u);
                tokens.put(u.token, u);
                return account(u);
            case "signin":
                u = name == null ? null : users.get(name.toLowerCase(Locale.ROOT));
                if (u == null || !u.pass.equals(pass)) return error(401, "Wrong username or password");
                return account(u);
            case "checkin":
                return u == null ? error(401, "Your session has expired, please log in again") : account(u);
            case "add":
                if (u == null) return error(401, "Your session has expired, please log in again");
                String product = str(d, "product_id");
                int days = num(str(d, "no_days"), 0);
                if (product == null || !data.products.has(product) || days <= 0) return error(400, "Unknown product");
                if (receipts.add(String.valueOf(str(d, "receipt_hash"))))
                    u.transactions.add(obj("productid", Integer.parseInt(product), "time_end", LocalDateTime.now().plusDays(days).format(TIME)));
                return account(u);
            case "reset_password":
                if (u == null) return error(401, "Your session has expired, please log in again");
                if (pass == null || pass.length() < 4) return error(400, "The password must have at least 4 characters");
                u.pass = pass;
                JsonObject r = account(u);
                r.addProperty("message", "Your password was changed");
                return r;
            default:
                return error(400, "Unknown function");
        }
    }

    private static JsonObject vip(JsonObject d) {
        User u = tokens.get(str(d, "token"));
        if (u == null) return error(401, "Please log in to see the VIP tips");
        if (!valid(u, 41)) return error(403, "VIP Sure Tips need an active subscription");
        JsonArray list = new JsonArray();
        for (Game g : data.games) {
            if (g.day < -1 || g.day > 1 || g.prob == null || g.odds == null || g.status.equalsIgnoreCase("Postponed")) continue;
            int best = g.prob[0] >= g.prob[1] && g.prob[0] >= g.prob[2] ? 0 : g.prob[2] >= g.prob[1] ? 2 : 1;
            if (g.prob[best] < 50) continue;
            String code = new String[]{"ODD_1", "ODD_X", "ODD_2"}[best];
            list.add(obj("id", g.match_id, "ref_match_id", "" + g.match_id, "title", teams.get(g.home) + " - " + teams.get(g.away),
                    "league", league(g).country_name + ": " + league(g).league_name, "match_date", date(g.day), "match_time", g.time,
                    "score", finished(g) ? g.score[0] + "-" + g.score[1] : "?", "ref_match_odd", code, "odd", odd(g.odds[codes.indexOf(code)]),
                    "win", win(g, code), "team_home_badge", String.format(data.badge_url, g.home), "team_away_badge", String.format(data.badge_url, g.away)));
        }
        return obj("status_code", 200, "games", list);
    }

    private static JsonObject game(Game g, boolean details) {
        League l = league(g);
        JsonObject o = obj("match_id", "" + g.match_id, "league_id", l.league_id, "league_name", l.league_name, "country_name", l.country_name,
                "country_logo", l.country_logo, "league_favorite", l.league_favorite, "league_star", l.league_star,
                "match_date", date(g.day), "match_time", g.time, "match_status", g.status);
        String[] side = {"home", "away"};
        long[] id = {g.home, g.away};
        for (int i = 0; i < 2; i++) {
            String p = "match_" + side[i] + "team_";
            o.addProperty(p + "id", id[i]);
            o.addProperty(p + "name", teams.get(id[i]));
            o.addProperty(p + "score", g.score == null ? "" : "" + g.score[i]);
            if (g.halftime != null) o.addProperty(p + "halftime_score", "" + g.halftime[i]);
            if (g.penalties != null) o.addProperty(p + "penalty_score", "" + g.penalties[i]);
            o.addProperty("team_" + side[i] + "_badge", String.format(data.badge_url, id[i]));
        }
        if (g.prob != null) {
            double[] p = g.prob;
            String[] k = {"HW", "D", "AW", "HW_D", "AW_D", "HW_AW", "O", "U", "bts", "ots"};
            double[] v = {p[0], p[1], p[2], p[0] + p[1], p[2] + p[1], p[0] + p[2], p[3], 100 - p[3], p[4], 100 - p[4]};
            JsonObject pr = new JsonObject();
            for (int i = 0; i < k.length; i++) pr.addProperty("prob_" + k[i], odd(v[i]));
            o.add("probabilities", pr);
        }
        if (!details) return o;
        if (g.odds != null) {
            JsonObject odds = new JsonObject();
            for (int i = 0; i < codes.size(); i++) odds.add(codes.get(i).toLowerCase(Locale.ROOT), obj("odd", odd(g.odds[i])));
            o.add("odds_cmp", odds);
        }
        List<JsonArray> table = new ArrayList<>();
        for (JsonArray t : l.teams) if (t.size() == 7) table.add(t);
        table.sort(Comparator.comparingInt((JsonArray t) -> -(3 * t.get(2).getAsInt() + t.get(3).getAsInt())).thenComparingInt(t -> t.get(6).getAsInt() - t.get(5).getAsInt()));
        JsonArray standing = new JsonArray();
        for (JsonArray t : table) {
            JsonObject r = obj("team_id", t.get(0), "team_name", t.get(1));
            String[] k = {"W", "D", "L", "GF", "GA"};
            for (int i = 0; i < k.length; i++) r.addProperty("overall_league_" + k[i], t.get(2 + i).getAsString());
            r.addProperty("overall_league_PTS", "" + (3 * t.get(2).getAsInt() + t.get(3).getAsInt()));
            standing.add(r);
        }
        o.add("standing", standing);
        JsonArray vs = new JsonArray(), first = new JsonArray(), second = new JsonArray();
        for (Game p : past) {
            if (p == g || p.day > g.day) continue;
            boolean h = p.home == g.home || p.away == g.home, a = p.home == g.away || p.away == g.away;
            if (h && a) vs.add(game(p, false));
            if (h && first.size() < 10) first.add(game(p, false));
            if (a && second.size() < 10) second.add(game(p, false));
        }
        o.add("h2h", obj("firstTeam_VS_secondTeam", vs, "firstTeam_lastResults", first, "secondTeam_lastResults", second));
        if (g.stats != null) {
            JsonArray stats = new JsonArray();
            for (String[] s : g.stats) stats.add(obj("type", s[0], "home", s[1], "away", s[2]));
            o.add("statistics", stats);
        }
        return o;
    }

    private static JsonObject prediction(Game g, String code, String odd) {
        return obj("match_id", "" + g.match_id, "code", code, "odd", odd, "win", win(g, code), "match", game(g, false));
    }

    /** A ticket is won ("1") when every prediction is won or a push, lost ("0") when one is lost, else open. */
    private static JsonObject ticket(Ticket t) {
        JsonArray games = new JsonArray();
        String win = "1";
        for (JsonElement e : t.games) {
            JsonObject p = e.getAsJsonObject();
            JsonObject r = prediction(find(p.get("match_id").getAsLong()), str(p, "code"), str(p, "odd"));
            String w = str(r, "win");
            if (w == null && !"0".equals(win)) win = null;
            if ("0".equals(w)) win = "0";
            games.add(r);
        }
        return obj("hash", t.hash, "win", win, "games", games);
    }

    /** "1" won, "2" push, "0" lost for a finished game's final score; null while the game is not finished or the code unknown. */
    static String win(Game g, String code) {
        if (!finished(g) || code == null) return null;
        int h = g.score[0], a = g.score[1];
        String c = code.toUpperCase(Locale.ROOT), v = c.substring(c.indexOf('_') + 1), res = h > a ? "1" : h < a ? "2" : "X";
        boolean won;
        if (c.startsWith("ODD_")) won = v.contains(res);
        else if (c.startsWith("BTS_")) won = (h > 0 && a > 0) == v.equals("YES");
        else if (c.startsWith("O/U_")) won = (h + a > Double.parseDouble(v.substring(v.indexOf('+') + 1))) == v.startsWith("OVER");
        else if (c.startsWith("WI_")) {
            if (h == a) return "2";
            won = v.equals(res);
        } else if (c.startsWith("HT/FT_") && g.halftime != null) {
            int hh = g.halftime[0], ha = g.halftime[1];
            won = v.equals((hh > ha ? "1" : hh < ha ? "2" : "X") + "/" + res);
        } else if (c.startsWith("HA_")) {
            double line = Double.parseDouble(v.substring(2));
            won = v.startsWith("1") ? h + line > a : a - line > h;
        } else return null;
        return won ? "1" : "0";
    }

    private static boolean finished(Game g) {
        return g.score != null && g.status.equalsIgnoreCase("Finished");
    }

    private static boolean valid(User u, int product) {
        String now = LocalDateTime.now().format(TIME);
        for (JsonElement t : u.transactions)
            if (t.getAsJsonObject().get("productid").getAsInt() == product && t.getAsJsonObject().get("time_end").getAsString().compareTo(now) > 0) return true;
        return false;
    }

    private static JsonObject account(User u) {
        return obj("status_code", 200, "user", obj("id", u.id, "username", u.name, "token", u.token, "transactions", u.transactions));
    }

    private static JsonObject error(int code, String message) {
        return obj("status_code", code, "message", message);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** user_id plus the ids of others_ids=["id",...]. */
    private static List<String> ids(Map<String, String> q) {
        List<String> ids = new ArrayList<>();
        ids.add(q.get("user_id"));
        try {
            for (JsonElement e : JsonParser.parseString(q.get("others_ids")).getAsJsonArray()) ids.add(e.getAsString());
        } catch (Exception ignored) {
        }
        return ids;
    }

    private static League league(Game g) {
        for (League l : data.leagues) if (l.league_id == g.league_id) return l;
        return null;
    }

    private static Game find(long id) {
        for (Game g : data.games) if (g.match_id == id) return g;
        return null;
    }

    /** A "yyyy-MM-dd" date as a day offset from today; a plain number is taken as the offset itself. */
    private static int day(String s) {
        try {
            return (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(s));
        } catch (Exception e) {
            return num(s, 0);
        }
    }

    private static String date(int day) {
        return LocalDate.now().plusDays(day).toString();
    }

    private static String odd(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String hash() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
