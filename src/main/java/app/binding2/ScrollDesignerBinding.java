/*
 * Holds the LinearLayout root of md_layout_scroll_designer and its two LinearLayout containers,
 * ll_cta_container and ll_form_container. Both inflate overloads end in bind, which requires the
 * two containers in that order and throws, naming the first one missing.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollDesignerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout llCtaContainer;

  @NonNull
  public final LinearLayout llFormContainer;

  public ScrollDesignerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llCtaContainer, @NonNull LinearLayout llFormContainer) {
    this.rootView = rootView;
    this.llCtaContainer = llCtaContainer;
    this.llFormContainer = llFormContainer;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so addView is never reached and the root gets
   * no parent-generated layout params.
   */
  @NonNull
  public static ScrollDesignerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollDesignerBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so it returns the layout root itself for bind.
    View root = inflater.inflate(R.layout.md_layout_scroll_designer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollDesignerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.ll_cta_container;
      LinearLayout llCtaContainer = ViewBindings.findChildViewById(rootView, id);
      if (llCtaContainer == null) {
        break missingId;
      }

      id = R.id.ll_form_container;
      LinearLayout llFormContainer = ViewBindings.findChildViewById(rootView, id);
      if (llFormContainer == null) {
        break missingId;
      }

      return new ScrollDesignerBinding((LinearLayout) rootView, llCtaContainer, llFormContainer);
    }
    // If ll_form_container is missing, id holds R.id.ll_form_container, and the message gives its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
