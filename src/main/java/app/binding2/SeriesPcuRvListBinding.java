/*
 * Binds the series_pcu_rv_list layout: a ConstraintLayout root holding one RecyclerView, rv.
 * inflate produces the tree, and bind checks for rv and throws with its resource name when it is
 * absent.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * Holds the views of the series_pcu_rv_list layout. The list page of the series PCU screen.
 */
public final class SeriesPcuRvListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView rv;

  public SeriesPcuRvListBinding(@NonNull ConstraintLayout rootLayout, @NonNull RecyclerView rv) {
    this.rootLayout = rootLayout;
    this.rv = rv;
  }

  @Override
  @NonNull
  public final ConstraintLayout getRoot() {
    // Returns the root typed as ConstraintLayout, matching the cast in bind, so callers need no
    // cast.
    return rootLayout;
  }

  @NonNull
  public static SeriesPcuRvListBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the layout root rather than parent. Attaching, if
    // requested, is done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.series_pcu_rv_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeriesPcuRvListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // Reached only when rv was found; the cast requires the layout root to be a
      // ConstraintLayout.
      return new SeriesPcuRvListBinding((ConstraintLayout) rootView, rv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
