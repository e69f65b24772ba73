/*
 * Shows a gift upsell sheet: a full-screen background with the customer's pending cart photos
 * placed into slots that the current product defines. Slot rectangles and corner margins are given
 * on a fixed design canvas, which is picked once per device type, and are scaled by screen width
 * over design width. onCreate builds one CustomPhotoView per slot and loads the background. Only
 * after a usable background bitmap arrives does it size the banner and start one thumbnail load
 * per pending item. fillPhotoSlot crops, filters and frames a bitmap into slot n. onStart and
 * onStop report the sheet as displayed and hidden.
 */
package com.zalrolix.screens.garlevel.upsell.product.pca;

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
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.MDTopCropImageView;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

import java.util.ArrayList;

import app.photo.GiftBannerRequestCallback;
import app.photo.GiftPcaImageLoadingListener;

import app.imageloading2.ImageSize;
import app.imageloading2.DisplayOptions;

import app.display.ScreenUtils;
import app.core3.AppState;
import app.log.AnalyticsEvents;
import apiclient.ApiClient;

public class MDGiftPCAActivity extends MDBasePCUActivity {

    public DisplayOptions photoOptions;
    /**
     * Design canvas in pixels that the product rects, the margins and the banner offset are
     * expressed in; these defaults hold unless the static block below matches a tablet or
     * tall-phone type.
     */
    public static float designWidth = 750;
    public static float designHeight = 1334;
    public static float designTopOffset = 20;

