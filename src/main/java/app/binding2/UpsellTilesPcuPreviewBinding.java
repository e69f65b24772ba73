/*
 * Binds the upsell tile preview item: a ConstraintLayout root with an overlay image, a FrameLayout
 * photo container, a description TextView and a title image. inflate builds the tree and passes it
 * to bind. bind looks up the four children in a fixed order and builds the binding only when all
 * are found. The first missing id is reported by name in a NullPointerException.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class UpsellTilesPcuPreviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView overlay;

  @NonNull
  public final FrameLayout photoLayout;

  @NonNull
  public final TextView titleDescription;

  @NonNull
  public final ImageView titleImage;

  public UpsellTilesPcuPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView overlay, @NonNull FrameLayout photoLayout,
      @NonNull TextView titleDescription, @NonNull ImageView titleImage) {
    this.rootView = rootView;
    this.overlay = overlay;
    this.photoLayout = photoLayout;
    this.titleDescription = titleDescription;
    this.titleImage = titleImage;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static UpsellTilesPcuPreviewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root takes layout params from parent without being attached. attachToParent true then
    // adds it with addView, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.md_item_upsell_tiles_pcu_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpsellTilesPcuPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Order of checks is overlay, photo layout, description, title image. For example, a layout
      // lacking both images reports item_image_overlay, since the overlay is checked first.
      id = R.id.item_image_overlay;
      ImageView overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.item_photo_layout;
      FrameLayout photoLayout = ViewBindings.findChildViewById(rootView, id);
      if (photoLayout == null) {
        break missingId;
      }

      id = R.id.item_title_description;
      TextView titleDescription = ViewBindings.findChildViewById(rootView, id);
      if (titleDescription == null) {
        break missingId;
      }

      // The title image is the last required child; reaching the return means all four lookups
      // returned non-null views.
      id = R.id.item_title_img;
      ImageView titleImage = ViewBindings.findChildViewById(rootView, id);
      if (titleImage == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException
      // here, after every child has been found.
      return new UpsellTilesPcuPreviewBinding((ConstraintLayout) rootView, overlay, photoLayout,
          titleDescription, titleImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
