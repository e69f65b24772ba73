/*
 * Shows a photo-tile upsell screen: a banner loaded from the current upsell, a center-cropped
 * full-screen background, and a grid of nine tile slots that cycles through eleven frames. The
 * constructor picks design metrics and drawables by device type. onCreate reads the first product,
 * builds the tile and hand views, and starts the banner load. The banner's completion callback
 * sizes the grid from the real screen, maps cart items onto slots and starts the preview loads.
 * onResume schedules a background tick that posts to FrameHandler on the main thread, which hides
 * every tile and shows the current frame's slots; onPause stops the tick.
 */
package com.zalrolix.screens.garlevel.upsell.product.pcu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.views.CustomPhotoView;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.imageloading.PhotoTileGifImageListener;

import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageSize;

import app.log.AnalyticsEvents;
import app.log.Logger;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.display.FileUtils2;
import app.colors.BitmapUtils;
import app.math.DecimalUtils;

/**
 * Ratios in the fields below are relative to a design canvas of designWidth by designHeight and
 * are rescaled to the real screen once the banner has loaded; the constructor overwrites the
 * defaults for pad, tall phone and 16/10 screens.
 */
public class PhotoTileGifPCUActivity extends MDBasePCUActivity {

    /**
     * Banner layout parameters
     */
    public ImageView navigationImage;
    public Button personalizeButton;
    public View controlsView;
    public ImageView fullScreenImage;
    public int screenWidth;
    public int screenHeight;
    /**
     * Only fallbacks; onCreate replaces them with the product's background size, or with a
     * per-device size when that size is zero.
     */
    public int bannerWidth = 750;
    public int bannerHeight = 1334;
    /**
     * The initial value depends on device type, but onCreate resets it to 0, then to the upsell's
     * own margin when smartBanner is set.
     */
    public int bannerTopMargin = ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4 ? 240 : 164;


    public FrameLayout frameLayout;
    /**
     * Nine tile photo views indexed by the slot numbers in frameSlots; the frameImages entry with
     * the same index is added right after its photo view, so it draws above it.
     */
    public CustomPhotoView[] photoViews;
    public ImageView[] frameImages;

    /**
     * Hand pairs that replace slot 0 in frame 0 and slot 2 in frame 3; the two hand photo views
     * are attached to frameLayout only the first time FrameHandler shows them.
     */
    public ImageView handImageFirst;
    public CustomPhotoView handPhotoFirst;
    public ImageView handImageSecond;
    public CustomPhotoView handPhotoSecond;


    /**
     * Item per slot, filled in the banner callback; it stays null until then and when no cart
     * items exist, and in that case no preview loads start.
     */
    public MDCart.MDCartItem[] slotItems;

    public MDProductFactory.Product product;

    /**
     * Created in onResume, then shut down and cleared in onPause, so each resume gets a fresh
     * executor.
     */
    public ScheduledExecutorService executor;
    public Runnable tickRunnable;
    public DisplayOptions remoteOptions;
    public DisplayOptions localOptions;

    private static final String TAG = "IxriTraGIf";

    /**
     * Counts ticks; the shown frame is frameTicks modulo frameCount, so ticks 0, 11 and 22 all
     * show frame 0.
     */
    public int frameTicks = 0;
    /**
     * Must not exceed frameSlots.length, which is 11, because the handler and the slot mapping
     * index frameSlots with values below frameCount.
     */
    public int frameCount = 11;
    /**
     * Tick period in milliseconds; onCreate replaces it with the product's animation time.
     */
    public long frameDuration = 3000;

    public float designWidth = 834;
    public float designHeight = 1484;

    public float centerXRatio = 0.5f;
    public float centerYRatio = 0.58827496f;
    public PointF centerRatio = new PointF(centerXRatio, centerYRatio);
    /**
     * Center of the grid on the design canvas; with the default 834 by 1484 canvas it is (417,
     * about 873). The banner callback recomputes it from the real screen size.
     */
    public PointF centerPoint = new PointF(designWidth * centerRatio.x, designHeight * centerRatio.y);

