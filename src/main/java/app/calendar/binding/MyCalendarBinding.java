/*
 * Inflates or wraps the my_calendar layout and exposes its root and seven child views as typed,
 * non-null fields. Both inflate overloads return through bind. bind resolves the children one
 * after another in declaration order and stops at the first absent id, throwing with that id's
 * resource name. Callers read the fields directly after inflation, and no state is kept beyond
 * these final references.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.calendar.workflow.pages.calendarsize.ItemArrowView;
import com.zalrolix.fpuk.R;

/** Binding for the my-calendar screen: start month row, size spinner, holiday list and the bottom buttons. */
public final class MyCalendarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ItemArrowView monthArrow;

  @NonNull
  public final LinearLayout skuLayout;

  @NonNull
  public final Spinner skuSpinner;

  @NonNull
  public final ExpandableListView holidayListView;

  @NonNull
  public final TextView startDateButton;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView saveButton;

  /**
   * Takes the views already resolved by bind. Calling it directly bypasses the lookup, so nothing
   * checks that the arguments belong to the same layout.
   */
  public MyCalendarBinding(@NonNull LinearLayout rootView, @NonNull ItemArrowView monthArrow, @NonNull LinearLayout skuLayout, @NonNull Spinner skuSpinner, @NonNull ExpandableListView holidayListView, @NonNull TextView startDateButton, @NonNull TextView cancelButton, @NonNull TextView saveButton) {
    this.rootView = rootView;
    this.monthArrow = monthArrow;
    this.skuLayout = skuLayout;
    this.skuSpinner = skuSpinner;
    this.holidayListView = holidayListView;
    this.startDateButton = startDateButton;
    this.cancelButton = cancelButton;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static MyCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyCalendarBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching returns the my_calendar root itself, which is what bind needs.
    // With attachment, the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.my_calendar, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with NullPointerException, so both must
      // be supplied together.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyCalendarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in field order, and the first failure skips the rest. If only save_button
      // were absent, the six earlier lookups would succeed and the message would name save_button.
      id = R.id.month_arrow;
      // The generic result is cast to the declared type on assignment. A view with this id but of
      // another class therefore fails with ClassCastException rather than the missing-view
      // message.
      ItemArrowView monthArrow = ViewBindings.findChildViewById(rootView, id);
      if (monthArrow == null) {
        break missingId;
      }

      id = R.id.sku_layout;
      LinearLayout skuLayout = ViewBindings.findChildViewById(rootView, id);
      if (skuLayout == null) {
        break missingId;
      }

      id = R.id.sku_spinner;
      Spinner skuSpinner = ViewBindings.findChildViewById(rootView, id);
      if (skuSpinner == null) {
        break missingId;
      }

      id = R.id.holiday_list_view;
      ExpandableListView holidayListView = ViewBindings.findChildViewById(rootView, id);
      if (holidayListView == null) {
        break missingId;
      }

      id = R.id.start_date_button;
      TextView startDateButton = ViewBindings.findChildViewById(rootView, id);
      if (startDateButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.save_button;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // All seven lookups succeeded by this point. The root itself must be a LinearLayout, or this
      // cast throws.
      return new MyCalendarBinding((LinearLayout) rootView, monthArrow, skuLayout, skuSpinner, holidayListView, startDateButton, cancelButton, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown, not returned, so no caller ever receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
