/*
 * Inflates or wraps the page_preview layout and exposes its FrameLayout root together with the
 * inner container, page image and frame image. inflate delegates to bind. bind looks the three
 * children up in order and either constructs the binding or throws with the name of the first
 * missing id.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.fpuk.R;

/** Binding for the page preview dialog: the page container, the page image and its frame. */
public final class PagePreviewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView pageImage;

  @NonNull
  public final ImageView frame;

  public PagePreviewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container, @NonNull ImageView pageImage, @NonNull ImageView frame) {
    this.rootView = rootView;
    this.container = container;
    this.pageImage = pageImage;
    this.frame = frame;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Returns the same FrameLayout held in rootView. The ViewBinding contract makes this the view
    // to add to a window or dialog.
    return rootView;
  }

  @NonNull
  public static PagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagePreviewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the page_preview root, and any attaching
    // happens afterwards by hand.
    View root = inflater.inflate(R.layout.page_preview, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagePreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order is container, page_image, frame, and the id reported on failure is the
      // first of these that is absent below the root.
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.page_image;
      ImageView pageImage = ViewBindings.findChildViewById(rootView, id);
      if (pageImage == null) {
        break missingId;
      }

      id = R.id.frame;
      ImageView frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // Unlike the other bindings, the root is cast to FrameLayout, so the layout's outermost
      // element must be a FrameLayout or a subclass.
      return new PagePreviewBinding((FrameLayout) rootView, container, pageImage, frame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
