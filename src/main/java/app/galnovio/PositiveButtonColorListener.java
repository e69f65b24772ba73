/*
 * Sets the text color of an AlertDialog's positive button when the dialog is shown. It uses the
 * same rule as the negative-button listener: the catalog entry's custom hex color when allowed,
 * otherwise colorPrimary. The color is computed first and then applied in a single call.
 */
package app.galnovio;

import android.content.DialogInterface;
import android.text.TextUtils;

import app.colors.ColorUtils;
import app.designer.AppSettings;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;

public final class PositiveButtonColorListener
        implements DialogInterface.OnShowListener
{
    public final DynamicFragment fragment;
    public final AppSettings.CatalogEntry config;
    public final androidx.appcompat.app.AlertDialog dialog;

    public PositiveButtonColorListener(DynamicFragment dynamicFragment, AppSettings.CatalogEntry catalogEntry, androidx.appcompat.app.AlertDialog alertDialog) {
        fragment = dynamicFragment;
        config = catalogEntry;
        dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        DynamicFragment dynamicFragment = fragment;
        AppSettings.CatalogEntry catalogEntry = config;
        androidx.appcompat.app.AlertDialog alertDialog = dialog;
        // The custom hex color applies only with a non-null entry, useCustomColor set and a
        // non-empty customColor. Every other case falls back to colorPrimary.
        int n = catalogEntry != null ? (catalogEntry.useCustomColor && !TextUtils.isEmpty(catalogEntry.customColor) ? ColorUtils.colorWithHexString(catalogEntry.customColor) : dynamicFragment.getResources().getColor(R.color.colorPrimary)) : dynamicFragment.getResources().getColor(R.color.colorPrimary);
        // getButton is reached only from onShow, after the dialog exists, so the button is already
        // created here.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(n);
    }
}
