/*
 * Binds the add_holiday_dialog layout: two EditTexts for the name and date and two TextViews for
 * add and cancel, under a LinearLayout root. Either inflate overload leads to bind. bind finds the
 * four children in a fixed order and does not build the object if any of them is missing.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.fpuk.R;

/** Binding for the dialog that adds or edits a personal event. */
public final class AddHolidayDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText edtEventName;

  @NonNull
  public final EditText edtEventDate;

  @NonNull
  public final TextView btnAdd;

  @NonNull
  public final TextView btnCancel;

  public AddHolidayDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText edtEventName, @NonNull EditText edtEventDate, @NonNull TextView btnAdd, @NonNull TextView btnCancel) {
    this.rootView = rootView;
    this.edtEventName = edtEventName;
    this.edtEventDate = edtEventDate;
    this.btnAdd = btnAdd;
    this.btnCancel = btnCancel;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static AddHolidayDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching; the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddHolidayDialogBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Stays unattached during inflation so bind gets the dialog root. If attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.add_holiday_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddHolidayDialogBinding bind(@NonNull View rootView) {
    // Tracks the id being searched; after a failed lookup it still names that view for the error
    // message.
    int id;
    missingId: {
      id = R.id.edt_event_name;
      EditText edtEventName = ViewBindings.findChildViewById(rootView, id);
      if (edtEventName == null) {
        break missingId;
      }

      id = R.id.edt_event_date;
      EditText edtEventDate = ViewBindings.findChildViewById(rootView, id);
      if (edtEventDate == null) {
        break missingId;
      }

      // btnAdd and btnCancel are looked up as TextViews, so any TextView subclass, Button
      // included, satisfies them.
      id = R.id.btn_add;
      TextView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      // All four lookups succeeded; the root cast assumes the layout's root is a LinearLayout.
      return new AddHolidayDialogBinding((LinearLayout) rootView, edtEventName, edtEventDate, btnAdd, btnCancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
