/*
 * Handles a banner request for a PlateFragment. On success it may attach a LiveBannerView built
 * from the response's "value" object to the fragment's bannerLayout. On failure it skips the
 * banner. Both outcomes end by calling setupPager, so the pager does not depend on the banner
 * request succeeding.
 */
package app.garlevel.clicks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.FragmentTransactions;
import apiclient.ApiObserver;
import com.zalrolix.screens.garlevel.upsell.product.PlateFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class PlateBannerCallback extends ApiObserver {

    public final PlateFragment fragment;

    public PlateBannerCallback(PlateFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onFailure( String failureMessage )
    {
        fragment.setupPager();
    }

    @Override
    public void onSuccess( Object result )
    {
        final JSONObject object = ( JSONObject ) result;
        // getContext returns null for a detached fragment, so no banner view is created then, but
        // setupPager still runs afterwards.
        if ( fragment.getContext() != null )
        {
            final RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            final LiveBannerView bannerView = new LiveBannerView( fragment.getContext() );
            if(object != null)
            {
                // optJSONObject returns null for a missing or non-object "value", which leaves the
                // banner out instead of throwing.
                final JSONObject value = object.optJSONObject( "value" );
                if(value != null)
                {
                    FragmentTransactions.setupLiveBanner(fragment.bannerImage, View.GONE,bannerView, value, bannerLP);
                    fragment.bannerLayout.addView(bannerView);
                }
            }
        }
        // Reached whether or not a banner was added: a null context, a null result or a missing
        // value all fall through to here.
        fragment.setupPager();
    }

    @Override
    public void onFinish()
    {
    }
}
