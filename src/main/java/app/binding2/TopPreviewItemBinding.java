/*
 * Binds the designer top preview item, a ConstraintLayout root with a FrameLayout container and an
 * AppCompatTextView content view. bind takes the root itself as the content root, then looks up
 * the container and the text view in order. It throws a NullPointerException naming the first that
 * is missing. inflate builds the tree and delegates to bind.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class TopPreviewItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentRoot;

  @NonNull
  public final FrameLayout pcuContainer;

  @NonNull
  public final AppCompatTextView content;

  public TopPreviewItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentRoot, @NonNull FrameLayout pcuContainer,
      @NonNull AppCompatTextView content) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.pcuContainer = pcuContainer;
    this.content = content;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static TopPreviewItemBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout params. The
    // addView below is the only attach step and requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_designer_top_preview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopPreviewItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The content root is the layout root itself, taken by cast because findChildViewById
      // searches only below the root. contentRoot and rootView therefore refer to the same view. A
      // root that is not a ConstraintLayout throws ClassCastException here before any lookup runs.
      ConstraintLayout contentRoot = (ConstraintLayout) rootView;

      id = R.id.pcu_container;
      FrameLayout pcuContainer = ViewBindings.findChildViewById(rootView, id);
      if (pcuContainer == null) {
        break missingId;
      }

      // The text view is checked last, so the message names tv_content only when pcu_container was
      // found.
      id = R.id.tv_content;
      AppCompatTextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      return new TopPreviewItemBinding((ConstraintLayout) rootView, contentRoot, pcuContainer,
          content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
