/*
 * Stand-in for the app's own shop server (the hosts ending in .example): the product catalog and
 * My Deals. site.get_products answers the store's products by sku (MDProductFactory.parseProduct
 * reads them; each with its title, which the quote's cart rows show), and the print sizes' entries
 * (the retro print's border colours, border_color); the same products, their prices (as price-table rows) and the dynamic product
 * units ("dynamic_pcu", each the catalog entry AppSettings.CatalogEntry reads, with its designer
 * screens under ui_cells) go into the preferences of app.launch. site.get_garlevel_drawer answers
 * the deals list under "garlevel" (MDProductFactory.createGarleVel reads "list"): each deal of the
 * store whose products all exist, with its price worked out from its first product, and the
 * photo of the signed-in customer's last order as "photoUrl". The store's designs of its products ship here too:
 * the greeting card's (message_card), the instant book's (ValreBex), the journal's (journal, its cover picture over the
 * photo with a see-through window, which the drawer campaign's notebook shares) and the face mask's (its picture over the
 * photo, see-through there), which the template service hands out. The drawer's campaigns (CampaignApi) sell the deluxe
 * canvas (two sizes, two depths), the notebook and the pop socket; the face mask's offer to add another is a picture.
 * A product's picture on this server (in assets, "/art/...": the gift box's; the photo book's, with its see-through window
 * over the photo slots of photo_positions) is answered with the server's address.
 */
package shopserver;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.Request;

final class CatalogApi {

    private CatalogApi() {
    }

