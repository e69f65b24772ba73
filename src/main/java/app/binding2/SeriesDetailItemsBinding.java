/*
 * Gives typed access to one series detail item row: a ConstraintLayout root with an overlay view
 * and two text views. inflate creates the row, optionally adds it to the parent, and passes it to
 * bind. bind requires all three children, checks them in a fixed order, and throws on the first
 * one that is absent.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class SeriesDetailItemsBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Held as a plain View, so the lookup accepts whatever view type the layout puts under this
     * id.
     */
    @NonNull
    public final View disableOverlay;

    @NonNull
    public final AppCompatTextView tvKey;

    @NonNull
    public final AppCompatTextView tvPrice;

    public SeriesDetailItemsBinding(@NonNull ConstraintLayout rootView,
            @NonNull View disableOverlay, @NonNull AppCompatTextView tvKey,
            @NonNull AppCompatTextView tvPrice) {
        this.rootView = rootView;
        this.disableOverlay = disableOverlay;
        this.tvKey = tvKey;
        this.tvPrice = tvPrice;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static SeriesDetailItemsBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the row root gets layout parameters suited to that parent.
        // attachToRoot stays false so the row itself is returned.
        View root = inflater.inflate(R.layout.md_adapter_series_detail_items, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true; otherwise this call throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SeriesDetailItemsBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.disable_overlay;
            View disableOverlay = ViewBindings.findChildViewById(rootView, id);
            if (disableOverlay == null) {
                break missingId;
            }

            id = R.id.tv_key;
            AppCompatTextView tvKey = ViewBindings.findChildViewById(rootView, id);
            if (tvKey == null) {
                break missingId;
            }

            id = R.id.tv_price;
            AppCompatTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvPrice == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for this cast; another root type throws
            // ClassCastException instead of the missing-view error.
            return new SeriesDetailItemsBinding((ConstraintLayout) rootView, disableOverlay, tvKey,
                    tvPrice);
        }
        // id still holds whichever of the three ids failed first. For example, if tv_key is
        // missing, the message carries tv_key's full resource name, and tv_price is never tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
