/*
 * Binds the calendar_size layout, exposing ten child views under a LinearLayout root, among them
 * two MonthSizeItemView rows, an ItemArrowViewWithPadding row and a plain View divider. The
 * inflate overloads build the tree and pass its root to bind, which checks the ten ids in a fixed
 * sequence inside a labeled block. The first id that cannot be found ends the block and is
 * reported by resource name in a NullPointerException. Only a complete pass constructs the
 * binding.
 */
package app.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.calendar.workflow.pages.calendarsize.ItemArrowViewWithPadding;
import com.zalrolix.calendar.workflow.pages.calendarsize.MonthSizeItemView;
import com.zalrolix.fpuk.R;

/** Binding for the calendar size screen: two size rows, the custom size texts, the start month row and the buttons. */
public final class CalendarSizeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final TextView productInfoText;

  @NonNull
  public final MonthSizeItemView firstItem;

  @NonNull
  public final TextView secondItemLabel;

  /**
   * Typed as plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View secondItemDivider;

  @NonNull
  public final MonthSizeItemView secondItem;

  @NonNull
  public final TextView customMonthText;

  @NonNull
  public final TextView customPriceText;

  @NonNull
  public final ItemArrowViewWithPadding startDateItem;

  @NonNull
  public final TextView addAnotherButton;

  /**
   * Arguments are positional and several share a type, such as the TextViews and the two
   * MonthSizeItemView rows, so they must stay in the order bind passes them.
   */
  public CalendarSizeBinding(@NonNull LinearLayout rootView, @NonNull Button backButton, @NonNull TextView productInfoText, @NonNull MonthSizeItemView firstItem, @NonNull TextView secondItemLabel, @NonNull View secondItemDivider, @NonNull MonthSizeItemView secondItem, @NonNull TextView customMonthText, @NonNull TextView customPriceText, @NonNull ItemArrowViewWithPadding startDateItem, @NonNull TextView addAnotherButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.productInfoText = productInfoText;
    this.firstItem = firstItem;
    this.secondItemLabel = secondItemLabel;
    this.secondItemDivider = secondItemDivider;
    this.secondItem = secondItem;
    this.customMonthText = customMonthText;
    this.customPriceText = customPriceText;
    this.startDateItem = startDateItem;
    this.addAnotherButton = addAnotherButton;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarSizeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarSizeBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Kept unattached so the call returns the layout root that bind casts; attaching to parent
    // happens afterwards by addView.
    View root = inflater.inflate(R.layout.calendar_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarSizeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.product_info_text;
      TextView productInfoText = ViewBindings.findChildViewById(rootView, id);
      if (productInfoText == null) {
        break missingId;
      }

      // firstItem and secondItem share the MonthSizeItemView type and are told apart only by id,
      // so swapping the ids in the layout would swap the rows with no error.
      id = R.id.first_item;
      MonthSizeItemView firstItem = ViewBindings.findChildViewById(rootView, id);
      if (firstItem == null) {
        break missingId;
      }

      id = R.id.second_item_label;
      TextView secondItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondItemLabel == null) {
        break missingId;
      }

      id = R.id.second_item_divider;
      View secondItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondItemDivider == null) {
        break missingId;
      }

      id = R.id.second_item;
      MonthSizeItemView secondItem = ViewBindings.findChildViewById(rootView, id);
      if (secondItem == null) {
        break missingId;
      }

      id = R.id.custom_month_text;
      TextView customMonthText = ViewBindings.findChildViewById(rootView, id);
      if (customMonthText == null) {
        break missingId;
      }

      id = R.id.custom_price_text;
      TextView customPriceText = ViewBindings.findChildViewById(rootView, id);
      if (customPriceText == null) {
        break missingId;
      }

      id = R.id.start_date_item;
      ItemArrowViewWithPadding startDateItem = ViewBindings.findChildViewById(rootView, id);
      if (startDateItem == null) {
        break missingId;
      }

      // addAnotherButton only needs to be a TextView, while backButton must be a Button or a
      // subclass.
      id = R.id.add_another_button;
      TextView addAnotherButton = ViewBindings.findChildViewById(rootView, id);
      if (addAnotherButton == null) {
        break missingId;
      }

      return new CalendarSizeBinding((LinearLayout) rootView, backButton, productInfoText, firstItem, secondItemLabel, secondItemDivider, secondItem, customMonthText, customPriceText, startDateItem, addAnotherButton);
    }
    // For example, if back_button exists but product_info_text does not, id was last set to
    // R.id.product_info_text, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
