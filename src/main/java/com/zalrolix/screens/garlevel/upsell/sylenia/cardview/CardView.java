/*
 * Renders one greeting-card preview as a stack of child views inside a FrameLayout. The layers are
 * the template image, an optional user photo in a pannable ImageTouchView with a grid overlay, a
 * caption bitmap, an add-image placeholder, a low-resolution warning, a die-cut border and a
 * loading cover. refresh() starts the chain: it finds the template's cart item in the shared
 * MDSyleNiaCart singleton, loads the template image, shrinks the card to the template's aspect
 * ratio, then places each layer from the template's fractional slots and requests the die-cut.
 * Image loads are asynchronous, so layers are created inside loader callbacks, and later calls to
 * refreshPhoto, refreshCaptionImage or refreshDiecut reuse the layers refresh built. Layers are
 * created with the public context field rather than getContext().
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.cardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;



import app.dispatch2.MultiTargetListener;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;
import app.log.Logger;
import app.text.TextHelper;
import app.ui3.OnceEventTracker;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fplib.workflow.edit.OverlayGridView;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaCaptionSlot;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaDieCut;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaPhotoSlot;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;
import com.zalrolix.views.ImageTouchView;

import java.util.Locale;

public class CardView extends FrameLayout {
    private static final String TAG = "CardView";
    /**
     * Three loader option sets are built the same way in every constructor. The die-cut and
     * remote-photo sets are identical, while localPhotoOptions turns fade-in off and sets
     * skipCache to false; it is used only for photos whose source is Source.Local.
     */
    public final DisplayOptions diecutOptions;
    public final DisplayOptions photoOptions;
    public final DisplayOptions localPhotoOptions;
    public Context context;
    public ImageView backgroundView;
    public ImageView borderView;
    public ImageTouchView photoView;
    public ImageView captionView;
    /**
     * Target card size in pixels. applyBitmapSize shrinks one of the two so the card matches the
     * template aspect ratio, and every slot position is computed as a fraction of these values, so
     * both must be set before refresh and may be smaller afterwards.
     */
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Must be non-null before calling any method other than refresh, because the slot, URL and
     * cart lookups all dereference it; only refresh checks it and returns early when it is null.
     */
    public MDSyleNiaTemplate template;
    public LinearLayout captionWrapper;
    public OverlayGridView gridOverlay;
    /**
     * Read only when refresh finishes its front-image load, so changing it later has no effect
     * until the next refresh.
     */
    public boolean touchEnabled = false;
    /**
     * When true, an inflated add-image placeholder covers the photo slot while the cart item has
     * no photo, and the placeholder is detached once a photo exists.
     */
    public boolean showAddImage = false;
    public LinearLayout addImageLayout;
    /**
     * Makes refresh take the front-image branch and build the photo, caption and warning layers
     * even when the cart holds no photo.
     */
    public boolean forceFrontImage = false;
    public FrameLayout loadingView;
    public PhotoChangedListener photoChangedListener;
    public ReplacePhotoListener replacePhotoListener;
    public LinearLayout warningView;
    /**
     * Told when the template image load starts or fails and when the requested die-cut ID is not
     * in the template; may be null.
     */
    public CardStateListener stateListener;

    public CardView(Context context) {
        super(context);

        // The option sets are repeated in each constructor so that every final field is assigned
        // whichever constructor runs.
        DisplayOptions.Builder diecutBuilder = new DisplayOptions.Builder();
        diecutBuilder.downsampling = true;
        diecutBuilder.fadeIn = true;
        diecutBuilder.progressiveDecode = true;
        diecutBuilder.priority = 5;
        diecutBuilder.pixelFormat = Bitmap.Config.ARGB_8888;

        diecutOptions = new DisplayOptions(diecutBuilder);

        DisplayOptions.Builder photoBuilder = new DisplayOptions.Builder();
        photoBuilder.downsampling = true;
        photoBuilder.fadeIn = true;
        photoBuilder.progressiveDecode = true;
        photoBuilder.priority = 5;
        photoBuilder.pixelFormat = Bitmap.Config.ARGB_8888;

        photoOptions = new DisplayOptions(photoBuilder);

        DisplayOptions.Builder localPhotoBuilder = new DisplayOptions.Builder();
        localPhotoBuilder.downsampling = true;
        // Only the local-photo options set skipCache explicitly. With fade-in off, a reloaded
        // local photo appears without the fade animation used for remote images.
        localPhotoBuilder.skipCache = false;
        localPhotoBuilder.fadeIn = false;
        localPhotoBuilder.progressiveDecode = true;
        localPhotoBuilder.priority = 5;
        localPhotoBuilder.pixelFormat = Bitmap.Config.ARGB_8888;

        localPhotoOptions = new DisplayOptions(localPhotoBuilder);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Constructor used when the view is inflated from XML; builds the same three option sets.
        DisplayOptions.Builder diecutBuilder = new DisplayOptions.Builder();
        diecutBuilder.downsampling = true;
        diecutBuilder.fadeIn = true;
        diecutBuilder.progressiveDecode = true;
        diecutBuilder.priority = 5;
        diecutBuilder.pixelFormat = Bitmap.Config.ARGB_8888;

        diecutOptions = new DisplayOptions(diecutBuilder);

        DisplayOptions.Builder photoBuilder = new DisplayOptions.Builder();
        photoBuilder.downsampling = true;
        photoBuilder.fadeIn = true;
        photoBuilder.progressiveDecode = true;
        photoBuilder.priority = 5;
        photoBuilder.pixelFormat = Bitmap.Config.ARGB_8888;

        photoOptions = new DisplayOptions(photoBuilder);

        DisplayOptions.Builder localPhotoBuilder = new DisplayOptions.Builder();
        localPhotoBuilder.downsampling = true;
        localPhotoBuilder.skipCache = false;
        localPhotoBuilder.fadeIn = false;
        localPhotoBuilder.progressiveDecode = true;
        localPhotoBuilder.priority = 5;
        localPhotoBuilder.pixelFormat = Bitmap.Config.ARGB_8888;

        localPhotoOptions = new DisplayOptions(localPhotoBuilder);
    }


    /**
     * Style-attribute variant; builds the same three option sets.
     */
    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DisplayOptions.Builder diecutBuilder = new DisplayOptions.Builder();
        diecutBuilder.downsampling = true;
        diecutBuilder.fadeIn = true;
        diecutBuilder.progressiveDecode = true;
        diecutBuilder.priority = 5;
        diecutBuilder.pixelFormat = Bitmap.Config.ARGB_8888;

        diecutOptions = new DisplayOptions(diecutBuilder);

        DisplayOptions.Builder photoBuilder = new DisplayOptions.Builder();
        photoBuilder.downsampling = true;
        photoBuilder.fadeIn = true;
        photoBuilder.progressiveDecode = true;
        photoBuilder.priority = 5;
        photoBuilder.pixelFormat = Bitmap.Config.ARGB_8888;

        photoOptions = new DisplayOptions(photoBuilder);

        DisplayOptions.Builder localPhotoBuilder = new DisplayOptions.Builder();
        localPhotoBuilder.downsampling = true;
        localPhotoBuilder.skipCache = false;
        localPhotoBuilder.fadeIn = false;
        localPhotoBuilder.progressiveDecode = true;
        localPhotoBuilder.priority = 5;
        localPhotoBuilder.pixelFormat = Bitmap.Config.ARGB_8888;

        localPhotoOptions = new DisplayOptions(localPhotoBuilder);
    }

    // Fit the card size to the aspect ratio of the template (or of the bitmap if the template has no size).
    public static void applyBitmapSize(CardView view, Bitmap bitmap) {
        // bitmap/view dimensions
        float width = view.template.getWebW();
        // A template width or height below 0.001 is treated as unset and is replaced by the loaded
        // bitmap's dimension when a bitmap is given.
        if (width < 0.001f && bitmap != null) {
            width = bitmap.getWidth();
            Logger.d(TAG, "internalRefresh--->web_w = null, width = " + width);
        }
        float height = view.template.getWebH();
        if (height < 0.001f && bitmap != null) {
            height = bitmap.getHeight();
            Logger.d(TAG, "internalRefresh--->web_h = null, height = " + height);
        }

        // Example: a 1000x1400 template on a 600x600 canvas gives 0.714 against 1.0, so the else
        // branch keeps height 600 and sets width to 428. A 1400x1000 template gives 1.4, so width
        // stays 600 and height becomes 428. Exactly one side changes and never grows, so the card
        // only shrinks to fit.
        float bitmapRatio = width / height;
        float canvasRatio = (float) view.canvasWidth / (float) view.canvasHeight;

        // reset width, height
        if (bitmapRatio > canvasRatio) {
            view.canvasHeight = (int) ((height / width) * view.canvasWidth);
        } else {
            view.canvasWidth = (int) (bitmapRatio * view.canvasHeight);
        }

        // calculate view size
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The card's own layout params receive the fitted size; the border layer is later added
        // with this same params object, so it spans the whole card.
        if (params == null) {
            params = new ViewGroup.LayoutParams(view.canvasWidth, view.canvasHeight);
        } else {
            params.width = view.canvasWidth;
            params.height = view.canvasHeight;
        }
        view.setLayoutParams(params);
    }

    /**
     * Each call builds new params from the current canvas size and the template's photo slot, so
     * it reflects any resize done by applyBitmapSize.
     */
    public static FrameLayout.LayoutParams photoLayoutParamsOf(CardView cardView) {
        return cardView.getPhotoLayoutParams();
    }

    public static void applyPhotoBitmap(CardView view, ImageTouchView touchView, Bitmap result) {
        // The bitmap is set first. The helper is then built with canvas and photo size both equal
        // to the photo slot in pixels, zero insets, and the decoded bitmap size as its image size.
        touchView.setImageBitmap(result);

        FrameLayout.LayoutParams params = view.getPhotoLayoutParams();
        TShirtPhotoEditHelper photoEditHelper = new TShirtPhotoEditHelper();
        photoEditHelper.canvasSize = new SizeF(params.width, params.height);
        photoEditHelper.insets = new RectF(0, 0, 0, 0);
        photoEditHelper.photoSize = new SizeF(params.width, params.height);
        String.format(Locale.getDefault(), "%dx%d", params.width, params.height);

        MDPhotoEditHelper.ImageSize mdImageS = new MDPhotoEditHelper.ImageSize(result.getWidth(),
                result.getHeight());
        photoEditHelper.setImageSize(mdImageS);
        // The cart item is found by template ID in the shared cart singleton. Stored edit metadata
        // restores the earlier placement. Without it, a face-centred and clamped placement is
        // computed once and written back, so later loads of the same photo restore it instead of
        // recomputing it.
        final MDSyleNiaCart.CardItem cardItem =
                MDSyleNiaCart.getInstance().getItemByTemplateID(view.template.getTemplateID());
        photoEditHelper.loadFromCardItem(cardItem);
        if (cardItem != null) {
            if (cardItem.getEditInfo() != null) {
                photoEditHelper.applyMeta(cardItem.getEditInfo());
            } else {
                // center on face
                photoEditHelper.resetMeta();
                photoEditHelper.centerOnFace();
                photoEditHelper.clampToBounds();
                MDPhotoEditHelper.MDImageMeta meta = photoEditHelper.computeRelativeMeta();
                cardItem.setEditInfo(meta);
            }
        }
        // The configured helper is handed to the touch view only after metadata has been applied
        // or computed.
        touchView.setInitialMaskHelper_AlwaysApplyFilter(photoEditHelper);
    }

    public static FrameLayout.LayoutParams captionLayoutParamsOf(CardView view) {
        return view.getCaptionLayoutParams();
    }

    public static FrameLayout.LayoutParams captionWrapperLayoutParamsOf(CardView view) {
        return view.getCaptionWrapperLayoutParams();
    }

    /**
     * A null or empty URI only logs and returns, so no listener callback fires and a caller
     * waiting for onLoadStarted or onLoadFailed hears nothing. Otherwise the request goes to the
     * ImageLoader singleton with the given target size and options.
     */
    public static void loadImage(String uri, ImageSize size, DisplayOptions options, ImageLoadListener listener) {
        if (TextUtils.isEmpty(uri)) {
            Logger.e(TAG, "doLoadImage--->uri==null!");
            return;
        }
        // load image
        final LoadRequest request = new LoadRequest(size, 2);
        ImageLoader.getInstance().loadBitmap(uri, request, options, listener);
    }

    // Check if MDImageMeta has resolution issue.
    public static boolean isLowResolution(MDSyleNiaCart.CardItem item, MDPhotoEditHelper.MDImageMeta imageMeta) {
        // Any exception inside, including one from a null item, is caught and reported as not low
        // resolution.
        try {
            final MDSyleNiaCart.PhotoItem photoItem = item.getPhotoItem();
            if (photoItem == null) {
                return false;
            }

            // The print size is 5x7 inches, or 5x5 when the photo item is square.
            String slot = "5x7"; // design size in inches
            if (item.getPhotoItem() != null && item.getPhotoItem().isSquare()) {
                slot = "5x5";
            }
            final Source source = photoItem.getSource();
            // Photos from these sources are never flagged.
            if (source == Source.Dropbox || source == Source.DropboxListAll
                    || source == Source.Instagram) {
                return false;
            }

            // When no metadata is passed, the cart item's stored edit info is used. With none at
            // all, zoom stays 1 and the photo counts as unrotated.
            if (imageMeta == null) {
                imageMeta = item.getEditInfo();
            }

            float zoom = 1.0f;
            boolean rotated = false;
            if (imageMeta != null) {
                // Any rotation of 0.01 or more in either direction counts as rotated.
                rotated = !(Math.abs(imageMeta.rotate - 0) < 0.01f);
                zoom = imageMeta.zoom;
            }

            int imageWidth = photoItem.imageWidth;
            int imageHeight = photoItem.imageHeight;
            // Photos with an unknown size (zero or negative width or height) are not flagged.
            if (imageWidth == 0 || imageHeight == 0) {
                return false;
            }

            if (imageWidth < 1 || imageHeight < 1) {
                return false;
            }

            final int minSide = Math.min(imageWidth, imageHeight);
            final int maxSide = Math.max(imageWidth, imageHeight);

            if (slot.contains("_")) {
                slot = slot.substring(slot.indexOf("_") + 1);
            }

            final int ppi = MDSyleNiaTemplateManager.getHolidayPPi();
            // The slot string is split at 'x', so "5x7" gives w = 5 and h = 7.
            final int w = TextHelper.stringToInt(slot.substring(0, slot.indexOf("x")));
            final int h = TextHelper.stringToInt(slot.substring(slot.indexOf("x") + 1));

            // Required pixels are inches times ppi times zoom. With a ppi of 300 and zoom 1.0 on
            // 5x7, the limits are 1500 and 2100. A 1600x2000 photo is then low resolution, because
            // its long side 2000 is under 2100. At zoom 2.0 both limits double to 3000 and 4200.
            int minSideNaturalLimit = (int) (w * ppi * zoom);
            int maxSideNaturalLimit = (int) (h * ppi * zoom);

            boolean bLowRes = false;
            // A square image at zoom 1 is checked only on its short side against the width limit;
            // for a 5x5 slot both limits are equal anyway.
            if (photoItem.imageWidth == photoItem.imageHeight && Math.abs(zoom - 1.0) < 0.01) {
                // smaller side compare
                bLowRes = minSide < minSideNaturalLimit;
                // Each branch records its result through OnceEventTracker under the photo item ID
                // before returning.
                OnceEventTracker.logOnce(photoItem.itemID, bLowRes);
                return bLowRes;
            } else {
                // we really need to consider the angle
                if (rotated) {
                    // A rotated photo must reach the larger limit with its short side. Because h
                    // is at least w for both slot sizes, this flags every photo the unrotated test
                    // would flag, and some more.
                    bLowRes = minSide < maxSideNaturalLimit;
                    OnceEventTracker.logOnce(photoItem.itemID, bLowRes);
                    return bLowRes;
                } else {
                    // Unrotated photos compare short side with the short limit and long side with
                    // the long limit; failing either one is enough.
                    bLowRes = minSide < minSideNaturalLimit || maxSide < maxSideNaturalLimit;
                    OnceEventTracker.logOnce(photoItem.itemID, bLowRes);
                    return bLowRes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setEditable(boolean isEditable) {
    }

    /**
     * Caption slot fractions scale to pixels and are truncated. On a 428x600 card, a slot with x
     * 0.1 and w 0.8 gives leftMargin 42 and width 342.
     */
    private FrameLayout.LayoutParams getCaptionLayoutParams() {
        MDSyleNiaCaptionSlot captionSlot = template.getSyleNiaTemplateCaptionSlot();
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams((int) (canvasWidth * captionSlot.wslot),
                        (int) (canvasHeight * captionSlot.hslot));
        params.leftMargin = (int) (canvasWidth * captionSlot.xslot);
        params.topMargin = (int) (canvasHeight * captionSlot.yslot);
        return params;
    }

    /**
     * This is the caption rectangle grown by 50 px on every side: 100 is added to width and height
     * and 50 taken from each margin, so the wrapper extends past the slot edges.
     */
    private FrameLayout.LayoutParams getCaptionWrapperLayoutParams() {
        MDSyleNiaCaptionSlot captionSlot = template.getSyleNiaTemplateCaptionSlot();
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams((int) (canvasWidth * captionSlot.wslot + 100),
                        (int) (canvasHeight * captionSlot.hslot + 100));
        params.leftMargin = (int) (canvasWidth * captionSlot.xslot - 50);
        params.topMargin = (int) (canvasHeight * captionSlot.yslot - 50);
        return params;
    }

    /**
     * A margin becomes 0 when its slot fraction is under 0.01 in magnitude, so a near-zero
     * template offset places the photo flush with the card edge instead of a few pixels in.
     */
    private FrameLayout.LayoutParams getPhotoLayoutParams() {
        MDSyleNiaPhotoSlot photoSlot = template.getSyleNiaTemplatePhotoSlot();
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams((int) (canvasWidth * photoSlot.wslot),
                        (int) (canvasHeight * photoSlot.hslot));
        params.leftMargin = Math.abs(photoSlot.xslot) < 0.01 ? 0 : (int) (canvasWidth * photoSlot.xslot);
        params.topMargin = Math.abs(photoSlot.yslot) < 0.01 ? 0 : (int) (canvasHeight * photoSlot.yslot);
        return params;
    }

    public Bitmap getCachedBmpOfView() {
        int width, height;
        // An unmeasured view is measured and laid out at canvasWidth x canvasHeight so draw() has
        // bounds to paint. A measured view takes its size from the layout params that
        // applyBitmapSize wrote.
        if (getMeasuredHeight() <= 0) {
            width = canvasWidth;
            height = canvasHeight;
            measure(width, height);
            layout(0, 0, width, height);
        } else {
            width = getLayoutParams().width;
            height = getLayoutParams().height;
        }
        final int MAX_CNT_SIZE = 400;
        float scale = 1.0f;
        // The longer side is capped at 400 px. Example: 800x600 gives scale 0.5 and a 400x300
        // bitmap; the canvas is scaled by the same factor so draw() paints the whole view into it.
        if (width > MAX_CNT_SIZE || height > MAX_CNT_SIZE) {
            scale = MAX_CNT_SIZE / (float) (width > height ? width : height);
        }
        // RGB_565 has no alpha channel, so transparent areas come out opaque in the snapshot.
        Bitmap b = Bitmap.createBitmap((int) (width * scale), (int) (height * scale),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        c.scale(scale, scale);
        draw(c);
        return b;
    }

    public ImageView getCaptionView() {
        return captionView;
    }

    public ImageTouchView getImageTouchView() {
        return photoView;
    }

    public PhotoChangedListener getPhotoChangedListener() {
        return photoChangedListener;
    }

    public void setPhotoChangedListener(PhotoChangedListener photoChangedListener) {
        this.photoChangedListener = photoChangedListener;
    }

    public void setReplacePhotoListener(
            ReplacePhotoListener replacePhotoListener) { this.replacePhotoListener = replacePhotoListener; }

    public MDSyleNiaTemplate getTemplate() {
        return template;
    }

    /**
     * Rebuilds the card for the current template. With a cart photo, or with forceFrontImage, the
     * template front image is loaded and the full layer stack is built. Otherwise only the
     * template photo image, border, die-cut and loading layers are set up. Layers are created on
     * the first refresh and only resized on later ones, and nothing loads when template is null.
     */
    public final void refresh() {
        // setup background color
        setBackgroundResource(android.R.color.darker_gray);
        // backgroundView is created here but attached only inside the load callbacks, once the
        // fitted card size is known.
        if (backgroundView == null) {
            // Add background layer
            backgroundView = new ImageView(getContext());
        }
        if (template == null) {
            return;
        }

        final MDSyleNiaCart.CardItem cartItem =
                MDSyleNiaCart.getInstance().getItemByTemplateID(template.getTemplateID());

        // hasCartPhoto also returns true for templates without a photo slot, so such templates
        // take this branch whenever a cart item exists.
        if ((cartItem != null && hasCartPhoto()) || forceFrontImage) {
            final String backOverlayUrl = template.getHolidaCardTemplateFrontPhotoURL();
            // Template and photo loads ask for twice the canvas size, while the die-cut asks for
            // the canvas size itself.
            loadImage(backOverlayUrl, new ImageSize(canvasWidth * 2, canvasHeight * 2),
                    photoOptions, new ImageLoadListener() {
                        @Override
                        public void onLoadingStarted(String uri, View view) {
                            super.onLoadingStarted(uri, view);
                            if (stateListener != null) {
                                stateListener.onLoadStarted();
                            }
                        }

                        @Override
                        public void onLoadingFailed(String uri, View view, FailReason failReason) {
                            super.onLoadingFailed(uri, view, null);
                            if (stateListener != null) {
                                stateListener.onLoadFailed();
                            }
                        }

                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap result) {
                            super.onLoadingComplete(uri, view, result);
                            // The card is resized to the template's aspect ratio first, because
                            // every slot layout below reads canvasWidth and canvasHeight.
                            applyBitmapSize(CardView.this, result);

                            // image touch view
                            if (!isPhotoSlotMissing()) {
                                if (photoView == null) {
                                    photoView = new ImageTouchView(context, null);
                                    photoView.setScaleType(ImageView.ScaleType.MATRIX);
                                    addView(photoView, photoLayoutParamsOf(CardView.this));

                                    // add grid overlay
                                    gridOverlay = new OverlayGridView(context);
                                    addView(gridOverlay, photoLayoutParamsOf(CardView.this));
                                    // initially hide the grid overlay
                                    gridOverlay.setAlpha(0f);
                                    gridOverlay.bringToFront();
                                    gridOverlay.invalidate();
                                } else {
                                    safeUpdateLayout(photoView, photoLayoutParamsOf(CardView.this));
                                }

                                // The image-change listener is set again on every refresh.
                                photoView.setImageChangeListener(new MultiTargetListener(CardView.this, 22));

                                // Touch support and the grid gesture listener are added only when
                                // touchEnabled is true at this moment.
                                if (touchEnabled) {
                                    photoView.addTouchSupport();
                                    // The grid shows at once while the photo is moved and fades
                                    // out over 500 ms when the gesture ends.
                                    photoView.setGestureListener(started -> {
                                        if (gridOverlay != null) {
                                            gridOverlay.animate().alpha(started ? 1.0F : 0.0F).setDuration(started ? 0L : 500L).start();
                                        }
                                    });
                                }

                                // With a photo in the cart, the placeholder is detached and the
                                // inner photo is loaded. Local sources load from the uri field
                                // with localPhotoOptions; all others load from the preview URL.
                                if (cartItem != null && cartItem.getPhotoItem() != null) {
                                    if (showAddImage
                                            && addImageLayout != null
                                            && addImageLayout.getParent() != null) {
                                        removeView(addImageLayout);
                                    }
                                    // load inner photo
                                    if (cartItem.getPhotoItem() != null) {
                                        String innerPhotoURL = cartItem.getPhotoItem().preview;
                                        DisplayOptions options = photoOptions;
                                        if (cartItem.getPhotoItem().getSource() == Source.Local) {
                                            innerPhotoURL = cartItem.getPhotoItem().uri;
                                            options = localPhotoOptions;
                                        }
                                        loadImage(innerPhotoURL, new ImageSize(canvasWidth * 2,
                                                        canvasHeight * 2),
                                                options, new ImageLoadListener() {
                                                    @Override
                                                    public void onLoadingStarted(String uri, View view) {
                                                        super.onLoadingStarted(uri, view);
                                                    }

                                                    @Override
                                                    public void onLoadingFailed(String uri, View view,
                                                                                FailReason failReason) {
                                                        super.onLoadingFailed(uri, view, null);
                                                    }

                                                    @Override
                                                    public void onLoadingComplete(String uri, View view,
                                                                                  Bitmap result) {
                                                        super.onLoadingComplete(uri, view, result);
                                                        // When the photo arrives, applyPhotoBitmap restores
                                                        // or computes its placement; this inner load reports
                                                        // nothing to stateListener.
                                                        applyPhotoBitmap(CardView.this, photoView, result);
                                                    }
                                                });
                                    }
                                }
                            }

                            // background view
                            ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
                            // Children draw in the order they are added. On the first refresh the
                            // front image added here covers the photo view added above, and the
                            // caption, warning, border and loading layers added after it sit on
                            // top.
                            if (params == null) {
                                params = new ViewGroup.LayoutParams(canvasWidth, canvasHeight);

                                addView(backgroundView, params);
                            } else {
                                params.width = canvasWidth;
                                params.height = canvasHeight;
                                safeUpdateLayout(backgroundView, params);
                            }

                            backgroundView.setBackgroundResource(android.R.color.transparent);
                            backgroundView.setImageBitmap(result);

                            // caption view
                            if (captionView == null) {
                                captionView = new ImageView(context);
                                captionView.setScaleType(ImageView.ScaleType.FIT_XY);
                                addView(captionView, captionLayoutParamsOf(CardView.this));
                            } else {
                                safeUpdateLayout(captionView, captionLayoutParamsOf(CardView.this));
                            }

                            //caption wrapper
                            if (captionWrapper == null) {
                                captionWrapper = new LinearLayout(context);
                                captionWrapper.setContentDescription("m_captionWraperView");
                                addView(captionWrapper, captionWrapperLayoutParamsOf(CardView.this));
                            } else {
                                safeUpdateLayout(captionWrapper, captionWrapperLayoutParamsOf(CardView.this));
                            }
                            captionWrapper.setGravity(Gravity.TOP | Gravity.LEFT);
                            captionWrapper.setBackgroundResource(android.R.color.transparent);

                            // A caption is drawn only when the cart item has text. An existing
                            // text bitmap is laid out directly. Otherwise a cached rendering is
                            // looked up by text, font, size, colour, kerning, leading, alignment
                            // and rotation, stored on the cart through reloadTextImage, and then
                            // laid out; an empty cache path leaves the caption view unchanged.
                            if (cartItem != null && cartItem.getText() != null) {
                                if (cartItem.getTextImage() != null) {
                                    refreshCaptionImage();
                                } else {
                                    final String textImagePath =
                                            MDCardCacheManager.getCachedTextImage(cartItem.getText(),
                                                    template.getSyleNiaTemplateCaptionSlot().fontName,
                                                    cartItem.getFontSize(), cartItem.getFontColor(),
                                                    template.getSyleNiaTemplateCaptionSlot().kerning,
                                                    template.getSyleNiaTemplateCaptionSlot().leading,
                                                    template.getSyleNiaTemplateCaptionSlot().align,
                                                    template.getSyleNiaTemplateCaptionSlot().rotate);
                                    if (!TextUtils.isEmpty(textImagePath)) {
                                        MDSyleNiaCart.getInstance().reloadTextImage(
                                                template.getTemplateID(), textImagePath);
                                        refreshCaptionImage();
                                    }
                                }
                            }

                            // add-image placeholder
                            if (!isPhotoSlotMissing()) {
                                // The placeholder appears only for a photo slot without a cart
                                // photo when showAddImage is set. An attached placeholder is just
                                // moved; a detached or absent one is rebuilt, with
                                // md_view_sylenia_addimage centred in a new LinearLayout.
                                if (cartItem == null || cartItem.getPhotoItem() == null) {
                                    // show add form
                                    if (showAddImage) {
                                        if (addImageLayout != null && addImageLayout.getParent() != null) {
                                            safeUpdateLayout(addImageLayout, photoLayoutParamsOf(CardView.this));
                                        } else {
                                            addImageLayout = new LinearLayout(context);
                                            View addImageView =
                                                    LayoutInflater.from(context).inflate(
                                                            R.layout.md_view_sylenia_addimage,
                                                            null);
                                            LinearLayout.LayoutParams addImageParams =
                                                    new LinearLayout.LayoutParams(
                                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                            addImageParams.gravity = Gravity.CENTER;
                                            addImageLayout.addView(addImageView, addImageParams);

                                            addView(addImageLayout, photoLayoutParamsOf(CardView.this));
                                        }
                                    }
                                }
                            }

                            // The warning layer is built once, centred and hidden. getChildAt(1)
                            // is wrapped in a try so a layout with fewer children only prints the
                            // error. Tapping the layer opens a dialog whose Replace button calls
                            // replacePhotoListener when one is set.
                            if (warningView == null) {
                                warningView = (LinearLayout) LayoutInflater.from(context).inflate(
                                        R.layout.md_view_sylenia_warning, null);
                                try {
                                    warningView.getChildAt(1).setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                FrameLayout.LayoutParams warningViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                warningViewParams.gravity = Gravity.CENTER;
                                addView(warningView, warningViewParams);
                                warningView.setOnClickListener(v -> new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                        .setTitle(R.string.DLG_TITLE_WARNING_SMALL_PHOTO)
                                        .setMessage(R.string.low_resolution_message)
                                        .setNegativeButton(R.string.TXT_REPLACE, (dialog, which) -> {
                                            if (replacePhotoListener != null) replacePhotoListener.onReplacePhoto();
                                        })
                                        .setPositiveButton(R.string.TXT_OK, null)
                                        .show());
                                warningView.setVisibility(View.GONE);
                            }

                            // border view
                            if (borderView == null) {
                                // The border is added with the card's own layout params object, so
                                // it always matches the fitted card size.
                                borderView = new ImageView(context);
                                borderView.setScaleType(ImageView.ScaleType.FIT_XY);
                                addView(borderView, getLayoutParams());
                            } else {
                                safeUpdateLayout(borderView, getLayoutParams());
                            }

                            // Refresh diecut
                            if (cartItem == null) {
                                // Without a cart item the template's default die-cut is used;
                                // otherwise the die-cut chosen on the cart item is used.
                                refreshDiecut(template.getDefaultDiecutID(), stateListener);
                            } else {
                                refreshDiecut(cartItem.getDieCutId(), stateListener);
                            }

                            // update loading view
                            FrameLayout.LayoutParams loadingViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            // The loading cover is added after every other layer so it sits on
                            // top, then hidden until setLoadingVisible(true) shows it.
                            if (loadingView == null) {
                                loadingView = (FrameLayout) LayoutInflater.from(context).inflate(
                                        R.layout.md_view_sylenia_loading, null);
                                addView(loadingView, loadingViewParams);
                            } else {
                                safeUpdateLayout(loadingView, loadingViewParams);
                            }
                            setLoadingVisible(false);
                        }
                    });
        } else {
            // Without a cart photo, only the template's photo image is shown; no photo, caption,
            // placeholder or warning layers are built in this branch.
            final String frontImageUrl = template.getSyleNiaTemplatePhotoURL();
            loadImage(frontImageUrl, new ImageSize(canvasWidth * 2, canvasHeight * 2),
                    photoOptions, new ImageLoadListener() {
                        @Override
                        public void onLoadingStarted(String uri, View view) {
                            super.onLoadingStarted(uri, view);
                            if (stateListener != null) {
                                stateListener.onLoadStarted();
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, null);
                            if (stateListener != null) {
                                stateListener.onLoadFailed();
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            super.onLoadingComplete(imageUri, view, bitmap);
                            applyBitmapSize(CardView.this, bitmap);

                            // background view
                            ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
                            // This branch also re-adds the background when it has params but no
                            // parent.
                            if (params == null || backgroundView.getParent() == null) {
                                params = new ViewGroup.LayoutParams(canvasWidth, canvasHeight);

                                addView(backgroundView, params);
                            } else {
                                params.width = canvasWidth;
                                params.height = canvasHeight;
                                safeUpdateLayout(backgroundView, params);
                            }

                            backgroundView.setBackgroundResource(android.R.color.transparent);
                            backgroundView.setImageBitmap(bitmap);

                            // border view
                            if (borderView == null) {
                                borderView = new ImageView(context);
                                borderView.setScaleType(ImageView.ScaleType.FIT_XY);
                                addView(borderView, getLayoutParams());
                            } else {
                                safeUpdateLayout(borderView, getLayoutParams());
                            }

                            // refresh diecut
                            if (cartItem == null) {
                                refreshDiecut(template.getDefaultDiecutID(), stateListener);
                            } else {
                                refreshDiecut(cartItem.getDieCutId(), stateListener);
                            }

                            // update loading view
                            final FrameLayout.LayoutParams loadingViewParams =
                                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
                            if (loadingView == null) {
                                loadingView = (FrameLayout) LayoutInflater.from(context).inflate(
                                        R.layout.md_view_sylenia_loading, null);
                                addView(loadingView, loadingViewParams);
                            } else {
                                safeUpdateLayout(loadingView, loadingViewParams);
                            }
                            setLoadingVisible(false);
                        }
                    });
        }
    }

    /**
     * True when the template's cart item exists and either the template has no photo slot or the
     * item holds a photo. Without a cart item the result is false, even for templates without a
     * slot.
     */
    public final boolean hasCartPhoto() {
        final MDSyleNiaCart.CardItem cartItem =
                MDSyleNiaCart.getInstance().getItemByTemplateID(template.getTemplateID());
        if (cartItem == null) {
            return false;
        }

        if (isPhotoSlotMissing()) {
            return true;
        }

        return cartItem.getPhotoItem() != null;
    }

    /**
     * A template without a photo slot skips all photo, grid and placeholder work in refresh and
     * refreshPhoto.
     */
    public final boolean isPhotoSlotMissing() {
        return (template.getSyleNiaTemplatePhotoSlot() == null);
    }

    // Refresh the caption image, this method can be called outside the class.
    public final void refreshCaptionImage() {
        // Obtain x, y, w, h
        int templateHeight = template.getWebH();
        // Slot left, top and width in card pixels are rounded by adding 0.5. The text bitmap is in
        // template units and is scaled by canvasWidth / templateWidth. Example: a 500 px card on a
        // 1000 wide template gives ratio 0.5, so a 300 px text image becomes 150 wide; in a 200 px
        // slot, CENTER shifts left by 100 - 75 = 25 and RIGHT by 50.
        int templateWidth = template.getWebW();
        int left = (int) ((canvasWidth * template.getSyleNiaTemplateCaptionSlot().xslot) + 0.5F);
        int top = (int) ((canvasHeight * template.getSyleNiaTemplateCaptionSlot().yslot) + 0.5F);
        int reservedTextWidth = (int) ((canvasWidth * template.getSyleNiaTemplateCaptionSlot().wslot) + 0.5F);

        final String align = template.getSyleNiaTemplateCaptionSlot().align;
        final MDSyleNiaCart.CardItem cartItem =
                MDSyleNiaCart.getInstance().getItemByTemplateID(template.getTemplateID());
        if (cartItem != null && cartItem.getTextImage() != null) {
            // captionView must already exist from refresh; its current params object is edited in
            // place.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) captionView.getLayoutParams();
            int imageWidth = cartItem.getTextImage().getWidth();
            int imageHeight = cartItem.getTextImage().getHeight();
            final float ratio = (float) (canvasWidth / (float) templateWidth);
            params.width = (int) ((imageWidth * ratio) + 0.5F);
            params.height = (int) ((imageHeight * ratio) + 0.5F);
            if (align != null) {
                if (align.equalsIgnoreCase("RIGHT")) {
                    left += reservedTextWidth - params.width;
                } else if (align.equalsIgnoreCase("CENTER")) {
                    left += (reservedTextWidth / 2) - (params.width / 2);
                }
            }

            params.topMargin = top;
            params.leftMargin = left;
            // Pixels convert back to template units with integer arithmetic: a leftMargin of 25 on
            // a 500 px card for a 1000 wide template stores 50.
            captionView.setLayoutParams(params);
            // Update the text offset in template coordinates.
            cartItem.setTextOffset(params.leftMargin * templateWidth / canvasWidth,
                    params.topMargin * templateHeight / canvasHeight, imageWidth);
            captionView.setImageBitmap(cartItem.getTextImage());
        } else {
            // Without a text bitmap the caption view is cleared.
            captionView.setImageDrawable(null);
        }
    }

    public final void refreshDiecut(String diecutID,
                                    final CardStateListener listener) {
        // An unknown die-cut ID logs, tells the listener through onDiecutMissing and loads
        // nothing. Otherwise the die-cut image is requested at the canvas size with diecutOptions,
        // and CardViewLoadListener receives the result together with the listener.
        final MDSyleNiaDieCut syleNiaDieCut = template.getDiecut(diecutID);
        if (syleNiaDieCut == null) {
            Logger.e(TAG, "refreshDiecut--->syleNiaDieCut==null! diecutID = " + diecutID);
            if (listener != null) {
                listener.onDiecutMissing(CardView.this);
            }
            return;
        }

        loadImage(syleNiaDieCut.diecutURL,
                new ImageSize(canvasWidth, canvasHeight),
                diecutOptions,
                new CardViewLoadListener(CardView.this, listener));
    }

    public final void refreshPhoto(boolean loadOriginPhoto, final PhotoRefreshListener listener) {
        // Brings the photo layer in line with the cart. It returns quietly when there is no cart
        // item or no photo slot. With no photo, it shows the placeholder (when showAddImage is
        // set) and clears the photo view. With a photo, true reloads the bitmap while the loading
        // cover shows; false keeps the bitmap and re-applies the stored edit info through the
        // touch view's existing helper.
        final MDSyleNiaCart.CardItem cartItem =
                MDSyleNiaCart.getInstance().getItemByTemplateID(template.getTemplateID());
        if (cartItem == null) {
            Logger.e(TAG, "refreshPhoto--->cartItem==null!");
            return;
        }
        if (isPhotoSlotMissing()) {
            return;
        }
        if (cartItem.getPhotoItem() == null) {
            if (showAddImage) {
                if (addImageLayout != null && addImageLayout.getParent() != null) {
                    safeUpdateLayout(addImageLayout, photoLayoutParamsOf(CardView.this));
                } else {
                    addImageLayout = new LinearLayout(context);
                    View addImageView =
                            LayoutInflater.from(context).inflate(
                                    R.layout.md_view_sylenia_addimage, null);
                    LinearLayout.LayoutParams addImageParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    addImageParams.gravity = Gravity.CENTER;
                    addImageLayout.addView(addImageView, addImageParams);

                    addView(addImageLayout, getPhotoLayoutParams());
                }

                if (photoView != null) {
                    photoView.setImageDrawable(null);
                }
            }
        } else {
            if (showAddImage && addImageLayout != null && addImageLayout.getParent() != null) {
                removeView(addImageLayout);
            }
            if (loadOriginPhoto) {
                String innerPhotoURL = cartItem.getPhotoItem().preview;
                DisplayOptions options = photoOptions;
                if (cartItem.getPhotoItem().getSource() == Source.Local) {
                    innerPhotoURL = cartItem.getPhotoItem().uri;
                    options = localPhotoOptions;
                }
                loadImage(innerPhotoURL, new ImageSize(canvasWidth * 2, canvasHeight * 2),
                        options, new ImageLoadListener() {
                            @Override
                            public void onLoadingStarted(String uri, View view) {
                                super.onLoadingStarted(uri, view);
                                // The loading cover is shown for the reload and hidden on either
                                // outcome before the listener is told.
                                setLoadingVisible(true);

                                if (listener != null) {
                                    listener.onLoadStarted();
                                }
                            }

                            @Override
                            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                                super.onLoadingFailed(uri, view, null);
                                setLoadingVisible(false);

                                if (listener != null) {
                                    listener.onLoadFailed();
                                }
                            }

                            @Override
                            public void onLoadingComplete(String uri, View view, Bitmap result) {
                                super.onLoadingComplete(uri, view, result);
                                applyPhotoBitmap(CardView.this, photoView, result);
                                setLoadingVisible(false);

                                if (listener != null) {
                                    listener.onLoadComplete();
                                }
                            }
                        });
            } else {
                // photoView must already exist from an earlier refresh, because it is used here
                // without a check.
                ImageTouchView imageTouchView = photoView;
                MDPhotoEditHelper editHelper = imageTouchView.getMaskHelper();
                // A missing helper is only logged; the null helper is still passed to the touch
                // view below.
                if (editHelper == null) {
                    Logger.e(TAG, "resetImageTouchViewEditHelper--->photoEditHelper==null!");
                }
                final MDSyleNiaCart.CardItem cartItemHoliday =
                        MDSyleNiaCart.getInstance().getItemByTemplateID(template.getTemplateID());
                // Stored edit info is applied before the card item is loaded into the helper.
                if (cartItemHoliday != null && cartItemHoliday.getEditInfo() != null && editHelper != null) {
                    editHelper.applyMeta(cartItemHoliday.getEditInfo());
                }
                if (editHelper != null) {
                    editHelper.loadFromCardItem(cartItemHoliday);
                }
                imageTouchView.setInitialMaskHelper_AlwaysApplyFilter(editHelper);
            }
        }
    }

    // Shows or hides the loading view.
    public final void setLoadingVisible(boolean visible) {
        // Does nothing until refresh has created the loading view. Showing the cover also raises
        // it above every other child, so it stays on top even if children were added after it.
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                loadingView.bringToFront();
            }
        }
    }

    // Updates the child's layout; if that fails, re-adds the child with the new params.
    public final void safeUpdateLayout(View viewToUpdate, ViewGroup.LayoutParams params) {
        // updateViewLayout throws when the view is not a child of this card, for instance a view
        // never added or held by another parent. The fallback detaches the view from any parent
        // and adds it here with the new params; a second failure is only printed.
        try {
            updateViewLayout(viewToUpdate, params);
        } catch (Exception ex) {
            try {
                ViewParent parent = viewToUpdate.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(viewToUpdate);
                }
                addView(viewToUpdate, params);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Receives template image load start and failure from refresh, and the missing die-cut case
     * from refreshDiecut.
     */
    public interface CardStateListener {
        void onLoadFailed();

        void onLoadStarted();

        void onDiecutMissing(CardView cardView);
    }

    // Photo changed listener.
    public interface PhotoChangedListener {
    }

    // Replace photo listener.
    public interface ReplacePhotoListener {
        /**
         * Called from the Replace button of the low-resolution warning dialog.
         */
        void onReplacePhoto();
    }

    /**
     * Reports on the photo reload started by refreshPhoto(true, listener); onLoadComplete is
     * called after applyPhotoBitmap has placed the photo.
     */
    public interface PhotoRefreshListener {
        void onLoadFailed();

        void onLoadStarted();

        void onLoadComplete();
    }
}
