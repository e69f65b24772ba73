/*
 * Stand-in for the app's own shop server (the hosts ending in .example): the product catalog and
 * My Deals. site.get_products answers the store's products by sku (MDProductFactory.parseProduct
 * reads them; each with its title, which the quote's cart rows show), and the print sizes' entries
 * (the retro print's border colours, border_color); the same products, their prices (as price-table rows) and the dynamic product
 * units ("dynamic_pcu", each the catalog entry AppSettings.CatalogEntry reads, with its designer
 * screens under ui_cells, their pictures on this server at its address) go into the preferences of
 * app.launch. site.get_garlevel_drawer answers
 * the deals list under "garlevel" (MDProductFactory.createGarleVel reads "list"): each deal of the
 * store whose products all exist, with its price worked out from its first product, and the
 * photo of the signed-in customer's last order as "photoUrl". The store's designs of its products ship here too:
 * the greeting card's (message_card), the instant book's (ValreBex) and the UTD designs (type 3, with their product
 * pictures and forms) of the products that job 53's named designers show (name sign, story book, name card, each in
 * My Deals), the journal's (journal, its cover picture over the photo with a see-through window, which the drawer
 * campaign's notebook shares), the face mask's (its picture over the photo, see-through there), the mug's, cushion's
 * and blanket's and the tiles offer's (photo_tiles, whose welcome, designer and exit page are its designer screens)
 * and the series of frames' (wall_frames, whose products the series lists by group, ProductUnitApi), which the
 * template service hands out. The drawer's campaigns (CampaignApi) sell the deluxe canvas (two sizes, two depths),
 * the notebook and the pop socket; the face mask's offer to add another is a picture with its answers.
 * A product's picture on this server (in assets, "/art/...": the gift box's, the tiles offer's and the t-shirt's; the photo book's, with its
 * see-through window over the photo slots of photo_positions; the canvas's and the wall frame's, with a see-through window
 * where the photo shows) is answered with the server's address, as is a deal's banner there (the plate's).
 * The single-photo gifts of My Deals (plate, ornament, grocery bag, magnets, tile, wooden heart) carry their
 * size and, where their designer sizes the photo slot by it, their safe area; the birthday magnets are the product of
 * the birthday campaign's link.
 */
