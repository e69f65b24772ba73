/*
 * Binds one series list item: a ConstraintLayout root with two overlay images, a progress bar and
 * three text views. inflate creates the item, attaches it to the parent if asked, and delegates to
 * bind. bind checks seven ids in a fixed order and throws at the first one it cannot find. When
 * all seven are found, six of those views are stored with the root in an immutable instance.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class SeriesPcuListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Typed as ImageView here, unlike the same id held as a plain View in the detail items
     * binding. A view of another class under this id would make the assignment from
     * findChildViewById fail with ClassCastException.
     */
    @NonNull
    public final ImageView disableOverlay;

    @NonNull
    public final AppCompatImageView ivOverlay;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final AppCompatTextView tvMore;

    @NonNull
    public final AppCompatTextView tvName;

    @NonNull
    public final AppCompatTextView tvPrice;

    public SeriesPcuListBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView disableOverlay, @NonNull AppCompatImageView ivOverlay,
            @NonNull ProgressBar progress, @NonNull AppCompatTextView tvMore,
            @NonNull AppCompatTextView tvName, @NonNull AppCompatTextView tvPrice) {
        this.rootView = rootView;
        this.disableOverlay = disableOverlay;
        this.ivOverlay = ivOverlay;
        this.progress = progress;
        this.tvMore = tvMore;
        this.tvName = tvName;
        this.tvPrice = tvPrice;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static SeriesPcuListBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters for the item root; attachToRoot is false so the
        // item root, not the parent, is what bind receives.
        View root = inflater.inflate(R.layout.md_adapter_series_pcu_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SeriesPcuListBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Lookups run in this order: disable_overlay, iv_overlay, layout_des, progress, tv_more,
        // tv_name, tv_price. The first null ends the block with id set to the id that failed.
        missingId: {
            id = R.id.disable_overlay;
            ImageView disableOverlay = ViewBindings.findChildViewById(rootView, id);
            if (disableOverlay == null) {
                break missingId;
            }

            id = R.id.iv_overlay;
            AppCompatImageView ivOverlay = ViewBindings.findChildViewById(rootView, id);
            if (ivOverlay == null) {
                break missingId;
            }

            // layout_des must be present for bind to succeed, even though the binding has no field
            // for it; removing it from the layout makes every bind throw.
            id = R.id.layout_des;
            ConstraintLayout layoutDes = ViewBindings.findChildViewById(rootView, id);
            if (layoutDes == null) {
                break missingId;
            }

            // Example: if layout_des and progress are both absent, the block exits at layout_des,
            // so progress is never looked up and is not named in the message.
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.tv_more;
            AppCompatTextView tvMore = ViewBindings.findChildViewById(rootView, id);
            if (tvMore == null) {
                break missingId;
            }

            id = R.id.tv_name;
            AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_price;
            AppCompatTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvPrice == null) {
                break missingId;
            }

            // Reached only when all seven lookups returned non-null. The cast requires the layout
            // root to be a ConstraintLayout.
            return new SeriesPcuListBinding((ConstraintLayout) rootView, disableOverlay, ivOverlay,
                    progress, tvMore, tvName, tvPrice);
        }
        // getResourceName produces the full package:type/entry name of the failing id, which the
        // next line appends to the fixed message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
