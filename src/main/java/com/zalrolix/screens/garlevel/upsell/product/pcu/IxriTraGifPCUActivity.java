/*
 * Shows a product upsell screen that cycles through animation frames, each a FrameLayout holding
 * photo views for pending cart items beneath a per-frame background image view. onCreate builds
 * one hidden layout per frame, assigns cart items to photo slots by preferred orientation, and
 * starts loading the banner, the full-screen background and one background image per frame. While
 * the activity is resumed, a single-thread scheduler runs checkTask every animationTime
 * milliseconds. Once every frame background has reported loaded, and with a non-empty cart every
 * photo slot as well, checkTask messages ActivityHandler, which shows the next frame on the main
 * thread. layoutPhoto converts a slot rectangle from background-image pixels to screen pixels
 * using deviceWidth, deviceHeight and bottomOffset, so those fields must be set before it runs.
 */
package com.zalrolix.screens.garlevel.upsell.product.pcu;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.views.CustomPhotoView;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageSize;
import app.imageloading.IxriTraGifLayoutListener;
import app.photo.ImageCallbackHandler;
import app.log.AnalyticsEvents;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IxriTraGifPCUActivity extends MDBasePCUActivity {

    /**
     * Design size of the background artwork in pixels. onCreate replaces it with the product's
     * background size, or with a per-device default when that size is zero. Slot rectangles and
     * corner offsets are measured in this space.
     */
    public int imageWidth     = 750;
    public int imageHeight    = 1334;
    /**
     * Offsets in background-image pixels: topOffset places the banner, and bottomOffset marks how
     * far above the bottom edge the photo area starts. onCreate recomputes both per device type.
     */
    public int topOffset      = ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4 ? 240 : 164;
    public int bottomOffset   = 644;

    public int deviceWidth;
    public int deviceHeight;

    public ImageView navigationImage;
    public ImageView fullScreenImage;
    public FrameLayout buttonContainer;
    public Button      personalizeButton;

    /**
     * Indexed by frame. photoCounts gives the slot count per frame, and the inner arrays of the
     * next three fields are indexed by slot.
     */
    public int[] photoCounts;
    public Rect[][] photoRects;
    public int[][][] photoOffsets;
    public String[][] photoPreferences;

    /**
     * One flag per frame and slot, and checkTask waits until all are true. The rows are allocated
     * only when the cart has pending items.
     */
    public boolean[][] pageLoaded;

    /**
     * Counts frame switches. It starts at 1 because frame 0 is already visible before the first
     * switch.
     */
    public int pageCounter = 1;
    public int pageCount   = 1;
    public ViewGroup[] pageLayouts;
    public CustomPhotoView[][] photoViews;

    /**
     * Milliseconds between checkTask runs, and so the delay between frame switches. onCreate
     * replaces it with the product's value.
     */
    public long animationTime = 3000;
    /**
     * One flag per frame for its background image. checkTask waits for all of them, even when the
     * cart is empty.
     */
    public boolean[] backgroundLoaded;
    public CustomPhotoView[] backgroundViews;

    /**
     * Cart item chosen for each frame and slot. It stays null when the cart has no pending items.
     */
    public MDCart.MDCartItem pageItems[][];

    /**
     * Created in onResume, then shut down and cleared in onPause, because a shut-down executor
     * rejects new tasks.
     */
    public ScheduledExecutorService executor;

    public View controlsView;

    public DisplayOptions fadeOptions;
    public DisplayOptions noFadeOptions;

    public static final int DEFAULT_VALUE= 0;

    // advances the animation once every page and its background have finished loading
    public Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the executor thread, so it only posts a message and leaves view changes to
            // the handler. The photo flags are skipped when pageItems is null because the
            // pageLoaded rows are then never allocated.
            if (pageItems != null) {
                for (int i = 0; i < pageCount; i++) {
                    for (int j = 0; j < IxriTraGifPCUActivity.this.pageLoaded[i].length; j++) {
                        // Returning early skips this tick, and the check repeats on the next
                        // scheduled run.
                        if (pageLoaded[i][j] == false) return;
                    }
                }
            }
            for (boolean loaded : backgroundLoaded) { if(loaded==false) return; }
            handler.sendEmptyMessage( 0 );
        }
    };

    /**
     * Builds two display-option sets that differ only in fadeIn. Both downsample, skip the cache,
     * decode progressively into RGB_565 and show the empty or error drawable while loading or on
     * failure.
     */
    public IxriTraGifPCUActivity() {
        DisplayOptions.Builder fadeBuilder = new DisplayOptions.Builder();
        fadeBuilder.loadingResId = R.drawable.ic_empty;
        fadeBuilder.errorResId = R.drawable.ic_error;
        fadeBuilder.downsampling = true;
        fadeBuilder.skipCache = true;
        fadeBuilder.fadeIn = true;
        fadeBuilder.progressiveDecode = true;
        fadeBuilder.pixelFormat = Bitmap.Config.RGB_565;
        fadeBuilder.priority = 3;
        fadeOptions = new DisplayOptions(fadeBuilder);

        DisplayOptions.Builder noFadeBuilder = new DisplayOptions.Builder();
        noFadeBuilder.loadingResId = R.drawable.ic_empty;
        noFadeBuilder.errorResId = R.drawable.ic_error;
        noFadeBuilder.downsampling = true;
        noFadeBuilder.skipCache = true;
        noFadeBuilder.fadeIn = false;
        noFadeBuilder.progressiveDecode = true;
        noFadeBuilder.pixelFormat = Bitmap.Config.RGB_565;
        noFadeBuilder.priority = 3;
        noFadeOptions = new DisplayOptions(noFadeBuilder);
    }

    /**
     * Holds the activity only through a weak reference, so it does nothing once the activity has
     * been collected.
     */
    public static final class ActivityHandler extends Handler {

        public WeakReference<IxriTraGifPCUActivity> activityRef = null;

        //==========================================================================================
        // Constructor
        //==========================================================================================
        public ActivityHandler(IxriTraGifPCUActivity activity) {
            if (activity != null) this.activityRef = new WeakReference<>(activity);
        }

        //==========================================================================================
        // Message Handling
        //==========================================================================================

        @Override
        public void handleMessage(Message message) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                IxriTraGifPCUActivity activity = this.activityRef.get();
                // Post-increment, then wrap. With three frames, counters 1, 2, 3 and 4 give
                // indices 1, 2, 0 and 1, so the cycle starts with the frame after frame 0.
                int index = activity.pageCounter++ % activity.pageCount;
                app.log.Logger.d("IxriTraGIf", "" + index);
                for (int i = 0; i < activity.pageLayouts.length; i++) {
                    if (i == index) {
                        activity.pageLayouts[i].setVisibility(View.VISIBLE);
                        activity.pageLayouts[i].bringToFront();
                        // The button container is raised after the frame, so it stays above the
                        // frame that was just brought to the front.
                        activity.buttonContainer.bringToFront();
                    } else {
                        activity.pageLayouts[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public ActivityHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.md_activity_ixritra_gif_pcu);

        navigationImage = (this.findViewById(R.id.image_navigation));
        fullScreenImage = (this.findViewById(R.id.image_full_screen));
        controlsView = this.findViewById(R.id.layout_ctrls);

        // get the upsell details
        UpsellManager upsMgr = UpsellManager.getInstance();
        MDProductFactory.ProductGroup productGroup = upsMgr.currentUpsell;
        // Without a current upsell, or without a first product, there is nothing to show, so the
        // screen leaves before creating the handler or any views.
        if(productGroup==null) {
            this.handleBack(true);
            return;
        }
        MDProductFactory.Product product = productGroup.products.get(0);
        if( product == null ) {
            this.handleBack(true);
            return;
        }

        // Created here on the main thread, so its messages are handled there even though checkTask
        // posts them from the executor.
        this.handler = new ActivityHandler(this);

        imageWidth = (int)product.backgroundSize.width;
        imageHeight = (int)product.backgroundSize.height;

        // Real screen size, including system bars. layoutPhoto scales against these values.
        android.util.SizeF screenSize = ScreenUtils.getRealScreenSize();
        deviceWidth = (int)screenSize.getWidth();
        deviceHeight = (int)screenSize.getHeight();

        // A zero background size falls back to a design size chosen by device type.
        if(imageWidth==0 || imageHeight==0) {
            if(ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                imageWidth = 1536;
                imageHeight = 2048;
            } else if(ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
                imageWidth = 1440;
                imageHeight = 2960;
            } else {
                imageWidth = 750;
                imageHeight = 1334;
            }
        }
        if(ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            topOffset = 240;bottomOffset=1136;
        } else if(ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
            topOffset = 338;bottomOffset=1363;
        } else {
            topOffset = 164;bottomOffset=644;
        }
        // A static banner overrides topOffset by device ordinal, and a smart banner then overrides
        // that with its own margin, so the smart banner wins when both are set.
        if(UpsellManager.getInstance().currentUpsell.staticBanner) {
            switch(app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                case 0: topOffset = 183;break;
                case 1: topOffset = 132;break;
                case 2: topOffset = 293;break;
                default: topOffset = 132;break;
            }
        }

        if( productGroup.smartBanner ) {
            topOffset = productGroup.bannerTopMargin;
        }

        FrameLayout layout = (this.findViewById(R.id.frame_layout));
        this.buttonContainer = (this.findViewById(R.id.btn_container));
        this.personalizeButton = this.findViewById(R.id.button_personalize);

        this.photoRects = product.gifPhotoRects;
        this.photoOffsets = product.gifCornerOffsets;
        this.photoPreferences = product.gifPhotoPrefers;
        this.photoCounts = product.gifPhotoCounts;
        this.pageCount = product.gifFrameCount;

        // All per-frame arrays share length pageCount, and pageCount must be at least one because
        // frame 0 is shown unconditionally below.
        this.photoViews = new CustomPhotoView[this.pageCount][];
        this.pageLayouts = new ViewGroup[this.pageCount];
        this.backgroundViews = new CustomPhotoView[this.pageCount];
        this.pageLoaded = new boolean[this.pageCount][];
        this.backgroundLoaded = new boolean[this.pageCount];
        this.animationTime = product.animationTime;

        for (int i = 0; i < this.pageCount; i++) {
            pageLayouts[i] = new FrameLayout(this);
            this.photoViews[i] = new CustomPhotoView[this.photoCounts[i]];

            for (int j = 0; j < this.photoCounts[i]; j++) {
                this.photoViews[i][j] = new CustomPhotoView(this);
                pageLayouts[i].addView(this.photoViews[i][j]);
            }

            // The background view is added after the frame's photo views, so the FrameLayout draws
            // it above them.
            this.backgroundViews[i] = new CustomPhotoView(this);
            pageLayouts[i].addView(this.backgroundViews[i]);
            layout.addView(pageLayouts[i]);
            // Frames start hidden. Only frame 0 is made visible before the animation starts.
            pageLayouts[i].setVisibility(View.GONE);
        }

        this.pageLayouts[0].setVisibility(View.VISIBLE);

        MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "SEEN");

        // A copy, so the swaps below reorder only this list and leave the cart's own list as it
        // is.
        ArrayList<MDCart.MDCartItem> items = new ArrayList<>(MDCart.getInstance().pendingItems);
        if (items.size() > 0) {
            // crete an array to store grid items (just pointers)
            this.pageItems = new MDCart.MDCartItem[this.pageCount][];
            int index = 0;
            // assign items to the slots by orientation
            for (int i = 0; i < this.pageCount; i++) {
                //flow items based on pref
                this.backgroundLoaded[i] = false;
                this.pageLoaded[i] = new boolean[this.photoCounts[i]];
                // find spefic photo for correct aspect
                this.pageItems[i] = new MDCart.MDCartItem[this.photoCounts[i]];
                for (int j = 0; j < this.photoCounts[i]; j++) {
                    // Example: items [portrait P, landscape L, square S] and first-frame
                    // preferences landscape, then portrait. L matches at 1 and is swapped to 0,
                    // giving [L, P, S] and index 1. P then matches at 1, and index becomes 2.
                    MDCart.MDCartItem slotItem = null;
                    // The search starts at index, which counts filled slots. A match is swapped
                    // into that position, so items passed over stay available for later slots.
                    for (int k = index; k < items.size(); k++) {
                        MDCart.MDCartItem lookItem = items.get(k);
                        // Preferences are compared case-insensitively. Any other value, including
                        // null, matches nothing and takes the fallback.
                        if( ("landscape".equalsIgnoreCase(this.photoPreferences[i][j]) &&  lookItem.isLandscape()) ||
                                ("portrait".equalsIgnoreCase(this.photoPreferences[i][j]) &&  lookItem.isPortrait()) ||
                                ("square".equalsIgnoreCase(this.photoPreferences[i][j]) &&  lookItem.isSquare())) {
                            slotItem = lookItem;
                            Collections.swap(items, index, k);
                            index++;
                            break;
                        }
                    }
                    if( slotItem == null ) {
                        // no matching orientation, fall back to the next item (or the last one)
                        int base = index;
                        // index can pass the end of the list, and min keeps the read in range, so
                        // once the items run out every remaining slot reuses the last item.
                        // Continuing the example, a landscape slot finds no match in [S] and takes
                        // S at 2, and the next slot takes S again.
                        slotItem = items.get(Math.min(base,items.size()-1));
                        index++;
                    }
                    // remember the item to use in rendering
                    this.pageItems[i][j] = slotItem;
                    // reset the pict items
                    if (items.size() == 0) items = MDCart.getInstance().pendingItems;
                }
            }
        }

        View root = this.findViewById(R.id.root);
        ViewTreeObserver observer = root.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new IxriTraGifLayoutListener(this,root));


        // On the tablet type the banner gets an initial 80dp top margin. The banner callback
        // replaces it once the image arrives.
        if(ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            RelativeLayout.LayoutParams iLayoutParams = (RelativeLayout.LayoutParams) this.navigationImage.getLayoutParams();
            iLayoutParams.topMargin = ScreenUtils.dipToPixels(this,80);
        }

        // load a banner - rebuild contorl heights
        MDResourceHelper.getInstance().loadImage(UpsellManager.getInstance().currentUpsell.banner, navigationImage, new MDResourceHelper.ImageLoadCallback(){
            @Override
            public void onImageResult(String url, View container, Bitmap image) {
                // dynamically resize the imageView, scale to preserve the aspect-ratio
                int screenWidth = ScreenUtils.getScreenWidth(IxriTraGifPCUActivity.this);
                int screenHeight = ScreenUtils.getScreenHeight(IxriTraGifPCUActivity.this);
                // topOffset is scaled by screen height over image height. For example, 164 on a
                // 1920-pixel screen with a 1334-pixel image gives 236.
                final int topMargin = (int)((float)(topOffset*screenHeight)/imageHeight);
                int actualTopMargin = topMargin;
                if(productGroup.smartBanner) {
                    actualTopMargin = productGroup.bannerTopMargin;
                }

                // resize of imageView to maintain aspect ratio
                float scalingRatio = (float) screenWidth/(float)imageWidth;
                // bottomOffset is scaled by width instead. For example, 644 at 1080/750 = 1.44
                // gives 927.
                final int bottomMarginPixel = (int)((float)(bottomOffset*scalingRatio));

                // The banner height is what remains above the photo area after the top margin, a
                // 20dp gap and the button's measured height.
                int height = (screenHeight-bottomMarginPixel-ScreenUtils.dipToPixels(AppState.getApplication(),20)-IxriTraGifPCUActivity.this.personalizeButton.getMeasuredHeight()-actualTopMargin);

                // The bitmap is fitted to full width, then shrunk to the available height if it is
                // taller, keeping its aspect ratio. With 547 pixels available on a 1080-wide
                // screen, a 1000x400 image gets 1080x432, while a 1000x800 image gets 683x547.
                if(image!=null) {
                    int thisWidth = screenWidth;
                    int thisHeight = (int)((float)screenWidth*image.getHeight()/image.getWidth());
                    if(thisHeight>height) {
                        thisHeight = height;
                        thisWidth = (int)((float)thisHeight*image.getWidth()/image.getHeight());
                    }
                    height = thisHeight;
                    screenWidth = thisWidth;
                }
                RelativeLayout.LayoutParams iLayoutParams = (RelativeLayout.LayoutParams) IxriTraGifPCUActivity.this.navigationImage.getLayoutParams();
                iLayoutParams.topMargin = actualTopMargin;
                iLayoutParams.width = screenWidth;
                iLayoutParams.height = height;
                IxriTraGifPCUActivity.this.navigationImage.setLayoutParams(iLayoutParams);
                IxriTraGifPCUActivity.this.navigationImage.setScaleType(ImageView.ScaleType.FIT_XY);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) IxriTraGifPCUActivity.this.personalizeButton.getLayoutParams();
                // The button sits 10dp below the banner.
                layoutParams.topMargin = iLayoutParams.topMargin + iLayoutParams.height + ScreenUtils.dipToPixels(AppState.getApplication(), 10);
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                IxriTraGifPCUActivity.this.personalizeButton.setLayoutParams(layoutParams);

                IxriTraGifPCUActivity.this.personalizeButton.setVisibility(View.VISIBLE);
                // now its loaded, we can post
                IxriTraGifPCUActivity.this.showDialogFlag = true;
                if (IxriTraGifPCUActivity.this.resumed && IxriTraGifPCUActivity.this.checkedOut)
                    MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "PAINTED");
            }
        });

        // load the default, then replace with bg
        MDResourceHelper.getInstance().loadImageWithPlaceholder(product.background, new ImageSize(imageWidth, imageHeight), this.fullScreenImage, -1, new ImageCallbackHandler(this, 1));

        String[] handImages = product.gifHandImages;
        // Frames beyond the list of hand images load nothing, so their flags start true. Otherwise
        // checkTask would never switch.
        for (int i = (handImages != null ? handImages.length : 0); i < pageCount; i++) backgroundLoaded[i] = true;
        if (handImages != null) {
            for(int i=0;i<handImages.length && i<pageCount;i++) {
                final int captured=i;
                MDResourceHelper.getInstance().loadImageWithPlaceholder(handImages[i], new ImageSize(imageWidth, imageHeight), backgroundViews[i], -1,new MDResourceHelper.ImageLoadCallback() {
                    public void onImageResult(String imageUrl, View imageView, Bitmap loadedImage) {
                        // The flag is set on any callback, without checking the bitmap.
                        backgroundLoaded[captured] = true;
                    }
                });
            }
        }

        TextView noThanksBtn = (this.controlsView.findViewById(R.id.txt_nothanks));
        this.controlsView.setVisibility(View.VISIBLE);

        this.setupButton(product, personalizeButton);
        this.setupNoThanksLink(product, noThanksBtn);

        AnalyticsEvents.pbPCADisplayed();
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenUtils.hideStatusBar(this);

        if (this.executor == null)
            this.executor = Executors.newSingleThreadScheduledExecutor();

        // The first run comes after one full period, then once per period. scheduleAtFixedRate
        // requires animationTime to be positive.
        this.executor.scheduleAtFixedRate(checkTask, this.animationTime, this.animationTime, TimeUnit.MILLISECONDS);

        // Covers the case where the banner finished loading before the activity was resumed.
        if (this.showDialogFlag && this.checkedOut)
            MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "PAINTED");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.executor != null) {
            // Stops the ticks while paused, so no frame switches are queued in the background.
            this.executor.shutdown();
            this.executor = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the screen was opened with fromGarleVel set.
        if( this.fromGarleVel ) {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //current product
        MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        // Analytics are skipped when no upsell or product is present, matching the early exit in
        // onCreate.
        if( productGroup == null ) return;

        MDProductFactory.Product product = productGroup.products.get(0);
        if(product==null) return;

        String sku = product.sku;

        AnalyticsEvents.PCADisplayed("Photobooks", sku);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsEvents.PCAHidden();
    }

    /**
     * Places one photo view in screen pixels and hands it the bitmap, with edits taken from the
     * cart item.
     */
    @SuppressWarnings("deprecation")
    public static void layoutPhoto(IxriTraGifPCUActivity activity, Bitmap image, Rect rect, CustomPhotoView photoView, int[] offset, MDCart.MDCartItem photo) {

        // Rect values are background-image pixels measured from the line bottomOffset above the
        // image bottom. They scale by deviceWidth/imageWidth and are anchored to the screen
        // bottom. With width 1080, image width 750, height 1920 and bottomOffset 644, a rect at
        // left 50 and top 100 lands at 72, 1136.
        float ratio = (float) activity.deviceWidth / (float) activity.imageWidth;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photoView.getLayoutParams();
        params.leftMargin = (int)(rect.left * ratio);
        params.topMargin = (int)(activity.deviceHeight - (activity.bottomOffset * ratio) + (rect.top * ratio));
        params.width = (int) (rect.width() * ratio);
        params.height = (int) (rect.height() * ratio);

        photoView.setLayoutParams(params);

        // Corner offsets scale by the same ratio as the rect.
        float offsetAdjusted[] = new float[offset.length];
        for(int i=0;i<offset.length;i++) {
            offsetAdjusted[i] = offset[i] * ratio;
        }

        // The frame size and the view size both equal the laid-out slot size.
        MDPhotoEditHelper helper = photo.createEditHelperDefault(new SizeF(params.width, params.height), new SizeF(params.width, params.height), new MDPhotoEditHelper.ImageSize(image.getWidth(), image.getHeight()));
        photo.getCountKeys();
        // Only the filter effect from the first key's metadata is carried over. With no keys, or
        // no metadata, the default helper is used as is.
        if(photo.getCountKeys().size()>0) {
            MDPhotoEditHelper.MDImageMeta meta = photo.getPhotoMeta(photo.getCountKeys().get(0));
            if (meta != null) {
                helper.imageMeta.filterEffect = meta.filterEffect;
            }
        }

        // The drawing rect spans the whole view, from its origin to the slot width and height.
        photoView.setPhoto(helper, image, new RectF(0, 0, params.width, params.height), offsetAdjusted);
    }

}
