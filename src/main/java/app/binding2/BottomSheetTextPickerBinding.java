/*
 * Binds md_bottom_sheet_text_picker. inflate builds the layout and hands its root to bind, which
 * collects cancel, select and the option list below a LinearLayout root. A missing view stops
 * binding with a NullPointerException that names it. A root of another type fails the cast with a
 * ClassCastException.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

/**
 * Holds the views of the md_bottom_sheet_text_picker layout: cancel and select over an option list.
 */
public final class BottomSheetTextPickerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView select;

  @NonNull
  public final RecyclerView recyclerView;

  public BottomSheetTextPickerBinding(@NonNull LinearLayout rootView, @NonNull TextView cancel,
      @NonNull TextView select, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.select = select;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public final LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetTextPickerBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is passed to inflate only for its layout parameters. Attaching happens on the next
    // lines, so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.md_bottom_sheet_text_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches below the root's direct children and never matches the root itself,
   * so an id placed on the root counts as missing.
   */
  @NonNull
  public static BottomSheetTextPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.select;
      TextView select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new BottomSheetTextPickerBinding((LinearLayout) rootView, cancel, select, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
