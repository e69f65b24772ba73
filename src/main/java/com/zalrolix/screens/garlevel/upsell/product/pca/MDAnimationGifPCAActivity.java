/*
 * Shows an upsell product as a sequence of pages, each a FrameLayout holding slot photo views with
 * a background picture on top. onCreate reads the current upsell group and backs out if it or its
 * first product is null. Otherwise it wires the button and link, posts SEEN, sizes the banner to
 * fit the screen and posts PAINTED once. It then builds one page per gif frame, with only the
 * first visible, and matches pending cart photos to slots by orientation. Last, it loads each
 * page's background with a GifPcaImageLoadListener that gets this activity and the page index. The
 * public per-page arrays are the state shared with those listeners.
 */
package com.zalrolix.screens.garlevel.upsell.product.pca;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.views.CustomPhotoView;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageSize;
import app.photo.GifFrameCycler;
import app.photo.GifPcaImageLoadListener;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

import java.util.ArrayList;
import java.util.Collections;

public class MDAnimationGifPCAActivity extends MDBasePCUActivity {

    public Button personalizeButton;
    public TextView noThanksText;
    public ImageView navigationImage;
    public FrameLayout gifContainer;

    public ViewGroup[] frameContainers;
    public CustomPhotoView[][] photoViews;
    public CustomPhotoView[] backgroundPhotos;

    public GifFrameCycler hideRunnable;
    /**
     * Replaced by product.animationTime in onCreate.
     */
    public long pageDuration = 3000;
    public boolean[][] loadedFlags;
    public int[][][] regionData;
    public Rect[][] regions;
    public MDCart.MDCartItem[][] cartItems;
    /**
     * Keeps PAINTED to at most one post for each activity instance.
     */
    public boolean paintedPosted = false;

    public float zoomFactor = 1;
    public float cropWidth = 0;
    public float cropHeight = 0;

    public DisplayOptions cachedOptions;
    public DisplayOptions uncachedOptions;

    public int currentPage = 0;

    public boolean[] pageReady;

    /**
     * The two option sets differ only in usePreviousDrawable.
     */
    public MDAnimationGifPCAActivity() {
        DisplayOptions.Builder cachedBuilder = new DisplayOptions.Builder();
        cachedBuilder.emptyResId = R.drawable.ic_empty;
        cachedBuilder.errorResId = R.drawable.ic_error;
        cachedBuilder.downsampling = true;
        cachedBuilder.skipCache = true;
        cachedBuilder.usePreviousDrawable = true;
        cachedBuilder.progressiveDecode = true;
        cachedBuilder.pixelFormat = Bitmap.Config.RGB_565;
        cachedBuilder.priority = 3;
        cachedOptions = new DisplayOptions(cachedBuilder);

        DisplayOptions.Builder uncachedBuilder = new DisplayOptions.Builder();
        uncachedBuilder.emptyResId = R.drawable.ic_empty;
        uncachedBuilder.errorResId = R.drawable.ic_error;
        uncachedBuilder.downsampling = true;
        uncachedBuilder.skipCache = true;
        uncachedBuilder.usePreviousDrawable = false;
        uncachedBuilder.progressiveDecode = true;
        uncachedBuilder.pixelFormat = Bitmap.Config.RGB_565;
        uncachedBuilder.priority = 3;
        uncachedOptions = new DisplayOptions(uncachedBuilder);
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up before the null checks, so onDestroy can still reach
        // gifContainer after an early back-out.
        setContentView(R.layout.md_activity_animation_gif_pca);
        personalizeButton = findViewById(R.id.button_personalize);
        noThanksText = findViewById(R.id.txt_nothanks);
        navigationImage = findViewById(R.id.image_navigation);
        gifContainer = findViewById(R.id.gif_container);

        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;

        if(group == null){
            handleBack(true);
            return;
        }

        // products must hold at least one entry. A null first entry backs out the same way as a
        // missing group.
        MDProductFactory.Product product = group.products.get(0);
        if(product == null){
            handleBack(true);
            return;
        }

        setupButton(product, personalizeButton);
        setupNoThanksLink(product, noThanksText);

        // SEEN is posted from onCreate before any image has loaded. PAINTED comes later, from the
        // banner callback.
        MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "SEEN");

