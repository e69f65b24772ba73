/*
 * Handles a banner request for an OrnamentFragment. On success it may build a LiveBannerView from
 * the response's "value" object and add it to the fragment's bannerLayout, then it calls
 * setupPager. On failure it skips the banner and only sets up the pager, so the pager is set up on
 * both outcomes.
 */
package app.garlevel.clicks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.FragmentTransactions;
import apiclient.ApiObserver;
import com.zalrolix.screens.garlevel.upsell.product.OrnamentFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class OrnamentBannerCallback extends ApiObserver{

    public final OrnamentFragment fragment;

    public OrnamentBannerCallback(OrnamentFragment fragment)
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
        // getContext returns null once the fragment is detached, so no banner view is created
        // then, but setupPager below still runs.
        if ( fragment.getContext() != null )
        {
            final RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            final LiveBannerView bannerView = new LiveBannerView( fragment.getContext() );
            if(object != null)
            {
                // optJSONObject returns null when the key is missing or is not an object, so a
                // response without a "value" object leaves the banner out.
                final JSONObject value = object.optJSONObject( "value" );
                if(value != null)
                {
                    FragmentTransactions.setupLiveBanner(fragment.bannerImage, View.GONE,bannerView, value, bannerLP);
                    fragment.bannerLayout.addView(bannerView);
                }
            }
        }
        fragment.setupPager();
    }

    @Override
    public void onFinish()
    {
    }
}
