/*
 * Binds an already inflated tab screen layout with a blur view, a tab RecyclerView and a fragment
 * ViewPager2. bind resolves four required children in order and passes the loading child to
 * LoadingViewBinding, so that child must be a ConstraintLayout. It returns a binding holding the
 * other three plus the root, and any missing child ends in a NullPointerException naming its
 * resource.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zalrolix.fpuk.R;
import com.zalrolix.gallerylib.widget.BlurView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GalleryTabFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final RecyclerView rvGalleryTab;

  @NonNull
  public final ViewPager2 vpGalleryFragment;

  public GalleryTabFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull BlurView blurView, @NonNull RecyclerView rvGalleryTab,
      @NonNull ViewPager2 vpGalleryFragment) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.rvGalleryTab = rvGalleryTab;
    this.vpGalleryFragment = vpGalleryFragment;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryTabFragmentBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.rv_gallery_tab;
      RecyclerView rvGalleryTab = ViewBindings.findChildViewById(rootView, id);
      if (rvGalleryTab == null) {
        break missingId;
      }

      // The loading view is checked before the pager, so a layout missing both reports v_loading.
      id = R.id.v_loading;
      View vLoading = ViewBindings.findChildViewById(rootView, id);
      if (vLoading == null) {
        break missingId;
      }
      // Its binding is not kept. The call fails with ClassCastException if the loading view is not
      // a ConstraintLayout.
      LoadingViewBinding.bind(vLoading);

      id = R.id.vp_gallery_fragment;
      ViewPager2 vpGalleryFragment = ViewBindings.findChildViewById(rootView, id);
      if (vpGalleryFragment == null) {
        break missingId;
      }

      // Only this line casts the root, so a non-ConstraintLayout root is reported as
      // ClassCastException, not as a missing view.
      return new GalleryTabFragmentBinding((ConstraintLayout) rootView, blurView, rvGalleryTab,
          vpGalleryFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
