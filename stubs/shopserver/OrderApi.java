/*
 * Stand-in for the app's own shop server (the hosts ending in .example): start-up config, prices
 * (with the cart's banner, which links a picture of its offer), photo uploads, the cart, checkout
 * and orders, plus the tracking calls it only records. The cart arrives as the gzip JSON file
 * that Cart.buildCartJson writes ("Filedata"); answers use the keys that CartSummary, OrderInfo,
 * OrderSummaryActivity and the self-service callbacks read. A placed order's answer carries the
 * store's offers after purchase: the first as post_upsell, the others as its deals (garlevel).
 *
 * This stand-in takes no payments: an order is placed only when nothing is left to pay (free
 * prints, and free shipping from a promo code or a reward); an iDEAL checkout is sent to the bank's
 * page (TrustlyAuth, served under /trustly/), which pays nothing; any other checkout is declined.
 * What the customer adds to a placed order with the card on file (the deals cart) is quoted, not charged, without
 * shipping, as it ships with the order; a card given for it on the payment page is declined.
 */
package shopserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class OrderApi {

    static final int PASSWORD_MIN = 6;
    static final String SHIPPING_METHOD = "stdship";
    static final double SHIPPING_PRICE = 1.99;
    static final long DAY = 24L * 60 * 60 * 1000;
    /** The boxes the cart offers for prints (products of the store). */
    static final String GIFT_BOX = "gift_box";
    /** An order's upsell with something to pay: the app opens its payment page. */
    static final int ERROR_PAY_UPSELL = 12;
    static final String STORAGE_BOX = "storage_box";

    /**
     * Print size, free prints per order, price of each further print: every size a region's size page offers
     * (SizeTypesHelper), its posters and easel prints too.
     */
    private static final String[][] SIZES = {
            {"2x3", "0", "0.25"}, {"4x6", "10", "0.19"}, {"3.5x4", "0", "0.39"}, {"5x5", "0", "0.79"},
            {"5x7", "0", "0.99"}, {"6x8", "0", "1.49"}, {"8x10", "0", "2.99"}, {"8x12", "0", "3.49"},
            {"10x15", "0", "6.99"}, {"11x14", "0", "7.99"}, {"12x18", "0", "9.99"}, {"16x20", "0", "14.99"},
            {"20x30", "0", "19.99"}, {"24x36", "0", "24.99"}, {"30x40", "0", "34.99"},
            {"easel_5x5", "0", "9.99"}, {"easel_5x7", "0", "11.99"}, {"easel_6x6", "0", "11.99"}, {"easel_8x10", "0", "16.99"}};

    /** A print size's name as the shop shows it: "5x7 Prints", "Easel 5x7 Prints". */
    static String caption(String size) {
        return size.replace("easel_", "Easel ") + " Prints";
    }

    private static final String[] TRACKED = {
            "site.track_events", "site.promo_overlay_displayed", "site.track_drawer_partner_click",
            "site.track_drawer_partner_impression", "site.deeplink_tracking", "site.your_world_tracking",
            "site.push_notification_echo", "site.upload_facebook_email", "site.upload_google_email",
            "customer.tracking_deeplink_opentime", "customer.tracking_invalid_card", "customer.track_cart_abandon",
            "livechat.track_screen", "prints.no_upsell", "prints.garlevel_tracking", "customer.update_pca_choice_event",
            "perks.register_module", "perks.customer_viewed", "perks.customer_viewed_ie",
            "perks.customer_tapped_invite_button", "customer.sylenia_view_tracking", "customer.update_pcu_choice",
            "sapi.update_sincerely_pca_choice", "site.pt_ad_tracking", "customer.write_smartystreets_log",
            "books.track_status", "site.restore_device_id", "customer.sendPCAEmail", "site.get_select_photo_numbers"};

    private OrderApi() {
    }

    static void register(ShopServer server) {
        server.on("app.launch", OrderApi::launch);
        server.on("site.get_region", OrderApi::region);
        server.on("site.register_push", OrderApi::registerPush);
        for (String method : TRACKED) {
            server.on(method, OrderApi::track);
        }
        server.on("prints.upload.local", OrderApi::uploadLocal);
        server.on("upload.local", OrderApi::uploadLocal);
        server.on("prints.upload.remote", OrderApi::uploadRemote);
        server.on("upload.remote", OrderApi::uploadRemote);
        server.on("photo.identify", OrderApi::identify);
        server.on("prints.get_price", OrderApi::price);
        server.on("products.get_price", OrderApi::price);
        server.on("prints.update_cart", OrderApi::price);
        server.on("prints.pre_checkout", OrderApi::preCheckout);
        server.on("prints.checkout", OrderApi::checkout);
        server.on("prints.checkout_upsell", OrderApi::checkout);
        server.on("products.checkout", OrderApi::checkout);
        server.on("site.query_order", OrderApi::queryOrder);
        server.on("site.cart_start_over", request -> new JSONObject());
        server.on("customer.get_orders", OrderApi::orders);
        server.on("customer.get_order", OrderApi::order);
        server.on("customer.reorder", OrderApi::reorder);
        server.on("selfservice.cancel_order", OrderApi::cancel);
        server.on("selfservice.change_order_address", OrderApi::changeAddress);
        server.on("selfservice.reprint", OrderApi::reprint);
        server.on("albums.album", OrderApi::album);
        server.on("albums.list", OrderApi::albums);
        server.on("customer.get_printable_photos", OrderApi::printablePhotos);
        // the cart's banner, whose link opens its promo page: a picture of the offer
        server.store.cartBanner = "Free shipping on your first order with code WELCOME";
        server.store.pictures.put("cart_promo", new String[]{"Free shipping", "on your first order with code WELCOME"});
    }

    static int freeNum(String size) {
        for (String[] row : SIZES) {
            if (row[0].equals(size)) {
                return Integer.parseInt(row[1]);
            }
        }
        return 0;
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The "preferences" part of app.launch that RemoteConfig and PreferencesRepository apply. */
    static JSONObject preferences(Request request) throws JSONException {
        ShopStore store = request.store;
        JSONObject table = new JSONObject();
        for (String[] row : SIZES) {
            table.put(row[0], new JSONObject().put("freeNum", Integer.parseInt(row[1])).put("items", new JSONArray()
                    .put(new JSONObject().put("lowNum", 1).put("highNum", 9999).put("price", Double.parseDouble(row[2])))));
        }
        JSONObject preferences = new JSONObject().put("priceTable", table).put("passwordRequirementMin", PASSWORD_MIN)
                .put("toggle_promo_code", 1).put("paymentMethods", new JSONArray().put("cc"))
                // this server asks no outside services to complete addresses
                .put("switch_check_crafty_clicks", false).put("usstreet_autocomplete_switch", false)
                .put("switch_enable_livechat", store.liveChat)
                .putOpt("photoSourceArray", store.photoSources.isEmpty() ? null : new JSONArray(store.photoSources));
        CatalogApi.addTo(preferences, request);
        HolidayApi.addTo(table, store);
        AddressCheckApi.addTo(preferences, request);
        SiteApi.addTo(preferences, store);
        HomeApi.addTo(preferences, request);
        CalendarApi.addTo(preferences, store);
        return preferences;
    }

    /** app.launch answers each part named in multiple_data, e.g. {"preferences":{"refresh":true}}. */
    static JSONObject launch(Request request) throws Exception {
        JSONObject wanted;
        try {
            wanted = new JSONObject(request.field("multiple_data", "{}"));
        } catch (JSONException e) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Start", "multiple_data is not JSON.");
        }
        ShopStore.Account account = request.accountOrNull();
        JSONObject answer = new JSONObject();
        if (wanted.has("preferences")) {
            answer.put("preferences", preferences(request));
        }
        if (wanted.has("ab")) {
            answer.put("ab", new JSONObject().put("ab_test", new JSONObject()));
        }
        if (wanted.has("activity")) {
            answer.put("activity", new JSONArray());
        }
        if (wanted.has("toggles")) {
            // the series of products are offered while the store has any
            answer.put("toggles", new JSONArray().put(new JSONObject().put("name", "series_pcu_switch")
                    .put("value", request.store.series.isEmpty() ? "OFF" : "ON")));
        }
        if (wanted.has("register")) {
            JSONObject overlay = new JSONObject();
            if (account == null || account.purchaseCount == 0) {
                ShopStore.Promo welcome = request.store.promos.get("WELCOME");
                // its popup: a picture of the promo on this server, shown while its dates run
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                overlay.put("promo", welcome.code).put("po_desc", welcome.description)
                        .put("url", request.baseUrl + "/art/promo_" + welcome.code + ".png")
                        .put("start", format.format(new Date(welcome.start))).put("end", format.format(new Date(welcome.end)))
                        .put("show_in_drawer", welcome.description).put("new_customer", 0);
            }
            answer.put("register", new JSONObject().put("promo_overlay_info", overlay).put("ts", System.currentTimeMillis() / 1000)
                    .putOpt("last_push", account == null ? null : account.lastPush));
        }
        if (wanted.has("customer") && account != null) {
            answer.put("customer", AccountApi.accountJson(request.store, account, null));
        }
        return answer;
    }

    /** The region from the _language the app sends, e.g. en-GB gives FPUK. */
    /** The country of the _language the app sends, e.g. GB of en-GB. */
    static String country(Request request) {
        String language = request.field("_language", "");
        return language.substring(language.indexOf('-') + 1).toUpperCase(Locale.US);
    }

    static JSONObject region(Request request) throws Exception {
        String country = country(request);
        if ("GB".equals(country)) {
            country = "UK";
        }
        boolean served = Arrays.asList("US", "UK", "IE", "FR", "IT", "NL", "BE", "PL", "SE", "AT").contains(country);
        return new JSONObject().put("region", served ? "FP" + country : "FPUS");
    }

    static JSONObject registerPush(Request request) throws Exception {
        request.store.pushTokens.put(request.field("_device", ""), request.require("pushToken"));
        return new JSONObject();
    }

    static JSONObject track(Request request) throws Exception {
        request.store.events.add(request.filledIn().put("method", request.method));
        return new JSONObject();
    }

    static ShopStore.Upload storeUpload(Request request, ShopServer.Part part, ShopStore.Account account) throws ApiError {
        if (part == null || part.data.length == 0) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Upload", "No photo was sent.");
        }
        ShopStore.Upload upload = new ShopStore.Upload();
        upload.guid = UUID.randomUUID().toString();
        upload.fileName = request.field("fileName", part.fileName);
        upload.contentType = part.contentType != null ? part.contentType : "image/jpeg";
        upload.data = part.data;
        upload.cartId = request.field("CartID");
        upload.itemId = request.field("_debugField_itemID");
        upload.email = account == null ? null : account.email;
        upload.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        request.store.uploads.put(upload.guid, upload);
        return upload;
    }

    private static JSONObject uploaded(Request request, ShopStore.Upload upload) throws JSONException {
        return new JSONObject().put("guid", upload.guid).put("datetime", upload.datetime)
                .put("fileName", upload.fileName).put("backup_url", request.baseUrl + "/files/" + upload.guid);
    }

    static JSONObject uploadLocal(Request request) throws Exception {
        return uploaded(request, storeUpload(request, request.files.get("Filedata"), request.accountOrNull()));
    }

    /** The photo is fetched from imageUrl, as the real server does for cloud photos. */
    static JSONObject uploadRemote(Request request) throws Exception {
        String imageUrl = request.require("imageUrl");
        ShopServer.Part part = new ShopServer.Part();
        try {
            URLConnection connection = new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            part.data = ShopServer.readAll(connection.getInputStream());
            part.contentType = connection.getContentType();
            part.fileName = request.field("fileName", "photo.jpg");
        } catch (IOException | IllegalArgumentException e) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Upload", "The photo could not be fetched from " + imageUrl + ".");
        }
        return uploaded(request, storeUpload(request, part, request.accountOrNull()));
    }

    /**
     * The content check of one uploaded photo (PronIdentifyService, read by PhotoCheckObserver and
     * Cart.applyIllicitFlag): "is_illicit" is the upload's restricted mark; an unknown guid is refused.
     */
    static JSONObject identify(Request request) throws Exception {
        String guid = request.require("guid");
        ShopStore.Upload upload = request.store.uploads.get(guid);
        if (upload == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Not found", "No uploaded photo " + guid + ".");
        }
        return new JSONObject().put("guid", guid).put("is_illicit", upload.restricted);
    }

    /** The cart file: gzip JSON, or plain JSON. */
    static JSONObject cart(Request request) throws ApiError {
        ShopServer.Part part = request.files.get("Filedata");
        if (part == null) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Cart", "The cart is missing.");
        }
        byte[] data = part.data;
        try {
            if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
                data = ShopServer.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
            }
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Cart", "The cart could not be read.");
        }
    }

    /**
     * A product's row: its title, and for a product printed in a finish (the school photos sheet,
     * type drarino) the finish it is ordered in ("School photos, Matte").
     */
    static String productCaption(JSONObject product, String sku, String finish) {
        String title = product.optString("title", sku);
        if (finish == null || finish.isEmpty() || !"drarino".equals(product.optString("type"))) {
            return title;
        }
        String lower = finish.toLowerCase(java.util.Locale.ROOT);
        return title + ", " + Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * Prices the cart: per size, the free prints then the price of each further print; a product of
     * the store in the cart at its price; the box row only for a cart with prints.
     */
    static JSONObject quote(Request request, JSONObject cart, ShopStore.Account account) throws Exception {
        ShopStore store = request.store;
        Map<String, Integer> counts = new LinkedHashMap<>();
        // the finish a product is ordered in (the school photos sheet's glossy or matte), which its row names
        Map<String, String> finishes = new LinkedHashMap<>();
        JSONArray items = cart.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject sizes = items.getJSONObject(i).optJSONObject("sizes");
            for (Iterator<String> keys = sizes == null ? null : sizes.keys(); keys != null && keys.hasNext(); ) {
                String size = keys.next();
                JSONObject entry = sizes.optJSONObject(size);
                int count = entry == null ? 0 : entry.optInt("count");
                if (count > 0) {
                    counts.merge(size, count, Integer::sum);
                    if (!entry.optString("finish").isEmpty()) {
                        finishes.put(size, entry.optString("finish"));
                    }
                }
            }
        }
        // a book (the instant book) goes in the cart as its "print" entry: its product's sku and how many
        JSONObject books = cart.optJSONObject("photobooks");
        for (Iterator<String> ids = books == null ? null : books.keys(); ids != null && ids.hasNext(); ) {
            JSONObject print = books.getJSONObject(ids.next()).optJSONObject("print");
            for (Iterator<String> skus = print == null ? null : print.keys(); skus != null && skus.hasNext(); ) {
                String sku = skus.next();
                if (print.optInt(sku) > 0) {
                    counts.merge(sku, print.optInt(sku), Integer::sum);
                }
            }
        }
        if (counts.isEmpty()) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Cart", "Your cart is empty.");
        }
        JSONObject lines = new JSONObject();
        double subtotal = 0;
        int index = 0;
        boolean prints = false;
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            String[] row = null;
            for (String[] size : SIZES) {
                if (size[0].equals(count.getKey())) {
                    row = size;
                }
            }
            // a product of the store (an upsell or deal the customer designed) is sold at its price
            JSONObject product = store.products.get(count.getKey());
            if (row == null && product == null) {
                throw new ApiError(ShopServer.ERROR_REQUEST, "Print size", count.getKey() + " prints are not available.");
            }
            int qty = count.getValue();
            int free = row == null ? 0 : Math.min(Integer.parseInt(row[1]), qty);
            // the holiday card at the sale price of its quantity's tier
            double price = row != null ? Double.parseDouble(row[2])
                    : HolidayApi.CARD.equals(count.getKey()) ? HolidayApi.tier(store, qty)[2] : product.getDouble("price");
            double amount = round(price * (qty - free));
            lines.put(count.getKey(), new JSONObject().put("size", row == null ? size(product) : count.getKey())
                    .put("caption", row == null ? productCaption(product, count.getKey(), finishes.get(count.getKey())) : caption(row[0])).put("qty", qty)
                    .put("free", free).put("price", price).put("amount", amount).put("discount_price", price)
                    .put("discount_amount", amount).put("item_sort_index", index++).put("upsold", row == null));
            subtotal += amount;
            prints |= row != null;
        }
        JSONObject upsellings = new JSONObject();
        if (prints) {
            subtotal += boxes(request, cart, lines, upsellings);
        }
        String method = cart.optString("shippingMethod");
        if (!method.isEmpty() && !SHIPPING_METHOD.equals(method)) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Shipping", "The shipping method " + method + " is not available.");
        }
        JSONObject info = new JSONObject();
        double discount = 0;
        double shippingDiscount = 0;
        String code = cart.optString("promoCode").trim();
        if (!code.isEmpty()) {
            String type = cart.optString("promoType", "user");
            ShopStore.Promo promo = store.promos.get(code.toUpperCase(Locale.US));
            if (promo == null || promo.ownerEmail != null && (account == null || !promo.ownerEmail.equals(account.email))) {
                throw new ApiError(ShopServer.ERROR_PROMO, "Promo code", "The promo code " + code + " is not valid.").with("promoType", type);
            }
            if (promo.used || promo.firstOrderOnly && account != null && account.purchaseCount > 0) {
                throw new ApiError(ShopServer.ERROR_PROMO_USED, "Promo code", "The promo code " + code + " has already been used.")
                        .with("promoType", type);
            }
            shippingDiscount = promo.freeShipping ? SHIPPING_PRICE : 0;
            discount = round(subtotal * promo.percentOff / 100.0);
            info.put("promoCode", promo.code).put("promoType", type).put("promo_description", promo.description);
        }
        return info.put("items", lines).put("upsellings", upsellings).put("subtotal", round(subtotal)).put("subtotal_without_code", round(subtotal))
                .put("discount", discount).put("shipping", round(SHIPPING_PRICE - shippingDiscount))
                .put("shipping_without_code", SHIPPING_PRICE).put("tax", 0)
                // the store keeps no customer credits, so none are held or taken off
                .put("stored_credits", 0).put("stored_credits_discount", 0)
                .put("total", round(subtotal - discount + SHIPPING_PRICE - shippingDiscount))
                .put("shipping_name", "Standard shipping").put("shipping_text", "Arrives in 5-7 business days")
                .put("shipping_time", new JSONObject().put("min", 5).put("max", 7)).put("cartID", cart.optString("cartID"));
    }

    /**
     * The box row of the cart (CartSummary "upsellings", shown by UpsellBinder): the store's gift
     * box and storage box, which SelectBoxUpsellActivity offers; each box the cart chose
     * ("upsellings" of Cart.buildCartJson) becomes an order line. Returns what the boxes add.
     */
    private static double boxes(Request request, JSONObject cart, JSONObject lines, JSONObject upsellings) throws JSONException {
        JSONObject giftBox = request.store.products.get(GIFT_BOX);
        JSONObject storageBox = request.store.products.get(STORAGE_BOX);
        if (giftBox == null || storageBox == null) {
            return 0;
        }
        JSONArray chosen = cart.optJSONArray("upsellings");
        double added = 0;
        boolean selected = false;
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            JSONObject box = chosen.getString(i).equals(GIFT_BOX) ? giftBox : chosen.getString(i).equals(STORAGE_BOX) ? storageBox : null;
            selected |= box != null;
            // a box designed with the customer's photo (the storage box's lid) is among the items too, priced there
            if (box != null && !lines.has(chosen.getString(i))) {
                double price = box.getDouble("price");
                lines.put(chosen.getString(i), new JSONObject().put("size", chosen.getString(i)).put("caption", box.getString("title"))
                        .put("qty", 1).put("free", 0).put("price", price).put("amount", price).put("discount_price", price)
                        .put("discount_amount", price).put("item_sort_index", lines.length()));
                added += price;
            }
        }
        String photo = cart.getJSONArray("items").getJSONObject(0).optString("guid");
        double from = Math.min(giftBox.getDouble("price"), storageBox.getDouble("price"));
        upsellings.put(GIFT_BOX, new JSONObject().put("title", "Keep your prints in a box").put("type", "giftbox")
                .put("amount", from).put("amount_txt", "from " + money(from)).put("selectable", true).put("selected", selected)
                .put("order", 0).put("thumbnail", new JSONObject().put("url", request.baseUrl + "/art/" + GIFT_BOX + ".png")
                        .put("photo_img_url", fileUrl(request, photo)).put("points", new JSONObject().put("width", 300)
                                .put("height", 200).put("top", 20).put("right", 280).put("bottom", 180).put("left", 20)
                                .put("margins", new JSONArray(new double[8]))))
                .put("banner", new JSONObject().put("giftbox", boxSection(request, GIFT_BOX, giftBox))
                        .put("storagebox", boxSection(request, STORAGE_BOX, storageBox)))
                // the storage box is designed with the customer's photo: its product, as the box screen opens it
                .put("sku_info", new JSONObject().put("products", new JSONArray().put(STORAGE_BOX))));
        return added;
    }

    private static JSONObject boxSection(Request request, String key, JSONObject box) throws JSONException {
        return new JSONObject().put("title", box.getString("title")).put("content", box.optString("text"))
                .put("amount_txt", money(box.getDouble("price"))).put("upselling_key", key)
                .put("button_text", "Add " + box.getString("title").toLowerCase(Locale.UK))
                .put("link_list", new JSONArray().put(request.baseUrl + "/art/" + key + ".png"));
    }

    /** A product's size as its customer reads it (the Size column of the deals cart): its width by its height, or none. */
    private static String size(JSONObject product) {
        return product.has("width") && product.has("height") ? product.optString("width") + " × " + product.optString("height") : "";
    }

    static String money(double amount) {
        return String.format(Locale.UK, "£%.2f", amount);
    }

    static JSONObject price(Request request) throws Exception {
        String banner = request.store.cartBanner;
        return new JSONObject().put("orderInfo", quote(request, cart(request), request.accountOrNull()))
                // the cart's banner (banners_on_shopping_cart, as the upsell cart's LiveText reads it)
                .putOpt("banners_on_shopping_cart", banner == null ? null : new JSONObject().put("emergency_banner_v2", new JSONObject()
                        .put("text", "<a href=\"" + request.baseUrl + "/art/cart_promo.png\">" + banner + "</a>").put("link_type", "po")));
    }

    /** Refuses items whose photo (guid) was never uploaded, naming them by their idKey field. */
    static void requireUploaded(ShopStore store, JSONArray items, String idKey) throws JSONException, ApiError {
        JSONArray missing = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            String guid = items.getJSONObject(i).optString("guid");
            if (guid.isEmpty() || !store.uploads.containsKey(guid)) {
                missing.put(items.getJSONObject(i).optString(idKey));
            }
        }
        if (missing.length() > 0) {
            throw new ApiError(ShopServer.ERROR_MISSING_FILES, "Upload", "Some photos have not finished uploading.")
                    .with("missingFiles", missing);
        }
    }

    /** What checkout needs before an order is placed: address, uploaded photos, nothing to pay. */
    private static JSONObject validate(Request request, JSONObject cart, ShopStore.Account account) throws Exception {
        JSONObject quote = quote(request, cart, account);
        JSONObject address = cart.optJSONObject("ShippingAddress");
        for (String field : new String[]{"firstName", "lastName", "address1", "city", "zipCode"}) {
            if (address == null || address.optString(field).trim().isEmpty()) {
                throw new ApiError(ShopServer.ERROR_REQUEST, "Shipping address", "Please complete the shipping address.");
            }
        }
        requireUploaded(request.store, cart.getJSONArray("items"), "itemID");
        if (quote.getDouble("total") > 0.001) {
            throw new ApiError(ShopServer.ERROR_PAYMENT, "Payment declined",
                    "This shop server takes no payments; only orders with nothing to pay can be placed.");
        }
        return quote;
    }

    static JSONObject preCheckout(Request request) throws Exception {
        ShopStore.Account account = request.account();
        return new JSONObject().put("orderInfo", validate(request, cart(request), account)).put("can_upsell", false);
    }

    static JSONObject checkout(Request request) throws Exception {
        ShopStore.Account account = request.account();
        ShopStore store = request.store;
        JSONObject cart = cart(request);
        store.checkouts.add(request.filledIn().put("Filedata", cart));
        String cartId = request.field("cartID", cart.optString("cartID"));
        ShopStore.Order order = store.orderForCart(cartId);
        if (order == null) {
            JSONObject quote;
            try {
                quote = validate(request, cart, account);
            } catch (ApiError e) {
                // iDEAL, a payment by bank that has no page of its own in the app, goes to the bank's
                // page (TrustlyAuth) for the cart's total; nothing is paid there, so no order is placed
                if (e.code != ShopServer.ERROR_PAYMENT || !"IDEL".equals(request.field("rdoPaymentOption"))) {
                    throw e;
                }
                return new JSONObject().put("type", "TrustlyAuth").put("url", request.baseUrl + "/trustly/?cartId="
                        + URLEncoder.encode(cartId, StandardCharsets.UTF_8) + "&amount=" + quote(request, cart, account).getDouble("total"));
            }
            order = store.newOrder();
            order.email = account.email;
            order.cartId = cartId;
            order.placed = System.currentTimeMillis();
            order.cart = cart;
            order.quote = quote;
            order.address = cart.getJSONObject("ShippingAddress");
            order.addressId = order.address.optString("id");
            JSONArray items = cart.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                order.guids.add(items.getJSONObject(i).getString("guid"));
            }
            ShopStore.Promo promo = store.promos.get(quote.optString("promoCode"));
            if (promo != null && promo.ownerEmail != null) {
                promo.used = true;
            }
            account.lastOrderNo = order.id();
            account.purchaseCount++;
            account.lastCartIds.add(cartId);
            AccountApi.earn(account, AccountApi.PERK_FIRST_ORDER);
        } else if (!order.email.equals(account.email)) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Cart", "This cart belongs to another account.");
        } else if ("1".equals(request.field("pretend_post_upsell")) && !request.field("cc_num", "").isEmpty()) {
            // a card given on the payment page for what the customer added is a payment: declined, as no payment is taken
            throw new ApiError(ShopServer.ERROR_PAYMENT, "Payment declined", "This shop server takes no payments; the "
                    + money(added(request, cart, account, order).getDouble("total")) + " of what you added cannot be paid here.");
        } else if ("1".equals(request.field("pretend_post_upsell")) && quote(request, cart, account).getDouble("subtotal") > 0.001) {
            // what the customer adds to a placed order (the gift box after paying) is paid on the payment page, which shows
            // what it adds; nothing is paid here
            throw new ApiError(ERROR_PAY_UPSELL, "Payment", "Please pay for what you added to your order.")
                    .with("orderInfo", added(request, cart, account, order));
        } else if ("prints.checkout_upsell".equals(request.method) && !"1".equals(request.field("pretend_post_upsell"))) {
            // the price of what the customer adds to a placed order with the card on file (the deals cart asks it,
            // UPSELL_ASK_PRICE): nothing is paid here, the answer quotes it
            return new JSONObject().put("orderInfo", added(request, cart, account, order).put("orderID", order.id()));
        }
        List<JSONObject> offers = postUpsells(request, order.cart);
        return placed(store, order, account).putOpt("post_upsell", offers.isEmpty() ? null : offers.get(0))
                .put("garlevel", garleVel(store, offers));
    }

    /**
     * The price of what a cart adds to its placed order, the same on the deals cart and the payment page: the cart's
     * quote less the order's subtotal, with no shipping, as what is added ships with the order, whose shipping is paid.
     */
    private static JSONObject added(Request request, JSONObject cart, ShopStore.Account account, ShopStore.Order order) throws Exception {
        JSONObject added = quote(request, cart, account);
        double amount = round(added.getDouble("subtotal") - order.quote.getDouble("subtotal"));
        return added.put("subtotal", amount).put("shipping", 0).put("total", amount);
    }

    /**
     * What the shop offers after the order: its offers whose products it sells and the cart did
     * not take (its chosen boxes, "upsellings"), in order, each with the address of the designs of
     * its product's type when the store has any (template_url) and, where the offer names none, its
     * first product's banner picture when the store has one (banner). The first is the order's post_upsell
     * (read by BasePaymentActivity and UpsellManager.startPostPurchaseUpsell), the others its garlevel.
     */
    static List<JSONObject> postUpsells(Request request, JSONObject cart) throws JSONException {
        ShopStore store = request.store;
        List<String> taken = new ArrayList<>();
        JSONArray chosen = cart.optJSONArray("upsellings");
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            taken.add(chosen.getString(i));
        }
        List<JSONObject> offers = new ArrayList<>();
        for (JSONObject offer : store.postPurchaseOffers) {
            JSONArray skus = offer.getJSONArray("products");
            boolean offered = skus.length() > 0;
            for (int i = 0; i < skus.length(); i++) {
                offered &= store.products.containsKey(skus.getString(i)) && !taken.contains(skus.getString(i));
            }
            if (offered) {
                String type = store.products.get(skus.getString(0)).optString("type");
                String banner = skus.getString(0) + "_banner";
                offers.add(new JSONObject(offer.toString()).putOpt("template_url",
                        store.templates.containsKey(type) ? request.baseUrl + "/templates/" + type + ".zip" : null)
                        .putOpt("banner", offer.has("banner") || !store.pictures.containsKey(banner) ? null : request.baseUrl + "/art/" + banner + ".png"));
            }
        }
        return offers;
    }

    /**
     * The order's garlevel (MDProductFactory.createGarleVel): the offers after its post_upsell, which No thanks on one
     * goes on to, each as a deal of the deals list with its first product's title and price.
     */
    private static JSONArray garleVel(ShopStore store, List<JSONObject> offers) throws JSONException {
        JSONArray deals = new JSONArray();
        for (JSONObject offer : offers.subList(Math.min(1, offers.size()), offers.size())) {
            JSONObject product = store.products.get(offer.getJSONArray("products").getString(0));
            deals.put(offer.put("item_title", offer.optString("item_title", product.optString("title")))
                    .put("item_price", money(product.getDouble("price"))));
        }
        return deals;
    }

    private static JSONObject placed(ShopStore store, ShopStore.Order order, ShopStore.Account account) throws JSONException {
        return new JSONObject().put("orderID", order.id())
                .put("orderInfo", new JSONObject(order.quote.toString()).put("orderID", order.id()))
                .put("order_complete_title", "Thank you!")
                .put("order_complete_message", "Your order " + order.id() + " has been placed.")
                .put("customerInfo", AccountApi.accountJson(store, account, null)).put("can_upsell", false);
    }

    /** The bank's page of a TrustlyAuth answer: the amount to pay for the cart; it takes no payment. */
    static String trustlyPage(String query) {
        String amount = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("amount=")) {
                amount = money(Double.parseDouble(URLDecoder.decode(pair.substring("amount=".length()), StandardCharsets.UTF_8)));
            }
        }
        return "<!DOCTYPE html><html><head><title>Pay by bank</title></head><body><p>Pay " + amount
                + " from your bank account.</p><p>This shop server takes no payments.</p></body></html>";
    }

    /** Whether the cart of an interrupted checkout became an order. */
    static JSONObject queryOrder(Request request) throws Exception {
        ShopStore.Order order = request.store.orderForCart(request.require("cart_id"));
        ShopStore.Account account = request.accountOrNull();
        if (order == null || account == null || !order.email.equals(account.email)) {
            return new JSONObject().put("duplicateOrder", false);
        }
        return placed(request.store, order, account).put("duplicateOrder", true);
    }

    private static ShopStore.Order ownOrder(Request request, ShopStore.Account account, String field) throws ApiError {
        ShopStore.Order order = request.store.findOrder(request.require(field));
        if (order == null || !order.email.equals(account.email)) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Order", "This order could not be found.");
        }
        return order;
    }

    private static String fileUrl(Request request, String guid) {
        return request.baseUrl + "/files/" + guid;
    }

    private static String shortDate(long time) {
        return new SimpleDateFormat("M/d", Locale.US).format(new Date(time));
    }

    /** One order as the order history reads it (OrderInfo.convertObject). */
    static JSONObject orderJson(Request request, ShopStore.Order order) throws JSONException {
        boolean open = order.state == 16 || order.state == 8;
        boolean shipped = order.state == 6;
        JSONObject json = new JSONObject().put("id", order.id()).put("date_ordered", AccountApi.date(order.placed))
                .put("address_id", order.addressId).put("album_id", "A" + order.number).put("state", order.state)
                .put("can_cancel", open).put("show_cancel_button", open).put("can_change_address", open)
                .put("show_change_address_button", open).put("show_reorder_button", order.reprintOf == 0)
                .put("is_designated_product", true).put("is_reprinted", order.reprintOf != 0)
                .put("is_printable_ready", true).put("is_album_ready", true);
        long arrive = arriveBy(order);
        JSONObject ship = new JSONObject().put("attempt", 1).put("is_shipped", shipped).put("is_delivered", false)
                .put("shipped", shipped ? AccountApi.date(order.shipped) : "").put("shipped_s", shipped ? shortDate(order.shipped) : "")
                .put("delivered", AccountApi.date(arrive)).put("delivered_s", shortDate(arrive)).put("state", lateness(order))
                .put("can_reprint", shipped);
        if (order.trackingNo != null) {
            ship.put("tracking_no", order.trackingNo).put("tracking_no_list", new JSONArray().put(order.trackingNo));
        }
        json.put("ship", new JSONArray().put(ship));
        JSONArray items = new JSONArray();
        JSONArray cartItems = order.cart.getJSONArray("items");
        for (int i = 0; i < cartItems.length(); i++) {
            JSONObject item = cartItems.getJSONObject(i);
            JSONObject sizes = item.optJSONObject("sizes");
            for (Iterator<String> keys = sizes == null ? null : sizes.keys(); keys != null && keys.hasNext(); ) {
                String size = keys.next();
                // a line of the store's products is a My Deals item (reordered on its own); prints are prints (type 5)
                boolean product = request.store.products.containsKey(size);
                items.put(new JSONObject().put("attempt", 1).put("id", item.optString("itemID") + "_" + size)
                        .putOpt("real_cart_item_id", product ? item.optString("itemID") : null).put("title", caption(size))
                        .put("thumbnail", fileUrl(request, item.optString("guid"))).put("product_type_id", product ? 1 : 5)
                        .put("quantity", sizes.getJSONObject(size).optInt("count")).put("state", order.state));
            }
        }
        json.put("items", items);
        if (shipped) {
            JSONArray reprints = new JSONArray();
            JSONObject lines = order.quote.getJSONObject("items");
            for (Iterator<String> keys = lines.keys(); keys.hasNext(); ) {
                String size = keys.next();
                reprints.put(new JSONObject().put("attempt", 1).put("option_id", order.id() + "-" + size)
                        .put("title", caption(size)).put("abbr", size).put("quantity", lines.getJSONObject(size).optInt("qty"))
                        .put("product_type_id", 1).put("date_shipped", AccountApi.date(order.shipped)));
            }
            json.put("reprints", reprints);
        }
        return json;
    }

    /** The day a shipment is due: a week after it shipped (or, not shipped yet, after the order was placed). */
    static long arriveBy(ShopStore.Order order) {
        return (order.state == 6 ? order.shipped : order.placed) + 7 * DAY;
    }

    /**
     * How late the order is by its dates (the ship state the order history reads): Not Late until its due day,
     * Late in the week after, Very Late up to a month after, then Dormant.
     */
    static String lateness(ShopStore.Order order) {
        long overdue = System.currentTimeMillis() - arriveBy(order);
        return overdue <= 0 ? "Not Late" : overdue <= 7 * DAY ? "Late" : overdue <= 30 * DAY ? "Very Late" : "Dormant";
    }

    /** Newest first, 10 a page after bottom_last_id; shipped orders only in the asked states. */
    static JSONObject orders(Request request) throws Exception {
        ShopStore.Account account = request.account();
        Set<String> states = null;
        if (request.field("order_state") != null) {
            states = new HashSet<>();
            JSONArray asked = new JSONArray(request.field("order_state"));
            for (int i = 0; i < asked.length(); i++) {
                states.add(asked.getString(i));
            }
        }
        ShopStore.Order last = request.store.findOrder(request.field("bottom_last_id"));
        List<ShopStore.Order> found = new ArrayList<>();
        for (ShopStore.Order order : request.store.orders.values()) {
            if (order.email.equals(account.email) && (last == null || order.number < last.number)
                    && (order.state != 6 || states == null || states.contains(lateness(order)))) {
                found.add(0, order);
            }
        }
        JSONArray page = new JSONArray();
        for (int i = 0; i < found.size() && i < 10; i++) {
            page.put(orderJson(request, found.get(i)));
        }
        return new JSONObject().put("orders", page).put("totalLeft", Math.max(0, found.size() - 10));
    }

    private static String stateName(ShopStore.Order order) {
        switch (order.state) {
            case 6:
                return "Shipped";
            case 8:
                return "Printing";
            case 9:
                return "Cancelled";
            default:
                return "Submitted";
        }
    }

    /** One order's summary (OrderSummaryActivity, CartSummary.setupOrderInfoViaResponse). */
    private static JSONObject summary(ShopStore.Order order) throws JSONException {
        return new JSONObject(order.quote.toString()).put("orderID", order.id()).put("orderState", stateName(order))
                .put("date_ordered", AccountApi.date(order.placed)).put("shipMethod", "Standard shipping")
                .put("payments", new JSONArray())
                .put("deliveryNo", order.trackingNo == null ? JSONObject.NULL : order.trackingNo);
    }

    static JSONObject order(Request request) throws Exception {
        return summary(ownOrder(request, request.account(), "orderID"));
    }

    /** The order's cart for a new checkout: all of it, or the one item realCartItemId names. */
    static JSONObject reorder(Request request) throws Exception {
        ShopStore.Order order = ownOrder(request, request.account(), "orderID");
        JSONObject cart = new JSONObject(order.cart.toString());
        String itemId = request.field("realCartItemId", "");
        if (!itemId.isEmpty()) {
            JSONArray kept = new JSONArray();
            JSONArray items = cart.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                if (itemId.equals(items.getJSONObject(i).optString("itemID"))) {
                    kept.put(items.getJSONObject(i));
                }
            }
            if (kept.length() == 0) {
                throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Order", "This item is not in the order.");
            }
            cart.put("items", kept);
        }
        cart.put("cartID", UUID.randomUUID().toString().toUpperCase(Locale.US)).put("is_reorder", true)
                .put("reorder_id", order.id()).put("is_send_to_friend", false);
        cart.remove("promoCode");
        cart.remove("promoType");
        // the store's products among the reordered items, as the group the app edits them in (Cart.applyReorder)
        JSONArray skus = new JSONArray();
        JSONArray items = cart.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject sizes = items.getJSONObject(i).optJSONObject("sizes");
            for (Iterator<String> keys = sizes == null ? null : sizes.keys(); keys != null && keys.hasNext(); ) {
                String sku = keys.next();
                if (request.store.products.containsKey(sku)) {
                    skus.put(sku);
                }
            }
        }
        return new JSONObject().put("reorderCart", cart)
                .putOpt("post_upsell_garlevel_drawer", skus.length() == 0 ? null : new JSONObject().put("products", skus));
    }

    static JSONObject cancel(Request request) throws Exception {
        ShopStore.Order order = ownOrder(request, request.account(), "orderID");
        if (order.state != 16 && order.state != 8) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Cancel order", "This order can no longer be cancelled.");
        }
        order.state = 9;
        order.cancelReason = request.field("reason", "") + (request.field("msg") != null ? ": " + request.field("msg") : "");
        return new JSONObject().put("orderInfo", summary(order));
    }

    static JSONObject changeAddress(Request request) throws Exception {
        ShopStore.Account account = request.account();
        ShopStore.Order order = ownOrder(request, account, "orderID");
        ShopStore.Address address = account.addresses.get(request.require("addressID"));
        if (address == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Address", "This address no longer exists.");
        }
        if (order.state != 16 && order.state != 8) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Change address", "The address of this order can no longer be changed.");
        }
        order.addressId = address.id;
        order.address = AccountApi.addressJson(address);
        return new JSONObject().put("orderInfo", summary(order));
    }

    /** The free reprints an account has left: the store's free reprints a year less the reprints of the last year. */
    static int remainingReprints(ShopStore store, ShopStore.Account account) {
        int used = 0;
        for (ShopStore.Order order : store.orders.values()) {
            if (order.reprintOf != 0 && order.email.equals(account.email) && order.placed > System.currentTimeMillis() - 365 * DAY) {
                used++;
            }
        }
        return Math.max(0, store.freeReprints - used);
    }

    /** A free new order of the chosen sizes (optionIDs[] from the order's "reprints") of a shipped order. */
    static JSONObject reprint(Request request) throws Exception {
        ShopStore.Account account = request.account();
        if (remainingReprints(request.store, account) == 0) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Reprint", "You have used your free reprints for this year. Please contact us.");
        }
        ShopStore.Order original = ownOrder(request, account, "orderID");
        ShopStore.Address address = account.addresses.get(request.require("addressID"));
        if (address == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Address", "This address no longer exists.");
        }
        if (original.state != 6) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Reprint", "Only shipped orders can be reprinted.");
        }
        List<String> options = request.all("optionIDs[]");
        JSONObject lines = original.quote.getJSONObject("items");
        JSONObject chosen = new JSONObject();
        for (String option : options) {
            String size = option.substring(option.indexOf('-') + 1);
            if (!option.startsWith(original.id() + "-") || !lines.has(size)) {
                throw new ApiError(ShopServer.ERROR_REQUEST, "Reprint", "Unknown item " + option + ".");
            }
            chosen.put(size, new JSONObject(lines.getJSONObject(size).toString()).put("price", 0).put("amount", 0)
                    .put("discount_price", 0).put("discount_amount", 0));
        }
        if (chosen.length() == 0) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Reprint", "Please choose the items to reprint.");
        }
        ShopStore.Order order = request.store.newOrder();
        order.reprintOf = original.number;
        order.email = account.email;
        order.cartId = original.cartId;
        order.placed = System.currentTimeMillis();
        order.addressId = address.id;
        order.address = AccountApi.addressJson(address);
        order.guids.addAll(original.guids);
        order.cart = new JSONObject(original.cart.toString());
        order.quote = new JSONObject(original.quote.toString()).put("items", chosen).put("subtotal", 0)
                .put("subtotal_without_code", 0).put("discount", 0).put("shipping", 0).put("shipping_without_code", 0)
                .put("total", 0);
        long arrive = order.placed + 7 * DAY;
        JSONArray list = new JSONArray();
        for (String option : options) {
            list.put(new JSONObject().put("option_id", option).put("delivered", AccountApi.date(arrive)).put("delivered_s", shortDate(arrive)));
        }
        return new JSONObject().put("order_id", order.id()).put("list", list)
                .put("shipping_time", new JSONObject().put("min", 5).put("max", 7))
                .put("order_complete_message", "Your reprint order " + order.id() + " has been placed.")
                .put("shippingMethod", "Standard shipping");
    }

    private static int[] dimensions(byte[] data) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                return new int[]{reader.getWidth(0), reader.getHeight(0)};
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new int[]{0, 0};
    }

    /** An order's photos: album_id is "A" and the order number. */
    static JSONObject album(Request request) throws Exception {
        ShopStore.Account account = request.account();
        String albumId = request.require("album_id");
        ShopStore.Order order = albumId.startsWith("A") ? request.store.findOrder(albumId.substring(1)) : null;
        if (order == null || !order.email.equals(account.email)) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Album", "This album could not be found.");
        }
        int from = Integer.parseInt(request.field("from", "0"));
        int limit = Integer.parseInt(request.field("limit", "1000"));
        JSONArray photos = new JSONArray();
        for (int i = from; i < order.guids.size() && i < from + limit; i++) {
            photos.put(photoJson(request, request.store.uploads.get(order.guids.get(i))));
        }
        return new JSONObject().put("photos", photos);
    }

    /** One photo of an album as the pickers read it (JallaTorGalleryProvider, gallerylib's Photo). */
    private static JSONObject photoJson(Request request, ShopStore.Upload upload) throws JSONException {
        int[] size = dimensions(upload.data);
        String url = fileUrl(request, upload.guid);
        return new JSONObject().put("id", upload.guid).put("url", url).put("width", size[0]).put("height", size[1])
                .put("date", upload.datetime).put("cart_id", upload.cartId)
                .put("sizes", new JSONObject().put("s", new JSONObject().put("url", url)).put("ms", new JSONObject().put("url", url)))
                .put("photo_fmt", upload.contentType.endsWith("png") ? "png" : "jpg");
    }

    /** The signed-in customer's albums, one per order with photos, newest first, from/limit a page. */
    static JSONObject albums(Request request) throws Exception {
        ShopStore.Account account = request.account();
        List<ShopStore.Order> found = new ArrayList<>();
        for (ShopStore.Order order : request.store.orders.values()) {
            if (order.email.equals(account.email) && !order.guids.isEmpty() && order.reprintOf == 0) {
                found.add(0, order);
            }
        }
        int from = Integer.parseInt(request.field("from", "0"));
        int limit = Integer.parseInt(request.field("limit", "1000"));
        JSONArray albums = new JSONArray();
        for (int i = from; i < found.size() && i < from + limit; i++) {
            ShopStore.Order order = found.get(i);
            albums.put(new JSONObject().put("album_id", "A" + order.number)
                    .put("name", "Order " + order.id() + ", " + AccountApi.date(order.placed)).put("count", order.guids.size())
                    .put("cover", photoJson(request, request.store.uploads.get(order.guids.get(0)))));
        }
        return new JSONObject().put("albums", albums);
    }

    static JSONObject printablePhotos(Request request) throws Exception {
        ShopStore.Order order = ownOrder(request, request.account(), "order_id");
        JSONArray list = new JSONArray();
        for (String guid : order.guids) {
            list.put(new JSONObject().put("url", fileUrl(request, guid)).put("thumbnail_url", fileUrl(request, guid)));
        }
        return new JSONObject().put("list", list);
    }
}
