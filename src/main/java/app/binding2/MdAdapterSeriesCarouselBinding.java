/*
 * Binds md_adapter_series_carousel, a RelativeLayout holding an overlay image, a progress bar and
 * a more-options text. inflate builds it and calls bind. bind finds the three views beneath the
 * root and returns them in final fields, or throws when one is absent.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * Holds the views of the md_adapter_series_carousel layout. One page of the series carousel.
 */
public final class MdAdapterSeriesCarouselBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageView ivOverlay;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvMoreOptions;

  public MdAdapterSeriesCarouselBinding(@NonNull RelativeLayout rootLayout, @NonNull ImageView ivOverlay, @NonNull ProgressBar progressBar, @NonNull TextView tvMoreOptions) {
    this.rootLayout = rootLayout;
    this.ivOverlay = ivOverlay;
    this.progressBar = progressBar;
    this.tvMoreOptions = tvMoreOptions;
  }

  /**
   * Returns the RelativeLayout type itself, narrowing ViewBinding's View return type, so callers
   * need no cast.
   */
  @Override
  @NonNull
  public final RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static MdAdapterSeriesCarouselBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is created unattached and added to parent only when asked. With a null parent and
    // attachToParent true, addView throws.
    View root = inflater.inflate(R.layout.md_adapter_series_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in the order iv_overlay, progressBar, tv_more_options. After a break, id holds the
   * one that failed; for example, it holds progressBar's id when only the bar is absent, and the
   * thrown message names it.
   */
  @NonNull
  public static MdAdapterSeriesCarouselBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_overlay;
      ImageView ivOverlay = ViewBindings.findChildViewById(rootView, id);
      if (ivOverlay == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_more_options;
      TextView tvMoreOptions = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreOptions == null) {
        break missingId;
      }

      return new MdAdapterSeriesCarouselBinding((RelativeLayout) rootView, ivOverlay, progressBar, tvMoreOptions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
