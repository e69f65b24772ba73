/*
 * Holds the ConstraintLayout root of md_adapter_options_title_and_subtitle_auto_size together with
 * its disable_overlay, tv_key and tv_price views. inflate builds the tree, attaches it only on
 * request and passes it to bind, which finds the three children in order and throws, naming the
 * first missing one.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OptionsTitleSubtitleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so any view class carrying the disable_overlay id satisfies the lookup
   * in bind.
   */
  @NonNull
  public final View disableOverlay;

  @NonNull
  public final AppCompatTextView tvKey;

  @NonNull
  public final AppCompatTextView tvPrice;

  public OptionsTitleSubtitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull View disableOverlay, @NonNull AppCompatTextView tvKey,
      @NonNull AppCompatTextView tvPrice) {
    this.rootView = rootView;
    this.disableOverlay = disableOverlay;
    this.tvKey = tvKey;
    this.tvPrice = tvPrice;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionsTitleSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the layout root, not parent, comes back from the inflater and is
    // what bind receives.
    View root = inflater.inflate(R.layout.md_adapter_options_title_and_subtitle_auto_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionsTitleSubtitleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.disable_overlay;
      View disableOverlay = ViewBindings.findChildViewById(rootView, id);
      if (disableOverlay == null) {
        break missingId;
      }

      id = R.id.tv_key;
      AppCompatTextView tvKey = ViewBindings.findChildViewById(rootView, id);
      if (tvKey == null) {
        break missingId;
      }

      id = R.id.tv_price;
      AppCompatTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      return new OptionsTitleSubtitleBinding((ConstraintLayout) rootView, disableOverlay, tvKey,
          tvPrice);
    }
    // With only tv_price absent, the first two lookups pass and id ends as R.id.tv_price;
    // getResourceName then supplies its full name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
