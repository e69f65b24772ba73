/*
 * Shows a full-screen upsell built from the first product of UpsellManager's current product
 * group. onCreate picks a design canvas size and places the banner in canvas units, which are
 * scaled to the screen when applied. It also creates one CustomPhotoView per product photo
 * rectangle and starts loading the banner and the background. The banner is either a plain image
 * or a live banner built from JSON; once it is shown, showDialogFlag is set and "PAINTED" is
 * posted right away or later by onResume. bindPhotoToSlot needs the slot arrays that onCreate
 * fills, and the other lifecycle methods re-check the upsell and log analytics.
 */
package com.zalrolix.screens.garlevel.upsell.product.pcu;

import app.ui.FragmentTransactions;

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
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDCart.MDCartItem;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper.MDImageMeta;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.LiveBannerView;

import app.upsell4.MDProductFactory.Product;
import app.upsell4.MDProductFactory.ProductGroup;
import app.upsell4.UpsellManager;

import app.display.ScreenUtils;
import app.display.ScreenUtils.ScreenType;
import app.core3.AppState;
import app.log.AnalyticsEvents;
import app.callbacks.CallbackDispatcher;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import apiclient.ApiClient;
import apiclient.ApiObserver;

import org.json.JSONObject;

/**
 * Full-screen ixritra upsell. Slot rectangles and banner offsets are in design-canvas pixels
 * (canvasWidth x canvasHeight) and are scaled to the real screen when applied.
 */
public class IxriTraPCUActivity extends MDBasePCUActivity
{
    public static final int ZERO = 0;
    public ImageView fullScreenImage;
    public ImageView navigationImage;
    public View controlsLayout;
    public DisplayOptions displayOptions;

    /**
     * Default design canvas; onCreate replaces it with the product's background size or a fallback
     * for the device type.
     */
    public int canvasWidth = 750;
    public int canvasHeight = 1334;

    /**
     * Banner top offset in canvas pixels; onCreate always overwrites this starting value from the
     * device tables or the product.
     */
    public int navigationTop = (ScreenType.PAD_3x4 == ScreenUtils.checkDeviceType(AppState.getApplication()))
            ? 240
            : 164;

    /**
     * Left and right banner margin, set only from a positive bannerLeading (fraction times
     * canvasWidth); zero means fall back to the device rule in the banner callback.
     */
    public int horizontalInset = 0;

    /**
     * onCreate overwrites this default with the number of product photo rectangles, which also
     * sizes photoViews.
     */
    public int photoCount = 4;
    public Rect photoRects[] = null;
    public CustomPhotoView photoViews[] = null;
    /**
     * Per-slot corner offsets in canvas pixels, indexed in step with photoRects and photoViews.
     */
    public int photoMargins[][] = null;

    public IxriTraPCUActivity()
    {
        // Make sure the shared image loader is initialized
        ImageLoader.getInstance();
    }

    /**
     * Places src in slot position, scaled to the screen; needs onCreate to have filled photoRects,
     * photoViews and photoMargins, and position must be valid in all three. A null src leaves the
     * slot unchanged.
     */
    public static void bindPhotoToSlot(IxriTraPCUActivity activity, Bitmap src, int position, MDCartItem item)
    {
        if (src == null)
        {
            return;
        }

        // Width ratio only, so slots keep their canvas aspect: on a 1080-pixel-wide screen with a
        // 750 canvas the ratio is 1.44, and a rect left of 100 becomes a 144-pixel margin.
        float adjustRatio = 1.0f * ScreenUtils.getScreenWidth(activity) / activity.canvasWidth;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)activity.photoViews[position].getLayoutParams();

        params.leftMargin = (int)(activity.photoRects[position].left * adjustRatio);
        params.topMargin = (int)(activity.photoRects[position].top * adjustRatio);
        params.width = (int)(activity.photoRects[position].width() * adjustRatio);
        params.height = (int)(activity.photoRects[position].height() * adjustRatio);
        activity.photoViews[position].setLayoutParams(params);

