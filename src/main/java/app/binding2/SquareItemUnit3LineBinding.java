/*
 * Binds the md_square_item_unit_3line layout, a LinearLayout root with three TextViews: title,
 * desc1 and desc2. bind looks them up in that order and throws on the first one missing, so a
 * successful result holds all three.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * Holds the views of the md_square_item_unit_3line layout: a title over two description lines.
 */
public final class SquareItemUnit3LineBinding implements ViewBinding {
  /**
   * The field shares its name with bind's parameter, but it holds the root already cast to
   * LinearLayout, so getRoot can return it typed.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView desc1;

  @NonNull
  public final TextView desc2;

  public SquareItemUnit3LineBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull TextView desc1, @NonNull TextView desc2) {
    this.rootView = rootView;
    this.title = title;
    this.desc1 = desc1;
    this.desc2 = desc2;
  }

  @Override
  @NonNull
  public final LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SquareItemUnit3LineBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps the returned view the layout root. With attachToParent true, the
    // root is added to parent afterwards.
    View root = inflater.inflate(R.layout.md_square_item_unit_3line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SquareItemUnit3LineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after title was found; if desc1 and desc2 are both absent, the message names
      // desc1 alone.
      id = R.id.desc1;
      TextView desc1 = ViewBindings.findChildViewById(rootView, id);
      if (desc1 == null) {
        break missingId;
      }

      id = R.id.desc2;
      TextView desc2 = ViewBindings.findChildViewById(rootView, id);
      if (desc2 == null) {
        break missingId;
      }

      return new SquareItemUnit3LineBinding((LinearLayout) rootView, title, desc1, desc2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
