/*
 * Stand-in for the app's own shop server (the hosts ending in .example): the home page's and the
 * drawer's part of its answers. In the preferences of app.launch: the store's home banner
 * (banners_on_home, as LiveText reads its "emergency_banner"), each partner app the store links
 * (<app>link with show_<app>link_in_drawer; an app with no link is not switched on) and the ink
 * app's drawer offer to a customer new to ink (inkcards_pca_md_drawer: the products the store
 * sells of ShopStore.inkOffer). In the account answer: holiday_card_enable, 1 while the store has
 * holiday-card designs of the season.
 */
package shopserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HomeApi {

    private HomeApi() {
    }

    static void register(ShopServer server) throws JSONException {
        ShopStore store = server.store;
        store.homeBanner = "Free shipping on your first order with code WELCOME";
        store.partnerApps.put("pb", "https://apps.example/books");
        store.partnerApps.put("pt", "https://apps.example/tiles");
        store.partnerApps.put("fc", "https://apps.example/cards");
        store.partnerApps.put("ink", "https://apps.example/ink");
        // the ink app's ad, a free app: it costs nothing
        store.products.put("ink_pca", new JSONObject().put("type", "ink").put("price", 0.0));
        store.inkOffer.add("ink_pca");
    }

    static void addTo(JSONObject preferences, ShopStore store) throws JSONException {
        if (store.homeBanner != null) {
            preferences.put("banners_on_home", new JSONObject().put("emergency_banner", new JSONObject().put("text", store.homeBanner)));
        }
        for (Map.Entry<String, String> app : store.partnerApps.entrySet()) {
            preferences.put(app.getKey() + "link", app.getValue()).put("show_" + app.getKey() + "link_in_drawer", true);
        }
        JSONArray sold = new JSONArray();
        for (String sku : store.inkOffer) {
            if (store.products.containsKey(sku)) {
                sold.put(sku);
            }
        }
        if (sold.length() > 0) {
            preferences.put("inkcards_pca_md_drawer", new JSONObject().put("products", sold).toString());
        }
    }

    static void addToAccount(JSONObject account, ShopStore store) throws JSONException {
        account.put("holiday_card_enable", store.cardDesigns.isEmpty() ? 0 : 1);
    }
}
