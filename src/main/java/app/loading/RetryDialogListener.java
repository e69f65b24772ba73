/*
 * Dialog click handler that re-issues one step of the loading sequence, chosen by the action code
 * fixed at construction: 0 reloads preferences, 1 asks the font loader to report if it is
 * complete, 2 reloads the GarleVel list, and 4 reloads products.
 */
package app.loading;

import android.content.DialogInterface;

import app.upsell3.FontLoader;

import com.zalrolix.repository.GarleVelRepository;
import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.screens.MDLoadingActivity;

public final class RetryDialogListener implements DialogInterface.OnClickListener {
    public final MDLoadingActivity activity;
    public final int action;

    public RetryDialogListener(MDLoadingActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Code 3 and any other value fall through with no effect, and the clicked button index is
        // never consulted.
        if (action == 0) {
            PreferencesRepository.getInstance().getPreferenceFromService(new PreferenceLoadCallback(activity));
        } else if (action == 1) {
            FontLoader.getInstance().notifyIfComplete();
        } else if (action == 2) {
            GarleVelRepository.getInstance().getGarleVelListFromService(new GarleVelLoadCallback(activity));
        } else if (action == 4) {
            PreferencesRepository.getInstance().getProducts(new ProductsLoadCallback(activity));
        }
    }
}
