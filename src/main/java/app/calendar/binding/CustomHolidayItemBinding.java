/*
 * Binds the custom_holiday_item layout: two TextViews, tvContent and tvTitle, and the ivDelete
 * image under a LinearLayout root. bind looks them up in field order and throws a
 * NullPointerException naming the first one missing, so a returned binding has all three.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.fpuk.R;

/** Binding for a personal event row with a delete button. */
public final class CustomHolidayItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivDelete;

  /**
   * tvContent comes before tvTitle, matching the field and lookup order. Both are TextViews, so
   * the compiler would not catch the two arguments being swapped.
   */
  public CustomHolidayItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvContent, @NonNull TextView tvTitle, @NonNull ImageView ivDelete) {
    this.rootView = rootView;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
    this.ivDelete = ivDelete;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomHolidayItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomHolidayItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Unattached inflation returns the row root for bind; attaching afterwards requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.custom_holiday_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomHolidayItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If tv_content is missing, binding stops here, and the message names tv_content even when
      // the other ids are also absent.
      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      return new CustomHolidayItemBinding((LinearLayout) rootView, tvContent, tvTitle, ivDelete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
