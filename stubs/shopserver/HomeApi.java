/*
 * Stand-in for the app's own shop server (the hosts ending in .example): the home page's and the
 * drawer's part of its answers. In the preferences of app.launch: the store's home banner
 * (banners_on_home, as LiveText reads its "emergency_banner"), each partner app the store links
 * (<app>link with show_<app>link_in_drawer; an app with no link is not switched on) and the ink
 * app's drawer offer to a customer new to ink (inkcards_pca_md_drawer: the products the store
 * sells of ShopStore.inkOffer), and the answer the partner apps' email-the-link ads show once the
 * link is sent (global_pcu_info's "po": a picture of it with its two answers, each closing the ad).
 * The ink app's ad is over the customer's photos, its picture see-through where they show, for each
 * screen type (CatalogApi.overPhotos). In the account answer: holiday_card_enable, 1 while the
 * store has holiday-card designs of the season.
 */
package shopserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.Request;

final class HomeApi {

    /** The picture of the answer the email-the-link ads show once the link is sent. */
    static final String PCA_EMAIL_SENT = "pca_email_sent";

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
        store.products.put("ink_pca", CatalogApi.overPhotos(store, "ink_pca", new JSONObject().put("type", "ink").put("title", "Ink app")
                .put("assets", new JSONObject().put("external_url", store.partnerApps.get("ink"))), 2).put("price", 0.0));
        store.inkOffer.add("ink_pca");
        // the answer to an email-the-link ad, in the proportions of its dialog (1120 by 1560, PhotoMaskDialog), its answers
        // in the bands where the dialog places their tap areas (their tops 1237 and 1432 down, 178 and 96 high)
        store.pictures.put(PCA_EMAIL_SENT, new String[]{"We have emailed you the link", "OK", "Close"});
        store.answers.put(PCA_EMAIL_SENT, new int[][]{{1120, 1560}, {160, 1237, 800, 178, 0x2E7D5B, 0xFFFFFF},
                {290, 1432, 540, 96, 0xE0E0E0, 0x333333}});
    }

    static void addTo(JSONObject preferences, Request request) throws JSONException {
        ShopStore store = request.store;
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
        preferences.put("global_pcu_info", new JSONObject().put("po", request.baseUrl + "/art/" + PCA_EMAIL_SENT + ".png"));
    }

    static void addToAccount(JSONObject account, ShopStore store) throws JSONException {
        account.put("holiday_card_enable", store.cardDesigns.isEmpty() ? 0 : 1);
    }
}
