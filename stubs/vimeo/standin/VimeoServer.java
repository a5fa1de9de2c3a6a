// Stand-in for Vimeo's servers, which can't be had here: the API v3 (categories, video and user
// search, a category's, a user's and related videos, comments), the player's config and the
// stream and picture files. It serves on 127.0.0.1 and computes each answer from data.json
// beside it; the app reaches it through the "vimeo.server" setting (api/BaseApiClient.host).
package vimeo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class VimeoServer implements HttpHandler {

    private static final int[] PICTURE_WIDTHS = { 100, 200, 295, 640 };

    private final HttpServer server;
    private final String url;
    private final List<JSONObject> categories = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> videos = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();

    private VimeoServer() throws IOException, JSONException {
        JSONObject data;
        try (InputStream in = VimeoServer.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        addAll(categories, data.getJSONArray("categories"));
        addAll(users, data.getJSONArray("users"));
        addAll(videos, data.getJSONArray("videos"));
        addAll(comments, data.getJSONArray("comments"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static VimeoServer start() throws IOException, JSONException {
        return new VimeoServer();
    }

    /** What the "vimeo.server" setting is set to. */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    /**
     * Vimeo's API answers only requests that carry an access token and treats HTTP methods
     * differently. This handler reads neither the headers nor the method, so any request to a path
     * gets the same answer, and Vimeo's fields parameter, which trims responses, is ignored.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            Matcher m;
            if ((m = match("/video/(\\d+)/config", path)) != null) {
                JSONObject video = find(videos, "id", m.group(1));
                if (video == null) {
                    send(exchange, 404, new JSONObject().put("message", "Video not found"));
                } else {
                    send(exchange, 200, config(video));
                }
            } else if ((m = match("/stream/(\\d+)/(\\d+)p\\.mp4", path)) != null) {
                sendStream(exchange, stream(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
            } else if ((m = match("/pictures/([\\w-]+)_(\\d+)\\.png", path)) != null) {
                sendBytes(exchange, "image/png", picture(m.group(1), Integer.parseInt(m.group(2))));
            } else if (path.equals("/categories")) {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject c : categories) {
                    out.add(new JSONObject().put("uri", "/categories/" + c.getString("id"))
                            .put("name", c.getString("name")).put("pictures", pictures("category-" + c.getString("id"))));
                }
                send(exchange, 200, page(out, params));
            } else if ((m = match("/categories/([\\w-]+)/videos", path)) != null) {
                sendVideos(exchange, filter(videos, "category", m.group(1)), params);
            } else if ((m = match("/users/(\\d+)/videos", path)) != null) {
                sendVideos(exchange, filter(videos, "user", m.group(1)), params);
            } else if ((m = match("/videos/(\\d+)/videos", path)) != null) {
                JSONObject video = find(videos, "id", m.group(1));
                List<JSONObject> related = new ArrayList<>();
                for (JSONObject v : videos) {
                    if (video != null && v != video && v.getString("category").equals(video.getString("category"))) {
                        related.add(v);
                    }
                }
                sendVideos(exchange, related, params);
            } else if ((m = match("/videos/(\\d+)/comments", path)) != null) {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject c : filter(comments, "video", m.group(1))) {
                    out.add(new JSONObject().put("uri", "/videos/" + m.group(1) + "/comments/" + c.getInt("id"))
                            .put("link", url + "/" + m.group(1) + "#comment_" + c.getInt("id"))
                            .put("text", c.getString("text")).put("created_on", c.getString("created"))
                            .put("user", user(find(users, "id", c.getString("user")))));
                }
                send(exchange, 200, page(out, params), out.size(), params);
            } else if (path.equals("/videos")) {
                sendVideos(exchange, search(videos, params.get("query")), params);
            } else if (path.equals("/users")) {
                List<JSONObject> found = sort(search(users, params.get("query")), params.get("sort"), true);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject u : found) {
                    out.add(user(u));
                }
                send(exchange, 200, page(out, params), out.size(), params);
            } else {
                send(exchange, 404, new JSONObject().put("error", "The requested page couldn't be found."));
            }
        } catch (JSONException e) {
            send(exchange, 500, "{\"error\":\"" + e.getMessage() + "\"}");
        } finally {
            exchange.close();
        }
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) throws JSONException {
        List<JSONObject> found = filter(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JSONObject> filter(List<JSONObject> list, String key, String value) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : list) {
            if (item.getString(key).equals(value)) {
                out.add(item);
            }
        }
        return out;
    }

    /** Items whose name holds the query, in any case. */
    private static List<JSONObject> search(List<JSONObject> list, String query) throws JSONException {
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : list) {
            if (item.getString("name").toLowerCase(Locale.ROOT).contains(q)) {
                out.add(item);
            }
        }
        return out;
    }

    /**
     * Vimeo's sorts, highest first: plays, likes, date; "relevant" and none keep the data's order.
     * A user's plays and likes are those of the user's videos.
     */
    private List<JSONObject> sort(List<JSONObject> list, String sort, boolean areUsers) {
        // Vimeo also takes a direction parameter and sorts such as alphabetical or duration. Here
        // direction is ignored, so results always come highest first, and those other sorts keep
        // the data's order.
        List<JSONObject> out = new ArrayList<>(list);
        if ("plays".equals(sort) || "likes".equals(sort)) {
            final Map<JSONObject, Integer> score = new HashMap<>();
            for (JSONObject item : out) {
                int total = item.optInt(sort);
                if (areUsers) {
                    for (JSONObject v : videos) {
                        total += v.optInt("user") == item.optInt("id") ? v.optInt(sort) : 0;
                    }
                }
                score.put(item, total);
            }
            out.sort(Comparator.comparing((JSONObject item) -> score.get(item)).reversed());
        } else if ("date".equals(sort)) {
            out.sort(Comparator.comparing((JSONObject item) -> item.optString("created")).reversed());
        }
        return out;
    }

    private void sendVideos(HttpExchange exchange, List<JSONObject> list, Map<String, String> params)
            throws IOException, JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : sort(list, params.get("sort"), false)) {
            out.add(video(v));
        }
        send(exchange, 200, page(out, params), out.size(), params);
    }

    private static int number(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One page of the list, as Vimeo pages: page from 1, per_page 25 unless asked. */
    private static JSONObject page(List<JSONObject> list, Map<String, String> params) throws JSONException {
        int page = number(params, "page", 1);
        // Vimeo caps per_page at 100; no cap is applied here, so a larger number is served as
        // asked.
        int perPage = number(params, "per_page", 25);
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(list.size(), page * perPage); i++) {
            data.put(list.get(i));
        }
        return new JSONObject().put("total", list.size()).put("page", page).put("per_page", perPage).put("data", data);
    }

    /** A page past the last answers 400, as Vimeo does. */
    private static void send(HttpExchange exchange, int status, JSONObject page, int total, Map<String, String> params)
            throws IOException, JSONException {
        int first = (number(params, "page", 1) - 1) * number(params, "per_page", 25);
        if (first < 0 || (first > 0 && first >= total)) {
            send(exchange, 400, new JSONObject().put("error", "Page is out of bounds. Total results: " + total));
        } else {
            send(exchange, status, page);
        }
    }

    private JSONObject video(JSONObject v) throws JSONException {
        String id = v.getString("id");
        JSONObject connections = new JSONObject()
                .put("likes", new JSONObject().put("total", v.getInt("likes")))
                .put("comments", new JSONObject().put("total", filter(comments, "video", id).size()));
        return new JSONObject().put("uri", "/videos/" + id).put("name", v.getString("name"))
                .put("link", url + "/" + id).put("duration", v.getInt("duration"))
                .put("created_time", v.getString("created"))
                .put("stats", new JSONObject().put("plays", v.getInt("plays")))
                .put("metadata", new JSONObject().put("connections", connections))
                .put("user", user(find(users, "id", v.getString("user"))))
                .put("pictures", pictures("video-" + id));
    }

    private JSONObject user(JSONObject u) throws JSONException {
        return new JSONObject().put("uri", "/users/" + u.getInt("id")).put("name", u.getString("name"))
                .put("created_time", u.getString("created")).put("pictures", pictures("user-" + u.getInt("id")));
    }

    private JSONObject pictures(String name) throws JSONException {
        JSONArray sizes = new JSONArray();
        for (int width : PICTURE_WIDTHS) {
            sizes.put(new JSONObject().put("width", width).put("height", width * 9 / 16)
                    .put("link", url + "/pictures/" + name + "_" + width + ".png"));
        }
        return new JSONObject().put("sizes", sizes);
    }

    private JSONObject config(JSONObject v) throws JSONException {
        JSONArray progressive = new JSONArray();
        for (int quality : new int[] { 720, 360, 270 }) {
            progressive.put(new JSONObject().put("quality", quality + "p")
                    .put("url", url + "/stream/" + v.getInt("id") + "/" + quality + "p.mp4"));
        }
        return new JSONObject()
                .put("video", new JSONObject().put("duration", v.getInt("duration")).put("title", v.getString("name")))
                .put("request", new JSONObject().put("files", new JSONObject().put("progressive", progressive)));
    }

    /** A stream's bytes: 1 KB for each line of its quality, the same on each request. */
    private static byte[] stream(int id, int quality) {
        // These bytes follow a counting pattern and are not a playable MP4, unlike Vimeo's files,
        // so a test can check which stream the player reads but not what it shows.
        byte[] bytes = new byte[quality * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (id * 31 + i);
        }
        return bytes;
    }

    /** A picture in one colour, picked by its name, width wide and 16:9. */
    private static byte[] picture(String name, int width) throws IOException {
        // Unlike Vimeo's thumbnails, each picture is one flat colour with no content, and the
        // colour is the same for a given name at every width.
        BufferedImage image = new BufferedImage(width, width * 9 / 16, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((float) (Math.floorMod(name.hashCode(), 997) * 0.618034 % 1), 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A stream comes in 32 KB pieces, 20 ms apart, as over a network. */
    private static void sendStream(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < body.length; i += 32 * 1024) {
                out.write(body, i, Math.min(32 * 1024, body.length - i));
                out.flush();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void sendBytes(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
