/*
 * Stand-in for the app's own shop server (the hosts ending in .example): its stock-image service
 * (the shutterstocks.* calls, which the real server passes on to the stock library). The store
 * holds a small library of stock images by category, each drawn as a plain picture under
 * <url>/art/stock_<id>.png. get_category answers the categories with the first page of their
 * curated images (ShutterStockCategoryAdapter.refreshCategories), get_more_curated the next page,
 * search_images the page of images whose description or category has every word of the query
 * (all of them for an empty query, or the category asked for) as ShutterStockPage reads it, and
 * get_contributor the names of the contributors asked for.
 */
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class StockApi {

    private StockApi() {
    }

    static void register(ShopServer server) {
        server.on("shutterstocks.get_category", StockApi::categories);
        server.on("shutterstocks.get_more_curated", StockApi::moreCurated);
        server.on("shutterstocks.search_images", StockApi::search);
        server.on("shutterstocks.get_contributor", StockApi::contributors);
        ShopStore store = server.store;
        store.stockContributors.put("c1", "Lena Marsh");
        store.stockContributors.put("c2", "Tom Reyes");
        String[][] images = {
                {"1001", "Nature", "Sunrise over a misty lake", "c1"}, {"1002", "Nature", "Pine forest in autumn", "c1"},
                {"1003", "Nature", "Waves on a sandy beach", "c2"}, {"2001", "Animals", "Puppy asleep on a blanket", "c2"},
                {"2002", "Animals", "Robin on a snowy branch", "c1"}, {"3001", "Celebrations", "Birthday cake with candles", "c2"},
                {"3002", "Celebrations", "Fireworks over the city", "c1"}};
        for (String[] image : images) {
            store.stockImages.add(image);
        }
    }

    /** Images of a category, or with every word of the query in their description or category. */
    private static List<String[]> find(ShopStore store, String category, String query) {
        List<String[]> found = new ArrayList<>();
        for (String[] image : store.stockImages) {
            String text = (image[1] + " " + image[2]).toLowerCase(Locale.UK);
            boolean match = category != null ? image[1].equalsIgnoreCase(category) : true;
            for (String word : query == null ? new String[0] : query.toLowerCase(Locale.UK).trim().split("\\s+")) {
                match &= text.contains(word);
            }
            if (match) {
                found.add(image);
            }
        }
        return found;
    }

    private static int number(Request request, String field, int fallback) throws ApiError {
        try {
            return Integer.parseInt(request.field(field, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Stock images", field + " is not a number.");
        }
    }

    /** The curated images of a category from page (1-based), pageSize a page, with is_end. */
    private static JSONObject curated(Request request, String category, int page, int pageSize) throws JSONException {
        List<String[]> found = find(request.store, category, null);
        JSONArray ids = new JSONArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < found.size() && i < page * pageSize; i++) {
            String[] image = found.get(i);
            ids.put(new JSONObject().put("image_id", image[0]).put("width", 1500).put("height", 1000).put("format", "png")
                    .put("thumbnail_url", url(request, image)).put("contributor_id", image[3])
                    .put("contributor_name", request.store.stockContributors.get(image[3])));
        }
        return new JSONObject().put("curated_image_ids", ids).put("is_end", page * pageSize >= found.size())
                .put("total_count", found.size());
    }

    private static String url(Request request, String[] image) {
        return request.baseUrl + "/art/stock_" + image[0] + ".png";
    }

    static JSONObject categories(Request request) throws Exception {
        List<String> names = new ArrayList<>();
        for (String[] image : request.store.stockImages) {
            if (!names.contains(image[1])) {
                names.add(image[1]);
            }
        }
        JSONArray data = new JSONArray();
        for (String name : names) {
            JSONObject category = curated(request, name, 1, 20).put("id", name.toLowerCase(Locale.UK)).put("name", name)
                    .put("display_name", name).put("is_category", true).put("is_curated", true);
            data.put(category.put("thumbnail", category.getJSONArray("curated_image_ids").getJSONObject(0).getString("thumbnail_url")));
        }
        return new JSONObject().put("category", new JSONObject().put("data", data));
    }

    static JSONObject moreCurated(Request request) throws Exception {
        String category = request.require("categoryName");
        return curated(request, category, number(request, "page", 1), number(request, "pageSize", 20));
    }

    static JSONObject search(Request request) throws Exception {
        String category = request.field("category");
        String query = request.field("query", "");
        int page = number(request, "page", 1);
        int perPage = number(request, "per_page", 20);
        List<String[]> found = find(request.store, category, query);
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < found.size() && i < page * perPage; i++) {
            String[] image = found.get(i);
            JSONObject preview = new JSONObject().put("width", 1500).put("height", 1000).put("url", url(request, image));
            data.put(new JSONObject().put("id", image[0]).put("media_type", "image").put("image_type", "photo")
                    .put("description", image[2]).put("aspect", 1.5)
                    .put("assets", new JSONObject().put("preview", preview).put("preview_1500", preview)
                            .put("huge_jpg", new JSONObject().put("width", 3000).put("height", 2000)))
                    .put("contributor", new JSONObject().put("id", image[3])));
        }
        return new JSONObject().put("page", page).put("per_page", perPage).put("total_count", found.size())
                .put("search_id", (category != null ? category : query).toLowerCase(Locale.UK).trim() + "-" + page).put("data", data);
    }

    /** contributorIds is a bracketed list such as "[c1, c2]". */
    static JSONObject contributors(Request request) throws Exception {
        JSONArray data = new JSONArray();
        for (String id : request.require("contributorIds").replaceAll("[\\[\\]]", "").split(",")) {
            String name = request.store.stockContributors.get(id.trim());
            if (name != null) {
                data.put(new JSONObject().put("id", id.trim()).put("display_name", name));
            }
        }
        return new JSONObject().put("data", data);
    }
}
