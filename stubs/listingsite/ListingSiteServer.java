/*
 * Stand-in for the listing site's server (www.listing-site.example and www.housing-map.example),
 * which cannot be had here. It answers the app's requests from the data in site-data.json beside
 * it. The app's URLs stay as they are: point the JVM's http.proxyHost / http.proxyPort at this
 * server, which answers by the request's path.
 *
 * Run: java -cp <classpath> listingsite.ListingSiteServer [port] [data file]
 */
package listingsite;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListingSiteServer {

    public static final Path DEFAULT_DATA = Paths.get("stubs/listingsite/site-data.json");

    private final JsonObject data;
    private HttpServer server;

    public ListingSiteServer(JsonObject data) {
        this.data = data;
    }

    public static JsonObject load(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /** Starts on 127.0.0.1 at port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path file = args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA;
        new ListingSiteServer(load(file)).start(port);
        System.out.println("listing site stand-in on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/m/index.asp":
                    json(exchange, communities(params));
                    break;
                case "/xiaoqutongji20151008.asp":
                    json(exchange, districts());
                    break;
                case "/m/version.asp":
                    json(exchange, version(exchange));
                    break;
                case "/wap/appyn.asp":
                    JsonElement orders = data.getAsJsonObject("orders").get(params.get("username"));
                    send(exchange, 200, "text/plain", String.valueOf(orders == null ? 0 : orders.getAsInt()));
                    break;
                case "/appajax.asp":
                    json(exchange, houses(params, Integer.parseInt(params.get("xid"))));
                    break;
                case "/wap/appindex.asp":
                    json(exchange, page(params));
                    break;
                default:
                    if (path.equals(apkPath())) {
                        apk(exchange);
                    } else {
                        send(exchange, 404, "text/plain", "not found: " + path);
                    }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    /** The communities with listings of the asked kind that match; num is their matching count. */
    private JsonObject communities(Map<String, String> params) {
        Map<Integer, JsonObject> found = new LinkedHashMap<>();
        for (JsonObject house : matching(params)) {
            JsonObject community = community(house.get("community").getAsInt());
            JsonObject point = found.computeIfAbsent(community.get("id").getAsInt(), id -> {
                JsonObject p = new JsonObject();
                for (String key : new String[] {"id", "name", "lat", "lon"}) {
                    p.add(key, community.get(key));
                }
                p.addProperty("num", 0);
                return p;
            });
            point.addProperty("num", point.get("num").getAsInt() + 1);
        }
        JsonArray points = new JsonArray();
        found.values().forEach(points::add);
        return answer(points);
    }

    /** One entry per district and kind (type 1 sale, 2 rent), num its listing count. */
    private JsonObject districts() {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("districts")) {
            JsonObject district = e.getAsJsonObject();
            for (String kind : new String[] {"sale", "rent"}) {
                int num = 0;
                for (JsonElement h : data.getAsJsonArray("listings")) {
                    JsonObject house = h.getAsJsonObject();
                    if (house.get("kind").getAsString().equals(kind) && community(house.get("community")
                            .getAsInt()).get("district").equals(district.get("name"))) {
                        num++;
                    }
                }
                JsonObject point = district.deepCopy();
                point.addProperty("num", num);
                point.addProperty("type", kind.equals("sale") ? 1 : 2);
                result.add(point);
            }
        }
        return answer(result);
    }

    private JsonObject version(HttpExchange exchange) {
        JsonObject result = new JsonObject();
        result.add("data", data.getAsJsonObject("version").get("name"));
        result.addProperty("info", "http://" + exchange.getRequestHeaders().getFirst("Host") + apkPath());
        return result;
    }

    private String apkPath() {
        return "/m/download/fangyouyou-" + data.getAsJsonObject("version").get("name").getAsString() + ".apk";
    }

    /** The apk's bytes, honouring "Range: bytes=N-". */
    private void apk(HttpExchange exchange) throws IOException {
        int size = data.getAsJsonObject("version").get("apkSize").getAsInt();
        byte[] apk = new byte[size];
        for (int i = 0; i < size; i++) {
            apk[i] = (byte) (i * 31 + 7);
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= size) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, size - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(apk, from, size - from);
        }
    }

    /** A community's listings of the asked kind that match. */
    private JsonObject houses(Map<String, String> params, int communityId) {
        JsonArray result = new JsonArray();
        for (JsonObject house : matching(params)) {
            if (house.get("community").getAsInt() == communityId) {
                result.add(houseInfo(house));
            }
        }
        return answer(result);
    }

    /** One page of the matching listings, in the asked order (sort 1: price up, 2: price down). */
    private JsonObject page(Map<String, String> params) {
        List<JsonObject> found = matching(params);
        String sort = params.getOrDefault("sort", "0");
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(h -> h.get("price").getAsDouble());
        if (sort.equals("1")) {
            found.sort(byPrice);
        } else if (sort.equals("2")) {
            found.sort(byPrice.reversed());
        }
        int size = Integer.parseInt(params.getOrDefault("page_size", "10"));
        int from = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * size;
        JsonArray result = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, found.size()); i++) {
            result.add(houseInfo(found.get(i)));
        }
        return answer(result);
    }

    /**
     * Listings of kind cid (1 sale, 2 rent) whose community name contains name or kw and that fall
     * in the ranges the filters pick: type (-1 none, else the room range index + 8), area and
     * zu_money / ershou_money (an index into that kind's ranges, 0 none).
     */
    private List<JsonObject> matching(Map<String, String> params) {
        String kind = "1".equals(params.get("cid")) ? "sale" : "rent";
        String name = params.containsKey("name") ? params.get("name") : params.get("kw");
        int type = Integer.parseInt(params.getOrDefault("type", "-1"));
        int area = Integer.parseInt(params.getOrDefault("area", "0"));
        int price = Integer.parseInt(params.getOrDefault(kind.equals("rent") ? "zu_money" : "ershou_money", "0"));
        JsonObject bounds = data.getAsJsonObject("bounds");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("listings")) {
            JsonObject house = e.getAsJsonObject();
            int rooms = Integer.parseInt(house.get("type").getAsString().replaceAll("^(\\d+).*", "$1"));
            if (house.get("kind").getAsString().equals(kind)
                    && (name == null || community(house.get("community").getAsInt()).get("name").getAsString().contains(name))
                    && (type < 8 || within(bounds.getAsJsonArray("rooms"), type - 7, rooms))
                    && within(bounds.getAsJsonArray(kind + "Area"), area, house.get("area").getAsDouble())
                    && within(bounds.getAsJsonArray(kind + "Price"), price, house.get("price").getAsDouble())) {
                found.add(house);
            }
        }
        return found;
    }

    /** Index 0 is no limit; index i is the range bounds[i - 1], lower bound included. */
    private static boolean within(JsonArray bounds, int index, double value) {
        if (index == 0) {
            return true;
        }
        JsonArray range = bounds.get(index - 1).getAsJsonArray();
        return value >= range.get(0).getAsDouble() && value < range.get(1).getAsDouble();
    }

    private JsonObject community(int id) {
        for (JsonElement e : data.getAsJsonArray("communities")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no community " + id);
    }

    private JsonObject houseInfo(JsonObject house) {
        boolean rent = house.get("kind").getAsString().equals("rent");
        JsonObject info = new JsonObject();
        for (String key : new String[] {"id", "pic", "type", "area", "floor", "time", "has_video"}) {
            info.add(key, house.get(key));
        }
        info.add("name", community(house.get("community").getAsInt()).get("name"));
        info.addProperty("zufang_price", rent ? house.get("price").getAsDouble() : 0);
        info.addProperty("ershou_sprice", rent ? 0 : house.get("price").getAsDouble());
        return info;
    }

    /** The app's usual answer: state -1 with no data when nothing matched. */
    private static JsonObject answer(JsonArray items) {
        JsonObject result = new JsonObject();
        result.addProperty("state", items.size() == 0 ? -1 : 1);
        result.add("data", items);
        return result;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String form : new String[] {query, body}) {
            if (form == null || form.isEmpty()) {
                continue;
            }
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void json(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body));
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
