/*
 * Caches the A/B test JSON returned with price requests, both in memory and in AppPreferences
 * under "ab_test_by_get_price". setABTestJsonObject replaces both copies and reports each
 * experiment it can parse as an analytics user property. getABTestModel resolves one experiment,
 * checking abTestValues first and then the JSON. When the memory copy is empty,
 * getAbTestJsonObject reloads that JSON from preferences.
 */
package account;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil;
import com.zalrolix.repository.FPABTestRepository;
import com.zalrolix.repository.model.BaseABModel;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.core3.AppPreferences;
import app.log.AnalyticsEvents;
import text.MessageBuilder;

public final class PriceABTestCache {
    public static HashMap<String, String> abTestValues = new HashMap<>();
    public static JSONObject abTestJson;

    public static void setABTestJsonObject(JSONObject j) {
        // Clearing abTestValues first means the lookups in the loop below are answered from the
        // new JSON.
        initDefaultABValues();
        abTestJson = j;

        if (abTestJson != null) {
            AppPreferences.instance().putString("ab_test_by_get_price", abTestJson.toString());
        } else {
            AppPreferences.instance().remove("ab_test_by_get_price");
        }

        if (j != null) {
            Iterator<String> keys = j.keys();

            while (keys.hasNext()) {
                BaseABModel model = getABTestModel(keys.next());

                if (model != null) {
                    AnalyticsEvents.setUserProperty(MessageBuilder.newBuilder("ABTest.").append(model.getExperimentName()).toString(), model.getAbResult());
                }
            }
        }
    }

    public static void onUpdateFailed() {
        // A failed update erases both the memory copy and the stored copy, so later lookups return
        // null.
        setABTestJsonObject(null);
    }

    public static void onUpdateSuccess(JSONObject newABTestJson) {
        if (newABTestJson != null) {
            // A response without an "ab" object is treated like a failure, because optJSONObject
            // gives null and the cache is cleared.
            setABTestJsonObject(newABTestJson.optJSONObject("ab"));
        } else {
            setABTestJsonObject(null);
        }
    }

    public static FPABTestRepository.ABTestModel getABTestModel(String experimentName) {
        // A hit in abTestValues builds a model from the plain string result. The JSON path instead
        // parses the experiment object with Gson and keeps its raw text through setJsonString.
        if (!TextUtils.isEmpty(experimentName) && abTestValues.containsKey(experimentName)) {
            String result = abTestValues.get(experimentName);
            FPABTestRepository.ABTestModel model = new FPABTestRepository.ABTestModel();
            model.setExperimentName(experimentName);
            model.setAbResult(result);
            return model;
        } else {
            JSONObject jsonObject = getAbTestJsonObject();
            if (jsonObject != null) {
                JSONObject experimentJSONObject = jsonObject.optJSONObject(experimentName);

                if (experimentJSONObject != null) {
                    try {
                        FPABTestRepository.ABTestModel model = GSONUtil.getGsonInstance().fromJson(experimentJSONObject.toString(), FPABTestRepository.ABTestModel.class);
                        model.setJsonString(experimentJSONObject.toString());
                        return model;
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    public static JSONObject getAbTestJsonObject() {
        // Preferences are read only while the memory copy is null. A missing key gives "" and
        // leaves it null, and a parse failure also leaves it null, so the next call tries again.
        if (abTestJson == null) {
            String abTestInfo = AppPreferences.instance().getString("ab_test_by_get_price", "");

            if (!TextUtils.isEmpty(abTestInfo)) {
                try {
                    abTestJson = new JSONObject(abTestInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return abTestJson;
    }

    public static void initDefaultABValues() {
        abTestValues.clear();
    }
}
