/*
 * Binds md_adapter_category_series_pcu: a LinearLayout root with a title TextView and the items
 * RecyclerView. inflate builds the layout and passes it to bind, which requires both children and
 * returns the binding holding them.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * Holds the views of the md_adapter_category_series_pcu layout. One category row with its own horizontal list.
 */
public final class MdAdapterCategorySeriesPcuBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView itemsRecycler;

  public MdAdapterCategorySeriesPcuBinding(@NonNull LinearLayout rootLayout, @NonNull TextView title, @NonNull RecyclerView itemsRecycler) {
    this.rootLayout = rootLayout;
    this.title = title;
    this.itemsRecycler = itemsRecycler;
  }

  @Override
  @NonNull
  public final LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static MdAdapterCategorySeriesPcuBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from attaching, so the returned view is the layout's root rather
    // than the parent.
    View root = inflater.inflate(R.layout.md_adapter_category_series_pcu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * title is looked up before items_recycler, so when both are missing the message names title.
   */
  @NonNull
  public static MdAdapterCategorySeriesPcuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.items_recycler;
      RecyclerView itemsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (itemsRecycler == null) {
        break missingId;
      }

      // rootView is cast unchecked. A layout whose root is not a LinearLayout makes bind throw a
      // ClassCastException after the lookups succeed.
      return new MdAdapterCategorySeriesPcuBinding((LinearLayout) rootView, title, itemsRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
