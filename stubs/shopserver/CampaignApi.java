/*
 * Stand-in for the app's own shop server (the hosts ending in .example): the campaigns it runs, as
 * the app's start call (app.launch) hands them out. It answers app.launch as OrderApi does and adds
 * what runs on this server: the A/B answer "B" with the campaign's product link and the source its
 * orders carry (the link's "from") for each campaign experiment that the app names in
 * experiment_names; the drawer's campaign menu as an "activity"; and, in a signed-in customer's
 * data, the sweepstake: one row per partner app, asking for the download where the app's client
 * params say that app is not installed (no icons: the app shows its own). While its store runs the
 * drawer's campaigns (on in a new store, ShopStore.stopDrawerCampaigns), each of them runs whose
 * products the store sells (the face mask, the notebook, the pop socket, the birthday magnets and
 * the deluxe canvas, each with a link in the app's own scheme to its products), and while the store
 * has deals the campaign menu, which opens My Deals. A test runs other campaigns, its own menu and
 * the sweepstake through of(server).
 */
package shopserver;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignApi {

    /** What a test runs on one server besides its store's drawer campaigns. */
    public static final class Campaigns {
        /** experiment name to the link of its product (an app deep link or a web page). */
        public final Map<String, String> experiments = Collections.synchronizedMap(new LinkedHashMap<>());
        /** The drawer's campaign menu: its activity name and product link; no name, the store's (My Deals). */
        public volatile String menuName;
        public volatile String menuLink;
        /** The sweepstake's partner apps (pb, pt, fg, fc, ink) to their store links; none, no sweepstake. */
        public final Map<String, String> sweepstakeApps = Collections.synchronizedMap(new LinkedHashMap<>());
    }

    private static final Map<ShopStore, Campaigns> RUNNING = Collections.synchronizedMap(new WeakHashMap<>());

    private CampaignApi() {
    }

    public static Campaigns of(ShopServer server) {
        return RUNNING.computeIfAbsent(server.store, store -> new Campaigns());
    }

    /** The links' source of the drawer's campaigns, which their orders carry. */
    static final String SOURCE = "mc_deals";

    /**
     * The drawer's campaigns: the experiment the app names, the link's product unit (pcu), the
     * products it opens (a deluxe canvas's depths apart by ';', its sizes by '|') and what else
     * the link says (its campaign key, a birthday).
     */
    private static final String[][] DRAWER = {
            {"mcmask_2107", "mask", "mask_pcu", "&mcmask=new_user"},
            {"mcnotebook_2105", "journal", "notebook_a5", ""},
            {"mcpopsocket_2006", "nordevio", "popsocket_round", ""},
            {"mcmagnet_bday", "magnet", "magnet_bday", "&source=birthday"},
            {"deluxe_new_1904", "canvas", CatalogApi.DELUXE_CANVAS, "&deluxe_canvas=new_user"},
    };

    static void register(ShopServer server) {
        server.on("app.launch", request -> launch(request, of(server)));
    }

    /** The campaign experiments running on the server, each to its link: the store's drawer campaigns and a test's. */
    public static Map<String, String> running(ShopServer server) {
        synchronized (server.store) {
            return running(server.store, of(server));
        }
    }

    /** The drawer's campaigns whose products the store sells, while it runs them, then the campaigns a test started. */
    private static Map<String, String> running(ShopStore store, Campaigns campaigns) {
        Map<String, String> running = new LinkedHashMap<>();
        for (String[] campaign : store.drawerCampaigns ? DRAWER : new String[0][]) {
            if (Arrays.stream(campaign[2].split("[;|]")).allMatch(store.products::containsKey)) {
                running.put(campaign[0], link(campaign[1], campaign[2]) + campaign[3]);
            }
        }
        synchronized (campaigns.experiments) {
            running.putAll(campaigns.experiments);
        }
        return running;
    }

    /** A link in the app's own scheme to the products of a product unit, from the campaign. */
    static String link(String pcu, String products) {
        return "freeprintsapp://open?pcu=" + pcu + "&products=" + products + "&from=" + SOURCE;
    }

    private static JSONObject campaign(String name, String link) throws JSONException {
        return new JSONObject().put("activity_name", name).put("deeplink_url", link).put("source", SOURCE);
    }

    static JSONObject launch(ShopServer.Request request, Campaigns campaigns) throws Exception {
        JSONObject answer = OrderApi.launch(request);
        JSONObject ab = answer.optJSONObject("ab");
        if (ab != null) {
            Map<String, String> running = running(request.store, campaigns);
            JSONArray names = new JSONArray(request.field("experiment_names", "[]"));
            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i);
                String link = running.get(name);
                if (link != null) {
                    ab.getJSONObject("ab_test").put(name, campaign(name, link).put("experiment_name", name).put("ab_result", "B"));
                }
            }
        }
        JSONArray activities = answer.optJSONArray("activity");
        if (activities != null && campaigns.menuName != null) {
            activities.put(campaign(campaigns.menuName, campaigns.menuLink));
        } else if (activities != null && request.store.drawerCampaigns && !request.store.deals.isEmpty()) {
            activities.put(campaign("mcmenu_deals", "freeprintsapp://open?jump=garlevel"));
        }
        JSONObject customer = answer.optJSONObject("customer");
        if (customer != null && !campaigns.sweepstakeApps.isEmpty()) {
            JSONObject client = new JSONObject(request.field("client_params", "{}"));
            JSONArray rows = new JSONArray();
            synchronized (campaigns.sweepstakeApps) {
                for (Map.Entry<String, String> app : campaigns.sweepstakeApps.entrySet()) {
                    boolean installed = "1".equals(client.optString("has_" + app.getKey() + "_install"));
                    rows.put(new JSONObject().put("name", app.getKey()).put("link", app.getValue()).put("img", "")
                            .put("need_show", installed ? 0 : 1));
                }
            }
            customer.put("has_sweepstakes", 1).put("sweepstakes", rows);
        }
        return answer;
    }
}
