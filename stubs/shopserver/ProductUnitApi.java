/*
 * Stand-in for the app's own shop server (the hosts ending in .example): the product units'
 * previews and uploads, and series of products.
 * - books.preview: the pages of a personalised book for the form the customer filled in
 *   (DynamicScrollableFragment): under data[sku] the cover and, unless partial, the spread and the
 *   inside pages (show_page 1 to BOOK_PAGES), each a picture with the book's name and the form's
 *   values written on it.
 * - books.pc_preview: the picture of a form product with the form's values (DynamicFormPreviewFragment).
 * - books.upload: an uploaded photo (guid) sent for a personalised book (sku).
 * - app.upload_cartpca: a cart handed on to a partner app (to_site_id), sent as package_data.
 * - site.get_product_data: a series of the store's products (the product field names it;
 *   SeriesPcuInitDataCoroutine): its products (merge_child 1) or its groups with their products,
 *   or with a group_id one product's detail with the options of its group (initDataLoader). A
 *   product the store no longer sells shows as sold out.
 */
package shopserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class ProductUnitApi {

    /** The inside pages of the stand-in's personalised books. */
    static final int BOOK_PAGES = 6;

    private ProductUnitApi() {
    }

    static void register(ShopServer server) {
        server.on("books.preview", ProductUnitApi::bookPreview);
        server.on("books.pc_preview", request -> new JSONObject()
                .put("url", drawn(request, "form", formLines(request, "accessoryId", "productId"))));
        server.on("books.upload", ProductUnitApi::bookPhoto);
        server.on("app.upload_cartpca", ProductUnitApi::partnerCart);
        server.on("site.get_product_data", ProductUnitApi::productData);
    }

    /** The form's values as lines, "name: value", in name order (not the app's own or these fields). */
    private static List<String> formLines(Request request, String... not) throws JSONException {
        JSONObject form = request.filledIn();
        TreeSet<String> names = new TreeSet<>();
        for (Iterator<String> keys = form.keys(); keys.hasNext(); ) {
            names.add(keys.next());
        }
        List<String> lines = new ArrayList<>();
        for (String name : names) {
            if (!Arrays.asList(not).contains(name)) {
                lines.add(name + ": " + form.getString(name));
            }
        }
        return lines;
    }

    /** Draws the lines on a picture of this server and answers its address. */
    private static String drawn(Request request, String kind, List<String> lines) {
        String[] text = lines.toArray(new String[0]);
        String name = kind + "_" + Integer.toHexString(Arrays.hashCode(text));
        request.store.pictures.put(name, text);
        return request.baseUrl + "/art/" + name + ".png";
    }

    private static JSONObject product(Request request, String sku) throws ApiError {
        JSONObject product = request.store.products.get(sku);
        if (product == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Product", "This product is no longer available.");
        }
        return product;
    }

    static JSONObject bookPreview(Request request) throws Exception {
        String sku = request.require("sku");
        String title = product(request, sku).optString("title", sku);
        List<String> lines = formLines(request, "sku", "partial");
        lines.add(0, title);
        JSONObject book = new JSONObject().put("cover", new JSONObject().put("url", drawn(request, "cover", lines)));
        if (!"true".equals(request.field("partial"))) {
            JSONArray pages = new JSONArray();
            for (int page = 1; page <= BOOK_PAGES; page++) {
                pages.put(page);
            }
            book.put("spread", new JSONObject().put("url", drawn(request, "spread", List.of(title))))
                    .put("inside", new JSONObject().put("url", drawn(request, "inside", lines)).put("index", BOOK_PAGES - 1))
                    .put("show_page", pages).put("show_back_page", true).put("show_hint_page", false);
        }
        return new JSONObject().put("data", new JSONObject().put(sku, book));
    }

    static JSONObject bookPhoto(Request request) throws Exception {
        String guid = request.require("guid");
        String sku = request.require("sku");
        product(request, sku);
        if (!request.store.uploads.containsKey(guid)) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Upload", "No uploaded photo " + guid + ".");
        }
        request.store.bookPhotos.put(guid, sku);
        return new JSONObject().put("guid", guid).put("sku", sku);
    }

    static JSONObject partnerCart(Request request) throws Exception {
        String site = request.require("to_site_id");
        JSONObject cart;
        try {
            cart = new JSONObject(request.require("package_data"));
        } catch (JSONException e) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Cart", "The cart could not be read.");
        }
        ShopStore.Account account = request.store.accountForSession(request.field("key"));
        request.store.partnerCarts.add(new JSONObject().put("to_site_id", site).put("device", request.field("fp_device_id", ""))
                .putOpt("email", account == null ? null : account.email).put("cart", cart));
        return new JSONObject();
    }

    static JSONObject productData(Request request) throws Exception {
        String name = request.require("product");
        Map<String, List<String>> groups = request.store.series.get(name);
        if (groups == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Products", "No products for " + name + ".");
        }
        String id = request.field("group_id", "");
        boolean merged = "1".equals(request.field("merge_child"));
        JSONArray list = new JSONArray();
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            JSONArray items = items(request, group.getKey(), group.getValue());
            if (group.getValue().contains(id)) {
                return item(request, group.getKey(), id).put("children", items)
                        .put("thumbnails", new JSONArray().put(new JSONObject().put("url", request.baseUrl + "/art/" + id + ".png")));
            }
            if (merged) {
                for (int i = 0; i < items.length(); i++) {
                    list.put(items.get(i));
                }
            } else {
                list.put(new JSONObject().put("id", group.getKey()).put("name", group.getKey()).put("children", items));
            }
        }
        if (!id.isEmpty()) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Products", "This product is no longer available.");
        }
        return new JSONObject().put("list", list);
    }

    private static JSONArray items(Request request, String group, List<String> skus) throws Exception {
        JSONArray items = new JSONArray();
        for (String sku : skus) {
            items.put(request.store.products.containsKey(sku) ? item(request, group, sku)
                    : new JSONObject().put("id", sku).put("name", sku).put("selected_index", 0).put("sale_out_text", "Sold out"));
        }
        return items;
    }

    /**
     * One product of a series: its name, price, picture (also the pictures its detail shows once it is chosen), and its
     * sku as label, link and text (a chosen option is complete when its text is set).
     */
    private static JSONObject item(Request request, String group, String sku) throws Exception {
        JSONObject product = product(request, sku);
        String picture = request.baseUrl + "/art/" + sku + ".png";
        return new JSONObject().put("id", sku).put("name", product.optString("title", sku)).put("label", sku).put("link", sku)
                .put("icon_url", picture).put("thumbnail", OrderApi.money(product.getDouble("price"))).put("image", picture)
                .put("keywords", new JSONArray().put(picture)).put("images", new JSONArray().put(picture)).put("text", sku)
                .put("selected_index", 1).put("label_prefix", group).put("tag", product.optString("text"));
    }
}
