/*
 * Binds the month-size date picker layout: a LinearLayout root holding a done button, left and
 * right arrow containers, a RecyclerView of months, and start-date and year labels. inflate builds
 * the layout and passes it to bind. bind looks up the six children in a fixed order and throws on
 * the first one not found, naming its resource. The constructor only stores the views it is given.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;

public final class MonthSizeDatePickerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final RelativeLayout ivLeft;

  @NonNull
  public final RelativeLayout ivRight;

  @NonNull
  public final RecyclerView rvMonths;

  @NonNull
  public final TextView tvStartDate;

  @NonNull
  public final TextView tvYear;

  /**
   * Takes views that are already resolved; bind is the path that guarantees none of them is
   * absent.
   */
  public MonthSizeDatePickerBinding(@NonNull LinearLayout rootView, @NonNull Button btnDone,
      @NonNull RelativeLayout ivLeft, @NonNull RelativeLayout ivRight,
      @NonNull RecyclerView rvMonths, @NonNull TextView tvStartDate, @NonNull TextView tvYear) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.ivLeft = ivLeft;
    this.ivRight = ivRight;
    this.rvMonths = rvMonths;
    this.tvStartDate = tvStartDate;
    this.tvYear = tvYear;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static MonthSizeDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false, then added to parent only on request; a true flag with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.month_size_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonthSizeDatePickerBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the child that was not found.
    int id;
    missingId: {
      id = R.id.btn_done;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.iv_left;
      RelativeLayout ivLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = R.id.iv_right;
      RelativeLayout ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.rv_months;
      RecyclerView rvMonths = ViewBindings.findChildViewById(rootView, id);
      if (rvMonths == null) {
        break missingId;
      }

      id = R.id.tv_start_date;
      TextView tvStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      id = R.id.tv_year;
      TextView tvYear = ViewBindings.findChildViewById(rootView, id);
      if (tvYear == null) {
        break missingId;
      }

      // The root cast assumes the layout's top view is a LinearLayout; any other type throws
      // ClassCastException.
      return new MonthSizeDatePickerBinding((LinearLayout) rootView, btnDone, ivLeft, ivRight,
          rvMonths, tvStartDate, tvYear);
    }
    // Example: without tv_year, the first five lookups pass, the sixth breaks out, and the message
    // ends with id/tv_year.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