    static void register(ShopServer server) throws JSONException {
        server.on("site.get_products", request -> new JSONObject().put("products", products(request)));
        server.on("site.get_garlevel_drawer", CatalogApi::deals);
        ShopStore store = server.store;
        // the single-photo products carry their size in inches, which their designers lay the photo out by
        product(store, "poster_12x18", new JSONObject().put("type", "poster").put("title", "Poster").put("button", "Make my poster")
                .put("width", "12").put("height", "18"), 9.99);
        // the puzzle's safe area (inside its cut edge, in inches), which its designer sizes the photo slot by
        product(store, "puzzle_500", new JSONObject().put("type", "puzzle").put("title", "Puzzle").put("button", "Make my puzzle")
                .put("width", "16").put("height", "20").put("safe_area_rectangle_x", 0.25).put("safe_area_rectangle_y", 0.25)
                .put("safe_area_rectangle_w", 15.5).put("safe_area_rectangle_h", 19.5), 14.99);
        product(store, "tote_16x16", new JSONObject().put("type", "tote").put("title", "Tote bag").put("button", "Make my tote")
                .put("width", "16").put("height", "16"), 19.99);
        product(store, "calendar_12", new JSONObject().put("type", "calendar").put("title", "12-month calendar").put("calendar_month_count", 12), 19.99);
        product(store, "calendar_18", new JSONObject().put("type", "calendar").put("title", "18-month calendar").put("calendar_month_count", 18), 24.99);
        // the stamp designer's buy button, named for each way the designer opens (global_pcu_info, by upsell mode)
        JSONObject stampButton = new JSONObject().put("design_button_name", "Add to cart");
        JSONObject stampButtons = new JSONObject();
        for (String mode : new String[]{"md_drawer", "pcu_md_mc", "md_ac", "pcu_ac", "md_bc"}) {
            stampButtons.put(mode, stampButton);
        }
        product(store, HolidayApi.STAMP, new JSONObject().put("type", "inkingstamp").put("title", "Address stamp")
                .put("global_pcu_info", stampButtons), 24.99);
        // the holiday card (5 by 7 inches), which a quote prices at the sale price of its quantity's tier (HolidayApi.tier)
        product(store, HolidayApi.CARD, new JSONObject().put("type", "holiday_card").put("title", "Holiday cards")
                .put("width", "5").put("height", "7"), 1.19);
        product(store, "card_5x7", new JSONObject().put("type", "dynamic").put("title", "Greeting card").put("configuration", "message_card")
                .put("button", "Make my card"), 2.99);
        product(store, OrderApi.GIFT_BOX, new JSONObject().put("type", "giftbox").put("title", "Gift box")
                .put("text", "A gift box that holds up to 100 prints")
                .put("assets", new JSONObject().put("background", "/art/" + OrderApi.GIFT_BOX + ".png")), 4.99);
        // the gift box offer's banner: a picture with the box's title and text on it
        store.pictures.put(OrderApi.GIFT_BOX + "_banner", new String[]{"Gift box", "A gift box that holds up to 100 prints"});
        // the storage box is designed with the customer's photo on its lid: a dynamic product unit with its designer screens and designs
        product(store, OrderApi.STORAGE_BOX, new JSONObject().put("type", "dynamic").put("title", "Storage box")
                .put("configuration", OrderApi.STORAGE_BOX).put("button", "Make my box")
                .put("text", "A storage box with your photo on the lid"), 6.99);
        store.dynamicPcus.put(OrderApi.STORAGE_BOX, new JSONObject().put("pcu_type", OrderApi.STORAGE_BOX).put("type", "1")
                .put("product_name", "Storage box").put("ui_cells", new JSONObject()
                        .put("select_template", screen("Choose your box")).put("designer", screen("Design your box"))));
        Map<String, JSONObject> lids = new LinkedHashMap<>();
        lids.put("lid1", new JSONObject().put("default_layout_id", "lid").put("width", 600).put("height", 400)
                .put("layouts", new JSONArray().put(new JSONObject().put("layout_id", "lid").put("sort", 0)
                        .put("photo_slot", new JSONArray().put(new JSONObject().put("name", "photo").put("x", 0.1).put("y", 0.1).put("w", 0.8).put("h", 0.8)))
                        .put("text_slot", new JSONArray()))));
        store.templates.put(OrderApi.STORAGE_BOX, lids);
        // the retro print (size 3.5x4): its border colours, which the size page offers a retro photo
        store.printProducts.put("3.5x4", new JSONObject().put("type", "retro").put("title", "Retro")
                .put("border_color", new JSONArray().put(borderColor("#FFFFFF", "White")).put(borderColor("#1B1B1B", "Black"))
                        .put(borderColor("#F4C7CF", "Blush")).put(borderColor("#A9CBE8", "Sky blue")).put(borderColor("#F2DE8A", "Sunshine"))));
        // the school photos sheet (one photo in every size of an 8x10 sheet) and the backgrounds it offers behind the person
        product(store, "drarino_sheet", new JSONObject().put("type", "drarino").put("title", "School photos")
                .put("background_list", new JSONArray().put(background("sky", "Sky blue", "#A9CBE8"))
                        .put(background("mint", "Mint", "#B8E2C8"))), 12.99);
        product(store, "mask_pcu", new JSONObject().put("type", "mask").put("title", "Face mask"), 12.99);
        store.dynamicPcus.put("message_card", new JSONObject().put("pcu_type", "message_card").put("type", "1")
                .put("product_name", "Card").put("ui_cells", new JSONObject()
                        .put("select_template", screen("Choose your design"))
                        .put("designer", screen("Design your card")
                                .put("add_text_button", new JSONObject().put("show", true).put("text", "Add your message")))
                        .put("custom_message_text", screen("Write your message"))));
        // the greeting card's designs (its dynamic product unit at the template service): a photo above the message,
        // whose three lines are each 0.3 of its slot's height
        JSONObject front = new JSONObject().put("layout_id", "front").put("sort", 0)
                .put("photo_slot", new JSONArray().put(new JSONObject().put("name", "photo").put("x", 0.1).put("y", 0.05).put("w", 0.8).put("h", 0.5)))
                .put("text_slot", new JSONArray().put(new JSONObject().put("name", "message").put("x", 0.1).put("y", 0.6).put("w", 0.8)
                        .put("h", 0.3).put("color", "#000000").put("max_line", 3).put("line_height", 0.3)));
        Map<String, JSONObject> cards = new LinkedHashMap<>();
        cards.put("card1", new JSONObject().put("default_layout_id", "front").put("width", 600).put("height", 600)
                .put("layouts", new JSONArray().put(front)));
        store.templates.put("message_card", cards);
        // the photo book offered for the customer's photos, and the instant book with its designs (a cover and an inner page)
        // the photo book's picture (in its own pixels) has a see-through window over an open book, where its two photo slots show the customer's photos
        store.windows.put("ixritra_pcu", new int[]{750, 1334, 75, 380, 600, 400});
        product(store, "ixritra_pcu", new JSONObject().put("type", "ixritra").put("title", "Photo book")
                .put("assets", new JSONObject().put("background", "/art/ixritra_pcu.png").put("background_ipad", "/art/ixritra_pcu.png")
                        .put("background_aspect_ratio_2", "/art/ixritra_pcu.png"))
                .put("photo_positions", photoPositions(store.windows.get("ixritra_pcu"), 2)), 0);
        product(store, "valrebex_8x8", new JSONObject().put("type", "ValreBex").put("title", "Instant book"), 19.99);
        Map<String, JSONObject> books = new LinkedHashMap<>();
        books.put("7001", bookDesign("7001", "cover"));
        books.put("7002", bookDesign("7002", "inner"));
        store.templates.put("ValreBex", books);
        deal(store, "Poster", "poster_12x18");
        deal(store, "Puzzle", "puzzle_500");
        deal(store, "Calendar", "calendar_12", "calendar_18");
        deal(store, "Greeting card", "card_5x7").put("pcu_name", "message_card");
        deal(store, "School photos", "drarino_sheet");
        templateProducts(store);
        campaignProducts(store);
    }

