/*
 * Binds a bottom bar, rooted at a RelativeLayout, to four child views. bind checks each id in
 * order and throws NullPointerException naming the first absent one. GalleryBinding calls it with
 * the view found under select_photo_bottom_bar, so a failure here aborts the gallery bind too.
 * There is no inflate method, so the bar is only bound inside a tree that already exists.
 */
package app.photo.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class SelectPhotoBottomBarBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView bottomLine;

    /**
     * Filled from id full_screen_view, so the field name and the id share nothing; search for that
     * id when tracing this view in the layout.
     */
    @NonNull
    public final ImageView previewButton;

    @NonNull
    public final ImageView ivCheckmark;

    @NonNull
    public final Button photosSelectAll;

    /**
     * Stores the views unchecked; the argument order must match the call at the end of bind.
     */
    public SelectPhotoBottomBarBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bottomLine,
        @NonNull ImageView previewButton, @NonNull ImageView ivCheckmark,
        @NonNull Button photosSelectAll) {
        this.rootView = rootView;
        this.bottomLine = bottomLine;
        this.previewButton = previewButton;
        this.ivCheckmark = ivCheckmark;
        this.photosSelectAll = photosSelectAll;
    }

    @NonNull
    public static SelectPhotoBottomBarBinding bind(@NonNull View view) {
        // Leaves the block as soon as a required view is missing; id then names that view.
        int id;
        missingId: {
            // Field names differ from ids here. bottom_line becomes bottomLine and
            // photos_select_all becomes photosSelectAll.
            id = R.id.bottom_line;
            ImageView bottomLine = ViewBindings.findChildViewById(view, id);
            if (bottomLine == null) {
                break missingId;
            }

            id = R.id.full_screen_view;
            ImageView previewButton = ViewBindings.findChildViewById(view, id);
            if (previewButton == null) {
                break missingId;
            }

            id = R.id.iv_checkmark;
            ImageView ivCheckmark = ViewBindings.findChildViewById(view, id);
            if (ivCheckmark == null) {
                break missingId;
            }

            id = R.id.photos_select_all;
            Button photosSelectAll = ViewBindings.findChildViewById(view, id);
            if (photosSelectAll == null) {
                break missingId;
            }

            // The passed view is cast as the root, so it must itself be a RelativeLayout, not a
            // container around one.
            return new SelectPhotoBottomBarBinding((RelativeLayout) view, bottomLine, previewButton, ivCheckmark, photosSelectAll);
        }
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
