/*
 * Adapts a list of cart summary items into RecyclerView rows of three kinds: product lines,
 * shipping lines and plain separator lines. getItemViewType maps each item's type string to a view
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the holder.
 * Product rows pick their label and prices through a chain of lookups on the item's main size key.
 * Any price or amount below 0.001 is shown as the localized "free" text rather than a formatted
 * price.
 */
package app.cart;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SizeTypesHelper;
import app.garlevel.GarleVelHelper;
import app.upsell4.ProductType;

import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

import listeners.CartItemWithCode;

import java.util.ArrayList;
import java.util.List;

public final class CartSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callers assign or fill this list directly; getItemCount treats a null list as zero rows.
     */
    public List<CartSummaryItem> items = new ArrayList<>();

    /**
     * Holder for product rows (view type 0), holding the count, label, unit price and total amount
     * views of the cart item layout.
     */
    public static final class CartItemViewHolder extends RecyclerView.ViewHolder {
        public TextView amountView;
        public TextView countView;
        public TextView priceView;
        public TextView sizeTitleView;

        public CartItemViewHolder(@NonNull View view) {
            super(view);
            this.countView = view.findViewById(R.id.lbCommonCount);
            this.sizeTitleView = view.findViewById(R.id.lblCommonSizeTitle);
            this.priceView = view.findViewById(R.id.lblCommonPrice);
            this.amountView = view.findViewById(R.id.lblCommonAmount);
        }
    }

    /**
     * Holder for view type 2; the layout has nothing bound to it, so it only needs to exist.
     */
    public static final class LineItemViewHolder extends RecyclerView.ViewHolder {
        public LineItemViewHolder(@NonNull View view) {
            super(view);
        }
    }

    /**
     * Holder for shipping rows (view type 1) with a title and a price view.
     */
    public static final class ShippingViewHolder extends RecyclerView.ViewHolder {
        public TextView priceView;
        public TextView titleView;

        public ShippingViewHolder(@NonNull View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tv_shipping_title);
            this.priceView = view.findViewById(R.id.tv_shipping_price);
        }
    }

    @Override
    public final int getItemCount() {
        List<CartSummaryItem> list = this.items;
        return list == null ? 0 : list.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Any type other than shipping or client_ui_line, including unknown strings, falls back to
        // the product layout.
        String type = this.items.get(position).type;
        switch (type) {
            case "shipping":
                return 1;
            case "client_ui_line":
                return 2;
            case "product":
            default:
                return 0;
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Red marks zero or free values and gray marks normal prices; both are fetched on every
        // bind.
        int redColor = holder.itemView.getResources().getColor(R.color.shopping_cart_red_text);
        int grayColor = holder.itemView.getResources().getColor(R.color.shopping_cart_gray_text);
        String freeText = LocaleHelper.getString(R.string.strFREE);
        // The view type is recomputed from the item so the casts below match the holder that
        // onCreateViewHolder built for that type.
        int itemViewType = getItemViewType(position);
        if (itemViewType != 0) {
            if (itemViewType != 1) {
                // Separator rows (type 2) have no data to bind.
                return;
            }
            ShippingViewHolder shippingViewHolder = (ShippingViewHolder) holder;
            // A shipping item must be a CartItemWithCode; its code becomes the title with a
            // trailing colon, so code "X" shows "X:".
            shippingViewHolder.titleView.setText(String.format("%s:", ((CartItemWithCode) this.items.get(position)).code));
            // The 0.001 threshold treats tiny float amounts as zero: 0.0 or 0.0004 shows the free
            // text in red, while 2.5 shows the regional price in gray.
            if (this.items.get(position).item_amount < 0.001f) {
                shippingViewHolder.priceView.setText(freeText);
                shippingViewHolder.priceView.setTextColor(redColor);
                return;
            }
            shippingViewHolder.priceView.setText(LocaleHelper.getRegionPrice(this.items.get(position).item_amount));
            shippingViewHolder.priceView.setTextColor(grayColor);
            return;
        }
        CartItemViewHolder cartItemViewHolder = (CartItemViewHolder) holder;
        // Both colors are reset to gray first because holders are recycled, so a row bound red
        // earlier would otherwise keep red text.
        cartItemViewHolder.priceView.setTextColor(grayColor);
        cartItemViewHolder.amountView.setTextColor(grayColor);
        CartSummaryItem cartSummaryItem = this.items.get(position);
        String countText = cartSummaryItem.item_count + "";
        String item_size = cartSummaryItem.item_size;
        // The size lookup on the main key chooses one of four branches, each deciding the label
        // and the two values that are shown.
        UpsellSizeCatalog.UpsellSizeDescription findSizeByName = SizeTypesHelper.sharedController().findSizeByName(cartSummaryItem.item_size_mainkey);
        // Starts at zero so that the normal-print branch, which never assigns it, ends up showing
        // the free text for unit price.
        float item_price_org = 0.0f;
        float item_amout_org;
        // A size found in the catalog uses its wrappedLabel; values below the threshold are
        // clamped to 0 and their views turned red.
        if (findSizeByName != null) {
            item_size = findSizeByName.wrappedLabel;
            item_price_org = cartSummaryItem.item_price_org;
            if (item_price_org < 0.001f) {
                cartItemViewHolder.priceView.setTextColor(redColor);
                item_price_org = 0.0f;
            }
            item_amout_org = cartSummaryItem.item_amout_org;
            if (item_amout_org < 0.001f) {
                cartItemViewHolder.amountView.setTextColor(redColor);
                item_amout_org = 0.0f;
            }
        } else if (GarleVelHelper.isGiftBoxUpsellType(cartSummaryItem.item_size_mainkey)) {
            item_size = GarleVelHelper.getProductTitle(cartSummaryItem.item_size_mainkey);
            item_price_org = cartSummaryItem.item_price_org;
            item_amout_org = cartSummaryItem.item_amout_org;
        } else if (ProductType.NORMAL_PRINT == GarleVelHelper.getInstance().getProductTypeForSku(cartSummaryItem.item_size_mainkey) && !cartSummaryItem.is_utd_api_product) {
            item_amout_org = 0.0f;
        } else {
            // A non-empty caption wins over the looked-up product title.
            if (TextUtils.isEmpty(cartSummaryItem.item_caption)) {
                item_size = GarleVelHelper.getProductTitle(cartSummaryItem.item_size_mainkey);
            } else {
                item_size = cartSummaryItem.item_caption;
            }
            item_price_org = cartSummaryItem.item_price_org;
            if (item_price_org < 0.001f) {
                cartItemViewHolder.priceView.setTextColor(redColor);
                item_price_org = 0.0f;
            }
            item_amout_org = cartSummaryItem.item_amout_org;
            if (item_amout_org < 0.001f) {
                cartItemViewHolder.amountView.setTextColor(redColor);
                item_amout_org = 0.0f;
            }
        }
        cartItemViewHolder.countView.setText(countText);
        // Newlines become spaces, and labels longer than 15 characters get two lines (a
        // 16-character label gets 2, a 15-character one gets 1). An empty label leaves whatever
        // max-lines the recycled view already had.
        if (!TextUtils.isEmpty(item_size)) {
            item_size = item_size.replace("\n", " ");
            if (item_size.length() > 15) {
                cartItemViewHolder.sizeTitleView.setMaxLines(2);
            } else {
                cartItemViewHolder.sizeTitleView.setMaxLines(1);
            }
        }
        cartItemViewHolder.sizeTitleView.setText(item_size);
        // The final values decide the text only; colors were set in the branches above.
        if (item_price_org < 0.001f) {
            cartItemViewHolder.priceView.setText(freeText);
        } else {
            cartItemViewHolder.priceView.setText(LocaleHelper.getRegionPrice(item_price_org));
        }
        if (item_amout_org < 0.001f) {
            cartItemViewHolder.amountView.setText(freeText);
        } else {
            cartItemViewHolder.amountView.setText(LocaleHelper.getRegionPrice(item_amout_org));
        }
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View type 1 builds a shipping holder, 2 a line-item holder, and anything else a product
        // holder. Inflating with attachToRoot false leaves attaching to the RecyclerView.
        return viewType != 1 ? viewType != 2 ? new CartItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_cart_item, viewGroup, false)) : new LineItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_line_item, viewGroup, false)) : new ShippingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_shipping_item, viewGroup, false));
    }
}