    static {
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            designWidth = 1536;
            designHeight = 2048;
            designTopOffset = 0;
        }
        else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
            designWidth = 1440;
            designHeight = 3200f;
            designTopOffset = 52f;
        }
    }

    public CustomPhotoView[] photoViews;
    public MDTopCropImageView fullScreenImage;
    public ImageView navigationImage;
    public int photoCount = 4;
    /**
     * Both arrays come from the product and are indexed by slot, like photoViews; each margins row
     * is scaled element by element into that view's destination margins.
     */
    public Rect[] photoRects = null;
    public int[][] photoMargins = null;

    /**
     * Fits bmp into slot n using the item's edit settings; n must be a valid index into
     * photoViews, photoRects and photoMargins, and nothing happens while photoViews is still null
     * or empty.
     */
    public static void fillPhotoSlot(final MDGiftPCAActivity activity, Bitmap bmp, int n, MDCart.MDCartItem item) {
        CustomPhotoView[] rootViews = activity.photoViews;
        if (rootViews == null || rootViews.length <= 0) {
            return;
        }
        // Design-to-screen factor: on a 1080 px wide screen with the 750 design width it is 1.44,
        // so a rect at left 100 becomes a 144 px margin.
        float scale = ScreenUtils.getScreenWidth(activity) * 1f / designWidth;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)activity.photoViews[n].getLayoutParams();

        lp.leftMargin =  (int)(activity.photoRects[n].left * scale);
        lp.topMargin = (int)(activity.photoRects[n].top * scale);
        lp.width = (int)(activity.photoRects[n].width() * scale);
        lp.height = (int)(activity.photoRects[n].height() * scale);
        activity.photoViews[n].setLayoutParams(lp);


        float[] dstMargin = new float[activity.photoMargins[n].length];
        for (int i = 0; i < activity.photoMargins[n].length; i++) {
            dstMargin[i] = activity.photoMargins[n][i] * scale;
        }


        MDPhotoEditHelper helper = item.createEditHelperDefault(new SizeF(lp.width, lp.height), new SizeF(lp.width, lp.height), new MDPhotoEditHelper.ImageSize(bmp.getWidth(), bmp.getHeight()));
        item.getCountKeys();
        // The filter comes from the first counted size's meta when there is one; otherwise the
        // helper's own filter stays.
        if (item.getCountKeys().size() > 0) {
            MDPhotoEditHelper.MDImageMeta imageMeta = item.getPhotoMeta(item.getCountKeys().get(0));
            if (imageMeta != null) {
                helper.imageMeta.filterEffect = imageMeta.filterEffect;
            }
        }

        Matrix matrix = new Matrix(helper.buildMatrix(helper.imageMeta));
        // The crop region is the slot size divided by zoom, in source pixels: a 432 px slot at
        // zoom 2 reads 216 source pixels.
        int scaledCutWidth = (int) (lp.width / helper.imageMeta.zoom);
        int scaledCutHeight = (int) (lp.height / helper.imageMeta.zoom);

        // Offsets are made positive and divided by zoom to give the crop start, and a start at or
        // past the bitmap edge falls back to 0. The width and height are then cut back so the
        // region ends at the bitmap edge: with x at 50, a 216 px crop and a 200 px wide bitmap,
        // 150 pixels are read.
        int x = (int) Math.abs(helper.imageMeta.offsetX / helper.imageMeta.zoom);
        int y = (int) Math.abs(helper.imageMeta.offsetY / helper.imageMeta.zoom);
        x = x >= bmp.getWidth() ? 0 : x;
        y = y >= bmp.getHeight() ? 0 : y;

        // crop the visible part of the source bitmap
        Bitmap cutBitmap = Bitmap.createBitmap(bmp,
                x > bmp.getWidth() ? 0 : x,
                y > bmp.getHeight() ? 0 : y,
                x + scaledCutWidth > bmp.getWidth() ? bmp.getWidth() - x : scaledCutWidth,
                y + scaledCutHeight > bmp.getHeight() ? bmp.getHeight() - y : scaledCutHeight,
                matrix, true);

        // Draws the crop onto a mutable ARGB_8888 copy filled with white, so transparent pixels
        // show as white; if copying or drawing throws, the plain crop is used instead.
        try {
            Bitmap alteredBitmap = cutBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(alteredBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(cutBitmap, 0, 0, null);
            cutBitmap = alteredBitmap;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        activity.photoViews[n].setImageBitmap(cutBitmap);


        // The filters read the bitmap back from the view, which is why it is set first; code 1
        // swaps in a grayscale drawable, code 2 a sepia one, and any other value keeps the colour
        // crop.
        if (helper.imageMeta.filterEffect == 1) {
            BitmapDrawable upBitmap = (BitmapDrawable)activity.photoViews[n].getDrawable();
            BitmapDrawable grayImage = MDPhotoEditHelper.grayBitmap(activity.getResources(), upBitmap);
            activity.photoViews[n].setImageDrawable(grayImage);
        } else if (helper.imageMeta.filterEffect == 2) {
            BitmapDrawable upBitmap = (BitmapDrawable)activity.photoViews[n].getDrawable();
            BitmapDrawable grayImage = MDPhotoEditHelper.sepiaBitmap(activity.photoViews[n].getResources(), upBitmap);
            activity.photoViews[n].setImageDrawable(grayImage);
        }
        activity.photoViews[n].setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode.FRAME_MODE);
        activity.photoViews[n].setSrcRect(new RectF(0, 0, lp.width, lp.height));
        activity.photoViews[n].setDstMargins(dstMargin);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.md_activity_gift_pca);
        // Without a current upsell or a first product there is nothing to show, so the screen
        // hands off to handleBack(true) before any views are set up.
        MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (productGroup == null) {
            handleBack(true);
            return;
        }

        MDProductFactory.Product product = productGroup.products.get(0);
        if (product == null) {
            handleBack(true);
            return;
        }
        fullScreenImage = findViewById(R.id.image_full_screen);
        navigationImage = findViewById(R.id.image_navigation);
        Button personalizeButton = findViewById(R.id.button_personalize);
        TextView noThanksLink = findViewById(R.id.txt_nothanks);
        setupButton(product, personalizeButton);
        setupNoThanksLink(product, noThanksLink);

        photoMargins = product.photoCornerOffsets;
        photoRects = product.photoRects;
        photoCount = photoRects.length;

        // The photo views are added to the frame before the background is raised, so bringToFront
        // keeps the background drawn above every slot.
        photoViews = new CustomPhotoView[photoCount];
        FrameLayout rootView = this.findViewById(R.id.frame_layout);
        for (int i = 0; i < this.photoCount; i++) {
            CustomPhotoView photoView = new CustomPhotoView(this);
            rootView.addView(photoView);
            photoViews[i] = photoView;
        }
        fullScreenImage.bringToFront();

        // Thumbnail options: cache skipped, RGB_565 pixels and downsampling, with the empty and
        // error drawables as placeholders.
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.loadingResId = R.drawable.ic_empty;
        builder.errorResId = R.drawable.ic_error;
        builder.downsampling = true;
        builder.skipCache = true;
        builder.fadeIn = true;
        builder.progressiveDecode = true;
        builder.pixelFormat = Bitmap.Config.RGB_565;
        builder.priority = 3;
        photoOptions = new DisplayOptions(builder);

        // The background is requested at the design canvas size; the remaining layout and photo
        // loading wait in this callback and run only for a non-empty bitmap.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(
                product.background,
                new ImageSize((int)designWidth, (int)designHeight),
                fullScreenImage,
                -1,
                new MDResourceHelper.ImageLoadCallback() {
                    @Override
                    public void onImageResult(String path, View imageView, Bitmap bitmap) {
                        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                            fullScreenImage.setImageBitmap(bitmap);

                            SizeF screenSize = ScreenUtils.getRealScreenSize(AppState.getApplication());
                            String navigationUrl = UpsellManager.getInstance().currentUpsell.banner;

                            // A banner URL ending in jpg, jpeg or png is loaded as a picture; any
                            // other non-empty URL is fetched as JSON and handed to
                            // GiftBannerRequestCallback.
                            if (!TextUtils.isEmpty(navigationUrl)) {
                                if(navigationUrl.endsWith("jpg") || navigationUrl.endsWith("jpeg") || navigationUrl.endsWith("png")) {
                                    // download image
                                    MDResourceHelper.getInstance().loadImage(navigationUrl, navigationImage,
                                            (bannerUrl, bannerView, banner)-> {
                                                if (banner != null && banner.getWidth() > 0 && banner.getHeight() > 0) {
                                                    // A banner at least 3 px narrower than the real
                                                    // screen is stretched to full width, and its height
                                                    // keeps the product group's banner ratio: a 1080 px
                                                    // screen with a 750 by 200 ratio gives 288.
                                                    if (banner.getWidth() < screenSize.width - 3) {
                                                        float width = screenSize.width;
                                                        float height = width *(productGroup.palShopBannerSizeH)/(productGroup.palShopBannerSizeW) ;
                                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) navigationImage.getLayoutParams();
                                                        if (lp != null) {
                                                            lp.width = (int) width;
                                                            lp.height = (int) height;
                                                            navigationImage.setLayoutParams(lp);
                                                        }
                                                    }
                                                }
                                            });
                                }
                                else {
                                    ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(navigationUrl), new GiftBannerRequestCallback(MDGiftPCAActivity.this));
                                }
                            }
                            // fill in thumbnails to the pca sheet
                            ArrayList<MDCart.MDCartItem> items = MDCart.getInstance().pendingItems;
                            // The sheet height is the screen width times the design aspect, and
                            // the banner's top margin is the design offset scaled to it: 1080 *
                            // 1334 / 750 = 1920, then 1920 * 20 / 1334 gives 28 px.
                            int sheetHeight = (int)(ScreenUtils.getScreenWidth(MDGiftPCAActivity.this) * designHeight / designWidth);
                            RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams)navigationImage.getLayoutParams();
                            navParams.topMargin = (int)(sheetHeight * designTopOffset / designHeight);
                            navigationImage.setLayoutParams(navParams);
                            // One 512 x 512 preview load per pending cart item, stopping at the
                            // slot count, so extra items get no slot; each listener receives the
                            // item list and its own index.
                            for (int i = 0; i < items.size() && i < photoCount; i++) {
                                MDResourceHelper.getInstance().loadIntoView(
                                        null,
                                        photoOptions,
                                        new GiftPcaImageLoadingListener(MDGiftPCAActivity.this, items, i),
                                        new ImageSize(512,512),
                                        items.get(i).preview);
                            }
                        }
                    }
                }
                );

        // Posts the SEEN choice at once, without waiting for the background to load.
        postChoice(UpsellManager.getInstance().currentUpsell.productType, "SEEN");
    }



    @Override
    public void onResume() {
        super.onResume();
        ScreenUtils.hideStatusBar(this);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsEvents.PCAHidden();
    }

    @Override
    public void onStart() {
        super.onStart();
        MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (productGroup == null) {
            return;
        }
        MDProductFactory.Product product = productGroup.products.get(0);
        if (product == null) {
            return;
        }
        AnalyticsEvents.PCADisplayed("Gift Cards", product.sku);
    }
}
