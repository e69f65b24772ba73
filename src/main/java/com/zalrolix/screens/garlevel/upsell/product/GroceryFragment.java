/*
 * Runs an upsell screen that offers grocery products for the cart item being edited. The screen
 * shows a pager of cart previews, a product frame with a photo slot over the product's safe area,
 * a quantity control, a purchase button and a "no thanks" link. onCreateView picks the product and
 * wires the controls. layoutPreviewInGroup sizes the frame and fills the slot, and onSaveClicked
 * writes the quantity and photo edit onto the cart item. Shared flags link the steps:
 * onUpsellDismissed sets needsReload, and onResume then calls reloadCartItem, which clears the
 * saved selection and turns the controls back on.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.upsell5.UpsellCallbacks;
import app.ui3.DebouncedClickListener;
import app.imageloading2.ImageSize;
import app.garlevel.clicks.GroceryBannerCallback;
import apiclient.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.dispatch2.DispatchAdapter;

import app.util6.ViewUtils;

import overlay.template.OverlayTemplate;

public class GroceryFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {
    public static final int INITIAL_PAGE = 0;
    /**
     * Set by onSaveClicked only when a positive quantity is saved, and cleared by reloadCartItem;
     * while true, updateButtonStates disables the controls and onResume leaves them alone.
     */
    public boolean itemAdded = false;
    /**
     * Set in onUpsellDismissed and consumed once in onResume, which resets it after reloading.
     */
    public boolean needsReload = false;

    /**
     * Products of the current upsell, assigned in onCreateView; its first entry is the fallback
     * productInfo, so it must hold at least one product.
     */
    public List<MDProductFactory.Product> upsellItems;

    public TextView quantityText;
    public TextView quantityLabel;
    public LinearLayout chooseQuantityLayout;
    public Button purchaseButton;
    public TextView noThanksText;
    public ImageView bannerImage;

    /**
     * Resets currentIndex to 0 when it has run past the list (three items shrinking to two while
     * the index is 2 gives 0). It then lists previews in cart order, so pager page i shows
     * cartItems entry i; cartItems must already be filled.
     */
    public final void setupPager() {
        if (currentIndex >= cartItems.size()) {
            resetCurrentIndex(0);
        }
        ArrayList paths = new ArrayList();
        for (int i = 0; i < cartItems.size(); i++) {
            paths.add(cartItems.get(i).preview);
        }
        MDBaseUpsellFragment.SelectSizePagerAdapter adapter = new MDBaseUpsellFragment.SelectSizePagerAdapter(paths);
        this.viewPager.setAdapter(adapter);
        this.viewPager.setCurrentItem(this.currentIndex);
        this.viewPager.setBackgroundColor(0x00FF0000);
        // This resource replaces the background color set on the line above.
        this.viewPager.setBackgroundResource(R.drawable.empty);
    }

    @Override
    public final List<MDCart.MDCartItem> getCartItemList() {
        cartItems = MDCart.getInstance().getItemsSnapshot();
        return cartItems;
    }

    @Override
    public final void layoutPreviewInGroup(final ViewGroup itemLayout, final OverlayTemplate overlayTemplate, final int marginLeft, final int marginTop, final int index) {

        // Nothing is laid out when no item view is given.
        if (itemLayout == null) return;
        final ViewGroup selectTShirtBox = itemLayout.findViewById(R.id.select_size_box);
        final ProgressBar loading = itemLayout.findViewById(R.id.loading);
        FrameLayout temp_bg_frame = selectTShirtBox.findViewById(R.id.temp_bg_frame);
        int width = itemLayout.getMeasuredWidth();
        // Space is reduced by both margins on each side. A measured 1000x1200 view with marginLeft
        // 10 and marginTop 20 leaves 940 wide and 1140 high for the fit-center scale.
        int height = itemLayout.getMeasuredHeight() - 2 * marginLeft - 2 * marginTop;
        float oldScale = ViewUtils.getScaleForFitCenter(width - 2 * marginLeft - 2 * marginTop,
                height,
                (int) overlayTemplate.width,
                (int) overlayTemplate.height);
        float frameWith = overlayTemplate.width * oldScale;
        float frameHeight = overlayTemplate.height * oldScale;

        // Only the first CustomPhotoView found is removed; the break also stops the loop before
        // the shifted child indices are read.
        for (int i = 0; i < temp_bg_frame.getChildCount(); i++) {
            View view = temp_bg_frame.getChildAt(i);
            if (view.getClass().equals(CustomPhotoView.class)) {
                temp_bg_frame.removeView(view);
                break;
            }
        }
        FrameLayout.LayoutParams te = (FrameLayout.LayoutParams) selectTShirtBox.getLayoutParams();
        // Both dimensions add marginTop on each side. A 400x500 template at scale 2 with marginTop
        // 20 gives an 840x1040 box.
        te.width = (int) (frameWith  + 2 * marginTop);
        te.height = (int) (frameHeight + 2 * marginTop);

        selectTShirtBox.setLayoutParams(te);

        // The box stays hidden behind the spinner until the image loader reports that the template
        // image has loaded.
        selectTShirtBox.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // When allocated here the array has one entry, so only index 0 can be stored.
        if (slotLayouts == null) {
            slotLayouts = new LinearLayout[1];
        }

        final ImageView tshirtBg = itemLayout.findViewById(R.id.select_size_tshirt_bg);
        final String tShirtUrl = overlayTemplate.imageUrl;


        MDResourceHelper.getInstance().loadImage(tShirtUrl, tshirtBg, (url, view, bitmap) -> {
            selectTShirtBox.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        });


        tshirtBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        temp_bg_frame.setVisibility(View.GONE);

        final ImageTouchView addItemImage = itemLayout.findViewById(R.id.select_size_tshirt_add_image);

        addItemImage.setVisibility(View.VISIBLE);

        RectF safeAreaRect = new RectF(overlayTemplate.rect);
        MDProductFactory.Product product = productInfo;

        float productSafeWidth = (float) product.safeAreaWidth;
        float productSafeHeight = (float) product.safeAreaHeight;

        // Safe-area offsets are doubled and then converted into template-rect units. A rect 300
        // wide, safe width 150 and safeAreaX 10 give 300 / 150 * 20 = 40; a zero safe size yields
        // 0 instead of dividing by zero.
        float productSafeLeft = (float) (2 * product.safeAreaX);
        float productSafeTop = (float) (2 * product.safeAreaY);


        float originalSafeLeftExtra = productSafeWidth == 0 ? 0 : overlayTemplate.rect.width() / productSafeWidth * productSafeLeft;
        float originalSafeTopExtra = productSafeHeight == 0 ? 0 : overlayTemplate.rect.height() / productSafeHeight * productSafeTop;

        // The slot covers the safe rect plus that extra, scaled to the screen: (300 + 40) * 0.5
        // gives 170 pixels.
        float safeWidthWithExtra = (safeAreaRect.width() + originalSafeLeftExtra) * oldScale;
        float safeHeightWithExtra = (safeAreaRect.height() + originalSafeTopExtra) * oldScale;

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) safeWidthWithExtra, (int) safeHeightWithExtra);

        params.leftMargin = (int) SpecialEffectsUtils.scaleWithRatio(originalSafeLeftExtra, 2f, safeAreaRect.left, oldScale);
        params.topMargin = (int) SpecialEffectsUtils.scaleWithRatio(originalSafeTopExtra, 2f, safeAreaRect.top, oldScale);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        // The slot is kept so updateButtonStates and onSaveClicked can reach it later through
        // slotLayouts[0].
        slotLayouts[index] = (LinearLayout) addItemImage.getParent();
        slotLayouts[index].setVisibility(View.VISIBLE);

        slotLayouts[index].setLayoutParams(params);

        // The slot is locked while a cart item exists and editable when none does.
        if (currentItem != null) {
            slotLayouts[index].setEnabled(false);
            slotLayouts[index].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);
        } else {
            slotLayouts[index].setEnabled(true);
            slotLayouts[index].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
        }
        if (currentItem == null) {
            LinearLayout parent = ((LinearLayout) addItemImage.getParent());
            parent.setBackgroundColor(Color.TRANSPARENT);
            addItemImage.setImageResource(R.drawable.pcu_add_photo_l);
            parent.findViewById(R.id.txt_add_image).setVisibility(View.INVISIBLE);
            ((TextView) parent.findViewById(R.id.txt_add_image)).setText("");

            slotLayouts[index].setEnabled(true);
            // The picker receives the slot's layout params, so the chosen photo is fitted to the
            // same safe-area box.
            slotLayouts[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhotoPicker(GroceryFragment.this.getActivity(),
                            SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE,
                            itemLayout,
                            addItemImage,
                            params);
                }
            });
            itemLayout.findViewById(R.id.txt_add_image).setVisibility(View.VISIBLE);

        } else {
            // With a cart item present, its photo is loaded straight into the slot, using the
            // second spinner while it loads.
            final ProgressBar loading2 = itemLayout.findViewById(R.id.loading2);
            loadPhotoIntoSlot(itemLayout, addItemImage, loading2, params, false);
        }

    }

    /**
     * Turns all purchase controls and the photo slot on while nothing is added, and off once an
     * item is added. The slot lookup is guarded because slotLayouts may still be null before
     * layoutPreviewInGroup runs; that failure is printed, and the buttons are toggled anyway.
     */
    public final void updateButtonStates() {
        if (!itemAdded) {
            purchaseButton.setEnabled(true);
            quantityText.setEnabled(true);
            quantityLabel.setEnabled(true);
            chooseQuantityLayout.setEnabled(true);
            try {
                slotLayouts[0].setEnabled(true);
                slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            purchaseButton.setEnabled(false);
            quantityText.setEnabled(false);
            quantityLabel.setEnabled(false);
            chooseQuantityLayout.setEnabled(false);
            try {
                slotLayouts[0].setEnabled(false);
                slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image).setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Totals the cart item's counts across every upsell SKU. For example, counts of 2 and 0 give 2
     * and report acceptance. A total of 0, or no cart item, resets the link text and reports
     * rejection to hostCallbacks.
     */
    public final void updateNoThanksVisibility() {
        int quantity = 0;
        if (currentItem != null) {
            for (MDProductFactory.Product upsellItem : upsellItems) {
                quantity = quantity + currentItem.getCount(upsellItem.sku);
            }
        }
        if (quantity > 0) {
            hostCallbacks.onUpsellResult(true);
        } else {
            noThanksText.setText(R.string.TXT_NO_THANKS);
            hostCallbacks.onUpsellResult(false);
        }

    }

    @Override
    public final void onUpsellDismissed() {
        // Set a flag and do the actual reload in onResume()
        needsReload = true;

        // An earlier currentItem is kept when the manager currently has no cart item.
        if (UpsellManager.getInstance().getCurrentCartItem() != null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
    }

    /**
     * Fills currentItem from the manager if missing, then drops the stored photo edit for the
     * chosen SKU so the product can be ordered again. Clearing the manager's listener undoes the
     * registration made in onSaveClicked.
     */
    public final void reloadCartItem() {
        if (currentItem == null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
        // Clear out the current selection of this item
        if (productInfo != null && currentItem != null) {
            currentItem.removeEditInfo(productInfo.sku);
        }


        //Make it so that the user is able to re-order the item from upsell screen itself.
        itemAdded = false;
        updateButtonStates();
        updateNoThanksVisibility();
        UpsellManager.getInstance().listener = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the main view first
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_grocery, container, false);
        navigationView.setBackgroundColor(Color.WHITE);
        // On a product-type mismatch the activity is finished, and the inflated view is returned
        // without any controls wired.
        if (!isProductTypeMatching()) {
            if (this.getActivity() != null) {
                this.getActivity().finish();
            }
            return navigationView;
        }

        chooseQuantityLayout = navigationView.findViewById(R.id.choose_quantity_layout);
        viewPager = navigationView.findViewById(R.id.pager);
        quantityText = navigationView.findViewById(R.id.choose_quantity);
        quantityLabel = navigationView.findViewById(R.id.choose_quantity_text);
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        noThanksText = navigationView.findViewById(R.id.txt_nothanks);
        bannerImage = navigationView.findViewById(R.id.image_banner);

        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, bannerImage);


        String bannerUrl = UpsellManager.getInstance().currentUpsell.banner;

        if (!TextUtils.isEmpty(bannerUrl)) {
            // The suffix test is case-sensitive, so "banner.JPG" takes the JSON path. Only this
            // image branch and the empty-URL branch call setupPager here.
            if (bannerUrl.endsWith("jpg") || bannerUrl.endsWith("jpeg") || bannerUrl.endsWith("png")) {
                MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl,
                        new ImageSize(1500, 311),
                        bannerImage,
                        -1,
                        new DispatchAdapter(this, 28));

                setupPager();
            } else {
                // Banner URLs that are not images are fetched as JSON
                ApiClient.request(ApiClient.getService(ApiStores.class).
                                getJSONFromUrl(bannerUrl)
                        , new GroceryBannerCallback(this));
            }
        } else {
            setupPager();
        }

        upsellItems = UpsellManager.getInstance().currentUpsell.products;

        // Prefers the product whose SKU is the cart item's first slot key for the last product
        // type. With keys ["B"] and products A and B, B is chosen; with ["Z"] or no keys, A is
        // chosen.
        if (currentItem != null) {
            // Use the product already stored in the current cart item, if any
            List<String> skus = currentItem.getSlotKeysByType(
                    UpsellManager.getInstance().loadLastProductType());
            if (!skus.isEmpty()) {
                String sku = skus.get(0);
                productInfo = upsellItems.get(0);
                for (MDProductFactory.Product product : upsellItems) {
                    if (TextUtils.equals(sku, product.sku)) {
                        productInfo = product;
                        break;
                    }
                }
            } else {
                productInfo = upsellItems.get(0);
            }
        } else {
            productInfo = upsellItems.get(0);
        }

        // The stored count is copied into the quantity field and then removed from the cart item,
        // so onSaveClicked writes it back once rather than adding to a leftover count.
        if (currentItem != null) {
            quantityText.setText(String.valueOf(currentItem.getCount(productInfo.sku)));
            currentItem.removeCount(productInfo.sku);
        }

        chooseQuantityLayout.setOnClickListener(new com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 20));

        // setFlags replaces every paint flag, so anti-aliasing has to be switched back on after
        // it.
        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.getPaint().setAntiAlias(true);

        // Outside NORMAL_POST_PCU mode the link keeps the visibility given by the layout.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            noThanksText.setVisibility(View.VISIBLE);
        }

        // Declining closes the activity without saving anything.
        noThanksText.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(@NonNull View view) {
                // The activity's isVisible field acts as a one-shot guard. Once a save has set it
                // to true, later taps return before saving again.
                if (getActivity() instanceof MDBaseUpsellActivity) {
                    if (((MDBaseUpsellActivity) getActivity()).isVisible) {
                        return;
                    }
                }
                onSaveClicked();
                if (getActivity() instanceof UpsellCallbacks) {
                    ((UpsellCallbacks) getActivity()).onHide();
                }

                if (getActivity() instanceof MDBaseUpsellActivity) {
                    ((MDBaseUpsellActivity) getActivity()).isVisible = true;
                }

            }
        });


        // A non-empty design button name overrides the button label from the layout.
        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }
        return navigationView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When nothing has been added yet, the controls are usable only if a cart item exists.
        if (!itemAdded) {
            quantityText.setEnabled(currentItem != null);
            quantityLabel.setEnabled(currentItem != null);
            chooseQuantityLayout.setEnabled(currentItem != null);
            purchaseButton.setEnabled(currentItem != null);
        }

        // The reload runs after the enabling above, and its call to updateButtonStates then
        // re-enables every control.
        if (needsReload) {
            reloadCartItem();
            needsReload = false;
        }
    }

    @Override
    public final void applyBitmapToTemplate(MDProductFactory.Product p, Bitmap bitmap, ViewGroup parentLayout, ViewGroup.LayoutParams params, ImageTouchView imageView, boolean isReloaded) {

        // The product's width and height are text parsed as floats, so non-numeric text throws.
        // Width "4.5" and height "6" give area 27 (truncated), width 5 (rounded) and height 6.
        UpsellSizeCatalog.UpsellSizeDescription size = UpsellSizeCatalog.createSizeDescription(
                "GrocerySize",
                (int) (Float.parseFloat(p.height) * Float.parseFloat(p.width)),
                Math.round(Float.parseFloat(p.width)),
                Math.round(Float.parseFloat(p.height)),
                Float.parseFloat(p.width),
                Float.parseFloat(p.height),
                200);

        // The helper maps the product size onto the slot's layout size for a bitmap of the given
        // pixel size.
        MDPhotoEditHelper helper = currentItem.createEditHelperDefault(
                new SizeF(size.width, size.height),
                new SizeF(params.width, params.height),
                new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));
        if (currentItem != null) {
            MDPhotoEditHelper.MDImageMeta meta = currentItem.getEditInfo(productInfo.sku);
            // A stored edit for the chosen SKU is reapplied and then clamped to bounds, so a
            // reopened photo keeps its earlier placement.
            if (meta != null) {
                helper.applyMeta(meta);
                helper.clampToBounds();
            }
        }
        setupPhotoSlot(imageView, helper, parentLayout, params);
        // Tags the image view with the cart item's id.
        imageView.setTag(currentItem.itemId);
    }

    @Override
    public final boolean onSaveClicked() {
        // The quantity field must hold an integer, or parseInt throws. Only a positive value
        // stores the slot's mask with the quantity under the chosen SKU and locks the controls.
        int quantity = Integer.parseInt(quantityText.getText().toString());
        if (quantity > 0) {

            ImageTouchView addItemImage = slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
            currentItem.setEditInfoFromHelper(productInfo.sku, quantity, addItemImage.getMaskHelper());
            itemAdded = true;
            updateButtonStates();
        }
        updateNoThanksVisibility();
        // Registering as the manager's listener lets a later dismissal reach onUpsellDismissed;
        // the method returns true whenever parsing succeeds.
        UpsellManager.getInstance().listener = this;
        return true;
    }

    /**
     * Has no body, so a result delivered to this fragment through the interface has no effect
     * here.
     */
    @Override
    public final void onUpsellResult(boolean isAccepted) {

    }
}
