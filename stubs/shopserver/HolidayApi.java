/*
 * Stand-in for the app's own shop server (the hosts ending in .example): the holiday-card and
 * address-stamp designs, and the holiday-card server (AppState.getSyleNiaServerUrl, which the
 * develop-mode file's "SYLENIA CUSTOM" item points here).
 * - padesign.get_design: this season's designs under "data" (holiday_id, designs, the card prices
 *   under "pcu", the return-address designs): holiday cards as MDSyleNiaTemplate reads them (the card's picture
 *   over the photo, front_src, and its die cut's overlay, see-through where the photo and text go), or,
 *   with a pcu_type, that product's stamp designs as HolidayTemplate reads them.
 * - padesign.get_price_table: the stamps' prices, from the store's stamp product.
 * - the holiday card's quantities with their prices, as rows of the app.launch price table (addTo); the card is
 *   one of the store's products, which a quote prices at its quantity's tier.
 * - padesign.get_ucd_data / padesign.preview: a customer's copy of a stamp design (its ucdid and
 *   design_data, the design's lines as the text objects of its workspace), and the picture of that
 *   copy with its lines drawn; with a holiday card's caption form instead (text, font, size, colour, its text
 *   box), the text drawn on a picture of the box, a multiline text wrapped within its width (data.png, the png's
 *   data in base64).
 * - cart.create, checkout.preview, checkout.checkout (holiday-card server): a cart id and cookie;
 *   the cart's items priced by quantity (MDSyleNiaOrderInfo: prices, shipping_methods, items), a
 *   cart the server does not know being error 15; checkout, which like the print checkout takes no
 *   payment (shipping always costs, so every card order is declined).
 */
package shopserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class HolidayApi {

    static final int ERROR_UNKNOWN_CART = 15;
    static final double SHIPPING = 2.99;
    /** The store's address stamp product. */
    static final String STAMP = "stamp_self_ink";
    /** Where a holiday card's photo and text go (x, y, w, h as fractions of the card). */
    static final double[] PHOTO = {0.1, 0.08, 0.8, 0.6};
    static final double[] TEXT = {0.1, 0.74, 0.8, 0.15};
    /** A holiday card's size on screen (web_w, web_h), in whose pixels its picture, windows and text are drawn. */
    static final int WEB_W = 500;
    static final int WEB_H = 700;
    /** The holiday card's product (its die cut's mapSku), whose quantities the price table lists. */
    static final String CARD = "holiday_card_5x7";

    private HolidayApi() {
    }

    static void register(ShopServer server) {
        server.on("padesign.get_design", HolidayApi::designs);
        server.on("padesign.get_ucd_data", HolidayApi::ucd);
        server.on("padesign.preview", HolidayApi::preview);
        server.on("padesign.get_price_table", HolidayApi::stampPrices);
        server.on("cart.create", HolidayApi::createCart);
        server.on("checkout.preview", request -> price(request, cart(request)));
        server.on("checkout.checkout", HolidayApi::checkout);
        ShopStore store = server.store;
        store.cardDesigns.add(new String[]{"hc101", "Merry and bright", "Season's greetings from the Lees"});
        store.cardDesigns.add(new String[]{"hc102", "Winter wonderland", "Warm wishes for the new year"});
        store.stampDesigns.add(new String[]{"st201", "Classic", "The Lee family", "1 High Street, London"});
        store.stampDesigns.add(new String[]{"st202", "Monogram", "L", "1 High Street, London"});
        // quantity from, retail price, sale price (each card)
        store.cardPrices.add(new double[]{10, 1.49, 1.19});
        store.cardPrices.add(new double[]{25, 1.29, 0.99});
        store.cardPrices.add(new double[]{50, 1.09, 0.89});
    }

    private static String art(Request request, String name) {
        return request.baseUrl + "/art/" + name + ".png";
    }

    /** This season's id: the holidays of the year of the request. */
    private static String holidayId() {
        return "holiday" + Calendar.getInstance().get(Calendar.YEAR);
    }

    static JSONObject designs(Request request) throws Exception {
        ShopStore store = request.store;
        JSONArray designs = new JSONArray();
        String product = request.field("pcu_type", "");
        if (!product.isEmpty()) {
            if (!product.contains("stamp")) {
                throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Designs", "No designs for " + product + ".");
            }
            for (String[] stamp : store.stampDesigns) {
                designs.put(new JSONObject().put("id", stamp[0]).put("category_id", "stamp").put("product_name", "Address stamp")
                        .put("caption", stamp[1]).put("option_id", stamp[0]).put("variant_id", stamp[0])
                        .put("image_src", art(request, stamp[0])).put("front_src", art(request, stamp[0])).put("die_cut_id", "0")
                        .put("text", new JSONArray()
                                .put(new JSONObject().put("id", 0).put("caption", "Name").put("txt", stamp[2]).put("must_edit", true))
                                .put(new JSONObject().put("id", 1).put("caption", "Address").put("txt", stamp[3]).put("must_edit", true))));
            }
            return new JSONObject().put("data", new JSONObject().put("holiday_id", holidayId()).put("designs", designs));
        }
        for (String[] card : store.cardDesigns) {
            // the card's picture over the customer's photo: see-through where the photo and the text go
            store.windows.put(card[0] + "_front", new int[]{WEB_W, WEB_H, (int) (PHOTO[0] * WEB_W), (int) (PHOTO[1] * WEB_H),
                    (int) (PHOTO[2] * WEB_W), (int) (PHOTO[3] * WEB_H), (int) (TEXT[0] * WEB_W), (int) (TEXT[1] * WEB_H),
                    (int) (TEXT[2] * WEB_W), (int) (TEXT[3] * WEB_H)});
            // the die cut's overlay lies over the whole card too, with the same windows
            store.windows.put("diecut_0", store.windows.get(card[0] + "_front"));
            designs.put(new JSONObject().put("id", card[0]).put("category_id", "holiday").put("product_name", "Holiday card")
                    .put("caption", card[1]).put("option_id", card[0]).put("print_w", 1500).put("print_h", 2100)
                    .put("web_w", WEB_W).put("web_h", WEB_H).put("image_src", art(request, card[0]))
                    .put("front_src", art(request, card[0] + "_front")).put("die_cut_id", "0")
                    .put("photo", new JSONObject().put("x", PHOTO[0]).put("y", PHOTO[1]).put("w", PHOTO[2]).put("h", PHOTO[3]))
                    .put("text", new JSONObject().put("x", TEXT[0]).put("y", TEXT[1]).put("w", TEXT[2]).put("h", TEXT[3]).put("txt", card[2])
                            .put("font", "Alata-Regular").put("align", "center").put("color", "333333").put("size", 24)
                            .put("multiline", true).put("must_edit", 1))
                    .put("die_cuts", new JSONArray().put(new JSONObject().put("die_cut_id", "0").put("orientation", "V")
                            .put("overlay", art(request, "diecut_0")).put("web_icon", art(request, "diecut_0"))
                            .put("mapSku", CARD))));
        }
        JSONArray points = new JSONArray();
        for (double[] tier : store.cardPrices) {
            points.put(new JSONObject().put("min_qty", (int) tier[0]).put("retail_price", String.valueOf(tier[1]))
                    .put("sale_price", String.valueOf(tier[2])));
        }
        JSONObject pcu = new JSONObject().put("points", new JSONObject().put("hc", points))
                .put("die_cuts", new JSONArray().put(new JSONObject().put("id", "0").put("price", "0").put("retail_price", "0")))
                .put("bannerA", art(request, "holiday_banner")).put("bannerB", art(request, "holiday_banner"));
        return new JSONObject().put("data", new JSONObject().put("holiday_id", holidayId()).put("ppi", 120).put("designs", designs)
                .put("pcu", pcu).put("banner", art(request, "holiday_banner"))
                .put("return_address", new JSONObject().put("hc_ra_enable_switch", false).put("designs", new JSONArray())));
    }

    /** The holiday card's rows of the price table (app.launch preferences): each tier's quantity at its sale and retail price a card. */
    static void addTo(JSONObject table, ShopStore store) throws JSONException {
        JSONArray rows = new JSONArray();
        for (double[] tier : store.cardPrices) {
            rows.put(new JSONObject().put("lowNum", (int) tier[0]).put("highNum", (int) tier[0]).put("price", tier[2]).put("origin_price", tier[1]));
        }
        table.put(CARD, new JSONObject().put("freeNum", 0).put("items", rows));
    }

    /**
     * The stamps' price table (StampPriceTable): for each stamp design (its option id) the price of
     * one stamp, the store's stamp product's; "points" and "pointsB" alike, as no price test runs.
     */
    static JSONObject stampPrices(Request request) throws Exception {
        JSONObject stamp = request.store.products.get(STAMP);
        if (!"stamp".equals(request.require("product")) || stamp == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Prices", "No prices for " + request.field("product") + ".");
        }
        String price = String.valueOf(stamp.getDouble("price"));
        JSONObject points = new JSONObject();
        for (String[] design : request.store.stampDesigns) {
            points.put(design[0], new JSONArray().put(new JSONObject().put("min_qty", 1).put("retail_price", price).put("sale_price", price)));
        }
        return new JSONObject().put("points", points).put("pointsB", points);
    }

    /** A customer's copy of a stamp design: ucdid "0" makes a new copy of design_id with the design's lines. */
    static JSONObject ucd(Request request) throws Exception {
        ShopStore store = request.store;
        String ucdid = request.require("ucdid");
        if (!"0".equals(ucdid)) {
            JSONObject copy = store.customDesigns.get(ucdid);
            if (copy == null) {
                throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Design", "This design could not be found.");
            }
            return new JSONObject().put("data", copy);
        }
        String designId = request.require("design_id");
        for (String[] stamp : store.stampDesigns) {
            if (stamp[0].equals(designId)) {
                String id = String.valueOf(store.customDesigns.size() + 1);
                // The design's lines as the stamp's text objects, each at the position of its caption id.
                JSONArray lines = new JSONArray().put(new JSONObject().put("id", 0).put("txt", stamp[2]))
                        .put(new JSONObject().put("id", 1).put("txt", stamp[3]));
                JSONObject template = new JSONObject().put("text_objects", new JSONObject().put("text_object", lines));
                JSONObject copy = new JSONObject().put("ucdid", id).put("design_id", designId).put("design_data", new JSONObject()
                        .put("workspace_set", new JSONObject().put("workspace", new JSONObject().put("template", new JSONArray().put(template)))));
                store.customDesigns.put(id, copy);
                return new JSONObject().put("data", copy);
            }
        }
        throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Design", "This design is no longer available.");
    }

    /** Keeps the design_data of a copy and answers the picture of it (its lines are drawn on it). */
    static JSONObject preview(Request request) throws Exception {
        if (request.field("ucdid") == null && request.field("text") != null) {
            // A holiday card's text (its caption form: text, font, size, colour, and its text box): the text drawn on a
            // picture of the box, its png's data in base64, which the app decodes.
            return new JSONObject().put("data", new JSONObject().put("png", Base64.getEncoder().encodeToString(caption(request))));
        }
        JSONObject copy = request.store.customDesigns.get(request.require("ucdid"));
        if (copy == null) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Design", "This design could not be found.");
        }
        JSONObject data;
        String[] lines;
        try {
            data = new JSONObject(request.require("design_data"));
            // the copy's lines, its text objects as ucd() made them
            JSONArray objects = data.getJSONObject("workspace_set").getJSONObject("workspace").getJSONArray("template")
                    .getJSONObject(0).getJSONObject("text_objects").getJSONArray("text_object");
            lines = new String[objects.length()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = objects.getJSONObject(i).optString("txt");
            }
        } catch (JSONException e) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Design", "The design could not be read.");
        }
        copy.put("design_data", data);
        String name = "ucd_" + copy.getString("ucdid") + "_" + Integer.toHexString(data.toString().hashCode());
        request.store.pictures.put(name, lines);
        return new JSONObject().put("data", art(request, name));
    }

    /**
     * A card's text on a white picture of its text box (w and h, fractions of the card, in the card's pixels), at its
     * size and alignment; a multiline text's lines break between words to stay within the box's width.
     */
    private static byte[] caption(Request request) throws Exception {
        int width = (int) (Double.parseDouble(request.require("w")) * WEB_W);
        int height = (int) (Double.parseDouble(request.require("h")) * WEB_H);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Integer.parseInt(request.require("size"))));
        FontMetrics metrics = graphics.getFontMetrics();
        List<String> lines = new ArrayList<>();
        for (String given : request.field("text").split("\n")) {
            String line = "";
            for (String word : given.split(" ")) {
                if (Boolean.parseBoolean(request.field("multiline")) && !line.isEmpty() && metrics.stringWidth(line + " " + word) > width) {
                    lines.add(line);
                    line = "";
                }
                line = line.isEmpty() ? word : line + " " + word;
            }
            lines.add(line);
        }
        String align = request.field("align");
        for (int i = 0; i < lines.size(); i++) {
            int space = width - metrics.stringWidth(lines.get(i));
            graphics.drawString(lines.get(i), "center".equalsIgnoreCase(align) ? space / 2 : "right".equalsIgnoreCase(align) ? space : 0,
                    metrics.getAscent() + metrics.getHeight() * i);
        }
        graphics.dispose();
        return ShopServer.encoded(image, "png");
    }

    static JSONObject createCart(Request request) throws Exception {
        String id = UUID.randomUUID().toString();
        String cookie = UUID.randomUUID().toString().replace("-", "");
        request.store.holidayCarts.put(id, cookie);
        return new JSONObject().put("cart_id", id).put("cart_cookie", cookie);
    }

    /** The items of a cart the server made (cart_id and its cookie). */
    private static JSONArray cart(Request request) throws Exception {
        String cookie = request.store.holidayCarts.get(request.field("cart_id", ""));
        if (cookie == null || !cookie.equals(request.field("cart_cookie"))) {
            throw new ApiError(ERROR_UNKNOWN_CART, "Cart", "Your cart has expired. Please start again.");
        }
        try {
            return new JSONArray(request.require("items"));
        } catch (JSONException e) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Cart", "The cart could not be read.");
        }
    }

    /** The price tier of a quantity of cards (quantity, retail and sale price a card): the last whose quantity it reaches. */
    static double[] tier(ShopStore store, int count) throws ApiError {
        double[] tier = null;
        for (double[] row : store.cardPrices) {
            if (count >= row[0]) {
                tier = row;
            }
        }
        if (tier == null) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Quantity", "Please order at least " + (int) store.cardPrices.get(0)[0] + " cards.");
        }
        return tier;
    }

    /** Each item at the sale price of the quantity's tier, and standard shipping. */
    static JSONObject price(Request request, JSONArray items) throws Exception {
        JSONArray lines = new JSONArray();
        double subtotal = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            int count = item.optInt("count");
            double[] tier = tier(request.store, count);
            double amount = OrderApi.round(tier[2] * count);
            lines.put(new JSONObject().put("design_id", item.optString("design_id")).put("count", count)
                    .put("product_name", item.optString("product_name")).put("item_id", item.optString("item_id"))
                    .put("die_cut_id", item.optString("die_cut_id")).put("category_id", item.optString("category_id"))
                    .put("amount", amount).put("is_discount", tier[2] < tier[1]));
            subtotal += amount;
        }
        return new JSONObject().put("items", lines)
                .put("shipping_methods", new JSONArray().put(new JSONObject().put("shipping_service_level", 1)
                        .put("caption", "Standard shipping").put("caption_est_business_days", "5-7 business days")
                        .put("amount", String.valueOf(SHIPPING))))
                .put("prices", new JSONObject().put("subtotal", OrderApi.round(subtotal)).put("shipping_amt", SHIPPING)
                        .put("shipping_discount", 0).put("sales_tax", 0).put("discount", 0)
                        .put("total", OrderApi.round(subtotal + SHIPPING)).put("promo_info", new JSONArray()));
    }

    /** Shipping always costs, so a checked cart always has something to pay: declined, as no payment is taken. */
    static JSONObject checkout(Request request) throws Exception {
        JSONObject quote = price(request, cart(request));
        throw new ApiError(ShopServer.ERROR_PAYMENT, "Payment declined", "This shop server takes no payments; the "
                + OrderApi.money(quote.getJSONObject("prices").getDouble("total")) + " of this order cannot be paid here.");
    }
}
