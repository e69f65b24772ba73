/*
 * Holds address-screen state in static fields that every caller shares: two correctional facility
 * records parsed with Gson from JSON, a flag for whether the prison rule was shown, and a stored
 * overlay URL. The record setters replace a record only when JSON is given. The B getter falls
 * back to the primary record until a B record has been set.
 */
package address.validation;

import android.text.TextUtils;

import app.core3.AppPreferences;

import com.jallator.shippingaddress.entity.CorrectionalFacility;
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil;

import org.json.JSONObject;

public final class CorrectionalFacilityStore {
    public static boolean prisonRuleShowed = false;
    public static CorrectionalFacility correctionalFacilityData;
    public static CorrectionalFacility correctionalFacilityBData;

    public static CorrectionalFacility getCorrectionalFacilityBData() {
        // Until setCorrectionalFacilityBData has parsed a record, this returns the primary record,
        // which may itself still be null.
        if (correctionalFacilityBData == null)
            return correctionalFacilityData;
        return correctionalFacilityBData;
    }

    public static void setCorrectionalFacilityBData(JSONObject correctionalFacilityJSON) {
        // A null object leaves any earlier record in place rather than clearing it; the primary
        // setter works the same way.
        if (correctionalFacilityJSON == null) {
            return;
        }
        correctionalFacilityBData = GSONUtil.getGsonInstance().fromJson(correctionalFacilityJSON.toString(), CorrectionalFacility.class);
    }

    public static CorrectionalFacility getCorrectionalFacilityData() {
        return correctionalFacilityData;
    }

    public static void setCorrectionalFacilityData(JSONObject correctionalFacilityJSON) {
        if (correctionalFacilityJSON == null) {
            return;
        }
        correctionalFacilityData = GSONUtil.getGsonInstance().fromJson(correctionalFacilityJSON.toString(), CorrectionalFacility.class);
    }

    public static boolean isPrisonRuleShowed() {
        return prisonRuleShowed;
    }

    public static void setPrisonRuleShowed(boolean prisonRuleShowed) {
        CorrectionalFacilityStore.prisonRuleShowed = prisonRuleShowed;
    }

    public static void setFacilityInfoOverlayUrl(String url) {
        // An empty or null URL removes the stored key instead of saving an empty string.
        if (TextUtils.isEmpty(url)) {
            AppPreferences.instance().remove("facility_info_po");
        } else {
            AppPreferences.instance().putString("facility_info_po", url);
        }
    }
}