        // Corner offsets are scaled by the same ratio so they line up with the resized slot.
        float[] margins = new float[activity.photoMargins[position].length];
        for (int i = 0; i < activity.photoMargins[position].length; i++)
        {
            margins[i] = activity.photoMargins[position][i] * adjustRatio;
        }

        // Build the edit helper for the display size
        MDPhotoEditHelper editHelper = item.createEditHelperDefault(new SizeF(params.width, params.height), new SizeF(params.width, params.height)
                , new MDPhotoEditHelper.ImageSize(src.getWidth(), src.getHeight()));

        // Get image meta from cart item
        if (item.getCountKeys() != null && item.getCountKeys().size() > 0)
        {
            // Only the first count key's meta is read, and only its filter effect is copied over
            // the helper's defaults.
            MDImageMeta meta = item.getPhotoMeta(item.getCountKeys().get(0));
            if (meta != null)
            {
                editHelper.imageMeta.filterEffect = meta.filterEffect;
            }
        }

        // Prepare matrix to display
        MDPhotoEditHelper.MDImageMeta metaData = editHelper.imageMeta;
        // A copy, so later use of this matrix cannot change the one the helper returned.
        Matrix matrix = new Matrix(editHelper.buildMatrix(metaData));


        // The crop covers the slot size divided by zoom in source pixels, e.g. a 288x288 slot at
        // zoom 2 takes 144x144. Offsets use their absolute value and reset to 0 when they reach
        // past the bitmap edge.
        int cropWidth = (int)((float)params.width / metaData.zoom);
        int cropHeight = (int)((float)params.height / metaData.zoom);
        int offsetX = (int)Math.abs(metaData.offsetX / metaData.zoom);
        int offsetY = (int)Math.abs(metaData.offsetY / metaData.zoom);
        offsetX = offsetX >= src.getWidth() ? 0 : offsetX;
        offsetY = offsetY >= src.getHeight() ? 0 : offsetY;

        // Keeps the crop inside the bitmap: with a source width of 1000, offsetX 900 and cropWidth
        // 144, the width shrinks to 100.
        if (cropWidth + offsetX > src.getWidth())
        {
            cropWidth = src.getWidth() - offsetX;
        }
        if (cropHeight + offsetY > src.getHeight())
        {

            cropHeight = src.getHeight() - offsetY;
        }

        if (offsetX > src.getWidth())
        {
            offsetX = 0;
        }
        if (offsetY > src.getHeight())
        {
            offsetY = 0;
        }