    /** The journal with its designs (a cover picture over the photo, see-through where the photo shows, and a title line). */
    private static void templateProducts(ShopStore store) throws JSONException {
        product(store, "journal_8x10", new JSONObject().put("type", "journal").put("title", "Journal").put("button", "Make my journal")
                .put("width", "8").put("height", "10"), 16.99);
        // the cover's picture (in its own pixels) has its window over the photo slot (x 0.1, y 0.1, w 0.8, h 0.5)
        store.windows.put("journal_cover", new int[]{720, 1000, 72, 100, 576, 500});
        JSONObject cover = new JSONObject().put("sort_index", 0).put("mask_url", "/art/journal_cover.png")
                .put("sample_mask_url", "/art/journal_cover.png").put("front_mask_url", "/art/journal_back.png")
                .put("photo_slot", new JSONArray().put(new JSONObject().put("x", 0.1).put("y", 0.1).put("w", 0.8).put("h", 0.5)))
                .put("text_slot", new JSONArray().put(new JSONObject().put("name", "title").put("x", 0.1).put("y", 0.72).put("w", 0.8)
                        .put("h", 0.06).put("color", "#000000").put("default_text", "My journal").put("sample_text", "Your title")));
        Map<String, JSONObject> journals = new LinkedHashMap<>();
        journals.put("journal1", cover);
        store.templates.put("journal", journals);
        deal(store, "Journal", "journal_8x10");
    }

    /** The deluxe canvas's products in its campaign's link (CampaignApi): its depths apart by ';', its sizes by '|'. */
    static final String DELUXE_CANVAS = "deluxe_8x10_thin|deluxe_12x16_thin;deluxe_8x10_thick|deluxe_12x16_thick";

