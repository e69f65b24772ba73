/*
 * Inflates or wraps the select_theme layout and exposes its LinearLayout root and the theme_list
 * RecyclerView. inflate funnels into bind, which finds the one child and throws with its resource
 * name if it is absent.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.fpuk.R;

/** Binding for the theme picker screen: a list of themes. */
public final class SelectThemeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView themeList;

  public SelectThemeBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView themeList) {
    this.rootView = rootView;
    this.themeList = themeList;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectThemeBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach so that it returns the select_theme root, and attaching
    // to a non-null parent is done manually afterwards.
    View root = inflater.inflate(R.layout.select_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectThemeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single required view, the labeled block has one exit. A missing theme_list goes
      // straight to the throw, and that id is the one named.
      id = R.id.theme_list;
      RecyclerView themeList = ViewBindings.findChildViewById(rootView, id);
      if (themeList == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, and throws ClassCastException
      // otherwise.
      return new SelectThemeBinding((LinearLayout) rootView, themeList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