        // The matrix from the helper is applied while cutting the crop, with filtering on.
        Bitmap result = Bitmap.createBitmap(src, offsetX, offsetY, cropWidth, cropHeight, matrix, true);
        try
        {
            // Fills a mutable ARGB_8888 copy with white and draws the crop over it, so transparent
            // pixels show white. If this throws, the unfilled crop is still displayed.
            Bitmap newBitmap = result.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(result, 0, 0, null);
            result = newBitmap;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The bitmap is set first because the gray and sepia branches read it back as a
        // BitmapDrawable.
        activity.photoViews[position].setImageBitmap(result);

        // Filter code 1 gives gray and 2 gives sepia; any other value keeps the plain image.
        if (metaData.filterEffect == 1)
        {

            activity.photoViews[position].setImageDrawable(MDPhotoEditHelper.grayBitmap(activity.getResources(), (BitmapDrawable)activity.photoViews[position].getDrawable()));
        }
        else if (metaData.filterEffect == 2)
        {
            activity.photoViews[position].setImageDrawable(MDPhotoEditHelper.sepiaBitmap(activity.photoViews[position].getResources(), (BitmapDrawable)activity.photoViews[position].getDrawable()));
        }

        activity.photoViews[position].setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode.FRAME_MODE);
        // The source rect matches the slot's on-screen size, with the scaled corner offsets as
        // destination margins.
        activity.photoViews[position].setSrcRect(new RectF(0.f, 0.f, params.width, params.height));
        activity.photoViews[position].setDstMargins(margins);
    }

    /**
     * Uses the main background when more than three items are pending (e.g. four) or when the
     * product has no overlay. A null pending list counts as three or fewer.
     */
    public static boolean shouldUseHeroImage(Product product)
    {
        if ((MDCart.getInstance().pendingItems != null && MDCart.getInstance().pendingItems.size() > 3)
                || TextUtils.isEmpty(product.backgroundOverlay)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onBackPressed()
    {
        // Back is ignored unless fromGarleVel is set.
        if (fromGarleVel)
        {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_ixritra_pcu);

        fullScreenImage = findViewById(R.id.image_full_screen);
        navigationImage = findViewById(R.id.image_navigation);
        controlsLayout = findViewById(R.id.layout_ctrls);

        // With no current upsell or first product, the screen is left through handleBack before
        // any layout state is set up.
        ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (productGroup == null)
        {
            handleBack(true);
            return;
        }
        // Only the first product of the group is used.
        Product product = productGroup.products.get(0);

        if (product == null)
        {
            handleBack(true);
            return;
        }

        // Sizes are truncated to int; a zero in either one switches to a canvas size chosen by
        // device type.
        canvasWidth = (int)product.backgroundSize.width;
        canvasHeight = (int)product.backgroundSize.height;

        if (canvasWidth == 0 || canvasHeight == 0)
        {
            ScreenType type = ScreenUtils.checkDeviceType(AppState.getApplication());
            if (ScreenType.PAD_3x4 == type)
            {
                canvasWidth = 1536;
                canvasHeight = 2048;
            }
            else if (ScreenType.PHONE_1x2 == type)
            {
                canvasWidth = 1440;
                canvasHeight = 3200;
            }
            else
            {
                canvasWidth = 750;
                canvasHeight = 1334;
            }
        }

        // Static banners use a different table of top offsets keyed by the device type ordinal.
        // Ordinals other than 0 and 2 share the default value.
        if (UpsellManager.getInstance().currentUpsell.staticBanner)
        {
            switch (app.ui.LogStringHelpers.getDeviceTypeOrdinal())
            {
                case 0:
                    navigationTop = 183;
                    break;
                case 2:
                    navigationTop = 293;
                    break;
                default:
                    navigationTop = 132;
                    break;
            }
        }
        else
        {
            switch (app.ui.LogStringHelpers.getDeviceTypeOrdinal())
            {
                case 0:
                    navigationTop = 240;
                    break;
                case 2:
                    navigationTop = 338;
                    break;
                default:
                    navigationTop = 164;
                    break;
            }
        }


        // A smart banner takes the group's bannerTopMargin. Otherwise bannerTop and bannerLeading
        // are fractions of the canvas, and each one applies only when positive, e.g. 0.1 times
        // 1334 gives 133.
        if (productGroup.smartBanner)
        {
            navigationTop = productGroup.bannerTopMargin;
        }
        else
        {
            if (product.bannerTop > 0)
            {
                navigationTop = (int)(product.bannerTop * canvasHeight);
            }
            if (product.bannerLeading > 0)
            {
                horizontalInset = (int)(product.bannerLeading * canvasWidth);
            }
        }
        // photoRects must be non-null here because its length sizes the slot arrays.
        photoMargins = product.photoCornerOffsets;
        photoRects = product.photoRects;
        photoCount = photoRects.length;
        photoViews = new CustomPhotoView[photoCount];

        FrameLayout rootLayout = findViewById(R.id.frame_layout);

        // Each slot view is added to the root frame before fullScreenImage is raised to the top of
        // its parent's drawing order.
        for (int i = 0; i < photoCount; i++)
        {
            CustomPhotoView photoView = new CustomPhotoView(this);
            rootLayout.addView(photoView);
            photoViews[i] = photoView;
        }

        fullScreenImage.bringToFront();

        // Records that the upsell was seen, before any image has loaded.
        MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "SEEN");

        /** Display image options */
        DisplayOptions.Builder builder = new DisplayOptions.Builder();

        // Image options use RGB_565 (two bytes per pixel), skip the cache, downsample and fade in;
        // they are kept in displayOptions.
        builder.loadingResId = R.drawable.ic_empty;
        builder.errorResId = R.drawable.ic_error;
        builder.downsampling = true;
        builder.skipCache = true;
        builder.fadeIn = true;
        builder.progressiveDecode = true;
        builder.pixelFormat = Bitmap.Config.RGB_565;
        builder.priority = 3;
        displayOptions = new DisplayOptions(builder);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)navigationImage.getLayoutParams();
        // The multiplication runs before the division in integers: for a 2340-pixel-high screen,
        // 164 times 2340 divided by 1334 gives 287.
        params.topMargin = ScreenUtils.getScreenHeight(this) * navigationTop / canvasHeight;
        navigationImage.setLayoutParams(params);
        // On 3x4 pads the margin on the same params object is then replaced with 80 dp.
        if (ScreenType.PAD_3x4 == ScreenUtils.checkDeviceType(AppState.getApplication())) {
            params = (RelativeLayout.LayoutParams) navigationImage.getLayoutParams();
            params.topMargin = ScreenUtils.dipToPixels(this, 80);
        }

        // get navigation image and set navigation image layout
        if (!TextUtils.isEmpty(UpsellManager.getInstance().currentUpsell.banner))
        {
            final String bannerUrl = UpsellManager.getInstance().currentUpsell.banner;
            // URLs ending in jpg, jpeg or png load as a plain image. Any other URL is fetched as
            // JSON describing a live banner.
            if (bannerUrl.endsWith("jpg") || bannerUrl.endsWith("jpeg") || bannerUrl.endsWith("png"))
            {
                MDResourceHelper.getInstance().loadImage(UpsellManager.getInstance().currentUpsell.banner, navigationImage,
                        new MDResourceHelper.ImageLoadCallback()
                        {
                            @Override
                            public void onImageResult(String url, View view, Bitmap bitmap)
                            {
                                // The callback recomputes the top margin from the real screen
                                // height rather than the height used in onCreate.
                                SizeF screenSize = ScreenUtils.getRealScreenSize(AppState.getApplication());
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationImage.getLayoutParams();

                                if (productGroup.smartBanner)
                                {
                                    params.topMargin = productGroup.bannerTopMargin;
                                }
                                else
                                {
                                    params.topMargin = (int) (screenSize.height * navigationTop / canvasHeight);
                                }


                                // With no bitmap only the top margin changes; width and side
                                // margins stay as laid out.
                                if (null != bitmap)
                                {
                                    int margin = 0;

                                    // A positive horizontalInset wins. Otherwise only static
                                    // banners on 3x4 pads get a margin of 10 percent of screen
                                    // width on each side.
                                    if (horizontalInset > 0)
                                    {
                                        margin = horizontalInset;
                                    }
                                    else
                                    {
                                        if (UpsellManager.getInstance().currentUpsell.staticBanner && ScreenType.PAD_3x4 == ScreenUtils.checkDeviceType(AppState.getApplication()))
                                        {
                                            margin = (int)(ScreenUtils.getScreenWidth(IxriTraPCUActivity.this) * 0.1f);
                                        }
                                    }

                                    // Height keeps the bitmap's aspect at the new width: a
                                    // 1500x300 banner on a 1080-pixel-wide screen with no margin
                                    // becomes 216 pixels high.
                                    params.width = ScreenUtils.getScreenWidth(IxriTraPCUActivity.this) - margin * 2;
                                    int imageHeight = bitmap.getHeight() * params.width / bitmap.getWidth();
                                    params.height = imageHeight;
                                    params.leftMargin = margin;
                                    params.rightMargin = margin;
                                }

                                navigationImage.setLayoutParams(params);
                                navigationImage.setScaleType(ImageView.ScaleType.FIT_XY);

                                // If the screen is not yet resumed or checkedOut is false, the
                                // flag lets onResume post "PAINTED" later.
                                showDialogFlag = true;
                                if (resumed && checkedOut) {
                                    MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "PAINTED");
                                }
                            }
                        });
            }
            else
            {
                ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(bannerUrl),
                        new ApiObserver()
                        {
                            @Override
                            public void onFinish()
                            {

                            }

                            @Override
                            public void onSuccess(Object object)
                            {
                                // The response is treated as a JSONObject; only its "value" object
                                // builds the live banner.
                                JSONObject obj = (JSONObject) object;
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);

                                LiveBannerView bannerView = new LiveBannerView(IxriTraPCUActivity.this);
                                if (obj != null)
                                {
                                    JSONObject jsValue = obj.optJSONObject("value");
                                    if (jsValue != null)
                                    {
                                        // Sets up the live banner from the JSON and gives
                                        // navigationImage the GONE visibility, then adds the
                                        // banner to banner_layout.
                                        FragmentTransactions.applyLiveBanner(navigationImage, View.GONE, bannerView, jsValue, params);

                                        ViewGroup rootLayout = findViewById(R.id.banner_layout);
                                        rootLayout.addView(bannerView);
                                        showDialogFlag = true;
                                        if (resumed && checkedOut) {

                                            MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "PAINTED");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String error)
                            {
                            }
                        });
            }
        }

        // Picks product.background or product.backgroundOverlay according to shouldUseHeroImage.
        String backgroundURL = (shouldUseHeroImage(product))
                ? product.background
                : product.backgroundOverlay;

        // Loads the background at canvas size into fullScreenImage, with no placeholder resource
        // (-1). Completion goes to a CallbackDispatcher built with code 11, this activity and the
        // product.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(backgroundURL,
                new ImageSize(canvasWidth, canvasHeight),
                fullScreenImage,
                -1,
                new CallbackDispatcher(11, this, product));

        controlsLayout.setVisibility(View.VISIBLE);
        // Default-type devices with a 16/10 ratio get an 8 dp bottom margin on the controls.
        if (ScreenType.DEFAULT == ScreenUtils.checkDeviceType(AppState.getApplication())
                && "16/10".equals(ScreenUtils.checkDeviceType(AppState.getApplication()).ratio))
        {
            ((ViewGroup.MarginLayoutParams)controlsLayout.getLayoutParams()).bottomMargin = ScreenUtils.dipToPixels(this, 8);
        }

        // The personalize button and the no-thanks link are set up from the same product.
        Button personalizeButton = controlsLayout.findViewById(R.id.button_personalize);
        TextView noThanksLink = controlsLayout.findViewById(R.id.txt_nothanks);
        setupButton(product, personalizeButton);
        setupNoThanksLink(product, noThanksLink);

        AnalyticsEvents.pbPCADisplayed();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        try
        {
            // Repeats onCreate's checks and also leaves when the product has no background. Any
            // exception in this block is printed and skipped, so the posting below still runs.
            ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
            if (productGroup == null)
            {
                handleBack(true);
                return;
            }

            Product product = productGroup.products.get(0);

            if (product == null)
            {
                handleBack(true);
                return;
            }

            if (TextUtils.isEmpty(product.background))
            {
                handleBack(true);
                return;
            }

            ScreenUtils.hideStatusBar(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Posts "PAINTED" on every resume after the banner has shown while checkedOut is set, so
        // it can be sent more than once.
        if (showDialogFlag && checkedOut)
        {
            MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "PAINTED");
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // Unlike onCreate, a missing upsell here only skips the analytics event and does not leave
        // the screen.
        ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (productGroup == null)
        {
            return;
        }
        Product product = productGroup.products.get(0);
        if (product != null)
        {
            AnalyticsEvents.PCADisplayed("Photobooks", product.sku);
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();

        // Paired with the PCADisplayed event sent from onStart.
        AnalyticsEvents.PCAHidden();
    }

}
