/*
 * Inflates or wraps the quantity_picker_view layout and exposes its LinearLayout root with the two
 * RelativeLayout controls and the value label between them. Both inflate overloads hand the new
 * root to bind. bind resolves cal_rl_sub, cal_tv_picker_value and cal_rl_add in that order and
 * throws, naming the first one not found.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.fpuk.R;

/** Binding for the quantity picker: minus button, value and plus button. */
public final class QuantityPickerViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RelativeLayout calRlSub;

  @NonNull
  public final TextView calTvPickerValue;

  @NonNull
  public final RelativeLayout calRlAdd;

  /**
   * Stores the views as given, so the argument order must match the field roles: the first
   * RelativeLayout is calRlSub and the second is calRlAdd.
   */
  public QuantityPickerViewBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout calRlSub, @NonNull TextView calTvPickerValue, @NonNull RelativeLayout calRlAdd) {
    this.rootView = rootView;
    this.calRlSub = calRlSub;
    this.calTvPickerValue = calTvPickerValue;
    this.calRlAdd = calRlAdd;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static QuantityPickerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Drops the root's layout_ attributes because no parent is supplied, which matters when the
    // picker is later added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuantityPickerViewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the return value the picker root instead of the parent, so bind searches
    // the right tree.
    View root = inflater.inflate(R.layout.quantity_picker_view, parent, false);
    if (attachToParent) {
      // NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuantityPickerViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before every lookup so that, after a break, it still names the missing
      // view. For example, a layout lacking cal_rl_add fails with that id in the message.
      id = R.id.cal_rl_sub;
      RelativeLayout calRlSub = ViewBindings.findChildViewById(rootView, id);
      if (calRlSub == null) {
        break missingId;
      }

      id = R.id.cal_tv_picker_value;
      TextView calTvPickerValue = ViewBindings.findChildViewById(rootView, id);
      if (calTvPickerValue == null) {
        break missingId;
      }

      id = R.id.cal_rl_add;
      RelativeLayout calRlAdd = ViewBindings.findChildViewById(rootView, id);
      if (calRlAdd == null) {
        break missingId;
      }

      // Only reached with all three views found. The root must be a LinearLayout, or the cast
      // throws.
      return new QuantityPickerViewBinding((LinearLayout) rootView, calRlSub, calTvPickerValue, calRlAdd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName may itself throw if the id is not a known resource, in which case that
    // exception replaces this one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
