package app.garlevel.clicks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.FragmentTransactions;
import apiclient.ApiObserver;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.PuzzleFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

/**
 * Works like the plate callback, except that the banner's parent is looked up in navigationView by
 * R.id.banner_layout on each success.
 */
public final class PuzzleBannerCallback extends ApiObserver {

    public final PuzzleFragment fragment;

    public PuzzleBannerCallback(PuzzleFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onFailure( String failureMessage )
    {
        // The pager is still set up on failure, so the screen does not depend on the banner
        // request.
        fragment.setupPreviewPager();
    }

    @Override
    public void onSuccess( Object result )
    {
        final JSONObject object = ( JSONObject ) result;
        if ( fragment.getContext() != null )
        {
            final RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            final LiveBannerView bannerView = new LiveBannerView( fragment.getContext() );
            if(object != null)
            {
                final JSONObject value = object.optJSONObject( "value" );
                if(value != null)
                {
                    // navigationView must contain a RelativeLayout with id banner_layout. If it is
                    // missing or of another type, the next line throws and setupPreviewPager below is
                    // never reached.
                    FragmentTransactions.setupLiveBanner(fragment.bannerImage, View.GONE,bannerView, value, bannerLP);
                    ( ( RelativeLayout ) fragment.navigationView.findViewById( R.id.banner_layout ) ).addView(bannerView);
                }
            }
        }
        fragment.setupPreviewPager();
    }

    @Override
    public void onFinish()
    {
    }
}
