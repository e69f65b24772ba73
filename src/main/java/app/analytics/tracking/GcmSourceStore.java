/*
 * Keeps a campaign-source record, loaded once from the preference key GCMSourceInPersistData into
 * a JSON object, behind one static instance. getCampaignTypeName reads a single field.
 * getSourceEntry builds a one-pair source map plus the receive time, unless the stored expiry has
 * passed.
 */
package app.analytics.tracking;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.PreferenceStore;

public final class GcmSourceStore {
    public static GcmSourceStore instance = new GcmSourceStore();
    /**
     * Stays null if reading or parsing the stored string throws, and both getters check for that.
     */
    public JSONObject data = null;

    public GcmSourceStore() {
        try {
            String serializedData = PreferenceStore.instance().getString("GCMSourceInPersistData", null);
            if (serializedData != null) {
                data = new JSONObject(serializedData);
            } else {
                data = new JSONObject();
            }
        } catch (Exception ignored) {
        }
    }

    public static GcmSourceStore getInstance() {
        return instance;
    }

    public final String getCampaignTypeName() {
        String result = null;

        if (data != null) {
            try {
                if (data.has("CampaignTypeName")) {
                    result = data.getString("CampaignTypeName");
                }
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Returns an empty object when nothing was loaded, and null once now is strictly after
     * ExpiryTime. An unreadable ExpiryTime is printed and treated as not expired.
     */
    public final JSONObject getSourceEntry() {
        JSONObject result = null;
        Calendar cal = Calendar.getInstance();
        Date currDate = cal.getTime();

        if (data == null) {
            return new JSONObject();
        }

        try {
            if (data.has("ExpiryTime")) {
                long tInMs = data.getLong("ExpiryTime");
                Date expDate = new Date(tInMs);
                if (currDate.after(expDate)) {
                    return null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        result = new JSONObject();
        // A missing key stops filling partway: without SourceKey the result stays empty, and
        // without ReceiveTime it holds only the source pair.
        try {
            result.put(data.getString("SourceKey"), data.getString("SourceValue"));
            result.put("ReceiveTime", (new Date(data.getLong("ReceiveTime"))).toString());
        } catch (JSONException e) {
        }

        return result;
    }
}
