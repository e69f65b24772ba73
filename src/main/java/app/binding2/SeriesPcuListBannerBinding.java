/*
 * Binds the banner row layout: a ConstraintLayout root holding one banner view. inflate creates
 * the row, optionally attaches it, and calls bind. bind succeeds only if the banner id is found
 * below the root; otherwise it throws with that id's resource name.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.BannerView;

public final class SeriesPcuListBannerBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Found by id below the root; bind fails if the view under that id is absent.
     */
    @NonNull
    public final BannerView banner;

    public SeriesPcuListBannerBinding(@NonNull ConstraintLayout rootView,
            @NonNull BannerView banner) {
        this.rootView = rootView;
        this.banner = banner;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static SeriesPcuListBannerBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.md_adapter_series_pcu_list_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SeriesPcuListBannerBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the view if it is missing.
        int id;
        // With a single lookup, any break means the banner id was not found, so the message always
        // names it.
        missingId: {
            id = R.id.banner;
            BannerView banner = ViewBindings.findChildViewById(rootView, id);
            if (banner == null) {
                break missingId;
            }

            // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new SeriesPcuListBannerBinding((ConstraintLayout) rootView, banner);
        }
        // Turns the int id into its package:type/entry name so the exception message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