    public float outerMargin = 72;
    /**
     * Side of the square grid: 834 - 2*72 = 690 on the default canvas, so outerSizeRatio is about
     * 0.827 and ptViewRatio (195/690) is about 0.283. These two ratios carry the design
     * proportions over to the real screen.
     */
    public float outerSize = designWidth - (outerMargin * 2);
    public float outerSizeRatio = outerSize / designWidth;
    public float ptViewWidth = 195;
    public float ptViewRatio = ptViewWidth / outerSize;
    public float ptMargin = 48;

    public RectF defaultRect = new RectF(0.027906977f, 0.03708134f, 0.09767442f, 0.06315789f);

    public SizeF photoSize = new SizeF(1.1405835f, 1.1087533f);
    public SizeF photoSizeLarge = new SizeF(1.8238342f, 3.2227979f);
    public SizeF iconSize = new SizeF(0.3626943f, 0.14507772f);
    /**
     * Hand sizes are multiples of ptViewWidth, for example 28/195 is about 0.144. They use the
     * default 195 because field initializers run before the constructor body.
     */
    public SizeF handSize = new SizeF(28.0f / ptViewWidth, 48.0f / ptViewWidth);
    public SizeF handSizeLarge = new SizeF(306.0f / ptViewWidth, 616.0f / ptViewWidth);

    public int pcaBgRes = R.drawable.tiles_animation_pca_bg_normal;
    public int handLeftRes = R.drawable.tiles_animation_hands_left_normal;
    public int handRightRes = R.drawable.tiles_animation_hands_right_normal;
    public int tilesBgRes = R.drawable.tiles_bg;

    /*
        Slot index 0 of frame 0 and slot index 2 of frame 3 are shown with the hand views
        instead of the tile views.
     */
    public int[][] frameSlots = new int[][] {
            {0},
            {0}, { 0, 1 }, { 0, 1, 2 }, { 0, 1, 2 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4, 5 },
            {1, 3, 4, 5, 7}, { 0, 4, 8 }, { 1, 4, 7 }
    };

    /**
     * Total height reserved at the bottom for the personalize button and the no-thanks link with
     * its margin; the grid is kept above it.
     */
    public float btnContainerHeight = ScreenUtils.getDimensionPixelSize(AppState.getApplication(), R.dimen.app_button_height)
            + ScreenUtils.getDimensionPixelSize(AppState.getApplication(), R.dimen.pcu_no_thanks_height)
            + ScreenUtils.getDimensionPixelSize(AppState.getApplication(), R.dimen.pcu_no_thanks_bottom_margin);

    public PhotoTileGifPCUActivity() {
        super();
        // Options for remote previews, which fade in. The local options below differ only in
        // having no fade.
        DisplayOptions.Builder remoteBuilder = new DisplayOptions.Builder();
        remoteBuilder.loadingResId = R.drawable.ic_empty;
        remoteBuilder.errorResId = R.drawable.ic_error;
        remoteBuilder.downsampling = true;
        remoteBuilder.skipCache = true;
        remoteBuilder.fadeIn = true;
        remoteBuilder.progressiveDecode = true;
        remoteBuilder.pixelFormat = Bitmap.Config.RGB_565;
        remoteBuilder.priority = 3;
        remoteOptions = new DisplayOptions(remoteBuilder);

        DisplayOptions.Builder localBuilder = new DisplayOptions.Builder();
        localBuilder.loadingResId = R.drawable.ic_empty;
        localBuilder.errorResId = R.drawable.ic_error;
        localBuilder.downsampling = true;
        localBuilder.skipCache = true;
        localBuilder.fadeIn = false;
        localBuilder.progressiveDecode = true;
        localBuilder.pixelFormat = Bitmap.Config.RGB_565;
        localBuilder.priority = 3;
        localOptions = new DisplayOptions(localBuilder);

        // Each device branch replaces the canvas and recomputes every derived value, because the
        // field initializers already derived them from the default canvas. For the pad canvas,
        // 1536 - 2*167 = 1202, so outerSizeRatio is about 0.783 and ptViewRatio (337/1202) is
        // about 0.280.
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            designWidth = 1536;
            designHeight = 2048;

            centerXRatio = 0.5f;
            centerYRatio = 0.5649414f;
            centerRatio = new PointF(centerXRatio, centerYRatio);
            centerPoint = new PointF(designWidth * centerRatio.x, designHeight * centerRatio.y);

            outerMargin = 167;
            outerSize = designWidth - (outerMargin * 2);
            outerSizeRatio = outerSize / designWidth;
            ptViewWidth = 337;
            ptViewRatio = ptViewWidth / outerSize;
            ptMargin = 78;

            photoSizeLarge = new SizeF(1.9260355f, 3.168639f);
            iconSize = new SizeF(0.49112427f, 0.06804734f);
            handSizeLarge = new SizeF(1.7215569f, 3.1497006f);
            handSize = new SizeF(0.1497006f, 0.24550898f);

            pcaBgRes = R.drawable.tiles_animation_pca_bg_pad;
            handLeftRes = R.drawable.tiles_animation_hands_left_pad;
            handRightRes = R.drawable.tiles_animation_hands_right_pad;
        }
        else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
            // For the tall phone canvas, 700 - 2*51 = 598, giving outerSizeRatio about 0.854 and
            // ptViewRatio (169/598) about 0.283.
            designWidth = 700;
            designHeight = 1439;

