/*
 * Binds one select-box item: an add-order button, a thumbnail indicator, a burst image, a
 * RecyclerView pager, and price, subtitle and title text. inflate, with or without a parent,
 * produces the view, and bind resolves the seven children in order. The root is cast to
 * RelativeLayout once the first three children are found. The first child that is missing ends the
 * lookup with a NullPointerException naming its resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.changelayout.WithoutViewPagerCirclePageIndicator;
import com.zalrolix.views.TextCapWordsButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SelectBoxItemBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextCapWordsButton addOrderButton;

    @NonNull
    public final WithoutViewPagerCirclePageIndicator indicator;

    @NonNull
    public final ImageView burstImage;

    @NonNull
    public final RecyclerView pager;

    @NonNull
    public final TextView price;

    @NonNull
    public final TextView subTitle;

    @NonNull
    public final TextView title;

    public SelectBoxItemBinding(@NonNull RelativeLayout relativeLayout, @NonNull TextCapWordsButton textCapWordsButton, @NonNull WithoutViewPagerCirclePageIndicator withoutViewPagerCirclePageIndicator, @NonNull ImageView imageView, @NonNull RecyclerView recyclerView, @NonNull TextView textView, @NonNull TextView textView2, @NonNull TextView textView3) {
        this.rootView = relativeLayout;
        this.addOrderButton = textCapWordsButton;
        this.indicator = withoutViewPagerCirclePageIndicator;
        this.burstImage = imageView;
        this.pager = recyclerView;
        this.price = textView;
        this.subTitle = textView2;
        this.title = textView3;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SelectBoxItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // The short form has no parent, so the layout is not attached and its root gets no layout
        // params from a parent.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SelectBoxItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.layout_select_box_item, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static SelectBoxItemBinding bind(@NonNull View view) {
        // The first three IDs are tracked in i; the last four use i2, which is declared only after
        // the root cast.
        int i = R.id.bt_add_order;
        TextCapWordsButton textCapWordsButton = ViewBindings.findChildViewById(view, i);
        if (textCapWordsButton != null) {
            i = R.id.indicator_thumbnail;
            WithoutViewPagerCirclePageIndicator withoutViewPagerCirclePageIndicator = ViewBindings.findChildViewById(view, i);
            if (withoutViewPagerCirclePageIndicator != null) {
                i = R.id.iv_burst;
                ImageView imageView = ViewBindings.findChildViewById(view, i);
                if (imageView != null) {
                    // The cast runs only after the button, indicator and burst image are found, so
                    // any of those being missing is reported before a wrong root type could throw
                    // ClassCastException.
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    int i2 = R.id.rv_pager;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(view, i2);
                    if (recyclerView != null) {
                        i2 = R.id.tv_price;
                        TextView textView = ViewBindings.findChildViewById(view, i2);
                        if (textView != null) {
                            i2 = R.id.tv_sub_title;
                            TextView textView2 = ViewBindings.findChildViewById(view, i2);
                            if (textView2 != null) {
                                i2 = R.id.tv_title;
                                TextView textView3 = ViewBindings.findChildViewById(view, i2);
                                if (textView3 != null) {
                                    // Arguments follow the constructor order: root, button,
                                    // indicator, burst image, pager, then price, subtitle and
                                    // title.
                                    return new SelectBoxItemBinding(relativeLayout, textCapWordsButton, withoutViewPagerCirclePageIndicator, imageView, recyclerView, textView, textView2, textView3);
                                }
                            }
                        }
                    }
                    // This line is reached only when one of the last four lookups failed, and
                    // copying i2 into i makes the message name that view; e.g. with tv_price
                    // absent, i2 holds the tv_price ID and overwrites the iv_burst ID left in i.
                    i = i2;
                }
            }
        }
        // When one of the first three lookups fails, control skips the copy above and i still
        // holds the failing ID.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
