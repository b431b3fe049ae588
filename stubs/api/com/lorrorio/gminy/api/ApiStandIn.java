/*
 * A stand-in for the municipality's API, which can't be reached from here: a small HTTP server on
 * 127.0.0.1:8765 answering every path the app calls (res/values/urls.xml), in the JSON shapes of the
 * app's response classes. It starts from stubs/api/seed.json (one municipality, unit 20) and keeps
 * what the calls change (users, tokens, comments, votes, views, ...) in memory until it stops.
 */
package com.lorrorio.gminy.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiStandIn {

    public static final int PORT = 8765;
    private static final Gson GSON = new Gson();
    private static ApiStandIn sRunning;

    /** Content type (the app's objectType) -> its array in the contents answer. */
    private static final String[][] ARRAYS = {{"NEWS", "news"}, {"EVENT", "events"}, {"PERSON", "people"},
            {"PLACE", "places"}, {"FILE", "files"}, {"TEXT", "texts"}, {"POLL", "polls"}, {"COMPANY", "companies"},
            {"RADIO", "radio"}, {"OBIT", "obits"}, {"BUDGET", "budgets"}, {"REPORT", "reports"}};
    private static final String[] PROFILE = {"email", "password", "name", "surname", "nick", "birth", "city",
            "district", "phone", "pesel", "sex", "allow_communication"};

    private final HttpServer mServer;
    private final JsonObject mData;
    private final JsonObject mItems;
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final Map<String, Long> mTokens = new HashMap<>();
    // device id -> "TYPE:id" of the items opened on it
    private final Map<String, Set<String>> mViews = new HashMap<>();
    // "TYPE:id" -> user id -> like (true) or dislike
    private final Map<String, Map<Long, Boolean>> mVotes = new HashMap<>();
    private final Map<Long, Set<Long>> mCommentReports = new HashMap<>();
    private final Map<String, List<JsonObject>> mRecords = new HashMap<>();
    private String mNextText;

    interface Route {
        JsonObject answer(Request r) throws ApiError;
    }

    static class ApiError extends Exception {
        final int mStatus;

        ApiError(int status, String msg) {
            super(msg);
            mStatus = status;
        }

        ApiError(String msg) {
            this(200, msg);
        }
    }

    /** The query and form fields (and the uploaded file) of a call. */
    static class Request {
        final Map<String, String> p = new HashMap<>();
        byte[] file;

        String str(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        long num(String key) {
            try {
                return Long.parseLong(str(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** Starts a fresh server (seed data read anew), stopping one left running. */
    public static synchronized ApiStandIn start() {
        if (sRunning != null) sRunning.stop();
        try {
            sRunning = new ApiStandIn();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return sRunning;
    }

    public void stop() {
        synchronized (ApiStandIn.class) {
            if (sRunning != this) return;
            sRunning = null;
        }
        mServer.stop(0);
    }

    /** The next answer, whatever the path, is this plain text instead of JSON. */
    public synchronized void answerNextWithText(String text) {
        mNextText = text;
    }

    /** What the calls recorded: "leads", "offerViews", "coupons", "reports", "push", "resets". */
    public synchronized List<JsonObject> recorded(String kind) {
        return new ArrayList<>(records(kind));
    }

    private ApiStandIn() throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/api/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        mItems = mData.getAsJsonObject("items");

        mRoutes.put("unit/get", this::unit);
        mRoutes.put("user/signin", this::signIn);
        mRoutes.put("user/register", this::register);
        mRoutes.put("user/get", r -> profile(user(r, true)));
        mRoutes.put("user/update", this::updateProfile);
        mRoutes.put("user/delete", this::deleteProfile);
        mRoutes.put("user/reset", this::resetPassword);
        mRoutes.put("push/register", this::registerPush);
        mRoutes.put("modules/get", this::modules);
        mRoutes.put("contents/get", this::contents);
        mRoutes.put("comments/get", this::comments);
        mRoutes.put("comments/add", this::addComment);
        mRoutes.put("comments/like", this::likeComment);
        mRoutes.put("comments/report", this::reportComment);
        mRoutes.put("comments/remove", this::removeComment);
        mRoutes.put("content/like", this::likeContent);
        mRoutes.put("polls/results", this::pollResults);
        mRoutes.put("polls/answer", this::answerPoll);
        mRoutes.put("polls/completed", r -> ids("pollAnswers", "pollId", user(r, true)));
        mRoutes.put("coupons/redeem", this::redeemCoupon);
        mRoutes.put("offers/lead", this::lead);
        mRoutes.put("offers/view", this::viewOffer);
        mRoutes.put("budget/vote", this::budgetVote);
        mRoutes.put("budget/voted", r -> ids("budgetVotes", "projectId", user(r, true)));
        mRoutes.put("reports/create", this::createReport);
        mRoutes.put("view/module", this::viewItem);
        mRoutes.put("rss/get", this::rss);
        mRoutes.put("radio/song", this::song);

        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        Request r = new Request();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data"))
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        else
            parseForm(new String(body, StandardCharsets.UTF_8), r.p);

        int status = 200;
        String answer;
        boolean json = false;
        synchronized (this) {
            Route route = mRoutes.get(ex.getRequestURI().getPath().substring(1));
            if (route == null) {
                status = 404;
                answer = "Nie ma takiej ścieżki";
            } else if (mNextText != null) {
                answer = mNextText;
                mNextText = null;
            } else {
                try {
                    answer = route.answer(r).toString();
                    json = true;
                } catch (ApiError e) {
                    status = e.mStatus;
                    json = status == 200;
                    answer = json ? object("error", true, "msg", e.getMessage()).toString() : e.getMessage();
                } catch (RuntimeException e) {
                    status = 500;
                    answer = e.toString();
                }
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Each part: headers, a blank line, its bytes; the part with a filename is the upload. */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
                    .getBytes(StandardCharsets.ISO_8859_1);
            int name = head.indexOf(" name=\"") + 7;
            if (head.contains("filename=\""))
                r.file = value;
            else if (name > 6)
                r.p.put(head.substring(name, head.indexOf('"', name)), new String(value, StandardCharsets.UTF_8));
        }
    }

    // ---- helpers over the data

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject object(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    /** An answer without error, with these fields. */
    private static JsonObject ok(Object... keyValues) {
        JsonObject o = object(keyValues);
        o.addProperty("error", false);
        return o;
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static void add(JsonObject o, String key, int delta) {
        o.addProperty(key, num(o, key) + delta);
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : array) result.add(e.getAsJsonObject());
        return result;
    }

    /** A top-level list of the data: councils, users, modules, categories, couponCategories, comments. */
    private List<JsonObject> data(String name) {
        return list(mData.getAsJsonArray(name));
    }

    private List<JsonObject> items(String type) {
        return list(mItems.getAsJsonArray(type));
    }

    private static long nextId(List<JsonObject> list) {
        long id = 0;
        for (JsonObject o : list) id = Math.max(id, num(o, "id"));
        return id + 1;
    }

    private List<JsonObject> records(String kind) {
        return mRecords.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private void record(String kind, JsonObject user, Object... keyValues) {
        JsonObject o = object(keyValues);
        if (user != null) o.addProperty("userId", num(user, "id"));
        records(kind).add(o);
    }

    private static JsonObject byId(List<JsonObject> list, long id) {
        for (JsonObject o : list) if (num(o, "id") == id) return o;
        return null;
    }

    private JsonObject find(String type, long id, String missing) throws ApiError {
        JsonObject o = mItems.has(type) ? byId(items(type), id) : null;
        if (o == null) throw new ApiError(missing);
        return o;
    }

    /** The item as the app reads it: without the stand-in's own "_" fields. */
    private static JsonObject out(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!e.getKey().startsWith("_")) copy.add(e.getKey(), e.getValue().deepCopy());
        return copy;
    }

    private static JsonArray outAll(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) array.add(out(o));
        return array;
    }

    /** The user of the call's token; null when the token is optional and not sent. */
    private JsonObject user(Request r, boolean required) throws ApiError {
        String token = r.str("token");
        if (token.isEmpty()) {
            if (required) throw new ApiError("Zaloguj się, aby kontynuować");
            return null;
        }
        Long id = mTokens.get(token);
        JsonObject user = id == null ? null : byId(data("users"), id);
        if (user == null) throw new ApiError("Sesja wygasła, zaloguj się ponownie");
        return user;
    }

    /** The user's ids under key in the records of kind (filled polls, voted projects). */
    private JsonObject ids(String kind, String key, JsonObject user) {
        JsonArray ids = new JsonArray();
        for (JsonObject o : records(kind)) if (num(o, "userId") == num(user, "id")) ids.add(num(o, key));
        return ok("data", ids);
    }

    // ---- unit and users

    private JsonObject unit(Request r) throws ApiError {
        JsonObject unit = mData.getAsJsonObject("unit").deepCopy();
        if (r.num("id") != num(unit, "id")) throw new ApiError("Nieznana jednostka");
        unit.add("councils", mData.get("councils").deepCopy());
        return ok("data", unit);
    }

    private JsonObject userWithEmail(String email) {
        for (JsonObject u : data("users")) if (email.equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    private JsonObject signIn(Request r) throws ApiError {
        JsonObject user = userWithEmail(r.str("email"));
        if (user == null || !r.str("password").equals(str(user, "password")))
            throw new ApiError("Nieprawidłowy e-mail lub hasło");
        String token = UUID.randomUUID().toString();
        mTokens.put(token, num(user, "id"));
        return ok("token", token, "userId", num(user, "id"));
    }

    /** Copies the profile fields sent (a blank password keeps the old one; allow_communication as a boolean). */
    private void setProfile(JsonObject user, Request r) throws ApiError {
        String email = r.str("email");
        if (!email.contains("@")) throw new ApiError("Nieprawidłowy adres e-mail");
        JsonObject other = userWithEmail(email);
        if (other != null && other != user) throw new ApiError("Konto z tym adresem e-mail już istnieje");
        for (String key : PROFILE)
            if (r.p.containsKey(key) && !(key.equals("password") && r.str(key).isEmpty()))
                user.add(key, key.equals("allow_communication") ? new JsonPrimitive(Boolean.parseBoolean(r.str(key)))
                        : new JsonPrimitive(r.str(key)));
    }

    /** The user's profile as the profile calls answer it: the profile fields but the password. */
    private static JsonObject profile(JsonObject user) {
        JsonObject answer = ok();
        for (String key : PROFILE)
            if (!key.equals("password") && user.has(key)) answer.add(key, user.get(key).deepCopy());
        return answer;
    }

    private JsonObject register(Request r) throws ApiError {
        if (r.str("password").length() < 6) throw new ApiError("Hasło musi mieć co najmniej 6 znaków");
        JsonObject user = object("id", nextId(data("users")));
        setProfile(user, r);
        mData.getAsJsonArray("users").add(user);
        return ok("msg", "Konto zostało utworzone");
    }

    private JsonObject updateProfile(Request r) throws ApiError {
        JsonObject user = user(r, true);
        setProfile(user, r);
        return profile(user);
    }

    private JsonObject deleteProfile(Request r) throws ApiError {
        JsonObject user = user(r, true);
        mData.getAsJsonArray("users").remove(user);
        mTokens.values().removeIf(id -> id == num(user, "id"));
        return ok();
    }

    private JsonObject resetPassword(Request r) throws ApiError {
        if (userWithEmail(r.str("email")) == null) throw new ApiError("Nie znaleziono konta z tym adresem e-mail");
        record("resets", null, "email", r.str("email"));
        return ok("msg", "Wysłaliśmy e-mail z instrukcją zmiany hasła");
    }

    private JsonObject registerPush(Request r) throws ApiError {
        JsonObject user = user(r, true);
        if (r.str("fcm_id").isEmpty()) throw new ApiError("Brak identyfikatora powiadomień");
        record("push", user, "fcmId", r.str("fcm_id"), "system", r.str("system"));
        return ok();
    }

    // ---- modules and contents

    /** "TYPE:id" of every item a module lists, in its categories too; a budget's are its projects. */
    private List<String> moduleItems(JsonObject module) {
        List<String> keys = new ArrayList<>();
        String kind = str(module, "childrenType");
        for (String type : mItems.keySet())
            for (JsonObject it : items(type))
                if (type.equals("BUDGETPROJECT") ? num(byId(items("BUDGET"), num(it, "budgetId")), "_module") == num(module, "id")
                        : !type.equals("BUDGET") && num(it, "_module") == num(module, "id")
                        || type.equals("COUPON") && kind.equals("coupons")
                        || type.equals("OFFER") && kind.equals("offers") && flag(it, "display"))
                    keys.add(type + ":" + num(it, "id"));
        return keys;
    }

    /** Modules with their item counts; the counters (in step) count the items not opened on the device. */
    private JsonObject modules(Request r) throws ApiError {
        if (r.num("unit_id") != num(mData.getAsJsonObject("unit"), "id")) throw new ApiError("Nieznana jednostka");
        user(r, false);
        Set<String> seen = mViews.getOrDefault(r.str("device_id"), new HashSet<>());
        JsonArray modules = new JsonArray();
        JsonArray counters = new JsonArray();
        for (JsonObject m : data("modules")) {
            List<String> keys = moduleItems(m);
            JsonObject module = out(m);
            module.addProperty("items", keys.size());
            modules.add(module);
            keys.removeAll(seen);
            counters.add(object("id", num(m, "id"), "items", keys.size()));
        }
        return ok("modules", modules, "counters", counters, "ts", now());
    }

    /** Items placed in the category or any category under it. */
    private int countInCategory(long catId) {
        int count = 0;
        for (String type : mItems.keySet())
            for (JsonObject it : items(type)) if (num(it, "_cat") == catId) count++;
        for (JsonObject c : data("categories"))
            if (num(c, "_cat") == catId) count += countInCategory(num(c, "id"));
        return count;
    }

    /** Offers or coupons of a company (0: any), in a coupon category (0: any), with their company's data. */
    private JsonArray ofCompany(String type, long companyId, long catId) {
        JsonArray array = new JsonArray();
        for (JsonObject it : items(type))
            if ((companyId == 0 || num(it, "companyId") == companyId) && (catId == 0 || num(it, "catId") == catId)) {
                JsonObject o = out(it);
                JsonObject company = byId(items("COMPANY"), num(it, "companyId"));
                o.addProperty("companyName", str(company, "name"));
                o.addProperty("companyAddr", str(company, "addr"));
                array.add(o);
            }
        return array;
    }

    /**
     * A module's (module_id) or category's (cat_id) contents: its categories with their counters,
     * the items placed there, companies with offers, coupons and counters, budgets with projects,
     * coupon categories with coupons, offers. A ts above 0 (the category view call) records the view.
     */
    private JsonObject contents(Request r) throws ApiError {
        user(r, false);
        long catId = r.num("cat_id");
        long moduleId = r.num("module_id");
        JsonObject place = byId(data(catId > 0 ? "categories" : "modules"), catId > 0 ? catId : moduleId);
        if (place == null) throw new ApiError(catId > 0 ? "Nie ma takiej kategorii" : "Nie ma takiego modułu");
        if (catId > 0) moduleId = num(place, "_module");
        if (r.num("ts") > 0) view(r.str("device_id"), "CATEGORY:" + catId);

        JsonArray cats = new JsonArray();
        JsonArray counters = new JsonArray();
        for (JsonObject c : data("categories"))
            if (num(c, "_module") == moduleId && num(c, "_cat") == catId) {
                cats.add(out(c));
                counters.add(object("id", num(c, "id"), "items", countInCategory(num(c, "id"))));
            }
        JsonObject answer = ok("cats", cats, "ts", now());
        answer.add("counters", counters); // the coupon categories' counters join it below
        for (String[] type : ARRAYS) {
            JsonArray array = new JsonArray();
            for (JsonObject it : items(type[0]))
                if (num(it, "_module") == moduleId && num(it, "_cat") == catId) array.add(out(it));
            if (array.size() > 0) answer.add(type[1], array);
        }
        if (answer.has("companies")) {
            JsonArray companyCounters = new JsonArray();
            for (JsonElement e : answer.getAsJsonArray("companies")) {
                JsonObject company = e.getAsJsonObject();
                long id = num(company, "id");
                company.add("coupons", ofCompany("COUPON", id, 0));
                company.add("offers", ofCompany("OFFER", id, 0));
                int shown = 0;
                for (JsonElement o : company.getAsJsonArray("offers")) if (flag(o.getAsJsonObject(), "display")) shown++;
                companyCounters.add(object("id", id, "couponsDisplayAppValue", company.getAsJsonArray("coupons").size(),
                        "docsDisplayAppValue", company.has("docs") ? company.getAsJsonArray("docs").size() : 0,
                        "offersDisplayAppValue", shown));
            }
            answer.add("companyCounters", companyCounters);
        }
        if (answer.has("budgets"))
            for (JsonElement e : answer.getAsJsonArray("budgets")) {
                JsonArray projects = new JsonArray();
                for (JsonObject p : items("BUDGETPROJECT"))
                    if (num(p, "budgetId") == num(e.getAsJsonObject(), "id")) projects.add(out(p));
                e.getAsJsonObject().add("projects", projects);
            }
        String kind = str(place, "childrenType");
        if (kind.equals("coupons")) {
            JsonArray couponCats = new JsonArray();
            for (JsonObject cc : data("couponCategories"))
                if (num(cc, "_module") == moduleId) {
                    JsonObject o = out(cc);
                    o.add("coupons", ofCompany("COUPON", 0, num(cc, "id")));
                    couponCats.add(o);
                    counters.add(object("id", num(cc, "id"), "items", o.getAsJsonArray("coupons").size()));
                }
            answer.add("couponsCategories", couponCats);
        }
        if (kind.equals("offers")) answer.add("offers", ofCompany("OFFER", 0, 0));
        return answer;
    }

    private void view(String deviceId, String key) {
        mViews.computeIfAbsent(deviceId, k -> new HashSet<>()).add(key);
    }

    private JsonObject viewItem(Request r) throws ApiError {
        user(r, false);
        view(r.str("device_id"), r.str("type") + ":" + r.num("id"));
        return ok();
    }

    private JsonObject rss(Request r) throws ApiError {
        JsonObject cat = byId(data("categories"), r.num("cat_id"));
        if (cat == null || !"rss".equals(str(cat, "childrenType"))) throw new ApiError("Nie ma takiej kategorii");
        List<JsonObject> news = new ArrayList<>();
        for (JsonObject n : items("RSS")) if (num(n, "_cat") == r.num("cat_id")) news.add(n);
        news.sort((a, b) -> Long.compare(num(b, "publTs"), num(a, "publTs")));
        return ok("rssnews", outAll(news));
    }

    /** The song playing now: the station's playlist loops from the epoch. */
    private JsonObject song(Request r) throws ApiError {
        JsonArray songs = mData.getAsJsonObject("songs").getAsJsonArray(r.str("radio"));
        if (songs == null) throw new ApiError(404, "Nieznana stacja");
        long total = 0;
        for (JsonObject s : list(songs)) total += num(s, "seconds");
        long now = now();
        long t = now % total;
        for (JsonObject s : list(songs)) {
            if (t < num(s, "seconds"))
                return object("artist", str(s, "artist"), "title", str(s, "title"),
                        "end_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((now - t + num(s, "seconds")) * 1000)));
            t -= num(s, "seconds");
        }
        throw new ApiError(404, "Pusta lista utworów");
    }

    // ---- comments and likes

    private JsonObject comment(Request r) throws ApiError {
        JsonObject c = byId(data("comments"), r.num("id"));
        if (c == null || flag(c, "isDeleted")) throw new ApiError("Nie ma takiego komentarza");
        return c;
    }

    /** The object's comments added (or removed: isDeleted) at or after ts, and the server's ts. */
    private JsonObject comments(Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : data("comments"))
            if (r.str("type").equals(str(c, "_type")) && num(c, "_object") == r.num("id")
                    && num(c, flag(c, "isDeleted") ? "_deleted" : "createdAt") >= r.num("ts")) found.add(c);
        return ok("comments", outAll(found), "ts", now());
    }

    private JsonObject addComment(Request r) throws ApiError {
        JsonObject user = user(r, true);
        JsonObject object = find(r.str("type"), r.num("id"), "Nie ma takiego obiektu");
        if (r.str("comment").isEmpty()) throw new ApiError("Komentarz jest pusty");
        JsonObject c = object("id", nextId(data("comments")), "_type", r.str("type"), "_object", r.num("id"),
                "text", r.str("comment"), "author", r.str("author").isEmpty() ? str(user, "nick") : r.str("author"),
                "userId", num(user, "id"), "createdAt", now(), "likes", 0, "dislikes", 0);
        mData.getAsJsonArray("comments").add(c);
        add(object, "comments", 1);
        return ok("comment", out(c), "ts", now());
    }

    /** One vote per user and object; a changed vote moves from one count to the other. */
    private void vote(JsonObject o, String key, JsonObject user, boolean like) {
        Boolean before = mVotes.computeIfAbsent(key, k -> new HashMap<>()).put(num(user, "id"), like);
        if (before != null && before == like) return;
        if (before != null) add(o, before ? "likes" : "dislikes", -1);
        add(o, like ? "likes" : "dislikes", 1);
    }

    private JsonObject likeComment(Request r) throws ApiError {
        JsonObject user = user(r, true);
        JsonObject c = comment(r);
        vote(c, "COMMENT:" + num(c, "id"), user, r.str("like").equals("true"));
        return ok("comment", out(c), "ts", now());
    }

    private void deleteComment(JsonObject c) {
        c.addProperty("isDeleted", true);
        c.addProperty("_deleted", now());
        JsonObject object = byId(items(str(c, "_type")), num(c, "_object"));
        if (object != null) add(object, "comments", -1);
    }

    /** Reports of distinct users; the third takes the comment down. */
    private JsonObject reportComment(Request r) throws ApiError {
        JsonObject user = user(r, true);
        JsonObject c = comment(r);
        Set<Long> by = mCommentReports.computeIfAbsent(num(c, "id"), k -> new HashSet<>());
        by.add(num(user, "id"));
        if (by.size() >= 3) deleteComment(c);
        return ok("reported", String.valueOf(by.size()));
    }

    private JsonObject removeComment(Request r) throws ApiError {
        JsonObject user = user(r, true);
        JsonObject c = comment(r);
        if (num(c, "userId") != num(user, "id")) throw new ApiError("Możesz usunąć tylko własny komentarz");
        deleteComment(c);
        return ok();
    }

    private JsonObject likeContent(Request r) throws ApiError {
        JsonObject user = user(r, true);
        JsonObject o = find(r.str("type"), r.num("id"), "Nie ma takiego obiektu");
        vote(o, r.str("type") + ":" + r.num("id"), user, r.str("like").equals("true"));
        return ok("likes", num(o, "likes"), "dislikes", num(o, "dislikes"));
    }

    // ---- polls, coupons, offers, budgets, reports

    /** Per question, each answer with the votes the poll's stored answers give it. */
    private JsonObject pollResults(Request r) throws ApiError {
        JsonObject poll = find("POLL", r.num("poll_id"), "Nie ma takiej ankiety");
        JsonArray results = new JsonArray();
        for (JsonObject q : list(poll.getAsJsonArray("questions"))) {
            JsonArray answers = new JsonArray();
            for (JsonElement text : q.getAsJsonArray("answers")) {
                int votes = 0;
                for (JsonObject a : records("pollAnswers"))
                    if (num(a, "pollId") == num(poll, "id")
                            && text.getAsString().equals(str(a.getAsJsonObject("answers"), "" + num(q, "id"))))
                        votes++;
                answers.add(object("text", text.getAsString(), "votes", votes));
            }
            results.add(object("text", str(q, "text"), "answers", answers));
        }
        return ok("answers", results);
    }

    /** answers: JSON of question id to the chosen answer's text, one of the question's answers each. */
    private JsonObject answerPoll(Request r) throws ApiError {
        JsonObject user = user(r, true);
        JsonObject poll = find("POLL", r.num("poll_id"), "Nie ma takiej ankiety");
        if (!flag(poll, "active") || num(poll, "activeTill") < now()) throw new ApiError("Ankieta jest zakończona");
        for (JsonObject a : records("pollAnswers"))
            if (num(a, "pollId") == num(poll, "id") && num(a, "userId") == num(user, "id"))
                throw new ApiError("Ankieta została już wypełniona");
        JsonObject answers;
        try {
            answers = JsonParser.parseString(r.str("answers")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError("Nieprawidłowe odpowiedzi");
        }
        for (JsonObject q : list(poll.getAsJsonArray("questions"))) {
            String chosen = str(answers, "" + num(q, "id"));
            if (chosen == null || !q.getAsJsonArray("answers").contains(new JsonPrimitive(chosen)))
                throw new ApiError("Odpowiedz na wszystkie pytania");
        }
        record("pollAnswers", user, "pollId", num(poll, "id"), "answers", answers);
        return ok();
    }

    private JsonObject redeemCoupon(Request r) throws ApiError {
        JsonObject user = user(r, true);
        JsonObject coupon = find("COUPON", r.num("id"), "Nie ma takiego kuponu");
        if (num(coupon, "validTill") < now()) throw new ApiError("Kupon stracił ważność");
        if (!r.str("pin").equals(str(coupon, "_pin"))) throw new ApiError("Nieprawidłowy PIN");
        record("coupons", user, "couponId", num(coupon, "id"));
        return ok("msg", "Kupon zrealizowany");
    }

    private JsonObject lead(Request r) throws ApiError {
        JsonObject user = user(r, false);
        JsonObject offer = find("OFFER", r.num("id"), "Nie ma takiej oferty");
        if (!flag(offer, "leadGenerate")) throw new ApiError("Ta oferta nie przyjmuje zgłoszeń");
        if (r.str("name").isEmpty() || r.str("email").isEmpty() && r.str("phone").isEmpty())
            throw new ApiError("Podaj imię oraz e-mail lub telefon");
        record("leads", user, "offerId", num(offer, "id"), "name", r.str("name"), "surname", r.str("surname"),
                "email", r.str("email"), "phone", r.str("phone"));
        return ok();
    }

    private JsonObject viewOffer(Request r) throws ApiError {
        JsonObject user = user(r, false);
        record("offerViews", user, "offerId", num(find("OFFER", r.num("id"), "Nie ma takiej oferty"), "id"));
        return ok();
    }

    private JsonObject budgetVote(Request r) throws ApiError {
        JsonObject user = user(r, true);
        JsonObject project = find("BUDGETPROJECT", r.num("project_id"), "Nie ma takiego projektu");
        if (num(project, "budgetId") != r.num("budget_id")) throw new ApiError("Projekt nie należy do tego budżetu");
        JsonObject budget = find("BUDGET", r.num("budget_id"), "Nie ma takiego budżetu");
        if (!flag(budget, "enabled") || num(budget, "status") == 2 || num(budget, "lastsTillTs") < now())
            throw new ApiError("Głosowanie jest zakończone");
        int votes = 0;
        for (JsonObject v : records("budgetVotes"))
            if (num(v, "userId") == num(user, "id") && num(v, "budgetId") == num(budget, "id")) {
                if (num(v, "projectId") == num(project, "id")) throw new ApiError("Już głosowano na ten projekt");
                votes++;
            }
        if (votes >= num(budget, "maxVotes")) throw new ApiError("Wykorzystano limit głosów");
        add(project, "votes", 1);
        record("budgetVotes", user, "budgetId", num(budget, "id"), "projectId", num(project, "id"));
        return ok();
    }

    /** A new report (status 0) in the module's list; the uploaded photo is recorded with it. */
    private JsonObject createReport(Request r) throws ApiError {
        JsonObject user = user(r, true);
        if (byId(data("modules"), r.num("module_id")) == null) throw new ApiError("Nie ma takiego modułu");
        if (r.str("name").isEmpty()) throw new ApiError("Podaj tytuł zgłoszenia");
        if (r.file == null || r.file.length == 0) throw new ApiError("Dołącz zdjęcie");
        long id = nextId(items("REPORT"));
        mItems.getAsJsonArray("REPORT").add(object("id", id, "_module", r.num("module_id"), "name", r.str("name"),
                "descr", r.str("descr"), "address", r.str("address"),
                "author", str(user, "name") + " " + str(user, "surname"), "status", 0, "createdAt", now()));
        record("reports", user, "reportId", id, "file", Base64.getEncoder().encodeToString(r.file));
        return ok();
    }
}
