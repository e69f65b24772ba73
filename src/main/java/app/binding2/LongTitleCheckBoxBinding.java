/*
 * Binds md_view_long_title_checkbox. bind finds the mark image, the title and the info
 * LinearLayout below a LinearLayout root; inflate builds the layout first and then calls bind. The
 * binding keeps the found views in final fields, and getRoot hands back the root layout.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * Holds the views of the md_view_long_title_checkbox layout.
 */
public final class LongTitleCheckBoxBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageView markImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout infoLayout;

  public LongTitleCheckBoxBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView markImage,
      @NonNull TextView title, @NonNull LinearLayout infoLayout) {
    this.rootLayout = rootLayout;
    this.markImage = markImage;
    this.title = title;
    this.infoLayout = infoLayout;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LongTitleCheckBoxBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.md_view_long_title_checkbox, parent, false);
    // A true attachToParent adds the view to parent after inflation, so parent must then be
    // non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The three lookups stop at the first absent id. The labeled block then falls through to a
   * NullPointerException built from that id's resource name, so no binding with a null field is
   * returned.
   */
  @NonNull
  public static LongTitleCheckBoxBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.mark_image;
      ImageView markImage = ViewBindings.findChildViewById(rootView, id);
      if (markImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      return new LongTitleCheckBoxBinding((LinearLayout) rootView, markImage, title, infoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