package shopserver;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.List;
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
        // the photo book's picture (in its own pixels, one for each screen type, as the partner apps' ads) has a see-through
        // window over an open book, where its two photo slots show the customer's photos; its button opens the books app's
        // page (external_url, as the drawer links it)
        product(store, "ixritra_pcu", overPhotos(store, "ixritra_pcu", new JSONObject().put("type", "ixritra").put("title", "Photo book")
                .put("assets", new JSONObject().put("external_url", "https://apps.example/books")), 2), 0);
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
        singlePhotoProducts(store);
        formDesigners(store);
        singlePhotoGifts(store);
        templateProducts(store);
        campaignProducts(store);
        offerProducts(store);
    }

    /**
     * The canvas and the easel in two sizes (the size step lists each size's product by its sku: size_list; the easel's
     * safe area, by which its designer sizes the photo slot), the wall frame in two colours and the t-shirt in two colours
     * and sizes (its button "colour|size"), each a deal. The canvas's and wall frame's pictures (portrait and landscape
     * assets), which lie over the photo, have a see-through window where it shows, in the pixels of their designers'
     * templates; the t-shirt's (its landscape asset), which the photo lies on, is a plain one.
     */
    private static void singlePhotoProducts(ShopStore store) throws JSONException {
        JSONArray canvasSizes = new JSONArray().put(size("8x10", "canvas_ship_8x10", 29.99)).put(size("12x16", "canvas_ship_12x16", 44.99));
        JSONObject canvasArt = new JSONObject().put("portrait", "/art/canvas_ship_portrait.png").put("landscape", "/art/canvas_ship_landscape.png");
        store.windows.put("canvas_ship_portrait", new int[]{1100, 1300, 267, 236, 667, 829});
        store.windows.put("canvas_ship_landscape", new int[]{1100, 1300, 164, 315, 830, 668});
        for (int i = 0; i < canvasSizes.length(); i++) {
            JSONObject size = canvasSizes.getJSONObject(i);
            String[] sides = size.getString("size").split("x");
            product(store, size.getString("sku"), new JSONObject().put("type", "canvas_ship").put("title", "Canvas " + size.getString("size"))
                    .put("width", sides[0]).put("height", sides[1]).put("size_list", canvasSizes).put("assets", canvasArt), size.getDouble("price"));
        }
        JSONArray easelSizes = new JSONArray().put(size("5x7", "easel_up_5x7", 14.99)).put(size("8x10", "easel_up_8x10", 19.99));
        for (int i = 0; i < easelSizes.length(); i++) {
            JSONObject size = easelSizes.getJSONObject(i);
            String[] sides = size.getString("size").split("x");
            product(store, size.getString("sku"), safeArea(new JSONObject().put("type", "easel").put("title", "Easel " + size.getString("size"))
                    .put("size_list", easelSizes), Integer.parseInt(sides[0]), Integer.parseInt(sides[1]), 0.125), size.getDouble("price"));
        }
        for (String colour : new String[]{"Black", "White"}) {
            String art = "wallframe_" + colour.toLowerCase(Locale.ROOT);
            store.windows.put(art + "_portrait", new int[]{533, 664, 118, 148, 289, 361});
            store.windows.put(art + "_landscape", new int[]{663, 533, 163, 117, 363, 290});
            product(store, art + "_8x10", new JSONObject().put("type", "wallframe").put("title", "Wall frame, " + colour).put("button", colour)
                    .put("width", "8").put("height", "10").put("assets", new JSONObject().put("portrait", "/art/" + art + "_portrait.png")
                            .put("landscape", "/art/" + art + "_landscape.png")), 24.99);
        }
        String[] colours = {"White", "Navy"};
        String[] sizes = {"M", "L"};
        for (int c = 0; c < colours.length; c++) {
            String art = "tshirt_" + colours[c].toLowerCase(Locale.ROOT);
            for (int s = 0; s < sizes.length; s++) {
                product(store, art + "_" + sizes[s].toLowerCase(Locale.ROOT), new JSONObject().put("type", "tshirt")
                        .put("title", "T-shirt, " + colours[c] + ", " + sizes[s]).put("button", colours[c] + "|" + sizes[s]).put("index", c)
                        .put("size_index", s).put("width", "10").put("height", "12")
                        .put("assets", new JSONObject().put("landscape", "/art/" + art + ".png")), 17.99);
            }
        }
        deal(store, "Canvas", "canvas_ship_8x10", "canvas_ship_12x16");
        deal(store, "Easel", "easel_up_5x7", "easel_up_8x10");
        deal(store, "Wall frame", "wallframe_black_8x10", "wallframe_white_8x10");
        deal(store, "T-shirt", "tshirt_white_m", "tshirt_white_l", "tshirt_navy_m", "tshirt_navy_l");
    }

    /** A size of a product offered in several sizes, as parseProduct reads its size_list: the size's product (sku) and price. */
    private static JSONObject size(String size, String sku, double price) throws JSONException {
        return new JSONObject().put("size", size).put("sku", sku).put("price", price);
    }

    /**
     * The products of job 53 that its named designers show, each of its own dynamic product unit whose design is a UTD
     * template (type 3, sent as a package) with its product picture (overlay: see-through over its photo slot, and the
     * preview pictures), in My Deals: the name sign (its designer welcome, then the form designer, pcu_form_designer,
     * with the name in the design's form), the story book (scrollable_designer, the child's name in its screen's form)
     * and the name card (form_preview_designer, the name in the design's form).
     */
    private static void formDesigners(ShopStore store) throws JSONException {
        JSONObject name = form("Name", "name");
        formDesigner(store, "name_sign", "Name sign", 14.99, new JSONObject()
                .put("designer_welcome", screen("Your name sign")
                        .put("cta_button", new JSONObject().put("show", true).put("text", "Start designing"))
                        .put("no_thanks", new JSONObject().put("show", true))
                        .put("background", new JSONObject().put("image_url", "/art/name_sign_welcome.png")))
                .put("pcu_form_designer", screen("Design your sign")), name);
        formDesigner(store, "story_book", "Story book", 24.99, new JSONObject().put("scrollable_designer", screen("Make your book")
                .put("form_container", new JSONObject().put("show", true).put("addition", form("Child's name", "child_name")))), null);
        formDesigner(store, "name_card", "Name card", 4.99, new JSONObject().put("form_preview_designer", screen("Design your card")), name);
    }

    /** A form of one required text field, as a form container reads it (its children). */
    private static JSONObject form(String title, String key) throws JSONException {
        return new JSONObject().put("childs", new JSONObject().put("text_field", new JSONObject().put("show", true)
                .put("addition", new JSONObject().put("title", title).put("form_key", key).put("required", true).put("max_length", 20))));
    }

    /** A product of its own pcu, with its designer screens and one design: a photo slot in a window of its picture, and the form. */
    private static void formDesigner(ShopStore store, String pcu, String title, double price, JSONObject screens, JSONObject form)
            throws JSONException {
        product(store, pcu, new JSONObject().put("type", "dynamic").put("title", title).put("configuration", pcu), price);
        store.dynamicPcus.put(pcu, new JSONObject().put("pcu_type", pcu).put("type", "3").put("is_dynamic_template", true)
                .put("product_name", title).put("ui_cells", screens));
        store.windows.put(pcu, new int[]{600, 600, 90, 60, 420, 360});
        String picture = "/art/" + pcu + ".png";
        store.templates.put(pcu, Map.of(pcu + "1", new JSONObject().put("ver", "1").put("carousel_template_name", title)
                .put("default_layout_id", "main").put("layouts", new JSONObject().put("main", new JSONObject().put("overlay", "frame")
                        .put("z_order", new JSONArray().put("photo")).put("photoslots", new JSONObject().put("photo",
                                new JSONObject().put("x", 0.15).put("y", 0.1).put("w", 0.7).put("h", 0.6)))))
                .put("overlays", new JSONObject().put("frame", new JSONObject().put("url", picture).put("preview_url", picture)
                        .put("preview_list", new JSONArray().put(picture)).put("width", 600).put("height", 600)
                        .put("left", 0).put("top", 0).put("right", 600).put("bottom", 600)))
                .putOpt("form_widget", form)));
        deal(store, title, pcu).put("pcu_name", pcu);
    }

    /**
     * The single-photo gifts of My Deals, each with what its designer reads: the size in inches, and for those whose
     * designer sizes the photo slot by it, the safe area (inside the product's edge, in inches). The plate's deal has
     * its banner, a picture on this server, as the plate lays out its page once the banner is in. Magnets come as
     * three photos, priced each; the birthday magnets are the product of the birthday campaign's link
     * (fpuk://open?pcu=magnet&pcu_name=magnet_bday&products=magnet_bday&source=birthday).
     */
    private static void singlePhotoGifts(ShopStore store) throws JSONException {
        product(store, "plate_8", new JSONObject().put("type", "plate").put("title", "Photo plate").put("width", "8").put("height", "8"), 19.99);
        product(store, "ornament_3", safeArea(new JSONObject().put("type", "ornament").put("title", "Photo ornament"), 3, 3, 0.125), 9.99);
        product(store, "grocery_bag", safeArea(new JSONObject().put("type", "grocery").put("title", "Grocery bag"), 14, 16, 0.5), 17.99);
        product(store, "magnet_3x4", safeArea(new JSONObject().put("type", "magnet").put("title", "Photo magnets"), 3, 4, 0.125), 4.99);
        product(store, "magnet_bday", safeArea(new JSONObject().put("type", "magnet").put("title", "Birthday magnets"), 3, 4, 0.125), 3.99);
        product(store, "tile_8x8", new JSONObject().put("type", "tile").put("title", "Photo tile").put("width", "8").put("height", "8"), 14.99);
        product(store, "woodenheart_6", safeArea(new JSONObject().put("type", "woodenheart").put("title", "Wooden heart"), 6, 6, 0.25), 24.99);
        store.pictures.put("plate_8_banner", new String[]{"Photo plate", "Your photo on a plate"});
        deal(store, "Photo plate", "plate_8").put("banner", "/art/plate_8_banner.png");
        deal(store, "Photo ornament", "ornament_3");
        deal(store, "Grocery bag", "grocery_bag");
        deal(store, "Photo magnets", "magnet_3x4");
        deal(store, "Photo tile", "tile_8x8");
        deal(store, "Wooden heart", "woodenheart_6");
    }

    /** The product's size and its safe area, inset on every side by the margin (in inches). */
    private static JSONObject safeArea(JSONObject product, int width, int height, double margin) throws JSONException {
        return product.put("width", String.valueOf(width)).put("height", String.valueOf(height))
                .put("safe_area_rectangle_x", margin).put("safe_area_rectangle_y", margin)
                .put("safe_area_rectangle_w", width - 2 * margin).put("safe_area_rectangle_h", height - 2 * margin);
    }

    /**
     * The journal with its designs (a cover picture over the photo, see-through where the photo shows, and a title line),
     * the mug, the cushion, the blanket, the tiles offer and a series of frames.
     */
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
        // the mug, the cushion and the blanket: dynamic product units, each designed with the customer's photo filling its one design
        photoProduct(store, "mug_11oz", "mug", "Mug", 900, 400, 11.99);
        photoProduct(store, "pillow_16x16", "pillow", "Cushion", 600, 600, 24.99);
        photoProduct(store, "blanket_50x60", "blanket", "Blanket", 500, 600, 49.99);
        // the tiles offer: a partner app's product (is_pca) whose welcome (pt_pca) opens the tiles designer, "Design my tiles";
        // its designer previews the tile (pt_preview), and its exit page goes on to the tiles app; its offer page's picture for
        // each screen (16:9 phone, tall phone, pad), in the page's design units, is see-through where the page lays the four tiles
        // (TilesPCUActivity.tileRects), within the corners it draws each tile's photo to (tileOffsets)
        product(store, "phototile_8x8", new JSONObject().put("type", "dynamic").put("title", "Photo tiles").put("configuration", "photo_tiles")
                .put("is_pca", true).put("assets", new JSONObject().put("background", "/art/phototile_8x8.png")
                        .put("background_aspect_ratio_2", "/art/phototile_8x8_tall.png").put("background_ipad", "/art/phototile_8x8_pad.png")), 0);
        store.windows.put("phototile_8x8", new int[]{750, 1334, 129, 433, 258, 283, 402, 460, 234, 267, 129, 741, 260, 268, 409, 752, 231, 252});
        store.windows.put("phototile_8x8_tall", new int[]{1440, 3200, 259, 1025, 490, 536, 779, 1074, 442, 502, 260, 1608, 498, 508,
                787, 1627, 441, 479});
        store.windows.put("phototile_8x8_pad", new int[]{1536, 2048, 264, 549, 497, 548, 798, 607, 443, 504, 266, 1139, 504, 521,
                802, 1159, 447, 489});
        store.dynamicPcus.put("photo_tiles", new JSONObject().put("pcu_type", "photo_tiles").put("type", "1").put("is_customized", true)
                .put("product_name", "Tile").put("ui_cells", new JSONObject()
                        .put("welcome", new JSONObject().put("page_style", new JSONObject().put("type", "pt_pca"))
                                .put("cta_button", new JSONObject().put("show", true).put("text", "Design my tiles")))
                        .put("designer", screen("Your tile").put("page_style", new JSONObject().put("type", "pt_preview"))
                                .put("cta_button", new JSONObject().put("show", true).put("text", "Continue")))
                        .put("exit_page", new JSONObject().put("banner", new JSONObject().put("show", false))
                                .put("cta_button", new JSONObject().put("show", true).put("text", "Get my free tile").put("color", "#E8505B"))
                                .put("no_thanks", new JSONObject().put("show", true).put("text", "No thanks").put("color", "#555555")))));
        store.templates.put("photo_tiles", designs("tile1", 600, 600));
        deal(store, "Photo tiles", "phototile_8x8").put("pcu_name", "photo_tiles");
        // a series of frames (a dynamic product unit whose products the series lists by group, site.get_product_data), each
        // frame designed with the photo in it
        store.dynamicPcus.put("wall_frames", new JSONObject().put("pcu_type", "wall_frames").put("type", "1").put("is_dynamic", true)
                .put("is_dynamic_template", true).put("product_name", "Frame").put("product_name_plural", "Frames")
                .put("ui_cells", new JSONObject().put("designer", screen("Design your frame"))));
        for (String sku : new String[]{"frame_8x10", "frame_11x14"}) {
            product(store, sku, new JSONObject().put("type", "dynamic").put("configuration", "wall_frames")
                    .put("title", sku.replace("frame_", "Frame ")), sku.equals("frame_8x10") ? 29.99 : 39.99);
        }
        store.series.put("wall_frames", Map.of("Black", List.of("frame_8x10", "frame_11x14")));
        store.templates.put("wall_frames", designs("frame1", 500, 600));
        deal(store, "Frames", "frame_8x10", "frame_11x14").put("pcu_name", "wall_frames");
    }

    /** A dynamic product unit designed with the photo filling its one design (of width by height), sold in My Deals. */
    private static void photoProduct(ShopStore store, String sku, String pcu, String title, int width, int height, double price)
            throws JSONException {
        product(store, sku, new JSONObject().put("type", "dynamic").put("title", title).put("configuration", pcu)
                .put("button", "Make my " + title.toLowerCase()), price);
        store.dynamicPcus.put(pcu, new JSONObject().put("pcu_type", pcu).put("type", "1").put("product_name", title)
                .put("product_name_plural", title + "s").put("ui_cells", new JSONObject()
                        .put("select_template", screen("Choose your design")).put("designer", screen("Design your " + title.toLowerCase())
                                .put("quantity", new JSONObject().put("show", true)))));
        store.templates.put(pcu, designs(pcu + "1", width, height));
        deal(store, title, sku).put("pcu_name", pcu);
    }

    /** One design (id, of width by height) whose one layout is a photo slot filling it. */
    private static Map<String, JSONObject> designs(String id, int width, int height) throws JSONException {
        Map<String, JSONObject> designs = new LinkedHashMap<>();
        designs.put(id, new JSONObject().put("default_layout_id", "photo").put("width", width).put("height", height)
                .put("layouts", new JSONArray().put(new JSONObject().put("layout_id", "photo").put("sort", 0)
                        .put("photo_slot", new JSONArray().put(new JSONObject().put("name", "photo").put("x", 0).put("y", 0).put("w", 1).put("h", 1)))
                        .put("text_slot", new JSONArray()))));
        return designs;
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
        // the face mask's design: its photo slot the whole mask, under (layer 0) the mask's pictures (its designer's, mask_layer,
        // and its design list's, thumbnail over that), square as the mask and see-through where the photo shows (x 0.2,
        // y 0.3, w 0.6, h 0.4)
        store.windows.put("mask_front", new int[]{600, 600, 120, 180, 360, 240});
        store.windows.put("mask_back", store.windows.get("mask_front"));
        store.templates.computeIfAbsent("mask", type -> new LinkedHashMap<>()).put("mask1", new JSONObject().put("mask_type", 2).put("layer", 0)
                .put("sort_index", 0).put("thumbnail", "/art/mask_front.png").put("mask_layer", "/art/mask_back.png")
                .put("photo_slot", new JSONArray().put(new JSONObject().put("name", "photo").put("x", 0).put("y", 0).put("w", 1).put("h", 1))));
        // the picture of the offer to add another mask, which its designer shows once a mask is designed: in the dialog's
        // proportions (1120 by 1560), its answers in the bands where PhotoMaskDialog places their tap areas for the mask
        // (MaskFragment: their tops at 0.76 and 0.9 of its height, 178 and 96 high)
        store.pictures.put("mask_add_another", new String[]{"Add another face mask?", "Add another", "No thanks"});
        store.answers.put("mask_add_another", new int[][]{{1120, 1560}, {160, 1186, 800, 178, 0x2E7D5B, 0xFFFFFF},
                {290, 1404, 540, 96, 0xE0E0E0, 0x333333}});
        store.products.get("mask_pcu").put("assets", new JSONObject().put("add_another_po", "/art/mask_add_another.png"));
        // the notebook, a journal (its designs are the journal's)
        product(store, "notebook_a5", new JSONObject().put("type", "journal").put("title", "Notebook").put("button", "Make my notebook")
                .put("width", "6").put("height", "8"), 12.99);
    }

    /**
     * The products of the offers after an order (store.postPurchaseOffers names them), each with what its page reads: the
     * animated photo book's and the animation's frames (photo_positions, one per frame, each frame's picture over its
     * photos see-through where they show: frames) and their pace (animationTime), the photo book app's ad (ixritra_pca: a
     * plain picture, as its page lays no photo, its one photo place, which shows its button, and its banner with the app's
     * words, which the page shows when the offer has a banner), the gift app's pictures over the photo slots (one for each
     * screen type, overPhotos), the animated tiles, the gif, video (a gif that plays once: no video is served here) and
     * cards apps' pictures with the cards app's badge (snipe_url, which its page shows as a corner mark), the books and
     * tiles apps together, the shipping upgrade (exp_shipping_up, a gift-box-type page) and the ink and photo book apps' ads
     * that email their link (ink_email_and_po, pb_email_and_po, which the deals list opens, the order's or My Deals), over
     * the photo slots as the gift app's; the partner apps' links (external_url) are those the drawer links (HomeApi), the
     * books app's for the photo books, the animation and the photo book app's ad. The apps' ads cost nothing.
     */
    private static void offerProducts(ShopStore store) throws JSONException {
        product(store, "ixritra_gif_pcu", new JSONObject().put("type", "ixritra_gif").put("title", "Animated photo book")
                .put("assets", screens("/art/ixritra_gif_pcu.png").put("external_url", "https://apps.example/books"))
                .put("animationTime", 2000).put("photo_positions", frames(store, "ixritra_gif_pcu", true)), 0);
        product(store, "animation_gif_pca", new JSONObject().put("type", "animation_gif").put("title", "Photo animation")
                .put("assets", new JSONObject().put("external_url", "https://apps.example/books"))
                .put("animationTime", 2000).put("photo_positions", frames(store, "animation_gif_pca", false)), 0);
        store.pictures.put("ixritra_pca_banner", new String[]{"Photo book app", "Make a photo book of your photos"});
        product(store, "ixritra_pca", new JSONObject().put("type", "pca").put("title", "Photo book app")
                .put("assets", screens("/art/ixritra_pca.png").put("banner_url", "/art/ixritra_pca_banner.png")
                        .put("external_url", "https://apps.example/books"))
                .put("photo_positions", photoPositions(new int[]{750, 1334, 75, 380, 600, 400}, 1)), 0);
        product(store, "phototiles_gif_pcu", new JSONObject().put("type", "phototiles_gif").put("title", "Animated photo tiles")
                .put("assets", new JSONObject().put("external_url", "https://apps.example/tiles")), 0);
        product(store, "gift_pca", overPhotos(store, "gift_pca", new JSONObject().put("type", "gift").put("title", "Gift app")
                .put("show_order_complete_message", "1"), 2), 0);
        product(store, "gift_gif_pca", new JSONObject().put("type", "gift_gif").put("title", "Gift app").put("assets", screens("/art/gift_gif_pca.png")), 0);
        product(store, "gift_video_pca", new JSONObject().put("type", "gift_video").put("title", "Gift app")
                .put("assets", screens("/art/gift_video_pca.gif")), 0);
        product(store, "fc_pca", new JSONObject().put("type", "fc").put("title", "Cards app").put("snipe_url", "/art/fc_pca_badge.png")
                .put("assets", screens("/art/fc_pca.png").put("external_url", "https://apps.example/cards")), 0);
        // the ink and photo book apps' ads that email the customer the app's link (button_text), over the customer's photos;
        // their page shows the shop's answer (the preferences' global_pcu_info, HomeApi)
        product(store, "ink_email_and_po", overPhotos(store, "ink_email_and_po", new JSONObject().put("type", "ink_email_and_po")
                .put("title", "Ink app").put("button_text", "Email me the link"), 2), 0);
        product(store, "pb_email_and_po", overPhotos(store, "pb_email_and_po", new JSONObject().put("type", "pb_email_and_po")
                .put("title", "Photo book app").put("button_text", "Email me the link"), 2), 0);
        product(store, "combo_pb_pt_pca", new JSONObject().put("type", "combo_pb_pt_pca").put("title", "Photo book and tiles apps"), 0);
        product(store, "exp_shipping_up", new JSONObject().put("type", "giftbox").put("title", "Express shipping")
                .put("text", "Your order sent by express delivery")
                .put("assets", new JSONObject().put("background", "/art/exp_shipping_up.png")), 5.99);
        // the shipping upgrade offer's banner, as the gift box's: a picture with its title, text and price on it
        store.pictures.put("exp_shipping_up_banner", new String[]{"Express shipping", "Your order sent by express delivery",
                OrderApi.money(store.products.get("exp_shipping_up").getDouble("price"))});
    }

    /** One picture for every screen type (assets), as parseProduct reads it for the offers' types. */
    private static JSONObject screens(String picture) throws JSONException {
        return new JSONObject().put("background", picture).put("background_ipad", picture).put("background_aspect_ratio_2", picture);
    }

    /**
     * The screen types a partner app's ad page lays its picture out for, as parseProduct picks them by the screen's shape:
     * the 16:9 phone's, the tall phone's and the pad's, each the keys of its picture (assets) and places (photo_positions),
     * the ending of its picture's name and the size of the design that the page scales the places by (MDGiftPCAActivity,
     * MDInkPCAActivity, MDPBEmailAndPOActivity, IxriTraPCUActivity; the animated photo book's frames too).
     */
    private static final String[][] AD_SCREENS = {{"background", "normal", ""}, {"background_aspect_ratio_2", "aspect_ratio_2", "_tall"},
            {"background_ipad", "ipad", "_pad"}};
    private static final int[][] AD_DESIGNS = {{750, 1334}, {1440, 3200}, {1536, 2048}};

    /**
     * A partner app's ad over the customer's photos: for each screen type its own picture (sku, sku_tall, sku_pad), of its
     * design's size, see-through in a window over the same part of it (a tenth in from each side, from 0.285 to 0.585 of its
     * height), and the photo slots side by side in that window (photo_positions), in the picture's own units.
     */
    static JSONObject overPhotos(ShopStore store, String sku, JSONObject product, int slots) throws JSONException {
        JSONObject assets = product.has("assets") ? product.getJSONObject("assets") : new JSONObject();
        JSONObject positions = new JSONObject();
        for (int i = 0; i < AD_SCREENS.length; i++) {
            int width = AD_DESIGNS[i][0];
            int height = AD_DESIGNS[i][1];
            String picture = sku + AD_SCREENS[i][2];
            store.windows.put(picture, new int[]{width, height, width / 10, height * 380 / 1334, width * 8 / 10, height * 400 / 1334});
            assets.put(AD_SCREENS[i][0], "/art/" + picture + ".png");
            positions.put(AD_SCREENS[i][1], photoPositions(store.windows.get(picture), slots).getJSONObject("normal"));
        }
        return product.put("assets", assets).put("photo_positions", positions);
    }

    /**
     * Two frames of an animation (photo_positions): frame n shows n photos side by side under its picture (hand_image),
     * see-through there, in a window 0.8 of the picture's width across, two thirds as high. The animation's page
     * centre-crops one 750 by 1334 picture on every screen and places the photos in its pixels. The animated photo book's
     * page (book) lays the frame across the screen's width at its bottom, in the design of the screen type (16:9 phone 750
     * by 1334, tall phone 1440 by 3200, pad 1536 by 2048), and a photo's top from where the page's bottom part (its
     * bottomOffset: 644, 1363, 1136 there) begins: its pictures are of those sizes, each with its window in that part.
     */
    private static JSONArray frames(ShopStore store, String sku, boolean book) throws JSONException {
        // each screen type's window top and the line the photos' tops are given from (the book's windows an eighth of the
        // width below that line, clear of the page's button, which ends about there); the animation's one picture is the 16:9 design
        int[][] lines = book ? new int[][]{{784, 1334 - 644}, {2017, 3200 - 1363}, {1104, 2048 - 1136}} : new int[][]{{380, 0}, {380, 0}, {380, 0}};
        JSONArray frames = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            JSONObject frame = new JSONObject();
            for (int s = 0; s < AD_SCREENS.length; s++) {
                int[] design = AD_DESIGNS[book ? s : 0];
                String picture = sku + "_" + i + (book && s > 0 ? "_" + AD_SCREENS[s][1] : "");
                int width = design[0] * 4 / 5;
                store.windows.put(picture, new int[]{design[0], design[1], design[0] / 10, lines[s][0], width, width * 2 / 3});
                int[] places = store.windows.get(picture).clone();
                places[3] -= lines[s][1];
                frame.put(AD_SCREENS[s][1], photoPositions(places, i).getJSONObject("normal").put("hand_image", "/art/" + picture + ".png"));
            }
            frames.put(frame);
        }
        return frames;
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
            products.put(product.getKey(), atServer(product.getValue(), request.baseUrl));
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
            pcus.put(pcu.getKey(), atServer(pcu.getValue(), request.baseUrl));
        }
        preferences.put("products", products(request)).put("dynamic_pcu", pcus);
    }

    /** A copy of a JSON value with each picture on this server ("/art/...", in nested objects and arrays too) at its address. */
    static Object atServer(Object value, String baseUrl) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                copy.put(key, atServer(((JSONObject) value).get(key), baseUrl));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                copy.put(atServer(((JSONArray) value).get(i), baseUrl));
            }
            return copy;
        }
        return value instanceof String && ((String) value).startsWith("/art/") ? baseUrl + value : value;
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
                list.put(((JSONObject) atServer(deal, request.baseUrl)).put("item_price", OrderApi.money(price)));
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
