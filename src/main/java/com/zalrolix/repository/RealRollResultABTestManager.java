/*
 * Records the A/B result of each experiment once, in a single JSON object stored under
 * KEY_REAL_ROLL_RESULT. getRealRollResult reads the live value from FPABTestRepository, falling
 * back to default_A. setRealRollResultIfNotHas stores that value under the ID from getABKeyID only
 * when the ID has no entry yet, so the first result stays. getRealRollResultByABKey reads the
 * stored value back, and clearSaveRealRollResult removes every entry at once.
 */
package com.zalrolix.repository;

import app.core3.AppPreferences;
import app.ui.SpecialEffectsUtils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录每一次ABTest 返回的值
 */
public class RealRollResultABTestManager {


    /**
     * volatile for the same double-checked locking as in getInstance below.
     */
    private static volatile RealRollResultABTestManager instance;
    private static final String KEY_REAL_ROLL_RESULT = "key_real_roll_result";

    private RealRollResultABTestManager() {
    }

    public static RealRollResultABTestManager getInstance() {
        if (instance == null) {
            synchronized (RealRollResultABTestManager.class) {
                if (instance == null) {
                    instance = new RealRollResultABTestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gives default_A both when the repository is not ready and when it has no value for the key,
     * so callers can't tell these cases apart.
     */
    public static String getRealRollResult(String key) {
        if (!FPABTestRepository.isReady()) {
            return "default_A";
        }
        String realResult = FPABTestRepository.getVariationValueWithoutDefaultValue(key);
        if (realResult == null) {
            realResult = "default_A";
        }

        return realResult;
    }


    /**
     * 清除保存在本地的ABTest实验结果
     */
    public void clearSaveRealRollResult() {
        AppPreferences.instance().remove(KEY_REAL_ROLL_RESULT);
    }

    /**
     * 返回本地保存的某个实验的结果
     */
    public String getRealRollResultByABKey(String key) {
        // Returns null when nothing is stored, the ID has no entry or the stored text fails to
        // parse; a stored non-string value comes back as its text from optString.
        String result = AppPreferences.instance().getString(KEY_REAL_ROLL_RESULT, null);
        String key_ID = getABKeyID(key);
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject obj = new JSONObject(result);
                if (obj.has(key_ID)) {
                    return obj.optString(key_ID);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 如果之前没有，则保存
     */
    public void setRealRollResultIfNotHas(String key) {
        // Returning here means the not-ready default_A is never saved, while a default_A given for
        // a missing variation once the repository is ready is saved like any other result.
        if (!FPABTestRepository.isReady()) {
            return;
        }
        String valueB = getRealRollResult(key);
        String key_ID = getABKeyID(key);
        String valueBFromSave = AppPreferences.instance().getString(KEY_REAL_ROLL_RESULT, null);
        // No saved object yet, so a new one is created holding only this entry.
        if (TextUtils.isEmpty(valueBFromSave)) {

            try {
                JSONObject obj = new JSONObject();
                obj.put(key_ID, valueB);
                AppPreferences.instance().putString(KEY_REAL_ROLL_RESULT,obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject obj = new JSONObject(valueBFromSave);
                // An existing entry is never overwritten; only clearSaveRealRollResult makes room
                // for a new result. If the saved text fails to parse, nothing is saved until it is
                // cleared.
                if(!obj.has(key_ID)){
                    obj.put(key_ID, valueB);
                    AppPreferences.instance().putString(KEY_REAL_ROLL_RESULT,obj.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both the save and read paths derive their lookup ID through this method, so any change here
     * orphans entries saved under the old IDs.
     */
    public static String getABKeyID(String key) {
        return SpecialEffectsUtils.concatStrings(key,"_realRollResult");
    }

}
