/*
 * Runs an Android upsell screen for a tile product. onCreateView inflates the layout and loads the
 * banner, either as an image or as a live banner described by JSON. It then fills the ViewPager
 * with previews of the cart items and picks productInfo from an existing TILE cart item or from
 * the manager's pending URL. layoutPreviewInGroup scales the product template into a page and
 * places the photo slot over it, and applyBitmapToTemplate either re-runs that layout or builds an
 * edit helper for the slot. onSaveClicked and applyCartSelection write and undo the selection, and
 * hasSelectedItem records that state to drive the enabled state of the purchase button and the
 * slot.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.LiveBannerView;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import app.upsell4.ProductType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.core.MagnetUpsellCallbacks;
import app.dispatch2.DelegatingCallback;

import app.util6.ViewUtils;

import overlay.template.OverlayTemplate;

import app.garlevel.clicks.TileClickListener;

import app.upsell5.UpsellCallbacks;

import app.ui3.DebouncedClickListener;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import pricing.CountryCheck;

import app.ui.FragmentTransactions;

public class TileFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {

    /**
     * Set to 0 by the static block below rather than at the declaration.
     */
    public static final int INITIAL_INDEX;

    public TextView noThanksText;
    public Button purchaseButton;
    /**
     * Products of the current upsell, assigned in onCreateView; updateNoThanksVisibility iterates
     * them, so it needs this list to be set first.
     */
    public List<MDProductFactory.Product> upsellItems;
    /**
     * True after a save, or when a TILE item was already in the cart; updateButtonStates disables
     * the purchase button and slot 0 while it is true.
     */
    public boolean hasSelectedItem = false;
    /**
     * Set by onUpsellDismissed and consumed once by onResume, which calls applyCartSelection and
     * then clears it.
     */
    public boolean needsRefresh = false;

    static {
        INITIAL_INDEX = 0;
    }

    @Override
    public final List<MDCart.MDCartItem> getCartItemList() {
        // Refreshes the inherited cartItems field with a fresh snapshot, so the next populatePager
        // reflects the cart as of this call.
        return cartItems = MDCart.getInstance().getItemsSnapshot();
    }


    /**
     * Fits the template into the container's measured size, sizes the box and the photo slot from
     * the resulting ratio, then sets up slot 0 either as an add-photo button or with the existing
     * photo.
     */
    @Override
    public final void layoutPreviewInGroup(
            final ViewGroup pageContainer, OverlayTemplate overlayTemplate,
            int topMargin, int spacing, int selectedIndex) {

        // With no container there is nothing to measure or find, so the method returns early.
        if (pageContainer == null) return;

        final ViewGroup select_size_box = pageContainer.findViewById(R.id.select_size_box);
        final ProgressBar loading = pageContainer.findViewById(R.id.loading);
        final FrameLayout temp_bg_frame = select_size_box.findViewById(R.id.temp_bg_frame);

        // Pixel padding for the slot: it is added on both sides of the slot's size and subtracted
        // from its offsets; in other countries it stays 0, so the slot matches the scaled rect
        // exactly.
        float scaleFactor = 0;
        if (CountryCheck.isUS()) {
            scaleFactor = 4.0344076F;
        } else if (CountryCheck.isUK()) {
            scaleFactor = 5.8708296F;
        }

        // Top margin and spacing are both removed twice; for example, a 1000x1200 container with
        // topMargin 20 and spacing 10 gives a fit area of 940x1140.
        int w = pageContainer.getMeasuredWidth();
        int p = topMargin * 2;
        int h = pageContainer.getMeasuredHeight() - p - spacing * 2;

        // The returned ratio scales the template size and its rect below; for example, ratio 2 and
        // a rect with left 50 and width 200 give a slot width of 400 plus twice scaleFactor and a
        // left margin of 100 minus scaleFactor.
        float ratio = ViewUtils.getScaleForFitCenter(
                w - p - spacing * 2, h,
                (int) overlayTemplate.width, (int) overlayTemplate.height);

        float newWidth = (float) (ratio * overlayTemplate.width);
        float newHeight = (float) (ratio * overlayTemplate.height);

        // Removes only the first CustomPhotoView child; the break stops the loop before the
        // removal can shift later indices.
        for (int i = 0; i < temp_bg_frame.getChildCount(); i++) {
            View v = temp_bg_frame.getChildAt(i);
            if (v.getClass().equals(CustomPhotoView.class)) {
                temp_bg_frame.removeView(v);
                break;
            }
        }

        // The box becomes the scaled template size plus spacing on each side.
        FrameLayout.LayoutParams lpp = (FrameLayout.LayoutParams) select_size_box.getLayoutParams();
        lpp.width = (int) (newWidth + spacing * 2);
        lpp.height = (int) (newHeight + spacing * 2);
        select_size_box.setLayoutParams(lpp);

        final ImageView select_size_tshirt_bg = pageContainer.findViewById(R.id.select_size_tshirt_bg);

        // The box stays hidden behind the spinner while the image loads; the box, the spinner and
        // the layout params are all handed to the load callback.
        select_size_box.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Created lazily with one element; other methods only ever index slot 0.
        if (slotLayouts == null) {
            slotLayouts = new LinearLayout[1];
        }

        String productUrl = overlayTemplate.imageUrl;
        MDResourceHelper.getInstance().loadImage(productUrl, select_size_tshirt_bg, new MagnetUpsellCallbacks(lpp, select_size_box, loading, select_size_tshirt_bg));

        select_size_tshirt_bg.setScaleType(ImageView.ScaleType.MATRIX);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) (overlayTemplate.rect.width() * ratio + scaleFactor * 2),
                (int) (overlayTemplate.rect.height() * ratio + scaleFactor * 2));
        lp.leftMargin = (int) (overlayTemplate.rect.left * ratio - scaleFactor);
        lp.topMargin = (int) (overlayTemplate.rect.top * ratio - scaleFactor);
        lp.gravity = Gravity.TOP | Gravity.LEFT;

        temp_bg_frame.setVisibility(View.GONE);

        ImageTouchView imageView = pageContainer.findViewById(R.id.select_size_tshirt_add_image);
        imageView.setVisibility(View.VISIBLE);
        // The slot is the add-image view's parent, and the cast requires that parent to be a
        // LinearLayout.
        slotLayouts[selectedIndex] = (LinearLayout) ((ImageTouchView) imageView).getParent();
        slotLayouts[selectedIndex].setVisibility(View.VISIBLE);
        slotLayouts[selectedIndex].setLayoutParams(lp);

        // While a cart item is current, the slot and its image view are disabled, so taps cannot
        // start a new photo pick.
        if (currentItem != null) {
            slotLayouts[selectedIndex].setEnabled(false);
            slotLayouts[selectedIndex].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);
        } else {
            slotLayouts[selectedIndex].setEnabled(true);
            slotLayouts[selectedIndex].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
        }

        // Only page 0 gets the click handler or the loaded photo.
        if (selectedIndex == 0) {
            // With no item, the slot shows the add-photo drawable on a clear background and its
            // label is emptied; the final lookup from pageContainer returns the first
            // txt_add_image in the container.
            if (currentItem == null) {
                LinearLayout parent = (LinearLayout) imageView.getParent();
                parent.setBackgroundColor(Color.TRANSPARENT);
                imageView.setImageResource(R.drawable.pcu_add_photo);
                parent.findViewById(R.id.txt_add_image).setVisibility(View.INVISIBLE);
                ((TextView) parent.findViewById(R.id.txt_add_image)).setText("");
                slotLayouts[0].setEnabled(true);
                TileClickListener listener = new TileClickListener(this, pageContainer, imageView, lp);
                slotLayouts[0].setOnClickListener(listener);
                pageContainer.findViewById(R.id.txt_add_image).setVisibility(View.VISIBLE);
            } else {
                // With an item present, its photo is loaded into the slot instead, using the
                // second spinner.
                ProgressBar loading2 = pageContainer.findViewById(R.id.loading2);
                loadPhotoIntoSlot(pageContainer, imageView, loading2, lp, false);
            }
        }
    }

    @Override
    public final void onUpsellDismissed() {
        // The cart item is only replaced when the manager holds one, so an existing currentItem is
        // never cleared here.
        needsRefresh = true;
        if (UpsellManager.getInstance().getCurrentCartItem() != null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
    }

    /**
     * Undoes a selection: removes productInfo's edit info from the current item (falling back to
     * the manager's item when none is set), re-enables the controls, recomputes the no-thanks
     * label and detaches the manager listener.
     */
    public final void applyCartSelection() {
        if (this.currentItem == null) {
            this.currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
        MDCart.MDCartItem daItem = this.currentItem;
        MDProductFactory.Product pr = this.productInfo;
        if (pr != null && daItem != null) {
            daItem.removeEditInfo(pr.sku);
        }
        hasSelectedItem = false;
        updateButtonStates();
        updateNoThanksVisibility();
        UpsellManager.getInstance().listener = null;
    }

    public final void populatePager() {
        // Clamps a stale index; for example, with 3 items and index 3 it resets to 0, and with an
        // empty cart it also resets to 0.
        if (currentIndex >= cartItems.size()) {
            resetCurrentIndex(0);
        }
        List<MDCart.MDCartItem> cartItems = this.cartItems;
        ArrayList imgArray = new ArrayList();
        for (int i = 0; i < cartItems.size(); i++) {
            MDCart.MDCartItem cartItem = cartItems.get(i);
            // Each cart item's preview becomes one pager page, in cart order.
            imgArray.add(cartItem.preview);
        }
        viewPager.setAdapter(this.new SelectSizePagerAdapter(imgArray));
        viewPager.setCurrentItem(currentIndex);
        // The transparent color is immediately replaced by the drawable resource set on the next
        // line.
        viewPager.setBackgroundColor(0x00ff0000);
        viewPager.setBackgroundResource(R.drawable.empty);
    }


    public final void updateButtonStates() {
        // Purchase is enabled only while nothing is selected; the try blocks catch and print the
        // exception when slotLayouts is still null because layoutPreviewInGroup has not run yet.
        if (!hasSelectedItem) {
            purchaseButton.setEnabled(true);
            try {
                slotLayouts[0].setEnabled(true);
                slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            purchaseButton.setEnabled(false);
            try {
                slotLayouts[0].setEnabled(false);
                slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void updateNoThanksVisibility() {
        MDCart.MDCartItem httItem = this.currentItem;
        int selected = 0;
        if (httItem != null) {
            // Sums the counts of every upsell SKU in the current item; for example, counts of 1
            // and 0 give 1, which reports true to the host.
            for (MDProductFactory.Product prod : upsellItems) {
                selected += httItem.getCount(prod.sku);
            }
        }
        if (selected > 0) {
            noThanksText.setVisibility(View.VISIBLE);
            hostCallbacks.onUpsellResult(true);
        } else {
            // Only this branch resets the text to No Thanks, so after a selection the label keeps
            // whatever text it had; the no-thanks click handler relies on that difference.
            noThanksText.setText(R.string.TXT_NO_THANKS);
            noThanksText.setVisibility(View.VISIBLE);
            hostCallbacks.onUpsellResult(false);
        }
    }

    // =========================================================================
    // Fragment lifecycle
    // =========================================================================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_title, container, false);
        navigationView.setBackgroundColor(Color.WHITE);

        // When the product type does not match, the activity is finished and the view is returned
        // unwired, leaving the buttons and the pager unset.
        if (!isProductTypeMatching()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return navigationView;
        }

        viewPager = navigationView.findViewById(R.id.pager);
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        noThanksText = navigationView.findViewById(R.id.txt_nothanks);

        final ImageView bgView = navigationView.findViewById(R.id.image_banner);
        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, bgView);

        String url = UpsellManager.getInstance().currentUpsell.banner;
        // Image extensions load directly, other URLs are fetched as JSON, and an empty URL fills
        // the pager at once; in the JSON path the pager is filled only after the request fails or
        // succeeds.
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
                MDResourceHelper.getInstance().loadImage(url, bgView, new DelegatingCallback(this, 27));
            } else {
                // Non-image banner URLs point to a JSON description of a live banner
                ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(url), new ApiObserver() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(String msg) {
                        populatePager();
                    }

                    @Override
                    public void onSuccess(final Object x) {
                        JSONObject json = (JSONObject) x;
                        // If the fragment has no context, the banner is skipped but the pager is
                        // still filled.
                        if (getContext() == null) {
                            populatePager();
                            return;
                        }
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        LiveBannerView bannerView = new LiveBannerView(getContext());
                        // The banner is only added when the response contains a "value" object.
                        if (json != null) {
                            json = json.optJSONObject("value");
                            if (json != null) {
                                FragmentTransactions.addBanner(bgView, 8, bannerView, json, lp);
                                RelativeLayout view = navigationView.findViewById(R.id.banner_layout);
                                view.addView(bannerView);
                            }
                        }
                        populatePager();
                    }
                });
            }
        } else {
            populatePager();
        }

        upsellItems = UpsellManager.getInstance().currentUpsell.products;

        String preUrl;
        // If the cart already has a TILE item, the first one becomes current and is shared with
        // the manager, its first TILE slot key becomes the SKU to match, and the selected state is
        // applied right away.
        if (featureEnabled3) {
            MDCart.getInstance().getItemsForType(ProductType.TILE);
            if (MDCart.getInstance().getItemsForType(ProductType.TILE).size() > 0) {
                currentItem = MDCart.getInstance().getItemsForType(ProductType.TILE).get(0);
                UpsellManager.getInstance().setCurrentCartItem(currentItem);
                preUrl = currentItem.getSlotKeysByType(ProductType.TILE).get(0);
                hasSelectedItem = true;
                updateButtonStates();
                updateNoThanksVisibility();
            } else {
                preUrl = UpsellManager.getInstance().pendingUrl;
            }
        } else {
            preUrl = UpsellManager.getInstance().pendingUrl;
        }

        // productInfo takes the last product whose SKU equals preUrl; if none matches, it keeps
        // its earlier value.
        for (MDProductFactory.Product product : upsellItems) {
            if (preUrl != null && !preUrl.isEmpty() && preUrl.equals(product.sku)) {
                productInfo = product;
            }
        }

        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.getPaint().setAntiAlias(true);
        noThanksText.setOnClickListener(v -> {
            // If the label no longer reads No Thanks, a click undoes the selection; otherwise it
            // asks for a refresh when an item exists, or a dismiss when none does, but only if the
            // activity implements UpsellCallbacks.
            if (!account.EnumLabelUtils.textEquals(noThanksText, getString(R.string.TXT_NO_THANKS))) { applyCartSelection(); return; }
            if (getActivity() instanceof UpsellCallbacks) {
                if (currentItem != null) ((UpsellCallbacks) getActivity()).onRefresh(); else ((UpsellCallbacks) getActivity()).onDismiss();
            }
        });


        // The debounced listener saves the selection, then asks the activity to hide the screen.
        purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(@NonNull View v) {
                onSaveClicked();
                if (getActivity() instanceof UpsellCallbacks) {
                    ((UpsellCallbacks) getActivity()).onHide();
                }
            }
        });

        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }

        return navigationView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Without a selection, purchase is enabled only when a cart item exists, which narrows
        // what updateButtonStates allowed.
        if (!hasSelectedItem && purchaseButton != null) {
            purchaseButton.setEnabled(currentItem != null);
        }
        // A dismissal seen while the screen was away is handled here, once.
        if (needsRefresh) {
            applyCartSelection();
            needsRefresh = false;
        }
    }

    /**
     * When valid is true, the page for currentIndex is re-laid out with a size chosen from the
     * item's shape; otherwise an edit helper is built from the product's dimensions and the
     * bitmap.
     */
    @Override
    public final void applyBitmapToTemplate(
            MDProductFactory.Product product, Bitmap bitmap, ViewGroup parentView,
            ViewGroup.LayoutParams layoutParams, ImageTouchView imageTouchView,
            boolean valid) {
        if (valid) {
            ViewGroup d = viewPager.findViewWithTag(
                    "select_size_image_container" + currentIndex);
            if (d != null) {
                MDCart.MDCartItem item = currentItem;
                UpsellSizeCatalog.UpsellSizeDescription sz;
                if (item != null) {
                    if (item.isSquare()) {
                        // The size key and proportions follow the item's shape: square gives
                        // "1*1", landscape gives "2*1", and any other shape gives "1*2".
                        sz = UpsellSizeCatalog.createSizeDescription("1*1", 1, 1, 1, 1f, 1f, 105);
                    } else if (currentItem.isLandscape()) {
                        sz = UpsellSizeCatalog.createSizeDescription("2*1", 2, 2, 1, 2f, 1f, 105);
                    } else {
                        sz = UpsellSizeCatalog.createSizeDescription("1*2", 2, 1, 2, 1f, 2f, 105);
                    }
                } else {
                    sz = null;
                }
                OverlayTemplate template = OverlayTemplate.createUpsellTemplate(
                        null, sz, UpsellManager.getInstance().currentUpsell.productType);
                layoutPreviewInGroup(
                        d, template, topMargin, spacing, viewPager.getCurrentItem());
            }
        } else {
            // Width and height are strings parsed as floats; for example, "8" and "10" give an
            // area of 80 and rounded dimensions of 8 and 10.
            float pw = Float.valueOf(product.width);
            float ph = Float.valueOf(product.height);
            int q = (int) (pw * ph);
            UpsellSizeCatalog.UpsellSizeDescription sdd = UpsellSizeCatalog.createSizeDescription(
                    "PosterSize", q,
                    Math.round(Float.valueOf(product.width)),
                    Math.round(Float.valueOf(product.height)),
                    Float.valueOf(product.width), Float.valueOf(product.height), 105);
            UpsellSizeCatalog.UpsellSizeDescription sizeInfo = sdd;
            MDCart.MDCartItem index = this.currentItem;
            String sizeName = sizeInfo.sizeName;
            // The helper receives the height before the width, the slot's layout size as the view
            // size, and the bitmap's pixel size.
            MDPhotoEditHelper editHelper = index.createEditHelper(
                    sizeInfo.height, sizeInfo.width,
                    new SizeF(layoutParams.width, layoutParams.height),
                    new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));
            setupPhotoSlot(imageTouchView, editHelper, parentView, layoutParams);
        }
    }

    @Override
    public final boolean onSaveClicked() {
        // Writes productInfo's edit info with count 1 from slot 0's mask helper into the current
        // item, marks the selection, and registers this fragment as the manager's listener, which
        // applyCartSelection clears.
        MDCart.MDCartItem item = this.currentItem;
        MDProductFactory.Product productInfo = this.productInfo;
        ImageTouchView imageView = (ImageTouchView)
                slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
        item.setEditInfoFromHelper(productInfo.sku, 1, imageView.getMaskHelper());
        hasSelectedItem = true;
        updateButtonStates();
        updateNoThanksVisibility();
        UpsellManager.getInstance().listener = this;
        return true;
    }

    /**
     * The result is ignored here; results are reported to the host through hostCallbacks in
     * updateNoThanksVisibility.
     */
    @Override
    public final void onUpsellResult(boolean v) {
    }

}
