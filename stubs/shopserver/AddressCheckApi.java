/*
 * Stand-in for the shop server's US address check (customer.smartystreets_addr_validate, which
 * the app's SmartyStreetsAPIHelper posts to its own server; the server asks SmartyStreets). It
 * checks the address against a small list of known delivery points instead: a known point is
 * answered corrected (with the footnotes of what was changed), anything else as not found (the
 * address as sent, with SmartyStreets' no-match code N); an address of one of the store's
 * correctional facilities is answered as a prison address with the facilities at its ZIP
 * (prison_map_addrs). Field names are the ones SmartyStreetsAPIHelper and AddressStore read. The
 * preferences turn the check on for the US and say how the app shows each correction, and turn
 * on there the review of the photos of an order for a facility (split_cart_switch).
 */
package shopserver;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.Request;

final class AddressCheckApi {

    /** Known delivery points: street line, city, state, ZIP, ZIP+4. */
    static final String[][] DELIVERY_POINTS = {
            {"1 Main St", "Springfield", "IL", "62701", "1234"},
            {"200 Elm Ave Apt 4", "Portland", "OR", "97201", "5678"},
            {"75 Harbor Rd", "Salem", "MA", "01970", "2468"},
    };

    private AddressCheckApi() {
    }

    static void register(ShopServer server) throws JSONException {
        server.on("customer.smartystreets_addr_validate", AddressCheckApi::validate);
        server.store.facilities.add(new JSONObject().put("facility_name", "Lakeside Correctional Center")
                .put("addr1", "500 Lake Rd").put("addr2", "").put("city", "Springfield").put("state", "IL").put("zip", "62702")
                .put("print_size_block", "print_8x10,posters").put("print_split_count", 30));
    }

    /**
     * The check's part of the preferences: on for the US, whose addresses it checks, with what the
     * app does on each correction it makes: show the corrected ZIP code (A#, field 5) or city and
     * state (B#, fields 3 and 4) to the customer (action 2, correct and notice).
     */
    static void addTo(JSONObject preferences, Request request) throws JSONException {
        preferences.put("check_smartystreets_api", "US".equals(OrderApi.country(request)))
                // the review of photos for a correctional facility (its facilities are in the US)
                .put("split_cart_switch", "US".equals(OrderApi.country(request)) && !request.store.facilities.isEmpty())
                .put("address_validation_action", new JSONObject()
                        .put("A#", new JSONObject().put("action", 2).put("opt_idx", new JSONArray().put(5)))
                        .put("B#", new JSONObject().put("action", 2).put("opt_idx", new JSONArray().put(3).put(4))));
    }

    /** Upper case, letters and digits only, single spaces: "1 main st." and "1 Main St" match. */
    static String normalize(String text) {
        return text == null ? "" : text.toUpperCase(Locale.US).replaceAll("[^A-Z0-9 ]", " ").trim().replaceAll(" +", " ");
    }

    /** Whether a street and ZIP are those of one of the store's correctional facilities. */
    static boolean isFacility(ShopStore store, String street, String zip) throws JSONException {
        for (JSONObject facility : store.facilities) {
            if (normalize(facility.getString("addr1")).equals(normalize(street)) && facility.getString("zip").equals(zip)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject validate(Request request) throws Exception {
        String line = normalize(request.field("address1", "") + " " + request.field("address2", ""));
        String city = normalize(request.field("city"));
        String state = normalize(request.field("state"));
        String zip = normalize(request.field("zipcode")).split(" ")[0];
        JSONArray results = new JSONArray();
        for (String[] point : DELIVERY_POINTS) {
            if (!normalize(point[0]).equals(line)) {
                continue;
            }
            boolean zipMatches = zip.startsWith(point[3]);
            boolean cityMatches = normalize(point[1]).equals(city) && normalize(point[2]).equals(state);
            if (!zipMatches && !cityMatches) {
                continue;
            }
            // A# : ZIP code corrected; B# : city or state spelling corrected.
            String footnotes = (zipMatches ? "" : "A#") + (cityMatches ? "" : "B#");
            results.put(new JSONObject()
                    .put("deliveryLine1", point[0])
                    .put("deliveryLine2", "")
                    .put("components", new JSONObject().put("cityName", point[1]).put("stateAbbreviation", point[2])
                            .put("zipcode", point[3]).put("plus4Code", point[4]))
                    .put("analysis", new JSONObject().put("dpvMatchCode", "Y").put("dpvFootnotes", "AABB")
                            .put("footnotes", footnotes)));
            break;
        }
        // a correctional facility's address: its delivery point, the map of the facilities at its ZIP
        // (prison_map_addrs) and whether the inmate number was given
        JSONArray facilities = new JSONArray();
        for (JSONObject facility : request.store.facilities) {
            if (normalize(facility.getString("addr1")).equals(line) && zip.equals(facility.getString("zip"))) {
                for (JSONObject atZip : request.store.facilities) {
                    if (zip.equals(atZip.getString("zip"))) {
                        facilities.put(atZip);
                    }
                }
                results.put(new JSONObject().put("deliveryLine1", facility.getString("addr1")).put("deliveryLine2", "")
                        .put("components", new JSONObject().put("cityName", facility.getString("city"))
                                .put("stateAbbreviation", facility.getString("state")).put("zipcode", zip))
                        .put("analysis", new JSONObject().put("dpvMatchCode", "Y").put("dpvFootnotes", "AABB").put("footnotes", "")));
                break;
            }
        }
        if (results.length() == 0) {
            // not found: the address as sent, with the no-match code (N) the app reads
            results.put(new JSONObject().put("deliveryLine1", request.field("address1", "")).put("deliveryLine2", request.field("address2", ""))
                    .put("components", new JSONObject().put("cityName", request.field("city", "")).put("stateAbbreviation", request.field("state", ""))
                            .put("zipcode", request.field("zipcode", "")))
                    .put("analysis", new JSONObject().put("dpvMatchCode", "N").put("dpvFootnotes", "").put("footnotes", "")));
        }
        boolean inmate = !request.field("inmate", "").trim().isEmpty();
        return new JSONObject().put("ss_result", results).put("is_prison", facilities.length() > 0 ? 1 : 0)
                .put("inmate_pass", facilities.length() > 0 && inmate ? 1 : 0).put("prison_map_addrs", facilities);
    }
}
