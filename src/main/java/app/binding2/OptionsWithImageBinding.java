/*
 * Holds the ConstraintLayout root of md_adapter_options_with_image plus its disable_overlay, iv
 * and tv_key views. inflate produces the tree and hands it to bind, which resolves the three
 * children in order and builds the holder only when all of them resolve.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OptionsWithImageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Declared as a plain View, so the lookup accepts a view of any class for disable_overlay.
   */
  @NonNull
  public final View disableOverlay;

  @NonNull
  public final AppCompatImageView iv;

  @NonNull
  public final AppCompatTextView tvKey;

  public OptionsWithImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull View disableOverlay, @NonNull AppCompatImageView iv,
      @NonNull AppCompatTextView tvKey) {
    this.rootView = rootView;
    this.disableOverlay = disableOverlay;
    this.iv = iv;
    this.tvKey = tvKey;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionsWithImageBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the returned view as the layout root that bind expects,
    // while parent still shapes its layout params.
    View root = inflater.inflate(R.layout.md_adapter_options_with_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionsWithImageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each null lookup jumps past this block to the throw; the return at its end is the only way
    // bind completes normally.
    missingId: {
      id = R.id.disable_overlay;
      View disableOverlay = ViewBindings.findChildViewById(rootView, id);
      if (disableOverlay == null) {
        break missingId;
      }

      id = R.id.iv;
      AppCompatImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.tv_key;
      AppCompatTextView tvKey = ViewBindings.findChildViewById(rootView, id);
      if (tvKey == null) {
        break missingId;
      }

      return new OptionsWithImageBinding((ConstraintLayout) rootView, disableOverlay, iv, tvKey);
    }
    // A layout lacking iv breaks after the second lookup, leaving id at R.id.iv, and that resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
