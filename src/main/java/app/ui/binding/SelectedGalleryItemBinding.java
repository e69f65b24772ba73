/*
 * Inflates and binds one selected-gallery item, exposing a delete image, a ShapeableImageView for
 * the picture and an indicator text. inflate takes a parent so the root gets that parent's layout
 * params, and attaches only when asked. bind resolves the three children in order and either
 * returns them all or throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SelectedGalleryItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final ShapeableImageView ivGallery;

  @NonNull
  public final TextView tvGalleryIndicator;

  public SelectedGalleryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnDelete, @NonNull ShapeableImageView ivGallery,
      @NonNull TextView tvGalleryIndicator) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.ivGallery = ivGallery;
    this.tvGalleryIndicator = tvGalleryIndicator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectedGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The item is inflated unattached so that inflate returns the item root. When attachToParent
    // is false, the caller gets a view with no parent, ready to be added elsewhere.
    View root = inflater.inflate(R.layout.g_item_selected_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectedGalleryItemBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its id.
    int id;
    missingId: {
      // Lookup order is delete, image, indicator. For example, an item missing both the image and
      // the indicator reports iv_gallery.
      id = R.id.btn_delete;
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.iv_gallery;
      ShapeableImageView ivGallery = ViewBindings.findChildViewById(rootView, id);
      if (ivGallery == null) {
        break missingId;
      }

      id = R.id.tv_gallery_indicator;
      TextView tvGalleryIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvGalleryIndicator == null) {
        break missingId;
      }

      // The root is cast only after all three children are found. The fields are final, so they
      // stay fixed for the life of the binding.
      return new SelectedGalleryItemBinding((ConstraintLayout) rootView, btnDelete, ivGallery,
          tvGalleryIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
