/*
 * Stand-in for the app's own shop server (the hosts ending in .example): Instagram through the shop.
 * - service.get_instagram_access_token: the shop exchanges the code that Instagram's sign-in handed
 *   back (field "code") for the access token of that account in the store
 *   (ShopStore.instagramAccounts), answered under "jsonObj" as InstagramAccount reads it; an
 *   unknown code is refused.
 * - Instagram's graph calls, which the app sends to the shop's address with the account's
 *   access_token: GET /me/media (the account's posts, "limit" a page, "after" the next page's
 *   cursor), /{id}/children (the pictures of an album post) and /{id} (one post), each with the
 *   requested "fields". Pictures are plain colours under <url>/art/. An unknown token gets
 *   Instagram's 400 answer.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class InstagramApi {

    /** How long a token lasts, in seconds (Instagram's long-lived tokens: 60 days). */
    private static final int TOKEN_SECONDS = 60 * 24 * 3600;

    private InstagramApi() {
    }

    static void register(ShopServer server) {
        server.on("service.get_instagram_access_token", InstagramApi::accessToken);
    }

    private static JSONObject accessToken(Request request) throws Exception {
        String code = request.require("code");
        for (ShopStore.InstagramAccount account : request.store.instagramAccounts) {
            if (account.code.equals(code)) {
                return new JSONObject().put("jsonObj", new JSONObject().put("access_token", account.token)
                        .put("token_type", "bearer").put("expires_in", TOKEN_SECONDS));
            }
        }
        throw new ApiError(ShopServer.ERROR_REQUEST, "Instagram", "This Instagram sign-in code is not valid.");
    }

    /**
     * Answers a graph call (a request outside /api that carries an access_token) and returns true;
     * returns false for any other request.
     */
    static boolean serve(ShopServer server, HttpExchange exchange, String path) throws IOException, JSONException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String token = query.get("access_token");
        if (token == null || path.startsWith("/api")) {
            return false;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String baseUrl = "http://" + (host != null ? host : "127.0.0.1");
        JSONObject answer;
        synchronized (server.store) {
            answer = answer(server.store, path, query, baseUrl);
        }
        byte[] bytes = (answer == null ? error("Invalid OAuth access token or unknown object.") : answer)
                .toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    /** The answer to the graph call, or null when the token or the post is unknown. */
    private static JSONObject answer(ShopStore store, String path, Map<String, String> query, String baseUrl)
            throws JSONException {
        ShopStore.InstagramAccount account = null;
        for (ShopStore.InstagramAccount candidate : store.instagramAccounts) {
            // A token matches for as long as the store keeps it, because no expiry is checked
            // here, while Instagram refuses a token once its expires_in has passed.
            if (candidate.token.equals(query.get("access_token"))) {
                account = candidate;
            }
        }
        if (account == null) {
            return null;
        }
        String fields = query.containsKey("fields") ? query.get("fields") : "id";
        String[] parts = path.substring(1).split("/");
        if (parts.length == 2 && parts[0].equals("me") && parts[1].equals("media")) {
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 25;
            // The "after" cursor is a plain offset into the posts, where Instagram's is an opaque
            // string, and a cursor that is not a number throws here.
            int from = query.containsKey("after") ? Integer.parseInt(query.get("after")) : 0;
            int to = Math.min(account.media.size(), from + limit);
            JSONObject page = list(account, account.media.subList(Math.min(from, to), to), fields, baseUrl);
            if (to < account.media.size()) {
                Map<String, String> next = new LinkedHashMap<>(query);
                next.put("after", String.valueOf(to));
                StringBuilder url = new StringBuilder(baseUrl).append(path);
                char separator = '?';
                for (Map.Entry<String, String> entry : next.entrySet()) {
                    url.append(separator).append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                    separator = '&';
                }
                page.getJSONObject("paging").getJSONObject("cursors").put("after", String.valueOf(to));
                page.getJSONObject("paging").put("next", url.toString());
            }
            return page;
        }
        ShopStore.InstagramMedia media = parts.length > 0 ? find(account.media, parts[0]) : null;
        if (media == null) {
            return null;
        }
        if (parts.length == 2 && parts[1].equals("children")) {
            return list(account, media.children, fields, baseUrl);
        }
        return parts.length == 1 ? describe(account, media, fields, baseUrl) : null;
    }

    private static ShopStore.InstagramMedia find(List<ShopStore.InstagramMedia> media, String id) {
        for (ShopStore.InstagramMedia post : media) {
            if (post.id.equals(id)) {
                return post;
            }
            ShopStore.InstagramMedia child = find(post.children, id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static JSONObject list(ShopStore.InstagramAccount account, List<ShopStore.InstagramMedia> media,
                                   String fields, String baseUrl) throws JSONException {
        JSONArray data = new JSONArray();
        for (ShopStore.InstagramMedia post : media) {
            data.put(describe(account, post, fields, baseUrl));
        }
        JSONObject cursors = new JSONObject();
        if (!media.isEmpty()) {
            cursors.put("before", media.get(0).id).put("after", media.get(media.size() - 1).id);
        }
        return new JSONObject().put("data", data).put("paging", new JSONObject().put("cursors", cursors));
    }

    /** The post with the requested fields. */
    private static JSONObject describe(ShopStore.InstagramAccount account, ShopStore.InstagramMedia post,
                                       String fields, String baseUrl) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String picture = baseUrl + "/art/instagram-" + post.id + ".png";
        JSONObject json = new JSONObject();
        for (String field : fields.split(",")) {
            switch (field.trim()) {
                case "id":
                    json.put("id", post.id);
                    break;
                case "media_type":
                    json.put("media_type", post.type);
                    break;
                case "media_url":
                    json.put("media_url", post.type.equals("CAROUSEL_ALBUM") && !post.children.isEmpty()
                            ? baseUrl + "/art/instagram-" + post.children.get(0).id + ".png" : picture);
                    break;
                case "thumbnail_url":
                    if (post.type.equals("VIDEO")) {
                        json.put("thumbnail_url", picture);
                    }
                    break;
                case "permalink":
                    json.put("permalink", baseUrl + "/instagram/p/" + post.id);
                    break;
                case "timestamp":
                    json.put("timestamp", format.format(new Date(post.taken)));
                    break;
                case "username":
                    json.put("username", account.username);
                    break;
                // An unknown field is dropped without comment, where Instagram's graph API answers
                // a request for a field that does not exist with an error.
                default:
                    break;
            }
        }
        return json;
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message)
                .put("type", "OAuthException").put("code", 190));
    }
}
