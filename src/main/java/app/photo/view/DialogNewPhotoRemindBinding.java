/*
 * Binds the views of one dialog layout to typed fields, so callers reach them without id lookups.
 * inflate builds the view tree and hands its root to bind. bind finds each required child by id,
 * stops at the first absent one and throws NullPointerException naming it, and otherwise builds
 * one immutable holder. The root itself fills two fields, rootView and rvContentLayout, so both
 * refer to the same RelativeLayout.
 */
package app.photo.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * View binding for <code>fplib_dialog_new_photo_remind.xml</code>.
 */
public final class DialogNewPhotoRemindBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final View divider;

    /**
     * Filled from the child with id ivNewPhotoIcon; the field name drops the iv prefix.
     */
    @NonNull
    public final ImageView newPhotoIcon;

    @NonNull
    public final LinearLayout llContentLayout;

    @NonNull
    public final RelativeLayout rvContentLayout;

    @NonNull
    public final TextView tvNewFeature;

    @NonNull
    public final TextView tvNewPhotoContent;

    @NonNull
    public final TextView tvNewPhotoTitle;

    @NonNull
    public final TextView tvNoPrintNewPhoto;

    @NonNull
    public final TextView tvSelectNewPhoto;

    /**
     * Stores the views as given, with no checks. bind is the path that verifies each view exists,
     * so a direct caller must supply non-null views in this parameter order.
     */
    public DialogNewPhotoRemindBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
            @NonNull ImageView newPhotoIcon, @NonNull LinearLayout llContentLayout,
            @NonNull RelativeLayout rvContentLayout, @NonNull TextView tvNewFeature,
            @NonNull TextView tvNewPhotoContent, @NonNull TextView tvNewPhotoTitle,
            @NonNull TextView tvNoPrintNewPhoto, @NonNull TextView tvSelectNewPhoto) {
        this.rootView = rootView;
        this.divider = divider;
        this.newPhotoIcon = newPhotoIcon;
        this.llContentLayout = llContentLayout;
        this.rvContentLayout = rvContentLayout;
        this.tvNewFeature = tvNewFeature;
        this.tvNewPhotoContent = tvNewPhotoContent;
        this.tvNewPhotoTitle = tvNewPhotoTitle;
        this.tvNoPrintNewPhoto = tvNoPrintNewPhoto;
        this.tvSelectNewPhoto = tvSelectNewPhoto;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates against parent without attaching, so parent can still supply layout parameters,
     * then adds the root by hand when attachToParent is true. In that case parent must be
     * non-null, or addView throws. Binding errors surface here too, since the result always goes
     * through bind.
     */
    @NonNull
    public static DialogNewPhotoRemindBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fplib_dialog_new_photo_remind, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogNewPhotoRemindBinding bind(@NonNull View rootView) {
        // Leaves the block as soon as a required view is missing; id then names that view.
        int id;
        missingId: {
            // Lookups run in a fixed order, and that order decides which id is reported: if both
            // divider and tvNewPhotoTitle are absent, the message names divider.
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.ivNewPhotoIcon;
            ImageView newPhotoIcon = ViewBindings.findChildViewById(rootView, id);
            if (newPhotoIcon == null) {
                break missingId;
            }

            id = R.id.llContentLayout;
            LinearLayout llContentLayout = ViewBindings.findChildViewById(rootView, id);
            if (llContentLayout == null) {
                break missingId;
            }

            // rvContentLayout is the root itself, not a child lookup, so it is never null. A root that
            // is not a RelativeLayout fails with ClassCastException. rootView and rvContentLayout hold
            // the same object.
            RelativeLayout rvContentLayout = (RelativeLayout) rootView;

            id = R.id.tvNewFeature;
            TextView tvNewFeature = ViewBindings.findChildViewById(rootView, id);
            if (tvNewFeature == null) {
                break missingId;
            }

            id = R.id.tvNewPhotoContent;
            TextView tvNewPhotoContent = ViewBindings.findChildViewById(rootView, id);
            if (tvNewPhotoContent == null) {
                break missingId;
            }

            id = R.id.tvNewPhotoTitle;
            TextView tvNewPhotoTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvNewPhotoTitle == null) {
                break missingId;
            }

            id = R.id.tvNoPrintNewPhoto;
            TextView tvNoPrintNewPhoto = ViewBindings.findChildViewById(rootView, id);
            if (tvNoPrintNewPhoto == null) {
                break missingId;
            }

            id = R.id.tvSelectNewPhoto;
            TextView tvSelectNewPhoto = ViewBindings.findChildViewById(rootView, id);
            if (tvSelectNewPhoto == null) {
                break missingId;
            }

            // Reached only when every lookup above found its view. The root is cast again here, so
            // rootView and rvContentLayout end up as one object.
            return new DialogNewPhotoRemindBinding((RelativeLayout) rootView, divider, newPhotoIcon,
                    llContentLayout, rvContentLayout, tvNewFeature, tvNewPhotoContent, tvNewPhotoTitle,
                    tvNoPrintNewPhoto, tvSelectNewPhoto);
        }
        // Converts the numeric id into its full resource name for the message, so the exception
        // says which layout entry is absent rather than giving an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
