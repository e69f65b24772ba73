/*
 * Inflates or wraps the theme_item layout and exposes its LinearLayout root with four children: a
 * top spacer, the icon frame, the icon image and the theme name. inflate always returns through
 * bind. bind resolves the four ids in a fixed order and throws, naming the first absent one, so
 * every field of a returned binding refers to a real view.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.fpuk.R;

/** Binding for one theme row: cover icon in a frame and the theme name. */
public final class ThemeItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Required like the others even though a Space draws nothing, so removing or renaming it in the
   * layout makes bind throw.
   */
  @NonNull
  public final Space spaceTop;

  @NonNull
  public final FrameLayout flIcon;

  @NonNull
  public final ImageView ivThemeIcon;

  @NonNull
  public final TextView tvThemeName;

  /**
   * The views are stored as passed with no validation. bind is the path that guarantees each one
   * exists.
   */
  public ThemeItemBinding(@NonNull LinearLayout rootView, @NonNull Space spaceTop, @NonNull FrameLayout flIcon, @NonNull ImageView ivThemeIcon, @NonNull TextView tvThemeName) {
    this.rootView = rootView;
    this.spaceTop = spaceTop;
    this.flIcon = flIcon;
    this.ivThemeIcon = ivThemeIcon;
    this.tvThemeName = tvThemeName;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemeItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater always returns the theme_item root here because attachToRoot is false, and the
    // optional attach happens below.
    View root = inflater.inflate(R.layout.theme_item, parent, false);
    if (attachToParent) {
      // parent has to be non-null when attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order space_top, fl_icon, iv_theme_icon, tv_theme_name. If the first
      // two exist and iv_theme_icon does not, the loop stops there and the message names
      // iv_theme_icon.
      id = R.id.space_top;
      Space spaceTop = ViewBindings.findChildViewById(rootView, id);
      if (spaceTop == null) {
        break missingId;
      }

      id = R.id.fl_icon;
      FrameLayout flIcon = ViewBindings.findChildViewById(rootView, id);
      if (flIcon == null) {
        break missingId;
      }

      id = R.id.iv_theme_icon;
      ImageView ivThemeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivThemeIcon == null) {
        break missingId;
      }

      id = R.id.tv_theme_name;
      TextView tvThemeName = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeName == null) {
        break missingId;
      }

      // By this point all four views were found. The root must be a LinearLayout, or this cast
      // throws ClassCastException.
      return new ThemeItemBinding((LinearLayout) rootView, spaceTop, flIcon, ivThemeIcon, tvThemeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in NullPointerException carrying the full resource name, rather than a
    // binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
