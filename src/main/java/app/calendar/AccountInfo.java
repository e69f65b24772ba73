/*
 * Keeps the signed-in account as a JSON object loaded from the private AccountInfo preferences
 * file under the key json. hasLogin loads and caches it on first need. getEmail reads only the
 * cached object, so it returns null until hasLogin has loaded an account.
 */
package app.calendar;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.LogUtil;
import app.core3.AppState;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {

    public static JSONObject accountJson;
    public static BaseApplication application = AppState.getApplication();
    public static String emailKey = "email";

    public static String getEmail() {
        if ((accountJson == null) || accountJson.isNull(emailKey)) return null;
        try {
            return accountJson.getString(emailKey);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A failed load leaves accountJson null, so each later call reads the preferences again.
     */
    public static boolean hasLogin() {
        if (accountJson == null) {
            accountJson= loadAccountInfo();
        }
        return accountJson != null;
    }

    public static JSONObject loadAccountInfo() {
        if(application == null) {
            return null;
        }

        String json;
        SharedPreferences share = application.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
        try {
            json = share.getString("json", "");
            // Any stored value that does not parse as a JSON object ends in the catch below, so
            // callers see null instead of an exception.
            return new JSONObject(json);
        }
        catch (Exception e) {
            LogUtil.sendExceptionToGA(e);
            return null;
        }
    }
}
