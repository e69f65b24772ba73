/*
 * Wraps the add_holiday_item layout, whose LinearLayout root is the only view exposed.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.fpuk.R;

/** Binding for the row that adds a personal event; it has no children to look up. */
public final class AddHolidayItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public AddHolidayItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static AddHolidayItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddHolidayItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the item root, not parent, reaches bind; addView attaches it only
    // when asked.
    View root = inflater.inflate(R.layout.add_holiday_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddHolidayItemBinding bind(@NonNull View rootView) {
    // No child is looked up, so bind cannot fail with the missing-view error. Its only requirement
    // is that rootView is a LinearLayout, or the cast throws ClassCastException.
    return new AddHolidayItemBinding((LinearLayout) rootView);
  }
}
