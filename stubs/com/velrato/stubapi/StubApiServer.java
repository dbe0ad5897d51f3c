/*
 * Stands in for the Velrato backend API (the routes of com.velrato.server.VelratoEndpoints, paths in
 * ServerUrls): a small HTTP server on 127.0.0.1 serving the catalogue in catalogue.json, with users
 * known from the bearer token, per-user saved videos and carts, paging and the error statuses the
 * app branches on. Run alone: java com.velrato.stubapi.StubApiServer [port] (default 8080).
 */
package com.velrato.stubapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StubApiServer {

    static final String BASE_PATH = "/v1/staging/";
    static final int PAGE_SIZE = 5;
    /** An 8x8 solid PNG served for every media/...png thumbnail and product image. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOwyluKFTEMLQkAbOhTQXe1MRkAAAAASUVORK5CYII=");

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject catalogue;
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, JsonObject> products = new HashMap<>();
    /** Users by email. */
    private final Map<String, JsonObject> users = new HashMap<>();
    /** Saved video ids by user email, in the order saved. */
    private final Map<String, Set<String>> savedVideos = new HashMap<>();
    /** One open cart per user email. */
    private final Map<String, Cart> carts = new HashMap<>();
    /** Issued early-access tokens and the email each was issued to. */
    private final Map<String, String> earlyAccessTokens = new HashMap<>();
    private int nextId = 1;
    /** Status of the reply being built; routes that create something set 201. */
    private int status;

    /** A cart line: product, variant (null when the product has none) and quantity. */
    private static class Line {
        String id;
        JsonObject product;
        JsonObject variant;
        int quantity;
    }

    private static class Cart {
        String id;
        String created;
        String updated;
        final List<Line> lines = new ArrayList<>();
    }

    /** Thrown by a route to answer with a status and a {"message": ...} body. */
    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubApiServer(HttpServer server) throws IOException {
        this.server = server;
        try (InputStream in = StubApiServer.class.getResourceAsStream("/com/velrato/stubapi/catalogue.json")) {
            if (in == null) {
                throw new IOException("catalogue.json is not on the class path");
            }
            catalogue = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : catalogue.getAsJsonArray("videos")) {
            videos.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : catalogue.getAsJsonArray("products")) {
            products.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : catalogue.getAsJsonArray("users")) {
            users.put(str(e.getAsJsonObject(), "email").toLowerCase(), e.getAsJsonObject().deepCopy());
        }
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StubApiServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubApiServer stub = new StubApiServer(httpServer);
        httpServer.start();
        return stub;
    }

    /** The API base URL, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubApiServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stub.baseUrl());
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        status = 200;
        JsonElement body;
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            if (!rawPath.startsWith(BASE_PATH)) {
                throw new ApiError(404, "Not found");
            }
            // The path is decoded before it is split, and a query sent percent-encoded into the
            // path is read as the query.
            String path = decode(rawPath.substring(BASE_PATH.length()));
            String query = ex.getRequestURI().getRawQuery();
            int q = path.indexOf('?');
            if (q >= 0) {
                query = path.substring(q + 1) + (query == null ? "" : "&" + query);
                path = path.substring(0, q);
            }
            if (path.startsWith("media/")) {
                sendMedia(ex, path);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host + BASE_PATH;
            body = route(ex.getRequestMethod(), path.split("/", -1), params(query), ex, base);
            if (body == null) {
                send(ex, 204, null);
                return;
            }
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("status", e.status);
            error.addProperty("message", e.getMessage());
            body = error;
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("status", 400);
            error.addProperty("message", "Bad request: " + e);
            body = error;
        }
        send(ex, status, gson.toJson(body));
    }

    private JsonElement route(String method, String[] s, Map<String, String> query, HttpExchange ex, String base)
            throws IOException {
        String p = String.join("/", s);
        String user = userEmail(ex);
        if (p.equals("video/authxmltoken") && method.equals("POST")) {
            return drmToken(user);
        }
        if (s.length == 3 && s[0].equals("videos") && s[1].equals("home") && method.equals("GET")) {
            return homeVideos(s[2], base, user);
        }
        if (s.length == 4 && s[0].equals("videos") && s[1].equals("home") && s[3].equals("trending")
                && method.equals("GET")) {
            return trending(s[2], "videos/home/" + s[2] + "/trending", intParam(query, "page"), base, user);
        }
        if (p.equals("videos/series") && method.equals("GET")) {
            return series(base);
        }
        if ((s.length == 4 || s.length == 5) && s[0].equals("videos") && s[1].equals("categories")
                && method.equals("GET")) {
            return categoryVideos(s[2], s[3], s.length == 5 ? s[4] : null, base, user);
        }
        if (s.length == 3 && s[0].equals("videos") && s[1].equals("watch") && method.equals("GET")) {
            return video(video(s[2]), base, user);
        }
        if (p.equals("info/earlyaccess") && method.equals("POST")) {
            return requestEarlyAccess(readJson(ex));
        }
        if (p.equals("info/earlyaccess") && method.equals("GET")) {
            return validateEarlyAccess(ex.getRequestHeaders().getFirst("access_token"));
        }
        if (p.equals("user/video-collection") && method.equals("GET")) {
            return savedVideos(need(user), base);
        }
        if (p.equals("user/video-collection") && method.equals("PUT")) {
            return changeSavedVideos(need(user), readJson(ex), base);
        }
        if ((p.equals("bigcommerce/token") || p.equals("bigcommerce/order-token")) && method.equals("GET")) {
            return storeLoginToken(need(user), p.equals("bigcommerce/token") ? "/checkout" : "/account.php?action=order_status");
        }
        if (p.equals("bigcommerce/carts/cart") && method.equals("GET")) {
            Cart cart = carts.get(need(user));
            if (cart == null) {
                throw new ApiError(404, "No cart");
            }
            return cartJson(cart, need(user), base);
        }
        if (p.equals("bigcommerce/carts") && method.equals("POST")) {
            return addItems(need(user), null, readJson(ex), base);
        }
        if (s.length == 4 && s[0].equals("bigcommerce") && s[1].equals("carts") && s[3].equals("items")
                && method.equals("POST")) {
            return addItems(need(user), s[2], readJson(ex), base);
        }
        if ((s.length == 5 || (s.length == 6 && s[5].isEmpty())) && s[0].equals("bigcommerce")
                && s[1].equals("carts") && s[3].equals("items") && method.equals("DELETE")) {
            return removeItem(need(user), s[2], s[4], base);
        }
        if (p.equals("loggedinuser") && method.equals("GET")) {
            JsonObject found = users.get(need(user));
            if (found == null) {
                throw new ApiError(404, "User not found");
            }
            return envelope("data", found);
        }
        if (p.equals("user/signup") && method.equals("POST")) {
            return signUp(ex, readJson(ex));
        }
        throw new ApiError(404, "Not found");
    }

    // ---- users ----

    /**
     * The email in the token the app sends (Authorization "Bearer ...", "token" or
     * "authenticationToken"): an unsigned JWT-shaped string whose payload is {"email","name","iss"}.
     * Null when no readable token came, or one without an email (Facebook shares none for some users).
     */
    private JsonObject tokenPayload(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("Authorization");
        token = token != null && token.startsWith("Bearer ") ? token.substring(7).trim() : "";
        if (token.isEmpty()) {
            token = ex.getRequestHeaders().getFirst("token");
        }
        if (token == null || token.isEmpty()) {
            token = ex.getRequestHeaders().getFirst("authenticationToken");
        }
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            JsonObject payload = new JsonParser().parse(json).getAsJsonObject();
            return payload.has("email") && !payload.get("email").getAsString().isEmpty() ? payload : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String userEmail(HttpExchange ex) {
        JsonObject payload = tokenPayload(ex);
        return payload == null ? null : str(payload, "email").toLowerCase();
    }

    private static String need(String user) {
        if (user == null) {
            throw new ApiError(401, "Missing or unreadable token");
        }
        return user;
    }

    private JsonElement signUp(HttpExchange ex, JsonObject data) {
        JsonObject payload = tokenPayload(ex);
        String email = payload != null ? str(payload, "email") : str(data, "email");
        if (email == null || email.isEmpty()) {
            throw new ApiError(400, "An email is required");
        }
        if (users.containsKey(email.toLowerCase())) {
            throw new ApiError(409, "User already exists");
        }
        String first = str(data, "first_name");
        String last = str(data, "last_name");
        if (first == null && payload != null && payload.has("name")) {
            String[] name = str(payload, "name").split(" ", 2);
            first = name[0];
            last = name.length > 1 ? name[1] : "";
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", "u-" + (2000 + nextId++));
        user.addProperty("first_name", first);
        user.addProperty("last_name", last);
        user.addProperty("email", email);
        users.put(email.toLowerCase(), user);
        status = 201;
        return envelope("data", user);
    }

    // ---- videos ----

    private JsonObject video(String id) {
        JsonObject v = videos.get(id);
        if (v == null) {
            throw new ApiError(404, "No video " + id);
        }
        return v;
    }

    private List<JsonObject> videosOf(String mode) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : videos.values()) {
            if (mode.equals(str(v, "mode"))) {
                list.add(v);
            }
        }
        return list;
    }

    private static void checkMode(String mode, boolean impactToo) {
        if (!mode.equals("day") && !mode.equals("night") && !(impactToo && mode.equals("impact"))) {
            throw new ApiError(404, "No such section " + mode);
        }
    }

    private JsonElement homeVideos(String mode, String base, String user) {
        checkMode(mode, true);
        JsonObject body = new JsonObject();
        if (!mode.equals("impact")) {
            JsonObject root = new JsonObject();
            root.add("sub_categories", catalogue.getAsJsonObject("categories").get(mode).deepCopy());
            JsonArray categories = new JsonArray();
            categories.add(root);
            body.add("categories", categories);
        }
        body.add("trending", trending(mode, "videos/home/" + mode + "/trending", 1, base, user));
        return body;
    }

    /** One page of the section's videos, with has_next and the absolute next_page_url. */
    private JsonObject trending(String mode, String path, int page, String base, String user) {
        checkMode(mode, true);
        List<JsonObject> all = videosOf(mode);
        int from = Math.max(page, 1) * PAGE_SIZE - PAGE_SIZE;
        JsonObject trending = new JsonObject();
        boolean hasNext = from + PAGE_SIZE < all.size();
        trending.addProperty("has_next", hasNext);
        trending.addProperty("next_page_url", hasNext ? base + path + "?page=" + (Math.max(page, 1) + 1) : null);
        trending.add("data", videoList(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())), base, user));
        return trending;
    }

    /**
     * A category's videos. With no child (category route) the name matches a root or a
     * sub-category; with an empty child, the whole parent category.
     */
    private JsonElement categoryVideos(String mode, String parent, String child, String base, String user) {
        checkMode(mode, false);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : videosOf(mode)) {
            boolean match;
            if (child == null) {
                match = parent.isEmpty() || parent.equals(str(v, "category")) || parent.equals(str(v, "sub_category"));
            } else if (child.isEmpty()) {
                match = parent.equals(str(v, "category"));
            } else {
                match = parent.equals(str(v, "category")) && child.equals(str(v, "sub_category"));
            }
            if (match) {
                list.add(v);
            }
        }
        JsonObject trending = new JsonObject();
        trending.addProperty("has_next", false);
        trending.add("next_page_url", null);
        trending.add("data", videoList(list, base, user));
        return envelope("trending", trending);
    }

    private JsonArray videoList(List<JsonObject> list, String base, String user) {
        JsonArray array = new JsonArray();
        for (JsonObject v : list) {
            array.add(video(v, base, user));
        }
        return array;
    }

    /** A video as the app reads it: catalogue-only keys dropped, products and media filled in. */
    private JsonObject video(JsonObject v, String base, String user) {
        JsonObject out = v.deepCopy();
        out.remove("mode");
        out.remove("category");
        out.remove("sub_category");
        String id = str(v, "id");
        out.addProperty("is_saved", user != null && savedVideos.containsKey(user) && savedVideos.get(user).contains(id));
        JsonObject media = new JsonObject();
        media.addProperty("thumbnail", base + "media/videos/" + id + "/thumb.png");
        media.addProperty("hls", base + "media/videos/" + id + "/master.m3u8");
        media.addProperty("dash", base + "media/videos/" + id + "/manifest.mpd");
        out.add("media", media);
        JsonArray products = new JsonArray();
        if (v.has("products")) {
            for (JsonElement e : v.getAsJsonArray("products")) {
                JsonObject product = productJson(this.products.get(str(e.getAsJsonObject(), "id")), base);
                product.add("appears", e.getAsJsonObject().get("appears").deepCopy());
                products.add(product);
            }
        }
        out.add("products", products);
        return out;
    }

    private JsonObject productJson(JsonObject p, String base) {
        JsonObject out = p.deepCopy();
        out.remove("type");
        out.addProperty("image_url", base + str(p, "image_url"));
        for (JsonElement variant : out.getAsJsonArray("variants")) {
            JsonObject v = variant.getAsJsonObject();
            v.addProperty("image_url", base + str(v, "image_url"));
        }
        return out;
    }

    private JsonElement series(String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("image", base + str(s, "image"));
            if (str(s, "preview") != null) {
                s.addProperty("preview", base + str(s, "preview"));
            }
            list.add(s);
        }
        // The deal of the day turns over each day (UTC) through the catalogue's list of deals.
        JsonArray deals = catalogue.getAsJsonArray("deals_of_the_day");
        int day = LocalDate.now(ZoneOffset.UTC).getDayOfYear();
        JsonObject data = new JsonObject();
        data.add("series", list);
        data.addProperty("deal_of_the_day_video_id", deals.get(day % deals.size()).getAsString());
        return envelope("data", data);
    }

    private JsonElement savedVideos(String user, String base) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : savedVideos.getOrDefault(user, new LinkedHashSet<>())) {
            list.add(video(id));
        }
        return envelope("videos", videoList(list, base, user));
    }

    private JsonElement changeSavedVideos(String user, JsonObject request, String base) {
        String id = str(request, "video_id");
        video(id);
        Set<String> saved = savedVideos.computeIfAbsent(user, k -> new LinkedHashSet<>());
        if ("ADD".equals(str(request, "action_type"))) {
            saved.add(id);
        } else if ("REMOVE".equals(str(request, "action_type"))) {
            if (!saved.remove(id)) {
                throw new ApiError(404, "Video " + id + " is not saved");
            }
        } else {
            throw new ApiError(400, "action_type must be ADD or REMOVE");
        }
        return savedVideos(user, base);
    }

    // ---- tokens ----

    private static String unsignedJwt(JsonObject payload) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private JsonElement drmToken(String user) {
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", user == null ? "guest" : user);
        payload.addProperty("iat", Instant.now().getEpochSecond());
        payload.addProperty("exp", Instant.now().getEpochSecond() + 3600);
        return envelope("token", new JsonPrimitive(unsignedJwt(payload)));
    }

    /** The store's customer login token: signs the user in and sends them on to redirectTo. */
    private JsonElement storeLoginToken(String user, String redirectTo) {
        JsonObject payload = new JsonObject();
        payload.addProperty("email", user);
        payload.addProperty("customer_id", str(users.containsKey(user) ? users.get(user) : new JsonObject(), "id"));
        payload.addProperty("redirect_to", redirectTo);
        payload.addProperty("iat", Instant.now().getEpochSecond());
        payload.addProperty("jti", Long.toHexString(random.nextLong()));
        return envelope("token", new JsonPrimitive(unsignedJwt(payload)));
    }

    private JsonElement requestEarlyAccess(JsonObject request) {
        String email = str(request, "email");
        if (email == null || !email.contains("@")) {
            throw new ApiError(400, "A valid email is required");
        }
        String token = String.format("EA-%08X", random.nextInt());
        earlyAccessTokens.put(token, email);
        return new JsonPrimitive("Early access requested for " + email);
    }

    private JsonElement validateEarlyAccess(String token) {
        boolean known = false;
        for (JsonElement e : catalogue.getAsJsonArray("early_access_tokens")) {
            known |= e.getAsString().equals(token);
        }
        if (!known && !earlyAccessTokens.containsKey(token)) {
            throw new ApiError(400, "Invalid early access token");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Early access granted");
        return reply;
    }

    // ---- carts ----

    /** Creates the user's cart (cartId null) or adds to the given one, checking stock. */
    private JsonElement addItems(String user, String cartId, JsonObject request, String base) {
        Cart cart = carts.get(user);
        if (cartId != null && (cart == null || !cart.id.equals(cartId))) {
            throw new ApiError(404, "No cart " + cartId);
        }
        JsonArray items = request.getAsJsonArray("line_items");
        if (items == null || items.size() == 0) {
            throw new ApiError(400, "line_items is required");
        }
        List<Line> added = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            Line line = new Line();
            line.product = products.get(str(item, "product_id"));
            line.quantity = item.get("quantity").getAsInt();
            if (line.product == null) {
                throw new ApiError(404, "No product " + str(item, "product_id"));
            }
            if (line.quantity < 1) {
                throw new ApiError(422, "Quantity must be at least 1");
            }
            if ("disabled".equals(str(line.product, "availability"))) {
                throw new ApiError(422, str(line.product, "name") + " is not available");
            }
            JsonArray variants = line.product.getAsJsonArray("variants");
            if (item.has("variant_id")) {
                for (JsonElement v : variants) {
                    if (str(v.getAsJsonObject(), "id").equals(str(item, "variant_id"))) {
                        line.variant = v.getAsJsonObject();
                    }
                }
                if (line.variant == null) {
                    throw new ApiError(422, "No variant " + str(item, "variant_id"));
                }
            } else if (variants.size() > 0) {
                throw new ApiError(422, "Choose the options of " + str(line.product, "name"));
            }
            added.add(line);
        }
        boolean isNew = cart == null;
        if (isNew) {
            cart = new Cart();
            cart.id = "c-" + (1000 + nextId++);
            cart.created = Instant.now().toString();
        }
        List<Line> lines = new ArrayList<>(cart.lines);
        for (Line line : added) {
            Line same = null;
            for (Line l : lines) {
                if (l.product == line.product && l.variant == line.variant) {
                    same = l;
                }
            }
            int quantity = line.quantity + (same == null ? 0 : same.quantity);
            if (quantity > stock(line)) {
                throw new ApiError(422, "Only " + stock(line) + " of " + str(line.product, "name") + " in stock");
            }
            if (same != null) {
                lines.set(lines.indexOf(same), copy(same, quantity));
            } else {
                line.id = "li-" + (5000 + nextId++);
                lines.add(line);
            }
        }
        cart.lines.clear();
        cart.lines.addAll(lines);
        cart.updated = Instant.now().toString();
        carts.put(user, cart);
        if (isNew) {
            status = 201;
        }
        return cartJson(cart, user, base);
    }

    private static Line copy(Line line, int quantity) {
        Line l = new Line();
        l.id = line.id;
        l.product = line.product;
        l.variant = line.variant;
        l.quantity = quantity;
        return l;
    }

    /** Units that may be ordered: unlimited when the product tracks no inventory. */
    private static int stock(Line line) {
        String tracking = str(line.product, "inventory_tracking");
        if ("variant".equals(tracking) && line.variant != null) {
            return line.variant.get("inventory_level").getAsInt();
        }
        if ("none".equals(tracking)) {
            return Integer.MAX_VALUE;
        }
        return line.product.get("inventory_level").getAsInt();
    }

    /** Removes a line; the cart is gone once its last line is (204, no body). */
    private JsonElement removeItem(String user, String cartId, String itemId, String base) {
        Cart cart = carts.get(user);
        if (cart == null || !cart.id.equals(cartId)) {
            throw new ApiError(404, "No cart " + cartId);
        }
        Iterator<Line> it = cart.lines.iterator();
        boolean removed = false;
        while (it.hasNext()) {
            if (it.next().id.equals(itemId)) {
                it.remove();
                removed = true;
            }
        }
        if (!removed) {
            throw new ApiError(404, "No item " + itemId);
        }
        if (cart.lines.isEmpty()) {
            carts.remove(user);
            return null;
        }
        cart.updated = Instant.now().toString();
        return cartJson(cart, user, base);
    }

    /** The price a line is sold at: the variant's figures over the product's, a sale price first. */
    private static double listPrice(Line line) {
        for (JsonObject o : new JsonObject[]{line.variant, line.product}) {
            if (o == null) {
                continue;
            }
            String sale = str(o, "sale_price");
            if (sale != null && !sale.isEmpty() && Double.parseDouble(sale) > 0) {
                return Double.parseDouble(sale);
            }
            String price = str(o, "price");
            if (price != null && !price.isEmpty()) {
                return Double.parseDouble(price);
            }
        }
        return 0;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private JsonObject cartJson(Cart cart, String user, String base) {
        JsonArray physical = new JsonArray();
        JsonArray digital = new JsonArray();
        double total = 0;
        for (Line line : cart.lines) {
            double price = listPrice(line);
            total += price * line.quantity;
            JsonObject item = new JsonObject();
            item.addProperty("id", line.id);
            item.addProperty("name", str(line.product, "name"));
            item.addProperty("quantity", line.quantity);
            item.addProperty("list_price", money(price));
            String image = line.variant != null && str(line.variant, "image_url") != null
                    ? str(line.variant, "image_url") : str(line.product, "image_url");
            item.addProperty("image_url", base + image);
            JsonArray options = new JsonArray();
            if (line.variant != null) {
                for (JsonElement e : line.variant.getAsJsonArray("option_values")) {
                    JsonObject option = new JsonObject();
                    option.addProperty("name", str(e.getAsJsonObject(), "option_display_name"));
                    option.addProperty("value", str(e.getAsJsonObject(), "label"));
                    options.add(option);
                }
            }
            item.add("options", options);
            ("digital".equals(str(line.product, "type")) ? digital : physical).add(item);
        }
        JsonObject lineItems = new JsonObject();
        lineItems.add("physical_items", physical);
        lineItems.add("digital_items", digital);
        JsonObject currency = new JsonObject();
        currency.addProperty("code", "USD");
        JsonObject redirect = new JsonObject();
        redirect.addProperty("cart_url", base + "store/cart.php?id=" + cart.id);
        redirect.addProperty("checkout_url", base + "store/checkout?id=" + cart.id);
        JsonObject data = new JsonObject();
        data.addProperty("id", cart.id);
        JsonObject customer = users.get(user);
        data.addProperty("customer_id", customer == null ? "0" : str(customer, "id"));
        data.addProperty("email", user);
        data.add("currency", currency);
        data.addProperty("tax_included", false);
        data.addProperty("base_amount", money(total));
        data.addProperty("discount_amount", money(0));
        data.addProperty("cart_amount", money(total));
        data.add("coupons", new JsonArray());
        data.add("line_items", lineItems);
        data.addProperty("created_time", cart.created);
        data.addProperty("updated_time", cart.updated);
        data.add("redirect_urls", redirect);
        return envelope("data", data);
    }

    // ---- plumbing ----

    private void sendMedia(HttpExchange ex, String path) throws IOException {
        if (path.endsWith(".png")) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, PNG.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(PNG);
            }
        } else {
            send(ex, 404, "{\"status\":404,\"message\":\"No media here\"}");
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (json == null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        JsonElement json = new JsonParser().parse(buffer.toString("UTF-8"));
        if (!json.isJsonObject()) {
            throw new ApiError(400, "A JSON object is required");
        }
        return json.getAsJsonObject();
    }

    private static JsonObject envelope(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static int intParam(Map<String, String> query, String key) {
        return query.containsKey(key) ? Integer.parseInt(query.get(key)) : 1;
    }

    /** Percent-decodes a path ("+" stays "+"). */
    private static String decode(String raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%' && i + 2 < raw.length()) {
                out.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
