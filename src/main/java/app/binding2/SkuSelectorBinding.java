/*
 * Binds the SKU selector layout: a LinearLayout root with a title, two SKU text views and a spacer
 * between them. inflate produces the tree, optionally attaches it, and delegates to bind. bind
 * tries four ids in a fixed order and throws, naming the first one that is missing. The resulting
 * fields are final and non-null.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class SkuSelectorBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * A Space from the androidx legacy library. It is required by bind like the text views, and
     * bind fails if the view under its id is absent.
     */
    @NonNull
    public final Space spaceMiddle;

    @NonNull
    public final TextView tfTitle;

    @NonNull
    public final TextView tvSku1;

    @NonNull
    public final TextView tvSku2;

    public SkuSelectorBinding(@NonNull LinearLayout rootView, @NonNull Space spaceMiddle,
            @NonNull TextView tfTitle, @NonNull TextView tvSku1, @NonNull TextView tvSku2) {
        this.rootView = rootView;
        this.spaceMiddle = spaceMiddle;
        this.tfTitle = tfTitle;
        this.tvSku1 = tvSku1;
        this.tvSku2 = tvSku2;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static SkuSelectorBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates against the parent for layout parameters without attaching. The attach step
        // below then needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.md_layout_sku_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SkuSelectorBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Each failed lookup leaves this block with id set to that lookup's id, so the error below
        // reports exactly the first absent view.
        missingId: {
            id = R.id.space_middle;
            Space spaceMiddle = ViewBindings.findChildViewById(rootView, id);
            if (spaceMiddle == null) {
                break missingId;
            }

            id = R.id.tf_title;
            TextView tfTitle = ViewBindings.findChildViewById(rootView, id);
            if (tfTitle == null) {
                break missingId;
            }

            // Example: if tv_sku_1 is missing but tv_sku_2 is present, space_middle and tf_title
            // pass, the block exits here, and the message names tv_sku_1.
            id = R.id.tv_sku_1;
            TextView tvSku1 = ViewBindings.findChildViewById(rootView, id);
            if (tvSku1 == null) {
                break missingId;
            }

            id = R.id.tv_sku_2;
            TextView tvSku2 = ViewBindings.findChildViewById(rootView, id);
            if (tvSku2 == null) {
                break missingId;
            }

            // Reached only with all four views found. The layout root must be a LinearLayout for
            // this cast to succeed.
            return new SkuSelectorBinding((LinearLayout) rootView, spaceMiddle, tfTitle, tvSku1,
                    tvSku2);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
