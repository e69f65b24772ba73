/*
 * Binds the banner_view layout. bind finds the banner image, the live banner and the progress bar
 * below a ConstraintLayout root and holds them in final fields; inflate builds that layout before
 * calling bind. Each field is set once in the constructor, so a binding always refers to the views
 * found at bind time.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.LiveBannerView;

public final class BannerViewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView ivBanner;

    @NonNull
    public final LiveBannerView liveBanner;

    @NonNull
    public final ProgressBar progress;

    public BannerViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBanner,
            @NonNull LiveBannerView liveBanner, @NonNull ProgressBar progress) {
        this.root = rootView;
        this.ivBanner = ivBanner;
        this.liveBanner = liveBanner;
        this.progress = progress;
    }

    /**
     * Looks up the three ids in a fixed order. The first id not found ends the labeled block with
     * id still holding it, so the exception names exactly that view. For example, with iv_banner
     * present but live_banner absent, the message carries live_banner's resource name.
     */
    @NonNull
    public static BannerViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.iv_banner;
            ImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
            if (ivBanner == null) {
                break missingId;
            }
            id = R.id.live_banner;
            LiveBannerView liveBanner = ViewBindings.findChildViewById(rootView, id);
            if (liveBanner == null) {
                break missingId;
            }
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }
            return new BannerViewBinding((ConstraintLayout) rootView, ivBanner, liveBanner, progress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BannerViewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attach set to false, so bind sees the new layout's own root.
        // A true attachToParent then needs a non-null parent.
        View view = inflater.inflate(R.layout.banner_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
