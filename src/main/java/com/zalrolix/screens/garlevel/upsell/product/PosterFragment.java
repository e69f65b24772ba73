/*
 * Shows a poster upsell screen for one cart item, lets the user choose a quantity, and saves the
 * photo edit into the cart. onCreateView finishes the activity if the product type does not match.
 * Otherwise it loads the banner, either as an image or as a JSON description, or it builds the
 * pager straight away, and then picks the product option that matches the last product type used.
 * The purchase button calls onSaveClicked, which writes the count and the photo mask into the cart
 * item and locks the controls. resetAfterEdit removes that edit and unlocks them.
 * onUpsellDismissed only sets resetPending, and the reset itself runs in the next onResume. The
 * shared state is currentItem, productInfo, slotLayouts, isLocked and resetPending.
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
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;

import app.core.MagnetUpsellCallbacks;

import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import app.upsell5.UpsellCallbacks;

import app.dispatch2.MultiTargetListener;

import app.util6.ViewUtils;

import overlay.template.OverlayTemplate;

import app.garlevel.clicks.PosterPickClickListener;
import app.garlevel.clicks.PosterBannerCallback;

import app.ui3.DebouncedClickListener;

import apiclient.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as UpsellManager's listener in onSaveClicked and unregisters in resetAfterEdit,
 * so dismissal callbacks reach it only while a saved edit exists.
 */
public class PosterFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {

    public static final int DEFAULT_INDEX = 0;

    public LinearLayout quantityLayout;
    public TextView quantityText;
    public TextView quantityLabel;
    public Button purchaseButton;
    public ImageView bannerImage;
    public TextView noThanksText;

    /**
     * Filled from the current upsell's products; several paths call get(0) on it, so it must hold
     * at least one option.
     */
    public List<MDProductFactory.Product> productOptions;

    /**
     * Set true after a save with a count above zero and cleared by resetAfterEdit; while true,
     * onResume leaves the controls disabled instead of re-enabling them.
     */
    public boolean isLocked = false;
    /**
     * Set by onUpsellDismissed and consumed in onResume, so the reset runs when the fragment is
     * shown again.
     */
    public boolean resetPending = false;

    @Override
    public final List<MDCart.MDCartItem> getCartItemList() {
        // Refreshes the inherited cartItems field from a cart snapshot, so setupPager works on the
        // list as it was at this call.
        cartItems = MDCart.getInstance().getItemsSnapshot();
        return cartItems;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_poster, container, false);
        navigationView.setBackgroundColor(Color.WHITE);

        // On a mismatch the view is still returned, but every widget field stays null; onResume's
        // quantityText null check covers this case.
        if (!isProductTypeMatching()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return navigationView;
        }

