/*
 * Binds the category series layout, a ConstraintLayout root holding a RecyclerView and a title
 * TextView. inflate creates the tree and bind resolves both children in turn. The binding is built
 * only when both are found; otherwise the first missing id is reported by name.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class CategorySeriesPcuBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView itemsRecycler;

  @NonNull
  public final TextView title;

  public CategorySeriesPcuBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView itemsRecycler, @NonNull TextView title) {
    this.rootView = rootView;
    this.itemsRecycler = itemsRecycler;
    this.title = title;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CategorySeriesPcuBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation, only sized with parent's layout params.
    // attachToParent then decides whether addView runs, which needs a non-null parent.
    View root = inflater.inflate(R.layout.md_adapter_category_series_pcu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategorySeriesPcuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in a fixed order, so a layout missing both views yields a message naming
      // rv_items, the first id checked.
      id = R.id.rv_items;
      RecyclerView itemsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (itemsRecycler == null) {
        break missingId;
      }

      id = com.facebook.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after both lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException here rather than the missing-view error.
      return new CategorySeriesPcuBinding((ConstraintLayout) rootView, itemsRecycler, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
