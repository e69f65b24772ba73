package com.zalrolix.screens.garlevel.upsell.product.drarino.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import apiclient.ApiClient;
import app.background.BackgroundManager;
import app.core3.AppPreferences;
import app.cart.drarino.DrariNoManager;
import app.drarino.callbacks.DrariNoBannerCallback;
import app.drarino.callbacks.DrariNoRunnable;
import app.drarino.callbacks.HideViewClickListener;
import app.garlevel.clicks.MultiEventHandler;
import app.garlevel.clicks.UpsellListener;
import app.garlevel.clicks.ViewClickDispatcher;
import app.template2.PhotoSlot;
import app.template2.TemplateLayout;
import app.ui.widgets.SwitchClickListener;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import app.upsell5.UpsellCallbacks;
import app.journal.ui.UpsellClickListener;
import app.garlevel.seriespcu.ActionClickListener;
import overlay.template.OverlayTemplate;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.edit.PhotoEditHelperBase;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.product.drarino.model.DrariNoItem;
import com.zalrolix.screens.garlevel.upsell.product.drarino.model.DrariNoPhoto;
import com.zalrolix.screens.garlevel.upsell.product.drarino.view.DrariNoView;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.SizeAndCountPickerDialog;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.QuadaVik;

/**
 * Designer of the photo bundle (school photos): one photo printed in every size of the bundle
 * sheet, with a glossy or matte finish, an optional background behind the person, and a quantity.
 */
public class DrariNoFragment extends MDBaseDesignFragment {
    public static final int SLOT_INDEX_NONE = -1;

    /** Gets the photo picked for the bundle. */
    public interface PhotoSelectListener {
        void onPhotoSelected(Photo photo, Album album, WDFaceResult faceResult, String slotName);
    }

    /** The photo as picked and as shown, and the slot the customer is editing. */
    public static final class PhotoResult {
        public Photo originalPhoto;
        public Photo selectedPhoto;
        public String selectedSlot = TemplateLayout.slotIdForSize("8x10");
        public String errorMessage;
    }

    /** What the bundle is printed with: the photo, its cut-out and whether a background is set. */
    public static final class BundleItem {
        public Photo photo;
        public String cutout;
        public boolean hasBackground;
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public RelativeLayout bannerLayout;
    public ImageView bannerImage;
    public FrameLayout contentLayout;
    public DrariNoView drariNoView;
    public View glossyLayout;
    public View matteLayout;
    public View chooseQuantityLayout;
    public TextView quantityText;
    public View backgroundButton;
    public View newBadge;
    public View gifTipView;
    public Button purchaseButton;
    public TextView noThanksText;
    public SelectBackgroundSheetFragment backgroundSheet;

    public final PhotoResult photoResult = new PhotoResult();
    public final BundleItem bundleItem = new BundleItem();
    public final TemplateLayout templateLayout = new TemplateLayout();
    public int quantity = 1;
    public boolean isMatte = false;
    public String backgroundImage = "";
    public boolean backgroundAddedOrRemoved = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_drarino, container, false);
        bannerLayout = navigationView.findViewById(R.id.banner_layout);
        bannerImage = navigationView.findViewById(R.id.image_banner);
        contentLayout = navigationView.findViewById(R.id.layout_content);
        glossyLayout = navigationView.findViewById(R.id.layout_glossy);
        matteLayout = navigationView.findViewById(R.id.layout_matte);
        chooseQuantityLayout = navigationView.findViewById(R.id.choose_quantity_layout);
        quantityText = navigationView.findViewById(R.id.choose_quantity);
        backgroundButton = navigationView.findViewById(R.id.layout_background);
        newBadge = navigationView.findViewById(R.id.iv_new_badge);
        gifTipView = navigationView.findViewById(R.id.iv_gif_tip);
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        noThanksText = navigationView.findViewById(R.id.txt_nothanks);
        drariNoView = new DrariNoView(requireActivity());
        // the deal's sheet: the sku and price it is ordered at
        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;
        productInfo = group != null ? group.getFirstProduct() : null;