            centerXRatio = 0.5f;
            centerYRatio = 0.5507297f;
            centerRatio = new PointF(centerXRatio, centerYRatio);
            centerPoint = new PointF(designWidth * centerRatio.x, designHeight * centerRatio.y);

            outerMargin = 51;
            outerSize = designWidth - (outerMargin * 2);
            outerSizeRatio = outerSize / designWidth;
            ptViewWidth = 169;
            ptViewRatio = ptViewWidth / outerSize;
            ptMargin = 40;

            photoSizeLarge = new SizeF(1.7559524f, 3.2202382f);
            iconSize = new SizeF(0.29761904f, 0.13690476f);
            handSizeLarge = new SizeF(1.5149701f, 3.1437125f);
            handSize = new SizeF(0.13333334f, 0.24848485f);

            pcaBgRes = R.drawable.tiles_animation_pca_bg_s8;
            handLeftRes = R.drawable.tiles_animation_hands_left_s8;
            handRightRes = R.drawable.tiles_animation_hands_right_s8;
        }
        else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.DEFAULT
                && "16/10".equals(ScreenUtils.checkDeviceType(AppState.getApplication()).ratio)) {
            // DEFAULT screens that report a 16/10 ratio reuse the pad values, except for a smaller
            // centerYRatio.
            designWidth = 1536;
            designHeight = 2048;

            centerXRatio = 0.5f;
            centerYRatio = 0.5161133f;
            centerRatio = new PointF(centerXRatio, centerYRatio);
            centerPoint = new PointF(designWidth * centerRatio.x, designHeight * centerRatio.y);

            outerMargin = 167;
            outerSize = designWidth - (outerMargin * 2);
            outerSizeRatio = outerSize / designWidth;
            ptViewWidth = 337;
            ptViewRatio = ptViewWidth / outerSize;
            ptMargin = 78;

            photoSizeLarge = new SizeF(1.9260355f, 3.168639f);
            iconSize = new SizeF(0.49112427f, 0.06804734f);
            handSizeLarge = new SizeF(1.7215569f, 3.1497006f);
            handSize = new SizeF(0.1497006f, 0.24550898f);

            pcaBgRes = R.drawable.tiles_animation_pca_bg_pad;
            handLeftRes = R.drawable.tiles_animation_hands_left_pad;
            handRightRes = R.drawable.tiles_animation_hands_right_pad;
        }
        // Runs on the executor thread and only posts a message, so every view change happens in
        // FrameHandler. It reads the handler field at each tick, and onCreate sets that field.
        tickRunnable = new Runnable() {
            @Override
            public final void run() {
                handler.sendEmptyMessage(0);
            }
        };
    }

    public FrameHandler handler;

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the activity through
     * activityRef and ignores messages once the activity has been collected.
     */
    public static final class FrameHandler extends Handler {

        public WeakReference<PhotoTileGifPCUActivity> activityRef = null;

        public FrameHandler(PhotoTileGifPCUActivity activity) {
            if(activity != null) {
                activityRef = new WeakReference<>(activity);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            if(activityRef != null && activityRef.get() != null) {
                PhotoTileGifPCUActivity activity = activityRef.get();

                // choose frame
                int fIn = activity.frameTicks % activity.frameCount;
                activity.frameTicks++;

                Logger.d(TAG, "" + fIn);


                // Hide all of places
                for (int j = 0; j < activity.photoViews.length; j++) {
                    activity.photoViews[j].setVisibility(View.GONE);
                    activity.frameImages[j].setVisibility(View.GONE);
                }

                // Hand views are hidden too, so they appear only during frames 0 and 3.
                activity.handImageFirst.setVisibility(View.GONE);
                activity.handImageSecond.setVisibility(View.GONE);
                activity.handPhotoFirst.setVisibility(View.GONE);
                activity.handPhotoSecond.setVisibility(View.GONE);

                // Show a certain frame
                for (int i = 0; i < activity.frameSlots[fIn].length; i++) {
                    // Frame 3 position 2 swaps slot 2 for the second hand pair. The hand photo is
                    // attached on first use, and the hand image is brought in front of it so the
                    // hand overlays the photo.
                    if (fIn == 3 && i == 2) {
                        activity.handPhotoSecond.setVisibility(View.VISIBLE);
                        activity.handImageSecond.setVisibility(View.VISIBLE);
                        if (activity.handPhotoSecond.getParent() == null) {
                            activity.frameLayout.addView(activity.handPhotoSecond);
                            activity.handImageSecond.bringToFront();
                        }
                    } else if (fIn == 0 && i == 0) {
                        activity.handPhotoFirst.setVisibility(View.VISIBLE);
                        activity.handImageFirst.setVisibility(View.VISIBLE);
                        if (activity.handPhotoFirst.getParent() == null) {
                            activity.frameLayout.addView(activity.handPhotoFirst);
                            activity.handImageFirst.bringToFront();
                        }
                    } else {
                        // Every other position shows the tile and frame image of the slot listed
                        // in frameSlots; for example, frame 9 shows slots 0, 4 and 8.
                        activity.photoViews[activity.frameSlots[fIn][i]].setVisibility(View.VISIBLE);
                        activity.frameImages[activity.frameSlots[fIn][i]].setVisibility(View.VISIBLE);

                        activity.photoViews[activity.frameSlots[fIn][i]].requestLayout();
                        activity.photoViews[activity.frameSlots[fIn][i]].invalidate();
                    }
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored unless fromGarleVel is set.
        if (fromGarleVel) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.md_activity_phototiles_gif_pcu);
        navigationImage = findViewById(R.id.image_navigation);
        fullScreenImage = findViewById(R.id.image_full_screen);
        controlsView = findViewById(R.id.layout_ctrls);

        UpsellManager upsellManager = UpsellManager.getInstance();
        MDProductFactory.ProductGroup currentUpsell = upsellManager.currentUpsell;
        // Without an upsell group or a first product, the screen closes through handleBack and
        // skips all further setup, including creation of the handler.
        if (currentUpsell == null) {
            handleBack(true);
            return;
        }
        product = currentUpsell.products.get(0);
        if (product == null) {
            handleBack(true);
            return;
        }

        // Created here without a Looper argument, so its messages are handled on the main thread,
        // where the views may be touched.
        handler = new FrameHandler(this);

        bannerWidth = (int) product.backgroundSize.width;
        bannerHeight = (int) product.backgroundSize.height;
        screenWidth = (int) ScreenUtils.getRealScreenSize(AppState.getApplication()).width;
        screenHeight = (int) ScreenUtils.getRealScreenSize(AppState.getApplication()).height;
        // A zero banner size from the product falls back to a per-device size, which also keeps
        // bannerHeight nonzero for the margin division in the banner callback.
        if (bannerWidth == 0 || bannerHeight == 0) {
            if(ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                bannerWidth = 1536;
                bannerHeight = 2048;
            } else if(ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2){
                bannerWidth = 1440;
                bannerHeight = 2960;
            }
            else {
                bannerWidth = 750;
                bannerHeight = 1334;
            }
        }
        bannerTopMargin = 0;
        frameCount = 11;
        // Only smart banners keep a top margin; otherwise it stays 0.
        if(currentUpsell.smartBanner) {
            bannerTopMargin = currentUpsell.bannerTopMargin;
        }

        frameLayout = findViewById(R.id.frame_layout);
        personalizeButton = findViewById(R.id.button_personalize);

        photoViews = new CustomPhotoView[9];
        frameImages = new ImageView[9];

        frameDuration = product.animationTime;
        // Animation times under 100 ms, such as 0, become 900 ms, which keeps the scheduling
        // period in onResume positive.
        if(frameDuration < 100) {
            frameDuration = 900;
        }
        // Each slot adds its photo view and then its frame image, so the frame draws on top; all
        // of them start hidden until FrameHandler shows them.
        for (int i = 0; i < photoViews.length; i++) {
            photoViews[i] = new CustomPhotoView(this);
            frameImages[i] = new ImageView(this);

            photoViews[i].setVisibility(View.GONE);
            frameImages[i].setVisibility(View.GONE);
            frameLayout.addView(photoViews[i]);
            frameLayout.addView(frameImages[i]);
        }

        handImageFirst = new ImageView(this);
        handImageFirst.setVisibility(View.GONE);
        handImageSecond = new ImageView(this);
        handImageSecond.setVisibility(View.GONE);
        handPhotoFirst = new CustomPhotoView(this);
        handPhotoSecond = new CustomPhotoView(this);
        handPhotoFirst.setVisibility(View.GONE);
        handPhotoSecond.setVisibility(View.GONE);

        // Hand images are added after all tiles, so they draw above them; the hand photo views are
        // added later by FrameHandler.
        frameLayout.addView(handImageFirst);
        frameLayout.addView(handImageSecond);

        postChoice(UpsellManager.getInstance().currentUpsell.productType, "SEEN");

        // banner img
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.loadingResId = R.drawable.ic_empty;
        builder.errorResId = R.drawable.ic_error;
        builder.downsampling = true;
        builder.skipCache = true;
        builder.fadeIn = false;
        builder.progressiveDecode = true;
        builder.pixelFormat = Bitmap.Config.RGB_565;
        // The banner load gets priority 2, while tile previews use the constructor's priority 3
        // options.
        builder.priority = 2;
        DisplayOptions options = new DisplayOptions(builder);
        MDResourceHelper.getInstance().loadIntoView(navigationImage, options, new ImageLoadListener() {
                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        navigationImage.setImageBitmap(loadedImage);

                        DisplayMetrics displayMetrics = new DisplayMetrics();

                        // Scales the stored top margin from banner height to screen height: 164 on
                        // a 1334-high banner and a 2960-high screen gives 164*2960/1334, about
                        // 364. Because onCreate leaves bannerTopMargin at 0 for non-smart banners,
                        // actualMargin ends up either 0 or the raw smart-banner margin.
                        int realMargin = DecimalUtils.mathRound2Int((float) (screenHeight * bannerTopMargin) / bannerHeight);
                        int actualMargin = (currentUpsell.smartBanner) ? currentUpsell.bannerTopMargin : realMargin;

                        int realWidth = screenWidth;
                        // Keeps the banner's aspect ratio at full screen width; a 750x300 bitmap
                        // on a 1080-wide screen gets height 1080*300/750 = 432.
                        int realHeight = DecimalUtils.mathRound2Int(realWidth * (float) loadedImage.getHeight() / loadedImage.getWidth());

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navigationImage.getLayoutParams();
                        layoutParams.topMargin = actualMargin;
                        layoutParams.width = realWidth;
                        layoutParams.height = realHeight;
                        navigationImage.setLayoutParams(layoutParams);
                        navigationImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        // Moves the center from canvas to screen coordinates; the grid is laid out
                        // around it.
                        centerPoint.x = screenWidth * centerXRatio;
                        centerPoint.y = screenHeight * centerYRatio;

                        Logger.d("size info", "onLoadingComplete: banner layout param  height = " + layoutParams.height);
                        Logger.d("size info", "onLoadingComplete: banner layout param  width = " + layoutParams.width);
                        Logger.d("size info", "onLoadingComplete: banner layout param  topMargin = " + layoutParams.topMargin);
                        Logger.d("size info", "onLoadingComplete: btn Container height = " + btnContainerHeight);
                        Logger.d("size info", "onLoadingComplete: center pointer" + centerPoint);

                        // outerSize becomes the smallest of three bounds: twice the gap from the
                        // banner's bottom edge to the center, the design fraction of the screen
                        // width, and twice the gap from the center to the button container. On a
                        // 1080x1920 screen with default ratios, a 432-high banner and a 300-px
                        // container, the center y is about 1129.5 and the bounds are about 1395,
                        // 893.5 and 981, so outerSize is 893.5.
                        outerSize = Math.min(
                                (centerPoint.y - (layoutParams.topMargin + layoutParams.height)) * 2,
                                (screenWidth * outerSizeRatio)
                        );
                        outerSize = Math.min(
                                outerSize,
                                (centerPoint.y - (layoutParams.topMargin + layoutParams.height)) * 2
                        );
                        outerSize = Math.min(
                                outerSize,
                                (screenHeight - btnContainerHeight - centerPoint.y) * 2
                        );

                        // Centers the grid horizontally and splits it into three tiles and two
                        // gaps, so 3*ptViewWidth + 2*ptMargin equals outerSize. Continuing the
                        // example, outerMargin is (1080-893.5)/2 = 93.25, ptViewWidth is about
                        // 252.5 and ptMargin is about 68.
                        outerMargin = (screenWidth - outerSize) / 2.0f;
                        ptViewWidth = outerSize * ptViewRatio;
                        ptMargin = (outerSize - ptViewWidth * 3.0f) / 2.0f;

                        Logger.d("size info", "onLoadingComplete: outer size = " + outerSize);
                        Logger.d("size info", "onLoadingComplete: outerMargin = " + outerMargin);
                        Logger.d("size info", "onLoadingComplete: ptViewWidth = " + ptViewWidth);
                        Logger.d("size info", "onLoadingComplete: ptMargin = " + ptMargin);

                        ArrayList<MDCart.MDCartItem> downloadedCartItems = MDCart.getInstance().pendingItems;
                        // When coming from the level flow with no pending cart items, a single
                        // item built from the upsell's photo URL is used, so the tiles still get a
                        // picture.
                        if(fromGarleVel && (downloadedCartItems == null || downloadedCartItems.isEmpty())){
                            downloadedCartItems = new ArrayList<>();
                            MDCart.MDCartItem temp = new MDCart.MDCartItem();
                            temp.preview = UpsellManager.getInstance().photoUrl;
                            downloadedCartItems.add(temp);
                        }

                        int loadedCount = downloadedCartItems.size();

                        SparseArray<MDCart.MDCartItem> pendingItems = new SparseArray<>();

                        if (loadedCount > 0) {
                            // Slots 0 to 5 take items 0 to 5, and slots 7 and 8 repeat items 2 and
                            // 3. Slot 6 appears in no frame and gets no item.
                            if (downloadedCartItems.size() >= 6) {
                                for (int i = 0; i <= 5; i++) {
                                    pendingItems.put(i, downloadedCartItems.get(i));

                                }
                                pendingItems.put(7, downloadedCartItems.get(2));
                                pendingItems.put(8, downloadedCartItems.get(3));

                            } else {

                                int index = 0;
                                int downloadedCount = downloadedCartItems.size();
                                // Copies the list before padding, so the cart's own pendingItems
                                // list is not extended.
                                downloadedCartItems = new ArrayList<>(downloadedCartItems);

                                // repeat the available items until there are at least six
                                while (downloadedCartItems.size() < 6 && index < 9) {
                                    // Cycles through the original items until six exist: [A, B]
                                    // becomes [A, B, A, B, A, B], so slot 7 gets A and slot 8 gets
                                    // B. With at least one original item, at most five appends are
                                    // needed, so the limit of 9 never ends the loop first.
                                    downloadedCartItems.add(downloadedCartItems.get(index % downloadedCount));
                                    index++;

                                }

                                for (int i = 0; i <= 5; i++) {
                                    pendingItems.put(i, downloadedCartItems.get(i));

                                }
                                pendingItems.put(7, downloadedCartItems.get(2));
                                pendingItems.put(8, downloadedCartItems.get(3));
                            }

                            slotItems = new MDCart.MDCartItem[photoViews.length];

                            // Frame 0 and frame 3 position 2 are skipped because those positions
                            // show hand views; their slots, 0 and 2, still get items from frames 1
                            // and 4.
                            for (int i = 0; i < frameCount; i++) {
                                if (i != 0) {
                                    for (int j = 0; j < frameSlots[i].length; j++) {
                                        if (!(i == 3 && j == 2)) {
                                            slotItems[frameSlots[i][j]] = pendingItems.get(frameSlots[i][j]);
                                        }
                                    }
                                }
                            }
                            // With the current table both pairs name the same slot (0 with 0, 2
                            // with 2), so each hand frame uses the same item as the tile in the
                            // frame that follows it.
                            slotItems[frameSlots[0][0]] = slotItems[frameSlots[1][0]];
                            slotItems[frameSlots[3][2]] = slotItems[frameSlots[4][2]];
                        }

                        for (int fIn = 0; fIn < frameCount; fIn++) {
                            for (int i = 0; i < frameSlots[fIn].length; i++) {
                                if(slotItems != null) {
                                    int cisSlot = frameSlots[fIn][i];
                                    // A preview load starts for every occurrence of a slot in
                                    // every frame, so slot 0, which appears in nine frames, is
                                    // requested nine times. Each listener receives the frame
                                    // index, position, target tile view and item.
                                    if(slotItems[cisSlot] != null) {

                                        CustomPhotoView resourceView = photoViews[cisSlot];

                                        PhotoTileGifImageListener listener = new PhotoTileGifImageListener(PhotoTileGifPCUActivity.this,
                                                fIn, i, resourceView, slotItems[cisSlot]);

                                        // No target view is passed, so the result reaches the tile
                                        // only through the listener; local paths use the options
                                        // without fade-in.
                                        MDResourceHelper.getInstance().
                                                loadIntoView(null,
                                                        FileUtils2.isLocalPath(slotItems[cisSlot].preview) ? localOptions : remoteOptions,
                                                        listener,
                                                        new ImageSize(512, 512),
                                                        slotItems[cisSlot].preview);
                                    }
                                }
                            }
                        }


                        // Shown only after the banner has loaded and the preview loads have
                        // started.
                        personalizeButton.setVisibility(View.VISIBLE);
                    }
                }, new ImageSize(screenWidth, screenHeight), UpsellManager.getInstance().currentUpsell.banner);

        // full screen img
        Bitmap srcBitmap = BitmapUtils.decodeSafeImage(getResources(), pcaBgRes, new BitmapFactory.Options(), false);
        if (srcBitmap != null) {

            fullScreenImage.setImageBitmap(srcBitmap);
            float scaledWidth = screenWidth;
            // Center-crops the background: the larger scale factor fills the screen, and the
            // overflow is split evenly between both sides. A 750x1334 bitmap on a 1080x2400 screen
            // gives max(1.44, about 1.799) = 1.799, a scaled width of about 1349.3, dx about 134.7
            // and dy 0. This step relies on screenWidth and screenHeight having been set earlier
            // in onCreate.
            float scaledScale = Math.max(scaledWidth / srcBitmap.getWidth(), screenHeight / (float) srcBitmap.getHeight());
            float dx = (srcBitmap.getWidth() * scaledScale - screenWidth) / 2;
            float dy = (srcBitmap.getHeight() * scaledScale - screenHeight) / 2;
            Matrix scaleMatrix;

            scaleMatrix = fullScreenImage.getMatrix();
            // Works on a copy, so the view's own transform matrix is not changed.
            scaleMatrix = new Matrix(scaleMatrix);
            scaleMatrix.postScale(scaledScale, scaledScale);
            scaleMatrix.postTranslate(-dx, -dy);
            fullScreenImage.setImageMatrix(scaleMatrix);
        }

        // controls banner
        controlsView.setVisibility(View.VISIBLE);

        // setup buttons
        TextView nothanksButton = controlsView.findViewById(R.id.txt_nothanks);
        setupButton(product, personalizeButton);
        setupNoThanksLink(product, nothanksButton);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Shutting down stops further ticks. Clearing the field makes onResume build a new
        // executor, since a shut-down executor rejects new tasks.
        if(executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        ScreenUtils.hideStatusBar(this);
        try {
            if(executor == null) {
                executor = Executors.newSingleThreadScheduledExecutor();
            }
            // The first tick comes 300 ms after resume, then one every frameDuration ms;
            // scheduling failures are only printed.
            executor.scheduleAtFixedRate(tickRunnable, 300, frameDuration, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reports the display with the first product's SKU on each start; onStop reports the
        // matching hide.
        MDProductFactory.ProductGroup currentUpsell = UpsellManager.getInstance().currentUpsell;
        if(currentUpsell != null) {
            MDProductFactory.Product product = currentUpsell.products.get(0);
            if(product != null) {
                AnalyticsEvents.PCADisplayed("Photo Tiles", product.sku);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        AnalyticsEvents.PCAHidden();
    }
}
