/*
 * Binds the layout md_layout_date_picker_view_eu, a LinearLayout root with a form container,
 * title, subtitle, and day, month and year text views. bind resolves these six ids one by one and
 * aborts with a NullPointerException naming the first one absent. When all are present it returns
 * a binding over the root and the five text views. inflate creates the tree from the layout and
 * delegates to bind.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class DatePickerViewEuBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView pickerSubtitle;

  @NonNull
  public final TextView pickerTitle;

  @NonNull
  public final TextView dayText;

  @NonNull
  public final TextView monthText;

  @NonNull
  public final TextView yearText;

  public DatePickerViewEuBinding(@NonNull LinearLayout rootView,
      @NonNull TextView pickerSubtitle, @NonNull TextView pickerTitle,
      @NonNull TextView dayText, @NonNull TextView monthText, @NonNull TextView yearText) {
    this.rootView = rootView;
    this.pickerSubtitle = pickerSubtitle;
    this.pickerTitle = pickerTitle;
    this.dayText = dayText;
    this.monthText = monthText;
    this.yearText = yearText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static DatePickerViewEuBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView keeps parent's layout params on
    // the root either way. Passing attachToParent as true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.md_layout_date_picker_view_eu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatePickerViewEuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.form_container;
      LinearLayout formContainer = ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = R.id.picker_sub_title;
      TextView pickerSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (pickerSubTitle == null) {
        break missingId;
      }

      id = R.id.picker_title;
      TextView pickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (pickerTitle == null) {
        break missingId;
      }

      // From here the date parts are checked day, month, year. For example, if only tv_month is
      // absent, id holds tv_month when the block is left and the message names it.
      id = R.id.tv_day;
      TextView dayText = ViewBindings.findChildViewById(rootView, id);
      if (dayText == null) {
        break missingId;
      }

      id = R.id.tv_month;
      TextView monthText = ViewBindings.findChildViewById(rootView, id);
      if (monthText == null) {
        break missingId;
      }

      id = R.id.tv_year;
      TextView yearText = ViewBindings.findChildViewById(rootView, id);
      if (yearText == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; any other type throws ClassCastException here, only
      // after all six lookups pass.
      return new DatePickerViewEuBinding((LinearLayout) rootView, pickerSubTitle, pickerTitle,
          dayText, monthText, yearText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