        glossyLayout.setOnClickListener(new UpsellClickListener(this, 2));
        // 3 selects the matte finish.
        matteLayout.setOnClickListener(new ActionClickListener(this, 3));
        chooseQuantityLayout.setOnClickListener(v -> {
            SizeAndCountPickerDialog dialog = new SizeAndCountPickerDialog();
            dialog.listener = new MultiEventHandler(this, 2);
            Bundle args = new Bundle();
            args.putInt("count", quantity);
            args.putString("type", "count");
            dialog.setArguments(args);
            dialog.title = getString(R.string.TXT_UPSELL_QUANTITY);
            dialog.show(getParentFragmentManager(), "SizeAndCountPickerDialog");
        });
        backgroundButton.setOnClickListener(new SwitchClickListener(this, 6));
        gifTipView.setOnClickListener(new HideViewClickListener(this));
        // Add to your order: the host saves the design (onSaveClicked) into the deals cart and goes
        // on to checkout, as its toolbar's Done does.
        purchaseButton.setOnClickListener(v -> {
            if (getActivity() instanceof UpsellCallbacks) {
                ((UpsellCallbacks) getActivity()).onHide();
            }
        });
        noThanksText.setOnClickListener(v -> checkExit());
        updateQuantityText();
        refreshNewBadge();
        loadBanner();
        return navigationView;
    }

    public final void loadBanner() {
        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;
        if (group == null || TextUtils.isEmpty(group.banner)) {
            bannerLayout.setVisibility(View.GONE);
            handler.post(new DrariNoRunnable(this, 0));
            return;
        }
        MDBaseUpsellFragment.initBannerTopMargin(group, bannerImage);
        String url = group.banner;
        if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
            MDResourceHelper.getInstance().loadImage(url, bannerImage, new UpsellListener(this, 12));
        } else {
            ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(url), new DrariNoBannerCallback(this));
        }
    }

    /** Builds the bundle sheet at the size of the content area, with the bundle's photo in every slot. */
    public final void buildDrariNoLayout(int width, int height) {
        if (getContext() == null || width <= 0) {
            return;
        }
        int size = height > 0 ? Math.min(width, height) : width;
        DrariNoItem item = DrariNoManager.getInstance().getDefaultItem();
        DrariNoPhoto photo = item.photos.isEmpty() ? null : item.photos.get(0);
        MDCart.MDCartItem cartItem = item.cartItems.isEmpty() ? null : item.cartItems.get(0);
        boolean landscape = photo != null && photo.photoWidth > photo.photoHeight;
        ArrayList<PhotoSlot> slots = templateLayout.getSlots(landscape ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT);

        HashMap<String, QuadaVik.SlotViewParams> params = new HashMap<>();
        QuadaVik.SlotViewParams sheet = new QuadaVik.SlotViewParams();
        sheet.width = size;
        sheet.height = size;
        sheet.position.set(size, size);
        params.put("overlay", sheet);
        params.put("overlay_layout", sheet);
        params.put("mask_layer", sheet);
        // with a background chosen, the slots show the photo's cut-out on the background's colour
        String backgroundColor = TextUtils.isEmpty(bundleItem.cutout) ? null : backgroundColor();
        ArrayList<String> photoKeys = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            PhotoSlot slot = slots.get(i);
            QuadaVik.SlotViewParams p = new QuadaVik.SlotViewParams();
            p.slotIndex = i;
            p.left = (int) (slot.normX * size);
            p.top = (int) (slot.normY * size);
            p.width = (int) (slot.normWidth * size);
            p.height = (int) (slot.normHeight * size);
            p.position.set(p.width, p.height);
            // the photo fills its own slot: the slot's rectangle is what the photo view maps onto
            // the slot (without it, the whole sheet is mapped onto each slot)
            p.bounds = new RectF(0, 0, p.width, p.height);
            float scale = (float) size / templateLayout.designWidth;
            for (int k = 0; k < 8 && k < slot.offsets.length; k++) {
                p.corners[k] = slot.offsets[k] * scale;
            }
            p.selectable = TextUtils.equals(slot.id, photoResult.selectedSlot);
            if (cartItem != null) {
                p.imageUrl = backgroundColor != null ? bundleItem.cutout : cartItem.uri;
                p.hintText = backgroundColor;
                p.imageName = cartItem.itemId;
                p.imageMeta = photo != null ? photo.imageMeta : null;
            }
            params.put(slot.id, p);
            photoKeys.add(slot.id);
        }
        contentLayout.removeAllViews();
        drariNoView.removeAllViews();
        drariNoView.photoViews.clear();
        contentLayout.addView(drariNoView, new FrameLayout.LayoutParams(size, size));
        drariNoView.touchEnabled = true;
        drariNoView.initPhotoSlots(getContext(), params, photoKeys, new ArrayList<String>(),
                new QuadaVik.PcuFlags(true, true, false, false), new BundleViewListener());
        updatePurchaseState();
    }

    /** Opens the photo picker for the bundle's photo. */
    public final void pickPhoto() {
        showPhotoPickerForPcu(requireActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE, false,
                drariNoView, DrariNoManager.getInstance().getDefaultItem().templateId, photoResult.selectedSlot,
                new BundlePhotoListener());
    }

    /** Shows a photo on the sheet without ordering it yet. */
    public final void applyPhoto(Photo photo) {
        if (photo == null) {
            return;
        }
        bundleItem.photo = photo;
        for (String slotId : drariNoView.getPhotoSlotIds()) {
            QuadaVik.SlotViewParams p = drariNoView.getViewParams(slotId);
            if (p != null) {
                p.imageUrl = photo.path;
                drariNoView.updatePhotoView(slotId, p, null);
            }
        }
    }

    /** The picked photo becomes the bundle's photo in the cart. */
    public final void finishPhotoSelection() {
        Photo photo = photoResult.selectedPhoto;
        if (photo == null) {
            return;
        }
        if (photo != photoResult.originalPhoto) {
            // the shop's cut-out of the picked photo (PhotoSelectCallback), shown on the chosen background
            bundleItem.cutout = photo.path;
            showBackgroundPreview();
            return;
        }
        bundleItem.cutout = null;
        // the picker's listener (GalnoVioPickerListener) has put the photo in the cart as the
        // current item before telling this fragment
        MDCart.MDCartItem cartItem = UpsellManager.getInstance().getCurrentCartItem();
        // a photo replaced in its slot leaves the cart with it (addOrReplacePhoto)
        DrariNoItem item = DrariNoManager.getInstance().getDefaultItem();
        DrariNoPhoto drariNoPhoto = new DrariNoPhoto();
        drariNoPhoto.photoId = cartItem.itemId;
        drariNoPhoto.slot = photoResult.selectedSlot;
        drariNoPhoto.photoWidth = photo.width;
        drariNoPhoto.photoHeight = photo.height;
        item.addOrReplacePhoto(drariNoPhoto);
        item.cartItems.clear();
        item.cartItems.add(cartItem);
        bundleItem.photo = photo;
        currentItem = cartItem;
        handler.post(new DrariNoRunnable(this, 0));
    }

    /** A background is about to replace the one shown. */
    public final void onBackgroundChanging() {
        backgroundAddedOrRemoved = false;
    }

    /** The chosen background's colour, or null without one. */
    private String backgroundColor() {
        for (MDProductFactory.Product.BackgroundItem background : BackgroundManager.getInstance().getBackgroundInfoList()) {
            if (TextUtils.equals(background.backgroundId, backgroundImage) && !TextUtils.isEmpty(background.color)) {
                return background.color;
            }
        }
        return null;
    }

    /** Shows the cut-out photo on the chosen background, or the plain photo without one. */
    public final void showBackgroundPreview() {
        handler.post(new DrariNoRunnable(this, 0));
    }

    public final void updateBackgroundPreview() {
        showBackgroundPreview();
    }

    /** The "new" badge on the background button shows until the background sheet was opened once. */
    public final void refreshNewBadge() {
        newBadge.setVisibility(AppPreferences.instance().getBoolean("school_photos_has_show_new", false) ? View.GONE : View.VISIBLE);
    }

    public final void updateQuantityText() {
        quantityText.setText(String.format(Locale.getDefault(), "%s%d", getString(R.string.TXT_QTY_POP), quantity));
    }

    /** Add to your order and the toolbar's Done work once the sheet has its photo. */
    private void updatePurchaseState() {
        boolean ready = !DrariNoManager.getInstance().getDefaultItem().cartItems.isEmpty();
        purchaseButton.setEnabled(ready);
        if (hostCallbacks != null) {
            hostCallbacks.onUpsellResult(ready);
        }
    }

    /** No thanks, or back: a bundle with a photo asks first. */
    public final void checkExit() {
        if (DrariNoManager.getInstance().getDefaultItem().cartItems.isEmpty()) {
            if (hostCallbacks != null) {
                hostCallbacks.onUpsellDismissed();
            }
        } else if (getActivity() instanceof com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity) {
            ((com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity) getActivity()).onRefresh();
        }
    }

    /**
     * Orders the bundle: its photo, under the sheet's sku, in the chosen quantity, finish and
     * background, with the photo's crop (what the cart sends for a bundle, MDCart.appendItemJson).
     */
    @Override
    public boolean onSaveClicked() {
        DrariNoItem item = DrariNoManager.getInstance().getDefaultItem();
        if (item.cartItems.isEmpty() || productInfo == null) {
            return false;
        }
        String sku = productInfo.sku;
        DrariNoPhoto photo = item.photos.isEmpty() ? null : item.photos.get(0);
        MDPhotoEditHelper.MDImageMeta meta = photo != null && photo.imageMeta != null ? photo.imageMeta
                : new MDPhotoEditHelper.MDImageMeta();
        for (MDCart.MDCartItem cartItem : item.cartItems) {
            cartItem.setEditInfo(sku, quantity, meta);
            cartItem.quantities.put(sku, quantity);
            cartItem.setFinish(sku, isMatte ? "MATTE" : "GLOSSY");
            cartItem.backgroundIds.put(sku, backgroundImage);
            cartItem.setPhotoMeta(sku, meta);
            MDCart.getInstance().addItemIfAbsent(cartItem);
        }
        // the cart's picture of the design: the sheet (the layout has no pager for savePreviewBitmap)
        MDCart.getInstance().savePreviewBitmap(captureViewBitmap(contentLayout, null));
        return true;
    }

    /**
     * The slot editor's result (request 1001): Replace asks the picker for the slot's photo; otherwise the photo's
     * edit, drawn in every slot and ordered with it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data.getBooleanExtra("onReplacePhoto", false)) {
            photoResult.selectedSlot = data.getStringExtra("slot_name");
            pickPhoto();
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            PhotoEditHelperBase.ImageMeta meta = data.getParcelableExtra("photoeditinfo");
            DrariNoPhoto photo = DrariNoManager.getInstance().getDefaultItem().findPhotoBySlot(data.getStringExtra("slot_name"));
            photo.imageMeta = MDPhotoEditHelper.convertEditInfo(meta);
            handler.post(new DrariNoRunnable(this, 0));
        }
    }

    @Override
    public void layoutPreviewInGroup(ViewGroup parent, OverlayTemplate overlayTemplate, int id, int previewWidth, int previewHeight) {
        buildDrariNoLayout(previewWidth, previewHeight);
    }

    @Override
    public void applyBitmapToTemplate(MDProductFactory.Product designInfo, Bitmap bitmap, ViewGroup slotLayout,
                                      ViewGroup.LayoutParams layoutParams, ImageTouchView imageView, boolean hideProgress) {
        updatePurchaseState();
    }

    @Override
    public void release() {
        super.release();
        handler.removeCallbacksAndMessages(null);
    }

    /** Taps on the sheet open the picker, and a tap on its photo the slot editor; an edited photo keeps its crop. */
    public final class BundleViewListener implements QuadaVik.QuadaVikListener {
        @Override
        public void onOverlayLoaded(QuadaVik view) {
        }

        @Override
        public void onSlotSelected(QuadaVik view, String slotName) {
            if (DrariNoManager.getInstance().getDefaultItem().cartItems.isEmpty()) {
                // an empty slot asks for the photo
                photoResult.selectedSlot = slotName;
                pickPhoto();
                return;
            }
            new ViewClickDispatcher(DrariNoFragment.this, 9).onClick(view);
        }

        @Override
        public void onPcuReady(QuadaVik view) {
        }

        @Override
        public void onLayoutReady(QuadaVik view) {
            updatePurchaseState();
        }

        @Override
        public void onPhotoSlotEdit(QuadaVik view, String slotName, MDPhotoEditHelper editHelper) {
            DrariNoItem item = DrariNoManager.getInstance().getDefaultItem();
            DrariNoPhoto photo = item.findPhotoBySlot(slotName);
            if (photo != null) {
                photo.imageMeta = new MDPhotoEditHelper.MDImageMeta(editHelper.computeRelativeMeta());
            }
        }

        @Override
        public void onTextSlotTapped(QuadaVik view, String slotName) {
            photoResult.selectedSlot = slotName;
            pickPhoto();
        }
    }

    /** The picked photo, as it loads into the sheet. */
    public final class BundlePhotoListener implements PhotoSelectListener, PCUPhotoView.PhotoLoadListener {
        @Override
        public void onPhotoSelected(Photo photo, Album album, WDFaceResult faceResult, String slotName) {
            photoResult.originalPhoto = photo;
            photoResult.selectedPhoto = photo;
            finishPhotoSelection();
        }

        @Override
        public void onPhotoSet(PCUPhotoView view) {
            updatePurchaseState();
        }

        @Override
        public void onLoadFailed(PCUPhotoView view) {
        }

        @Override
        public void onLoadStarted(PCUPhotoView view) {
        }
    }
}
