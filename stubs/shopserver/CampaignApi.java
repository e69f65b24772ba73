/*
 * Stand-in for the app's own shop server (the hosts ending in .example): the campaigns it runs, as
 * the app's start call (app.launch) hands them out. It answers app.launch as OrderApi does and adds
 * what runs on this server: the A/B answer "B" with the campaign's product link for each campaign
 * experiment that the app names in experiment_names; the drawer's campaign menu as an "activity";
 * and, in a signed-in customer's data, the sweepstake: one row per partner app, asking for the
 * download where the app's client params say that app is not installed (no icons: the app shows its
 * own). Nothing runs until a test starts it through of(server).
 */
package shopserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignApi {

    /** What runs on one server. */
    public static final class Campaigns {
        /** experiment name to the link of its product (an app deep link or a web page). */
        public final Map<String, String> experiments = Collections.synchronizedMap(new LinkedHashMap<>());
        /** The drawer's campaign menu: its activity name and product link; no name, no menu. */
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

    static void register(ShopServer server) {
        server.on("app.launch", request -> launch(request, of(server)));
    }

    private static JSONObject campaign(String name, String link) throws JSONException {
        return new JSONObject().put("activity_name", name).put("deeplink_url", link);
    }

    static JSONObject launch(ShopServer.Request request, Campaigns campaigns) throws Exception {
        JSONObject answer = OrderApi.launch(request);
        JSONObject ab = answer.optJSONObject("ab");
        if (ab != null) {
            JSONArray names = new JSONArray(request.field("experiment_names", "[]"));
            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i);
                String link = campaigns.experiments.get(name);
                if (link != null) {
                    ab.getJSONObject("ab_test").put(name, campaign(name, link).put("experiment_name", name).put("ab_result", "B"));
                }
            }
        }
        JSONArray activities = answer.optJSONArray("activity");
        if (activities != null && campaigns.menuName != null) {
            activities.put(campaign(campaigns.menuName, campaigns.menuLink));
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
