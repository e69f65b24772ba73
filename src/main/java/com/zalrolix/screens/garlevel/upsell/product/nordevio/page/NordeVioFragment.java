/*
 * Lets the customer put one photo on a phone grip, pick a quantity, and then order the grip or
 * decline it. onCreateView takes the design's template id from the current upsell's first product
 * when none is set, wires the buttons and loads the banner. With no banner, updatePopImages waits
 * for the content area's size, and updateNordeVioLayout then builds a QuadaVik with a full-size
 * overlay slot and one centred photo slot. The NordeVioCache item for templateId is the shared
 * state: its cart items decide whether Purchase is enabled, onSaveClicked copies the quantity and
 * photo crop onto them and into the cart, and checkExit clears the grip's options when the item
 * has none.
 */
package com.zalrolix.screens.garlevel.upsell.product.nordevio.page;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

import app.garlevel.clicks.UpsellListener;
import app.garlevel.clicks.ViewClickDispatcher;
import app.journal.ui.UpsellClickListener;
import app.photo.ImageCallbackHandler;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import nordevio.NordeVioCache;
import nordevio.NordeVioRepository;
import nordevio.OverlayInfo;
import overlay.template.OverlayTemplate;

import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioItem;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioPhoto;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.quadavik.QuadaVik;

/**
 * Designer of a phone grip (NordeVio): the customer's photo on the grip, the quantity, and buttons
 * to order it or decline.
 */
public class NordeVioFragment extends MDBaseDesignFragment {
    public static final int DEFAULT_INDEX = 0;
    /** The grip's one photo slot. */
    public static final String PHOTO_SLOT = "photo_0";

