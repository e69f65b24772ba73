/*
 * Binds a LinearLayout that shows a shipping title, a shipping price, and an arrival time inside
 * its own nested layout. Only bind is present, so the view must be inflated elsewhere before it is
 * passed in. bind searches from the root for four children in order, and construction fails with a
 * NullPointerException naming the first child not found.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalrolix.fpuk.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ShippingTimeBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * The nested arrival layout and the arrival text are separate fields, each found by its own ID
     * with a search from the root, not from one another.
     */
    @NonNull
    public final LinearLayout arriveTimeLayout;

    @NonNull
    public final TextView arriveTime;

    @NonNull
    public final AppCompatTextView shippingPrice;

    @NonNull
    public final TextView shippingTitle;

    public ShippingTimeBinding(@NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2, @NonNull TextView textView, @NonNull AppCompatTextView appCompatTextView, @NonNull TextView textView2) {
        this.rootView = linearLayout;
        this.arriveTimeLayout = linearLayout2;
        this.arriveTime = textView;
        this.shippingPrice = appCompatTextView;
        this.shippingTitle = textView2;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ShippingTimeBinding bind(@NonNull View view) {
        int i = R.id.ll_arrive_time;
        LinearLayout linearLayout = ViewBindings.findChildViewById(view, i);
        if (linearLayout != null) {
            i = R.id.tv_arrive_time;
            TextView textView = ViewBindings.findChildViewById(view, i);
            if (textView != null) {
                i = R.id.tv_shipping_price;
                // The generic lookup result is assigned to an AppCompatTextView, so the view
                // carrying tv_shipping_price must be of that type or a subclass, or the assignment
                // throws ClassCastException.
                AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(view, i);
                if (appCompatTextView != null) {
                    i = R.id.tv_shipping_title;
                    TextView textView2 = ViewBindings.findChildViewById(view, i);
                    if (textView2 != null) {
                        // The root cast is unchecked, so a root with matching children but not a
                        // LinearLayout throws ClassCastException here.
                        return new ShippingTimeBinding((LinearLayout) view, linearLayout, textView, appCompatTextView, textView2);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
