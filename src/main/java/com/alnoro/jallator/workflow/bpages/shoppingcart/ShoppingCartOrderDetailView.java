/*
 * Shows an order's line items and its subtotal, shipping, tax, discount and grand-total rows as a
 * custom LinearLayout built from an inflated layout. rebuildItems rebuilds order.items_map from
 * the Cart singleton, splits best-seller units into a free line while free credits last, prices
 * each size line from RemoteConfig, redraws every row and resets the totals. refreshSummary
 * redraws from an order whose totals are already filled in, reusing rows by key and hiding rows
 * whose lines were not drawn. Both draw through addItemRow and bindItemRow, and both read the
 * order that setOrderInfo must store first.
 */
package com.alnoro.jallator.workflow.bpages.shoppingcart;

import app.display.ScreenUtils;
import app.common.AppLog;
import account.AccountManager;
import app.analytics.tracking.LocaleHelper;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import app.analytics.tracking.SizeTypesHelper;
import app.log.FontCache;
import account.RemoteConfig;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import app.garlevel.GarleVelHelper;
import com.zalrolix.UpsellTypes;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.fpuk.R;
import app.upsell4.UpsellWorkflow;
import app.upsell4.ProductType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ShoppingCartOrderDetailView extends LinearLayout {
    /**
     * Set in initialize and used to inflate rows and resolve colors; addItemRow casts it to
     * FragmentActivity to read display metrics, so new rows need an activity context.
     */
    private Context context;

    /**
     * Parent of every item row; only rebuildItems empties it, and refreshSummary only rebinds or
     * hides the rows already in it.
     */
    private LinearLayout itemsContainer;
    /**
     * Shows the shipping method name; its current text color is reused as the normal color for the
     * subtotal and undiscounted shipping values.
     */
    private TextView shippingHandleView;
    private TextView subtotalView;
    private TextView shippingView;
    private TextView taxView;
    private TextView promoView;
    private TextView grandTotalView;
    private TextView upgradeView;
    private TextView promoTitleView;
    private TextView promoApplyInfoView;

    /**
     * Loaded from raw font resources in inflateViews; regularTypeface is applied to the
     * orderconfirm_PCU_info label when it loaded.
     */
    private Typeface mediumTypeface = null;
    private Typeface regularTypeface = null;
    /**
     * Size in sp applied to the orderconfirm_PCU_info label.
     */
    private float textSize = 13f;

    /**
     * Each progress bar pairs with one value view below it; setLoading shows one of each pair at a
     * time.
     */
    private ProgressBar subtotalProgress;
    private ProgressBar shippingProgress;
    private ProgressBar taxProgress;
    private ProgressBar promoProgress;
    private ProgressBar grandTotalProgress;
    /**
     * Only managed in the US locale, where it is hidden when the tax is exactly zero.
     */
    private LinearLayout taxLayout;

    /**
     * Quantity header whose text width sets the count column width of every item row.
     */
    private TextView cartItemQtyView;
    /**
     * -1 means the header has not been measured yet; while it stays -1, bindItemRow keeps the
     * count text INVISIBLE and leaves the column width alone.
     */
    private int qtyTextWidth = -1;

    // this is the HashMap of key -> LinearLayout,
    // of which key is product key,
    // LinearLayout is item view.
    private HashMap<String, LinearLayout> itemViews = new HashMap<String, LinearLayout>();

    /**
     * Both refreshSummary and rebuildItems dereference this without a null check, and rebuildItems
     * writes items_map and every total field back into it.
     */
    public CartSummary order;

    /**
     * Size catalog shared through SizeTypesHelper; its order sets the order in which size lines
     * are visited and first drawn.
     */
    private final List<UpsellSizeCatalog.UpsellSizeDescription> products;
    /**
     * Picks whether the orderconfirm_PCU_info label is touched: shown by rebuildItems and hidden
     * by refreshSummary, both only in US or CA.
     */
    private boolean orderConfirm = false; // the order have been submit over and goto order confirm screen

    {
        // Instance initializers run before the constructor body, so the catalog is in place before
        // initialize inflates anything.
        products = SizeTypesHelper.sharedController().sizes;
    }

    /**
     * Both constructors inflate the layout right away, so all view fields are bound once
     * construction returns.
     */
    public ShoppingCartOrderDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize(context);
    }

    public ShoppingCartOrderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context);
    }

    /**
     * Stores the reference itself, so later calls read and change the caller's CartSummary object.
     */
    public void setOrderInfo(CartSummary orderInfo) {
        this.order = orderInfo;
    }

    /**
     * Call before refreshSummary or rebuildItems; the flag is read only while those methods run.
     */
    public void setIsOrderConfirm(boolean bOrdConfirm) {
        this.orderConfirm = bOrdConfirm;
    }

    /**
     * INVISIBLE rather than GONE keeps each value's space in the layout, so rows do not shift
     * while totals load; each view is null-checked because findViewById yields null for ids
     * missing from the layout.
     */
    public void setLoading(boolean isLoading) {
        try {
            if (subtotalProgress != null)
                subtotalProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
            if (shippingProgress != null)
                shippingProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
            if (taxProgress != null)
                taxProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
            if (promoProgress != null)
                promoProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
            if (grandTotalProgress != null)
                grandTotalProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);

            if (subtotalView != null)
                subtotalView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            if (shippingView != null)
                shippingView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            if (taxView != null)
                taxView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            if (promoView != null)
                promoView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            if (grandTotalView != null)
                grandTotalView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a count of exactly 1 picks the new-customer title; 0, 2 or a negative count all show
     * the general discounts title.
     */
    public void setIsUsedNewCustomerPromo(int nCount) {
        if (nCount == 1 && promoTitleView != null) {
            promoTitleView.setText(R.string.TXT_NEW_CUSTOMER_PROMO);
        } else if (promoTitleView != null) {
            promoTitleView.setText(R.string.TXT_DISCOUNTS_WORD);
        }
    }


    /**
     * Rebinds rows for the current order without clearing the container. Rows are reused by key
     * through itemViews, and keys not drawn this time are hidden, not removed. order must have
     * been set through setOrderInfo first. Returns the number of units over all lines.
     */
    public int refreshSummary() {
        // The currently selected size is the best seller; its free units live in items_map under
        // "Free" plus this name, beside the paid line under the bare name.
        String bestSellerCode = SizeTypesHelper.sharedController().getSelectedSize().sizeName;

        //remove all cart items first. Do not show any product if its quantity is equal to 0
        ArrayList<String> list = new ArrayList<String>(itemViews.keySet());

        // The free best-seller row is handled first; a free line with count 0 or whose size is not
        // in the catalog draws nothing and stays in list, so a row left from an earlier pass is
        // hidden below.
        if (order.items_map.containsKey("Free" + bestSellerCode)) {
            CartSummaryItem cl = order.items_map.get("Free" + bestSellerCode);
            if (cl != null) {
                UpsellSizeCatalog.UpsellSizeDescription p = SizeTypesHelper.sharedController().findSizeByName(cl.item_size_mainkey);
                if (p != null) {
                    // All four price strings are the FREE word, which makes bindItemRow color the
                    // price and bold the total in the free color.
                    String title = p.wrappedLabel + " print";
                    String free = LocaleHelper.getString(R.string.strFREE);
                    if (cl.item_count > 0) {
                        list.remove("Free" + bestSellerCode);
                        addItemRow(cl.item_count, cl.item_size_mainkey, "Free" + bestSellerCode, title, free, free, free, free);
                    }
                }
            }
        }

        // Size lines are visited in catalog order; a size absent from items_map or mapped to null
        // is skipped.
        for (UpsellSizeCatalog.UpsellSizeDescription p : products) {
            String pid = p.sizeName;

            if (order.items_map.containsKey(pid)) {
                CartSummaryItem cl = order.items_map.get(pid);
                if (cl == null)
                    continue;

                String title = SizeTypesHelper.sharedController().findSizeByName(cl.item_size_mainkey).wrappedLabel;

                // Free items
                String free = LocaleHelper.getString(R.string.strFREE);
                // Case-insensitive match, so a catalog name differing only in case from the
                // selected size still counts as the best seller.
                if (pid.compareToIgnoreCase(bestSellerCode) == 0) {
                    // The free row is rebound here only when a row under that key already exists,
                    // so this path never creates a free row.
                    if (itemViews.containsKey("Free" + pid)) {
                        CartSummaryItem cl_free = order.items_map.get("Free" + pid);
                        // Multi-line labels are joined with a space; single-line labels get "
                        // print" appended instead.
                        if (title.contains("\n"))
                            title = title.replace("\n", " ");
                        else
                            title += " print";

                        if (cl_free != null && cl_free.item_count > 0) {
                            list.remove("Free" + pid);
                            addItemRow(cl_free.item_count, cl.item_size_mainkey, "Free" + pid, title, free, free, free, free);
                        }
                    }
                }

                // The label is read again because the free-row branch above may have changed
                // title.
                title = SizeTypesHelper.sharedController().findSizeByName(cl.item_size_mainkey).wrappedLabel;
                // Only lines with a positive count are drawn and taken off the hide list; a line
                // that dropped to 0 keeps its key in list and is hidden below.
                if (order.items_map.containsKey(pid) && cl.item_count > 0) {
                    list.remove(pid);
                    if (title.contains("\n"))
                        title = title.replace("\n", " ");
                    else
                        title += " print";

                    // Paid size titles are lowercased; for example a single-line label "Large"
                    // becomes "large print".
                    if (!TextUtils.isEmpty(title)) {
                        title = title.toLowerCase();
                    }

                    // itemPrice gets the unit price and totalPrice the line amount, each formatted
                    // by LocaleHelper.getRegionPrice for the current region.
                    addItemRow(cl.item_count, cl.item_size_mainkey, pid, title, LocaleHelper.getRegionPrice(cl.item_price),
                            LocaleHelper.getRegionPrice(cl.item_amount), LocaleHelper.getRegionPrice(cl.item_price),
                            LocaleHelper.getRegionPrice(cl.item_amount));
                }
            }
        }

        // display Gift box items
        Set<String> keySet = order.items_map.keySet();
        // The keys are copied once into an array, which the gift-box loop and both upsell passes
        // below index.
        String[] keyString = keySet.toArray(new String[0]);
        for (int i = 0; i < keyString.length; i++) {
            CartSummaryItem cl = order.items_map.get(keyString[i]);
            // Each gift-box line with a positive count is drawn; other keys and null entries are
            // skipped.
            if (cl == null || !GarleVelHelper.isGiftBoxUpsellType(keyString[i]))
                continue;

            // Gift-box rows are keyed by cl.item_size_mainkey, so that is the key taken off the hide list.
            if (cl.item_count > 0) {
                list.remove(cl.item_size_mainkey);
                addItemRow(cl.item_count, cl.item_size_mainkey, cl.item_size_mainkey,
                        UpsellTypes.getInstance().getProductName(cl.item_size_mainkey),
                        LocaleHelper.getRegionPrice(cl.item_price),
                        LocaleHelper.getRegionPrice(cl.item_amount),
                        LocaleHelper.getRegionPrice(cl.item_price),
                        LocaleHelper.getRegionPrice(cl.item_amount));
            }
        }

        // Hiding runs before the upsell passes, whose keys are never removed from list;
        // bindItemRow sets each row it touches back to VISIBLE, so rows those passes rebind still
        // show. GONE rows stay in itemViews and can be reused later.
        if(list.size() > 0){
            for (String productCode : list) {
                try {
                    LinearLayout ll = itemViews.get(productCode);
                    // GONE removes the row from layout without destroying it.
                    if (ll != null)
                        ll.setVisibility(View.GONE);
                } catch (Exception ex) {
                    AppLog.error(ex.toString());
                }
            } // end orderlines
        }

        // 1. convert upsell item (frame, canvas, etc)
        for (int i = 0; i < keyString.length; i++) {
            // Pass 1 draws lines that were not upsold, each on its own row, unless the workflow
            // came from a deeplink or the drawer.
            CartSummaryItem cl = order.items_map.get(keyString[i]);

            // This test is the exact opposite of the one in pass 2, so each line of a listed type
            // is drawn by only one of the two passes.
            if (cl.item_upsold || UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().workflowMode) || UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().workflowMode)) {
                continue;
            }

            // A key outside every listed product type is skipped here.
            if (!GarleVelHelper.isFrameUpsellType(keyString[i])
                    && !GarleVelHelper.isGiftBoxUpsellType(keyString[i])
                    && !GarleVelHelper.isCanvasUpsellType(keyString[i])
                    && !GarleVelHelper.isTShirtUpsellType(keyString[i])
                    && !UpsellTypes.isPillowUpsellType(keyString[i])
                    && !GarleVelHelper.isPlateUpsellType(keyString[i])
                    && !GarleVelHelper.isWallFrameUpsellType(keyString[i])
                    && !GarleVelHelper.isPosterUpsellType(keyString[i])
                    && !UpsellTypes.isMugUpsellType(keyString[i])
                    && !GarleVelHelper.isAcrylicUpsellType(keyString[i])
                    && !GarleVelHelper.isOrnamentUpsellType(keyString[i])
                    && !GarleVelHelper.isJournalUpsellType(keyString[i])
                    && !GarleVelHelper.isGroceryUpsellType(keyString[i])
                    && !GarleVelHelper.isPuzzleUpsellType(keyString[i])
                    && !GarleVelHelper.isMagnetUpsellType(keyString[i])
                    && !UpsellTypes.isBlanketUpsellType(keyString[i])
                    && !GarleVelHelper.isMaskUpsellType(keyString[i])
                    && !GarleVelHelper.isDynamicUpsellType(keyString[i])
                    && !GarleVelHelper.isNordeVioUpsellType(keyString[i])
                    && !GarleVelHelper.isToteUpsellType(keyString[i])
                    && !GarleVelHelper.isFreeTileUpsellType(keyString[i])
                    && !GarleVelHelper.isWoodenHeartType(keyString[i])
                    && !GarleVelHelper.isDrariNoType(keyString[i])) {
                continue;
            }

            // The line caption is preferred; an empty or null caption falls back to the product
            // name for the key.
            String title = cl.item_caption;
            if (TextUtils.isEmpty(title)) {
                // fall back to product name as title
                title = UpsellTypes.getInstance().getProductName(keyString[i]);
            }
            // Gift boxes are keyed by their item key; others are keyed by title, so two lines with
            // the same caption share one row and the later line's values win.
            addItemRow(cl.item_count, GarleVelHelper.isGiftBoxUpsellType(keyString[i]) ? keyString[i] : title,
                    GarleVelHelper.isGiftBoxUpsellType(keyString[i]) ? keyString[i] : title,
                    title,
                    cl.item_price <= 0.001f ?
                            this.getResources().getString(R.string.strFREE)
                            : LocaleHelper.getRegionPrice(cl.item_price),
                    cl.item_amount <= 0.001f ?
                            this.getResources().getString(R.string.strFREE)
                            : LocaleHelper.getRegionPrice(cl.item_amount),
                    "",
                    "");
        }

        // 2. merge additional purchase items
        // use 'map' to merge and save 'upsell type' and line item
        LinkedHashMap<ProductType, CartSummaryItem> lineMap = new LinkedHashMap<>();
        // Pass 2 merges upsold lines, or every listed line when the workflow came from a deeplink
        // or the drawer, into one row per ProductType.
        for (int i = 0; i < keyString.length; i++) {
            CartSummaryItem upsellCl = order.items_map.get(keyString[i]);
            // A line that is not upsold is skipped unless the workflow mode is deeplink or drawer.
            if (!upsellCl.item_upsold && !UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().workflowMode) && !UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().workflowMode)) {
                // only upsell
                continue;
            }

            // Unlike pass 1, easel types are accepted here.
            if (!GarleVelHelper.isFrameUpsellType(keyString[i])
                    && !GarleVelHelper.isEaselUpsellType(keyString[i])
                    && !GarleVelHelper.isGiftBoxUpsellType(keyString[i])
                    && !GarleVelHelper.isCanvasUpsellType(keyString[i])
                    && !GarleVelHelper.isTShirtUpsellType(keyString[i])
                    && !UpsellTypes.isPillowUpsellType(keyString[i])
                    && !GarleVelHelper.isPlateUpsellType(keyString[i])
                    && !GarleVelHelper.isWallFrameUpsellType(keyString[i])
                    && !GarleVelHelper.isPosterUpsellType(keyString[i])
                    && !UpsellTypes.isMugUpsellType(keyString[i])
                    && !GarleVelHelper.isAcrylicUpsellType(keyString[i])
                    && !GarleVelHelper.isOrnamentUpsellType(keyString[i])
                    && !GarleVelHelper.isJournalUpsellType(keyString[i])
                    && !GarleVelHelper.isGroceryUpsellType(keyString[i])
                    && !GarleVelHelper.isPuzzleUpsellType(keyString[i])
                    && !GarleVelHelper.isMagnetUpsellType(keyString[i])
                    && !UpsellTypes.isBlanketUpsellType(keyString[i])
                    && !GarleVelHelper.isMaskUpsellType(keyString[i])
                    && !GarleVelHelper.isDynamicUpsellType(keyString[i])
                    && !GarleVelHelper.isNordeVioUpsellType(keyString[i])
                    && !GarleVelHelper.isToteUpsellType(keyString[i])
                    && !GarleVelHelper.isFreeTileUpsellType(keyString[i])
                    && !GarleVelHelper.isWoodenHeartType(keyString[i])
                    && !GarleVelHelper.isDrariNoType(keyString[i])) {
                // only the listed upsell types
                continue;
            }

            // Lines are merged per ProductType. Counts and totals add up, while unit price, sale
            // price and title come from the last line merged. Example: two mug lines with counts 1
            // and 2 and totalSalePrice 5.00 and 10.00 give one row with count 3 and 15.00. The
            // merged CartSummaryItem is new, so order.items_map is left unchanged.
            ProductType upsellType = GarleVelHelper.getProductTypeForSku(keyString[i]);
            // The LinkedHashMap keeps product types in the order first met, which is the order
            // pass 3 draws them in.
            CartSummaryItem mergedCl = lineMap.get(upsellType);
            if (mergedCl == null) {
                //add new to map
                mergedCl = new CartSummaryItem();
            }

            // The first key merged for a type is kept as the fallback title when no caption
            // arrives.
            if (mergedCl.item_size_mainkey == null || mergedCl.item_size_mainkey.length() <= 0) {
                mergedCl.item_size_mainkey = keyString[i];
            }

            // Counts and both amount fields add up, while price and caption are overwritten by
            // each later line.
            mergedCl.item_count += upsellCl.item_count;
            mergedCl.item_amout_org += upsellCl.item_amout_org;
            mergedCl.item_amount += upsellCl.item_amount;
            mergedCl.item_price_org = upsellCl.item_price_org;
            mergedCl.item_caption = upsellCl.item_caption;
            mergedCl.item_price = upsellCl.item_price;

            lineMap.put(upsellType, mergedCl);
        }

        // On the confirm screen in US or CA, refreshSummary hides the orderconfirm_PCU_info label
        // that rebuildItems shows, but only once the regular typeface has loaded.
        if ((LocaleHelper.isUS() || LocaleHelper.isCA()) && orderConfirm) {
            TextView potentialCreditUsage = findViewById(R.id.orderconfirm_PCU_info);
            if (potentialCreditUsage != null && regularTypeface != null) {
                potentialCreditUsage.setTypeface(regularTypeface);
                if (LocaleHelper.isUS() || LocaleHelper.isCA()) {
                    potentialCreditUsage.setVisibility(View.GONE);
                }
                potentialCreditUsage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }

        // 3. add addition item to display
        if (lineMap.size() > 0) {
            // Pass 3 draws one row per merged type; the lowercased title is also the row key, so a
            // type whose title matches a pass-1 row rebinds that row.
            Set<ProductType> sType = lineMap.keySet();
            for (ProductType type : sType) {
                CartSummaryItem cl = lineMap.get(type);

                // Caption first, else the first merged key; for example a caption "Photo Mug"
                // gives the row title and key "photo mug".
                String title = cl.item_caption;
                if (TextUtils.isEmpty(title)) {
                    title = cl.item_size_mainkey;
                }
                if (!TextUtils.isEmpty(title)) {
                    title = title.toLowerCase();
                }
                addItemRow(cl.item_count, title, title, title,
                        cl.item_price <= 0.001f ?
                                this.getResources().getString(R.string.strFREE)
                                : LocaleHelper.getRegionPrice(cl.item_price),
                        cl.item_amount <= 0.001f ?
                                this.getResources().getString(R.string.strFREE)
                                : LocaleHelper.getRegionPrice(cl.item_amount),
                        "",
                        "");
            }
        }

        // A zero or negative subtotal shows the FREE word in bold free color; otherwise the price
        // is drawn in the shipping name's color at normal weight.
        if (order.subtotalOrg <= 0f) {
            setTextById(R.id.lblSubtotal, LocaleHelper.getString(R.string.TXT_FREE));
            subtotalView.setTextColor(ContextCompat.getColor(context, R.color.color_new_style_free));
            subtotalView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            setTextById(R.id.lblSubtotal, LocaleHelper.getRegionPrice(order.subtotalOrg));
            if (shippingHandleView != null) {
                subtotalView.setTextColor(shippingHandleView.getCurrentTextColor());
            }
            subtotalView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // order.shipping:                     shipping after discount
        // order.shippingOrg:                                  shipping price
        // order.shippingOrg - order.shipping:    the shipping discount

        if ((order.shippingOrg > order.shipping)) {
            float freeShipping = order.shippingOrg - order.shipping;
            // Free shipping: with shippingOrg 5.99 and shipping 0, lblShipping shows FREE and
            // lblShippingOrg shows 5.99 struck through.
            if (order.shipping < 0.0001f) {
                // free shipping
                if (promoApplyInfoView != null) {
                    promoApplyInfoView.setVisibility(View.VISIBLE);
                    // When the grand total is also below 0.0001 the credit-free text is used;
                    // otherwise the discount-paid text.
                    if (order.grandtotal < 0.0001f) {
                        promoApplyInfoView.setText(R.string.TXT_SHIPPING_CREDIT_FREE);
                    } else {
                        promoApplyInfoView.setText(R.string.TXT_SHIPPING_DISCOUNT_PAID);
                    }
                }
                // findViewById is dereferenced without a check, so the layout must contain
                // lblShippingOrg.
                View ms = findViewById(R.id.lblShippingOrg);
                ms.setVisibility(View.VISIBLE);
                setLblShippingFree(shippingView);
                // The original shipping price is struck through unless its text matches
                // lblShipping, in which case lblShippingOrg is made INVISIBLE.
                setTextOrHideById(R.id.lblShippingOrg, R.id.lblShipping, LocaleHelper.getRegionPrice(order.shippingOrg));
            } else if (freeShipping < 0.0001f) {
                // no shipping discount
                if (promoApplyInfoView != null) {
                    promoApplyInfoView.setVisibility(View.GONE);
                }
                // Here shippingOrg exceeds shipping by less than 0.0001, which counts as no
                // discount, so the original-price label is made INVISIBLE.
                View ms = findViewById(R.id.lblShippingOrg);
                ms.setVisibility(View.INVISIBLE);
                setLblShippingFree(shippingView);
                // A non-matching price is still written into lblShippingOrg, but the INVISIBLE set
                // above keeps it hidden.
                setTextOrHideById(R.id.lblShippingOrg, R.id.lblShipping, LocaleHelper.getRegionPrice(order.shippingOrg));
            } else {
                // discounted shipping
                if (promoApplyInfoView != null) {
                    promoApplyInfoView.setVisibility(View.VISIBLE);
                    promoApplyInfoView.setText(R.string.TXT_SHIPPING_DISCOUNT_PAID);
                }
                // Discounted shipping, for example 5.99 down to 2.99: lblShipping shows 2.99 and
                // lblShippingOrg shows 5.99 struck through.
                View ms = findViewById(R.id.lblShippingOrg);
                ms.setVisibility(View.VISIBLE);
                setLblShippingFree(shippingView);
                setTextOrHideById(R.id.lblShippingOrg, R.id.lblShipping, LocaleHelper.getRegionPrice(order.shippingOrg));
            }
        } else {
            float freeShipping = order.shippingOrg - order.shipping;
            // Both outcomes draw the same label. setLblShippingFree picks shipping or the
            // discounted value from (order.shippingOrg > order.shipping) itself.
            if (freeShipping < 0.0001f) {
                setLblShippingFree(shippingView);
            } else {
                setLblShippingFree(shippingView);
            }
        }

        // Outside the US the tax row keeps whatever visibility the layout or an earlier call gave
        // it.
        if (LocaleHelper.isUS()) {
            // Float.compare treats only exact zero as no tax, so any nonzero tax, however small,
            // shows the row.
            if (Float.compare(order.tax, 0) == 0) {
                if (taxLayout != null)
                    taxLayout.setVisibility(View.GONE);
            } else {
                if (taxLayout != null)
                    taxLayout.setVisibility(View.VISIBLE);
                if (taxView != null)
                    taxView.setText(LocaleHelper.getRegionPrice(order.tax));
            }
        }

        // The promo row shows only if the totals differ by at least 0.001 and
        // CartSummary.getDiscount also reports at least 0.001.
        if ((order.grandtotolOrg - order.grandtotal) < 0.001f) {
            // The promo layout is hidden when the totals differ by less than 0.001.
            findViewById(R.id.lblPromoInfoLinearLayout).setVisibility(View.GONE);
        } else {
            // Held final so the posted Runnable can capture it.
            final float discount = CartSummary.getDiscount(order);

            if (discount < 0.001f) {
                findViewById(R.id.lblPromoInfoLinearLayout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.lblPromoInfoLinearLayout).setVisibility(View.VISIBLE);
                // new Handler() binds to the calling thread's looper, so the lblPromo text is set
                // on a later turn of that message loop, after this method returns.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AccountManager.getLastOrderNo();
                        // The discount is shown with a leading minus sign in regional currency
                        // format.
                        setTextById(R.id.lblPromo, "-" + LocaleHelper.getRegionPrice(discount));
                    }
                });
            }
        }
        // Any grand total at or below 0.001 shows the FREE word, including the -9999 that
        // rebuildItems leaves until totals are filled in.
        if (order.grandtotal <= 0.001f) {
            grandTotalView.setText(LocaleHelper.getString(R.string.strFREE));
        } else {
            grandTotalView.setText(LocaleHelper.getRegionPrice(order.grandtotal));
        }
        // The same threshold picks the color: free color at or below 0.001, the common
        // order-detail color above it.
        if (order.grandtotal <= 0.001f) {
            grandTotalView.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(
                    R.color.color_new_style_free));
        } else {
            grandTotalView.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(
                    R.color.color_order_detail_common));
        }

        // A shipping name from the order wins, with its own min and max days; otherwise the cart's
        // method picks expedited or standard text and days from RemoteConfig.
        if (!TextUtils.isEmpty(order.shoppingCartShipping.shippingName)) {
            shippingHandleView.setText(order.shoppingCartShipping.shippingName);
            // arrive_days is formatted with two Integer arguments, the minimum then the maximum
            // number of days.
            String arrivingDays = String.format(LocaleHelper.getString(R.string.arrive_days), Integer.valueOf(order.shoppingCartShipping.minDate), Integer.valueOf(order.shoppingCartShipping.maxDate));
            upgradeView.setText(arrivingDays);
        } else if ("expship".equalsIgnoreCase(Cart.getInstance().shippingMethod)) {
            //Expedited shipping
            shippingHandleView.setText(LocaleHelper.getString(R.string.strExpeditedShippingTXT));
            // "expship" is matched case-insensitively against the cart's shipping method.
            String arrivingDays = String.format(LocaleHelper.getString(R.string.arrive_days), Integer.valueOf(RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMin)), Integer.valueOf(RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMax)));
            upgradeView.setText(arrivingDays);
        } else {
            //Standard shipping
            shippingHandleView.setText(LocaleHelper.getString(R.string.strStandardShippingTXT));
            // Any other cart method, including null, falls to standard shipping.
            String arrivingDays = String.format(LocaleHelper.getString(R.string.arrive_days), Integer.valueOf(RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMin)), Integer.valueOf(RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMax)));
            upgradeView.setText(arrivingDays);
        }

        // A non-empty arriveDays on the order replaces the days line chosen above in every branch.
        if (!TextUtils.isEmpty(order.arriveDays)) {
            upgradeView.setText(order.arriveDays);
        }

        // Counts units over all lines, so free, paid, gift-box and upsell units are all included.
        return getTotalQuantity();
    }

    /**
     * The number of units over all lines of the order.
     */
    private int getTotalQuantity() {
        // Null map entries are skipped; an empty map gives 0.
        int quantity = 0;
        for (CartSummaryItem item : order.items_map.values()) {
            if (item != null) {
                quantity += item.item_count;
            }
        }
        return quantity;
    }

    /**
     * Any failure while inflating is printed and swallowed, which leaves later view fields null;
     * the null checks elsewhere depend on this.
     */
    protected void initialize(Context context) {
        try {
            this.context = context;
            inflateViews(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds every view field from the inflated layout; a missing id leaves its field null rather
     * than throwing here.
     */
    protected void inflateViews(Context context) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing this as the root attaches the layout's views directly under this
            // LinearLayout.
            inflater.inflate(R.layout.common_order_detail_linearlayout, this);

            itemsContainer = findViewById(R.id.cart_items_detail);
            taxLayout = findViewById(R.id.lblTaxLinearLayout);
            shippingHandleView = findViewById(R.id.lblshippinghandle);

            subtotalView = findViewById(R.id.lblSubtotal);
            shippingView = findViewById(R.id.lblShipping);
            taxView = findViewById(R.id.lblTax);
            promoView = findViewById(R.id.lblPromo);
            grandTotalView = findViewById(R.id.lblGrandtotal);
            upgradeView = findViewById(R.id.payment_txtUpgrade);

            // In DE and AT the days line is drawn in primary black instead of the layout's color.
            if (LocaleHelper.isDE() || LocaleHelper.isAT()) {
                upgradeView.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.text_colors_primary_black));
            }

            promoTitleView = findViewById(R.id.lblPromoTitle);
            promoApplyInfoView = findViewById(R.id.promo_code_apply_info);
            subtotalProgress = findViewById(R.id.wheelSubtotal);
            shippingProgress = findViewById(R.id.wheelShipping);
            taxProgress = findViewById(R.id.wheelTax);
            promoProgress = findViewById(R.id.wheelPromo);
            grandTotalProgress = findViewById(R.id.wheelGrandtotal);

            // The header width is measured at once from its paint and text, which needs no layout
            // pass.
            cartItemQtyView = findViewById(R.id.cart_item_qty);
            if (cartItemQtyView != null) {
                qtyTextWidth = (int) cartItemQtyView.getPaint().measureText(cartItemQtyView.getText().toString());
                // Backup measurement: on the first global layout it fills qtyTextWidth only if
                // still -1, then removes itself so it runs once.
                cartItemQtyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (qtyTextWidth == -1) {
                            qtyTextWidth = (int) cartItemQtyView.getPaint().measureText(cartItemQtyView.getText().toString());
                        }

                        cartItemQtyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }

            // Both loads go through FontCache, and any exception is logged and leaves the typeface
            // null.
            regularTypeface = FontCache.loadTypeface(R.raw.roboto_regular);
            mediumTypeface = FontCache.loadTypeface(R.raw.roboto_medium);

        } catch (Exception ex) {
            AppLog.error(ex.toString());
        }
    }

    /**
     * Rebuilds order.items_map from the cart and redraws every row from scratch. It clears lines,
     * productMask, the container and the row cache. It returns the number of best-seller units
     * that got no free credit.
     */
    public int rebuildItems() {
        // Each cart item holding best-seller units uses one credit for one free unit, so credits
        // are spent per item, not per unit.
        int freeCount = AccountManager.getFreeCount();

        // Clearing the map first means lines from a previous order or a previous call never
        // survive a rebuild.
        order.items_map.clear();
        // cartType is a bit mask rebuilt from zero: easel sizes set bit 2, any other size sets bit
        // 1, so 3 means both kinds.
        order.cartType = 0;

        try {
            // Rows are destroyed here, unlike refreshSummary, which only hides them.
            if (itemsContainer != null)
                itemsContainer.removeAllViews();
        } catch (Exception ex) {
            AppLog.error(ex.toString());
        }

        // Cleared together with the container so no key points at a removed row.
        itemViews.clear();

        // Counts best-seller units from cart items that received no free credit; items that used a
        // credit add nothing, not even their paid units.
        int totalcount = 0;
        // Worked example with 2 credits and three items of 2 best-seller units each: the first two
        // give 1 free and 1 paid each, the third gives 2 paid, so free is 2, paid is 4 and
        // totalcount is 2.
        for (Cart.CartItem item : Cart.getInstance().getItems()) {
            for (UpsellSizeCatalog.UpsellSizeDescription p : products) {
                String pid = p.sizeName;
                // Sizes this cart item does not hold give 0 and are skipped.
                int count = item.getSizeCount(pid);
                if (count <= 0)
                    continue;

                // set mask - values are Bit masks
                if (UpsellSizeCatalog.isEaselType(pid)) {
                    // Bit values are OR-ed, so repeated sizes never change the mask once set.
                    order.cartType |= 2;
                } else {
                    order.cartType |= 1;
                }

                // The selected size is read again on each pass, so it reflects the current
                // selection.
                String bestSellerCode = SizeTypesHelper.sharedController().getSelectedSize().sizeName;
                // Only the best-seller size while credits remain takes the free path; once
                // freeCount reaches 0 its units go to the paid path.
                if (pid.compareToIgnoreCase(bestSellerCode) == 0 && freeCount > 0) {
                    // The free line is kept under "Free" plus the size name, separate from the
                    // paid line, and marked with item_free_type.
                    if (order.items_map.containsKey("Free" + pid)) {
                        CartSummaryItem cl = order.items_map.get("Free" + pid);
                        if (cl == null)
                            continue;
                        cl.item_count += 1;
                        order.items_map.put("Free" + pid, cl);
                    } else {
                        CartSummaryItem cl = new CartSummaryItem();
                        cl.item_size_mainkey = pid;
                        cl.item_count = 1;
                        cl.item_free_type = true;
                        order.items_map.put("Free" + pid, cl);
                    }

                    // One unit of this item becomes free, so only count minus one is added to the
                    // paid line; a single unit adds nothing.
                    if (order.items_map.containsKey(pid)) {
                        count -= 1;
                        if (count > 0) {
                            CartSummaryItem cl = order.items_map.get(pid);
                            if (cl == null)
                                continue;
                            cl.item_count += count;
                            order.items_map.put(pid, cl);
                        } else {
                            // do nothing, because the 1st free is substracted.
                        }
                    } else {
                        // Same split when no paid line exists yet; a paid line is created only
                        // when units remain after the free one.
                        count -= 1;
                        if (count > 0) {
                            CartSummaryItem cl = new CartSummaryItem();
                            cl.item_size_mainkey = pid;
                            cl.item_count = count;
                            order.items_map.put(pid, cl);
                        } else {
                            // do nothing, because the 1st free is substracted.
                        }
                    }

                    // One credit is used per cart item that went down the free path, whatever its
                    // count.
                    freeCount -= 1;
                } else {
                    // count is always positive here because of the check above.
                    if (count > 0) {
                        // Best-seller units that got no credit add to the return value; other
                        // sizes do not.
                        if (pid.compareToIgnoreCase(bestSellerCode) == 0) {
                            totalcount += count;
                        }

                        if (order.items_map.containsKey(pid)) {
                            CartSummaryItem cl = order.items_map.get(pid);
                            if (cl == null)
                                continue;
                            cl.item_count += count;
                        } else {
                            CartSummaryItem cl = new CartSummaryItem();
                            cl.item_size_mainkey = pid;
                            cl.item_count = count;
                            order.items_map.put(pid, cl);
                        }
                    }
                }
            } // end products
        }

        // Only catalog size lines are priced and summed; "Free" lines are not priced here and add
        // nothing to subtotal.
        float subtotal = 0f;

        for (UpsellSizeCatalog.UpsellSizeDescription p : products) {
            String pid = p.sizeName;

            // Unit price comes from RemoteConfig per size name, and price and original price are
            // both set to it.
            float realPrice = RemoteConfig.getSinglePrice(pid);
            if (order.items_map.containsKey(pid)) {
                CartSummaryItem cl = order.items_map.get(pid);
                if (cl == null)
                    continue;
                cl.item_price = realPrice;
                cl.item_price_org = realPrice;

                // Example: unit price 0.39 and count 10 give 3.90 for both the original amount and
                // the amount, and 3.90 is added to subtotal.
                cl.item_amout_org = realPrice * cl.item_count;
                cl.item_amount = cl.item_price_org * cl.item_count;
                subtotal += cl.item_amout_org;
                order.items_map.put(pid, cl);
            }
        } // end products

        // Rows are drawn in catalog order; for the best seller the free row comes before its paid
        // row.
        for (UpsellSizeCatalog.UpsellSizeDescription p : products) {
            String pid = p.sizeName;
            String title = "";
            String price = "";
            String totalprice = "";
            String pidX = "";
            String pricePromo = "";
            String totalPricePromo = "";

            // The selected size is compared case-insensitively with each catalog name to find the
            // best seller.
            if (pid.compareToIgnoreCase(SizeTypesHelper.sharedController().getSelectedSize().sizeName) == 0) {
                // The free row title is the label plus " print", and all four price strings are
                // the FREE word.
                if (order.items_map.containsKey("Free" + pid)) {
                    CartSummaryItem cl = order.items_map.get("Free" + pid);
                    if (cl == null)
                        continue;
                    if (cl.item_count > 0) {
                        title = SizeTypesHelper.sharedController().findSizeByName(cl.item_size_mainkey).wrappedLabel + " print";
                        price = LocaleHelper.getString(R.string.strFREE);
                        pidX = "Free" + pid;
                        addItemRow(cl.item_count, cl.item_size_mainkey, pidX, title, price, price, price, price);
                    }
                } // end of contains free best seller

                // The paid best-seller row keeps the label's case, unlike the other sizes below,
                // which are lowercased.
                if (order.items_map.containsKey(pid)) {
                    CartSummaryItem cl = order.items_map.get(pid);
                    if (cl == null)
                        continue;
                    if (cl.item_count > 0) {
                        title = SizeTypesHelper.sharedController().findSizeByName(cl.item_size_mainkey).wrappedLabel;
                        if (title.contains("\n"))
                            title = title.replace("\n", " ");
                        else
                            title += " print";
                        // itemPrice is the original unit price and totalPrice the original amount,
                        // which bindItemRow shows.
                        price = LocaleHelper.getRegionPrice(cl.item_price_org);
                        pidX = pid;
                        pricePromo = LocaleHelper.getRegionPrice(cl.item_amout_org);
                        totalPricePromo = LocaleHelper.getRegionPrice(cl.item_amount);
                        totalprice = LocaleHelper.getRegionPrice(cl.item_price);
                        addItemRow(cl.item_count, cl.item_size_mainkey, pidX, title, price, pricePromo, totalprice, totalPricePromo);
                    }
                }

            } // end if best seller
            else {// pid!=bestseller
                // Sizes other than the best seller get one paid row each when their count is
                // positive.
                if (order.items_map.containsKey(pid)) {
                    CartSummaryItem cl = order.items_map.get(pid);
                    if (cl == null)
                        continue;
                    if (cl.item_count > 0) {
                        title = SizeTypesHelper.sharedController().findSizeByName(cl.item_size_mainkey).wrappedLabel;
                        if (title.contains("\n"))
                            title = title.replace("\n", " ");
                        else
                            title += " print";
                        // Lowercasing applies only to non-empty titles.
                        if (!TextUtils.isEmpty(title)) {
                            title = title.toLowerCase();
                        }

                        pidX = pid;
                        price = LocaleHelper.getRegionPrice(cl.item_price_org);
                        pricePromo = LocaleHelper.getRegionPrice(cl.item_amout_org);
                        totalprice = LocaleHelper.getRegionPrice(cl.item_price);
                        totalPricePromo = LocaleHelper.getRegionPrice(cl.item_amount);

                        addItemRow(cl.item_count, cl.item_size_mainkey, pidX, title, price, pricePromo, totalprice, totalPricePromo);
                    }
                }
            } // end else (pid != bestseller)
        } // end of products

        // display the first Gift box item
        Set<String> keySet = order.items_map.keySet();
        // Only the first gift-box key met is handled: the loop breaks after it whether or not it
        // had a positive count.
        String[] keyString = keySet.toArray(new String[0]);
        for (int i = 0; i < keyString.length; i++) {
            CartSummaryItem cl = order.items_map.get(keyString[i]);
            if (cl == null || !GarleVelHelper.isGiftBoxUpsellType(keyString[i]))
                continue;

            if (cl.item_count > 0)
                addItemRow(cl.item_count, cl.item_size_mainkey, cl.item_size_mainkey,
                        UpsellTypes.getInstance().getProductName(cl.item_size_mainkey),
                        LocaleHelper.getRegionPrice(cl.item_price),
                        LocaleHelper.getRegionPrice(cl.item_amount),
                        LocaleHelper.getRegionPrice(cl.item_price),
                        LocaleHelper.getRegionPrice(cl.item_amount));
            // Breaking here keeps at most one gift-box row from this loop.
            break;
        }

        // 1. convert upsell item (frame, canvas, etc)
        Set<String> keySet1 = order.items_map.keySet();
        // The key set is snapshotted again because the earlier array belongs to the gift-box loop.
        String[] keyString1 = keySet1.toArray(new String[0]);
        // Pass 1 here mirrors refreshSummary's pass 1, except every row is keyed by its title,
        // gift boxes included.
        for (int i = 0; i < keyString1.length; i++) {
            CartSummaryItem cl = order.items_map.get(keyString1[i]);

            if (cl.item_upsold || UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().workflowMode) || UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().workflowMode)) {
                continue;
            }

            if (!GarleVelHelper.isFrameUpsellType(keyString1[i])
                    && !GarleVelHelper.isGiftBoxUpsellType(keyString1[i])
                    && !GarleVelHelper.isCanvasUpsellType(keyString1[i])
                    && !GarleVelHelper.isTShirtUpsellType(keyString1[i])
                    && !UpsellTypes.isPillowUpsellType(keyString1[i])
                    && !GarleVelHelper.isPlateUpsellType(keyString1[i])
                    && !GarleVelHelper.isWallFrameUpsellType(keyString1[i])
                    && !GarleVelHelper.isPosterUpsellType(keyString1[i])
                    && !UpsellTypes.isMugUpsellType(keyString1[i])
                    && !GarleVelHelper.isAcrylicUpsellType(keyString1[i])
                    && !GarleVelHelper.isOrnamentUpsellType(keyString1[i])
                    && !GarleVelHelper.isJournalUpsellType(keyString1[i])
                    && !GarleVelHelper.isGroceryUpsellType(keyString1[i])
                    && !GarleVelHelper.isPuzzleUpsellType(keyString1[i])
                    && !GarleVelHelper.isMagnetUpsellType(keyString1[i])
                    && !GarleVelHelper.isToteUpsellType(keyString1[i])
                    && !GarleVelHelper.isFreeTileUpsellType(keyString1[i])
                    && !GarleVelHelper.isWoodenHeartType(keyString1[i])
                    && !GarleVelHelper.isDrariNoType(keyString1[i])
            ) {
                continue;
            }

            // This overwrites productId on the CartSummaryItem held in order.items_map.
            cl.item_size_mainkey = UpsellTypes.getInstance().getProductName(keyString1[i]);
            // Caption first, else the product name just written into item_size_mainkey.
            String title = cl.item_caption;
            if (TextUtils.isEmpty(title))
                title = cl.item_size_mainkey;
            // Unit price or amount at or below 0.001 shows the FREE word, which bindItemRow
            // colors.
            addItemRow(cl.item_count, title,
                    title,
                    title,
                    cl.item_price <= 0.001f ?
                            this.getResources().getString(R.string.strFREE)
                            : LocaleHelper.getRegionPrice(cl.item_price),
                    cl.item_amount <= 0.001f ?
                            this.getResources().getString(R.string.strFREE)
                            : LocaleHelper.getRegionPrice(cl.item_amount),
                    "",
                    "");
        }

        // 2. merge additional purchase items
        // use 'map' to merge and save 'upsell type' and line item
        LinkedHashMap<ProductType, CartSummaryItem> lineMap = new LinkedHashMap<>();
        // Pass 2 uses the same opposite test as refreshSummary: upsold lines, or all lines for
        // deeplink or drawer workflows.
        for (int i = 0; i < keyString1.length; i++) {
            CartSummaryItem upsellCl = order.items_map.get(keyString1[i]);

            // These entries are dereferenced without a null check.
            if (!upsellCl.item_upsold && !UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().workflowMode) && !UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().workflowMode)) {
                // only upsell
                continue;
            }

            if (!GarleVelHelper.isFrameUpsellType(keyString1[i])
                    && !GarleVelHelper.isEaselUpsellType(keyString1[i])
                    && !GarleVelHelper.isGiftBoxUpsellType(keyString1[i])
                    && !GarleVelHelper.isCanvasUpsellType(keyString1[i])
                    && !GarleVelHelper.isTShirtUpsellType(keyString1[i])
                    && !UpsellTypes.isPillowUpsellType(keyString1[i])
                    && !GarleVelHelper.isPlateUpsellType(keyString1[i])
                    && !GarleVelHelper.isWallFrameUpsellType(keyString1[i])
                    && !GarleVelHelper.isPosterUpsellType(keyString1[i])
                    && !UpsellTypes.isMugUpsellType(keyString1[i])
                    && !GarleVelHelper.isAcrylicUpsellType(keyString1[i])
                    && !GarleVelHelper.isOrnamentUpsellType(keyString1[i])
                    && !GarleVelHelper.isJournalUpsellType(keyString1[i])
                    && !GarleVelHelper.isGroceryUpsellType(keyString1[i])
                    && !GarleVelHelper.isPuzzleUpsellType(keyString1[i])
                    && !GarleVelHelper.isMagnetUpsellType(keyString1[i])
                    && !GarleVelHelper.isToteUpsellType(keyString1[i])
                    && !GarleVelHelper.isFreeTileUpsellType(keyString1[i])
                    && !GarleVelHelper.isWoodenHeartType(keyString1[i])
                    && !GarleVelHelper.isDrariNoType(keyString1[i])) {
                // only the listed upsell types
                continue;
            }

            // Merging follows the same per-ProductType rule as in refreshSummary: counts and
            // amounts add, price and caption come from the last line.
            ProductType upsellType = GarleVelHelper.getProductTypeForSku(keyString1[i]);
            CartSummaryItem mergedCl = lineMap.get(upsellType);
            if (mergedCl == null) {
                //add new to map
                mergedCl = new CartSummaryItem();
            }

            // The first key merged for a type is kept as the fallback title.
            if (mergedCl.item_size_mainkey == null || mergedCl.item_size_mainkey.length() <= 0) {
                mergedCl.item_size_mainkey = keyString1[i];
            }

            mergedCl.item_count += upsellCl.item_count;
            mergedCl.item_amout_org += upsellCl.item_amout_org;
            mergedCl.item_amount += upsellCl.item_amount;
            mergedCl.item_price_org = upsellCl.item_price_org;
            mergedCl.item_caption = upsellCl.item_caption;
            mergedCl.item_price = upsellCl.item_price;

            lineMap.put(upsellType, mergedCl);
        }

        // On the confirm screen in US or CA the orderconfirm_PCU_info label is shown in the
        // regular typeface, if it loaded, at textSize sp.
        if ((LocaleHelper.isUS() || LocaleHelper.isCA()) && orderConfirm) {
            TextView potentialCreditUsage = findViewById(R.id.orderconfirm_PCU_info);
            if (potentialCreditUsage != null && regularTypeface != null) {
                potentialCreditUsage.setTypeface(regularTypeface);
            }
            // Visibility and size are set even when the typeface failed to load.
            if (potentialCreditUsage != null) {
                potentialCreditUsage.setVisibility(View.VISIBLE);
                potentialCreditUsage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }

        // 3. add addition item to display
        if (lineMap.size() > 0) {
            // Merged rows are drawn in the order their types were first met.
            Set<ProductType> sType = lineMap.keySet();
            for (ProductType type : sType) {
                CartSummaryItem cl = lineMap.get(type);

                // The lowercased title doubles as the row key, as in refreshSummary.
                String title = cl.item_caption;
                if (TextUtils.isEmpty(title)) {
                    title = cl.item_size_mainkey;
                }

                if (!TextUtils.isEmpty(title)) {
                    title = title.toLowerCase();
                }

                addItemRow(cl.item_count, title, title, title,
                        cl.item_price <= 0.001f ?
                                this.getResources().getString(R.string.strFREE)
                                : LocaleHelper.getRegionPrice(cl.item_price),
                        cl.item_amount <= 0.001f ?
                                this.getResources().getString(R.string.strFREE)
                                : LocaleHelper.getRegionPrice(cl.item_amount),
                        "",
                        "");
            }
        }

        // Only the size lines priced above make up the subtotal, written to both order fields and
        // to the Cart singleton.
        order.subtotalOrg = subtotal;
        order.subtotal = subtotal;
        // The Cart singleton's subtotal is written too, so other readers of Cart see the same
        // figure.
        Cart.getInstance().subtotal = subtotal;
        Cart.getInstance().discount = order.subtotalOrg - order.subtotalOrg;
        order.shippingOrg = 0f;
        order.shipping = 0f;
        order.taxOrg = 0f;
        order.tax = 0f;
        // -9999 marks the grand totals as not yet computed; both are equal, so refreshSummary
        // would hide the promo row and, being at or below 0.001, show the FREE word.
        order.grandtotolOrg = -9999f;
        order.grandtotal = -9999f;
        // Returns the uncredited best-seller count described above, not the total units.
        return totalcount;
    }

    /**
     * Rows are cached by keyName: a known key is rebound in place, so its position in the
     * container is fixed when it is first inflated; a key mapped to null draws nothing.
     */
    private void addItemRow(int count, String pid, String keyName, String ItemTitle, String itemPrice, String totalPrice, String priceSo, String totalPriceSo) {
        // A key seen before is only rebound, never moved or inflated again.
        if (itemViews.containsKey(keyName)) {
            LinearLayout ll = itemViews.get(keyName);
            if (ll != null) {
                bindItemRow(ll, count, pid, ItemTitle, itemPrice, totalPrice, priceSo, totalPriceSo);
            }
        } else {
            // Without a container no row can be created, so the call does nothing.
            if (itemsContainer == null)
                return;
            try {
                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null root, so the row gets its layout params from addView below.
                LinearLayout ll = (LinearLayout) inflater.inflate(
                        R.layout.common_cart_item_linearlayout_b, null);

                // The row is added before its params are changed; the container is a LinearLayout,
                // so the cast below gets LinearLayout params.
                itemsContainer.addView(ll);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((FragmentActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                android.widget.LinearLayout.LayoutParams pp = (android.widget.LinearLayout.LayoutParams) ll
                        .getLayoutParams();
                pp.width = LayoutParams.MATCH_PARENT;
                pp.height = LayoutParams.WRAP_CONTENT;
                // Margins are 4 dp each, truncated to whole pixels; at density 2.75 that is 11 px
                // top and bottom.
                pp.topMargin = (int) (4 * displaymetrics.density);
                pp.bottomMargin = (int) (4 * displaymetrics.density);
                ll.setLayoutParams(pp);

                bindItemRow(ll, count, pid, ItemTitle, itemPrice, totalPrice, priceSo, totalPriceSo);

                // The row is cached only after binding succeeds.
                itemViews.put(keyName, ll);
            } catch (Exception ex) {
                AppLog.error(ex.toString());
            }
        }
    }

    /**
     * Fills one row and makes it VISIBLE, which also brings back a row that refreshSummary hid; a
     * null row is ignored.
     */
    private void bindItemRow(LinearLayout ll, int count, String pid, String ItemTitle, String itemPrice, String totalPrice, String priceSo, String totalPriceSo) {
        if (ll == null)
            return;

        // The count column is widened only once the header width is known.
        RelativeLayout qtyContainer = ll.findViewById(R.id.lbCommonCountContainter);
        // Count columns are sized to the header text width plus ScreenUtils.dipToPixels(2.0f),
        // so they line up under the header.
        if (qtyContainer != null && qtyTextWidth != -1 && qtyContainer != null) {
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) qtyContainer.getLayoutParams();
            // Width is the header text width plus 2 dp; for a 40 px header at density 2 that is 44
            // px.
            para.width = qtyTextWidth + ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance().getApplicationContext(), 2.0f);
            qtyContainer.setLayoutParams(para);
        }

        // The count is always written, but stays INVISIBLE until the header has been measured.
        TextView txtCommonCount = ll.findViewById(R.id.lbCommonCount);
        if (txtCommonCount != null) {
            txtCommonCount.setText(String.valueOf(count));
            if (qtyTextWidth != -1) {
                txtCommonCount.setVisibility(View.VISIBLE);
            } else {
                txtCommonCount.setVisibility(View.INVISIBLE);
            }
        }

        // Newlines in the title are replaced by spaces so each title stays on one line.
        TextView titleView = ll.findViewById(R.id.lblCommonSizeTitle);
        if (titleView != null) {
            titleView.setText(ItemTitle.contains("\n") ? ItemTitle.replace("\n", " ") : ItemTitle);
        }

        // The unit price turns the free color when it matches the FREE word, ignoring case.
        TextView priceView = ll.findViewById(R.id.lblCommonPrice);
        if (priceView != null) {
            priceView.setText(itemPrice);
            if (itemPrice.compareToIgnoreCase(PurpleRainApp.getLastInstance().getResources().getString(R.string.strFREE)) == 0) {
                priceView.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.color_new_style_free));
            }
        }

        // Bold weight and free color on the total follow itemPrice, not totalPrice; any other unit
        // price sets normal weight.
        TextView totalPriceView = ll.findViewById(R.id.lblCommonAmount);
        if (totalPriceView != null) {
            totalPriceView.setText(totalPrice);
            // The FREE word comes from LocaleHelper here but from the app resources above.
            if (itemPrice.compareToIgnoreCase(LocaleHelper.getString(R.string.strFREE)) == 0) {
                totalPriceView.setTextColor(
                        PurpleRainApp.getLastInstance().getResources().getColor(R.color.color_new_style_free));
                totalPriceView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                totalPriceView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        // VISIBLE here undoes the GONE that refreshSummary sets on keys it did not draw.
        ll.setVisibility(View.VISIBLE);
    }

    /**
     * A missing id makes the call throw; the exception is printed and the text is not set.
     */
    private void setTextById(int controlId, final String text) {
        // The view is looked up by id each call rather than taken from a field.
        try {
            final TextView text_org = findViewById(controlId);
            text_org.setText(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides hideControlId when compareControlId already shows the same text; otherwise writes the
     * text there and strikes it through.
     */
    private void setTextOrHideById(int hideControlId, int compareControlId, final String text) {
        TextView tv = findViewById(compareControlId);
        // Exact, case-sensitive comparison: "FREE" against "5.99" differs, so 5.99 is shown struck
        // through.
        if (tv.getText().toString().compareTo(text) == 0) {
            findViewById(hideControlId).setVisibility(View.INVISIBLE);
        } else {
            TextView text_org = findViewById(hideControlId);
            if (text_org != null) {
                text_org.setText(text);
                // The strike-through flag is OR-ed into the existing paint flags, so other flags
                // are kept.
                text_org.setPaintFlags(text_org.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * Writes lblShipping and styles ShipView: discounted shipping shows the reduced price or FREE,
     * otherwise the original price or FREE.
     */
    private void setLblShippingFree(TextView ShipView) {
        // The same comparison as refreshSummary picks the discounted or the standard form.
        if ((order.shippingOrg > order.shipping)) {
            // discounted shipping
            try {
                // A reduced price at or below 0.001 shows FREE in bold free color; above that the
                // price uses the common order-detail color.
                if (order.shipping <= 0.001f) {
                    setTextById(R.id.lblShipping, LocaleHelper.getString(R.string.TXT_FREE));
                    ShipView.setTextColor(ContextCompat.getColor(context, R.color.color_new_style_free));
                    ShipView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    setTextById(R.id.lblShipping, LocaleHelper.getRegionPrice(order.shipping));
                    ShipView.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.color_order_detail_common));
                    ShipView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            //standard
            try {
                // Without a discount, an original price at or below 0.001 counts as free.
                if (order.shippingOrg <= 0.001f) {
                    setTextById(R.id.lblShipping, LocaleHelper.getString(R.string.TXT_FREE));
                    ShipView.setTextColor(ContextCompat.getColor(context, R.color.color_new_style_free));
                    ShipView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    setTextById(R.id.lblShipping, LocaleHelper.getRegionPrice(order.shippingOrg));
                    // A paid standard price takes the shipping name's current color, matching the
                    // subtotal styling.
                    ShipView.setTextColor(shippingHandleView.getCurrentTextColor());
                    ShipView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
