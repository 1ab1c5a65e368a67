// Stand-in for the servers the app calls (CMS, channel content API, MPX, DPG API, SPT analytics):
// a small HTTP server on this machine answering from the data files in stubs/data. Not the real services.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInServer {

    /** One request as received, for whoever wants to see what the app sent. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> params(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query);
        }
    }

    private static final long DAY_SECONDS = 24 * 60 * 60;

    private final HttpServer server;
    /** The MPX feeds get an address of their own, as the app tells MPX answers by their host. */
    private final HttpServer mpxServer;
    private final File data;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private volatile boolean analyticsDown;

    private StandInServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        mpxServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port == 0 ? 0 : port + 1), 0);
        mpxServer.createContext("/", this::handle);
        mpxServer.start();
    }

    /** Starts a server on the port (0 picks a free one) answering from the data folder. */
    public static StandInServer start(File data, int port) throws IOException {
        return new StandInServer(data, port);
    }

    /** Points the app's settings at this server. */
    public StandInServer configureApp() {
        System.setProperty("app.cms.base", base() + "/web");
        System.setProperty("app.dpg.base", base() + "/dpg/");
        System.setProperty("app.spt.base", base() + "/spt/");
        return this;
    }

    public File data() {
        return data;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String mpxBase() {
        return "http://127.0.0.1:" + mpxServer.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        mpxServer.stop(0);
    }

    public List<Request> requests() {
        return requests;
    }

    /** While down, the analytics API answers 503, so the app keeps its calls for later. */
    public void setAnalyticsDown(boolean down) {
        analyticsDown = down;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        StandInServer server = start(data, port);
        System.out.println("Stand-in server at " + server.base() + " serving " + data.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), path, query, headers, body);
        requests.add(request);
        Response response;
        try {
            response = answer(request);
        } catch (RuntimeException e) {
            response = new Response(500, "{\"message\":\"" + e + "\"}", "application/json");
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", response.type + "; charset=utf-8");
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Response {
        final int status;
        final String body;
        final String type;

        Response(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private Response json(Object value) {
        return new Response(200, value instanceof String ? (String) value : new Gson().toJson(value), "application/json");
    }

    private static Response status(int status) {
        return new Response(status, "", "text/plain");
    }

    private Response answer(Request request) {
        String[] parts = request.path.replaceFirst("^/", "").split("/");
        switch (parts[0]) {
            case "web":
                return cms(request, parts.length > 3 ? parts[3] : "");
            case "api":
                return content(request, parts);
            case "mpx":
                return mpx(request, parts);
            case "smil":
                return smil(parts[parts.length - 1]);
            case "dpg":
                return dpg(request, parts);
            case "pages":
                return file("pages/" + parts[1]).isFile() ? new Response(200, read("pages/" + parts[1]), "text/html") : status(404);
            case "spt":
                return analyticsDown ? status(503) : spt(request, parts.length > 1 ? parts[1] : "");
            default:
                return status(404);
        }
    }

    // SPT analytics: POST /spt/<call> with a JSON body; the answer names what was recorded.

    private Response spt(Request request, String call) {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject answer = new JsonObject();
        switch (call) {
            case "session":
                answer.add("session_id", body.get("session_id"));
                break;
            case "app-interaction":
                int recorded = 0;
                for (Request earlier : requests) {
                    recorded += earlier.path.equals(request.path) ? 1 : 0;
                }
                answer.addProperty("app_interaction_id", recorded);
                break;
            case "installation":
                answer.add("installation_id", body.get("installation_id"));
                break;
            default:
                break;
        }
        answer.addProperty("success", true);
        return json(answer.toString());
    }

    // CMS: /web/api/2.0/<name>

    private Response cms(Request request, String name) {
        switch (name) {
            case "app-version":
            case "countries-list":
                return json(read(name + ".json"));
            case "instance": {
                String country = request.param("country");
                File file = file("instance/" + String.valueOf(country).toLowerCase(Locale.ROOT) + ".json");
                return file.isFile() ? json(read(file)) : new Response(400, "{\"message\":\"No instance\",\"code\":1}", "application/json");
            }
            case "tvshow":
                return tvShows(request);
            case "collection":
                return collection(request);
            case "schedule":
            case "fav-schedules":
                return schedule(request, name.equals("fav-schedules"));
            default:
                return status(404);
        }
    }

    private Response tvShows(Request request) {
        String term = decodeBase64(request.param("term"));
        List<String> genres = new ArrayList<>();
        for (String genre : request.params("genres[]")) {
            genres.add(decodeBase64(genre));
        }
        JsonArray shows = new JsonArray();
        for (JsonObject item : items(request.param("channel"))) {
            String type = item.get("type").getAsString();
            if (!type.equals("movie") && !type.equals("series")) {
                continue;
            }
            String title = item.get("title").getAsString();
            if (term != null && !title.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (!genres.isEmpty() && Collections.disjoint(genres, strings(item.get("genres")))) {
                continue;
            }
            JsonObject show = new JsonObject();
            show.addProperty("uri", item.get("uri").getAsString());
            show.addProperty("title", title);
            show.add("thumbnailURL", primaryImage(item));
            show.add("description", item.get("shortDescription"));
            shows.add(show);
        }
        List<JsonElement> sorted = new ArrayList<>();
        shows.forEach(sorted::add);
        sorted.sort(Comparator.comparing(show -> show.getAsJsonObject().get("title").getAsString()));
        JsonObject result = new JsonObject();
        result.addProperty("lastModified", "0");
        JsonArray list = new JsonArray();
        sorted.forEach(list::add);
        result.add("showList", list);
        return json(result);
    }

    private Response collection(Request request) {
        String id = request.param("collection_id");
        for (JsonObject item : items(request.param("channel_id"))) {
            if (item.get("id").getAsString().equals(id) && item.get("type").getAsString().startsWith("video_")) {
                JsonObject collection = item.deepCopy();
                JsonArray videos = new JsonArray();
                for (JsonElement videoId : item.getAsJsonArray("videoIds")) {
                    JsonObject video = find(request.param("channel_id"), videoId.getAsString());
                    if (video != null) {
                        videos.add(video);
                    }
                }
                collection.add("videos", videos);
                return json(collection);
            }
        }
        return status(404);
    }

    /**
     * Programmes from schedule/<channel>.json placed on the requested day: each has a "start" as
     * minutes after midnight (UTC) and a "runtime" in minutes; the day's items come in time order.
     * The favourites (fav-schedules, which names no user) are the programmes marked "favourite"
     * in the data, over the coming week. A programme's broadcasts (program_id) are those of the
     * coming week that have not ended yet.
     */
    private Response schedule(Request request, boolean favourites) {
        long now = System.currentTimeMillis() / 1000;
        long today = now - now % DAY_SECONDS;
        String programId = request.param("program_id");
        JsonArray items = new JsonArray();
        for (String channel : request.param("channel").split(",")) {
            JsonArray programmes = readArray("schedule/" + channel + ".json");
            if (programmes == null) {
                continue;
            }
            List<Long> days = new ArrayList<>();
            if (request.param("day") != null) {
                long day = Long.parseLong(request.param("day"));
                days.add(day - day % DAY_SECONDS);
            } else {
                for (int i = 0; i < 7; i++) {
                    days.add(today + i * DAY_SECONDS);
                }
            }
            for (long day : days) {
                for (JsonElement element : programmes) {
                    JsonObject programme = element.getAsJsonObject().deepCopy();
                    long start = day + programme.get("start").getAsLong() * 60;
                    long end = start + programme.get("runtime").getAsLong() * 60;
                    // A programme's broadcasts: the running and the coming ones.
                    if (programId != null && (!programId.equals(programme.get("programId").getAsString()) || end <= now)) {
                        continue;
                    }
                    if (favourites && !programme.has("favourite")) {
                        continue;
                    }
                    if ("true".equals(request.param("now_playing")) && (day != today || now < start || now >= end)) {
                        continue;
                    }
                    programme.addProperty("id", programme.get("id").getAsLong() * 100 + (day - today) / DAY_SECONDS);
                    programme.addProperty("scheduleTime", start);
                    programme.addProperty("channelId", Long.parseLong(channel));
                    programme.addProperty("uri", replaceBase(programme.get("uri").getAsString()));
                    programme.remove("start");
                    programme.remove("favourite");
                    items.add(programme);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("lastModified", String.valueOf(now));
        List<JsonElement> sorted = new ArrayList<>();
        items.forEach(sorted::add);
        sorted.sort(Comparator.comparingLong(item -> item.getAsJsonObject().get("scheduleTime").getAsLong()));
        JsonArray list = new JsonArray();
        sorted.forEach(list::add);
        result.add("items", list);
        return json(result);
    }

    // Content API: /api/<channel>/content.json and /api/<channel>/content/<id>[.json]

    private Response content(Request request, String[] parts) {
        if (parts.length < 3) {
            return status(404);
        }
        String channel = parts[1];
        if (parts.length == 3 && parts[2].equals("content.json")) {
            return contentList(request, channel);
        }
        JsonObject item = parts.length == 4 ? find(channel, parts[3].replaceFirst("\\.json$", "")) : null;
        return item == null ? status(404) : json(item);
    }

    private Response contentList(Request request, String channel) {
        List<String> types = new ArrayList<>(request.params("types[]"));
        if (request.param("type") != null) {
            types.add(request.param("type"));
        }
        List<String> terms = new ArrayList<>(request.params("terms[]"));
        if (request.param("term") != null && !request.param("term").isEmpty()) {
            terms.add(request.param("term"));
        }
        List<String> excluded = new ArrayList<>(request.params("terms_exclude[]"));
        if (request.param("terms_exclude") != null) {
            excluded.add(request.param("terms_exclude"));
        }
        String search = request.param("search");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject item : items(channel)) {
            List<String> itemTerms = strings(item.get("tags"));
            itemTerms.addAll(strings(item.get("videoType")));
            if (!types.isEmpty() && !types.contains(item.get("type").getAsString())) {
                continue;
            }
            if (!terms.isEmpty() && Collections.disjoint(terms, itemTerms)) {
                continue;
            }
            if (!Collections.disjoint(excluded, itemTerms)) {
                continue;
            }
            if (search != null && !item.get("title").getAsString().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) {
                continue;
            }
            matches.add(item);
        }
        String sort = request.param("sort") == null ? "created" : request.param("sort");
        Comparator<JsonObject> order = sort.equals("title")
                ? Comparator.comparing(item -> item.get("title").getAsString())
                : Comparator.comparingLong(item -> item.get(sort.equals("nid") ? "id" : "created").getAsLong());
        if ("DESC".equalsIgnoreCase(request.param("sort_order"))) {
            order = order.reversed();
        }
        matches.sort(order);
        int limit = request.param("limit") == null ? 50 : Integer.parseInt(request.params("limit").get(request.params("limit").size() - 1));
        int page = request.param("page") == null ? 0 : Integer.parseInt(request.param("page"));
        int pages = (matches.size() + limit - 1) / limit;
        JsonArray result = new JsonArray();
        JsonObject meta = new JsonObject();
        meta.addProperty("count", matches.size());
        meta.addProperty("pages", pages);
        meta.addProperty("itemsPerPage", limit);
        meta.addProperty("currentPage", page);
        result.add(meta);
        for (int i = page * limit; i < Math.min(matches.size(), (page + 1) * limit); i++) {
            result.add(matches.get(i));
        }
        return json(result);
    }

    // MPX: /mpx/<feed>/<mpxId>?form=json needs the Api-Key header; /smil/<id> gives the stream.

    private Response mpx(Request request, String[] parts) {
        if (request.headers.get("api-key") == null) {
            return status(403);
        }
        JsonArray media = readArray("mpx.json");
        String id = parts[parts.length - 1];
        for (JsonElement element : media) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("mpxId").getAsString().equals(id)) {
                JsonObject answer = item.deepCopy();
                answer.remove("mpxId");
                answer.remove("geoBlocked");
                return json(answer);
            }
        }
        return json("{\"error\":\"true\"}");
    }

    private Response smil(String id) {
        for (JsonElement element : readArray("mpx.json")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("mpxId").getAsString().equals(id)) {
                String body = item.has("geoBlocked") && item.get("geoBlocked").getAsBoolean()
                        ? "<smil><body><ref src=\"GeoLocationBlocked\" title=\"GeoLocationBlocked\"/></body></smil>"
                        : "<smil><body><seq><video src=\"" + base() + "/hls/" + id + ".m3u8\"/></seq></body></smil>";
                return new Response(200, body, "application/smil+xml");
            }
        }
        return status(404);
    }

    // DPG: /dpg/partner.json, /dpg/parent.json, /dpg/geo/country, /dpg/details/media/<id>/<geo>;
    // geo and details answer only the tenant and partner of partner.json, details only with its key.

    private Response dpg(Request request, String[] parts) {
        JsonObject player = JsonParser.parseString(read("dpg/partner.json")).getAsJsonObject().getAsJsonObject("playerInstance");
        boolean partner = player.get("tenantId").getAsString().equals(request.param("tenantId"))
                && player.get("partnerId").getAsString().equals(request.param("partnerId"));
        switch (parts[1]) {
            case "partner.json":
            case "parent.json":
                return json(read("dpg/" + parts[1]));
            case "geo":
                return partner ? json(read("dpg/geo.json")) : status(401);
            case "details": {
                if (!partner || !player.get("partnerKey").getAsString().equals(request.headers.get("authorization"))) {
                    return status(401);
                }
                String mediaId = parts[3];
                String geo = parts[4];
                for (JsonElement element : readArray("dpg/media.json")) {
                    JsonObject item = element.getAsJsonObject();
                    if (item.get("ID").getAsString().equals(mediaId)) {
                        if (!strings(item.get("countries")).contains(geo)) {
                            return new Response(403, "{\"status\":{\"messageCode\":\"403\",\"message\":\"Geo blocked\"}}", "application/json");
                        }
                        JsonObject result = item.deepCopy();
                        result.remove("countries");
                        return json(result);
                    }
                }
                return status(404);
            }
            default:
                return status(404);
        }
    }

    // Data

    private File file(String name) {
        return new File(data, name);
    }

    private String read(String name) {
        return read(file(name));
    }

    private String read(File file) {
        try {
            return replaceBase(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Data files name this server as {base}, and its MPX address as {mpxbase}. */
    private String replaceBase(String text) {
        return text.replace("{mpxbase}", mpxBase()).replace("{base}", base());
    }

    private JsonArray readArray(String name) {
        File file = file(name);
        return file.isFile() ? JsonParser.parseString(read(file)).getAsJsonArray() : null;
    }

    private List<JsonObject> items(String channel) {
        List<JsonObject> items = new ArrayList<>();
        JsonArray array = readArray("content/" + channel + ".json");
        if (array != null) {
            for (JsonElement element : array) {
                items.add(element.getAsJsonObject());
            }
        }
        return items;
    }

    private JsonObject find(String channel, String id) {
        for (JsonObject item : items(channel)) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static JsonElement primaryImage(JsonObject item) {
        JsonObject images = item.getAsJsonObject("images");
        return images != null && images.has("primary") ? images.getAsJsonObject("primary").get("uri") : null;
    }

    private static List<String> strings(JsonElement element) {
        List<String> values = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            element.getAsJsonArray().forEach(value -> values.add(value.getAsString()));
        } else if (element != null && element.isJsonPrimitive()) {
            values.add(element.getAsString());
        }
        return values;
    }

    private static String decodeBase64(String value) {
        return value == null ? null
                : new String(java.util.Base64.getUrlDecoder().decode(value.trim()), StandardCharsets.UTF_8);
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
