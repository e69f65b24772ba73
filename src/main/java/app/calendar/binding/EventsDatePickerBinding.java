/*
 * Binds the events_date_picker layout: two TextViews, tvText1 and tvText2, a LinearLayout
 * llContent and three NumberPickers npMonth, npDay and npYear, under a LinearLayout root. inflate
 * produces the tree, and bind looks up the six children in order. The binding is constructed only
 * when all six are present.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.fpuk.R;

/** Binding for the event date picker: two column labels over month, day and year wheels. */
public final class EventsDatePickerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvText1;

  @NonNull
  public final TextView tvText2;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final NumberPicker npMonth;

  @NonNull
  public final NumberPicker npDay;

  @NonNull
  public final NumberPicker npYear;

  /**
   * The three NumberPickers share a type, so their argument positions, month, day and year, must
   * match the order bind uses.
   */
  public EventsDatePickerBinding(@NonNull LinearLayout rootView, @NonNull TextView tvText1, @NonNull TextView tvText2, @NonNull LinearLayout llContent, @NonNull NumberPicker npMonth, @NonNull NumberPicker npDay, @NonNull NumberPicker npYear) {
    this.rootView = rootView;
    this.tvText1 = tvText1;
    this.tvText2 = tvText2;
    this.llContent = llContent;
    this.npMonth = npMonth;
    this.npDay = npDay;
    this.npYear = npYear;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsDatePickerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the picker root, not parent, reaches bind. With attachToParent true,
    // it is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.events_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsDatePickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_text1;
      TextView tvText1 = ViewBindings.findChildViewById(rootView, id);
      if (tvText1 == null) {
        break missingId;
      }

      id = R.id.tv_text2;
      TextView tvText2 = ViewBindings.findChildViewById(rootView, id);
      if (tvText2 == null) {
        break missingId;
      }

      // Like the other children, llContent is searched for under rootView, so the pickers after it
      // are found whether or not they sit inside it.
      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.np_month;
      NumberPicker npMonth = ViewBindings.findChildViewById(rootView, id);
      if (npMonth == null) {
        break missingId;
      }

      id = R.id.np_day;
      NumberPicker npDay = ViewBindings.findChildViewById(rootView, id);
      if (npDay == null) {
        break missingId;
      }

      id = R.id.np_year;
      NumberPicker npYear = ViewBindings.findChildViewById(rootView, id);
      if (npYear == null) {
        break missingId;
      }

      // Reached only when all six views were found; the root must be a LinearLayout for the cast.
      return new EventsDatePickerBinding((LinearLayout) rootView, tvText1, tvText2, llContent, npMonth, npDay, npYear);
    }
    // For example, with np_month and np_day present but np_year absent, id holds R.id.np_year, so
    // the exception names np_year.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
