/*
 * Binds a gallery screen whose top and bottom bars are separate layouts with their own bindings.
 * bind looks up each required child in a fixed order. For the two bar containers it passes the
 * found view on to TopBarBinding.bind or SelectPhotoBottomBarBinding.bind, so a missing view
 * inside a bar makes the whole bind fail. There is no inflate method; callers supply an already
 * built view tree.
 */
package app.photo.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class GalleryBinding implements ViewBinding {
    @NonNull public final RelativeLayout rootView;

    @NonNull
    public final TopBarBinding layoutTopbar;

    @NonNull
    public final SelectPhotoBottomBarBinding layoutBottombar;

    @NonNull
    public final TextView textTip;

    public GalleryBinding(@NonNull RelativeLayout rootView, @NonNull TopBarBinding layoutTopbar,
            @NonNull SelectPhotoBottomBarBinding layoutBottombar, @NonNull TextView textTip) {
        this.rootView = rootView;
        this.layoutTopbar = layoutTopbar;
        this.layoutBottombar = layoutBottombar;
        this.textTip = textTip;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static GalleryBinding bind(@NonNull View rootView) {
        // Leaves the block as soon as a required view is missing; id then names that view.
        int id;
        missingId: {
            id = R.id.gallery_container;
            FrameLayout galleryContainer = ViewBindings.findChildViewById(rootView, id);
            if (galleryContainer == null) {
                break missingId;
            }

            id = R.id.layout_topbar;
            View layoutTopbarView = ViewBindings.findChildViewById(rootView, id);
            if (layoutTopbarView == null) {
                break missingId;
            }
            // The nested bind may throw its own NullPointerException naming a view inside the top
            // bar; that exception passes straight through this method.
            TopBarBinding layoutTopbar = TopBarBinding.bind(layoutTopbarView);

            id = R.id.select_photo_bottom_bar;
            View selectPhotoBottomBar = ViewBindings.findChildViewById(rootView, id);
            if (selectPhotoBottomBar == null) {
                break missingId;
            }
            SelectPhotoBottomBarBinding layoutBottombar = SelectPhotoBottomBarBinding.bind(selectPhotoBottomBar);

            id = R.id.text_tip;
            TextView textTip = ViewBindings.findChildViewById(rootView, id);
            if (textTip == null) {
                break missingId;
            }

            // Casting the root requires the gallery layout's top element to be a RelativeLayout;
            // any other type throws ClassCastException here.
            return new GalleryBinding((RelativeLayout) rootView, layoutTopbar, layoutBottombar, textTip);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