    /**
     * The products of the drawer's campaigns (CampaignApi) with their designs: the deluxe canvas in two sizes and two
     * depths, its pictures (portrait and landscape) see-through where the photo shows; the pop socket; the face mask's
     * design and its offer to add another; the notebook.
     */
    private static void campaignProducts(ShopStore store) throws JSONException {
        JSONObject canvasArt = new JSONObject().put("portrait", "/art/deluxe_canvas_portrait.png").put("landscape", "/art/deluxe_canvas_landscape.png");
        store.windows.put("deluxe_canvas_portrait", new int[]{1100, 1300, 267, 236, 667, 829});
        store.windows.put("deluxe_canvas_landscape", new int[]{1100, 1300, 164, 315, 830, 668});
        String[] depths = {"0.75", "1.5"};
        String[][] sizes = {{"8", "10"}, {"12", "16"}};
        double[][] prices = {{34.99, 49.99}, {39.99, 59.99}};
        String[] groups = DELUXE_CANVAS.split(";");
        for (int d = 0; d < groups.length; d++) {
            String[] skus = groups[d].split("\\|");
            for (int s = 0; s < skus.length; s++) {
                product(store, skus[s], new JSONObject().put("type", "canvas_ship")
                        .put("title", "Deluxe " + sizes[s][0] + "x" + sizes[s][1] + ", " + depths[d] + " in deep")
                        .put("width", sizes[s][0]).put("height", sizes[s][1]).put("display_width", sizes[s][0]).put("display_height", sizes[s][1])
                        .put("depth", depths[d]).put("assets", canvasArt), prices[d][s]);
            }
        }
        // the pop socket, designed on its design (popsocket_round): its photo slot, and its picture over the photo,
        // see-through in its middle three fifths where the photo shows
        product(store, "popsocket_round", new JSONObject().put("type", "nordevio").put("title", "Pop socket").put("width", "1.5")
                .put("height", "1.5"), 11.99);
        store.windows.put("popsocket_round", new int[]{500, 500, 100, 100, 300, 300});
        store.templates.computeIfAbsent("nordevio", type -> new LinkedHashMap<>()).put("popsocket_round", new JSONObject().put("name", "Round")
                .put("slots", new JSONArray().put(new JSONObject().put("id", "photo_0").put("x_ratio", 0).put("y_ratio", 0)))
                .put("overlay", new JSONObject().put("url", "/art/popsocket_round.png").put("width", 500).put("height", 500)
                        .put("left", 0).put("top", 0).put("right", 500).put("bottom", 500)));
        // the face mask's design: its photo slot (x 0.2, y 0.3, w 0.6, h 0.4) under the mask's picture, see-through there
        store.windows.put("mask_front", new int[]{600, 600, 120, 180, 360, 240});
        store.templates.computeIfAbsent("mask", type -> new LinkedHashMap<>()).put("mask1", new JSONObject().put("mask_type", 2).put("layer", 1)
                .put("sort_index", 0).put("thumbnail", "/art/mask_front.png").put("mask_layer", "/art/mask_back.png")
                .put("photo_slot", new JSONArray().put(new JSONObject().put("name", "photo").put("x", 0.2).put("y", 0.3).put("w", 0.6).put("h", 0.4))));
        // the picture of the offer to add another mask, which its designer shows once a mask is designed
        store.pictures.put("mask_add_another", new String[]{"Add another face mask?"});
        store.products.get("mask_pcu").put("assets", new JSONObject().put("add_another_po", "/art/mask_add_another.png"));
        // the notebook, a journal (its designs are the journal's)
        product(store, "notebook_a5", new JSONObject().put("type", "journal").put("title", "Notebook").put("button", "Make my notebook")
                .put("width", "6").put("height", "8"), 12.99);
    }

    /** A background of the school photos sheet, as parseProduct reads it (background_list). */
    private static JSONObject background(String id, String name, String color) throws JSONException {
        return new JSONObject().put("background_id", id).put("background_name", name).put("color", color)
                .put("background", new JSONObject().put("color", color));
    }

    /** A border colour of a print, as parseProduct reads it (border_color). */
    private static JSONObject borderColor(String color, String title) throws JSONException {
        return new JSONObject().put("color", color).put("title", title);
    }

    /** An instant book design of one photo slot filling the page, as the app's template parser reads it. */
    private static JSONObject bookDesign(String id, String type) throws JSONException {
        JSONObject slot = new JSONObject().put("x", 0).put("y", 0).put("w", 1).put("h", 1);
        return new JSONObject().put("id", id).put("ver", "1").put("type", type).put("photo_count", 1)
                .put("layouts", new JSONObject().put("normal_nocap", new JSONObject().put("photoslots", new JSONObject().put("p1", slot))));
    }

