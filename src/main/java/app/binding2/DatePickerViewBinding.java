/*
 * Binds the date picker layout: a LinearLayout root with a title, a subtitle, and separate day,
 * month and year text views. bind checks six child ids in a fixed order and throws a
 * NullPointerException naming the first one not found. Only when all six are present does it build
 * the binding, which holds the root and the five text views. inflate is the usual entry point and
 * ends in bind.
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

public final class DatePickerViewBinding implements ViewBinding {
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

  public DatePickerViewBinding(@NonNull LinearLayout rootView,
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
  public static DatePickerViewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root even when attachToParent is false. A true
    // flag adds the root with addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.md_layout_date_picker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatePickerViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The form container is the first required child. If it is absent, bind stops here and the
      // message names form_container, even if every text view is missing too.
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

      return new DatePickerViewBinding((LinearLayout) rootView, pickerSubTitle, pickerTitle,
          dayText, monthText, yearText);
    }
    // getResourceName expands the numeric id into its full package:type/entry name for the
    // message. An id these resources do not know throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
