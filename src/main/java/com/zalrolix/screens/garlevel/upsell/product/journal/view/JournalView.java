/*
 * Draws one journal page preview inside a FrameLayout: a template mask image, an optional user
 * photo that can be panned and zoomed, a caption, and overlays for adding a photo, for loading and
 * for a small-photo warning. configure stores the pixel size, looks up the template and keeps the
 * item, then calls refreshTemplateContent. That method loads either the sample mask or the real
 * mask asynchronously; once the real mask arrives it creates or repositions the child views from
 * the template's fractional slot rectangles and starts the photo load. Most child views are
 * created once, kept in fields and later re-laid out through updateOrAddView. Tags on the mask and
 * photo views hold the URL last requested, so late callbacks from earlier loads are dropped.
 * refreshCaption and refreshPhoto redraw just the text or the photo later, and RefreshListener and
 * PhotoLoadListener report when loads end.
 */
package com.zalrolix.screens.garlevel.upsell.product.journal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalCaption;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalPhoto;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.MyTextView;

import app.cache.ImageTransform;
import app.colors.BitmapUtils;
import app.colors.ColorUtils;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.upsell3.FontLoader;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;
import journal.JournalSlot;
import journal.TemplateRegistry;
import app.log.Logger;
import smallphoto.SmallPhotoRegistry;
import text.fit.TextFitter;
import app.journal.ui2.SmallPhotoWarningListener;
import app.upsell4.FontFamily;
import app.upsell4.UpsellManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import android.util.TypedValue;

/**
 * All state lives in public fields that the load callbacks read when they run, so values such as
 * pixelWidth, template and journalItem must stay consistent until the requests started by a
 * refresh have finished.
 */
public class JournalView extends FrameLayout {
    /**
     * padding added around the caption view.
     */
    public static float dpPadding = ScreenUtils.dipToPixels(AppState.getApplication(), 20);
    /**
     * Target page size in pixels, set by configure; every slot rectangle in the template is stored
     * as fractions of the page and is multiplied by these two values.
     */
    public int pixelWidth;
    public int pixelHeight;
    /**
     * Pannable photo inside the photo slot, created on the first real-mask load when the template
     * has photo slots; refreshPhoto and setupPhotoEditor dereference it, so that load must have
     * happened first.
     */
    public ImageTouchView m_photoView;
    /**
     * When true the caption sits under a bordered LinearLayout of the exact slot size that
     * receives the clicks; when false the caption view itself gets the click listener.
     */
    public boolean useCaptionWrapper = true;
    public Context context;
    public JournalSlot template;
    /**
     * Shows the mask bitmap; its tag holds the mask URL last requested, which the load callbacks
     * compare against so results of an earlier request are ignored.
     */
    public ImageView backgroundImage;
    public com.zalrolix.views.MyTextView m_captionView;
    public LinearLayout m_captionWraperView;
    public LinearLayout m_addImageView;
    public LinearLayout warningView;
    public FrameLayout m_loadingView;
    /**
     * Options for masks and remote previews: cache skipped, fade-in on, full ARGB_8888 color.
     * options_local differs only by having no fade-in and is used when the cart item's source is
     * Local.
     */
    public final DisplayOptions options_photo;
    public final DisplayOptions options_local;
    public JournalItem journalItem;
    /**
     * Behavior switches that are read at refresh time, so changes take effect on the next
     * refreshTemplateContent or refreshPhoto call.
     */
    public ViewFlags flags = new ViewFlags();
    /**
     * Attached to the caption wrapper, or to the caption view, only when that view is first
     * created, so it has to be set before the first real-mask load completes.
     */
    public OnClickListener clickListener;
    public RefreshListener refreshListener;
    /**
     * Reused text fitter; refreshCaption overwrites its slot key, text, bounds and style on every
     * call before fitting.
     */
    public TextFitter captionLayout = new TextFitter();
    public PhotoChangedListener photoChangedListener;

    /**
     * Each constructor builds the same two option sets; options_photo and options_local are final,
     * so every constructor has to assign both of them.
     */
    public JournalView(FragmentActivity activity) {
        super(activity);
        DisplayOptions.Builder photoBuilder = new DisplayOptions.Builder();
        photoBuilder.skipCache = true;
        photoBuilder.fadeIn = true;
        photoBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        options_photo = new DisplayOptions(photoBuilder);
        DisplayOptions.Builder localBuilder = new DisplayOptions.Builder();
        localBuilder.skipCache = true;
        localBuilder.fadeIn = false;
        localBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        options_local = new DisplayOptions(localBuilder);
    }

