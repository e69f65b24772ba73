package push;

import android.content.Context;

import app.common.PreferenceStore;
import app.core.ApiClient;

import org.json.JSONObject;

/**
 * The device's push token as the shop server knows it: sent with ApiClient.registerPushToken and
 * kept once the server has taken it.
 */
public final class PushRegistration {
    private static final String KEY_REGISTER_ID = "push_register_id";
    private static final String PUSH_TYPE = "fcm";

    private PushRegistration() {
    }

    /** The token last taken by the server, or null. */
    public static String getRegisterID() {
        return PreferenceStore.instance().getString(KEY_REGISTER_ID, null);
    }

    /** Stores the token; null forgets it, so the next token is sent again. */
    public static void setRegisterID(String registerId) {
        if (registerId == null) {
            PreferenceStore.instance().remove(KEY_REGISTER_ID);
        } else {
            PreferenceStore.instance().putString(KEY_REGISTER_ID, registerId);
        }
    }

    /**
     * Sends the token; cleanupDeviceId names a temporary install id for the server to drop. The
     * token is stored when the server answers with success.
     */
    public static void asyncRegister(Context context, final String token, String cleanupDeviceId, boolean firstLaunch) {
        ApiClient.registerPushToken(token, PUSH_TYPE, firstLaunch, cleanupDeviceId, new PushTokenCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                setRegisterID(token);
            }

            @Override
            public void onError(JSONObject error) {
            }
        });
    }
}
