/*
 * Keeps the "how did you find us" answers, along with the user's saved referral and first address.
 * Answers arrive as a JSON array and are parsed into two static lists: knownFromListAll holds
 * every answer, and knownFromList holds only the visible ones plus a prompt row with code "999" at
 * the front. The lookups, the analytics text and the show check all read these lists, so
 * setKnownFromListByJson has to run before them. Saved values live in app preferences under keys
 * that join the current country and the user's email, so each user and country keeps its own
 * values.
 */
package address.validation;

import android.text.TextUtils;

import address.AddressConfig;
import app.core3.AppPreferences;
import app.core3.LocaleHelper;
import app.log.AnalyticsEvents;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.List;

import model.ReferralOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReferralStore {

    /**
     * Static, so the analytics property is sent at most once per process, for whichever referral
     * comes first.
     */
    public static boolean amplitudeUserPropertySet = false;
    public static ArrayList<ReferralOption> knownFromList = new ArrayList<>();
    public static ArrayList<ReferralOption> knownFromListAll = new ArrayList<>();

    public static List<ReferralOption> getKnownFromList() {
        return knownFromList;
    }

    public static List<ReferralOption> getKnownFromListALL() {
        return knownFromListAll;
    }

    public static String getReferral() {
        String key = "shippingAddress_reference_" + LocaleHelper.getCountry() + "_" + AddressConfig.getUserEmail();
        return AppPreferences.instance().getString(key, null);
    }

    public static String getReferralOther() {
        String key = "shippingAddress_referralOther_" + LocaleHelper.getCountry() + "_" + AddressConfig.getUserEmail();
        return AppPreferences.instance().getString(key, null);
    }

    public static ShippingAddress getSavedFirstAddress() {
        ShippingAddress address = null;
        String key = "shippingAddress_firstAddress_" + LocaleHelper.getCountry() + "_" + AddressConfig.getUserEmail();
        String json = AppPreferences.instance().getString(key, null);
        if (json != null) {
            try {
                // Unparsable JSON is logged and the method returns null, as it does when nothing
                // was saved; on a parsed address the inmate field is cleared before returning.
                address = ShippingAddress.obtain(AddressConfig.getUserEmail(), new JSONObject(json));
                address.inmate = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return address;
    }

    public static void saveReferral(String refer) {
        String key = "shippingAddress_reference_" + LocaleHelper.getCountry() + "_" + AddressConfig.getUserEmail();
        AppPreferences.instance().putString(key, refer);
    }

    public static void saveReferralOther(String referOther) {
        String key = "shippingAddress_referralOther_" + LocaleHelper.getCountry() + "_" + AddressConfig.getUserEmail();
        AppPreferences.instance().putString(key, referOther);
    }

    public static void saveUserFirstAddress(ShippingAddress address) {
        String key = "shippingAddress_firstAddress_" + LocaleHelper.getCountry() + "_" + AddressConfig.getUserEmail();
        AppPreferences prefs = AppPreferences.instance();
        String json = address.jsonExport().toString();
        prefs.putString(key, json);
    }

    public static void setAmplitudeUserProperty(String referralKey) {
        // An empty key does nothing and leaves the flag unset, so a later call with a real key can
        // still send it. A key that matches an answer code is replaced by that answer's label; an
        // unknown key is sent unchanged.
        if (!amplitudeUserPropertySet && !TextUtils.isEmpty(referralKey)) {
            if (knownFromListAll != null) {
                for (int i = 0; i < knownFromListAll.size(); i++) {
                    ReferralOption item = knownFromListAll.get(i);
                    if (item.code != null && item.code.equals(referralKey)) {
                        referralKey = item.label;
                        break;
                    }
                }
            }
            AnalyticsEvents.setUserProperty("ReferredFrom", referralKey);
            amplitudeUserPropertySet = true;
        }
    }

    // Entries look like "key=>label" or "key=>label=>flag"
    public static void setKnownFromListByJson(JSONArray jsonArray) {
        knownFromList.clear();
        knownFromListAll.clear();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String str = jsonArray.optString(i);
                // Example: "3=>Friend" has one separator and goes into both lists. "4=>TV=>0" goes
                // into both with label "TV". "5=>Radio=>1" goes only into knownFromListAll,
                // because only a trailing flag of "0" makes an answer visible. An entry with no
                // "=>" is dropped.
                int firstSeparator = str.indexOf("=>");
                int lastSeparator = str.lastIndexOf("=>");
                if (firstSeparator != -1) {
                    String label;
                    String key;
                    if (firstSeparator == lastSeparator) {
                        label = str.substring(firstSeparator + 2);
                        key = str.substring(0, firstSeparator);
                        knownFromList.add(new ReferralOption(key, label));
                        knownFromListAll.add(new ReferralOption(key, label));
                    } else {
                        label = str.substring(firstSeparator + 2, lastSeparator);
                        key = str.substring(0, firstSeparator);
                        knownFromListAll.add(new ReferralOption(key, label));
                        if (str.substring(lastSeparator + 2).equalsIgnoreCase("0")) {
                            knownFromList.add(new ReferralOption(key, label));
                        }
                    }
                }
            }
        }
        // The prompt row is inserted at index 0 after parsing, so knownFromList holds it even when
        // the array is null or empty.
        String other = LocaleHelper.getString(R.string.shippingaddress_how_find_us);
        knownFromList.add(0, new ReferralOption("999", other));
    }

    /**
     * The visible answers for the address book form, with the prompt row (code "999", showing the
     * given hint) last.
     */
    public static ArrayList<ReferralOption> knownFroms(String hint) {
        ArrayList<ReferralOption> options = new ArrayList<>();
        for (ReferralOption option : knownFromList) {
            if (!"999".equals(option.code)) {
                options.add(option);
            }
        }
        options.add(new ReferralOption("999", hint));
        return options;
    }

    /** The id of the answer whose code or label is the key (a deep link's referral); -1 if none. */
    public static int knowFromsHint(String key) {
        // The first match wins, comparing case-insensitively against code and then label. A
        // matching answer whose code is not a decimal number yields -1, the same as no match. For
        // example, key "friend" against "3=>Friend" returns 3.
        for (ReferralOption option : knownFromListAll) {
            if (option.code.equalsIgnoreCase(key) || option.label.equalsIgnoreCase(key)) {
                try {
                    return Integer.parseInt(option.code);
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /** The label of the answer with this id; "" if none. */
    public static String knowFromsID(int id) {
        for (ReferralOption option : knownFromListAll) {
            // Codes are compared as exact strings against the id's decimal form, so a stored code
            // "03" does not match id 3.
            if (option.code.equals(String.valueOf(id))) {
                return option.label;
            }
        }
        return "";
    }

    /** The answers as "code=>label" pairs, for analytics. */
    public static String getDescriptionString() {
        StringBuilder builder = new StringBuilder();
        for (ReferralOption option : knownFromListAll) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            // Example: answers 3=>Friend and 4=>TV produce "3=>Friend,4=>TV"; an empty list gives
            // "".
            builder.append(option.code).append("=>").append(option.label);
        }
        return builder.toString();
    }

    public static boolean showKnowFromUs() {
        boolean show = false;
        // A size above one means there is at least one answer besides the prompt row that
        // setKnownFromListByJson adds.
        if (knownFromList != null && knownFromList.size() > 1) {
            String referral = getReferral();
            // The question is shown when no real referral is stored (empty, "-1", "0" or "999"),
            // or when the stored referral is "8" and no free-text answer has been saved. Any other
            // stored referral hides it.
            if (!TextUtils.isEmpty(referral) && !referral.equals("-1") && !referral.equals("0") && !referral.equals("999")) {
                if ("8".equals(referral) && TextUtils.isEmpty(getReferralOther())) {
                    show = true;
                }
            } else {
                show = true;
            }
        }
        return show;
    }
}
