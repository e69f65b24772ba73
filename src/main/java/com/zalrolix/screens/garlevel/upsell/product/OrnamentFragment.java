/*
 * Builds the ornament upsell screen and records the shopper's quantity and photo placement on the
 * current cart item. onCreateView binds the controls, loads the banner, picks the product and
 * wires the listeners. layoutPreviewInGroup sizes the photo slot inside the template preview, and
 * applyBitmapToTemplate builds the edit helper for a loaded photo. The purchase button runs
 * onSaveClicked, which stores edit info, locks the controls and registers this fragment as the
 * UpsellManager listener; onUpsellDismissed sets pendingCartSync so that the next onResume runs
 * commitSelection, which clears the edit info and unlocks the controls. The methods share the
 * inherited currentItem, productInfo and slotLayouts together with the addedToCart flag.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import app.ui.SpecialEffectsUtils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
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
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;

import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.upsell5.UpsellCallbacks;
import app.ui3.DebouncedClickListener;
import app.dispatch2.DelegatingCallback;
import app.callback.CallbackDispatcher;
import apiclient.ApiClient;
import listeners.CartClickListener;
import app.garlevel.clicks.OrnamentBannerCallback;
import app.util6.ViewUtils;
import overlay.template.OverlayTemplate;

import java.util.ArrayList;
import java.util.List;

public class OrnamentFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {

    /**
     * Fallback pager position that setupPager uses when currentIndex no longer fits the cart.
     */
    public static final int DEFAULT_INDEX = 0;

    public LinearLayout chooseQuantityLayout;
    public TextView noThanksText;
    public ImageView bannerImage;
    public List<MDProductFactory.Product> productOptions;
    /**
     * Set by onSaveClicked only when a positive quantity was saved, and cleared by
     * commitSelection. Both updateButtonsEnabled and onResume decide control state from it.
     */
    public boolean addedToCart = false;
    /**
     * Raised by onUpsellDismissed and consumed once in onResume, so the reset in commitSelection
     * waits until the fragment is resumed.
     */
    public boolean pendingCartSync = false;
    public RelativeLayout bannerLayout;
    public Button purchaseButton;
    public TextView chooseQuantityValue;
    public TextView chooseQuantityLabel;

    @Override
    public final List<MDCart.MDCartItem> getCartItemList() {
        // Refreshes the inherited cartItems list from the cart, so setupPager reads the same
        // snapshot that this returns.
        cartItems = MDCart.getInstance().getItemsSnapshot();
        return cartItems;
    }

    @Override
    public final void layoutPreviewInGroup(ViewGroup parentView, OverlayTemplate templateInfo,
        int borderPadding, int slotPadding, int slotIndex){
        // With no parent there are no views to look up, so nothing is laid out.
        if (parentView == null) {
            return;
        }
        View select_size_box = (ViewGroup) parentView.findViewById(com.zalrolix.fpuk.R.id.select_size_box);
        View select_size_box_loading = (ProgressBar) parentView.findViewById(com.zalrolix.fpuk.R.id.loading);
        FrameLayout frame = select_size_box.findViewById(com.zalrolix.fpuk.R.id.temp_bg_frame);

        // Only the height has the padding removed here; the width gets both paddings removed in
        // the scale call below, so both sides end up with the same reduction.
        int innerWidth = parentView.getMeasuredWidth();
        int borderSpace = borderPadding * 2;
        int slotSpace = slotPadding * 2;
        int innerHeight = parentView.getMeasuredHeight() - borderSpace - slotSpace;

        float productOriginalWidth = templateInfo.width;
        float productOriginalHeight = templateInfo.height;
        float scale = ViewUtils.getScaleForFitCenter(innerWidth - borderSpace - slotSpace, innerHeight,
                (int) productOriginalWidth, (int) productOriginalHeight);

        float templateDrawableWidth = productOriginalWidth * scale;
        float templateDrawableHeight = productOriginalHeight * scale;

        // Removes a CustomPhotoView left from an earlier layout pass so a repeated layout does not
        // stack a second one. The exact-class comparison ignores subclasses, and only the first
        // match is removed.
        for (int i = 0; i < frame.getChildCount(); i++) {
            View childView = frame.getChildAt(i);
            if (childView.getClass().equals(CustomPhotoView.class)) {
                frame.removeView(childView);
                break;
            }
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) select_size_box.getLayoutParams();
        lp.width = (int) (templateDrawableWidth + (float) slotSpace);
        lp.height = (int) (templateDrawableHeight + (float) slotSpace);
        select_size_box.setLayoutParams(lp);

        ImageView select_size_image = parentView.findViewById(com.zalrolix.fpuk.R.id.select_size_tshirt_bg);

        MDProductFactory.Product product = this.productInfo;
        float templateWidth = (float) product.safeAreaWidth;
        float templateHeight = (float) product.safeAreaHeight;
        // The safe-area offsets are doubled to count the margin on both sides.
        float extraWidth = (float) (product.safeAreaX * 2.0);
        float extraHeight = (float) (product.safeAreaY * 2.0);

        // Extra slot size caused by the product margins, scaled to the slot rect
        float heightScaleCausedByExtraHeight = 0f;
        float widthScaleCausedByExtraSize;
        // Converts the margin from safe-area units into template-rect units. For example, rect
        // width 400, safeAreaWidth 200 and safeAreaX 10 give 400 / 200 * 20 = 40. A zero safe-area
        // size yields 0 rather than a float division by zero.
        if (templateWidth == 0f) {
            widthScaleCausedByExtraSize = 0f;
        } else {
            widthScaleCausedByExtraSize = templateInfo.rect.width() / templateWidth * extraWidth;
        }
        if (templateHeight != 0f) {
            heightScaleCausedByExtraHeight = templateInfo.rect.height() / templateHeight * extraHeight;
        }

        // Hide frame while the background image is still loading
        select_size_box.setVisibility(View.GONE);
        // Both views are handed to the image-load callback below along with the background URL.
        select_size_box_loading.setVisibility(View.VISIBLE);

        if (slotLayouts == null) {
            // Only one entry is allocated, and entry 0 is the one that updateButtonsEnabled and
            // onSaveClicked read later.
            slotLayouts = new LinearLayout[1];
        }

        final String staticBgUrl = templateInfo.imageUrl;
        MDResourceHelper.getInstance().loadImage(staticBgUrl, select_size_image,
                new CallbackDispatcher(7, select_size_box, select_size_box_loading));

        select_size_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The slot is the template rect enlarged by the margin, scaled like the template.
        // Continuing the example, (400 + 40) * 0.5 gives a 220-pixel width.
        FrameLayout.LayoutParams slot_lp = new FrameLayout.LayoutParams(
                (int)(( (templateInfo.rect.width()  + widthScaleCausedByExtraSize)  * scale ) ),
                (int)(( (templateInfo.rect.height() + heightScaleCausedByExtraHeight) * scale ) )
        );
        RectF slotRect = templateInfo.rect;
        // The margins take the same extra size and scale as the slot size above, so offset and
        // size follow one scaling.
        slot_lp.leftMargin = (int) (SpecialEffectsUtils.scaleWithRatio(widthScaleCausedByExtraSize, 2.0f, slotRect.left, scale));
        slot_lp.topMargin = (int) (SpecialEffectsUtils.scaleWithRatio(heightScaleCausedByExtraHeight, 2.0f, slotRect.top, scale));
        slot_lp.gravity = Gravity.TOP | Gravity.LEFT;

        frame.setVisibility(View.GONE);

        ImageTouchView select_size_image_slot = parentView.findViewById(com.zalrolix.fpuk.R.id.select_size_tshirt_add_image);
        select_size_image_slot.setVisibility(View.VISIBLE);
        slotLayouts[slotIndex] = (LinearLayout) select_size_image_slot.getParent();
        slotLayouts[slotIndex].setVisibility(View.VISIBLE);
        slotLayouts[slotIndex].setLayoutParams(slot_lp);
        // With a cart item present the slot does not accept taps; the controls are opened instead
        // through updateButtonsEnabled after a commit.
        if (null != currentItem) {
            slotLayouts[slotIndex].setEnabled(false);
            slotLayouts[slotIndex].findViewById(com.zalrolix.fpuk.R.id.select_size_tshirt_add_image).setEnabled(false);
        } else {
            slotLayouts[slotIndex].setEnabled(true);
            slotLayouts[slotIndex].findViewById(com.zalrolix.fpuk.R.id.select_size_tshirt_add_image).setEnabled(true);
        }

        // Only the first slot gets either the add-photo prompt or the saved photo.
        if (slotIndex == 0) {
            if (null == currentItem) {
                LinearLayout sizeSlotParent = (LinearLayout) select_size_image_slot.getParent();
                sizeSlotParent.setBackgroundColor(Color.TRANSPARENT);
                select_size_image_slot.setImageResource(com.zalrolix.fpuk.R.drawable.pcu_add_photo_ornament);
                sizeSlotParent.findViewById(com.zalrolix.fpuk.R.id.txt_add_image).setVisibility(View.INVISIBLE);
                ((TextView) sizeSlotParent.findViewById(com.zalrolix.fpuk.R.id.txt_add_image)).setText("");

                slotLayouts[0].setEnabled(true);
                // Tapping the empty slot is handled by CartClickListener, which gets the parent,
                // the slot image and the slot layout params computed above.
                slotLayouts[0].setOnClickListener(new CartClickListener(this, parentView, select_size_image_slot, slot_lp, 1));
                parentView.findViewById(com.zalrolix.fpuk.R.id.txt_add_image).setVisibility(View.VISIBLE);
            } else {
                ProgressBar pbar = parentView.findViewById(com.zalrolix.fpuk.R.id.loading2);
                // With an existing item the stored photo is loaded into the slot, with the second
                // progress bar shown during the load.
                loadPhotoIntoSlot(parentView, select_size_image_slot, pbar, slot_lp, false);
            }
        }
    }

    @Override
    public final void onUpsellDismissed() {
        // Defers the reset to onResume. It adopts the manager's cart item when there is one and
        // otherwise keeps the current one.
        pendingCartSync = true;
        if (UpsellManager.getInstance().getCurrentCartItem() != null) {
            this.currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
    }

    /**
     * Falls back to the manager's item. With no item there is no edit info to clear. Clears this
     * product's edit info and reopens the controls.
     */
    public final void commitSelection() {
        if (this.currentItem == null) {
            this.currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
        MDCart.MDCartItem item = this.currentItem;
        MDProductFactory.Product product = this.productInfo;
        if (product != null && item != null) {
            item.removeEditInfo(product.sku);
        }
        this.addedToCart = false;
        updateButtonsEnabled();
        updateNoThanksState();
        // Undoes the registration made in onSaveClicked.
        UpsellManager.getInstance().listener = null;
    }

    public final void setupPager() {
        // Resets the index when it is past the end, for example currentIndex 3 with 3 items
        // becomes 0. An empty cart also resets to 0, and the adapter is then built with no pages.
        if (currentIndex >= cartItems.size()) {
            resetCurrentIndex(DEFAULT_INDEX);
        }

        // One preview per cart item in cart order, so a pager position equals the cart index.
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < cartItems.size(); i++) {
            items.add(cartItems.get(i).preview);
        }
        MDBaseUpsellFragment.SelectSizePagerAdapter adapter = this.new SelectSizePagerAdapter(items);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setBackgroundColor(0xff0000);
        viewPager.setBackgroundResource(com.zalrolix.fpuk.R.drawable.empty);

    }

    /**
     * Every purchase control is enabled exactly when nothing has been added yet. Slot lookups are
     * guarded because slotLayouts stays null until layoutPreviewInGroup runs.
     */
    public final void updateButtonsEnabled() {
        if (!addedToCart) {
            purchaseButton.setEnabled(true);
            chooseQuantityValue.setEnabled(true);
            chooseQuantityLabel.setEnabled(true);
            chooseQuantityLayout.setEnabled(true);
            try {
                slotLayouts[0].setEnabled(true);
                slotLayouts[0].findViewById(com.zalrolix.fpuk.R.id.select_size_tshirt_add_image).setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            purchaseButton.setEnabled(false);
            chooseQuantityValue.setEnabled(false);
            chooseQuantityLabel.setEnabled(false);
            chooseQuantityLayout.setEnabled(false);
            try {
                slotLayouts[0].setEnabled(false);
                slotLayouts[0].findViewById(com.zalrolix.fpuk.R.id.select_size_tshirt_add_image).setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void updateNoThanksState() {
        int total = 0;
        if (null != currentItem) {
            // Sums the counts of every offered product on the current item. For example, counts 2
            // and 0 give 2, and the host is told the upsell was taken. With no item the total
            // stays 0.
            for(MDProductFactory.Product productInfo: productOptions){
                total += currentItem.getCount(productInfo.sku);
            }
        }
        if (total > 0) {
            hostCallbacks.onUpsellResult(true);
        } else {
            //show no thanks
            noThanksText.setText(com.zalrolix.fpuk.R.string.TXT_NO_THANKS);
            hostCallbacks.onUpsellResult(false);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view
        navigationView = inflater.inflate(com.zalrolix.fpuk.R.layout.md_fragment_upsell_ornament, null);
        navigationView.setBackgroundColor(Color.WHITE);

        // A mismatched product type closes the activity and returns before any control is bound,
        // so these fields stay null. onResume checks for that.
        if (!isProductTypeMatching()) {
            if(getActivity() != null){
                getActivity().finish();
            }
            return navigationView;
        }

        chooseQuantityLayout = navigationView.findViewById(com.zalrolix.fpuk.R.id.choose_quantity_layout);
        bannerLayout = navigationView.findViewById(com.zalrolix.fpuk.R.id.banner_layout);
        viewPager = navigationView.findViewById(com.zalrolix.fpuk.R.id.pager);
        chooseQuantityValue = navigationView.findViewById(com.zalrolix.fpuk.R.id.choose_quantity);
        chooseQuantityLabel = navigationView.findViewById(com.zalrolix.fpuk.R.id.choose_quantity_text);
        purchaseButton = navigationView.findViewById(com.zalrolix.fpuk.R.id.button_purchase);
        noThanksText = navigationView.findViewById(com.zalrolix.fpuk.R.id.txt_nothanks);
        bannerImage = navigationView.findViewById(com.zalrolix.fpuk.R.id.image_banner);
        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, bannerImage);
        String bannerImageUrl = UpsellManager.getInstance().currentUpsell.banner;

        if (!TextUtils.isEmpty(bannerImageUrl)) {
            // URLs ending in an image extension are loaded as the banner directly; any other URL
            // is fetched as JSON and handled by OrnamentBannerCallback. Only an empty banner calls
            // setupPager from here.
            if (bannerImageUrl.endsWith("jpg") || bannerImageUrl.endsWith("jpeg")
                    || bannerImageUrl.endsWith("png")) {
                    MDResourceHelper.getInstance().loadImage(bannerImageUrl, bannerImage, new DelegatingCallback(this, 26));
            } else {
                ApiStores apiStore = ApiClient.getService(ApiStores.class);
                ApiClient.request(apiStore.getJSONFromUrl(bannerImageUrl), new OrnamentBannerCallback(this));
            }
        } else {
            setupPager();
        }

        // Quantity choose
        productOptions = UpsellManager.getInstance().currentUpsell.products;
        // With a cart item, the product is the option whose sku matches the first slot key for the
        // last product type. For example, keys ["B"] and options [A, B] pick B. With no key or no
        // match, the first option is used.
        if (this.currentItem != null) {
            ProductType currentModeType = UpsellManager.loadLastProductType();
            ArrayList<String> keys = this.currentItem.getSlotKeysByType(currentModeType);
            if(keys.isEmpty()) {
                productInfo = productOptions.get(0);
            } else {
                String productId = keys.get(0);
                productInfo = productOptions.get(0);
                //Find the productInfo in the options
                for(MDProductFactory.Product productInfo: productOptions) {
                    if (TextUtils.equals(productId, productInfo.sku)){
                        this.productInfo = productInfo;
                        break;
                    }
                }
            }
        } else {
            productInfo = productOptions.get(0);
        }
        // The stored count moves into the field and is removed from the item. onSaveClicked later
        // passes the field's value back with the edit info.
        if (null != this.currentItem) {
            chooseQuantityValue.setText(String.valueOf(currentItem.getCount(productInfo.sku)));
            currentItem.removeCount(productInfo.sku);
        }
        // The picker opens at the number shown in the field, so that text must parse as an
        // integer. The result comes back through TaggedCallback.
        chooseQuantityLayout.setOnClickListener(v -> showQuantityPicker(Integer.parseInt(chooseQuantityValue.getText().toString()), new app.dispatch2.TaggedCallback(this, 0)));


        // Underlines the label so it reads as a link.
        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.getPaint().setAntiAlias(true);
        // Only the NORMAL_POST_PCU workflow forces the label visible; other modes keep the
        // layout's visibility.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU){
            noThanksText.setVisibility(View.VISIBLE);
        }
        noThanksText.setOnClickListener(v -> {
            // Any text other than the no-thanks string makes the label act as an undo through
            // commitSelection. Showing no-thanks, it refreshes the host when an item exists and
            // dismisses it otherwise.
            if (!account.EnumLabelUtils.textEquals(noThanksText, getString(com.zalrolix.fpuk.R.string.TXT_NO_THANKS))) { commitSelection(); return; }
            if (getActivity() instanceof UpsellCallbacks) {
                if (currentItem != null) ((UpsellCallbacks) getActivity()).onRefresh(); else ((UpsellCallbacks) getActivity()).onDismiss();
            }
        });


        purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(@NonNull View v) {
                // The activity's isVisible flag blocks repeat saves: once a save has set it, later
                // taps return here for as long as it stays true.
                if (getActivity() instanceof MDBaseUpsellActivity
                        && ((MDBaseUpsellActivity) getActivity()).isVisible) {
                    return;
                }
                onSaveClicked();
                if (getActivity() instanceof UpsellCallbacks) {
                    UpsellCallbacks callbacks = (UpsellCallbacks) getActivity();
                    callbacks.onHide();
                }
                if (getActivity() instanceof MDBaseUpsellActivity) {
                    ((MDBaseUpsellActivity) getActivity()).isVisible = true;
                }
            }
        });
        // A design-specific label replaces the layout text when one is set.
        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }
        return navigationView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // update purchase buttons based on cart state
        if (!addedToCart && chooseQuantityValue != null) {
            chooseQuantityValue.setEnabled(currentItem != null);
            chooseQuantityLabel.setEnabled(currentItem != null);
            chooseQuantityLayout.setEnabled(currentItem != null);
            purchaseButton.setEnabled(currentItem != null);
        }
        if (pendingCartSync) {
            // Runs the deferred reset before the flag is cleared, so it happens once per
            // dismissal.
            commitSelection();
            pendingCartSync = false;
        }
    }

    /**
     * Left empty; purchase results go to hostCallbacks from updateNoThanksState.
     */
    @Override
    public final void onUpsellResult(boolean bought) {
    }

    @Override
    public final void applyBitmapToTemplate(MDProductFactory.Product templateProduct, Bitmap bitmap, ViewGroup frame, ViewGroup.LayoutParams slot_lp, ImageTouchView select_size_tshirt_add_image, boolean showClipLogo) {
        ViewGroup.LayoutParams lp = slot_lp;

        // The template dimensions are strings parsed as floats. For example, width "4.5" and
        // height "3" give area (int) 13.5 = 13, rounded sizes 5 and 3, and exact sizes 4.5 and 3.
        float templateWidth = Float.parseFloat(templateProduct.width);
        UpsellSizeCatalog.UpsellSizeDescription sizeDescription = UpsellSizeCatalog.createSizeDescription(
                "OrnamentSize",
                (int)(Float.parseFloat(templateProduct.height) * templateWidth),
                Math.round(Float.parseFloat(templateProduct.width) ),
                Math.round(Float.parseFloat(templateProduct.height)),
                Float.parseFloat(templateProduct.width),
                Float.parseFloat(templateProduct.height),
                300
        );

        MDCart.MDCartItem item = this.currentItem;
        String sizeName = sizeDescription.sizeName;
        // The helper maps between three sizes: the physical template, the on-screen slot and the
        // bitmap in pixels.
        MDPhotoEditHelper helper = item.createEditHelperDefault(
                new SizeF(sizeDescription.width, sizeDescription.height),
                new SizeF(lp.width, lp.height),
                new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));

        // A saved edit for this product is reapplied and then clamped so the restored placement
        // stays within the helper's bounds.
        if (null != currentItem) {
            MDPhotoEditHelper.MDImageMeta meta = currentItem.getEditInfo(productInfo.sku);
            if (meta != null) {
                helper.applyMeta(meta);
                helper.clampToBounds();
            }
        }

        setupPhotoSlot(select_size_tshirt_add_image, helper, frame, lp);
        // Enlarges the photo's touch area to the whole preview box.
        MDBaseUpsellFragment.expandTouchArea(frame.findViewById(com.zalrolix.fpuk.R.id.select_size_box), select_size_tshirt_add_image);

    }

    @Override
    public final boolean onSaveClicked() {
        MDCart.MDCartItem item = this.currentItem;
        MDProductFactory.Product product = this.productInfo;
        // The quantity is read back from the field that onCreateView filled from the item.
        int chosenQuantity = Integer.parseInt(chooseQuantityValue.getText().toString());
        // A zero quantity stores nothing and leaves the controls open, but the host is still told
        // the result and the listener is still registered.
        if (chosenQuantity > 0) {
            ImageTouchView imageTouchView = slotLayouts[0].findViewById(com.zalrolix.fpuk.R.id.select_size_tshirt_add_image);
            item.setEditInfoFromHelper(product.sku, chosenQuantity, imageTouchView.getMaskHelper());
            addedToCart = true;
            updateButtonsEnabled();
        }
        updateNoThanksState();
        // Registers for upsell events; commitSelection removes the registration. The method
        // returns true on every path.
        UpsellManager.getInstance().listener = this;
        return true;
    }
}
