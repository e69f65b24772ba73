/*
 * Inflates or wraps the holiday_title_item layout and exposes its root, title, switch and arrow as
 * typed, non-null fields. Every inflate path funnels into bind. bind resolves the three children
 * in a fixed order and throws on the first one that is absent, so a returned binding never holds a
 * missing view.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.fpuk.R;

/** Binding for a holiday group header: title, on/off switch and expand arrow. */
public final class HolidayTitleItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final SwitchCompat swHoliday;

  @NonNull
  public final ImageView ivArrowRight;

  public HolidayTitleItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull SwitchCompat swHoliday, @NonNull ImageView ivArrowRight) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.swHoliday = swHoliday;
    this.ivArrowRight = ivArrowRight;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static HolidayTitleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HolidayTitleItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is passed as false even when a parent is given. The parent only supplies layout
    // params here, and the returned view is the inflated root itself.
    View root = inflater.inflate(R.layout.holiday_title_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HolidayTitleItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step sets id before its lookup, so at any break id holds the view that was missing.
      // For example, if tv_title is found but sw_holiday is not, the exception names sw_holiday.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.sw_holiday;
      SwitchCompat swHoliday = ViewBindings.findChildViewById(rootView, id);
      if (swHoliday == null) {
        break missingId;
      }

      id = R.id.iv_arrow_right;
      ImageView ivArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowRight == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout, for instance when
      // a view from another layout is handed to bind.
      return new HolidayTitleItemBinding((LinearLayout) rootView, tvTitle, swHoliday, ivArrowRight);
    }
    // getResourceName turns the failing id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
