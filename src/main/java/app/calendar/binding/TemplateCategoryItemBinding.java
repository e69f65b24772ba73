/*
 * Inflates or wraps the template_category_item layout and exposes its LinearLayout root and its
 * category label. Both inflate overloads end in bind. bind finds tv_category below the root and
 * throws with that id's resource name if it is missing.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.fpuk.R;

/** Binding for one template category label. */
public final class TemplateCategoryItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvCategory;

  public TemplateCategoryItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCategory) {
    this.rootView = rootView;
    this.tvCategory = tvCategory;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's layout_ attributes are not applied. The three-argument form is
    // the one to use inside a list container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateCategoryItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so that the returned view is the inflated root, which bind then
    // searches.
    View root = inflater.inflate(R.layout.template_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateCategoryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_category;
      // The search covers only views below rootView. A root that is not a ViewGroup yields null
      // here and ends in the exception.
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      // Only one lookup guards this point, so tvCategory is non-null whenever the binding is
      // created here.
      return new TemplateCategoryItemBinding((LinearLayout) rootView, tvCategory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