        quantityLayout = navigationView.findViewById(R.id.choose_quantity_layout);
        viewPager = navigationView.findViewById(R.id.pager);
        quantityText = navigationView.findViewById(R.id.choose_quantity);
        quantityLabel = navigationView.findViewById(R.id.choose_quantity_text);

        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        noThanksText = navigationView.findViewById(R.id.txt_nothanks);
        bannerImage = navigationView.findViewById(R.id.image_banner);

        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, bannerImage);

        String bannerUrl = UpsellManager.getInstance().currentUpsell.banner;
        if (!TextUtils.isEmpty(bannerUrl)) {
            // The suffix test is case-sensitive and needs no dot: "a.png" takes the image path,
            // while "a.PNG" goes to the JSON request.
            boolean isBitmap = bannerUrl.endsWith("jpg") || bannerUrl.endsWith("jpeg") || bannerUrl.endsWith("png");
            if (isBitmap) {
                MDResourceHelper.getInstance().loadImage(bannerUrl, bannerImage, new MultiTargetListener(this, 27));
            } else {
                // Anything that is not an image is a JSON banner description.
                ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(bannerUrl), new PosterBannerCallback(this));
            }
        } else {
            // With no banner the pager is built here at once.
            setupPager();
        }
        productOptions = UpsellManager.getInstance().currentUpsell.products;

        if (currentItem != null) {
            // Picks productInfo from the first slot key stored for the last product type. For
            // example, with key "B" and option skus [A, B], B is chosen.
            ProductType lastProduct = UpsellManager.loadLastProductType();
            ArrayList<String> lastProductSlotKeys = currentItem.getSlotKeysByType(lastProduct);
            if (!lastProductSlotKeys.isEmpty()) {
                String slotKey = lastProductSlotKeys.get(0);

                // If no option's sku equals the slot key, productInfo keeps whatever value it
                // already had, or takes the first option when it had none.
                if (productInfo == null) {
                    productInfo = productOptions.get(0);
                }
                for (MDProductFactory.Product product : productOptions) {
                    if (TextUtils.equals(slotKey, product.sku)) {
                        productInfo = product;
                        break;
                    }
                }
            } else {
                productInfo = productOptions.get(0);
            }
        } else {
            productInfo = productOptions.get(0);
        }

        if (currentItem != null) {
            // The item's count moves into the quantity field and is removed from the item;
            // onSaveClicked writes the field's value back under the same sku.
            quantityText.setText(String.valueOf(currentItem.getCount(productInfo.sku)));
            currentItem.removeCount(productInfo.sku);
        }

        // The picker starts from the field's current text, so the field must hold a decimal
        // integer or parseInt throws.
        quantityLayout.setOnClickListener(v -> showQuantityPicker(Integer.parseInt(quantityText.getText().toString()), new app.garlevel.clicks.UpsellListener(this, 0)));

        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // turned back on afterwards.
        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.getPaint().setAntiAlias(true);

        // Only this mode makes the link visible; in other modes it keeps the layout's own
        // visibility.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            noThanksText.setVisibility(View.VISIBLE);
        }
        noThanksText.setOnClickListener(v -> {
            // When the label shows anything other than the no-thanks string, a tap undoes the
            // saved edit instead of leaving the screen.
            if (!account.EnumLabelUtils.textEquals(noThanksText, getString(R.string.TXT_NO_THANKS))) { resetAfterEdit(); return; }
            if (getActivity() instanceof UpsellCallbacks) {
                // With a cart item present the host refreshes; without one it dismisses the
                // upsell.
                if (currentItem != null) ((UpsellCallbacks) getActivity()).onRefresh(); else ((UpsellCallbacks) getActivity()).onDismiss();
            }
        });


        purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(@NonNull View v) {

                // The activity's isVisible flag makes purchase one-shot: it is set true only after
                // onSaveClicked and onHide, and any later tap returns here.
                if (PosterFragment.this.getActivity() instanceof MDBaseUpsellActivity &&
                        ((MDBaseUpsellActivity) PosterFragment.this.getActivity()).isVisible) {
                    return;
                }

                // The save runs before the host is hidden, and the flag is set last, so a tap that
                // arrives mid-sequence still gets through the guard above.
                onSaveClicked();
                if (getActivity() instanceof UpsellCallbacks) {
                    UpsellCallbacks callbacks = (UpsellCallbacks) getActivity();
                    callbacks.onHide();
                }
                if (PosterFragment.this.getActivity() instanceof MDBaseUpsellActivity) {
                    ((MDBaseUpsellActivity) PosterFragment.this.getActivity()).isVisible = true;
                }
            }
        });

        // An empty designButtonName keeps the button text from the layout.
        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }

        return navigationView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The controls are usable only when there is a cart item to edit, and a locked (saved)
        // state overrides this.
        if (!isLocked && quantityText != null) {
            quantityText.setEnabled(currentItem != null);
            quantityLabel.setEnabled(currentItem != null);
            quantityLayout.setEnabled(currentItem != null);
            purchaseButton.setEnabled(currentItem != null);

        }
        // The reset deferred from onUpsellDismissed runs here, once the views are live again.
        if (resetPending) {
            resetAfterEdit();
            resetPending = false;
        }
    }

    @Override
    public final void applyBitmapToTemplate(MDProductFactory.Product product, Bitmap bitmap, ViewGroup container, ViewGroup.LayoutParams containerLayoutParams, ImageTouchView photoView, boolean isTempImage) {
        // For a real photo, a size description is built from the product's width and height
        // strings. For example, "12" and "18" give an area of 216 and rounded sides of 12 and 18.
        // Non-numeric strings throw NumberFormatException.
        if (!isTempImage) {
            float width = Float.parseFloat(product.width);
            float height = Float.parseFloat(product.height);
            int k = (int) (height * width);
            UpsellSizeCatalog.UpsellSizeDescription bigImage = UpsellSizeCatalog.createSizeDescription("PosterSize", k, Math.round(Float.parseFloat(product.width)), Math.round(Float.parseFloat(product.height)), Float.parseFloat(product.width), Float.parseFloat(product.height), 105);
            MDCart.MDCartItem cartItem = currentItem;
            String slotKey = bigImage.sizeName;
            // The target size is the bitmap's pixel size, which the helper fits against the
            // container's layout size.
            MDPhotoEditHelper.ImageSize targetSize = new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight());
            MDPhotoEditHelper photoEditHelper = cartItem.createEditHelper(bigImage.width, bigImage.height, new SizeF(containerLayoutParams.width, containerLayoutParams.height), targetSize);
            if (currentItem != null) {
                MDPhotoEditHelper.MDImageMeta meta = currentItem.getEditInfo(this.productInfo.sku);
                // A stored edit for the selected sku is applied to the helper, then clampToBounds
                // runs, so a restored position is brought back within the helper's bounds.
                if (meta != null) {
                    photoEditHelper.applyMeta(meta);
                    photoEditHelper.clampToBounds();
                }
            }
            setupPhotoSlot(photoView, photoEditHelper, container, containerLayoutParams);
            return;
        } else {
            // The page container is found by a tag made from the current index, for example
            // "select_size_image_container0" for index 0.
            ViewGroup imageContainer = viewPager.findViewWithTag("select_size_image_container" + currentIndex);
            if (null != imageContainer) {
                // The template shape follows the item's orientation: square gives 1*1, landscape
                // gives 2*1, and anything else gives 1*2. With no item the size is null.
                OverlayTemplate template = OverlayTemplate.createUpsellTemplate(null, currentItem != null ? currentItem.isSquare() ? UpsellSizeCatalog.createSizeDescription("1*1", 1, 1, 1, 1f, 1f, 105) : currentItem.isLandscape() ? UpsellSizeCatalog.createSizeDescription("2*1", 2, 2, 1, 2f, 1f, 105) : UpsellSizeCatalog.createSizeDescription("1*2", 2, 1, 2, 1f, 2f, 105) : null, UpsellManager.getInstance().currentUpsell.productType);

                layoutPreviewInGroup(imageContainer, template, topMargin, spacing, viewPager.getCurrentItem());
            }

        }


    }

    @Override
    public final boolean onSaveClicked() {
        MDCart.MDCartItem cartItem = this.currentItem;
        MDProductFactory.Product product = this.productInfo;
        // A count of 0 writes no edit info and leaves the lock unchanged, but the no-thanks state
        // is still refreshed and the listener still registered.
        int count = Integer.parseInt(quantityText.getText().toString());
        if (count > 0) {

            // Only slot 0 is read, because slotLayouts is created with a single entry.
            ImageTouchView photoView = slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
            MDPhotoEditHelper helper = photoView.getMaskHelper();
            // Puts the quantity back under the same sku that onCreateView removed it from,
            // together with the mask helper's edit.
            cartItem.setEditInfoFromHelper(product.sku, count, helper);
            isLocked = true;
            updateControlsEnabled();
        }
        updateNoThanksState();
        UpsellManager.getInstance().listener = this;
        return true;
    }

    @Override
    public final void layoutPreviewInGroup(ViewGroup imageContainer, OverlayTemplate backTemplate, final int margin, int spacing, int position) {
        if (imageContainer == null) {
            return;
        }
        ViewGroup selectSizeTshirtContainer = imageContainer.findViewById(R.id.select_size_box);
        ProgressBar loading_progress = imageContainer.findViewById(R.id.loading);
        FrameLayout bgFrame = selectSizeTshirtContainer.findViewById(R.id.temp_bg_frame);

        int containerWidth = imageContainer.getMeasuredWidth();
        // The height has margin and spacing removed here, while the width has them removed in the
        // next call. Both sides fit in the same reduced box.
        int containerHeight = imageContainer.getMeasuredHeight() - margin * 2 - spacing * 2;
        float scale = ViewUtils.getScaleForFitCenter(containerWidth - margin * 2 - spacing * 2, containerHeight, (int) backTemplate.width, (int) backTemplate.height);
        // The preview is the template scaled, plus spacing on each side. For example, a 500x1000
        // template at scale 1.14 with spacing 10 gives a 590x1160 preview.
        float previewWidth = backTemplate.width * scale + spacing * 2;
        float previewHeight = backTemplate.height * scale + spacing * 2;

        //老代码，直接清除已经存在的photoview
        for (int i = 0; i < bgFrame.getChildCount(); i++) {
            final View child = bgFrame.getChildAt(i);
            // The class must match exactly, so subclasses are left in place, and the break removes
            // at most one view per call.
            if (child.getClass().equals(CustomPhotoView.class)) {
                bgFrame.removeView(child);
                break;
            }
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectSizeTshirtContainer.getLayoutParams();
        params.width = (int) previewWidth;
        params.height = (int) previewHeight;
        selectSizeTshirtContainer.setLayoutParams(params);

        ImageView selectSizeTshirtBg = imageContainer.findViewById(R.id.select_size_tshirt_bg);
        // The box is hidden and the spinner shown while the background loads; the load callback is
        // handed the box, spinner and params.
        selectSizeTshirtContainer.setVisibility(View.GONE);
        loading_progress.setVisibility(View.VISIBLE);

        // The array holds one slot, so position must be 0 or the later writes throw
        // ArrayIndexOutOfBoundsException.
        if (slotLayouts == null) {
            slotLayouts = new LinearLayout[1];
        }

        final MagnetUpsellCallbacks magnetUpsellCallbacks = new MagnetUpsellCallbacks(params, selectSizeTshirtContainer, loading_progress, selectSizeTshirtBg);
        MDResourceHelper.getInstance().loadImage(backTemplate.imageUrl, selectSizeTshirtBg, magnetUpsellCallbacks);

        selectSizeTshirtBg.setScaleType(ImageView.ScaleType.MATRIX);
        // The photo rect is scaled by the same factor as the background so the photo lines up with
        // the template's window. Its offsets are measured from the top-left because of the gravity
        // set below.
        float photoWidth = backTemplate.rect.width() * scale + 0.0F;
        float photoHeight = backTemplate.rect.height() * scale + 0.0F;
        float photoTop = backTemplate.rect.top * scale - 0.0F;
        float photoLeft = backTemplate.rect.left * scale - 0.0F;
        FrameLayout.LayoutParams tshirtPhotoParams = new FrameLayout.LayoutParams((int) photoWidth, (int) photoHeight);
        tshirtPhotoParams.leftMargin = (int) photoLeft;
        tshirtPhotoParams.topMargin = (int) photoTop;
        tshirtPhotoParams.gravity = Gravity.TOP | Gravity.LEFT;

        bgFrame.setVisibility(View.GONE);

        ImageTouchView tShirtAddImage = imageContainer.findViewById(R.id.select_size_tshirt_add_image);
        tShirtAddImage.setVisibility(View.VISIBLE);


        slotLayouts[position] = (LinearLayout) tShirtAddImage.getParent();
        slotLayouts[position].setVisibility(View.VISIBLE);
        slotLayouts[position].setLayoutParams(tshirtPhotoParams);

        // With a cart item the photo slot cannot be tapped; without one it stays enabled so a
        // photo can be picked.
        if (currentItem != null) {
            slotLayouts[position].setEnabled(false);
            View tShirt2AddImage = slotLayouts[position].findViewById(R.id.select_size_tshirt_add_image);
            tShirt2AddImage.setEnabled(false);
        } else {
            slotLayouts[position].setEnabled(true);
            View tShirt2AddImage = slotLayouts[position].findViewById(R.id.select_size_tshirt_add_image);
            tShirt2AddImage.setEnabled(true);
        }

        int k = 0;

        // Only the first page gets either the add-photo click handler or a loaded photo.
        if (position == k) {
            if (currentItem == null) {
                LinearLayout flAdd = (LinearLayout) tShirtAddImage.getParent();
                flAdd.setBackgroundColor(Color.TRANSPARENT);
                tShirtAddImage.setImageResource(R.drawable.pcu_add_photo);

                TextView addText = flAdd.findViewById(R.id.txt_add_image);
                addText.setVisibility(View.INVISIBLE);
                ((TextView) flAdd.findViewById(R.id.txt_add_image)).setText("");

                slotLayouts[k].setEnabled(true);
                // The listener receives the container, the image view and the slot params, so the
                // picked photo can be placed at the same spot.
                View.OnClickListener addImageListener = new PosterPickClickListener(this, imageContainer, tShirtAddImage, tshirtPhotoParams);
                slotLayouts[k].setOnClickListener(addImageListener);

                TextView addImageLabel = imageContainer.findViewById(R.id.txt_add_image);
                addImageLabel.setVisibility(View.VISIBLE);
            } else {

                ProgressBar loadingProgress = imageContainer.findViewById(R.id.loading2);
                loadPhotoIntoSlot(imageContainer, tShirtAddImage, loadingProgress, tshirtPhotoParams, false);
            }
        }
    }

    public final void setupPager() {
        // An index past the end, including any index when the list is empty, falls back to 0
        // before the pager is set.
        if (currentIndex >= cartItems.size()) {
            resetCurrentIndex(0);
        }
        ArrayList photos = new ArrayList<>();

        for (MDCart.MDCartItem cartItem : cartItems) {
            photos.add(cartItem.preview);
        }

        MDBaseUpsellFragment.SelectSizePagerAdapter adapter = this.new SelectSizePagerAdapter(photos);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        // The resource call replaces the color background set just before, so the drawable is what
        // is shown.
        viewPager.setBackgroundColor(0xFF0000);
        viewPager.setBackgroundResource(com.zalrolix.fpuk.R.drawable.empty);
    }

    public final void resetAfterEdit() {
        // Falls back to the manager's current cart item when this fragment has none.
        if (currentItem == null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }

        if (productInfo != null && currentItem != null) {
            // Removing the edit for the selected sku undoes what onSaveClicked stored; it is
            // skipped when either value is null.
            currentItem.removeEditInfo(productInfo.sku);
        }
        isLocked = false;

        updateControlsEnabled();
        updateNoThanksState();
        // Unregisters, so later dismissals no longer set resetPending.
        UpsellManager.getInstance().listener = null;


    }


    public final void updateNoThanksState() {
        // Sums the item's counts over every product option. For example, counts 2 and 0 give 2,
        // which reports true; with no cart item the sum stays 0.
        int needEditCount = 0;
        if (currentItem != null) {
            for (MDProductFactory.Product product : productOptions) {
                needEditCount += currentItem.getCount(product.sku);
            }
        }
        if (needEditCount > 0) {
            hostCallbacks.onUpsellResult(true);
        } else {
            // A zero total also restores the no-thanks label, which makes the link's tap handler
            // leave the screen again.
            noThanksText.setText(R.string.TXT_NO_THANKS);
            hostCallbacks.onUpsellResult(false);
        }
    }

    @Override
    public final void onUpsellDismissed() {
        // Only marks the reset; resetAfterEdit runs in onResume. currentItem is replaced only when
        // the manager has an item.
        resetPending = true;
        if (UpsellManager.getInstance().getCurrentCartItem() != null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }
    }

    @Override
    public final void onUpsellResult(boolean purchased) {
    }

    /**
     * Mirrors isLocked onto the controls and the first photo slot.
     */
    public final void updateControlsEnabled() {
        if (!isLocked) {
            purchaseButton.setEnabled(true);
            quantityText.setEnabled(true);
            quantityLabel.setEnabled(true);
            quantityLayout.setEnabled(true);

            // This throws if layoutPreviewInGroup has not yet filled slotLayouts; the exception is caught
            // so the other controls still change.
            try {
                slotLayouts[0].setEnabled(true);
                View tShirtAddImage = slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
                tShirtAddImage.setEnabled(true);
            } catch (Exception exception) {
                exception.printStackTrace();
            }


        } else {
            purchaseButton.setEnabled(false);
            quantityText.setEnabled(false);
            quantityLabel.setEnabled(false);
            quantityLayout.setEnabled(false);

            try {
                slotLayouts[0].setEnabled(false);
                View tShirtAddImage = slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
                tShirtAddImage.setEnabled(false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }


}
