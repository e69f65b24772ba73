/*
 * Binds an already inflated layout that holds a pager and a select-more-photos text. bind requires
 * three children, stores the text and the pager, and only checks that the indicator view is
 * present. There is no inflate method, so callers supply the root view themselves.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GalleryMorePhotosBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvSelectMorePhotos;

  @NonNull
  public final ViewPager2 galleryPager;

  public GalleryMorePhotosBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvSelectMorePhotos, @NonNull ViewPager2 galleryPager) {
    this.rootView = rootView;
    this.tvSelectMorePhotos = tvSelectMorePhotos;
    this.galleryPager = galleryPager;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryMorePhotosBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.tv_select_more_photos;
      TextView tvSelectMorePhotos = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectMorePhotos == null) {
        break missingId;
      }

      // The indicator is required but not kept. Its absence still stops binding, and the exception
      // names its own id.
      id = R.id.v_indicator;
      View vIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vIndicator == null) {
        break missingId;
      }

      id = R.id.vp_gallery;
      ViewPager2 vpGallery = ViewBindings.findChildViewById(rootView, id);
      if (vpGallery == null) {
        break missingId;
      }

      // The view found under vp_gallery is stored in the galleryPager field, so the field and id
      // names differ. The root cast also happens only at this point.
      return new GalleryMorePhotosBinding((ConstraintLayout) rootView, tvSelectMorePhotos,
          vpGallery);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
