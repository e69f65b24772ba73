/*
 * Stand-in for the app's own shop server (the hosts ending in .example): its instant book preview,
 * products.get_instant_preview_info. The app sends the photos of the order (the gzip JSON file
 * "Filedata": cart_id, the book's sku, and items with item_id and the guid of each uploaded photo);
 * the server lays them out as a book, keeps it, and answers it under "instant_book" as
 * ValreBexHelper.openValreBex reads it: book_id and photobooks[book_id] with its PAGES (COVER with
 * the first photo, then p1..pN with one photo each, in the order sent, and BACK, the back cover, with
 * none). Each page takes the first of
 * the store's instant book designs (templates["ValreBex"]) of its kind ("cover" or "inner") with one
 * photo slot. The designs also go out as the zip of layouts that the app downloads from the
 * offer's template_url: <url>/templates/ValreBex.zip, one <id>.json entry per design (as a dynamic template
 * product's designs go out, TemplateApi's package), their pictures on this server at its address.
 */
package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class InstantBookApi {

    /** The product type of instant books, under which the store keeps their designs. */
    static final String DESIGNS = "ValreBex";

    private InstantBookApi() {
    }

    static void register(ShopServer server) {
        server.on("products.get_instant_preview_info", InstantBookApi::preview);
    }

    static JSONObject preview(Request request) throws Exception {
        request.account(); // books are made for a signed-in customer
        JSONObject cart = OrderApi.cart(request);
        String sku = cart.optString("sku");
        if (sku.isEmpty()) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Instant book", "No book was chosen.");
        }
        JSONArray items = cart.optJSONArray("items");
        JSONArray photos = new JSONArray();
        if (items != null) {
            OrderApi.requireUploaded(request.store, items, "item_id");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                photos.put(new JSONObject().put("photo_id", item.optString("item_id")).put("guid", item.optString("guid")));
            }
        }
        if (photos.length() == 0) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Instant book", "There are no photos to make a book of.");
        }
        Map<String, JSONObject> designs = request.store.templates.get(DESIGNS);
        JSONObject cover = design(designs, "cover");
        JSONObject inner = design(designs, "inner");
        if (cover == null || inner == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Instant book", "No designs for instant books.");
        }
        JSONObject pages = new JSONObject();
        pages.put("COVER", page("CoverFront", cover, photos.getJSONObject(0)));
        for (int i = 0; i < photos.length(); i++) {
            pages.put("p" + (i + 1), page("Page", inner, photos.getJSONObject(i)));
        }
        // the book's back cover, of the cover's design, holds no photo
        String back = cover.getString("id") + "." + cover.getString("ver");
        pages.put("BACK", new JSONObject().put("page_type", "CoverRear").put("template_id", back).put("template", back)
                .put("photos", new JSONArray()));
        String bookId = UUID.randomUUID().toString();
        JSONObject book = new JSONObject().put("sku", sku).put("cart_id", cart.optString("cart_id")).put("PAGES", pages);
        request.store.books.put(bookId, book);
        return new JSONObject().put("instant_book",
                new JSONObject().put("book_id", bookId).put("photobooks", new JSONObject().put(bookId, book)));
    }

    /** The first design of the kind with a single photo slot, or null. */
    private static JSONObject design(Map<String, JSONObject> designs, String type) {
        if (designs == null) {
            return null;
        }
        for (JSONObject design : designs.values()) {
            if (type.equalsIgnoreCase(design.optString("type")) && design.optInt("photo_count") == 1) {
                return design;
            }
        }
        return null;
    }

    /** A page of the design with the photo in the design's first photo slot. */
    private static JSONObject page(String pageType, JSONObject design, JSONObject photo) throws Exception {
        String template = design.getString("id") + "." + design.getString("ver");
        List<String> slots = new ArrayList<>();
        JSONObject photoSlots = design.getJSONObject("layouts").getJSONObject("normal_nocap").getJSONObject("photoslots");
        for (Iterator<String> keys = photoSlots.keys(); keys.hasNext(); ) {
            slots.add(keys.next());
        }
        Collections.sort(slots);
        JSONObject placed = new JSONObject(photo.toString()).put("slot", slots.get(0));
        return new JSONObject().put("page_type", pageType).put("template_id", template).put("template", template)
                .put("photos", new JSONArray().put(placed));
    }

    /**
     * The store's designs of a product type as a zip of layouts, each with its id and its pictures on this server at its
     * address (baseUrl), or null when it has none.
     */
    static byte[] designZip(ShopStore store, String type, String baseUrl) throws IOException, JSONException {
        Map<String, JSONObject> designs = store.templates.get(type);
        if (designs == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JSONObject> design : designs.entrySet()) {
                zip.putNextEntry(new ZipEntry(design.getKey() + ".json"));
                zip.write(((JSONObject) CatalogApi.atServer(design.getValue(), baseUrl)).put("id", design.getKey()).toString()
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
