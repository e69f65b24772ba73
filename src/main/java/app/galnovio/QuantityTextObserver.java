/*
 * Rewrites a DynamicFragment's quantity label each time an observed Integer quantity changes. The
 * text joins the localized quantity prefix, the number and a unit name, separated by spaces. The
 * label's tag is set to the view model's current quantity. When the ES country check passes, the
 * text size is picked from the text length.
 */
package app.galnovio;

import androidx.lifecycle.Observer;

import app.cart.dynamic.PreviewDataProvider;
import app.context.StringResources;
import app.designer.AppSettings;
import app.layout3.ScreenConfig;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;

import pricing.CountryCheck;
import android.util.TypedValue;

public final class QuantityTextObserver
        implements Observer
{
    public final DynamicFragment fragment;
    public final ScreenConfig.BannerConfig section;
    public final AppSettings.CatalogEntry config;
    public final String label;
    public final String singularLabel;

    public QuantityTextObserver(DynamicFragment dynamicFragment, ScreenConfig.BannerConfig bannerConfig, AppSettings.CatalogEntry catalogEntry, String string, String string2) {
        fragment = dynamicFragment;
        section = bannerConfig;
        config = catalogEntry;
        label = string;
        singularLabel = string2;
    }

    @Override
    public final void onChanged(Object object) {
        DynamicFragment dynamicFragment = fragment;
        ScreenConfig.BannerConfig bannerConfig = section;
        AppSettings.CatalogEntry catalogEntry = config;
        String plural = label;
        String singular = singularLabel;
        // The value is unboxed when concatenated and compared below, so a null value throws.
        Integer n = (Integer)object;
        String prefix = StringResources.getString(R.string.TXT_UPSELL_QUANTITY);
        // Example: with showName 1 and a non-null entry, n = 3 picks the plural label, and n = 1
        // or 0 picks the singular one. Any other showName, or a null entry, gives an empty unit
        // name, which leaves a trailing space.
        String unitName = bannerConfig.showName == 1 ? (catalogEntry != null ? n > 1 ? plural : singular : "") : "";
        String text = prefix + " " + n + " " + unitName;
        dynamicFragment.quantityText.setText(text);
        // The tag is read from the view model rather than from the observed value, so it reflects
        // the view model's quantity at this moment.
        dynamicFragment.quantityText.setTag(dynamicFragment.viewModel.quantity.getValue());
        if (CountryCheck.isES()) {
            // The size is looked up from the full text's character count and applied in sp units.
            float textSize = PreviewDataProvider.getQtyPickerTextSize(text.length());
            dynamicFragment.quantityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }
}
