/*
 * Gives typed access to the gallery screen layout. inflate creates the layout and hands its root
 * to bind, which looks up five required children in a fixed order and stores them in final fields.
 * The first child that cannot be found stops the lookup, and its resource name goes into a
 * NullPointerException, so a binding returned by bind has every field set. getRoot returns the
 * ConstraintLayout that the lookups were made against.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zalrolix.fpuk.R;
import com.zalrolix.gallerylib.widget.BlurView;
import com.zalrolix.gallerylib.widget.LeafImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GalleryFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final LeafImageView ivSelectedImages;

  @NonNull
  public final RecyclerView rvGallerySource;

  @NonNull
  public final TextView tvSelectedImageCount;

  @NonNull
  public final ViewPager2 vpGallery;

  public GalleryFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull BlurView blurView,
      @NonNull LeafImageView ivSelectedImages, @NonNull RecyclerView rvGallerySource,
      @NonNull TextView tvSelectedImageCount, @NonNull ViewPager2 vpGallery) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.ivSelectedImages = ivSelectedImages;
    this.rvGallerySource = rvGallerySource;
    this.tvSelectedImageCount = tvSelectedImageCount;
    this.vpGallery = vpGallery;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes attach as false, because with true the inflater would return the
    // parent rather than the new layout. The root is added by hand below, so bind still receives
    // the inflated view while the parent's layout params are applied.
    View root = inflater.inflate(R.layout.g_fragment_gallery, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryFragmentBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.iv_selected_images;
      LeafImageView ivSelectedImages = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedImages == null) {
        break missingId;
      }

      id = R.id.rv_gallery_source;
      RecyclerView rvGallerySource = ViewBindings.findChildViewById(rootView, id);
      if (rvGallerySource == null) {
        break missingId;
      }

      id = R.id.tv_selected_image_count;
      TextView tvSelectedImageCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedImageCount == null) {
        break missingId;
      }

      id = R.id.vp_gallery;
      ViewPager2 vpGallery = ViewBindings.findChildViewById(rootView, id);
      if (vpGallery == null) {
        break missingId;
      }

      // The root is cast here, after all lookups. A layout whose root is not a ConstraintLayout
      // throws ClassCastException rather than the missing-view error.
      return new GalleryFragmentBinding((ConstraintLayout) rootView, blurView, ivSelectedImages,
          rvGallerySource, tvSelectedImageCount, vpGallery);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
