/*
 * Binds the md_adapter_garlevel_series_header layout to a holder of its ConstraintLayout root and
 * four child views. inflate produces the view tree and defers to bind, which resolves
 * container_multi_slots, img_sale_icon, iv_overlay and progress in that order and throws on the
 * first one it cannot find.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.VisibilityWatchableProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of md_adapter_garlevel_series_header. The fields are guaranteed non-null only
 * when the object is built through bind.
 */
public final class GarlevelSeriesHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout containerMultiSlots;

  @NonNull
  public final ImageView imgSaleIcon;

  @NonNull
  public final ImageView ivOverlay;

  @NonNull
  public final VisibilityWatchableProgressBar progress;

  public GarlevelSeriesHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout containerMultiSlots, @NonNull ImageView imgSaleIcon,
      @NonNull ImageView ivOverlay, @NonNull VisibilityWatchableProgressBar progress) {
    this.rootView = rootView;
    this.containerMultiSlots = containerMultiSlots;
    this.imgSaleIcon = imgSaleIcon;
    this.ivOverlay = ivOverlay;
    this.progress = progress;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static GarlevelSeriesHeaderBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give the root parent's layout
    // params yet return the root itself. If attachToParent is true and parent is null, addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.md_adapter_garlevel_series_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GarlevelSeriesHeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Reaching the end of this block means a lookup returned null, since the success path returns
    // from inside it.
    missingId: {
      id = R.id.container_multi_slots;
      FrameLayout containerMultiSlots = ViewBindings.findChildViewById(rootView, id);
      if (containerMultiSlots == null) {
        break missingId;
      }

      id = R.id.img_sale_icon;
      ImageView imgSaleIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgSaleIcon == null) {
        break missingId;
      }

      id = R.id.iv_overlay;
      ImageView ivOverlay = ViewBindings.findChildViewById(rootView, id);
      if (ivOverlay == null) {
        break missingId;
      }

      id = R.id.progress;
      // The assignment fixes the expected type, so a view with this id that is not a
      // VisibilityWatchableProgressBar fails with ClassCastException rather than with the
      // missing-view error.
      VisibilityWatchableProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root is cast only here, after all four children are found, so a non-ConstraintLayout
      // root that holds them fails with ClassCastException.
      return new GarlevelSeriesHeaderBinding((ConstraintLayout) rootView, containerMultiSlots,
          imgSaleIcon, ivOverlay, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