    /** The photo slots of a picture, side by side in its window, for each screen type (photo_positions, as parseProduct reads them). */
    private static JSONObject photoPositions(int[] window, int slots) throws JSONException {
        JSONArray photos = new JSONArray();
        for (int i = 0; i < slots; i++) {
            int left = window[2] + window[4] * i / slots;
            int right = window[2] + window[4] * (i + 1) / slots;
            int bottom = window[3] + window[5];
            photos.put(new JSONObject().put("positions", new JSONObject().put("tlx", left).put("tly", window[3]).put("trx", right)
                    .put("try", window[3]).put("brx", right).put("bry", bottom).put("blx", left).put("bly", bottom)));
        }
        JSONObject positions = new JSONObject().put("background_width", window[0]).put("background_height", window[1]).put("photos", photos);
        return new JSONObject().put("normal", positions).put("ipad", positions).put("aspect_ratio_2", positions);
    }

    private static void product(ShopStore store, String sku, JSONObject product, double price) throws JSONException {
        store.products.put(sku, product.put("price", price));
    }

    /** A designer screen of a dynamic product: its title and back button. */
    private static JSONObject screen(String title) throws JSONException {
        return new JSONObject().put("title", new JSONObject().put("show", true).put("text", title))
                .put("back", new JSONObject().put("show", true));
    }

    private static JSONObject deal(ShopStore store, String title, String... skus) throws JSONException {
        JSONObject deal = new JSONObject().put("item_title", title).put("products", new JSONArray(Arrays.asList(skus)));
        store.deals.add(deal);
        return deal;
    }

    /** The store's products; a picture of a product on this server (in assets, "/art/...") gets the server's address. */
    static JSONObject products(Request request) throws JSONException {
        JSONObject products = new JSONObject();
        for (Map.Entry<String, JSONObject> product : request.store.products.entrySet()) {
            JSONObject sent = new JSONObject(product.getValue().toString());
            JSONObject assets = sent.optJSONObject("assets");
            for (Iterator<String> keys = assets == null ? null : assets.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                if (assets.optString(key).startsWith("/art/")) {
                    assets.put(key, request.baseUrl + assets.getString(key));
                }
            }
            products.put(product.getKey(), sent);
        }
        // the print sizes' entries (the retro print's border colours)
        for (Map.Entry<String, JSONObject> print : request.store.printProducts.entrySet()) {
            products.put(print.getKey(), new JSONObject(print.getValue().toString()));
        }
        return products;
    }

    /** The catalog parts of the preferences: products, their price rows and the dynamic product units. */
    static void addTo(JSONObject preferences, Request request) throws JSONException {
        ShopStore store = request.store;
        JSONObject table = preferences.getJSONObject("priceTable");
        for (Map.Entry<String, JSONObject> product : store.products.entrySet()) {
            table.put(product.getKey(), new JSONObject().put("freeNum", 0).put("items", new JSONArray().put(new JSONObject()
                    .put("lowNum", 1).put("highNum", 9999).put("price", product.getValue().getDouble("price")))));
        }
        JSONObject pcus = new JSONObject();
        for (Map.Entry<String, JSONObject> pcu : store.dynamicPcus.entrySet()) {
            pcus.put(pcu.getKey(), pcu.getValue());
        }
        preferences.put("products", products(request)).put("dynamic_pcu", pcus);
    }

    static JSONObject deals(Request request) throws Exception {
        ShopStore store = request.store;
        JSONArray list = new JSONArray();
        for (JSONObject deal : store.deals) {
            JSONArray skus = deal.getJSONArray("products");
            boolean offered = true;
            for (int i = 0; i < skus.length(); i++) {
                offered &= store.products.containsKey(skus.getString(i));
            }
            if (offered) {
                double price = store.products.get(skus.getString(0)).getDouble("price");
                list.put(new JSONObject(deal.toString()).put("item_price", OrderApi.money(price)));
            }
        }
        JSONObject garleVel = new JSONObject().put("list", list);
        ShopStore.Account account = request.accountOrNull();
        ShopStore.Order last = account == null ? null : store.findOrder(account.lastOrderNo);
        if (last != null && !last.guids.isEmpty()) {
            garleVel.put("photoUrl", request.baseUrl + "/files/" + last.guids.get(0));
        }
        return new JSONObject().put("garlevel", garleVel);
    }
}