    public JournalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayOptions.Builder photoBuilder = new DisplayOptions.Builder();
        photoBuilder.skipCache = true;
        photoBuilder.fadeIn = true;
        photoBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        options_photo = photoBuilder.build();
        DisplayOptions.Builder localBuilder = new DisplayOptions.Builder();
        localBuilder.skipCache = true;
        localBuilder.fadeIn = false;
        localBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        options_local = localBuilder.build();
    }

    public JournalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DisplayOptions.Builder photoBuilder = new DisplayOptions.Builder();
        photoBuilder.skipCache = true;
        photoBuilder.fadeIn = true;
        photoBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        options_photo = photoBuilder.build();
        DisplayOptions.Builder localBuilder = new DisplayOptions.Builder();
        localBuilder.skipCache = true;
        localBuilder.fadeIn = false;
        localBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        options_local = localBuilder.build();
    }

    public void setPhotoChangedListener(PhotoChangedListener photoChangedListener) {
        this.photoChangedListener = photoChangedListener;
    }

    /**
     * this method is public, and can be used to get current view's bitmap.
     *
     * @return a right now user see's bitmap, within 400x400.
     */
    public Bitmap getCachedBmpOfView() {
        int wid;
        int hei;
        int maxLen = 400;

        // A view that has never been measured is forced through measure and layout at pixelWidth
        // by pixelHeight so that draw has bounds; otherwise the size comes from the layout params
        // that configure set.
        if (getMeasuredHeight() <= 0) {
            wid = pixelWidth;
            hei = pixelHeight;
            measure(pixelWidth, pixelHeight);
            layout(0, 0, pixelWidth, pixelHeight);
        }
        else {
            wid = getLayoutParams().width;
            hei = getLayoutParams().height;
        }

        // bilv scales the longer side down to 400 and keeps the aspect ratio; a view within 400 on
        // both sides is drawn at scale 1. For 1000x500, bilv is 400/1000 = 0.4 and the bitmap is
        // 400x200.
        float bilv = 1f;
        if ((wid > maxLen || hei > maxLen)) {
            if (wid > hei) {
                bilv = (float) maxLen / wid;
            }
            else {
                bilv = (float) maxLen / hei;
            }
        }
        int scaledWidth = (int) (wid * bilv);
        int scaledHeight = (int) (hei * bilv);
        // RGB_565 holds no alpha channel, so the snapshot is opaque and uses two bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas instead of the view lets draw render at full layout size while the
        // pixels land in the smaller bitmap.
        canvas.scale(bilv, bilv);
        draw(canvas);

        return bitmap;
    }

    /**
     * generate current layoutParams for caption.
     *
     * @return a layout param for text area.
     */
    public FrameLayout.LayoutParams getCaptionLayoutParams() {
        // Slot x, y, width and height are fractions of the page. With a 400-pixel-wide page, a
        // slot width of 0.5 and an x of 0.25, the box is 200 + 2 * dpPadding wide and its left
        // margin is 100 - dpPadding, so the padding reaches equally past the slot on both sides.
        BaseTemplateSlot baseTemplateSlot = template.getCaptionSlot();
        float wid = pixelWidth * baseTemplateSlot.width;
        float hei = pixelHeight * baseTemplateSlot.height;

        float offsetX = baseTemplateSlot.x * pixelWidth;
        //caption view add some margin
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams((int) (wid + dpPadding * 2), (int) (hei + dpPadding * 2));
        offsetX -= dpPadding;
        float offsetY = baseTemplateSlot.y * pixelHeight;
        offsetY -= dpPadding;

        // Margins are truncated to int; they come out negative when the slot starts closer to the
        // page edge than dpPadding.
        params.leftMargin = (int) offsetX;
        params.topMargin = (int) offsetY;

        return params;
    }

    public TextView getCaptionView() {
        return m_captionView;
    }

    /**
     * used to generate caption wrapper layoutParams
     *
     * @return the same as text layout, but with no padding.
     */
    public FrameLayout.LayoutParams getCaptionWrapperLayoutParams() {
        // Same rectangle as getCaptionLayoutParams but with zero padding, so the bordered wrapper
        // outlines the slot exactly while the caption text view beneath it extends dpPadding past
        // the slot.
        BaseTemplateSlot baseTemplateSlot = template.getCaptionSlot();
        float wid = pixelWidth * baseTemplateSlot.width;
        float hei = pixelHeight * baseTemplateSlot.height;


        float offsetX = baseTemplateSlot.x * pixelWidth;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (wid + dpPadding * 0), (int) (hei + dpPadding * 0));
        offsetX -= dpPadding * 0;
        float offsetY = baseTemplateSlot.y * pixelHeight;
        offsetY -= dpPadding * 0;

        params.leftMargin = (int) offsetX;
        params.topMargin = (int) offsetY;

        return params;
    }

    public ImageTouchView getImageTouchView() {
        return m_photoView;
    }

    /**
     * generate the layout params of the photo slot, scaled to the view size.
     *
     * @return layout params of the photo area.
     */
    public FrameLayout.LayoutParams getPhotoLayoutParams() {
        // Photo slot in pixels: the width fraction is read from the slot's rotation value and the
        // height fraction from its shear value, and translateX and translateY give the top-left
        // corner. The small-photo check reads the same two fields.
        ImageTransform imageTransform = template.getPhotoSlot();
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams((int) (pixelWidth * imageTransform.rotation),
                        (int) (pixelHeight * imageTransform.shear));
        params.leftMargin = (int) (imageTransform.translateX * pixelWidth);
        params.topMargin = (int) (imageTransform.translateY * pixelHeight);

        return params;
    }

    public JournalItem getJournalItem() {
        return journalItem;
    }

    public JournalSlot getTemplate() {
        return template;
    }

    /**
     * set the view size, template and item, then refresh the content.
     */
    public final void configure(int width, int height,
                          String idOfTemplate, JournalItem item) {
        // Size is stored before refreshTemplateContent runs because every layout-param helper and
        // the photo decode size read pixelWidth and pixelHeight.
        pixelWidth = width;
        pixelHeight = height;
        // Existing params are reused when present so a params subclass supplied by the parent
        // keeps its other fields; only width and height change.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(pixelWidth, pixelHeight);
        }
        else {
            params.width = pixelWidth;
            params.height = pixelHeight;
        }
        setLayoutParams(params);
        // The template is replaced even for an unchanged id; refreshTemplateContent then reads its
        // mask URLs and slots.
        JournalSlot template = TemplateRegistry.getTemplate(idOfTemplate);
        journalItem = item;
        this.template = template;

        refreshTemplateContent();
    }

    /**
     * loads the mask of the template and, on top of it, the photo and the caption.
     */
    public final void refreshTemplateContent() {
        // Gray shows until a photo finishes loading, when the photo callback switches the page
        // background to white.
        setBackgroundResource(android.R.color.darker_gray);
        if (backgroundImage == null) {
            backgroundImage = new ImageView(getContext());
        }

        // isFontMode is true when the template has no photo slots, or when the item already has at
        // least one photo; with a null item it stays false. A true value sends the refresh to the
        // real-mask branch.
        final JournalItem item = journalItem;
        boolean isFontMode = false;
        if (item != null) {
            if (hasNoPhotos()) {
                isFontMode = true;
            }
            else {
                if (item.photos != null && item.photos.size() > 0) {
                    isFontMode = true;
                }
            }
        }

        // Sample-mask branch: taken when realMask is off and isFontMode is false, that is, the
        // template has photo slots and the item has no photo yet.
        if (!flags.realMask && !isFontMode) {
            String maskUri = template.sampleMaskUrl;
            // A styled item takes the sample mask from its style template; an unknown style id
            // leaves maskUri null, which loadImage logs and skips without calling the listener.
            if (journalItem != null && !TextUtils.isEmpty(journalItem.styleName)) {
                JournalSlot styleTemplate = TemplateRegistry.getTemplate(journalItem.styleTemplateId);
                if (styleTemplate != null) {
                    maskUri = styleTemplate.sampleMaskUrl;
                }
                else {
                    maskUri = null;
                }
            }

            // Clearing only on a changed URL keeps the current mask and overlays visible while the
            // same mask reloads.
            if (maskUri == null || !maskUri.equals(backgroundImage.getTag())) {
                backgroundImage.setImageBitmap(null);
                hideOverlays();
            }
            // The tag has to be set before loadImage so that onLoadingComplete can tell whether
            // its request is still the latest one.
            backgroundImage.setTag(maskUri);

            // size of the template image
            ImageSize imageSize = new ImageSize(800, 1121);
            // The loading view appears when the mask request starts and is hidden again on failure
            // or completion.
            loadImage(maskUri, imageSize, options_photo, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    showLoading(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, null);
                    showLoading(false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    Logger.d("JournalView", "internalRefresh--->sample mask, " + loadedImage.getWidth() + ", "
                            + loadedImage.getHeight());
                    // A newer refresh has replaced the tag, so this bitmap belongs to an old
                    // request and is dropped.
                    if (!imageUri.equals(backgroundImage.getTag())) {
                        return;
                    }

                    // style the view based on loaded image
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(pixelWidth, pixelHeight);
                    }
                    else {
                        params.width = pixelWidth;
                        params.height = pixelHeight;
                    }
                    setLayoutParams(params);
                    // The sample mask gets no photo, caption or warning views; only the background
                    // image is updated before the refresh is reported finished.
                    applyBitmap(JournalView.this, loadedImage);

                    showLoading(false);

                    if (refreshListener != null) {
                        refreshListener.onRefreshFinished(JournalView.this);
                    }
                }
            });
        }
        else {
            // Mode 1 picks the front mask; mode 0, 2 or any other value keeps maskUrl.
            String photoUrl = template.maskUrl;
            if (flags.mode != 2) {
                if (flags.mode == 0) {
                    photoUrl = template.maskUrl;
                }
                else if (flags.mode == 1) {
                    photoUrl = template.frontMaskUrl;
                }
            }

            // photoUrl is dereferenced directly here, so the template's mask URL for the chosen
            // mode must be non-null.
            if (!photoUrl.equals(backgroundImage.getTag())) {
                backgroundImage.setImageBitmap(null);
                hideOverlays();
            }
            backgroundImage.setTag(photoUrl);

            // size of the template image
            ImageSize imageSize = new ImageSize(800, 1121);
            loadImage(photoUrl, imageSize, options_photo, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    showLoading(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, null);
                    showLoading(false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    Logger.d("JournalView", "internalRefresh--->real mask, " + loadedImage.getWidth() + ", "
                            + loadedImage.getHeight());
                    if (!imageUri.equals(backgroundImage.getTag())) {
                        return;
                    }

                    // style the view based on loaded image
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(pixelWidth, pixelHeight);
                    }
                    else {
                        params.width = pixelWidth;
                        params.height = pixelHeight;
                    }
                    setLayoutParams(params);

                    // front mask mode: only the mask is shown
                    if (flags.mode == 1) {
                        applyBitmap(JournalView.this, loadedImage);
                        showLoading(false);

                        if (refreshListener != null) {
                            refreshListener.onRefreshFinished(JournalView.this);
                        }

                        return;
                    }

                    // photoLoading records whether a photo request was actually sent; when it was,
                    // the photo callback takes over hiding the loading view and calling
                    // onRefreshFinished.
                    boolean photoLoading = false;
                    // The photo view is created once with matrix scaling, so the edit helper can
                    // place the bitmap, and is re-laid out on later refreshes in case the page
                    // size or template changed.
                    if (!hasNoPhotos()) {
                        if (m_photoView == null) {
                            m_photoView = new ImageTouchView(context, null);
                            m_photoView.setScaleType(ImageView.ScaleType.MATRIX);

                            m_photoView.setImageChangeListener(new JournalImageChangeListener(JournalView.this));

                            addView(m_photoView, getPhotoLayoutParams());

                        }
                        else {
                            updateOrAddView(m_photoView, getPhotoLayoutParams());
                        }

                        // No photo yet: clear the bitmap and all face data so nothing from a
                        // previously shown item remains in the view.
                        if (item == null || item.photos == null || item.photos.size() <= 0) {
                            if (m_photoView != null) {
                                m_photoView.setImageBitmap(null);
                                m_photoView.primaryFace = null;
                                m_photoView.faceRects = null;
                                m_photoView.primaryFaceRect = null;
                                showWarning(false);
                            }
                        }
                        else {
                            if (flags.addImageEnabled &&
                                    m_addImageView != null &&
                                    m_addImageView.getParent() != null) {
                                // hide the add image layout here.
                                removeView(m_addImageView);
                            }

                            // Remote items load their preview URL with fade-in; Local items load
                            // their uri with options_local, which has no fade-in.
                            MDCart.MDCartItem cartItem = journalItem.getCartItem();
                            if (cartItem != null) {
                                String url = cartItem.preview;
                                DisplayOptions options = options_photo;
                                if (cartItem.source == Source.Local) {
                                    url = cartItem.uri;
                                    options = options_local;
                                }

                                // As with the mask, the bitmap is cleared only when the URL
                                // changes, and the tag is set before loading so that stale
                                // callbacks are ignored.
                                if (url == null || !url.equals(m_photoView.getTag())) {
                                    m_photoView.setImageBitmap(null);
                                }
                                m_photoView.setTag(url);

                                // Matches loadImage's own empty check: an empty URL sends no
                                // request and fires no callback, so the mask callback then has to
                                // finish the refresh itself.
                                photoLoading = !TextUtils.isEmpty(url);
                                loadImage(url, new ImageSize(pixelWidth, pixelHeight), options, new ImageLoadListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        super.onLoadingStarted(imageUri, view);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        // A failed photo still ends the refresh, so the refresh
                                        // listener is not left waiting.
                                        super.onLoadingFailed(imageUri, view, null);
                                        showLoading(false);

                                        if (refreshListener != null) {
                                            refreshListener.onRefreshFinished(JournalView.this);
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String photoUri, View view, Bitmap bitmap) {
                                        super.onLoadingComplete(photoUri, view, bitmap);
                                        // Drops a photo from an earlier request whose URL no
                                        // longer matches the tag.
                                        if (!photoUri.equals(m_photoView.getTag())) {
                                            return;
                                        }

                                        m_photoView.setVisibility(VISIBLE);
                                        setBackgroundResource(android.R.color.white);
                                        // PNG files are shown in NORMAL_MODE and every other
                                        // format in FRAME_MODE.
                                        if (BitmapUtils.isPNG(photoUri)) {
                                            m_photoView.setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode.NORMAL_MODE);
                                        }
                                        else {
                                            m_photoView.setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode.FRAME_MODE);
                                        }
                                        setupPhotoEditor(m_photoView, bitmap);

                                        showLoading(false);

                                        if (refreshListener != null) {
                                            refreshListener
                                                    .onRefreshFinished(JournalView.this);
                                        }

                                        // Print size as a WxH string: half of the current
                                        // product's width and height, scaled by the photo slot's
                                        // rotation and shear fractions. For product sizes 16 and
                                        // 20 with fractions 0.5 and 0.5 the string is 4.0x5.0,
                                        // which then needs at least 480 by 600 photo pixels at
                                        // zoom 1.
                                        if (item.photos != null && item.photos.size() > 0) {
                                            try {
                                                MDPhotoEditHelper.MDImageMeta meta = item.photos
                                                        .get(0).editMeta;
                                                float width_template = Float.parseFloat(UpsellManager
                                                        .getInstance().currentUpsell.products.get(0).width) / 2;
                                                float height_template = Float.parseFloat(UpsellManager
                                                        .getInstance().currentUpsell.products.get(0).height) / 2;

                                                String size =
                                                        width_template * template.photoSlots.get(0).rotation + "x" +
                                                                height_template * template.photoSlots.get(0).shear;

                                                boolean reallySmall =
                                                        isImageTooSmall(size, getJournalItem()
                                                                .getCartItem(), meta);
                                                showWarning(reallySmall);
                                            }
                                            catch (NumberFormatException ex) {
                                                showWarning(false);
                                                ex.printStackTrace();
                                            }
                                        }
                                        else {
                                            showWarning(false);
                                        }

                                        // make sure caption and error are on top of the photo
                                        bringOverlaysToFront();
                                    }
                                });
                            }
                        }
                    }

                    // Placeholder step, only for templates with photo slots: with no photo and
                    // addImageEnabled, the add-image view is shown over the photo slot, reused
                    // while still attached or rebuilt from its layout otherwise.
                    if (!hasNoPhotos()) {
                        if ((item == null || item.photos == null || item.photos.size() <= 0) && flags.addImageEnabled) {
                            if (m_addImageView != null && m_addImageView.getParent() != null) {
                                // already added, update position.
                                m_addImageView.setVisibility(VISIBLE);
                                updateOrAddView(m_addImageView, getPhotoLayoutParams());
                            }
                            else {
                                m_addImageView = new LinearLayout(context);
                                m_addImageView.setVisibility(VISIBLE);
                                View root =
                                        LayoutInflater.from(context).inflate(R.layout.md_view_sylenia_addimage, null);
                                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                childParams.gravity = Gravity.CENTER;
                                m_addImageView.addView(root, childParams);
                                addView(m_addImageView, getPhotoLayoutParams());
                            }

                            // The placeholder is scaled by the slot's scale value around its
                            // center, the default pivot, without changing its layout size.
                            final ImageTransform imageInfo = template.getPhotoSlot();
                            final float scale = imageInfo.scale;
                            m_addImageView.setScaleX(scale);
                            m_addImageView.setScaleY(scale);
                        }

                        if (item == null || item.photos == null || item.photos.size() <= 0) {
                            if (m_photoView != null) {
                                m_photoView.setImageBitmap(null);
                                m_photoView.primaryFace = null;
                                m_photoView.faceRects = null;
                                m_photoView.primaryFaceRect = null;
                                showWarning(false);
                            }
                        }
                    }

                    // The mask is attached after the photo view, and bringOverlaysToFront later
                    // orders it above the photo.
                    applyBitmap(JournalView.this, loadedImage);

                    // Caption views are built only for templates with caption slots; each view is
                    // created once and re-laid out on later refreshes.
                    if (template.captionSlots.size() > 0) {
                        if (useCaptionWrapper) {
                            if (m_captionView == null) {
                                m_captionView = new com.zalrolix.views.MyTextView(context);
                                m_captionView.setVisibility(VISIBLE);
                                m_captionView.setTag("editText");
                                addView(m_captionView, getCaptionLayoutParams());
                            }
                            else {
                                m_captionView.setVisibility(VISIBLE);
                                updateOrAddView(m_captionView, getCaptionLayoutParams());
                            }

                            if (m_captionWraperView == null) {
                                m_captionWraperView = new LinearLayout(context);
                                m_captionWraperView.setContentDescription("m_captionWraperView");
                                m_captionWraperView.setVisibility(VISIBLE);
                                addView(m_captionWraperView, getCaptionWrapperLayoutParams());
                                // In wrapper mode the clicks go to the wrapper, which ends up
                                // above the caption view after bringOverlaysToFront.
                                m_captionWraperView.setOnClickListener(clickListener);

                            }
                            else {
                                m_captionWraperView.setVisibility(VISIBLE);
                                updateOrAddView(m_captionWraperView, getCaptionWrapperLayoutParams());
                            }
                            // The border drawable outlines the slot so the caption area stays
                            // visible even when the text is short.
                            m_captionWraperView.setGravity(Gravity.TOP | Gravity.LEFT);
                            m_captionWraperView.setBackgroundResource(R.drawable.border_text_slot);
                        }
                        else {
                            if (m_captionView == null) {
                                m_captionView = new com.zalrolix.views.MyTextView(context);
                                m_captionView.setVisibility(VISIBLE);
                                m_captionView.setTag("editText");

                                addView(m_captionView, getCaptionLayoutParams());
                                m_captionView.setOnClickListener(clickListener);
                            }
                            else {
                                m_captionView.setVisibility(VISIBLE);
                                updateOrAddView(m_captionView, getCaptionLayoutParams());
                            }
                        }

                        // Text, font and size are applied only when the item has at least one
                        // caption; otherwise the caption view keeps its previous content.
                        if (item != null && item.captions != null &&
                                item.captions.size() > 0) {
                            refreshCaption();
                        }
                    }

                    // The warning view is inflated once, centered on the page and hidden;
                    // showWarning does nothing before this point, so earlier calls from this
                    // refresh have no effect.
                    if (warningView == null) {
                        warningView =
                                (LinearLayout) LayoutInflater.from(
                                        context).inflate(R.layout.md_view_upsell_warning, null);
                        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        childParams.gravity = Gravity.CENTER;
                        addView(warningView, childParams);
                        warningView.setOnClickListener(new SmallPhotoWarningListener(JournalView.this));
                        warningView.setVisibility(GONE);
                    }

                    // When a photo load was started, its callback hides the loading view and
                    // reports onRefreshFinished. Returning here keeps that from happening twice or
                    // before the photo is drawn.
                    if (photoLoading) {
                        return;
                    }

                    // Reached only when no photo request was sent, so this path has to report the
                    // end of the refresh.
                    showLoading(false);

                    if (refreshListener != null) {
                        refreshListener.onRefreshFinished(JournalView.this);
                    }
                }
            });
        }

        // Runs right after the loads are started and before any callback, so views kept from the
        // previous refresh stay correctly stacked while the new mask loads.
        bringOverlaysToFront();
    }

    /**
     * Empty or null URIs are logged and skipped without calling any listener method, so callers
     * must not wait on a callback in that case; otherwise the request carries the decode size.
     */
    public static void loadImage(String uri, ImageSize size, DisplayOptions options, ImageLoadListener listener) {
        if (TextUtils.isEmpty(uri)) {
            Logger.e("JournalView", "doLoadImage--->uri==null!");
            return;
        }
        LoadRequest request = new LoadRequest(size, 2);
        ImageLoader.getInstance().loadBitmap(uri, request, options, listener);
    }

    /**
     * checks whether the photo has too few pixels for the given print size and records the result.
     */
    public static boolean isImageTooSmall(String size, MDCart.MDCartItem cartItem, MDPhotoEditHelper.MDImageMeta meta) {
        // Dropbox, DropboxListAll and Instagram photos are never flagged and are not recorded. Any
        // exception, such as a size string without an x, returns false.
        try {
            Source source = cartItem.source;
            if (source != Source.Dropbox && source != Source.DropboxListAll && source != Source.Instagram) {
                if (size.isEmpty()) {
                    return false;
                }
                // With no meta passed in, the cart item's saved meta for this size is used; when
                // that is also null the photo counts as unrotated at zoom 1.
                if (meta == null) {
                    meta = cartItem.getPhotoMeta(size);
                }
                boolean tooSmall = true;
                boolean rotated;
                int degrees;
                float scale;
                if (meta != null) {
                    // Rotation is in radians; anything within 0.01 of zero counts as unrotated.
                    // Degrees are normalized into 0 to 359, so -450 becomes -90 and then 270.
                    rotated = !(Math.abs(meta.rotate - 0.0F) < 0.01F);
                    degrees = ((int) Math.toDegrees(meta.rotate) % 360 + 360) % 360;
                    scale = meta.zoom;
                } else {
                    degrees = 0;
                    scale = 1.0F;
                    rotated = false;
                }
                int width;
                int height;
                // A quarter turn swaps the photo's sides before comparing: a 3000x2000 photo at 90
                // degrees is checked as 2000 wide and 3000 high.
                if (rotated && (degrees == 90 || degrees == 270)) {
                    width = cartItem.height;
                    height = cartItem.width;
                } else {
                    width = cartItem.width;
                    height = cartItem.height;
                }
                // A photo with a side below 1 pixel returns false without recording a result.
                if (width != 0 && height != 0 && width >= 1 && height >= 1) {
                    // Text up to and including the first underscore is dropped, so A_8x10 becomes
                    // 8x10.
                    if (size.contains("_")) {
                        size = size.substring(size.indexOf("_") + 1);
                    }
                    double requiredWidth = Double.parseDouble(size.substring(0, size.indexOf("x")));
                    double requiredHeight = Double.parseDouble(size.substring(size.indexOf("x") + 1));
                    // The requirement grows with zoom: for 8x10 at zoom 1 the photo needs 960 by
                    // 1200 pixels, at zoom 2 it needs 1920 by 2400. A 1000x1000 photo fails 8x10
                    // at zoom 1 because 1000 is below 1200.
                    double photoScale = scale;
                    // at least 120 pixels per unit of the printed size
                    if (width >= (int) (requiredWidth * 120.0 * photoScale)
                            && height >= (int) (requiredHeight * 120.0 * photoScale)) {
                        tooSmall = false;
                    }
                    // The result is stored under the cart item id before it is returned, so the
                    // registry holds the latest check for that item.
                    SmallPhotoRegistry.record(cartItem.itemId, tooSmall);
                    return tooSmall;
                }
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Each bringToFront moves its view to the top, so the final stack from the top down is the
     * wrapper (only with useCaptionWrapper), caption, mask, warning, add-image placeholder, then
     * photo. The loading view ends beneath them and rises again only through showLoading(true).
     */
    public final void bringOverlaysToFront() {
        if (m_photoView != null) {
            m_photoView.bringToFront();
        }
        if (m_addImageView != null) {
            m_addImageView.bringToFront();
        }
        if (warningView != null) {
            warningView.bringToFront();
        }
        if (backgroundImage != null) {
            backgroundImage.bringToFront();
        }
        if (m_captionView != null) {
            m_captionView.bringToFront();
        }
        if (m_captionWraperView != null && useCaptionWrapper) {
            m_captionWraperView.bringToFront();
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // With touch disabled no child receives the event, and false tells the parent that the
        // event was not handled.
        if (!flags.touchEnabled) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * INVISIBLE keeps each view's layout space so the next refresh can re-lay them out in place;
     * only the photo also loses its bitmap. Called when the mask URL changes.
     */
    public final void hideOverlays() {
        if (m_photoView != null) {
            m_photoView.setImageBitmap(null);
            m_photoView.setVisibility(INVISIBLE);
        }
        if (m_addImageView != null) {
            m_addImageView.setVisibility(INVISIBLE);
        }
        if (m_captionWraperView != null) {
            m_captionWraperView.setVisibility(INVISIBLE);
        }
        if (m_captionView != null) {
            m_captionView.setVisibility(INVISIBLE);
        }
        if (warningView != null) {
            warningView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Needs template to be set; a null or empty photoSlots list means a template without a photo.
     */
    public final boolean hasNoPhotos() {
        ArrayList<ImageTransform> photoSlots = template.photoSlots;
        return photoSlots == null || photoSlots.size() <= 0;
    }

    public final void refreshCaption() {
        // Assumes m_captionView exists, which the real-mask load creates for templates with
        // caption slots. Without the wrapper, the caption view is re-laid out to the padded slot
        // rectangle here.
        if (template.captionSlots.size() <= 0) {
            return;
        }
        if (!useCaptionWrapper) {
            FrameLayout.LayoutParams captionLayoutParams = getCaptionLayoutParams();
            updateOrAddView(m_captionView, captionLayoutParams);
        }
        TextFitter.FitResult fitResult = null;
        // Clearing the background leaves only text in the padded box; the wrapper, when used,
        // supplies the border.
        m_captionView.setBackgroundDrawable(null);
        ArrayList<JournalCaption> captions = journalItem.captions;
        if (captions == null || captions.isEmpty()) {
            Logger.e("JournalView", "refreshCaption--->captions==null!");
            return;
        }
        // Only the first caption is shown.
        JournalCaption caption = captions.get(0);
        if (m_captionView instanceof MyTextView) {
            // An unedited caption with empty text shows the slot's default text; once the user has
            // edited it, even empty text is kept.
            if (!caption.isLocalEdited() && TextUtils.isEmpty(caption.getText())) {
                String defaultText = template.getCaptionSlot().defaultText;
                m_captionView.setText(defaultText);
            } else {
                m_captionView.setText(caption.getText());
            }
            m_captionView.setSlot(template.getCaptionSlot());
            m_captionView.setFont(caption.getFont());
            m_captionView.setTypeface(FontLoader.getInstance().getTypeface(template.getCaptionSlot().faceUrl));
            // Styled items take their text color from the style template's first caption slot,
            // falling back to opaque black; other items use the hex string stored under color in
            // the caption's JSON.
            if (!TextUtils.isEmpty(journalItem.styleName)) {
                JournalSlot styleTemplate = TemplateRegistry.getTemplate(journalItem.styleTemplateId);
                int color = 0xFF000000;
                if (styleTemplate != null) {
                    ArrayList<BaseTemplateSlot> styleCaptionSlots = styleTemplate.captionSlots;
                    if (styleCaptionSlots != null && styleCaptionSlots.size() > 0) {
                        color = styleTemplate.captionSlots.get(0).textColor;
                    }
                }
                m_captionView.setTextColor(color);
            } else {
                m_captionView.setTextColor(ColorUtils.colorWithHexString(caption.json.optString("color")));
            }
            m_captionView.setTextAlign(69632);
            m_captionView.setSingleLine(true);
            BaseTemplateSlot captionSlot = template.getCaptionSlot();
            MyTextView captionView = m_captionView;
            if (captionSlot != null && captionView != null) {
                if (captionLayout == null) {
                    captionLayout = new TextFitter();
                }
                // Fitting happens at a stored base page size and the fitted font size is then
                // scaled by pixelWidth / baseWidth. With a base width of 1000 and a 500-pixel
                // view, a fitted size of 40 becomes 20 pixels. A stored 0 for either base value
                // falls back to this view's size.
                int baseWidth = AppPreferences.instance().getInt("journal_base_width", 0);
                int baseHeight = AppPreferences.instance().getInt("journal_base_height", 0);
                float ratio;
                if (baseWidth == 0) {
                    baseWidth = pixelWidth;
                    ratio = 1.0F;
                } else {
                    ratio = (float) pixelWidth / baseWidth;
                }
                int height = baseHeight == 0 ? pixelHeight : baseHeight;
                captionLayout.slotKey = captionSlot.name;
                // The fitter receives whatever text was set above, default or user text.
                captionLayout.text = captionView.getText() == null ? "" : captionView.getText().toString();
                captionLayout.bounds = new RectF(0.0F, 0.0F, baseWidth * captionSlot.width,
                        height * captionSlot.height);
                captionLayout.style = captionSlot;
                fitResult = captionLayout.fitText();
                if (Float.compare(ratio, 1.0F) != 0) {
                    fitResult.fontSize *= ratio;
                }
            } else {
                Logger.e("JournalView", "refreshCaptionFontSize--->slot==null || caption==null || editText==null!");
            }
            m_captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitResult.fontSize);
            // When the fitter returns different text for a user-edited caption, that text is
            // written under str in the caption JSON, so the stored caption matches the display;
            // differences only in letter case are not written.
            if (caption.isLocalEdited() && !fitResult.text.equalsIgnoreCase(caption.getText())) {
                try {
                    caption.json.put("str", fitResult.text);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            m_captionView.setText(fitResult.text);

            // recompute the vertical text offset of the caption from its font metrics
            MyTextView textView = m_captionView;
            // The fitter lays the caption out as one line at the font's own height.
            float lineSpacing = 1.0F;
            FontFamily font = caption.getFont();
            FontFamily alegreya = FontFamily.AlegreyaSans;
            textView.textPaint.setTypeface(textView.typeface);
            textView.textPaint.setTextSize(textView.textSize);
            textView.textPaint.setColor(textView.textColor);
            Paint paint = textView.textPaint;
            if (paint != null) {
                BaseTemplateSlot paintSlot = textView.slot;
                if (paintSlot != null) {
                    paint.setLetterSpacing(paintSlot.letterSpacing);
                }
            }
            // Metrics are read after applying the view's typeface, size, color and the slot's
            // letter spacing to its paint, so the offset matches how the text will be drawn.
            Paint.FontMetrics fontMetrics = textView.textPaint.getFontMetrics();
            textView.fontMetrics = fontMetrics;
            // fontHeight spans ascent to descent; extraSpace is how much taller the view's line
            // height is, and max clamps it at zero.
            float fontHeight = fontMetrics.descent - fontMetrics.ascent;
            float extraSpace = textView.getLineHeight() - fontHeight;
            if (extraSpace < 0.0F) {
                textView.topOffset = 0.0F;
            }
            float max = Math.max(extraSpace, 0.0F);
            // When textAlign has bit 0x10000 set, the offset depends on the font: Playfair faces
            // use 1.08 spacing and get -0.08 * fontHeight, Alegreya and Hind are shifted by half
            // the spacing gap, and all-lowercase Alegreya text uses 0.75 of the spacing. For that
            // case with a fontHeight of 40, topOffset is (1 - 0.75) * 40 / 2 = 5.
            if ((textView.textAlign & 0x10000) > 0) {
                if (font == FontFamily.Playfair || font == FontFamily.PlayfairBold) {
                    lineSpacing *= 1.08F;
                }
                float offset = (1.0F - lineSpacing) * fontHeight;
                float spacing = !TextUtils.isEmpty(textView.text)
                        && textView.text.toLowerCase().equals(textView.text) && font == alegreya
                        ? (float) (lineSpacing * 0.75) : lineSpacing;
                textView.topOffset = font == alegreya || font == FontFamily.Hind
                        ? (1.0F - spacing) * fontHeight / 2.0F : offset;
            } else {
                // Otherwise the text moves up by half the extra line space: a line height of 50
                // and a fontHeight of 40 give -5.
                textView.topOffset = -max / 2.0F;
            }
            BaseTemplateSlot textSlot = textView.slot;
            // A nonzero slot textTopOffset shifts the text further by that fraction of the font
            // height; positive values move it up.
            if (textSlot != null && Float.compare(textSlot.textTopOffset, 0.0F) != 0) {
                textView.topOffset -= fontHeight * textView.slot.textTopOffset;
            }
            textView.invalidate();
        }
    }

    /**
     * reload true fetches the photo again and rebuilds the edit helper through setupPhotoEditor;
     * reload false keeps the current bitmap and only reapplies the saved edit meta and the cart
     * item to the existing helper. Nothing happens without a cart item or when the template has no
     * photo slots.
     */
    public final void refreshPhoto(boolean reload, final PhotoLoadListener listener) {
        MDCart.MDCartItem cartItem = journalItem.getCartItem();
        if (cartItem == null) {
            Logger.e("JournalView", "refreshPhoto--->cartItem==null!");
            return;
        }
        if (hasNoPhotos()) {
            return;
        }
        ArrayList<JournalPhoto> photos = journalItem.photos;
        if (photos != null && photos.size() > 0) {
            // A photo replaces the add-image placeholder, so the placeholder is detached.
            if (flags.addImageEnabled) {
                if (m_addImageView != null && m_addImageView.getParent() != null) {
                    removeView(m_addImageView);
                }
            }
            if (reload) {
                String url = cartItem.preview;
                DisplayOptions options = options_photo;
                if (cartItem.source == Source.Local) {
                    url = cartItem.uri;
                    options = options_local;
                }
                // Unlike the refresh path there is no URL tag check here, so every completed
                // request is applied; m_photoView must already exist.
                loadImage(url, new ImageSize(pixelWidth, pixelHeight), options, new ImageLoadListener() {
                    @Override
                    public void onLoadingComplete(String photoUri, View view, Bitmap bitmap) {
                        super.onLoadingComplete(photoUri, view, bitmap);
                        setBackgroundResource(android.R.color.white);
                        m_photoView.setCustomPhotoViewMode(BitmapUtils.isPNG(photoUri)
                                ? CustomPhotoView.PhotoViewMode.NORMAL_MODE
                                : CustomPhotoView.PhotoViewMode.FRAME_MODE);
                        setupPhotoEditor(m_photoView, bitmap);
                        showLoading(false);
                        // Progress goes to the PhotoLoadListener passed in, not to
                        // refreshListener.
                        if (listener != null) {
                            listener.onPhotoLoadFinished();
                        }
                        ArrayList<JournalPhoto> loadedPhotos = journalItem.photos;
                        if (loadedPhotos != null && loadedPhotos.size() > 0) {
                            // Same print-size string and warning rule as in
                            // refreshTemplateContent.
                            try {
                                MDPhotoEditHelper.MDImageMeta meta = journalItem.photos.get(0).editMeta;
                                float width_template = Float.parseFloat(UpsellManager
                                        .getInstance().currentUpsell.products.get(0).width) / 2;
                                float height_template = Float.parseFloat(UpsellManager
                                        .getInstance().currentUpsell.products.get(0).height) / 2;
                                boolean reallySmall = isImageTooSmall(
                                        width_template * template.photoSlots.get(0).rotation + "x"
                                                + height_template * template.photoSlots.get(0).shear,
                                        getJournalItem().getCartItem(), meta);
                                showWarning(reallySmall);
                            } catch (NumberFormatException ex) {
                                showWarning(false);
                                ex.printStackTrace();
                            }
                        } else {
                            showWarning(false);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String photoUri, View view, FailReason failReason) {
                        super.onLoadingFailed(photoUri, view, null);
                        showLoading(false);
                        if (listener != null) {
                            listener.onPhotoLoadFailed();
                        }
                    }

                    @Override
                    public void onLoadingStarted(String photoUri, View view) {
                        super.onLoadingStarted(photoUri, view);
                        showLoading(true);
                        if (listener != null) {
                            listener.onPhotoLoadStarted();
                        }
                    }
                });
            } else {
                // Reapplies the saved meta and then the cart item to the view's current helper and
                // hands it back through setInitialMaskHelper_AlwaysApplyFilter; any exception is
                // only printed.
                ImageTouchView photoView = m_photoView;
                if (photoView != null) {
                    try {
                        MDPhotoEditHelper maskHelper = photoView.getMaskHelper();
                        if (maskHelper == null) {
                            Logger.e("JournalView", "resetImageTouchViewEditHelper--->photoEditHelper==null!");
                        }
                        MDCart.MDCartItem currentItem = journalItem.getCartItem();
                        if (currentItem != null && journalItem.getPhoto().editMeta != null) {
                            maskHelper.applyMeta(journalItem.getPhoto().editMeta);
                        }
                        if (maskHelper != null) {
                            maskHelper.loadFromCartItem(currentItem);
                        }
                        photoView.setInitialMaskHelper_AlwaysApplyFilter(maskHelper);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (flags.addImageEnabled) {
            if (m_addImageView != null && m_addImageView.getParent() != null) {
                updateOrAddView(m_addImageView, getPhotoLayoutParams());
            } else {
                m_addImageView = new LinearLayout(context);
                View root = LayoutInflater.from(context).inflate(R.layout.md_view_sylenia_addimage, null);
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                childParams.gravity = Gravity.CENTER;
                m_addImageView.addView(root, childParams);
                addView(m_addImageView, getPhotoLayoutParams());
            }
            ImageTransform imageInfo = template.getPhotoSlot();
            m_addImageView.setScaleX(imageInfo.scale);
            m_addImageView.setScaleY(imageInfo.scale);
            if (m_photoView != null) {
                m_photoView.setImageDrawable(null);
            }
        }
    }

    /**
     * Canvas and photo sizes are both the photo slot's pixel size with zero insets, and the image
     * size is the decoded bitmap's, so the helper maps the bitmap into the slot.
     */
    public final void setupPhotoEditor(ImageTouchView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        FrameLayout.LayoutParams photoLayoutParams = getPhotoLayoutParams();
        TShirtPhotoEditHelper editHelper = new TShirtPhotoEditHelper();
        editHelper.canvasSize = new SizeF(photoLayoutParams.width, photoLayoutParams.height);
        editHelper.insets = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        editHelper.photoSize = new SizeF(photoLayoutParams.width, photoLayoutParams.height);
        String.format(Locale.getDefault(), "%dx%d", Integer.valueOf(photoLayoutParams.width),
                Integer.valueOf(photoLayoutParams.height));
        editHelper.setImageSize(new MDPhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight()));
        MDCart.MDCartItem cartItem = journalItem.getCartItem();
        editHelper.loadFromCartItem(cartItem);
        // Saved edit meta restores the user's framing. Without it the photo is reset, positioned
        // by centerOnFace and clamped, and the resulting relative meta is stored on the photo so
        // later refreshes reproduce this framing instead of recomputing it.
        if (cartItem != null && journalItem.getPhoto().editMeta != null) {
            editHelper.applyMeta(journalItem.getPhoto().editMeta);
        } else {
            editHelper.resetMeta();
            editHelper.centerOnFace();
            editHelper.clampToBounds();
            journalItem.getPhoto().editMeta = editHelper.computeRelativeMeta();
        }
        view.setInitialMaskHelper_AlwaysApplyFilter(editHelper);
        // Panning and multi-touch are added only when touchEnabled is set.
        if (flags.touchEnabled) {
            m_photoView.addTouchSupport();
            m_photoView.multiTouchEnabled = true;
        }
    }

    public final void showLoading(boolean show) {
        // The loading view covers the whole page, centered; its params are reapplied on every call
        // so a new size from configure is picked up. Hiding uses GONE, and showing raises it above
        // all other children.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pixelWidth, pixelHeight);
        params.gravity = Gravity.CENTER;
        if (m_loadingView == null) {
            m_loadingView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.md_view_sylenia_loading, null);
            addView(m_loadingView, params);
        } else {
            updateOrAddView(m_loadingView, params);
        }
        if (m_loadingView != null) {
            m_loadingView.setVisibility(show ? VISIBLE : GONE);
            if (show) {
                m_loadingView.bringToFront();
            }
        }
    }

    public final void showWarning(boolean show) {
        // Does nothing before the warning view is created at the end of the first real-mask load;
        // with warningEnabled false the warning always stays hidden.
        if (warningView == null) {
            return;
        }
        if (flags.warningEnabled) {
            warningView.setVisibility(show ? VISIBLE : GONE);
        } else {
            warningView.setVisibility(GONE);
        }
    }

    public final void updateOrAddView(View view, ViewGroup.LayoutParams params) {
        // ViewGroup.updateViewLayout throws IllegalArgumentException for a view that is not a
        // child of this group, so the fallback detaches the view from any other parent and adds it
        // here with the given params, on top of the stack. Errors in the fallback are only
        // printed.
        try {
            updateViewLayout(view, params);
        } catch (Exception ex) {
            try {
                ViewParent parent = view.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(view);
                }
                addView(view, params);
            } catch (Exception addEx) {
                addEx.printStackTrace();
            }
        }
    }

    /**
     * put the bitmap on image view with background.
     *
     * @param loadedImage
     */
    public static void applyBitmap(JournalView view, Bitmap loadedImage) {
        // An attached background image is resized to the page; otherwise new params are made and
        // the image is added, landing on top until bringOverlaysToFront reorders the children.
        ViewGroup.LayoutParams bgImageParams = view.backgroundImage.getLayoutParams();
        if (bgImageParams != null && view.backgroundImage.getParent() != null) {
            bgImageParams.width = view.pixelWidth;
            bgImageParams.height = view.pixelHeight;
            view.updateOrAddView(view.backgroundImage, bgImageParams);
        }
        else {
            bgImageParams = new ViewGroup.LayoutParams(view.pixelWidth, view.pixelHeight);
            view.addView(view.backgroundImage, bgImageParams);
        }
        // The transparent background lets the mask's transparent pixels show the views and page
        // color beneath it.
        view.backgroundImage.setBackgroundResource(android.R.color.transparent);
        view.backgroundImage.setImageBitmap(loadedImage);
    }

    /**
     * Called after a mask-only or sample-mask load, after the photo loads or fails, or after a
     * real-mask load that sent no photo request. A failed mask load does not call it.
     */
    public interface RefreshListener {
        void onRefreshFinished(JournalView view);
    }

    /**
     * Receives the progress of refreshPhoto with reload set to true only.
     */
    public interface PhotoLoadListener {
        void onPhotoLoadStarted();

        void onPhotoLoadFinished();

        void onPhotoLoadFailed();
    }

    public interface PhotoChangedListener {
    }

    /**
     * All flags default to false and mode to 0, so a new view shows the sample mask, blocks
     * touches, and hides warnings and the add-image placeholder.
     */
    public static final class ViewFlags {
        /**
         * photos touch allowed.
         */
        public boolean touchEnabled;
        /**
         * shows the add image layout when there is no photo.
         */
        public boolean addImageEnabled;
        /**
         * when it's false and there is no content, the sample mask is shown.
         */
        public boolean realMask;
        /**
         * when closed,the error warning will never display;
         */
        public boolean warningEnabled;
        public boolean captionEnabled;
        /**
         * display mode for masks.
         */
        public int mode;

        public ViewFlags() {
            this(false, false, false, false, false, 0);
        }

        /**
         * Arguments follow the field order; the no-argument constructor passes all false and mode
         * 0.
         */
        public ViewFlags(boolean touchEnabled, boolean addImageEnabled, boolean realMask, boolean warningEnabled,
                         boolean captionEnabled, int mode) {
            this.touchEnabled = touchEnabled;
            this.addImageEnabled = addImageEnabled;
            this.realMask = realMask;
            this.warningEnabled = warningEnabled;
            this.captionEnabled = captionEnabled;
            this.mode = mode;
        }

    }

}
