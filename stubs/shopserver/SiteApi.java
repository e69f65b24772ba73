/*
 * Stand-in for the app's own shop server (the hosts ending in .example): the site calls around
 * the jobs. site.app_upgrade compares the app version in _app ("Android-FPUK-<version>") with the
 * store's oldest supported and newest version (UpdateCheckCallback: upgrade_dialog 2 must, 1 may,
 * 0 none); site.get_single_ab and site.allocate_ab give a device its variant of an experiment, the
 * same each time (FPABTestRepository, SmartyStreetsAPIHelper); service.check_bad_words names the
 * store's blocked words in each sentence sent (NameBadwordCallback, BaseAddressFragment);
 * customer.get_invoice links the invoice of an order of the signed-in customer, served under
 * <url>/invoice/<order>.jpg as a picture of its lines. Its part of the preferences: the drawer's
 * items and the shop's message to the app's users.
 */
package shopserver;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Request;

final class SiteApi {

    private SiteApi() {
    }

    static void register(ShopServer server) {
        server.on("site.app_upgrade", SiteApi::upgrade);
        server.on("site.get_single_ab", SiteApi::singleAb);
        server.on("site.allocate_ab", request -> new JSONObject().put("ab", variant(request, request.require("campaign_id"))));
        server.on("service.check_bad_words", SiteApi::badWords);
        server.on("customer.get_invoice", SiteApi::invoice);
        server.store.blockedWords.add("idiot");
        server.store.blockedWords.add("stupid");
    }

    /**
     * The site's part of the preferences: the drawer items the shop runs (drawer_list), an item of
     * a product unit only while the store sells it; and its message to the app's users (inAppMsg):
     * its time of posting as the timestamp (the app shows a message once), its link buttons, and
     * a cancel button that, on a message that blocks the app, quits it.
     */
    static void addTo(JSONObject preferences, ShopStore store) throws JSONException {
        JSONArray drawer = new JSONArray();
        for (JSONObject item : store.drawerItems) {
            String unit = item.optString("pcu_name");
            if (unit.isEmpty() || store.products.containsKey(unit) || store.dynamicPcus.containsKey(unit)) {
                drawer.put(item);
            }
        }
        preferences.put("drawer_list", drawer);
        ShopStore.Message message = store.message;
        if (message != null) {
            JSONArray buttons = new JSONArray();
            for (Map.Entry<String, String> link : message.links.entrySet()) {
                buttons.put(new JSONObject().put("name", link.getKey()).put("url", link.getValue()));
            }
            preferences.put("inAppMsg", new JSONObject().put("timestamp", String.valueOf(message.posted / 1000))
                    .put("block", message.block).put("title", message.title).put("message", message.text)
                    .put("cancelButton", message.block ? "Quit" : "Later").put("buttons", buttons));
        }
    }

    /** Compares dotted versions: negative when a is older than b. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0)
                    - (i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    static JSONObject upgrade(Request request) throws Exception {
        String app = request.field("_app", "");
        String version = app.substring(app.lastIndexOf('-') + 1);
        if (version.isEmpty() || !Character.isDigit(version.charAt(0))) {
            return new JSONObject().put("upgrade_dialog", 0);
        }
        int dialog = compareVersions(version, request.store.oldestVersion) < 0 ? 2
                : compareVersions(version, request.store.newestVersion) < 0 ? 1 : 0;
        return new JSONObject().put("upgrade_dialog", dialog).put("upgrade_interval_minute", 24 * 60);
    }

    /** A device's variant of an experiment: A or B, the same each time it asks. */
    static String variant(Request request, String experiment) {
        return ((request.field("_device", "") + experiment).hashCode() & 1) == 0 ? "A" : "B";
    }

    static JSONObject singleAb(Request request) throws Exception {
        String name = request.require("experiment_name");
        return new JSONObject().put("ab_test", new JSONObject().put(name,
                new JSONObject().put("experiment_name", name).put("ab_result", variant(request, name))));
    }

    /** sentences: a JSON object of field to text; answers each field's blocked words under "badwords". */
    static JSONObject badWords(Request request) throws Exception {
        JSONObject sentences;
        try {
            sentences = new JSONObject(request.require("sentences"));
        } catch (JSONException e) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Check", "The text to check could not be read.");
        }
        boolean fullMatch = "1".equals(request.field("full_match"));
        JSONObject found = new JSONObject();
        for (Iterator<String> keys = sentences.keys(); keys.hasNext(); ) {
            String field = keys.next();
            String text = sentences.optString(field).toLowerCase(Locale.UK);
            JSONArray words = new JSONArray();
            for (String word : request.store.blockedWords) {
                boolean hit = false;
                for (String part : text.split("[^\\p{L}]+")) {
                    hit |= fullMatch ? part.equals(word) : part.contains(word);
                }
                if (hit) {
                    words.put(word);
                }
            }
            found.put(field, words);
        }
        return new JSONObject().put("badwords", found);
    }

    static JSONObject invoice(Request request) throws Exception {
        ShopStore.Account account = request.account();
        ShopStore.Order order = request.store.findOrder(request.require("order_id"));
        if (order == null || !order.email.equals(account.email)) {
            throw new ApiError(ShopServer.ERROR_NOT_FOUND, "Invoice", "This order could not be found.");
        }
        if (!"jpg".equals(request.field("type", "jpg"))) {
            throw new ApiError(ShopServer.ERROR_REQUEST, "Invoice", "Invoices are sent as pictures (jpg).");
        }
        return new JSONObject().put("invoice_link", request.baseUrl + "/invoice/" + order.id() + ".jpg");
    }

    /** The lines of an order's invoice: its number, date, each item and the total. */
    static String[] invoiceLines(ShopStore store, String orderId) throws JSONException {
        ShopStore.Order order = store.findOrder(orderId);
        if (order == null) {
            return null;
        }
        JSONObject items = order.quote.getJSONObject("items");
        String[] lines = new String[items.length() + 2];
        lines[0] = "Invoice " + order.id() + ", " + AccountApi.date(order.placed);
        int i = 1;
        for (Iterator<String> keys = items.keys(); keys.hasNext(); ) {
            JSONObject line = items.getJSONObject(keys.next());
            lines[i++] = line.optInt("qty") + " x " + line.optString("caption") + "  " + OrderApi.money(line.optDouble("amount"));
        }
        lines[i] = "Total " + OrderApi.money(order.quote.optDouble("total"));
        return lines;
    }
}
