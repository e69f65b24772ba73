/*
 * Registers the device's push token with PushRegistration.asyncRegister, using either the stored
 * register id or a refreshed token.
 */
package app.analytics4;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import push.PushRegistration;

public final class PushRegistry {

    /**
     * Does nothing when no register id is stored or the stored id is empty.
     */
    public static void uploadPushTokenDirectly(Context context) {
        String token = PushRegistration.getRegisterID();
        if (token != null && !token.isEmpty()) {
            PushRegistration.asyncRegister(context, token, null, false);
        }
    }

    /**
     * Same as uploadPushTokenDirectly, but passes callingId on to asyncRegister.
     */
    public static void uploadPushTokenAndRemoveTempInstallId(final Context context, final String callingId) {
        String token = PushRegistration.getRegisterID();
        if (token != null && !token.isEmpty()) {
            PushRegistration.asyncRegister(context, token, callingId, false);
        }
    }

    public static void StartRegistryGCM(final Context context) {
        // Without the app's Firebase configuration there is no push token to register.
        if (FirebaseApp.getApps(context).isEmpty()) {
            return;
        }
        // The token handed to the listener is not used; the upload reads the stored register id
        // instead.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> uploadPushTokenDirectly(context));
    }

    public static void startRegistryFCM(final Context context, String refreshedToken) {
        // Skips registering when the refreshed token equals the stored id; TextUtils.equals also
        // treats two nulls as equal.
        if (TextUtils.equals(PushRegistration.getRegisterID(), refreshedToken)) {
            return;
        }
        PushRegistration.asyncRegister(context, refreshedToken, null, false);
    }
}
