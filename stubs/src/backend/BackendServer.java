/*
 * Stand-in for the app's backend server, which can't be had here. It is a small in-memory
 * replacement that answers every request the app sends: the exhibition list, login, the common,
 * visitors and user sync feeds, the user actions, messages, badges, sponsors, the social settings,
 * the registration form and images. It also answers the outside services the app calls by fixed
 * URL: analytics, the floor plan data and the social wall sources. The show it serves is read from
 * show.json, a class path resource beside this class.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves one show from memory on 127.0.0.1. Every row keeps the time it was created and last
 * changed, so each sync feed returns only what changed after the timestamp the app sends back.
 * All requests are handled under the server's lock.
 */
public class BackendServer {

    /** Keys of a visitor row in the visitors feed and in the user feed's "account". */
    private static final String[] VISITOR_KEYS = {"id", "first_name", "last_name", "gender", "company", "country",
            "city", "address", "position", "code", "ext_barcode", "exhibitor_id", "badge_id", "phone", "email", "web"};
    /** Common data values that go at the top level of the common feed rather than in its sections. */
    private static final List<String> TOP_LEVEL_KEYS = Arrays.asList("color1", "color2", "color3", "color4", "floor");
    /** Common data that is one value rather than a list of rows. */
    private static final List<String> SINGLE_KEYS = Arrays.asList("color1", "color2", "color3", "color4", "floor",
            "about_page", "why_exhibit_page", "why_visit_page", "travel_info_page");
    /** Image model names and the common data lists that hold their rows; visitors are the accounts. */
    private static final Map<String, String> IMAGE_MODELS = new HashMap<>();

