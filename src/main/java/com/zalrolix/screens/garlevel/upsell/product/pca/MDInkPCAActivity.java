/*
 * Shows a full-screen upsell offer for the current upsell group, with the customer's pending cart
 * photos placed into framed slots next to a background image loaded from the server. onCreate
 * reads the group's first product, loads the banner and background, creates one CustomPhotoView
 * per product photo rect, and starts one image load per pending cart item. placeCartPhoto then
 * sizes, crops and filters a loaded photo into its slot. It reads the photoViews, photoRects and
 * photoMargins fields, so onCreate must have filled them first. Slot geometry is given in
 * reference-size pixels and scaled by the ratio of screen width to referenceWidth. For the two
 * email-and-PO product types, openStore replaces the base store flow with a dialog the user cannot
 * cancel and an email request.
 */
package com.zalrolix.screens.garlevel.upsell.product.pca;

import app.log.AnalyticsEvents;
import app.callbacks.CapturingCallback;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageSize;
import app.photo.InkPcaCloseListener;
import app.photo.InkPcaImageLoadingListener;
import app.toggle.EventTracker;
import app.ui.FragmentTransactions;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.LiveBannerView;
import com.zalrolix.views.PhotoMaskDialog;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MDInkPCAActivity extends MDBasePCUActivity {

    /**
     * Reference canvas in which product photo rects and margins are expressed, and the size the
     * background is requested at. The static block below replaces the 750 x 1334 default on two
     * device types.
     */
    public static float referenceWidth = 750.f;
    public static float referenceHeight = 1334.f;

    /**
     * One view per product photo rect, indexed the same way as photoRects and photoMargins.
     */
    public CustomPhotoView[] photoViews;
    /**
     * onCreate replaces this with the product's rect count, so 4 only holds until then.
     */
    public int photoCount = 4;

    public ImageView fullScreenImage;
    public Rect[] photoRects = null;
    public int[][] photoMargins = null;
    public ImageView navigationImage;
    public DisplayOptions imageLoader;
    /**
     * Created on the first openStore for the email types and reused afterwards, so repeated
     * presses show one dialog rather than several.
     */
    public PhotoMaskDialog poDialog;

    static {
        // Screen type and size to render image from server
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            referenceWidth = 1536.f;
            referenceHeight = 2048.f;
        } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
            referenceWidth = 1440.f;
            referenceHeight = 3200.f;
        }
    }

    @Override
    public final void openStore(final MDProductFactory.Product product) {
        // For the two ink email-and-PO types, nothing goes to the store. A dialog shows the
        // group's "po" text and the server is asked to send an email. Any other type falls through
        // to the base class.
        final MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (productGroup.productType == ProductType.INK_EMAIL_AND_PO
                || productGroup.productType == ProductType.DRAWER_INK_EMAIL_AND_PO) {
            final MDProductFactory.ProductGroup currentUpsell = UpsellManager.getInstance().currentUpsell;
            // With closeVisible false and setCancelable(false), the dialog hides its close control
            // and ignores the back key.
            if (poDialog == null) {
                poDialog = new PhotoMaskDialog(this, new InkPcaCloseListener(this));
                poDialog.closeVisible = false;
                poDialog.message = currentUpsell.pcuInfo.optString("po");
                poDialog.setCancelable(false);
            }
            // The view event is tracked only when the dialog goes from hidden to shown, not on
            // every press.
            if (!poDialog.isShowing()) {
                poDialog.show();
                EventTracker.trackEvent("view_inkcards_pca_md_po", null);
            }

            Map<String, Object> params = new HashMap<>();
            // Fails fast when no upsell mode is set
            UpsellManager.getInstance().upsellMode.ordinal();
            // The session key is added only when it is non-empty, while the type label is always
            // sent. The response and any error are both ignored, so the dialog stays up whether or
            // not the request succeeds.
            if (!TextUtils.isEmpty(AppState.getSessionKey())) {
                params.put("login_hash", AppState.getSessionKey());
            }
            params.put("type", productGroup.productType.label);
            ApiClient.getService(FPApiStores.class).sendPcaEmail(
                            params)
                    .subscribe(response -> {
                    }, throwable -> {
                    });
        } else {
            super.openStore(product);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_upsell_ink_pca);

        final MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        // With no current group, or a null first product, the screen backs out at once and skips
        // all of the setup below, including the SEEN report.
        if (productGroup == null) {
            handleBack(true);
            return;
        }
        final MDProductFactory.Product product = productGroup.products.get(0);
        if (product == null) {
            handleBack(true);
            return;
        }

        fullScreenImage = findViewById(R.id.image_full_screen);
        navigationImage = findViewById(R.id.image_navigation);
        SizeF screenSize = ScreenUtils.getRealScreenSize(AppState.getApplication());
        String url = UpsellManager.getInstance().currentUpsell.banner;
        // An empty banner URL shows no banner. A URL ending in jpg, jpeg or png is loaded straight
        // into navigationImage. Any other URL is fetched as JSON and, when it holds a "value"
        // object, becomes a LiveBannerView appended to banner_layout.
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
                MDResourceHelper.getInstance().loadImage(url, navigationImage,
                        new CapturingCallback(this, productGroup, screenSize));
            } else {
                apiclient.ApiClient.request(apiclient.ApiClient.getService(ApiStores.class).getJSONFromUrl(url),
                        new ApiObserver() {

                            @Override
                            public final void onSuccess(Object result) {
                                JSONObject object = (JSONObject) result;
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                LiveBannerView liveBannerView = new LiveBannerView(MDInkPCAActivity.this);
                                if (object != null) {
                                    JSONObject jsonObject = object.optJSONObject("value");
                                    if (jsonObject != null) {
                                        ImageView placeHolder = navigationImage;
                                        boolean visibility = false;
                                        // visibility is fixed to false here, so the placeholder
                                        // image is always passed View.GONE.
                                        FragmentTransactions.setupLiveBanner(placeHolder, visibility ? View.VISIBLE : View.GONE, liveBannerView, jsonObject,
                                                params);
                                        ((ViewGroup) findViewById(R.id.banner_layout)).addView(liveBannerView);
                                    }
                                }
                            }

                            // A failed banner request leaves the screen without a banner and
                            // changes nothing else.
                            @Override
                            public final void onFailure(String message) {
                            }

                            @Override
                            public final void onFinish() {
                            }
                        });
            }
        }
        // The background is requested at the reference size, for example 1536 x 2048 on a 3:4
        // tablet. The bitmap is set only when it is non-null with a positive width and height.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(product.background,
                new ImageSize((int) referenceWidth, (int) referenceHeight), fullScreenImage, -1,
                new MDResourceHelper.ImageLoadCallback() {
                    @Override
                    public final void onImageResult(String url, View view, Bitmap img) {
                        if ((img != null) && (img.getWidth() > 0) && (img.getHeight() > 0)) {
                            fullScreenImage.setImageBitmap(img);
                        }
                    }
                });
        Button personalizeButton = findViewById(R.id.button_personalize);
        TextView noThanksLink = findViewById(R.id.txt_nothanks);
        setupButton(product, personalizeButton);
        setupNoThanksLink(product, noThanksLink);

        // photoRects decides the slot count. placeCartPhoto reads photoCornerOffsets by the same
        // slot index, so it needs at least as many rows as there are rects.
        photoMargins = product.photoCornerOffsets;
        photoRects = product.photoRects;
        photoCount = photoRects.length;
        photoViews = new CustomPhotoView[photoCount];

        FrameLayout frameLayout = findViewById(R.id.frame_layout);
        for (int i = 0; i < photoCount; i++) {
            photoViews[i] = new CustomPhotoView(this);
            frameLayout.addView(photoViews[i]);
        }
        // Runs after the photo views are added, so within its parent the background image is moved
        // above any views already there.
        fullScreenImage.bringToFront();

        // Options used for the cart preview loads below: 16-bit RGB_565 pixels, downsampling, no
        // cache, fade-in and progressive decode.
        DisplayOptions.Builder imageOptions = new DisplayOptions.Builder();
        imageOptions.loadingResId = R.drawable.ic_empty;
        imageOptions.errorResId = R.drawable.ic_error;
        imageOptions.downsampling = true;
        imageOptions.skipCache = true;
        imageOptions.fadeIn = true;
        imageOptions.progressiveDecode = true;
        imageOptions.pixelFormat = Bitmap.Config.RGB_565;
        imageOptions.priority = 3;

        imageLoader = new DisplayOptions(imageOptions);

        final ArrayList<MDCart.MDCartItem> pendingMdCartItem = MDCart.getInstance().pendingItems;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationImage.getLayoutParams();
        params.topMargin = (int) (ScreenUtils.getScreenHeight(this) * 0 / referenceHeight);
        navigationImage.setLayoutParams(params);

        // At most photoCount previews load. With 6 pending items and 4 rects, only items 0 to 3
        // load; with 2 items, slots 2 and 3 stay empty. Each load asks for 512 x 512, passes no
        // target view, and gives its index to the listener.
        for (int i = 0; i < pendingMdCartItem.size() && i < photoCount; i++) {
            MDResourceHelper.getInstance().loadIntoView(null, imageLoader,
                    new InkPcaImageLoadingListener(this, pendingMdCartItem, i),
                    new ImageSize(512, 512), pendingMdCartItem.get(i).preview);
        }
        // Reports the SEEN choice for the group's type only after all setup above has run.
        postChoice(UpsellManager.getInstance().currentUpsell.productType, "SEEN");
    }


    @Override
    public final void onResume() {
        super.onResume();
        // The status bar is hidden on every resume, not only when the activity is created.
        ScreenUtils.hideStatusBar(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The displayed event is sent with the first product's SKU only when both the group and
        // the product exist. onStop reports hidden on every stop either way.
        MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (productGroup != null) {
            MDProductFactory.Product product = productGroup.products.get(0);
            if (product != null) {
                AnalyticsEvents.PCADisplayed("Ink Cards", product.sku);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        AnalyticsEvents.PCAHidden();
    }

    /**
     * Left empty without calling super, so the back key neither finishes this activity nor runs
     * the base class handling.
     */
    @Override
    public final void onBackPressed() {
    }

    // Lays out the photo slot i and fills it with the cropped, filtered cart photo
    public static void placeCartPhoto(MDInkPCAActivity activity, Bitmap photo, int i, MDCart.MDCartItem pendingItem) {
        // The ratio of screen width to reference width scales every rect and margin. For example,
        // a 1080 px wide screen with the 750 default gives 1.44, so a rect at left 100 and width
        // 300 lands at 144 with width 432.
        float screenRatio = ScreenUtils.getScreenWidth(activity) / referenceWidth;
        // The view's existing FrameLayout params are edited in place. The cast holds only because
        // onCreate already added the view to frame_layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.photoViews[i].getLayoutParams();
        params.leftMargin = (int) ((activity.photoRects[i].left) * screenRatio);
        params.topMargin = (int) ((activity.photoRects[i].top) * screenRatio);
        params.width = (int) ((activity.photoRects[i].width()) * screenRatio);
        params.height = (int) ((activity.photoRects[i].height()) * screenRatio);
        activity.photoViews[i].setLayoutParams(params);

        // Corner offsets are scaled by the same ratio as the rect, so the margins match the slot
        // at any screen width.
        float[] margin = new float[activity.photoMargins[i].length];
        for (int j = 0; j < activity.photoMargins[i].length; j++) {
            margin[j] = activity.photoMargins[i][j] * screenRatio;
        }
        // The edit helper is built for a slot-sized area and the photo's real size. Its filter
        // effect is then replaced by the one in the item's first count key meta, when there is
        // one.
        MDPhotoEditHelper photoEditHelper = pendingItem.createEditHelperDefault(
                new SizeF(params.width, params.height),
                new SizeF(params.width, params.height),
                new MDPhotoEditHelper.ImageSize(photo.getWidth(), photo.getHeight()));

        List<String> countKeys = pendingItem.getCountKeys();
        if (countKeys.size() > 0) {
            MDPhotoEditHelper.MDImageMeta origMeta = pendingItem.getPhotoMeta(countKeys.get(0));
            if (origMeta != null) {
                photoEditHelper.imageMeta.filterEffect = origMeta.filterEffect;
            }
        }

        MDPhotoEditHelper.MDImageMeta photoMeta = photoEditHelper.imageMeta;
        Matrix m = photoEditHelper.buildMatrix(photoMeta);

        Matrix fixMatrix = new Matrix(m);
        // The crop covers what the slot shows at the meta's zoom, starting at the absolute offset
        // divided by zoom. For example, a 400 x 300 slot with zoom 2 and offsetX -60 gives width
        // 200, height 150 and left 30. On a 220-wide photo, 200 + 30 exceeds 220, so the width is
        // cut to 190.
        int cropWidth = (int) (((float) params.width) / photoMeta.zoom);
        int cropHeight = (int) (((float) params.height) / photoMeta.zoom);
        int cropLeft = (int) Math.abs(photoMeta.offsetX / photoMeta.zoom);
        int cropTop = (int) Math.abs(photoMeta.offsetY / photoMeta.zoom);
        // An origin at or past the photo's edge resets to 0 before the widths are clipped, which
        // keeps origin plus size within the photo.
        cropLeft = cropLeft >= photo.getWidth() ? 0 : cropLeft;
        cropTop = cropTop >= photo.getHeight() ? 0 : cropTop;

        if (cropWidth + cropLeft > photo.getWidth()) {
            cropWidth = photo.getWidth() - cropLeft;
        }

        if (cropHeight + cropTop > photo.getHeight()) {
            cropHeight = photo.getHeight() - cropTop;
        }

        if (cropLeft > photo.getWidth())
            cropLeft = 0;
        if (cropTop > photo.getHeight())
            cropTop = 0;

        // The helper's matrix is applied to the cropped region with filtering on, so the result's
        // size follows the matrix as well as the crop.
        Bitmap copyBitmap = Bitmap.createBitmap(photo, cropLeft, cropTop, cropWidth,
                cropHeight, fixMatrix, true);

        // The cropped bitmap is drawn over a white fill in a mutable ARGB_8888 copy, which turns
        // any transparent pixels white. If any step throws, the cropped bitmap is shown unchanged.
        try {
            Bitmap newBitmap = copyBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(copyBitmap, 0, 0, null);

            copyBitmap = newBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.photoViews[i].setImageBitmap(copyBitmap);

        // Filter 1 swaps in a grayscale drawable and filter 2 a sepia one, while any other value
        // leaves the photo as is. Both read the drawable just set, so they must run after
        // setImageBitmap.
        int filterType = photoMeta.filterEffect;
        if (filterType == 1) {
            BitmapDrawable filterBitmap = MDPhotoEditHelper.grayBitmap(activity.getResources(),
                    (BitmapDrawable) activity.photoViews[i].getDrawable());
            activity.photoViews[i].setImageDrawable(filterBitmap);
        } else if (filterType == 2) {
            BitmapDrawable filterBitmap = MDPhotoEditHelper.sepiaBitmap(
                    activity.photoViews[i].getResources(),
                    (BitmapDrawable) activity.photoViews[i].getDrawable());
            activity.photoViews[i].setImageDrawable(filterBitmap);
        }
        // The source rect spans the whole slot in view pixels, and the destination margins are the
        // corner offsets scaled above.
        activity.photoViews[i].setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode.FRAME_MODE);
        activity.photoViews[i].setSrcRect(new RectF(0, 0, params.width, params.height));
        activity.photoViews[i].setDstMargins(margin);
    }
}
