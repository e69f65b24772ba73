/*
 * Creates secure preferences under the given name by passing the context and name to the parent
 * class, then calls AppController.isSecurePreferenceUseRc4 once for each instance created.
 */
package secure;

import android.content.Context;

import app.context.AppController;

public final class SecurePreferences extends app.security.prefs.SecurePreferences {

    public SecurePreferences(Context context, String preferenceName) {
        super(context, preferenceName);
        AppController.isSecurePreferenceUseRc4();
    }
}
