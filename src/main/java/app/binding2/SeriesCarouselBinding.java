/*
 * Holds the ConstraintLayout root of md_adapter_series_carousel with its iv_overlay, progress and
 * tv_more_options views. inflate builds the tree and passes it to bind, which looks the three
 * children up in order and builds the holder only if all are found, otherwise it throws, naming
 * the missing one.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SeriesCarouselBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivOverlay;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvMoreOptions;

  public SeriesCarouselBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivOverlay,
      @NonNull ProgressBar progress, @NonNull TextView tvMoreOptions) {
    this.rootView = rootView;
    this.ivOverlay = ivOverlay;
    this.progress = progress;
    this.tvMoreOptions = tvMoreOptions;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static SeriesCarouselBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Not attaching lets the inflater return the layout root for bind; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.md_adapter_series_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeriesCarouselBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.iv_overlay;
      ImageView ivOverlay = ViewBindings.findChildViewById(rootView, id);
      if (ivOverlay == null) {
        break missingId;
      }

      // Looked up as a plain ProgressBar, so any ProgressBar subclass carrying this id is
      // accepted.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_more_options;
      TextView tvMoreOptions = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreOptions == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new SeriesCarouselBinding((ConstraintLayout) rootView, ivOverlay, progress,
          tvMoreOptions);
    }
    // For example, a missing tv_more_options leaves id at R.id.tv_more_options, whose full name
    // ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
