/*
 * Base screen for the deluxe upsell design steps, which branches on McRibDeluxeFragment,
 * DeluxeSizeFragment and DeluxeDepthFragment. onCreateView binds the views and picks productInfo.
 * It then defers setupPager until a banner request ends or the first layout pass, because page
 * sizing reads measured view sizes. layoutPreviewInGroup and layoutTemplateView scale an overlay
 * template to each page and place the photo slot, and applyBitmapToTemplate fits a picked photo
 * and records customSize and the image meta. onSaveClicked writes the count and meta into the
 * current cart item, disables the controls and listens to UpsellManager until finishSelection
 * runs. State is shared through the PhotoEditState and UpsellManager singletons, which hold the
 * selected sku, image meta, stored quantity and current cart item.
 */
package com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import apiclient.ApiClient;
import apiclient.ApiObserver;
import app.callback.CallbackDispatcher;
import app.core3.AppState;
import app.dispatch2.DelegatingCallback;
import app.display.ScreenUtils;
import text.MessageBuilder;
import util.RectMath;
import solnovik.McMenuTracker;
import overlay.template.OverlayTemplate;
import app.photoedit.PhotoEditState;
import app.tasks.CallbackAdapter;
import app.ui3.DebouncedClickListener;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductItem;
import app.upsell4.ProductType;
import app.upsell4.StrokeWidth;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.util6.ViewUtils;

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
import com.zalrolix.views.PhotoMaskDialog;
import com.zalrolix.views.StaggeredRecyclerViewContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseDesignDeluxeFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback {
    /**
     * Page index that setupPager falls back to when currentIndex no longer points at a cart item.
     */
    public static final int UNSET_INDEX = 0;
    public ImageView bannerImage;
    public Button purchaseButton;
    /**
     * True once a selection is committed, by onSaveClicked or by restoring a shipped canvas item
     * in onCreateView. updateButtonsEnabled and onResume read it, and finishSelection clears it.
     */
    public boolean buttonsDisabled = false;
    public TextView quantityText;
    public TextView quantityLabel;
    public LinearLayout chooseQuantityLayout;
    public LinearLayout itemOverlay;
    public TextView noThanksText;
    /**
     * Products of the current upsell, set in onCreateView. updateQuantityState iterates it
     * whenever a cart item exists, so it must be set before that call.
     */
    public List<MDProductFactory.Product> products;
    /**
     * Set here only by onUpsellDismissed.
     */
    public boolean hasLoadedTemplate = false;
    public LinearLayout recyclerviewContainer;
    /**
     * Null until applyBitmapToTemplate stores the photo's size. While set, it replaces the
     * template size in layoutPreviewInGroup, picks landscape or portrait artwork and decides the
     * upgrade orientation on purchase; a reset sets it back to null.
     */
    public SizeF customSize; // size used for custom size selection by uploaded photo
    /**
     * Created anew on each purchase click that offers an upgrade.
     */
    public PhotoMaskDialog buyMoreDialog;

    public abstract int getLayoutResId();

    public abstract void proceedToCheckout();

    @Override
    public void onUpsellResult(boolean isSelected){};

    public abstract StaggeredRecyclerViewContainer createHeaderView();

    /**
     * Called from onHiddenChanged with the selected sku once the page is visible again; the
     * default does nothing.
     */
    public void onItemSelected(MDProductFactory.Product product) {};

    /** Screen-view tracking of a design step; steps without tracking keep this empty. */
    public void trackView() {}

    public void skipStep() {}

    /**
     * activeImageView must be an ImageTouchView, or the cast throws. The meta goes to
     * PhotoEditState, where commits read it; a photo still loading (the picker has just closed)
     * has no placement yet.
     */
    @Override
    public final void onImageChanged(View activeImageView) {
        // Reads the mask helper from the view that changed.
        ImageTouchView eachImageView = (ImageTouchView) activeImageView;
        // Without a helper, the meta stored earlier stays in place.
        if (eachImageView.getMaskHelper() != null) {
            PhotoEditState.getInstance().imageMeta = eachImageView.getMaskHelper().computeRelativeMeta();
        }
    }

    @Override
    public void onUpsellDismissed() {
        // Adopts the manager's current cart item when there is one and drops this sku's edit info
        // from it. The sku test keeps an empty or null sku from reaching removeEditInfo.
        hasLoadedTemplate = true;
        if(UpsellManager.getInstance().getCurrentCartItem() != null) {
            this.currentItem = UpsellManager.getInstance().getCurrentCartItem();
            if (productInfo != null && !TextUtils.isEmpty(productInfo.sku)) {
                this.currentItem.removeEditInfo(productInfo.sku);
            }
        }
    }

    public final void setupPager() {
        // Clamps the page index when the cart shrank; with 3 items and currentIndex 3, paging
        // restarts at 0.
        if (currentIndex >= cartItems.size()) {
            resetCurrentIndex(UNSET_INDEX);
        }
        ArrayList<String> bitmaps = new ArrayList<>();
        // One page per cart item, each showing that item's preview, in cart order.
        for (int i = 0; i < cartItems.size(); ++i) {
            bitmaps.add(cartItems.get(i).preview);
        }
        MDBaseUpsellFragment.SelectSizePagerAdapter adapter = this.new SelectSizePagerAdapter(bitmaps);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setBackgroundColor(0x00FF0000);
        viewPager.setBackgroundResource(R.drawable.empty);
    }

    @Override
    public final List<MDCart.MDCartItem> getCartItemList() {
        // Replaces cartItems with a fresh cart snapshot on each call; setupPager reads whatever
        // this stored last.
        cartItems = MDCart.getInstance().getItemsSnapshot();
        return cartItems;
    }

    /**
     * Counterpart of onSaveClicked. It clears this sku's edit info, re-enables the controls and
     * stops listening to UpsellManager.
     */
    public final void finishSelection() {
        // Falls back to the manager's item when this fragment holds none, so the edit info is
        // still cleared.
        if(this.currentItem == null) {
            this.currentItem = UpsellManager.getInstance().getCurrentCartItem();
        }

        if(this.currentItem != null) {
            if(productInfo != null) {
                this.currentItem.removeEditInfo(productInfo.sku);
            }
        }
        buttonsDisabled = false;
        updateButtonsEnabled();
        updateQuantityState();
        UpsellManager.getInstance().listener = null; // no need to listen after commit
    }

    /**
     * Each call flips the orientation. With customSize 8 wide and 10 high, the template becomes 10
     * by 8 and customSize is left at width 10 and height 8. A second call flips it back.
     * layoutPreviewInGroup rebuilds the template from the swapped customSize, so the swapped values are
     * what gets laid out.
     */
    public final void refreshSizeTemplate() {
        // Page containers are tagged with the prefix plus their index; index 2 gives
        // "select_size_image_container2". If that page is not built yet, nothing changes,
        // including customSize.
        ViewGroup imageLayout = viewPager.findViewWithTag(
                MessageBuilder.newBuilder("select_size_image_container").append(currentIndex).toString());
        if (imageLayout == null) {
            return;
        }

        if (customSize != null) {
            int templateHeight = (int) customSize.height;
            int templateWidth = (int) customSize.width;
            // Height is passed where layoutPreviewInGroup passes width, so this description
            // already has the rotated shape.
            UpsellSizeCatalog.UpsellSizeDescription size = UpsellSizeCatalog.createSizeDescription(
                    "1*1",
                    templateHeight * templateWidth, // area
                    templateHeight, templateWidth, // size string
                    templateHeight, templateWidth, // bg template size
                    105);

            // swap the orientation of the custom size
            SizeF sizeF = new SizeF(customSize.height, customSize.width);
            customSize.width = sizeF.width;
            customSize.height = sizeF.height;
            OverlayTemplate template = OverlayTemplate.createUpsellTemplate(null, size,
                    UpsellManager.getInstance().currentUpsell.productType);
            // The index passed is the pager's current item, while the lookup above used
            // currentIndex.
            layoutPreviewInGroup(imageLayout, template, topMargin, spacing, viewPager.getCurrentItem());
        }
    }

    @Override
    public void layoutPreviewInGroup(ViewGroup imageContainer, OverlayTemplate template, int topMargin, int spacing, int index) {
        // With customSize set, the template passed in is replaced by a 1*1 description truncated
        // to ints, so 8.6 by 10.2 becomes 8 by 10 with area 80. Without customSize the given
        // template is used unchanged. Either way this is a first load, not a reload.
        if (this.customSize != null) {
            float width = customSize.width;
            float height = customSize.height;
            UpsellSizeCatalog.UpsellSizeDescription size = UpsellSizeCatalog.createSizeDescription(
                    "1*1",
                    (int) width * (int) height, // area
                    (int) width, (int) height, // size string
                    (int) width, (int) height, // bg template size
                    105);
            template = OverlayTemplate.createUpsellTemplate(null, size,
                    UpsellManager.getInstance().currentUpsell.productType);
        }
        layoutTemplateView(imageContainer, template, topMargin, spacing, index, false);

    }

    /**
     * Sizes one page from the template and the container's measured size, so the container must
     * already be measured. productInfo must be set, and it is read for the size check and the
     * background. slotLayouts is created with a single entry here, so index must be 0 unless a
     * larger array was assigned earlier.
     */
    public final void layoutTemplateView(final ViewGroup imageContainer, OverlayTemplate t, int topMargin, int spacing, final int index, boolean reload) {
        if (imageContainer == null) {
            return;
        }
        ViewGroup selectBox = imageContainer.findViewById(R.id.select_size_box);
        final ProgressBar progressBar = imageContainer.findViewById(R.id.loading);
        FrameLayout tempBgFrame = selectBox.findViewById(R.id.temp_bg_frame);

        //
        // Scale up the template
        //
        int imgWidth = imageContainer.getMeasuredWidth();
        // Usable area is the measured size minus topMargin and spacing on both sides; a width of
        // 1000 with topMargin 20 and spacing 10 gives 940.
        int dispWidth = imgWidth - topMargin * 2 - spacing * 2;
        int dispHeight = imageContainer.getMeasuredHeight() - topMargin * 2 - spacing * 2;
        // Scale at which the template fits centered in that area. The device-type boosts below
        // enlarge it, so the template can exceed the usable area.
        float percent = ViewUtils.getScaleForFitCenter(
                dispWidth, dispHeight, (int) t.width, (int) t.height);
        // Boost by device type and step. A fit scale of 0.5 on PHONE_1x2 becomes 0.6 for
        // McRibDeluxeFragment and 0.55 otherwise; on PAD_3x4 only McRibDeluxeFragment is boosted.
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
            if (this instanceof McRibDeluxeFragment) {
                percent *= 1.2f;
            } else {
                percent *= 1.1f;
            }
        } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            if (this instanceof McRibDeluxeFragment) {
                percent *= 1.25f;
            }
        } else {
            if (this instanceof McRibDeluxeFragment) {
                percent *= 1.3f;
            } else {
                percent *= 1.15f;
            }
        }

        // For some sizes, shrink the product image slightly
        float extraPercent = 1f;
        // Sizes are matched as strings: 9 by 12 scales by 0.9 and 12 by 16 by 0.95, and every
        // other size keeps 1. A scale of 0.6 for 9 by 12 becomes 0.54.
        if (productInfo.width.equalsIgnoreCase("9") && productInfo.height.equalsIgnoreCase("12")) {
            extraPercent = 0.9f;
        } else if (productInfo.width.equalsIgnoreCase("12") && productInfo.height.equalsIgnoreCase("16")) {
            extraPercent = 0.95f;
        } else if (productInfo.width.equalsIgnoreCase("18") && productInfo.height.equalsIgnoreCase("24")) {
        }
        percent = percent * extraPercent;

        // Template size in pixels; a 400-wide template at 0.54 becomes 216 wide.
        float tWidth = t.width * percent;
        float tHeight = t.height * percent;

        // remove the last photo captured before
        int bgcount = tempBgFrame.getChildCount();
        // Removes the first child whose class is exactly CustomPhotoView, not a subclass, then
        // stops.
        for (int i = 0; i < bgcount; ++i) {
            View cv = tempBgFrame.getChildAt(i);
            if (cv.getClass().equals(CustomPhotoView.class)) {
                tempBgFrame.removeView(cv);
                break;
            }
        }
        //
        // Setup the background template
        //
        float frameWidth = spacing * 2;
        FrameLayout.LayoutParams selectBoxLP = (FrameLayout.LayoutParams) selectBox.getLayoutParams();
        selectBoxLP.width = (int) (tWidth + frameWidth);
        selectBoxLP.height = (int) (tHeight + frameWidth);
        selectBox.setLayoutParams(selectBoxLP);

        ImageView templateBg = imageContainer.findViewById(R.id.select_size_tshirt_bg);
        // On a first load the box stays hidden behind the spinner until TemplateBackgroundCallback
        // reveals it. A reload leaves visibility as it is, and the callback then does nothing.
        if (!reload) {
            selectBox.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        if (slotLayouts == null) {
            slotLayouts = new LinearLayout[1];
        }

        // Artwork choice: the default background, switched to landscape for a landscape cart item.
        // customSize overrides both, picking landscape only when wider than high, so a square size
        // gets the default background.
        String filley = productInfo.background;

        if (this.currentItem != null) {
            if (this.currentItem.isLandscape()) {
                filley = productInfo.landscape;
            }
        }
        if (customSize != null) {
            if(customSize.width > customSize.height) {
                filley = productInfo.landscape;
            } else {
                filley = productInfo.background;
            }
        }

        MDResourceHelper.getInstance().loadImage(filley, templateBg,
                new BaseDesignDeluxeFragment$TemplateBackgroundCallback(reload, selectBox, progressBar));
        templateBg.setScaleType(ImageView.ScaleType.FIT_CENTER);

        //
        // Setup the movable photo slot
        //
        FrameLayout.LayoutParams slotParam = new FrameLayout.LayoutParams((int) RectMath.scaledWidth(t.rect, percent, 0f), (int) (t.rect.height() * percent + 0f));
        slotParam.leftMargin = (int) (percent * t.rect.left);
        slotParam.topMargin = (int) (percent * t.rect.top);
        slotParam.gravity = Gravity.LEFT | Gravity.TOP;

        tempBgFrame.setVisibility(View.GONE);

        //
        // Setup the add photo area right above the background image
        //
        final ImageTouchView slotView = imageContainer.findViewById(R.id.select_size_tshirt_add_image);
        slotView.setVisibility(View.VISIBLE);
        // Source rect and destination margins are in the same scaled pixels as the slot, with the
        // rect's origin moved to zero.
        slotView.setSrcRect(new RectF(0, 0, t.rect.width() * percent, t.rect.height() * percent));
        float scaledMargins[] = new float[t.margins.length];
        for (int i = 0; i < t.margins.length; ++i) {
            scaledMargins[i] = t.margins[i] * percent;
        }
        slotView.setDstMargins(scaledMargins);

        // The slot view's parent must be a LinearLayout, or this cast throws; it is cached so
        // updateButtonsEnabled can reach it later.
        slotLayouts[index] = (LinearLayout) slotView.getParent();
        slotLayouts[index].setVisibility(View.VISIBLE);
        slotLayouts[index].setLayoutParams(slotParam);

        // The photo slot can only be used before a product is selected
        if (this.currentItem != null) {
            slotLayouts[index].setEnabled(false);
            View eachLayout = slotLayouts[index].findViewById(R.id.select_size_tshirt_add_image);
            eachLayout.setEnabled(false);
        } else {
            slotLayouts[index].setEnabled(true);
            View eachLayout = slotLayouts[index].findViewById(R.id.select_size_tshirt_add_image);
            eachLayout.setEnabled(true);
        }

        // Only the first page gets slot content. Without a cart item it shows the add-photo
        // placeholder, with clicks opening the photo picker. With a cart item it loads the
        // photo, or on reload re-sets the slot without a helper.
        if (index == 0) {
            if (this.currentItem == null) {
                LinearLayout parent = (LinearLayout) slotView.getParent();
                // Placeholder state: light background, add-photo icon, and the caption text
                // cleared and hidden inside the slot.
                parent.setBackgroundColor(0xFFfafafa);
                slotView.setImageResource(R.drawable.pcu_add_photo);
                parent.findViewById(R.id.txt_add_image).setVisibility(View.INVISIBLE);
                ((TextView) parent.findViewById(R.id.txt_add_image)).setText("");

                slotLayouts[0].setEnabled(true);
                // Each layout pass installs a new listener, replacing the old one. The click
                // passes the container, slot view and layout params on to the photo picker.
                slotLayouts[0].setOnClickListener(v -> showPhotoPicker(getActivity(), getPickerMode(), imageContainer, slotView, slotParam));

                // Looks up txt_add_image from the container, which can be a different view from
                // the one the slot's parent found.
                imageContainer.findViewById(R.id.txt_add_image).setVisibility(View.VISIBLE);
            } else {
                if (!reload) {
                    ProgressBar slotProgress = imageContainer.findViewById(R.id.loading2);
                    // The photo loads with its own spinner, loading2, separate from the background
                    // spinner.
                    loadPhotoIntoSlot(imageContainer, slotView, slotProgress, slotParam, false);

                } else {
                    // On reload the slot is set up again with no edit helper instead of loading
                    // the photo.
                    setupPhotoSlot(slotView, null, imageContainer, slotParam);
                }
            }
        }
    }

    /**
     * Mirrors buttonsDisabled onto the purchase button, the quantity views and the photo slot on
     * page 0. The slot part sits in a try so that the other controls still update when slotLayouts
     * is not set up yet, as when onCreateView calls this before any page is laid out.
     */
    public void updateButtonsEnabled() {
        if (!buttonsDisabled) {
            purchaseButton.setEnabled(true);
            quantityText.setEnabled(true);
            quantityLabel.setEnabled(true);
            chooseQuantityLayout.setEnabled(true);
            try {
                slotLayouts[0].setEnabled(true);
                View eachLayout = slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
                eachLayout.setEnabled(true);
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
                View eachLayout = slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
                eachLayout.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshTemplate() {
        ViewGroup imageLayout = viewPager.findViewWithTag(
                MessageBuilder.newBuilder("select_size_image_container").append(currentIndex).toString());
        if (imageLayout == null) {
            return;
        }
        UpsellSizeCatalog.UpsellSizeDescription size = null;
        // The size follows the cart item's shape: square is 1*1, landscape 2*1 and anything else
        // 1*2. With no item, a null size goes to createUpsellTemplate. When customSize is set,
        // layoutPreviewInGroup discards this template anyway.
        if(this.currentItem != null) {
            if (this.currentItem.isSquare()) {
                size = UpsellSizeCatalog.createSizeDescription("1*1", 1, 1,
                        1, 1.0f, 1.0f, 105);
            } else if (this.currentItem.isLandscape()) {
                size = UpsellSizeCatalog.createSizeDescription("2*1", 2, 2,
                        1, 2.0f, 1.0f, 105);
            } else {
                size = UpsellSizeCatalog.createSizeDescription("1*2", 2, 1,
                        2, 1.0f, 2.0f, 105);
            }
        }
        OverlayTemplate template = OverlayTemplate.createUpsellTemplate(null, size,
                UpsellManager.getInstance().currentUpsell.productType);
        layoutPreviewInGroup(imageLayout, template, topMargin, spacing, viewPager.getCurrentItem());
    }

    public void updateQuantityState() {
        // Sums the counts that the current item holds for every product sku; counts of 2 and 0
        // give 2. Without an item the sum stays 0.
        int qty= 0;

        MDCart.MDCartItem currentItem = this.currentItem;
        if(currentItem != null) {
            for(MDProductFactory.Product p : this.products) {
                qty += currentItem.getCount(p.sku);
            }
        }
        if (qty > 0) {
            // add to cart
            noThanksText.setVisibility(View.VISIBLE);
            // The host hears true when anything is counted and false otherwise. It is then told
            // again whether an item exists at all.
            hostCallbacks.onUpsellResult(true);
        } else {
            noThanksText.setText(getString(R.string.TXT_NO_THANKS));
            noThanksText.setVisibility(View.VISIBLE);
            hostCallbacks.onUpsellResult(false);
        }
        hostCallbacks.onUpsellResult(currentItem != null);

        // The no-thanks text always ends hidden, whichever branch ran.
        noThanksText.setVisibility(View.INVISIBLE);
    }

    @Override
    public final boolean onSaveClicked() {
        // Nothing can be saved without a cart item; returning false leaves all state untouched.
        if(this.currentItem == null) {
            return false;
        }

        MDCart cart = MDCart.getInstance();
        // Clears counts on every cart item of the last product type before the new count is
        // written, so counts from earlier commits on those items do not carry over.
        ArrayList<MDCart.MDCartItem> list = cart.getItemsForType(UpsellManager.getInstance().loadLastProductType());
        if(list.size() > 0) {
            for(MDCart.MDCartItem item : list) {
                item.clearCounts();
            }
        }

        // Sync to cart
        final MDCart.MDCartItem targetItem = this.currentItem;
        MDProductFactory.Product product = productInfo;
        PhotoEditState state = PhotoEditState.getInstance();
        String sku = product.sku;
        PhotoEditState.DeluxeState lastQuantity;
        int count;
        // reuse the quantity last stored for this sku
        if (!TextUtils.isEmpty(sku) && (lastQuantity = state.deluxeState) != null
                && sku.equalsIgnoreCase(lastQuantity.selectedName)) {
            // The stored quantity is reused only when its name matches this sku, ignoring case.
            count = state.deluxeState.selectedIndex;
        } else {
            count = 0;
        }
        if (count <= 0) {
            // Falls back to the quantity text when no positive count was stored. A stored 0 with
            // text "2" gives 2, and non-numeric text makes parseInt throw.
            count = Integer.parseInt(this.quantityText.getText().toString());
        }
        if (count > 0) {
            // The meta is refreshed from the slot's current placement right before it is written
            // to the cart item.
            ImageTouchView slotView = slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);
            if (slotView.getMaskHelper() != null) {
                PhotoEditState.getInstance().imageMeta = slotView.getMaskHelper().computeRelativeMeta();
            }
            targetItem.setEditInfo(product.sku, count, PhotoEditState.getInstance().imageMeta);
            if(PhotoEditState.getInstance().imageMeta != null) {
                // customSize is attached to the meta after the first write, and setEditInfo then
                // runs again with the meta carrying that size.
                PhotoEditState.getInstance().imageMeta.size = customSize;
            }
            targetItem.setEditInfo(product.sku, count, PhotoEditState.getInstance().imageMeta);
            PhotoEditState savedState = PhotoEditState.getInstance();
            String savedSku = product.sku;
            if (!TextUtils.isEmpty(savedSku) && count > 0) {
                // deluxeState must exist here because it is written without a null check. The sku
                // and count stored here are what the reuse check above reads on the next commit.
                PhotoEditState.DeluxeState quantity = savedState.deluxeState;
                quantity.selectedName = savedSku;
                quantity.selectedIndex = count;
            }
            // Controls stay disabled from here until finishSelection or a later state change
            // re-enables them.
            this.buttonsDisabled = true;
            updateButtonsEnabled();
        }
        updateQuantityState();
        UpsellManager.getInstance().listener = this; // listen for callback after commit
        return true;
    }

    @Override
    public final MDProductFactory.Product getPrimaryDesignInfo() {
        // The selected sku wins; super supplies the product only when none is selected.
        MDProductFactory.Product current = PhotoEditState.getInstance().selectedSku;
        return current == null ? super.getPrimaryDesignInfo() : current;
    }

    @Override
    public final int getTargetDpi() {
        // Uses the quantity of the first size item of the selected sku. It returns 64 when no sku
        // is selected, the sku has no size items, or that quantity is 0 or less; a quantity of 150
        // returns 150.
        MDProductFactory.Product current = PhotoEditState.getInstance().selectedSku;
        if (current == null) {
            return 64;
        }
        List<ProductItem> sizes = current.getSizeItems();
        ProductItem productItem = sizes.isEmpty() ? null : sizes.get(0);
        if (productItem == null
                || productItem.quantity <= 0) {
            return 64;
        }
        return productItem.quantity;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Runs only when the page becomes visible. selectedSku must be non-null here, since
            // its variant is read.
            MDProductFactory.Product newSelectedSize = PhotoEditState.getInstance().selectedSku;
            productInfo = newSelectedSize;
            if (this instanceof DeluxeSizeFragment && newSelectedSize.variant != StrokeWidth.THIN) {
                // For DeluxeSizeFragment, switch the selection to the thin variant of the same size
                String currentSku = newSelectedSize.sku;
                // The count is read from the item held before this method, which must be non-null
                // in this branch.
                int currentCount = currentItem.getCount(currentSku);
                PhotoEditState state = PhotoEditState.getInstance();
                // The local productInfo shadows the field; the field still holds the newly
                // selected size, so the thin variant is looked up with that size's width and
                // height.
                MDProductFactory.Product productInfo = state.findSku(this.productInfo.width, this.productInfo.height, StrokeWidth.THIN);
                currentItem.removeEditInfo(currentSku);
                // The count is set under the thin product's sku. The switch of selectedSku to the
                // thin product happens below.
                this.currentItem.setSlotCount(currentCount, productInfo.sku);

                PhotoEditState.getInstance().selectedSku = productInfo;
                this.productInfo = PhotoEditState.getInstance().selectedSku;
            }
            // Adopts the manager's item before the template, quantity and buttons refresh, because
            // all three read currentItem.
            this.currentItem = UpsellManager.getInstance().getCurrentCartItem();

            refreshTemplate();

            updateQuantityState();
            updateButtonsEnabled();
            onItemSelected(PhotoEditState.getInstance().selectedSku);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        navigationView = inflater.inflate(getLayoutResId(), container, false);
        navigationView.setBackgroundColor(Color.WHITE);

        // On a product-type mismatch, the activity is finished and the bare view is returned with
        // nothing bound, so later calls that use these views must not run.
        if (!isProductTypeMatching()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return navigationView;
        }
        this.chooseQuantityLayout = navigationView.findViewById(R.id.choose_quantity_layout);
        this.viewPager = navigationView.findViewById(R.id.pager);
        this.quantityText = navigationView.findViewById(R.id.choose_quantity);
        this.quantityLabel = navigationView.findViewById(R.id.choose_quantity_text);

        this.purchaseButton = navigationView.findViewById(R.id.button_purchase);
        this.noThanksText = navigationView.findViewById(R.id.txt_nothanks);
        this.bannerImage = navigationView.findViewById(R.id.image_banner);
        this.recyclerviewContainer = navigationView.findViewById(R.id.LinearLayout_recyclerview_container);
        if (createHeaderView() != null) {
            this.recyclerviewContainer.addView(createHeaderView());
        }

        // currentUpsell supplies the products; McRibDeluxeFragment reads the first one below, so
        // the list must not be empty there.
        this.products = UpsellManager.getInstance().currentUpsell.products;
        MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (this instanceof McRibDeluxeFragment) {
            String url;
            if (fromGarleVel) {
                MDCart cart = MDCart.getInstance();
                ArrayList<MDCart.MDCartItem> shipItems = cart.getItemsForType(ProductType.CANVAS_SHIP);
                ArrayList<MDCart.MDCartItem> list = cart.getItemsForType(ProductType.CANVAS_SHIP);
                if(list.size() > 0) {
                    // Restores a committed shipped canvas: the first CANVAS_SHIP item becomes
                    // current, the count under its first slot key is shown, and the controls lock
                    // as if already saved. That key then serves as the sku to select.
                    UpsellManager.getInstance().setCurrentCartItem(list.get(0));
                    this.currentItem = list.get(0);
                    List<String> keys = this.currentItem.getSlotKeysByType(ProductType.CANVAS_SHIP);
                    String skuInfo = keys.get(0);
                    int qty = this.currentItem.getCount(skuInfo);
                    this.quantityText.setText(String.valueOf(qty));
                    this.buttonsDisabled = true;
                    updateButtonsEnabled();
                    updateQuantityState();
                    url = skuInfo;
                } else {
                    url = UpsellManager.getInstance().pendingUrl;
                }
            } else {
                url = UpsellManager.getInstance().pendingUrl;
            }
            // The first product is the default. A product replaces it only when its sku equals the
            // restored key or pendingUrl exactly, with case counting.
            productInfo = this.products.get(0);
            for (MDProductFactory.Product p : this.products) {
                if(url != null && !url.isEmpty() && url.equals(p.sku)) {
                    productInfo = p;
                    break;
                }
            }

            // Publishes the choice so that getPrimaryDesignInfo, getTargetDpi and onHiddenChanged
            // read the same product.
            PhotoEditState.getInstance().selectedSku = productInfo;

            MDBaseUpsellFragment.initBannerTopMargin(productGroup, this.bannerImage);
            String bannerStr = productGroup.banner;
            if (!TextUtils.isEmpty(bannerStr)) {
                // Banners ending in jpg, jpeg or png load as images. Any other non-empty string is
                // fetched as JSON for a live banner, and an empty banner builds the pager straight
                // away.
                if (bannerStr.endsWith("jpg") || bannerStr.endsWith("jpeg") || bannerStr.endsWith("png")) {
                    MDResourceHelper.getInstance().loadImage(bannerStr, this.bannerImage, new DelegatingCallback(this, 25));
                } else {
                    // The banner is a JSON description for a live banner
                    this.bannerImage.setVisibility(View.GONE);
                    ApiObserver observer = new ApiObserver() {
                        @Override
                        public final void onSuccess(Object result) {
                            JSONObject json = (JSONObject) result;
                            // Both success and failure end in setupPager, so the pages appear
                            // whether or not the banner does. The live banner is added only while
                            // the fragment still has a context and the JSON has a "value" object.
                            // It uses "add_another" when free canvas is enabled and "free"
                            // otherwise, falling back to the whole value.
                            if (getContext() != null) {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                LiveBannerView liveBannerView = new LiveBannerView(getContext());
                                if (json != null) {
                                    JSONObject value = json.optJSONObject("value");
                                    if (value != null) {
                                        JSONObject banner;
                                        if (PhotoEditState.getInstance().freeCanvasEnabled) {
                                            banner = value.optJSONObject("add_another");
                                            if (banner == null) {
                                                banner = value;
                                            }
                                            liveBannerView.setBanner(banner);
                                        } else {
                                            banner = value.optJSONObject("free");
                                            if (banner == null) {
                                                banner = value;
                                            }
                                            liveBannerView.setBanner(banner);
                                        }
                                        liveBannerView.setLayoutParams(params);
                                        ((ViewGroup) BaseDesignDeluxeFragment.this.navigationView).addView(liveBannerView);
                                    }
                                }
                            }
                            setupPager();
                        }

                        @Override
                        public final void onFailure(String message) {
                            setupPager();
                        }

                        @Override
                        public final void onFinish() {
                        }
                    };
                    ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(bannerStr), observer);
                }
            } else {
                setupPager();
            }
        } else if (this instanceof DeluxeSizeFragment || this instanceof DeluxeDepthFragment) {
            // Size and depth steps take the product chosen on an earlier step and show no banner.
            productInfo = PhotoEditState.getInstance().selectedSku;
            this.bannerImage.setVisibility(View.GONE);
            navigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so setupPager runs once, after the first pass
                    // has measured the pages that layoutTemplateView sizes from.
                    navigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setupPager();
                }
            });
        }

        final McRibDeluxeParam deluxeParam = PhotoEditState.getInstance().deluxeParam;
        // For deeplink flows that carry any depth, size, finish or frame option, or free canvas,
        // the quantity picker is hidden and the button reads Continue. A non-empty
        // designButtonName still overrides that text below.
        if(deluxeParam != null
                && (deluxeParam.hasDepth || deluxeParam.hasSize
                || (deluxeParam.hasFinish || deluxeParam.hasFrame || PhotoEditState.getInstance().freeCanvasEnabled))
                && UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().upsellMode)) {
            this.chooseQuantityLayout.setVisibility(View.INVISIBLE);
            this.purchaseButton.setText(R.string.TXT_BUTTON_CONTINUE);
        }

        if (!TextUtils.isEmpty(designButtonName)) {
            this.purchaseButton.setText(designButtonName);
        }
        this.noThanksText.setVisibility(View.INVISIBLE);
        this.purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(@NonNull View v) {
                // reset the McRib flow flag on every add click
                PhotoEditState.getInstance().mcFlowActive = false;
                boolean isLandscape = false;
                // Orientation comes from customSize when set, otherwise from the crop rect of the
                // stored meta, and defaults to portrait. A crop 0.6 wide and 0.4 high is landscape
                // and picks horizontalUpgrade.
                if (customSize != null) {
                    isLandscape = customSize.width > customSize.height;
                } else {
                    MDPhotoEditHelper.MDImageMeta imageMeta = PhotoEditState.getInstance().imageMeta;
                    if (imageMeta != null) {
                        RectF relativeImgRect = imageMeta.cropRect;
                        if (relativeImgRect != null) {
                            isLandscape = relativeImgRect.width() > relativeImgRect.height();
                        }
                    }
                }
                final MDProductFactory.Product.UpgradeSlot upgrade;
                if(isLandscape) {
                     upgrade = productInfo.horizontalUpgrade;
                } else {
                     upgrade = productInfo.verticalUpgrade;
                }
                boolean hasFreePCU = false;
                // An upgrade counts only with both its po text and its target sku non-empty. Even
                // then, the current step decides whether the dialog is offered.
                if (upgrade != null
                        && !TextUtils.isEmpty(upgrade.po)
                        && !TextUtils.isEmpty(upgrade.targetSku)) {
                    // Whether the buy-more dialog is offered depends on the current page
                    if (BaseDesignDeluxeFragment.this instanceof DeluxeDepthFragment) {
                        hasFreePCU = true;
                    }
                    else if (BaseDesignDeluxeFragment.this instanceof DeluxeSizeFragment) {
                        hasFreePCU = PhotoEditState.getInstance().isDeluxeSelected();
                    } else if (BaseDesignDeluxeFragment.this instanceof McRibDeluxeFragment) {
                        hasFreePCU = PhotoEditState.getInstance().isCanvasDeluxe();
                    }
                }
                if (hasFreePCU) {
                    // The dialog shows the upgrade's po text and cannot be cancelled. Without an
                    // offer, the click goes straight to proceedToCheckout.
                    buyMoreDialog = new PhotoMaskDialog(getActivity(), new CallbackDispatcher(6, BaseDesignDeluxeFragment.this, upgrade));
                    buyMoreDialog.message = upgrade.po;
                    buyMoreDialog.setCancelable(false);
                    buyMoreDialog.actionListener = new CallbackAdapter(6, BaseDesignDeluxeFragment.this, upgrade);
                    buyMoreDialog.show();
                    McMenuTracker.trackMcMenuBuyMorePOShow("");
                } else {
                    proceedToCheckout();
                }
            }

        });

        // Sets the initial quantity state and no-thanks visibility once all views are bound.
        this.updateQuantityState();
        return navigationView;
    }

    @Override
    public void onResume() {
        super.onResume();

        MDCart.MDCartItem mdCartItem = UpsellManager.getInstance().getCurrentCartItem();
        // Re-reads the manager's item each time the page resumes. Unless a selection is committed,
        // the controls are enabled only when an item exists, the overlay is dimmed to half alpha
        // without one, and the host is told the same.
        this.currentItem = mdCartItem;
        if (!this.buttonsDisabled) {
            if (this.itemOverlay != null) {
                this.itemOverlay.setAlpha(mdCartItem != null ? 1f : 0.5f);
                this.itemOverlay.setEnabled(this.currentItem != null);
            }
            this.quantityText.setEnabled(this.currentItem != null);
            this.quantityLabel.setEnabled(this.currentItem != null);
            chooseQuantityLayout.setEnabled(this.currentItem != null);
            this.purchaseButton.setEnabled(this.currentItem != null);

            boolean isEnabled = this.currentItem != null;
            hostCallbacks.onUpsellResult(isEnabled);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void applyBitmapToTemplate(MDProductFactory.Product product, Bitmap bitmap, ViewGroup imageContainer,
                                    ViewGroup.LayoutParams params, ImageTouchView slotView, boolean reset) {
        // A reset drops customSize and rebuilds the template from the cart item's shape. Otherwise
        // currentItem must be non-null, because it creates the edit helper.
        if (!reset) {
            if (customSize == null) {
                String sizeName = MDBaseUpsellFragment.DEFAULT_SIZE_NAME;
                // First photo: the size comes from the product's width and height strings; "12"
                // and "16" give area 192 and size 12 by 16. The stored meta is applied and clamped
                // before a new relative meta is saved.
                float width = Float.valueOf(product.width);
                UpsellSizeCatalog.UpsellSizeDescription size = UpsellSizeCatalog.createSizeDescription(sizeName,
                        (int) (Float.valueOf(product.height).floatValue() * width),
                        Math.round(Float.valueOf(product.width).floatValue()),
                        Math.round(Float.valueOf(product.height).floatValue()),
                        Float.valueOf(product.width).floatValue(), Float.valueOf(product.height).floatValue(), 105);
                MDCart.MDCartItem item = this.currentItem;
                String label = size.sizeName;
                MDPhotoEditHelper helper = item.createEditHelper(size.width, size.height,
                        new SizeF(params.width, params.height),
                        new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));
                MDPhotoEditHelper.MDImageMeta imageMeta = PhotoEditState.getInstance().imageMeta;
                if (imageMeta != null) {
                    helper.applyMeta(imageMeta);
                    helper.clampToBounds();
                }
                PhotoEditState.getInstance().imageMeta = helper.computeRelativeMeta();
                // Storing the helper's photo size sends the next photo through the customSize
                // branch.
                customSize = helper.photoSize;
                slotView.photoApplied = true;
                setupPhotoSlot(slotView, helper, imageContainer, params);
            } else {
                String sizeName = MDBaseUpsellFragment.DEFAULT_SIZE_NAME;
                float width = customSize.width;
                // A later photo is sized from customSize: 12.4 by 15.6 gives area 193 and a
                // rounded size of 12 by 16, while the exact floats go along too. customSize itself
                // is not changed here.
                int area = (int) (customSize.height * width);
                int roundedWidth = Math.round(width);
                int roundedHeight = Math.round(customSize.height);
                SizeF currentSize = customSize;
                UpsellSizeCatalog.UpsellSizeDescription size = UpsellSizeCatalog.createSizeDescription(sizeName, area,
                        roundedWidth, roundedHeight, currentSize.width, currentSize.height, 105);
                MDCart.MDCartItem item = this.currentItem;
                String label = size.sizeName;
                MDPhotoEditHelper helper = item.createEditHelperDefault(
                        new SizeF(size.width, size.height),
                        new SizeF(params.width, params.height),
                        new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));
                MDPhotoEditHelper.MDImageMeta imageMeta = PhotoEditState.getInstance().imageMeta;
                if (imageMeta != null) {
                    helper.applyMeta(imageMeta);
                    helper.clampToBounds();
                }
                PhotoEditState.getInstance().imageMeta = helper.computeRelativeMeta();
                slotView.photoApplied = true;
                setupPhotoSlot(slotView, helper, imageContainer, params);
            }
        } else {
            customSize = null;
            refreshTemplate();
        }
    }
}
