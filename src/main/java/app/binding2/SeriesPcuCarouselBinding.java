/*
 * Binds a carousel layout: a ConstraintLayout root with a banner view, an add button, a text view
 * kept as noThanks and a ViewPager2. inflate inflates it detached, optionally attaches it and
 * delegates to bind. bind resolves banner, bt_add, nothanks and vp in that order and throws a
 * NullPointerException naming the first that is absent.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.BannerView;
import com.zalrolix.views.TextCapWordsButton;

public final class SeriesPcuCarouselBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final BannerView banner;

    @NonNull
    public final TextCapWordsButton addButton;

    @NonNull
    public final TextView noThanks;

    @NonNull
    public final ViewPager2 viewPager;

    public SeriesPcuCarouselBinding(@NonNull ConstraintLayout rootView, @NonNull BannerView bannerView,
            @NonNull TextCapWordsButton textCapWordsButton, @NonNull TextView textView, @NonNull ViewPager2 viewPager2) {
        this.root = rootView;
        this.banner = bannerView;
        this.addButton = textCapWordsButton;
        this.noThanks = textView;
        this.viewPager = viewPager2;
    }

    @NonNull
    public static SeriesPcuCarouselBinding bind(@NonNull View rootView) {
        int id;
        // Each step overwrites id before its lookup, so a missing vp after three successes reports
        // vp rather than banner.
        missingId: {
            id = R.id.banner;
            BannerView banner = ViewBindings.findChildViewById(rootView, id);
            if (banner != null) {
                id = R.id.bt_add;
                TextCapWordsButton btAdd = ViewBindings.findChildViewById(rootView, id);
                if (btAdd != null) {
                    id = R.id.nothanks;
                    TextView nothanks = ViewBindings.findChildViewById(rootView, id);
                    if (nothanks != null) {
                        id = R.id.vp;
                        // The ViewPager2 is found only by id; this binding sets no adapter on it.
                        ViewPager2 vp = ViewBindings.findChildViewById(rootView, id);
                        if (vp != null) {
                            // The root must be a ConstraintLayout; the cast runs only after all
                            // four children are found.
                            return new SeriesPcuCarouselBinding((ConstraintLayout) rootView, banner, btAdd, nothanks, vp);
                        }
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SeriesPcuCarouselBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is needed for layout params and, when attachToParent is true, for addView, so it
        // must then be non-null.
        View view = inflater.inflate(R.layout.md_series_pcu_carousel, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public final View getRoot() {
        return root;
    }
}
