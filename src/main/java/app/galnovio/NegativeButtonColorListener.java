/*
 * Sets the text color of an AlertDialog's negative button once the dialog is shown. The color
 * comes from the catalog entry's custom hex string or, failing that, from the app's colorPrimary
 * resource. The work is done in onShow because AlertDialog.getButton returns the button only after
 * the dialog has been created.
 */
package app.galnovio;

import android.content.DialogInterface;
import android.text.TextUtils;

import app.colors.ColorUtils;
import app.designer.AppSettings;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;

public final class NegativeButtonColorListener
        implements DialogInterface.OnShowListener
{
    public final DynamicFragment fragment;
    public final AppSettings.CatalogEntry config;
    public final androidx.appcompat.app.AlertDialog dialog;

    public NegativeButtonColorListener(DynamicFragment dynamicFragment, AppSettings.CatalogEntry catalogEntry, androidx.appcompat.app.AlertDialog alertDialog) {
        fragment = dynamicFragment;
        config = catalogEntry;
        dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        DynamicFragment dynamicFragment = fragment;
        AppSettings.CatalogEntry catalogEntry = config;
        androidx.appcompat.app.AlertDialog alertDialog = dialog;
        // The custom hex color needs a non-null entry, useCustomColor set and a non-empty
        // customColor. Otherwise colorPrimary is used.
        if (catalogEntry != null && catalogEntry.useCustomColor && !TextUtils.isEmpty(catalogEntry.customColor)) {
            // ColorUtils.colorWithHexString turns the stored string into the int color that
            // setTextColor expects.
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ColorUtils.colorWithHexString(catalogEntry.customColor));
        } else {
            // getResources requires the fragment to be attached; if the dialog is shown after the
            // fragment detaches, this call throws.
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(dynamicFragment.getResources().getColor(R.color.colorPrimary));
        }
    }
}
