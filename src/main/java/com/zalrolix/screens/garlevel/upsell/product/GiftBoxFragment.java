/*
 * Shows a gift-box upsell screen: a banner, a product background and, for the default product, a
 * preview of the customer's photo placed at a fixed spot on that background. onCreateView picks a
 * reference canvas size and photo rectangle by device type and loads the banner. It then calls
 * loadPhotoLayout once the banner is ready, once more for default products, or at once when there
 * is no banner. loadPhotoLayout scales the rectangle from canvas pixels to real screen pixels. Two
 * buttons edit the shared MDCart preview item: purchase sets the gift-box SKU count to one, and
 * the no-thanks text either dismisses or removes the gift box again.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import account.EnumLabelUtils;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.LiveBannerView;

import app.colors.ColorUtils;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.imageloading2.ImageSize;
import app.log.Logger;
import app.upsell4.MDProductFactory;
import app.upsell4.MDProductFactory.Product;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell5.UpsellCallbacks;
import androidx.core.view.ViewCompat;
import apiclient.ApiClient;
import apiclient.ApiObserver;
import app.ui.FragmentTransactions;
import overlay.template.OverlayTemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftBoxFragment extends MDBaseDesignFragment {
    private static final String TAG = "GiftBoxFragment";

    public TextView noThanksText;
    public ImageView selectSizeFrameView;
    public CustomPhotoView photoView;
    /**
     * Width and height of the reference canvas that photoRect and photoCorners are measured in;
     * set by device type in onCreateView and used in loadPhotoLayout as the divisor of the screen
     * scale.
     */
    public int screenWidth;
    public int screenHeight;
    public Rect photoRect;
    public int[] photoCorners;
    /**
     * Photo slot for the 750x1334 reference canvas, in canvas pixels; its width is 441 and its
     * height 294.
     */
    public static final Rect DEFAULT_PHOTO_RECT = new Rect(43, 752, 484, 1046);
    public static final int[] DEFAULT_PHOTO_CORNERS = {0,0,0,0,0,0,0,0};
    public static final Rect PAD_PHOTO_RECT = new Rect(231, 1086, 958, 1570);
    public static final int[] PAD_PHOTO_CORNERS = {0,0,0,0,0,0,0,0};
    public static final Rect PHONE_PHOTO_RECT = new Rect(75, 1634, 920, 2197);
    public static final int[] PHONE_PHOTO_CORNERS = {0,0,0,0,0,0,0,0};
    /**
     * The first product of the current upsell, set in onCreateView before any call to
     * loadPhotoLayout.
     */
    public Product product;
    public Button purchaseButton;

    public GiftBoxFragment() {}

    @Override
    public boolean onSaveClicked() { throw null; }

    @Override
    public void applyBitmapToTemplate(Product product, Bitmap bitmap, ViewGroup backgroundContainer, ViewGroup.LayoutParams bgLayoutParams, ImageTouchView imageTouchView, boolean isPreview) {}

    @Override
    public void layoutPreviewInGroup(ViewGroup holderLayout, OverlayTemplate template, int slotIndex, int templateW, int templateH) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        navigationView = inflater.inflate(R.layout.md_fragment_upsell_giftbox, container, false);
        // When the product type does not match, the activity is finished and the inflated view is
        // returned with no banner, photo or buttons wired.
        if (!isProductTypeMatching()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return navigationView;
        }

        ImageView navigationImage = navigationView.findViewById(R.id.image_navigation);
        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, navigationImage);
        // The last product type is loaded before products.get(0) is read; an empty products list
        // would throw here.
        UpsellManager.getInstance().loadLastProductType();
        product = UpsellManager.getInstance().currentUpsell.products.get(0);

        selectSizeFrameView = navigationView.findViewById(R.id.select_size_photo_frame);
        // Picks the reference canvas and its slot geometry: 1536x2048 for PAD_3x4, 1440x2960 for
        // PHONE_1x2, and 750x1334 for every other type.
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            this.screenWidth = 1536;
            this.screenHeight = 2048;
            this.photoRect = PAD_PHOTO_RECT;
            this.photoCorners = PAD_PHOTO_CORNERS;
        } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
            this.screenWidth = 1440;
            this.screenHeight = 2960;
            this.photoRect = PHONE_PHOTO_RECT;
            this.photoCorners = PHONE_PHOTO_CORNERS;
        } else {
            this.screenWidth = 750;
            this.screenHeight = 1334;
            this.photoRect = DEFAULT_PHOTO_RECT;
            this.photoCorners = DEFAULT_PHOTO_CORNERS;
        }
        // Final copies so the background load below can size its request to the chosen canvas.
        final int W = screenWidth;
        final int H = screenHeight;
        String previewImageUrl = UpsellManager.getInstance().currentUpsell.banner;
        if (!TextUtils.isEmpty(previewImageUrl)) {
            // A banner URL ending in jpg, jpeg or png is loaded as an image; any other URL is
            // fetched as JSON describing a live banner.
            if (previewImageUrl.endsWith("jpg") || previewImageUrl.endsWith("jpeg") || previewImageUrl.endsWith("png")) {
                MDResourceHelper.getInstance().loadImage(previewImageUrl, navigationImage, new MDResourceHelper.ImageLoadCallback() {
                    @Override
                    public void onImageResult(String url, View imageView, Bitmap bitmap) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        if (bitmap != null) {
                            layoutParams.width = ScreenUtils.getScreenWidth(getActivity());
                            // Keeps the bitmap's aspect ratio at full screen width; for example, a
                            // 750x300 banner on a 1080-pixel-wide screen gets height 1080*300/750
                            // = 432. If the bitmap is null, the existing layout params are kept.
                            layoutParams.height =  ScreenUtils.getScreenWidth(getActivity())*bitmap.getHeight()/bitmap.getWidth();
                        }
                        imageView.setLayoutParams(layoutParams);
                        ((ImageView) imageView).setScaleType(ImageView.ScaleType.FIT_XY);
                        // The photo is laid out only after the banner has been sized, whichever
                        // branch loaded it.
                        GiftBoxFragment.this.loadPhotoLayout();
                    }
                });
            }
            else {
                ApiStores apiStores = ApiClient.getService(ApiStores.class);
                ApiClient.request(apiStores.getJSONFromUrl(previewImageUrl), new ApiObserver() {
                    @Override
                    public void onFailure(String message) {
                        // A failed banner request still lays out the photo, so the screen is not
                        // left without it.
                        loadPhotoLayout();
                    }

                    @Override
                    public void onSuccess(Object bean) {
                        JSONObject jsonObject = (JSONObject) bean;
                        if (getContext() != null) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            LiveBannerView liveBannerView = new LiveBannerView(getContext());
                            // A live banner is added only when the JSON has a "value" object;
                            // setupLiveBanner is given View.GONE together with the static banner
                            // image.
                            if (jsonObject != null) {
                                JSONObject jsonValue = jsonObject.optJSONObject("value");
                                if (jsonValue != null) {
                                    FragmentTransactions.setupLiveBanner(navigationImage, View.GONE, liveBannerView, jsonValue, layoutParams);
                                    ((RelativeLayout) navigationView.findViewById(R.id.banner_layout)).addView(liveBannerView);
                                }
                            }
                        }
                        loadPhotoLayout();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        } else {
            loadPhotoLayout();
        }

        // The product background is requested at the reference-canvas size with placeholder -1,
        // then stretched to screen width with its own aspect ratio, like the banner.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(product.background, new ImageSize(W, H), selectSizeFrameView, -1, new MDResourceHelper.ImageLoadCallback() {
            @Override
            public void onImageResult(String url, View view, Bitmap bitmap) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectSizeFrameView.getLayoutParams();
                if (bitmap != null && getActivity() != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(getActivity());
                    layoutParams.height = layoutParams.width*bitmap.getHeight()/bitmap.getWidth();
                }
                selectSizeFrameView.setLayoutParams(layoutParams);
                selectSizeFrameView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });
        // For a default product the photo is laid out here as well as after the banner loads, so
        // loadPhotoLayout can run twice; each run re-reads the cart and re-applies the same
        // layout.
        if (product.isDefault) {
            loadPhotoLayout();
        }

        //No thanks text
        noThanksText = navigationView.findViewById(R.id.txt_nothanks);
        // A text colour is applied only when noThanksColor is non-empty; otherwise the layout's
        // colour stays.
        if (product.noThanksColor != null && !TextUtils.isEmpty(product.noThanksColor)) {
            noThanksText.setTextColor(ColorUtils.colorWithHexString(product.noThanksColor));
        }
        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.getPaint().setAntiAlias(true);
        noThanksText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label works as a toggle: while it reads TXT_NO_THANKS a tap dismisses the
                // upsell, and with any other label a tap undoes the gift-box purchase.
                String compareString = getString(R.string.TXT_NO_THANKS);
                if (EnumLabelUtils.textEquals(noThanksText, compareString)) {
                    if (getActivity() instanceof UpsellCallbacks) {
                        ((UpsellCallbacks) getActivity()).onDismiss();
                    }
                } else {
                    //Remove Giftbox in preview item
                    MDCart cart = MDCart.getInstance();
                    if (cart.previewItem != null) {
                        // Only the first gift-box SKU found in the preview item is removed; the
                        // loop stops after one removal.
                        for (String skuKey : cart.previewItem.getSlotKeys()) {
                            if (MDProductFactory.getInstance().isGiftbox(skuKey)) {
                                cart.previewItem.removeCount(skuKey);
                                break;
                            }
                        }
                    }

                    if (fromGarleVel) {
                        cartItems = MDCart.getInstance().cartItems;
                        // The cart is checked for at least one item and for currentIndex being in
                        // range; if either fails, the method logs and returns before touching the
                        // buttons or host.
                        if (cartItems.size() < 1 || currentIndex >= cartItems.size()) {
                            Logger.e(TAG, "updateFrameButtons--->error! out of range!");
                            return;
                        }
                        boolean isAdded = false;
                        ProductType currentType = UpsellManager.getInstance().currentUpsell.productType;
                        // Any cart item that still has slot keys of the current upsell's product
                        // type counts as added. The purchase button is then disabled and the host
                        // is told true. Otherwise the label returns to "no thanks", purchase is
                        // re-enabled and the host is told false.
                        for (final MDCart.MDCartItem item : cartItems) {
                            List<String> keys = item.getSlotKeysByType(currentType);
                            if (keys.size() > 0) {
                                isAdded = true;
                                break;
                            }
                        }
                        if (isAdded) {
                            purchaseButton.setEnabled(false);
                            hostCallbacks.onUpsellResult(true);
                        }
                        else {
                            noThanksText.setText(R.string.TXT_NO_THANKS);
                            purchaseButton.setEnabled(true);
                            hostCallbacks.onUpsellResult(false);
                        }
                    }
                }
            }
        });

        //Purchase button
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Purchase only acts when the activity implements UpsellCallbacks; otherwise the
                // tap does nothing.
                if (getActivity() instanceof UpsellCallbacks) {
                    //Add Giftbox to preview item
                    MDCart cart = MDCart.getInstance();
                    String sku = product.sku;
                    // Without a preview item, the first cart item not marked justForUpsell becomes
                    // the preview item; if every item is upsell-only, or the list is null, none is
                    // set.
                    if (cart.previewItem == null) {
                        MDProductFactory.ProductGroup config = UpsellManager.getInstance().currentUpsell;
                        List<MDCart.MDCartItem> cartItems = cart.cartItems;
                        if (cartItems != null) {
                            for (int i = 0; i < cartItems.size(); i++) {
                                MDCart.MDCartItem item = cartItems.get(i);
                                if (!item.justForUpsell) {
                                    cart.previewItem = item;
                                    break;
                                }
                            }
                        }
                    }
                    MDCart.MDCartItem previewItem = cart.previewItem;
                    if (previewItem != null) {
                        // The gift-box SKU count is set to exactly one rather than incremented, so
                        // repeated taps do not add more boxes.
                        previewItem.setSlotCount(1, sku);
                        UpsellManager.getInstance().setCurrentCartItem(previewItem);
                    }

                    ((UpsellCallbacks) getActivity()).onHide();
                }
            }
        });
        // designButtonName overrides the layout's button label only when it is non-empty.
        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }
        if (!TextUtils.isEmpty(product.buttonColor)) {
            int nBackColor = ColorUtils.colorWithHexString(product.buttonColor);
            // The background tint is set from the product's hex colour, which replaces the
            // button's colour while keeping its drawable shape.
            ViewCompat.setBackgroundTintList(purchaseButton, ColorStateList.valueOf(nBackColor));
        }
        return navigationView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the status bar is hidden again after returning from another
        // screen.
        ScreenUtils.hideStatusBar(getContext());
    }

    public void loadPhotoLayout() {
        // Only a default product, or a missing product, gets a photo preview; other products
        // return before any view or cart access.
        if (product != null && !product.isDefault) return;
        photoView = navigationView.findViewById(R.id.image_photo);
        MDCart cart = MDCart.getInstance();
        List<MDCart.MDCartItem> cartItems = cart.cartItems;
        // The first cart item is the fallback choice; an empty cart throws here.
        MDCart.MDCartItem finalCartItem = cartItems.get(0);
        // Choosing the item to show: the first landscape item with 4x6 meta wins at once.
        // Otherwise a portrait item with 4x6 meta replaces the current choice only while that
        // choice is not portrait. Example: for [A landscape, no meta; B portrait with meta; C
        // landscape with meta], A starts. B replaces A, and C then wins and ends the loop.
        for (MDCart.MDCartItem tempItem : cartItems) {
            if (tempItem.isLandscape() && tempItem.getMetaForSlot("4x6") != null) {
                finalCartItem = tempItem;
                break;
            } else {
                try {
                    if (finalCartItem.isPortrait() || !tempItem.isPortrait() || tempItem.getMetaForSlot("4x6") == null) {
                        continue;
                    }
                    finalCartItem = tempItem;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        final MDCart.MDCartItem selected = finalCartItem;
        // The preview is decoded at most 800x800, and its own width and height are passed to the
        // edit helper as the image size.
        MDResourceHelper.getInstance().loadBitmap(finalCartItem.preview, new ImageSize(800, 800), new MDResourceHelper.ImageLoadCallback() {
            @Override
            public void onImageResult(String url, View view, Bitmap bitmap) {
                // Without a bitmap the photo view keeps its layout-file size and shows nothing
                // new.
                if (bitmap == null) return;
                // Canvas-to-screen scale. Example: the 750-wide canvas on a 1500-pixel screen
                // gives 2.0, so DEFAULT_PHOTO_RECT becomes margins 86 and 1504 with size 882x588.
                float bgSizeScale = (1.0f * ScreenUtils.getScreenWidth(getActivity()))/ (1.0f * screenWidth);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoView.getLayoutParams();
                layoutParams.leftMargin = (int) (photoRect.left * bgSizeScale);
                layoutParams.topMargin = (int) (photoRect.top * bgSizeScale);
                layoutParams.width = (int) (photoRect.width() * bgSizeScale);
                layoutParams.height = (int) (photoRect.height() * bgSizeScale);
                photoView.setLayoutParams(layoutParams);

                float[] scaledPhotoCorners = new float[photoCorners.length];
                for (int i = 0; i < photoCorners.length; i++) {
                    scaledPhotoCorners[i] = photoCorners[i] * bgSizeScale;
                }
                product.getSizeLabel();
                SizeF boundsSize;
                // Portrait items get swapped bounds because their image is turned a quarter turn
                // below, so the helper fits it to the slot's rotated shape.
                if (selected.isPortrait()) {
                    boundsSize = new SizeF(layoutParams.height, layoutParams.width);
                }
                else {
                    boundsSize = new SizeF(layoutParams.width, layoutParams.height);
                }
                RectF initialVisibleRect = new RectF(0, 0, 0, 0);
                MDPhotoEditHelper.ImageSize imageSize = new MDPhotoEditHelper.ImageSize(
                        bitmap.getWidth(), bitmap.getHeight());
                // The helper works with a 4:6 aspect ratio and an empty initial visible rectangle;
                // the saved 4x6 crop, when present, then sets the placement and is clamped to the
                // bounds.
                TShirtPhotoEditHelper photoHelper = new TShirtPhotoEditHelper(4.0f, 6.0f, boundsSize, initialVisibleRect, imageSize);
                MDPhotoEditHelper.MDImageMeta imageMeta = selected.getMetaForSlot("4x6");
                if (imageMeta != null) {
                    photoHelper.applyMeta(imageMeta);
                    photoHelper.clampToBounds();
                }
                // The view gets its own size as the drawing rectangle and the corner values scaled
                // by the same factor as the slot.
                photoView.setPhoto(photoHelper, bitmap, new RectF(0, 0, layoutParams.width, layoutParams.height), scaledPhotoCorners);

                // Portrait photos are rotated a quarter turn to fit the landscape slot
                if (selected.isPortrait()) {
                    MDPhotoEditHelper.MDImageMeta oldImageMeta = photoHelper.imageMeta;
                    MDPhotoEditHelper.MDImageMeta newMeta = new MDPhotoEditHelper.MDImageMeta(oldImageMeta);
                    Matrix old_matrix = photoHelper.buildMatrix(newMeta);
                    Matrix new_matrix = new Matrix(old_matrix);
                    // Rotating by -90 degrees about the origin maps a point (x, y) to (y, -x);
                    // translating by the view height then gives (y, height - x), which brings the
                    // rotated image back into the visible area.
                    new_matrix.postRotate((float) Math.toDegrees(-Math.PI/2), 0, 0);
                    new_matrix.postTranslate(0, layoutParams.height);
                    // This runs after setPhoto, so the rotated matrix is the last one set on the
                    // view.
                    photoView.setImageMatrix(new_matrix);
                }
            }
        });
    }
}
