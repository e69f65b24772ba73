/*
 * Binds a size and quantity row: a LinearLayout root holding a quantity square, a size item
 * layout, a divider and two plain views kept as hintView and sideView. inflate creates the row
 * detached, attaches it to the parent when asked and passes it to bind, which resolves qty, size,
 * size_qty_divider, hint and side in order. Every one is required, and all five are kept alongside
 * the root.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ItemLayout;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.QtySquare;

public final class SizeAndQuantitySquareBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final QtySquare qtySquare;

    @NonNull
    public final ItemLayout sizeLayout;

    @NonNull
    public final View sizeQtyDivider;

    @NonNull
    public final View hintView;

    @NonNull
    public final View sideView;

    /**
     * The qty view becomes qtySquare and the size view sizeLayout; the three trailing View
     * arguments are stored in order as divider, hint and side.
     */
    public SizeAndQuantitySquareBinding(@NonNull LinearLayout rootView, @NonNull QtySquare qtySquare,
            @NonNull ItemLayout itemLayout, @NonNull View view, @NonNull View hintView, @NonNull View sideView) {
        this.root = rootView;
        this.qtySquare = qtySquare;
        this.sizeLayout = itemLayout;
        this.sizeQtyDivider = view;
        this.hintView = hintView;
        this.sideView = sideView;
    }

    @NonNull
    public static SizeAndQuantitySquareBinding bind(@NonNull View rootView) {
        // Holds the latest id, so the exception names the first of qty, size, size_qty_divider, hint
        // and side that is missing.
        int id;
        missingId: {
            id = R.id.qty;
            QtySquare qty = ViewBindings.findChildViewById(rootView, id);
            if (qty != null) {
                id = R.id.size;
                ItemLayout size = ViewBindings.findChildViewById(rootView, id);
                if (size != null) {
                    id = R.id.size_qty_divider;
                    View sizeQtyDivider = ViewBindings.findChildViewById(rootView, id);
                    if (sizeQtyDivider != null) {
                        id = R.id.hint;
                        // hint and side are typed as plain View, so any view type with these ids
                        // satisfies the checks.
                        View hintView = ViewBindings.findChildViewById(rootView, id);
                        if (hintView != null) {
                            id = R.id.side;
                            View sideView = ViewBindings.findChildViewById(rootView, id);
                            if (sideView != null) {
                                // Throws ClassCastException when the root is not a LinearLayout,
                                // but only after all five children are found.
                                return new SizeAndQuantitySquareBinding((LinearLayout) rootView, qty, size, sizeQtyDivider,
                                        hintView, sideView);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // getResourceName turns the saved id into its full resource name; an id unknown to the
        // root's resources throws Resources.NotFoundException instead of the intended message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SizeAndQuantitySquareBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false keeps the parent's layout params on the view while
        // adding it here only on request; a true flag needs a non-null parent.
        View view = inflater.inflate(R.layout.md_size_and_quantity_square, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public final View getRoot() {
        return root;
    }
}
