/*
 * Inflates or wraps the month_size_item layout and exposes its root, check mark, month count and
 * price views as typed, non-null fields. inflate always goes through bind. bind finds the three
 * children in a set order and throws, naming the first missing id, instead of returning a partial
 * binding.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.fpuk.R;

/** Binding for a calendar size row: check mark, month count and price. */
public final class MonthSizeItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final TextView tvMonthSize;

  @NonNull
  public final TextView tvPrice;

  public MonthSizeItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCheck, @NonNull TextView tvMonthSize, @NonNull TextView tvPrice) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.tvMonthSize = tvMonthSize;
    this.tvPrice = tvPrice;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static MonthSizeItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are not applied, so a list or adapter that
    // needs them should use the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MonthSizeItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.month_size_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonthSizeItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_check;
      // findChildViewById searches the root's descendants, not the root itself, and yields null
      // when the root is not a ViewGroup. That null leads to the throw below.
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.tv_month_size;
      TextView tvMonthSize = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthSize == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded, so every constructor argument is non-null
      // here.
      return new MonthSizeItemBinding((LinearLayout) rootView, ivCheck, tvMonthSize, tvPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The method either returns a complete binding or throws; there is no path that returns null
    // or a binding with an empty field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
