/*
 * Holds the LinearLayout root of md_layout_picker_view with its AppCompatSpinner and two
 * TextViews. inflate creates the tree, optionally attaches it and calls bind, which finds picker,
 * picker_sub_title and picker_title in that order and throws, naming the first one missing.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import com.zalrolix.fpuk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PickerViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatSpinner picker;

  @NonNull
  public final TextView pickerSubTitle;

  @NonNull
  public final TextView pickerTitle;

  public PickerViewBinding(@NonNull LinearLayout rootView, @NonNull AppCompatSpinner picker,
      @NonNull TextView pickerSubTitle, @NonNull TextView pickerTitle) {
    this.rootView = rootView;
    this.picker = picker;
    this.pickerSubTitle = pickerSubTitle;
    this.pickerTitle = pickerTitle;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerViewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root, which bind needs. Adding it to
    // parent afterwards requires parent to be non-null.
    View root = inflater.inflate(R.layout.md_layout_picker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickerViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.picker;
      // A view with this id that is not an AppCompatSpinner fails at this assignment with
      // ClassCastException, not with the missing-view exception.
      AppCompatSpinner picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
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

      // The root is cast to LinearLayout only after all three children are found, so a wrong root
      // type surfaces here.
      return new PickerViewBinding((LinearLayout) rootView, picker, pickerSubTitle, pickerTitle);
    }
    // When picker_title alone is missing, id still equals R.id.picker_title, and its resource name
    // is what the exception reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