        ScreenUtils.ScreenType type = ScreenUtils.checkDeviceType(AppState.getApplication());
        // On 3:4 tablets this 40dp margin lasts only until the banner callback, which sets
        // topMargin again.
        if (type == ScreenUtils.ScreenType.PAD_3x4) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationImage.getLayoutParams();
            params.topMargin = ScreenUtils.dipToPixels(this, 40);
        }

        MDResourceHelper.getInstance().loadImage(UpsellManager.getInstance().currentUpsell.banner, navigationImage, new MDResourceHelper.ImageLoadCallback() {
            @Override
            public void onImageResult(String url, View target, Bitmap loadedBitmap) {
                // Without smartBanner the banner keeps its laid-out top position. With it, the
                // group's own margin replaces that position.
                int topmargin = navigationImage.getTop();
                if (group.smartBanner) {
                    topmargin =  group.bannerTopMargin;
                }

                int height = ScreenUtils.getScreenHeight(MDAnimationGifPCAActivity.this);
                int width = ScreenUtils.getScreenWidth(MDAnimationGifPCAActivity.this);
                if (loadedBitmap != null) {
                    // Fits the banner inside the screen while keeping its aspect ratio. On a
                    // 1080x1920 screen, a 1000x500 bitmap gives bitmapHeight 540, so the banner is
                    // 1080x540. A 500x2000 bitmap gives 4320, which is taller than 1920, so the
                    // width becomes 1920*500/2000=480 and the height stays 1920. A null bitmap
                    // leaves the banner at full screen size.
                    int bitmapHeight = (int) ((float) width * loadedBitmap.getHeight() / loadedBitmap.getWidth());
                    if (bitmapHeight > height) {
                        width = (int) ((float) height * loadedBitmap.getWidth() / loadedBitmap.getHeight());
                    } else {
                        height = bitmapHeight;
                    }
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationImage.getLayoutParams();
                params.topMargin = topmargin;
                params.width = width;
                params.height = height;
                navigationImage.setLayoutParams(params);
                navigationImage.setScaleType(ImageView.ScaleType.FIT_XY);
                MDAnimationGifPCAActivity.this.showDialogFlag = true;
                // PAINTED is posted only if the activity is already resumed and checkedOut when
                // the banner arrives. If either flag is false at that moment, this callback does
                // not post it.
                if ((MDAnimationGifPCAActivity.this.resumed) && (MDAnimationGifPCAActivity.this.checkedOut) && (!paintedPosted))
                {
                    paintedPosted = true;
                    MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "PAINTED");
                }
            }
        });

        // gifPhotoCounts and gifPhotoPrefers need at least pageCount rows, and row i of
        // gifPhotoPrefers needs gifPhotoCounts[i] entries.
        int pageCount = product.gifFrameCount;

        pageDuration = product.animationTime;

        frameContainers = new ViewGroup[pageCount];
        backgroundPhotos = new CustomPhotoView[pageCount];
        photoViews = new CustomPhotoView[pageCount][];

        loadedFlags = new boolean[pageCount][];

        pageReady = new boolean[pageCount];

        regions = product.gifPhotoRects;
        regionData = product.gifCornerOffsets;

        int[] photosPerPage = product.gifPhotoCounts;
        String[][] imageRequirements = product.gifPhotoPrefers;

        // Photo views are added before the background, so FrameLayout draws the background above
        // them. Only page 0 starts visible, and the rest are GONE.
        for (int i = 0; i < pageCount; i++) {
            frameContainers[i] = new FrameLayout(this);
            photoViews[i] = new CustomPhotoView[photosPerPage[i]];

            for (int j = 0; j < photosPerPage[i]; j++) {
                photoViews[i][j] = new CustomPhotoView(this);
                frameContainers[i].addView(photoViews[i][j]);
            }

            backgroundPhotos[i] = new CustomPhotoView(this);
            backgroundPhotos[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameContainers[i].addView(backgroundPhotos[i]);

            gifContainer.addView(frameContainers[i]);
            frameContainers[i].setVisibility((i == 0) ? View.VISIBLE : View.GONE);
        }

        int ipos = 0;
        // Copies pendingItems so that the swaps below reorder only this local list and not the
        // cart's.
        ArrayList<MDCart.MDCartItem> itemList = new ArrayList<>(MDCart.getInstance().pendingItems);
        // With no pending items, cartItems stays null and every loadedFlags row stays null.
        if (itemList.size() > 0) {
            cartItems = new MDCart.MDCartItem[pageCount][];

            for (int i = 0; i < pageCount; i++) {

                loadedFlags[i] = new boolean[photosPerPage[i]];
                cartItems[i] = new MDCart.MDCartItem[photosPerPage[i]];

                for (int j = 0; j < photosPerPage[i]; j++) {
                    MDCart.MDCartItem bestSize = null;
                    // Takes the first item from ipos onward whose orientation matches the slot. A
                    // match is swapped to ipos, so items passed over stay available for later slots.
                    int ii = ipos;
                    // For example, with items [portrait, landscape, square], a landscape slot at
                    // ipos 0 matches index 1. The two are swapped to [landscape, portrait,
                    // square], and the next slot starts searching at ipos 1.
                    for (; ii < itemList.size(); ii++) {
                        MDCart.MDCartItem size = itemList.get(ii);
                        if (("landscape".equalsIgnoreCase(imageRequirements[i][j])) &&
                                (size.isLandscape())) {
                            bestSize = size;
                            break;
                        } else if (("portrait".equalsIgnoreCase(imageRequirements[i][j])) &&
                                (size.isPortrait())) {
                            bestSize = size;
                            break;
                        } else if (("square".equalsIgnoreCase(imageRequirements[i][j])) &&
                                (size.isSquare())) {
                            bestSize = size;
                            break;
                        }
                    }
                    if (bestSize != null) {
                        // A match always has ipos <= ii < size, so the swap indices are in range.
                        Collections.swap(itemList, ipos, ii);
                    } else {
                        // With no match the slot takes the item at ipos. Once ipos passes the end
                        // of the list, the search loop does not run at all and the slot takes the
                        // last item. For example, with 2 items and 4 slots, slots 3 and 4 both get
                        // item 2.
                        bestSize = itemList.get(Math.min(ipos, itemList.size() - 1));
                    }

                    cartItems[i][j] = bestSize;
                    ipos++;

                    if (itemList.size() == 0) {
                        itemList = MDCart.getInstance().pendingItems;
                    }
                }

            }

        }

        // gifHandImages must not have more entries than pageCount, because each one loads into
        // backgroundPhotos at the same index. The listener receives that page index.
        String[] bkgc = product.gifHandImages;
        int index = 0;
        // Pages without an entry in gifHandImages get no background load and no listener.
        for (String string : bkgc) {
            // Decoded at the picture's own size (background_width, background_height), in whose pixels the
            // listeners place the photos.
            MDResourceHelper.getInstance().loadImageWithPlaceholder(string, new ImageSize((int) product.backgroundSize.width, (int) product.backgroundSize.height), backgroundPhotos[index], -1, new GifPcaImageLoadListener(this, index));
            index++;
        }
    }

    @Override public final void onDestroy() {
        super.onDestroy();
        // Drops any pending post of hideRunnable from gifContainer's queue, so it cannot run after
        // the activity is gone.
        gifContainer.removeCallbacks(hideRunnable);
    }

    @Override public final void onResume() {
        super.onResume();
        // Hides the status bar again each time the activity returns to the foreground.
        ScreenUtils.hideStatusBar(this);
    }
}