    static {
        IMAGE_MODELS.put("exhibitor", "exhibitor");
        IMAGE_MODELS.put("product", "product");
        IMAGE_MODELS.put("speaker", "speaker");
        IMAGE_MODELS.put("event", "event");
        IMAGE_MODELS.put("contact", "contact");
        IMAGE_MODELS.put("sponsor", "sponsors");
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String url;

    private final Map<Long, Show> shows = new LinkedHashMap<>();
    private final Map<Long, Rec> accounts = new LinkedHashMap<>();
    private final Map<Long, Rec> meetings = new LinkedHashMap<>();
    private final Map<Long, Message> messages = new LinkedHashMap<>();
    private final Map<Long, UserData> users = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, byte[]> photos = new HashMap<>();
    private final JsonArray analytics = new JsonArray();
    private JsonArray badges;
    private JsonObject cities;
    private JsonObject socialFeeds;
    private long clock;
    private long nextAccountId;
    private long nextMessageId;
    private long nextScanId = 1;

    /** One stored row: its body, when it was created and last changed, and whether it was deleted. */
    private static class Rec {
        JsonElement body;
        long created;
        long changed;
        boolean gone;

        Rec(JsonElement body, long time) {
            this.body = body;
            this.created = time;
            this.changed = time;
        }
    }

    /** A message; favourite and deleted marks are kept for each side. */
    private static class Message extends Rec {
        long id, from, to, time;
        String subject, text;
        boolean read, favFrom, favTo, goneFrom, goneTo;

        Message(long time) {
            super(null, time);
        }
    }

    /** A badge scan made by a user; its body holds the lead fields a team member sends. */
    private static class Scan extends Rec {
        long id, account, time, exhibition;

        Scan(long time) {
            super(null, time);
        }
    }

    /** One exhibition: the fields of the exhibition list and its common data. */
    private static class Show {
        final long id;
        final JsonObject info = new JsonObject();
        final Map<String, Map<Long, Rec>> lists = new LinkedHashMap<>();
        final Map<String, Rec> singles = new LinkedHashMap<>();
        JsonElement social;
        JsonElement regform;

        Show(long id) {
            this.id = id;
        }

        Rec find(String key, long id) {
            Map<Long, Rec> list = lists.get(key);
            Rec rec = list == null ? null : list.get(id);
            return rec == null || rec.gone ? null : rec;
        }
    }

    /** The marks of one user: connections, favourite products and events, and scans. */
    private static class UserData {
        final Map<Long, Rec> connections = new LinkedHashMap<>();
        final Map<Long, Rec> products = new LinkedHashMap<>();
        final Map<Long, Rec> events = new LinkedHashMap<>();
        final List<Scan> scans = new ArrayList<>();
    }

    /** A parsed request: query and form fields together, and the file parts of a multipart body. */
    private static class Request {
        String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String key) {
            List<String> values = params.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        long getLong(String key, long fallback) {
            try {
                return Long.parseLong(get(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        boolean has(String key) {
            return params.containsKey(key);
        }
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private BackendServer(int port) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("show.json");
        if (in == null) throw new IOException("backend/show.json is not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            load(new JsonParser().parse(reader).getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.url());
    }

    /** The base URL, e.g. "http://127.0.0.1:8080", with no trailing slash. */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Adds or replaces a row of an exhibition's common data: a list row by its "id", or a single
     * value such as "color1", "floor" or "about_page". The next common feed reports it.
     */
    public synchronized void putRecord(long exhibitionId, String key, JsonElement value) {
        Show show = shows.get(exhibitionId);
        long time = tick();
        if (SINGLE_KEYS.contains(key)) {
            // A changed page must come as "updated": "created" would add a second page row.
            Rec rec = show.singles.get(key);
            if (rec == null) {
                show.singles.put(key, new Rec(value, time));
            } else {
                rec.body = value;
                rec.changed = time;
            }
            return;
        }
        Map<Long, Rec> list = show.lists.computeIfAbsent(key, k -> new LinkedHashMap<>());
        long id = value.getAsJsonObject().get("id").getAsLong();
        Rec rec = list.get(id);
        if (rec == null || rec.gone) {
            list.put(id, new Rec(value, time));
        } else {
            rec.body = value;
            rec.changed = time;
        }
    }

    /** Deletes a list row of an exhibition's common data; the next common feed reports it. */
    public synchronized void deleteRecord(long exhibitionId, String key, long id) {
        Rec rec = shows.get(exhibitionId).find(key, id);
        if (rec != null) {
            rec.gone = true;
            rec.changed = tick();
        }
    }

    /**
     * Adds or replaces a meeting by its "id", as the show's staff arrange them; the next user feed
     * of its host and guest reports it.
     */
    public synchronized void putMeeting(JsonElement value) {
        long id = value.getAsJsonObject().get("id").getAsLong();
        Rec rec = meetings.get(id);
        if (rec == null || rec.gone) {
            meetings.put(id, new Rec(value, tick()));
        } else {
            rec.body = value;
            rec.changed = tick();
        }
    }

    /** The analytics batches received so far, each with its db, os and data fields. */
    public synchronized JsonArray analytics() {
        JsonArray copy = new JsonArray();
        copy.addAll(analytics);
        return copy;
    }

    /** The stored fields of the account with this e-mail, or null. */
    public synchronized JsonObject account(String email) {
        Rec account = accountByEmail(email);
        return account == null ? null : obj(account).deepCopy();
    }

    /** The scans an account has sent: the scanned account, the time and a team member's lead fields. */
    public synchronized JsonArray scans(long account) {
        JsonArray list = new JsonArray();
        for (Scan scan : userData(account).scans) {
            JsonObject o = scan.body == null ? new JsonObject() : scan.body.getAsJsonObject().deepCopy();
            o.addProperty("account_id", scan.account);
            o.addProperty("time", scan.time);
            list.add(o);
        }
        return list;
    }

    // ---- loading

    private void load(JsonObject data) {
        long time = tick();
        for (JsonElement element : data.getAsJsonArray("exhibitions")) {
            JsonObject exhibition = element.getAsJsonObject();
            Show show = new Show(exhibition.get("id").getAsLong());
            for (Map.Entry<String, JsonElement> field : exhibition.entrySet()) {
                if (field.getKey().equals("data")) {
                    for (Map.Entry<String, JsonElement> entry : field.getValue().getAsJsonObject().entrySet()) {
                        if (SINGLE_KEYS.contains(entry.getKey())) {
                            show.singles.put(entry.getKey(), new Rec(entry.getValue(), time));
                        } else {
                            Map<Long, Rec> list = new LinkedHashMap<>();
                            for (JsonElement row : entry.getValue().getAsJsonArray()) {
                                list.put(row.getAsJsonObject().get("id").getAsLong(), new Rec(row, time));
                            }
                            show.lists.put(entry.getKey(), list);
                        }
                    }
                } else if (field.getKey().equals("social")) {
                    show.social = field.getValue();
                } else if (field.getKey().equals("regform")) {
                    show.regform = field.getValue();
                } else {
                    show.info.add(field.getKey(), field.getValue());
                }
            }
            shows.put(show.id, show);
        }
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            long id = element.getAsJsonObject().get("id").getAsLong();
            accounts.put(id, new Rec(element, time));
            nextAccountId = Math.max(nextAccountId, id + 1);
        }
        for (JsonElement element : data.getAsJsonArray("meetings")) {
            meetings.put(element.getAsJsonObject().get("id").getAsLong(), new Rec(element, time));
        }
        nextMessageId = 1000;
        for (JsonElement element : data.getAsJsonArray("messages")) {
            JsonObject o = element.getAsJsonObject();
            Message message = new Message(time);
            message.id = num(o, "id");
            message.from = num(o, "sender_id");
            message.to = num(o, "receiver_id");
            message.subject = str(o, "subject");
            message.text = str(o, "body");
            message.time = num(o, "timestamp");
            message.read = flag(o, "is_read");
            messages.put(message.id, message);
            nextMessageId = Math.max(nextMessageId, message.id + 1);
        }
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("user_data").entrySet()) {
            UserData user = userData(Long.parseLong(entry.getKey()));
            JsonObject marks = entry.getValue().getAsJsonObject();
            loadMarks(user.connections, marks.getAsJsonArray("connection"), time);
            loadMarks(user.products, marks.getAsJsonArray("favorite_products"), time);
            loadMarks(user.events, marks.getAsJsonArray("favorite_event"), time);
        }
        badges = data.getAsJsonArray("badges");
        cities = data.getAsJsonObject("cities");
        socialFeeds = data.getAsJsonObject("social_feeds");
    }

    private static void loadMarks(Map<Long, Rec> marks, JsonArray ids, long time) {
        if (ids == null) return;
        for (JsonElement id : ids) {
            marks.put(id.getAsLong(), new Rec(null, time));
        }
    }

    // ---- clock

    /** A new change time, later than any time handed out before. */
    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis() / 1000);
        return clock;
    }

    /** The time a feed reports; every later change gets a greater time. */
    private long snapshot() {
        clock = Math.max(clock, System.currentTimeMillis() / 1000);
        return clock;
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            synchronized (this) {
                reply = route(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, error(500, String.valueOf(e)));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(Request r) {
        String path = r.path;
        switch (path) {
            case "/app/getexhibitions":
                return exhibitions();
            case "/oauth/authorize":
                return login(r);
            case "/profileappnew":
                return profile(r);
            case "/visitors":
                return visitorsFeed(r);
            case "/appuserdata":
                return userFeed(r);
            case "/sendmessage":
                return sendMessage(r);
            case "/sendphoto":
                return sendPhoto(r);
            case "/getbadge":
                return badge(r);
            case "/sponsorlist":
                return sponsorList(r);
            case "/social":
                return social(r);
            case "/regform":
                return regform(r);
            case "/floorplan/data":
                return floorData(r);
            case "/api/pages/add":
                return analytics(r);
            case "/twitter/oauth2/token":
                return twitterToken();
            case "/twitter/1.1/search/tweets.json":
                return twitterSearch(r);
            case "/youtube/v3/channels":
                return youtubeChannels(r);
            case "/youtube/v3/playlistItems":
                return youtubeVideos(r);
            default:
                break;
        }
        if (path.equals("/app/image") || path.equals("/app/image/")) return image(r);
        if (path.startsWith("/uploads/")) return png(size(r.get("size"), 400, 300), colour(path), false);
        if (path.startsWith("/graph/") && path.endsWith("/posts")) return facebook(r);
        if (path.startsWith("/pinterest/") && path.endsWith("/feed.rss")) return pinterest(r);
        return notFound();
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.path = exchange.getRequestURI().getPath();
        addForm(r.params, exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null) return r;
        Matcher charset = Pattern.compile("charset=\"?([^\";]+)").matcher(type);
        Charset cs = charset.find() ? Charset.forName(charset.group(1).trim()) : StandardCharsets.UTF_8;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            addForm(r.params, new String(body.toByteArray(), cs), cs);
        } else if (type.startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!boundary.find()) return r;
            String text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) continue;
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=")) {
                    r.files.put(name.group(1), bytes);
                } else {
                    r.params.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
        return r;
    }

    private static void addForm(Map<String, List<String>> params, String form, Charset cs) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), cs);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1), cs);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static String decode(String s, Charset cs) {
        try {
            return URLDecoder.decode(s, cs.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private Reply json(JsonElement body) {
        return json(200, body);
    }

    private Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String type, String body) {
        return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_message", message);
        return o;
    }

    private Reply ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        return json(o);
    }

    private Reply notFound() {
        return json(404, error(404, "Not found"));
    }

    private Reply unauthorized() {
        return json(401, error(401, "Unauthorized"));
    }

    // ---- exhibitions, login and registration

    private Reply exhibitions() {
        JsonArray list = new JsonArray();
        for (Show show : shows.values()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> field : show.info.entrySet()) {
                o.add(field.getKey(), field.getValue());
            }
            o.addProperty("backend", url);
            o.addProperty("frontend", url + "/");
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("exhibitions", list);
        return json(out);
    }

    private Reply login(Request r) {
        Rec account = accountByEmail(r.get("username"));
        if (account == null || !str(obj(account), "password").equals(r.get("password"))) {
            return json(error(1, "Wrong login or password"));
        }
        return json(session(num(obj(account), "id")));
    }

    /** Hands out a new token for the account; the answer is the one login gives. */
    private JsonObject session(long accountId) {
        String token = newToken();
        tokens.put(token, accountId);
        JsonObject o = new JsonObject();
        o.addProperty("id", accountId);
        o.addProperty("token", token);
        return o;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    /** The account of the request's token, if the request's id is that account; null otherwise. */
    private Long authorise(Request r) {
        Long account = r.get("token") == null ? null : tokens.get(r.get("token"));
        return account != null && account == r.getLong("id", Long.MIN_VALUE) ? account : null;
    }

    private Rec accountByEmail(String email) {
        if (email == null) return null;
        for (Rec rec : accounts.values()) {
            if (!rec.gone && email.trim().equalsIgnoreCase(str(obj(rec), "email"))) return rec;
        }
        return null;
    }

    /**
     * Creates an account from the fields of RegisterVisitor.serialize(); answers like login, so
     * the new visitor is logged in at once and can also log in later with email and pass.
     */
    private Reply register(Request r) {
        String email = r.get("email") == null ? "" : r.get("email").trim();
        String password = r.get("pass") == null ? "" : r.get("pass");
        if (email.isEmpty() || password.isEmpty()) return json(error(1, "E-mail and password are required"));
        if (accountByEmail(email) != null) return json(error(2, "This e-mail is already registered"));
        long id = nextAccountId++;
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("password", password);
        a.addProperty("first_name", r.get("name"));
        a.addProperty("last_name", r.get("surname"));
        a.addProperty("gender", r.get("gender"));
        a.addProperty("company", r.get("company"));
        a.addProperty("country", r.get("country"));
        a.addProperty("city", r.get("city"));
        a.addProperty("address", r.get("address"));
        a.addProperty("position", r.get("jobTitle"));
        a.addProperty("code", String.format("V%06d", id));
        a.addProperty("ext_barcode", "");
        a.addProperty("exhibitor_id", 0);
        a.addProperty("badge_id", visitorBadgeId());
        a.addProperty("phone", r.get("tel"));
        a.addProperty("email", email);
        a.addProperty("web", r.get("website"));
        a.addProperty("postcode", r.get("postcode"));
        a.addProperty("birth_day", r.getLong("bith_day", 0));
        a.addProperty("birth_month", r.getLong("bith_month", 0));
        a.addProperty("birth_year", r.getLong("bith_year", 0));
        a.addProperty("event_id", r.getLong("event_id", 0));
        JsonObject answers = new JsonObject();
        Pattern section = Pattern.compile("visitor_info\\[(\\d+)\\](\\[\\])?");
        for (Map.Entry<String, List<String>> field : r.params.entrySet()) {
            Matcher m = section.matcher(field.getKey());
            if (!m.matches()) continue;
            JsonArray chosen = new JsonArray();
            for (String value : field.getValue()) {
                chosen.add(Long.parseLong(value.trim()));
            }
            answers.add(m.group(1), chosen);
        }
        a.add("visitor_info", answers);
        accounts.put(id, new Rec(a, tick()));
        return json(session(id));
    }

    private long visitorBadgeId() {
        for (JsonElement badge : badges) {
            if ("visitor".equals(str(badge.getAsJsonObject(), "type"))) return num(badge.getAsJsonObject(), "id");
        }
        return 0;
    }

    // ---- profileappnew: common feed, e-mail check, cities, registration and user actions

    private Reply profile(Request r) {
        if (r.has("getSynchronise")) return commonFeed(r);
        if (r.has("check_email")) {
            return text("application/json; charset=utf-8",
                    "{\"email_exists\":" + (accountByEmail(r.get("email")) != null ? 1 : 0) + "}");
        }
        if (r.has("city_list")) {
            for (Map.Entry<String, JsonElement> country : cities.entrySet()) {
                if (country.getKey().equalsIgnoreCase(String.valueOf(r.get("country")).trim())) {
                    return json(country.getValue());
                }
            }
            return json(new JsonArray());
        }
        if (r.has("register")) return register(r);

        Long user = authorise(r);
        if (user == null) return unauthorized();
        UserData data = userData(user);
        if (r.has("add_connection") || r.has("delete_connection")) {
            boolean add = r.has("add_connection");
            long other = r.getLong(add ? "connection_user_id" : "to_account_id", 0);
            if (!accounts.containsKey(other)) return notFound();
            mark(data.connections, other, add);
            return ok();
        }
        if (r.has("add_to_favorite_product") || r.has("del_from_favorite_product")) {
            long product = r.getLong("product_id", 0);
            if (findShow("product", product) == null) return notFound();
            mark(data.products, product, r.has("add_to_favorite_product"));
            return ok();
        }
        if (r.has("add_account_event") || r.has("delete_account_event")) {
            // Here event_id is the event's id, not the exhibition's.
            long event = r.getLong("event_id", 0);
            if (findShow("event", event) == null) return notFound();
            mark(data.events, event, r.has("add_account_event"));
            return ok();
        }
        if (r.has("add_to_favorite") || r.has("del_from_favorite") || r.has("delete_message") || r.has("is_read")) {
            Message message = messages.get(r.getLong("message_id", 0));
            if (message == null || (message.from != user && message.to != user)) return notFound();
            boolean sent = message.from == user;
            if (r.has("delete_message")) {
                if (sent) message.goneFrom = true; else message.goneTo = true;
            } else if (r.has("is_read")) {
                if (!sent) message.read = true;
            } else if (sent) {
                message.favFrom = r.has("add_to_favorite");
            } else {
                message.favTo = r.has("add_to_favorite");
            }
            message.changed = tick();
            return ok();
        }
        if (r.has("add_account_scan") || r.has("badge_scan")) return storeScan(r, data);
        return json(400, error(400, "Unknown request"));
    }

    /** Sets or clears a mark; a mark that is already so keeps its change time. */
    private void mark(Map<Long, Rec> marks, long id, boolean on) {
        Rec rec = marks.get(id);
        if (rec == null) {
            if (on) marks.put(id, new Rec(null, tick()));
        } else if (rec.gone == on) {
            rec.gone = !on;
            rec.changed = tick();
        }
    }

    /**
     * Stores a scan once per scanned person, time and exhibition, since the app sends the same
     * scan again on every sync; a team member's lead fields replace the stored ones.
     */
    private Reply storeScan(Request r, UserData data) {
        boolean lead = r.has("badge_scan");
        long account = r.getLong(lead ? "scan_id" : "account_id", 0);
        long time = r.getLong("time", 0);
        long exhibition = r.getLong("event_id", 0);
        JsonObject details = null;
        if (lead) {
            details = new JsonObject();
            details.addProperty("team_member_id", r.getLong("team_member_id", 0));
            details.addProperty("cid", r.getLong("cid", -1));
            details.addProperty("new", r.getLong("new", 0));
            details.addProperty("contacted", r.getLong("contacted", 0));
            details.addProperty("rate", r.getLong("rate", 0));
            JsonArray products = new JsonArray();
            List<String> ids = r.params.get("product[]");
            if (ids != null) {
                for (String id : ids) {
                    products.add(Long.parseLong(id.trim()));
                }
            }
            details.add("products", products);
            details.addProperty("notes", r.get("notes"));
        }
        Scan scan = null;
        for (Scan s : data.scans) {
            if (s.account == account && s.time == time && s.exhibition == exhibition) scan = s;
        }
        if (scan == null) {
            scan = new Scan(tick());
            scan.id = nextScanId++;
            scan.account = account;
            scan.time = time;
            scan.exhibition = exhibition;
            scan.body = details;
            data.scans.add(scan);
        } else if (lead && !details.equals(scan.body)) {
            scan.body = details;
            scan.changed = tick();
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", scan.id);
        return json(o);
    }

    // ---- sync feeds

    private Reply commonFeed(Request r) {
        Show show = shows.get(r.getLong("event_id", 0));
        if (show == null) return notFound();
        long ts = r.getLong("timestamp", 0);
        JsonObject out = new JsonObject();
        JsonObject created = new JsonObject();
        JsonObject updated = new JsonObject();
        JsonObject deleted = new JsonObject();
        // The four colours go together, color4 last: the app takes them in when color4 comes.
        long colours = 0;
        for (Map.Entry<String, Rec> single : show.singles.entrySet()) {
            if (single.getKey().startsWith("color")) colours = Math.max(colours, single.getValue().changed);
        }
        for (Map.Entry<String, Rec> single : show.singles.entrySet()) {
            Rec rec = single.getValue();
            if (rec.gone || (single.getKey().startsWith("color") ? colours : rec.changed) <= ts) continue;
            if (TOP_LEVEL_KEYS.contains(single.getKey())) {
                out.add(single.getKey(), rec.body);
            } else {
                (rec.created > ts ? created : updated).add(single.getKey(), rec.body);
            }
        }
        for (Map.Entry<String, Map<Long, Rec>> list : show.lists.entrySet()) {
            for (Map.Entry<Long, Rec> row : list.getValue().entrySet()) {
                sort(list.getKey(), row.getKey(), row.getValue(), row.getValue().gone, row.getValue().body, ts,
                        created, updated, deleted);
            }
        }
        out.add("created", created);
        out.add("updated", updated);
        out.add("deleted", deleted);
        out.addProperty("synchronisation_time_stamp", snapshot());
        return json(out);
    }

    private Reply visitorsFeed(Request r) {
        if (!shows.containsKey(r.getLong("event_id", 0))) return notFound();
        long ts = r.getLong("timestamp", 0);
        JsonObject out = new JsonObject();
        JsonObject created = new JsonObject();
        JsonObject updated = new JsonObject();
        JsonObject deleted = new JsonObject();
        for (Map.Entry<Long, Rec> account : accounts.entrySet()) {
            Rec rec = account.getValue();
            sort("visitors", account.getKey(), rec, rec.gone, visitor(obj(rec)), ts, created, updated, deleted);
        }
        out.add("created", created);
        out.add("updated", updated);
        out.add("deleted", deleted);
        out.addProperty("synchronisation_time_stamp", snapshot());
        return json(out);
    }

    /**
     * The user's own row, marks, messages, meetings and scans that changed after the timestamp.
     * Favourite products, events and speakers, meetings and scans are those of the exhibition
     * given by event_id; connections and messages belong to the account.
     */
    private Reply userFeed(Request r) {
        Long user = authorise(r);
        if (user == null) return unauthorized();
        Show show = shows.get(r.getLong("event_id", 0));
        long ts = r.getLong("timestamp", 0);
        UserData data = userData(user);
        JsonObject out = new JsonObject();
        JsonObject created = new JsonObject();
        JsonObject updated = new JsonObject();
        JsonObject deleted = new JsonObject();
        Rec account = accounts.get(user);
        if (account.changed > ts) out.add("account", visitor(obj(account)));
        sortMarks("connection", data.connections, null, null, ts, created, deleted);
        sortMarks("favorite_products", data.products, show, "product", ts, created, deleted);
        sortMarks("favorite_event", data.events, show, "event", ts, created, deleted);
        if (show != null && show.lists.containsKey("speaker")) {
            for (Map.Entry<Long, Rec> speaker : show.lists.get("speaker").entrySet()) {
                Rec connection = data.connections.get(num(obj(speaker.getValue()), "account_id"));
                if (!speaker.getValue().gone && connection != null && !connection.gone
                        && (connection.changed > ts || speaker.getValue().created > ts)) {
                    array(created, "favorite_speaker").add(speaker.getKey());
                }
            }
        }
        for (Message message : messages.values()) {
            if (message.from != user && message.to != user) continue;
            boolean gone = message.from == user ? message.goneFrom : message.goneTo;
            sort("message", message.id, message, gone, messageView(message, user), ts, created, updated, deleted);
        }
        for (Map.Entry<Long, Rec> meeting : meetings.entrySet()) {
            JsonObject o = obj(meeting.getValue());
            if (num(o, "host") != user && num(o, "guest") != user) continue;
            if (o.has("event_id") && (show == null || num(o, "event_id") != show.id)) continue;
            JsonObject view = new JsonObject();
            for (Map.Entry<String, JsonElement> field : o.entrySet()) {
                if (!field.getKey().equals("event_id")) view.add(field.getKey(), field.getValue());
            }
            sort("meetings", meeting.getKey(), meeting.getValue(), meeting.getValue().gone, view, ts, created, updated, deleted);
        }
        for (Scan scan : data.scans) {
            // A visitor's scans stay local in the app, which keeps no server id for them; only a
            // team member's leads come back.
            if (show == null || scan.exhibition != show.id || scan.body == null) continue;
            JsonObject view = new JsonObject();
            view.addProperty("id", scan.id);
            view.addProperty("account_id", scan.account);
            view.addProperty("time", scan.time);
            sort("scans", scan.id, scan, scan.gone, view, ts, created, updated, deleted);
        }
        out.add("created", created);
        out.add("updated", updated);
        out.add("deleted", deleted);
        out.addProperty("timestamp", snapshot());
        return json(out);
    }

    /**
     * Puts a row changed after ts into its section: "created" if it was also created after ts,
     * "updated" otherwise, or its id into "deleted" if it was deleted after the app had it.
     */
    private static void sort(String key, long id, Rec rec, boolean gone, JsonElement view, long ts,
                             JsonObject created, JsonObject updated, JsonObject deleted) {
        if (rec.changed <= ts) return;
        if (gone) {
            if (rec.created <= ts) array(deleted, key).add(id);
        } else {
            array(rec.created > ts ? created : updated, key).add(view);
        }
    }

    /** Marks set after ts go to "created", cleared ones to "deleted"; only those of the show's list when a list is given. */
    private static void sortMarks(String key, Map<Long, Rec> marks, Show show, String list, long ts,
                                  JsonObject created, JsonObject deleted) {
        for (Map.Entry<Long, Rec> mark : marks.entrySet()) {
            if (mark.getValue().changed <= ts) continue;
            if (list != null && (show == null || show.find(list, mark.getKey()) == null)) continue;
            if (!mark.getValue().gone) {
                array(created, key).add(mark.getKey());
            } else if (ts > 0) {
                array(deleted, key).add(mark.getKey());
            }
        }
    }

    private static JsonArray array(JsonObject section, String key) {
        if (!section.has(key)) section.add(key, new JsonArray());
        return section.getAsJsonArray(key);
    }

    private static JsonObject visitor(JsonObject account) {
        JsonObject o = new JsonObject();
        for (String key : VISITOR_KEYS) {
            if (account.has(key)) o.add(key, account.get(key));
        }
        return o;
    }

    /** A message as the given user sees it: their own favourite mark, and sent messages count as read. */
    private static JsonObject messageView(Message message, long user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", message.id);
        o.addProperty("sender_id", message.from);
        o.addProperty("receiver_id", message.to);
        o.addProperty("subject", message.subject);
        o.addProperty("body", message.text);
        o.addProperty("timestamp", message.time);
        o.addProperty("is_favorite", (user == message.from ? message.favFrom : message.favTo) ? 1 : 0);
        o.addProperty("is_read", user == message.from || message.read ? 1 : 0);
        return o;
    }

    private UserData userData(long account) {
        return users.computeIfAbsent(account, k -> new UserData());
    }

    private Show findShow(String list, long id) {
        for (Show show : shows.values()) {
            if (show.find(list, id) != null) return show;
        }
        return null;
    }

    // ---- messages and photos

    /** The app URL-encodes title and message itself before the form encoding, so they are decoded twice. */
    private Reply sendMessage(Request r) {
        Long user = authorise(r);
        if (user == null) return unauthorized();
        long to = r.getLong("to", 0);
        if (!accounts.containsKey(to)) return notFound();
        Message message = new Message(tick());
        message.id = nextMessageId++;
        message.from = user;
        message.to = to;
        message.subject = decode(r.get("title") == null ? "" : r.get("title"), StandardCharsets.UTF_8);
        message.text = decode(r.get("message") == null ? "" : r.get("message"), StandardCharsets.UTF_8);
        message.time = System.currentTimeMillis() / 1000;
        messages.put(message.id, message);
        JsonObject out = new JsonObject();
        out.add("message", messageView(message, user));
        return json(out);
    }

    /** Keeps the uploaded "photo" part as the user's picture for /app/image/?model=visitor. */
    private Reply sendPhoto(Request r) {
        Long user = authorise(r);
        if (user == null) return unauthorized();
        byte[] photo = r.files.get("photo");
        if (photo == null || photo.length == 0) return json(400, error(400, "No photo"));
        photos.put(user, photo);
        return ok();
    }

    // ---- badges, sponsors, social settings and the registration form

    private Reply badge(Request r) {
        long id = r.getLong("id", 0);
        for (JsonElement badge : badges) {
            if (num(badge.getAsJsonObject(), "id") == id) return json(badge);
        }
        return notFound();
    }

    /** Groups the enabled sponsors of the exhibition into "Sponsors" and "Partners", or by their "category". */
    private Reply sponsorList(Request r) {
        Show show = shows.get(r.getLong("event_id", 0));
        if (show == null) return notFound();
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        Map<Long, Rec> sponsors = show.lists.get("sponsors");
        if (sponsors != null) {
            for (Map.Entry<Long, Rec> sponsor : sponsors.entrySet()) {
                JsonObject o = obj(sponsor.getValue());
                if (sponsor.getValue().gone || !flag(o, "enabled")) continue;
                String group = o.has("category") ? str(o, "category") : flag(o, "is_partner") ? "Partners" : "Sponsors";
                JsonObject item = new JsonObject();
                item.addProperty("title", str(o, "title"));
                item.addProperty("image", "/app/image/?model=sponsor&id=" + sponsor.getKey());
                groups.computeIfAbsent(group, k -> new JsonArray()).add(item);
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("category", group.getKey());
            o.add("items", group.getValue());
            out.add(o);
        }
        return json(out);
    }

    /** The app reads the literal "[]" as "no sources". */
    private Reply social(Request r) {
        Show show = shows.get(r.getLong("event_id", 0));
        if (show == null) return notFound();
        return show.social == null ? text("application/json; charset=utf-8", "[]") : json(show.social);
    }

    private Reply regform(Request r) {
        Show show = shows.get(r.getLong("event_id", 0));
        if (show == null) return notFound();
        return json(show.regform == null ? new JsonArray() : show.regform);
    }

    // ---- floor plan data and analytics

    /**
     * The data the floor plan page gets through setFloorData(...): the floor image, the halls and
     * the stands with their outlines. A stand is named by its title, which the app looks up in this
     * text and sends back on a tap, and carries the URL-encoded names of the companies on it, which
     * the page hands back and the app decodes. Without event_id, the first exhibition.
     */
    private Reply floorData(Request r) {
        Show show = r.has("event_id") ? shows.get(r.getLong("event_id", 0)) : shows.values().iterator().next();
        if (show == null) return notFound();
        JsonObject out = new JsonObject();
        Rec floor = show.singles.get("floor");
        if (floor != null && !floor.gone) {
            JsonObject f = new JsonObject();
            f.addProperty("url", absolute(str(obj(floor), "url")));
            out.add("floor", f);
        }
        JsonArray halls = new JsonArray();
        for (Rec hall : rows(show, "hall")) {
            JsonObject o = obj(hall);
            JsonObject h = new JsonObject();
            h.addProperty("id", num(o, "id"));
            h.addProperty("title", str(o, "name"));
            h.addProperty("url", absolute(str(o, "url")));
            h.add("coords", coords(str(o, "coord")));
            halls.add(h);
        }
        out.add("halls", halls);
        JsonArray stands = new JsonArray();
        for (Rec stand : rows(show, "stand")) {
            JsonObject o = obj(stand);
            JsonObject s = new JsonObject();
            s.addProperty("title", str(o, "title"));
            s.addProperty("hall_id", num(o, "hall_id"));
            s.add("coords", coords(str(o, "coord")));
            JsonArray titles = new JsonArray();
            for (Rec exhibitor : rows(show, "exhibitor")) {
                JsonObject e = obj(exhibitor);
                if (num(e, "stand_id") == num(o, "id") || num(e, "id") == num(o, "exhibitor_id")) {
                    titles.add(encode(str(e, "company")));
                }
            }
            s.add("titles", titles);
            stands.add(s);
        }
        out.add("stands", stands);
        return json(out);
    }

    private static List<Rec> rows(Show show, String key) {
        List<Rec> rows = new ArrayList<>();
        Map<Long, Rec> list = show.lists.get(key);
        if (list != null) {
            for (Rec rec : list.values()) {
                if (!rec.gone) rows.add(rec);
            }
        }
        return rows;
    }

    private static JsonElement coords(String text) {
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonArray() ? e : new JsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            return new JsonArray();
        }
    }

    /** Keeps a batch from the analytics service: its db, os and data (parsed when it is JSON). */
    private Reply analytics(Request r) {
        JsonObject batch = new JsonObject();
        batch.addProperty("db", r.get("db"));
        batch.addProperty("os", r.get("os"));
        JsonElement data = JsonNull.INSTANCE;
        try {
            if (r.get("data") != null) data = new JsonParser().parse(r.get("data"));
        } catch (JsonParseException e) {
            data = new JsonPrimitive(r.get("data"));
        }
        batch.add("data", data);
        batch.addProperty("received", System.currentTimeMillis() / 1000);
        analytics.add(batch);
        return ok();
    }

    // ---- social wall sources

    /** Graph API posts of a page: /graph/[version/]{page}/posts. */
    private Reply facebook(Request r) {
        // Neither the version segment nor an access_token is checked in this stub, unlike the
        // Graph API, which refuses a posts request that carries no valid access token.
        String[] parts = r.path.split("/");
        String page = parts[parts.length - 2];
        JsonObject pages = socialFeeds.getAsJsonObject("facebook");
        if (!pages.has(page)) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Unknown page " + page);
            error.addProperty("type", "OAuthException");
            error.addProperty("code", 803);
            JsonObject out = new JsonObject();
            out.add("error", error);
            return json(404, out);
        }
        // limit has the Graph API's default of 25, but this stub gives no "paging" cursors, so
        // posts past the limit are never reachable.
        long limit = r.getLong("limit", 25);
        JsonArray data = new JsonArray();
        for (JsonElement post : pages.getAsJsonArray(page)) {
            if (data.size() >= limit) break;
            JsonObject o = copy(post.getAsJsonObject());
            for (String key : new String[]{"full_picture", "picture"}) {
                if (o.has(key)) o.addProperty(key, absolute(str(o, key)));
            }
            data.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return json(out);
    }

    /**
     * Any request gets a fresh random bearer token in this stub, and no client credentials or
     * grant_type are checked. Twitter's token endpoint rejects requests without valid application
     * credentials, and keeps handing an application the same token until it is invalidated.
     */
    private Reply twitterToken() {
        JsonObject out = new JsonObject();
        out.addProperty("token_type", "bearer");
        out.addProperty("access_token", newToken());
        return json(out);
    }

    /** Tweets whose text holds any of the terms of q ("a OR b"), newest data order kept. */
    private Reply twitterSearch(Request r) {
        String q = r.get("q") == null ? "" : r.get("q");
        long count = r.getLong("count", 15);
        List<String> terms = new ArrayList<>();
        // Only the " OR " form of q is understood here, and each term matches as a lowercase
        // substring anywhere in the text. Twitter's search matches whole tokens and has more
        // operators, so "art" matches "party" in this stub but not on Twitter.
        for (String term : q.split(" OR ")) {
            if (!term.trim().isEmpty()) terms.add(term.trim().toLowerCase(Locale.ROOT));
        }
        JsonArray statuses = new JsonArray();
        long maxId = 0;
        for (JsonElement tweet : socialFeeds.getAsJsonArray("twitter")) {
            JsonObject o = copy(tweet.getAsJsonObject());
            String text = str(o, "text").toLowerCase(Locale.ROOT);
            boolean match = false;
            for (String term : terms) {
                match |= text.contains(term);
            }
            if (!match || statuses.size() >= count) continue;
            o.addProperty("id_str", String.valueOf(num(o, "id")));
            JsonObject user = copy(o.getAsJsonObject("user"));
            user.addProperty("id_str", String.valueOf(num(user, "id")));
            user.addProperty("profile_image_url", absolute(str(user, "profile_image_url")));
            o.add("user", user);
            statuses.add(o);
            maxId = Math.max(maxId, num(o, "id"));
        }
        JsonObject metadata = new JsonObject();
        // completed_in is fixed and since_id is always 0, and the request's since_id and max_id
        // are never read. Twitter reports the real query time and filters statuses by those ids.
        metadata.addProperty("completed_in", 0.001);
        metadata.addProperty("max_id", maxId);
        metadata.addProperty("max_id_str", String.valueOf(maxId));
        metadata.addProperty("query", encode(q));
        metadata.addProperty("refresh_url", "?since_id=" + maxId + "&q=" + encode(q));
        metadata.addProperty("count", count);
        metadata.addProperty("since_id", 0);
        metadata.addProperty("since_id_str", "0");
        JsonObject out = new JsonObject();
        out.add("statuses", statuses);
        out.add("search_metadata", metadata);
        return json(out);
    }

    /** RSS of a board, /pinterest/{user}/{board}/feed.rss, with the item picture inside the description. */
    private Reply pinterest(Request r) {
        String name = r.path.substring("/pinterest/".length(), r.path.length() - "/feed.rss".length());
        JsonObject boards = socialFeeds.getAsJsonObject("pinterest");
        if (!boards.has(name)) return notFound();
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        rss.append("<title>").append(xml(name)).append("</title><link>").append(xml(url + r.path)).append("</link>");
        for (JsonElement pin : boards.getAsJsonArray(name)) {
            JsonObject o = pin.getAsJsonObject();
            String description = "<p><a href=\"" + xml(str(o, "link")) + "\"><img src=\"" + xml(absolute(str(o, "image")))
                    + "\"></a></p><p>" + xml(str(o, "description")) + "</p>";
            rss.append("<item><title>").append(xml(str(o, "title"))).append("</title>")
                    .append("<link>").append(xml(str(o, "link"))).append("</link>")
                    .append("<description>").append(xml(description)).append("</description>")
                    .append("<pubDate>").append(xml(str(o, "pubDate"))).append("</pubDate>")
                    .append("<guid>").append(xml(str(o, "guid"))).append("</guid></item>");
        }
        rss.append("</channel></rss>");
        return text("application/rss+xml; charset=utf-8", rss.toString());
    }

    /**
     * In this stub the part and key parameters are not read: a found channel always carries only
     * contentDetails.relatedPlaylists.uploads. The YouTube Data API rejects a request that lacks
     * part or a key.
     */
    private Reply youtubeChannels(Request r) {
        JsonObject channels = socialFeeds.getAsJsonObject("youtube");
        JsonArray items = new JsonArray();
        String name = r.get("forUsername");
        if (name != null && channels.has(name)) {
            JsonObject channel = channels.getAsJsonObject(name);
            JsonObject playlists = new JsonObject();
            playlists.addProperty("uploads", str(channel, "uploads"));
            JsonObject details = new JsonObject();
            details.add("relatedPlaylists", playlists);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#channel");
            item.addProperty("id", str(channel, "channel"));
            item.add("contentDetails", details);
            items.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("kind", "youtube#channelListResponse");
        out.add("items", items);
        return json(out);
    }

    /**
     * pageToken is ignored and no nextPageToken is returned, so videos past maxResults are never
     * served. maxResults also has no upper cap here, unlike the YouTube Data API, which pages and
     * caps the count at 50.
     */
    private Reply youtubeVideos(Request r) {
        String playlist = r.get("playlistId");
        long max = r.getLong("maxResults", 5);
        for (Map.Entry<String, JsonElement> entry : socialFeeds.getAsJsonObject("youtube").entrySet()) {
            JsonObject channel = entry.getValue().getAsJsonObject();
            if (!str(channel, "uploads").equals(playlist)) continue;
            JsonArray items = new JsonArray();
            for (JsonElement video : channel.getAsJsonArray("videos")) {
                if (items.size() >= max) break;
                JsonObject v = video.getAsJsonObject();
                JsonObject thumb = new JsonObject();
                thumb.addProperty("url", url + "/uploads/social/" + str(v, "videoId") + ".png");
                thumb.addProperty("width", 120);
                thumb.addProperty("height", 90);
                JsonObject thumbnails = new JsonObject();
                thumbnails.add("default", thumb);
                JsonObject resource = new JsonObject();
                resource.addProperty("kind", "youtube#video");
                resource.addProperty("videoId", str(v, "videoId"));
                JsonObject snippet = new JsonObject();
                snippet.addProperty("publishedAt", str(v, "publishedAt"));
                snippet.addProperty("channelId", str(channel, "channel"));
                snippet.addProperty("title", str(v, "title"));
                snippet.addProperty("description", str(v, "description"));
                snippet.add("thumbnails", thumbnails);
                snippet.addProperty("playlistId", playlist);
                snippet.addProperty("position", items.size());
                snippet.add("resourceId", resource);
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#playlistItem");
                item.add("snippet", snippet);
                items.add(item);
            }
            JsonObject out = new JsonObject();
            out.addProperty("kind", "youtube#playlistItemListResponse");
            out.add("items", items);
            return json(out);
        }
        return notFound();
    }

    // ---- images

    /**
     * A picture for a known row: the uploaded photo of a visitor if there is one, otherwise a
     * plain square of a colour picked from the model and id (a disc when circle=1).
     */
    private Reply image(Request r) {
        String model = r.get("model") == null ? "" : r.get("model");
        long id = r.getLong("id", 0);
        if (model.equals("visitor")) {
            if (!accounts.containsKey(id)) return notFound();
            byte[] photo = photos.get(id);
            if (photo != null) {
                boolean jpeg = photo.length > 1 && (photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8;
                return new Reply(200, jpeg ? "image/jpeg" : "image/png", photo);
            }
        } else if (!IMAGE_MODELS.containsKey(model) || findShow(IMAGE_MODELS.get(model), id) == null) {
            return notFound();
        }
        return png(size(r.get("size"), 64, 64), colour(model + id), "1".equals(r.get("circle")));
    }

    /** "WxH" in pixels; missing or 0x0 gives the default, and sides are kept to 1..1024. */
    private static int[] size(String size, int width, int height) {
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(size == null ? "" : size);
        if (m.matches() && Integer.parseInt(m.group(1)) > 0 && Integer.parseInt(m.group(2)) > 0) {
            width = Math.min(1024, Integer.parseInt(m.group(1)));
            height = Math.min(1024, Integer.parseInt(m.group(2)));
        }
        return new int[]{width, height};
    }

    /** A light colour that stays the same for the same text. */
    private static int colour(String text) {
        return 0x808080 | (text.hashCode() & 0x7f7f7f);
    }

    private static Reply png(int[] size, int rgb, boolean circle) {
        int width = size[0];
        int height = size[1];
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            double radius = Math.min(width, height) / 2.0;
            for (int y = 0; y < height; y++) {
                pixels.write(0);
                for (int x = 0; x < width; x++) {
                    double dx = x + 0.5 - width / 2.0;
                    double dy = y + 0.5 - height / 2.0;
                    pixels.write(rgb >> 16 & 0xff);
                    pixels.write(rgb >> 8 & 0xff);
                    pixels.write(rgb & 0xff);
                    pixels.write(!circle || dx * dx + dy * dy <= radius * radius ? 0xff : 0);
                }
            }
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
                pixels.writeTo(deflater);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                    .put(new byte[]{8, 6, 0, 0, 0}).array());
            chunk(out, "IDAT", packed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return new Reply(200, "image/png", out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- JSON and text helpers

    private static JsonObject obj(Rec rec) {
        return rec.body.getAsJsonObject();
    }

    private static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> field : o.entrySet()) {
            c.add(field.getKey(), field.getValue());
        }
        return c;
    }

    private static long num(JsonObject o, String key) {
        try {
            return o.get(key).getAsLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? "" : e.getAsString();
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsLong() != 0 : "true".equalsIgnoreCase(p.getAsString());
    }

    /** A path such as "/uploads/x.png" on this server; other text is kept. */
    private String absolute(String path) {
        return path.startsWith("/") ? url + path : path;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Escapes text for an XML text node. */
    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