    /**
     * Main-thread handler. loadBanner posts the layout pass through it, and release removes
     * anything still queued, so no queued pass runs after release.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * SKU of the grip design, taken from the current upsell's first product. It is also the key
     * for this grip's item in NordeVioCache and for its overlay in NordeVioRepository.
     */
    public String templateId;
    public RelativeLayout bannerLayout;
    public ImageView bannerImage;
    public FrameLayout contentLayout;
    public QuadaVik nordeVioView;
    public View chooseQuantityLayout;
    /**
     * Its tag holds the chosen quantity as an Integer; onSaveClicked uses 1 when the tag is
     * anything else.
     */
    public TextView quantityText;
    public Button purchaseButton;
    public TextView noThanksText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_nordevio, container, false);
        bannerLayout = navigationView.findViewById(R.id.banner_layout);
        bannerImage = navigationView.findViewById(R.id.image_banner);
        contentLayout = navigationView.findViewById(R.id.layout_content);
        chooseQuantityLayout = navigationView.findViewById(R.id.choose_quantity_layout);
        quantityText = navigationView.findViewById(R.id.choose_quantity);
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        noThanksText = navigationView.findViewById(R.id.txt_nothanks);
        nordeVioView = new QuadaVik(requireContext());

        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;
        // Only runs while templateId is unset, so a later onCreateView keeps the design already
        // chosen. With no group or no products, neither field is set here, and onSaveClicked
        // returns false while productInfo is null.
        if (templateId == null && group != null && !group.products.isEmpty()) {
            productInfo = group.products.get(0);
            templateId = productInfo.sku;
        }
        NordeVioItem item = NordeVioCache.getInstance().getOrCreateItem(templateId);
        // Math.max keeps the shown quantity at 1 or more, so an item whose stored quantity is 0 or
        // below starts at 1.
        new ImageCallbackHandler(this, 0).onCountAndSizeSelected(Math.max(item.quantity, 1), null);
        chooseQuantityLayout.setOnClickListener(new UpsellClickListener(this, 4));
        purchaseButton.setOnClickListener(v -> applySelection());
        // ORs the underline into the existing flags, so the text's other paint flags are kept.
        noThanksText.setPaintFlags(noThanksText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.setOnClickListener(new ViewClickDispatcher(this, 10));
        loadBanner();
        return navigationView;
    }

    public final void loadBanner() {
        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;
        String url = group != null ? group.banner : null;
        // TextUtils.isEmpty covers both a missing group and a group without a banner URL. The
        // banner is then hidden, and the grip is laid out on a later main-loop pass, after this
        // view has been returned.
        if (TextUtils.isEmpty(url)) {
            bannerLayout.setVisibility(View.GONE);
            handler.post(this::updatePopImages);
            return;
        }
        MDBaseUpsellFragment.initBannerTopMargin(group, bannerImage);
        MDResourceHelper.getInstance().loadImage(url, bannerImage, new UpsellListener(this, 13));
    }

    /** Lays the grip out again once the content area has its size. */
    public final void updatePopImages() {
        contentLayout.post(() -> updateNordeVioLayout(contentLayout.getWidth(), contentLayout.getHeight()));
    }

    /** The grip with its photo, as large as fits: the product image and a round photo in its middle. */
    public final void updateNordeVioLayout(int width, int height) {
        // Skips the pass while the fragment is detached or the area has no width yet. A height of
        // 0 or less falls back to a square as wide as the area.
        if (getContext() == null || width <= 0) {
            return;
        }
        // Example: for a 1080 x 900 area, size is 900. The grip fills 900 x 900, and the photo
        // slot is 540 wide, 180 in from the left and from the top.
        int size = height > 0 ? Math.min(width, height) : width;
        NordeVioItem item = NordeVioCache.getInstance().getOrCreateItem(templateId);
        HashMap<String, QuadaVik.SlotViewParams> params = new HashMap<>();
        QuadaVik.SlotViewParams overlay = new QuadaVik.SlotViewParams();
        overlay.width = size;
        overlay.height = size;
        overlay.position.set(size, size);
        // the shop's picture of the grip over the photo: its design's overlay
        OverlayInfo shopOverlay = NordeVioRepository.getInstance().overlays.get(templateId);
        overlay.imageUrl = shopOverlay != null ? shopOverlay.url : null;
        // One params object serves the overlay, its layout and the sample slot, so all three cover
        // the full square.
        params.put("overlay", overlay);
        params.put("overlay_layout", overlay);
        params.put("sample", overlay);
        QuadaVik.SlotViewParams photo = new QuadaVik.SlotViewParams();
        photo.width = size * 3 / 5;
        photo.height = photo.width;
        photo.left = (size - photo.width) / 2;
        photo.top = (size - photo.height) / 2;
        photo.position.set(photo.width, photo.height);
        // the photo fills its own slot (without it the whole grip is mapped onto the slot)
        photo.bounds = new RectF(0, 0, photo.width, photo.height);
        NordeVioPhoto nordeVioPhoto = item.findPhoto(PHOTO_SLOT);
        // The newest cart item, the last in the list, supplies the photo. If the item has no cart
        // items, or no photo record for the slot, the slot is left empty for the picker.
        MDCart.MDCartItem cartItem = item.cartItems.isEmpty() ? null : item.cartItems.get(item.cartItems.size() - 1);
        if (nordeVioPhoto != null && cartItem != null) {
            photo.imageUrl = cartItem.uri;
            photo.imageName = cartItem.itemId;
            photo.imageMeta = nordeVioPhoto.editMeta;
        }
        params.put(PHOTO_SLOT, photo);
        ArrayList<String> photoKeys = new ArrayList<>();
        photoKeys.add(PHOTO_SLOT);
        // This method runs again on every resize and preview pass. Removing nordeVioView from
        // contentLayout lets it be added again, since Android rejects adding a view that still has
        // a parent, and clearing nordeVioView drops the previous slots.
        contentLayout.removeAllViews();
        nordeVioView.removeAllViews();
        contentLayout.addView(nordeVioView, new FrameLayout.LayoutParams(size, size));
        nordeVioView.initSlots(getContext(), params, new ArrayList<>(photoKeys), new ArrayList<String>(), photoKeys,
                new ArrayList<String>(), new QuadaVik.PcuFlags(true, true, false, false), new GripViewListener());
        // Purchase stays disabled until the item holds at least one cart item.
        purchaseButton.setEnabled(!item.cartItems.isEmpty());
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the picker, the grip can be ordered once its photo is in
        purchaseButton.setEnabled(!NordeVioCache.getInstance().getOrCreateItem(templateId).cartItems.isEmpty());
    }

    /** Orders the grip and goes on. */
    public final void applySelection() {
        if (onSaveClicked() && getActivity() instanceof MDUpsellActivity) {
            ((MDUpsellActivity) getActivity()).onHide();
        }
    }

    /** No thanks, or back: a designed grip asks first, else the grip is dropped. */
    public final void checkExit() {
        // With no cart items, the grip's options are removed from the cart and the upsell flow
        // ends. Otherwise the activity is only asked to refresh.
        if (NordeVioCache.getInstance().getOrCreateItem(templateId).cartItems.isEmpty()) {
            MDCart.getInstance().clearOptionsOfType(ProductType.NORDEVIO);
            if (getActivity() instanceof MDUpsellActivity) {
                ((MDUpsellActivity) getActivity()).onUpsellDone();
            }
        } else if (getActivity() instanceof MDUpsellActivity) {
            ((MDUpsellActivity) getActivity()).onRefresh();
        }
    }

    @Override
    public boolean onSaveClicked() {
        NordeVioItem item = NordeVioCache.getInstance().getOrCreateItem(templateId);
        // Saving is refused without a cart item or without product info; applySelection then
        // leaves the page open.
        if (item.cartItems.isEmpty() || productInfo == null) {
            return false;
        }
        Object tag = quantityText.getTag();
        item.quantity = tag instanceof Integer ? (Integer) tag : 1;
        NordeVioPhoto photo = item.findPhoto(PHOTO_SLOT);
        // Every cart item gets the product SKU, the quantity and the slot's crop (null when there
        // is no photo record), and is added to the cart through addItemIfAbsent.
        for (MDCart.MDCartItem cartItem : item.cartItems) {
            cartItem.setEditInfo(productInfo.sku, item.quantity, photo != null ? photo.editMeta : null);
            MDCart.getInstance().addItemIfAbsent(cartItem);
        }
        NordeVioCache.getInstance().dirty = true;
        savePreviewBitmap();
        return true;
    }

    @Override
    public void layoutPreviewInGroup(ViewGroup parent, OverlayTemplate overlayTemplate, int id, int previewWidth, int previewHeight) {
        // A preview pass of the given size reuses the normal layout, so the preview and the page
        // draw the grip the same way.
        updateNordeVioLayout(previewWidth, previewHeight);
    }

    @Override
    public void applyBitmapToTemplate(MDProductFactory.Product designInfo, Bitmap bitmap, ViewGroup slotLayout,
                                      ViewGroup.LayoutParams layoutParams, ImageTouchView imageView, boolean hideProgress) {
        // Enables Purchase as soon as a bitmap has been applied to the design.
        purchaseButton.setEnabled(true);
    }

    @Override
    public void release() {
        super.release();
        handler.removeCallbacksAndMessages(null);
    }

    /** A tap on the photo slot opens the picker; an edited photo keeps its crop. */
    public final class GripViewListener implements QuadaVik.QuadaVikListener {
        @Override
        public void onOverlayLoaded(QuadaVik view) {
            // Taps reach the slots only once the overlay image has loaded.
            view.touchEnabled = true;
        }

        @Override
        public void onSlotSelected(QuadaVik view, String slotName) {
            // Opens the picker in single-choice mode without duplicates, for the tapped slot of
            // this design.
            showPhotoPickerForLayout(requireActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE,
                    nordeVioView, templateId, slotName, null);
        }

        @Override
        public void onPcuReady(QuadaVik view) {
        }

        @Override
        public void onLayoutReady(QuadaVik view) {
        }

        @Override
        public void onPhotoSlotEdit(QuadaVik view, String slotName, MDPhotoEditHelper editHelper) {
            // Stores the crop, relative to the slot, on the slot's photo record, where
            // onSaveClicked and the next layout pass read it. With no record, the edit is not
            // kept.
            NordeVioPhoto photo = NordeVioCache.getInstance().getOrCreateItem(templateId).findPhoto(slotName);
            if (photo != null) {
                photo.editMeta = new MDPhotoEditHelper.MDImageMeta(editHelper.computeRelativeMeta());
            }
        }

        @Override
        public void onTextSlotTapped(QuadaVik view, String slotName) {
        }
    }
}
