/*
 * Binds a new-photo reminder view to typed fields. inflate builds the tree from its layout and
 * calls bind. bind finds each required child by id in a fixed order, throws NullPointerException
 * naming the first absent one, and otherwise returns one holder. The root RelativeLayout fills
 * both rootView and rootLayout, so after bind those two fields hold the same object.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * View binding for <code>fplib_view_new_photo_remind.xml</code>.
 */
public final class ViewNewPhotoRemindBinding implements ViewBinding {
    @NonNull public final RelativeLayout rootView;

    @NonNull
    public final ImageView ivClose;

    /**
     * Declared as RelativeLayout, while llBeforeClick is a LinearLayout. The layout must match
     * each exact class, or bind throws ClassCastException at the lookup.
     */
    @NonNull
    public final RelativeLayout llAfterClick;

    @NonNull
    public final LinearLayout llBeforeClick;

    @NonNull
    public final RelativeLayout rlContent;

    /**
     * Same object as rootView when built by bind. It comes from casting the root, not from a child
     * lookup, so it can never be the missing view.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final AppCompatTextView tvNewPhotoCount;

    @NonNull
    public final TextView tvNewPhotoSelected;

    @NonNull
    public final TextView tvSelectAllPhoto;

    @NonNull
    public final AppCompatTextView tvTips;

    /**
     * No checks; the argument order must match the call at the end of bind, where rootView and
     * rootLayout receive the same view.
     */
    public ViewNewPhotoRemindBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivClose,
            @NonNull RelativeLayout llAfterClick, @NonNull LinearLayout llBeforeClick,
            @NonNull RelativeLayout rlContent, @NonNull RelativeLayout rootLayout,
            @NonNull AppCompatTextView tvNewPhotoCount, @NonNull TextView tvNewPhotoSelected,
            @NonNull TextView tvSelectAllPhoto, @NonNull AppCompatTextView tvTips) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.llAfterClick = llAfterClick;
        this.llBeforeClick = llBeforeClick;
        this.rlContent = rlContent;
        this.rootLayout = rootLayout;
        this.tvNewPhotoCount = tvNewPhotoCount;
        this.tvNewPhotoSelected = tvNewPhotoSelected;
        this.tvSelectAllPhoto = tvSelectAllPhoto;
        this.tvTips = tvTips;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching, so parent, when present, can shape the layout parameters, then
     * attaches by hand if asked. attachToParent set to true with a null parent throws from
     * addView.
     */
    @NonNull
    public static ViewNewPhotoRemindBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fplib_view_new_photo_remind, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewNewPhotoRemindBinding bind(@NonNull View rootView) {
        // Leaves the block as soon as a required view is missing; id then names that view.
        int id;
        missingId: {
            // The first check; for example, a layout missing both ivClose and tvTips reports
            // ivClose.
            id = R.id.ivClose;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.ll_after_click;
            RelativeLayout llAfterClick = ViewBindings.findChildViewById(rootView, id);
            if (llAfterClick == null) {
                break missingId;
            }

            id = R.id.ll_before_click;
            LinearLayout llBeforeClick = ViewBindings.findChildViewById(rootView, id);
            if (llBeforeClick == null) {
                break missingId;
            }

            id = R.id.rlContent;
            RelativeLayout rlContent = ViewBindings.findChildViewById(rootView, id);
            if (rlContent == null) {
                break missingId;
            }

            // A root that is not a RelativeLayout throws ClassCastException here, before the
            // remaining text views are checked.
            RelativeLayout rootLayout = (RelativeLayout) rootView;

            id = R.id.tvNewPhotoCount;
            AppCompatTextView tvNewPhotoCount = ViewBindings.findChildViewById(rootView, id);
            if (tvNewPhotoCount == null) {
                break missingId;
            }

            id = R.id.tvNewPhotoSelected;
            TextView tvNewPhotoSelected = ViewBindings.findChildViewById(rootView, id);
            if (tvNewPhotoSelected == null) {
                break missingId;
            }

            id = R.id.tvSelectAllPhoto;
            TextView tvSelectAllPhoto = ViewBindings.findChildViewById(rootView, id);
            if (tvSelectAllPhoto == null) {
                break missingId;
            }

            id = R.id.tvTips;
            AppCompatTextView tvTips = ViewBindings.findChildViewById(rootView, id);
            if (tvTips == null) {
                break missingId;
            }

            // Reached only if all eight child lookups succeeded; the root is cast once more here
            // for rootView.
            return new ViewNewPhotoRemindBinding((RelativeLayout) rootView, ivClose, llAfterClick,
                    llBeforeClick, rlContent, rootLayout, tvNewPhotoCount, tvNewPhotoSelected,
                    tvSelectAllPhoto, tvTips);
        }
        // Resolves the failing id to its resource name for the message, so the reader sees the
        // layout id rather than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
