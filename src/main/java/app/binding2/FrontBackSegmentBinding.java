/*
 * Binds a segment layout made of a LinearLayout root, two radio buttons and a RadioGroup. bind
 * requires the back button, the front button and the group, in that order, and throws a
 * NullPointerException naming the first one absent. The returned binding keeps the root, the front
 * button and the group.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class FrontBackSegmentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RadioButton frontRadioButton;

  @NonNull
  public final RadioGroup radioButtonGroup;

  public FrontBackSegmentBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton frontRadioButton, @NonNull RadioGroup radioButtonGroup) {
    this.rootView = rootView;
    this.frontRadioButton = frontRadioButton;
    this.radioButtonGroup = radioButtonGroup;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FrontBackSegmentBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached with parent's layout params, then added to parent only when
    // attachToParent is true; parent must then be non-null.
    View root = inflater.inflate(R.layout.front_back_segment_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrontBackSegmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The back radio button is required. If it is missing, bind ends here and reports
      // back_radio_button whatever else is also absent.
      id = R.id.back_radio_button;
      RadioButton backRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (backRadioButton == null) {
        break missingId;
      }

      id = R.id.front_radio_button;
      RadioButton frontRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (frontRadioButton == null) {
        break missingId;
      }

      id = R.id.radio_button_layout;
      RadioGroup radioButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonGroup == null) {
        break missingId;
      }

      // Reached only when all three children are found; a layout root other than a LinearLayout
      // throws ClassCastException here.
      return new FrontBackSegmentBinding((LinearLayout) rootView, frontRadioButton,
          radioButtonGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
