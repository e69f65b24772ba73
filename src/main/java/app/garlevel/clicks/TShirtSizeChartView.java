/*
 * An overlay dialog for a TShirtFragment that supplies the size chart URL: the URL_Size_Chart
 * string resource, passed through UrlUtils.getOverlayUrl.
 */
package app.garlevel.clicks;

import androidx.fragment.app.FragmentActivity;

import app.log.UrlUtils;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment;
import com.zalrolix.views.ExitUrlOverlayDialog;

public final class TShirtSizeChartView extends ExitUrlOverlayDialog {
    public final TShirtFragment fragment;

    public TShirtSizeChartView(TShirtFragment fragment, FragmentActivity activity) {
        super(activity, false);
        this.fragment = fragment;
    }

    @Override
    public String getUrl() {
        // The string is read through the fragment, so the fragment must be attached when getUrl is
        // called; otherwise getString throws IllegalStateException.
        return UrlUtils.getOverlayUrl(fragment.getString(R.string.URL_Size_Chart));
    }
}
