/*
 * Builds and drives a FrameLayout that stacks a loading view, a layout of slot layers and a
 * full-size overlay image. Photo, PNG and caption slots are described by SlotViewParams, held in
 * one map keyed by slot id or by fixed keys such as "overlay" and "sample". initSlots or
 * initPhotoSlots must run first: each stores the caller's map, id lists, flags and listener,
 * creates the child views, seeds its view maps with a null entry per slot id, and starts the
 * overlay load. Later calls such as setPngImage, setForegroundImage, updatePhotoView and
 * addCaptionView read and change that shared map and the view maps. A static map records GIF
 * overlays whose last frame was saved to the cache directory, so later loads show that still frame
 * instead of replaying the animation.
 */
package com.zalrolix.views.quadavik;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;


import app.ui.widgets.SwitchClickListener;


import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.TextTouchView;

import app.font2.FontConfig;

import util.RectMath;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.upsell.dynamic.MultiActionClickListener;

import loaders.MultiCallback;
import app.quadavik.callbacks.QuadaVikPngLoadCallback;

import app.log.Logger;

import org.json.JSONException;

import app.quadavik.callbacks.PCUTextTouchListener;
import app.quadavik.callbacks.QuadaVikImageLoadCallback;
import app.quadavik.callbacks.TextVibrateListener;

import app.designer.AppSettings;

import app.template.MaskRect;
import app.template.TextSlot;

import app.util2.ViewSnapshotUtils;

import app.layout3.BackgroundOption;
import app.layout3.LayoutTemplate;
import app.layout3.PageLayout;
import app.layout3.TemplateElement;

import app.autofit.TextFitter;

import app.colors.BitmapUtils;
import app.colors.ColorUtils;

import app.ui3.LayoutParamsUtils;

/**
 * 用于展示PCU
 */
public class QuadaVik extends FrameLayout {
    /**
     * Log tag; loadImage uses it when it rejects an empty URI.
     */
    public static final String TAG = "QuadaVik";

    /**
     * Host callbacks. Of these, this class itself calls only onOverlayLoaded, at the start of each
     * overlay load; the others are left to the views and callback objects that receive this
     * instance.
     */
    public interface QuadaVikListener {
        void onOverlayLoaded(QuadaVik quadaVik);
        void onSlotSelected(QuadaVik quadaVik, String slotName);

        void onPcuReady(QuadaVik quadaVik);
        void onLayoutReady(QuadaVik quadaVik);

        void onPhotoSlotEdit(QuadaVik quadaVik, String slotName, MDPhotoEditHelper editHelper);

        void onTextSlotTapped(QuadaVik quadaVik, String slotName);
        /**
         * Empty default, so a host overrides it only if it handles long presses.
         */
        default void onTextSlotLongPressed(QuadaVik quadaVik,String slotName){}

        /**
         * By default a selection is reported as a tap, so a host that only implements
         * onTextSlotTapped still hears about selections.
         */
        default void onTextSlotSelected(QuadaVik quadaVik, String slotName){
            onTextSlotTapped(quadaVik,slotName);
        }
    }

    /**
     * Declares no methods and acts as a marker type; refreshCaptionColors casts the registered
     * instance to DynamicTextEditFragment to reach its current slot id and menu manager.
     */
    public interface CaptionColorCallback{

    }


    /**
     * Set by initSlots or initPhotoSlots; may be null, and each use checks for that.
     */
    public QuadaVikListener listener;
    /**
     * Set through setRefreshCaptionColorCallBack and read only by refreshCaptionColors.
     */
    public CaptionColorCallback refreshCallback;

    /**
     * Starts with all four constructor flags false; initSlots and initPhotoSlots replace it, and
     * addCaptionView hands it to each caption view.
     */
    public QuadaVik.PcuFlags pcuFlag = new PcuFlags(false, false, false, false);
    /**
     * Returned as is by onInterceptTouchEvent; true makes this view take every gesture away from
     * its children.
     */
    public boolean interceptTouch = false;
    /**
     * False by default, so dispatchTouchEvent drops every event until a caller sets it to true.
     */
    public boolean touchEnabled = false;
    /**
     * Full-size image added as the last child by the init methods, so it draws above the slot
     * layers.
     */
    public ImageView overlayView;
    /**
     * Inflated by the init methods; setLoadingVisible toggles it between VISIBLE and GONE.
     */
    public FrameLayout loadingView;
    /**
     * Holds the slot layers and the sample view; the "overlay_layout" params give its margins and
     * size.
     */
    public FrameLayout overlayLayout;
    /**
     * Placed from the "sample" params by initSlots; in initPhotoSlots it fills the sample layer.
     */
    public ImageView sampleView;

    /**
     * The single distorting layer that initSlots builds when "overlay_layout" has no
     * slotIdsByRect; getCaptionTextColor snapshots it when photosLayout is null.
     */
    @Deprecated
    public DistortFrameLayout contentLayout;

    /**
     * Topmost of the five full-size layers that initPhotoSlots creates; the other deprecated
     * layers below come from the same method.
     */
    @Deprecated
    public DistortFrameLayout sampleLayout;
    @Deprecated
    public DistortFrameLayout backLayout;
    @Deprecated
    public ImageView backgroundView;
    @Deprecated
    public DistortFrameLayout foregroundLayout;
    @Deprecated
    public ImageView foregroundView;
    /**
     * When set, this is the view getCaptionTextColor snapshots to pick a caption color.
     */
    @Deprecated
    public DistortFrameLayout photosLayout;
    @Deprecated
    public DistortFrameLayout captionLayout;
    /**
     * product and template are loaded by setItem; addCaptionView needs item, product and template
     * all set.
     */
    public PageLayout product;
    public LayoutTemplate template;
    public DynamicItem item;

    /**
     * Area rect, in sample coordinates, to the distorting layer drawn there; initSlots fills it,
     * and getLayoutForRect searches it by value equality.
     */
    public HashMap<RectF, DistortFrameLayout> distortLayoutByRect = new HashMap<>();


    /**
     * Keyed by slot id; the init methods seed a null value for each id, so keySet lists every slot
     * even before a view exists for it.
     */
    public HashMap<String, ImageTouchView> pngViews = new HashMap<>();
    public HashMap<String, PCUPhotoView> photoViews = new HashMap<>();
    /**
     * Ordered by insertion, so refreshCaptionColors walks captions in captionSlotIds order;
     * addCaptionView replaces each null seed with the built view.
     */
    public LinkedHashMap<String, PCUTextView> captionViews = new LinkedHashMap<>();

    public String name;

    public Context context;
    public Vibrator vibrator;
    /**
     * Holds the selected slot name and the touch handler that the selection setters and getters
     * below forward to.
     */
    public QuadaVikPhotoMap selection = new QuadaVikPhotoMap();

    /**
     * Built once per instance in the initializer below with priority 5, skipped cache, fade-in and
     * ARGB_8888; loadGifOverlay and loadOverlayImageCached copy its fields into new builders.
     */
    public final DisplayOptions imageOptions;

    {
        // Instance initializer: it runs before any constructor body, so imageOptions is set
        // whichever constructor is used.
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.downsampling = true;
        builder.skipCache = true;
        builder.fadeIn = true;
        builder.progressiveDecode = true;
        builder.priority = 5;
        builder.pixelFormat = Bitmap.Config.ARGB_8888;
        imageOptions = new DisplayOptions(builder);

        DisplayOptions.Builder lowPriorityBuilder = new DisplayOptions.Builder();
        lowPriorityBuilder.downsampling = true;
        lowPriorityBuilder.skipCache = true;
        lowPriorityBuilder.fadeIn = true;
        lowPriorityBuilder.progressiveDecode = true;
        lowPriorityBuilder.priority = 1;
        lowPriorityBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        lowPriorityBuilder.build();

        DisplayOptions.Builder captionBuilder = new DisplayOptions.Builder();
        captionBuilder.downsampling = true;
        captionBuilder.skipCache = true;
        captionBuilder.fadeIn = false;
        captionBuilder.progressiveDecode = true;
        captionBuilder.priority = 5;
        captionBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        captionBuilder.build();
    }


    /**
     * Slot ids in draw order; initSlots replaces it with template.zOrder when a template of page
     * type 3 is loaded.
     */
    public List<String> zorders = new ArrayList<>();
    public List<String> pngSlotIds = new ArrayList<>();
    public List<String> photoSlotIds = new ArrayList<>();
    public List<String> captionSlotIds = new ArrayList<>();
    /**
     * Area rect to the slot ids drawn in it; findRectForSlot reads it.
     */
    public HashMap<RectF, ArrayList<String>> slotIdsByRect = new HashMap<>();
    /**
     * Slot key to params. The init methods assign the caller's map itself, not a copy, so merges
     * and setters here also change the caller's map.
     */
    public Map<String, SlotViewParams> viewParamsMap = new HashMap<>();

    /**
     * Mutable per-slot record. Integer.MIN_VALUE in tint, maskColor and backgroundColor means no
     * value set.
     */
    public static final class SlotViewParams {
        /**
         * Also used as a pixel size: the overlay, foreground and PNG loads pass (int) x as width
         * and (int) y as height to ImageSize.
         */
        public PointF position = new PointF();
        public int maxSize = 120;
        public int left;
        public int top;
        public int width;
        public int height;
        public int slotIndex;
        public float scale;
        public float zoom = 1.0f;
        public String imageUrl;
        public String imageName;
        /**
         * Eight values assigned to a DistortFrameLayout's corners by the init methods.
         */
        public float[] corners = new float[8];
        /**
         * Area rect to eight corner offsets, added by initSlots to the area's corners in the order
         * top-left, top-right, bottom-right, bottom-left as x, y pairs. Its insertion order fixes
         * the order of the matrices and rects arrays.
         */
        public LinkedHashMap<RectF, float[]> cornersByRect = new LinkedHashMap<>();
        /**
         * When non-empty on the "overlay_layout" params, initSlots builds one layer per
         * cornersByRect entry instead of a single content layer.
         */
        public LinkedHashMap<RectF, ArrayList<String>> slotIdsByRect = new LinkedHashMap<>();
        @Deprecated
        public RectF bounds = new RectF();
        public boolean selectable = true;
        public String tag;
        public String alias;
        public boolean lockedSize = false;
        public boolean samePhotoForAllSlots = false;
        public int textColor = Color.WHITE;
        public String sampleText = "";
        public String styleName;
        public MDPhotoEditHelper.MDImageMeta imageMeta;
        /**
         * Integer.MIN_VALUE means no tint; setPngTint clears the view's tint list for that value.
         */
        public int tint = Integer.MIN_VALUE;
        public int maskColor = Integer.MIN_VALUE;
        public int sortOrder = -1;

        public String hintText;

        /**
         * Id of the photo slot whose image this slot mirrors; updatePhotoView copies the image
         * into every slot linked this way.
         */
        public String linkedSlotId;
        public String extraData;
        public int rotationDegrees = 0;
        public int sortIndex = 0;
        public boolean bold = false;
        public float letterSpacing = -1;
        public boolean reflected = false;
        public boolean reversed = false;

        public RectF frameRect;
        public RectF captionId;
        public int backgroundColor = Integer.MIN_VALUE;
        public int gravity = Gravity.CENTER;
        /**
         * When true and the slot already has an image URL, updatePhotoView does not overwrite it
         * with the linked slot's image.
         */
        public boolean userSet;
        public boolean locked;
        public boolean fixed;

        /**
         * @param newParams the params to apply to current slot, empty attributes will be ignored
         * @return SlotViewParams merged
         */
        public static SlotViewParams mapData(SlotViewParams oldParams, SlotViewParams newParams) {
            // Mutates and returns oldParams. Each field is copied only when the new value counts
            // as set: a non-empty string, a non-zero number or a non-null object. So 0 never
            // overwrites a value; for example, a new width of 0 leaves an old width of 300 in
            // place.
            if (!TextUtils.isEmpty(newParams.imageUrl) && !TextUtils.equals(oldParams.imageUrl, newParams.imageUrl)) {
                oldParams.imageUrl = newParams.imageUrl;
            }
            if (newParams.slotIndex != 0 && oldParams.slotIndex != newParams.slotIndex) {
                oldParams.slotIndex = newParams.slotIndex;
            }
            if (!TextUtils.isEmpty(newParams.alias) && !TextUtils.equals(oldParams.alias, newParams.alias)) {
                oldParams.alias = newParams.alias;
            }

            // A new image name brings its metadata along even when that is null; the next check
            // then applies any non-null meta on its own.
            if (!TextUtils.isEmpty(newParams.imageName) && !TextUtils.equals(oldParams.imageName, newParams.imageName)) {
                oldParams.imageName = newParams.imageName;
                oldParams.imageMeta = newParams.imageMeta;
            }
            if (newParams.imageMeta != null && oldParams.imageMeta != newParams.imageMeta) {
                oldParams.imageMeta = newParams.imageMeta;
            }
            // Taken only when both coordinates are positive and differ from the old ones; the same
            // PointF instance is stored, so both records then share it.
            if (newParams.position != null && !newParams.position.equals(oldParams.position.x, oldParams.position.y)
                            && newParams.position.x > 0 && newParams.position.y > 0) {
                oldParams.position = newParams.position;
            }
            if (newParams.width != 0 && oldParams.width != newParams.width) {
                oldParams.width = newParams.width;
            }
            if (newParams.height != 0 && oldParams.height != newParams.height) {
                oldParams.height = newParams.height;
            }
            if (newParams.left != 0 && oldParams.left != newParams.left) {
                oldParams.left = newParams.left;
            }
            if (newParams.top != 0 && oldParams.top != newParams.top) {
                oldParams.top = newParams.top;
            }
            // Compared by reference, so any non-null array that is a different object replaces the
            // old one and is shared, not copied.
            if (newParams.corners != null && oldParams.corners != newParams.corners) {
                oldParams.corners = newParams.corners;
            }
            if (!newParams.bounds.isEmpty() && oldParams.bounds != newParams.bounds) {
                oldParams.bounds = newParams.bounds;
            }
            if (!TextUtils.isEmpty(newParams.tag) && !TextUtils.equals(oldParams.tag, newParams.tag)) {
                oldParams.tag = newParams.tag;
            }
            // -1 counts as unset here; since Color.WHITE equals -1, a new white never replaces an
            // existing color.
            if (newParams.textColor != -1 && oldParams.textColor != newParams.textColor) {
                oldParams.textColor = newParams.textColor;
            }
            if (!TextUtils.isEmpty(newParams.sampleText) && !TextUtils.equals(oldParams.sampleText, newParams.sampleText)) {
                oldParams.sampleText = newParams.sampleText;
            }
            if (newParams.textColor != -1 && oldParams.textColor != newParams.textColor) {
                oldParams.textColor = newParams.textColor;
            }
            if (newParams.scale != 0 && oldParams.scale != newParams.scale) {
                oldParams.scale = newParams.scale;
            }
            if (!TextUtils.isEmpty(newParams.styleName) && !TextUtils.equals(oldParams.styleName, newParams.styleName)) {
                oldParams.styleName = newParams.styleName;
            }
            if (!TextUtils.isEmpty(newParams.hintText) && !TextUtils.equals(oldParams.hintText, newParams.hintText)) {
                oldParams.hintText = newParams.hintText;
            }

            if (!TextUtils.isEmpty(newParams.linkedSlotId) && !TextUtils.equals(oldParams.linkedSlotId, newParams.linkedSlotId)) {
                oldParams.linkedSlotId = newParams.linkedSlotId;
            }
            if (!TextUtils.isEmpty(newParams.extraData) && !TextUtils.equals(oldParams.extraData, newParams.extraData)) {
                oldParams.extraData = newParams.extraData;
            }
            // Fields not handled above, such as tint, backgroundColor, gravity, frameRect and the
            // boolean flags, keep their old values.
            return oldParams;
        }

        public SlotViewParams(String imageUrl, String imageName) {
            this.imageUrl = imageUrl;
            this.imageName = imageName;
        }

        /**
         * Stores the given PointF itself, so later changes to it show in this record.
         */
        public SlotViewParams(String imageUrl, String imageName, PointF position) {
            this.imageUrl = imageUrl;
            this.imageName = imageName;
            this.position = position;
        }

        /**
         * Leaves every field at its declared default, for example zoom 1 and gravity CENTER.
         */
        public SlotViewParams() {
        }

    }

    /**
     * Behaviour switches passed to caption views. The constructor sets four of them; the rest keep
     * their defaults, and allowTouch starts as true.
     */
    public static final class PcuFlags {
        public boolean editable;
        public boolean hideSampleText;
        public boolean enableDrag;
        public boolean maxRectEnabled;
        public boolean showBorder = false;
        public boolean allowRotate = false;
        public boolean allowScale = false;
        public boolean allowTouch = true;

        public PcuFlags(boolean editable, boolean hideSampleText, boolean enableDrag, boolean maxRectEnabled) {
            this.editable = editable;
            this.hideSampleText = hideSampleText;
            this.enableDrag = enableDrag;
            this.maxRectEnabled = maxRectEnabled;
        }
    }

    /**
     * When non-empty, addCaptionView runs in edit mode: it clones the matching caption, shows
     * placeholders and borders, and skips the short-slot padding.
     */
    public String editSlotName = null;

    /**
     * The constructors build no children; initSlots or initPhotoSlots must run before any method
     * that uses overlayView, loadingView or the slot layers.
     */
    public QuadaVik(Context context) {
        super(context);
    }

    public QuadaVik(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuadaVik(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAutoClick(boolean isAutoClicked) {
    }

    /**
     * Loads product and template from the item's template id, with the template also keyed by
     * layout id. It has to run before initSlots for the template z-order to apply, and before any
     * addCaptionView call.
     */
    @Deprecated
    public void setItem(DynamicItem item) {
        this.item = item;
        this.product = AppSettings.getInstance().loadPageLayout(item.templateId);
        this.template = AppSettings.getInstance().loadLayoutTemplate(item.templateId, item.layoutId);
    }

    public void setEditable(boolean isEditable) {

    }

    /**
     * Needs loadingView, so it only works after one of the init methods.
     */
    public final void setLoadingVisible(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty URI is logged and dropped without any listener callback; otherwise the bitmap is
     * requested through the shared ImageLoader at the given size.
     */
    public static void loadImage(String uri, ImageSize size, DisplayOptions options, ImageLoadListener listener) {
        if (TextUtils.isEmpty(uri)) {
            Logger.e(TAG, "doLoadImage--->uri==null!");
            return;
        }
        LoadRequest target = new LoadRequest(size, 2);
        ImageLoader.getInstance().loadBitmap(uri, target, options, listener);
    }

    /**
     * Acts only when the "overlay" URL is a GIF. It reuses the view with id gif_overlay or creates
     * one that copies overlayView's layout params; elevation 2 draws it above siblings without
     * elevation.
     */
    public final void loadGifOverlay() {
        SlotViewParams params = getViewParams("overlay");
        if (!BitmapUtils.isGif(params.imageUrl))
            return;
        ImageView animImageView = findViewById(R.id.gif_overlay);
        if (animImageView == null) {
            animImageView = new ImageView(getContext());
            animImageView.setLayoutParams(LayoutParamsUtils.cloneParams(overlayView.getLayoutParams()));
            animImageView.setElevation(2);
            animImageView.setId(R.id.gif_overlay);
            addView(animImageView);
        }

        // On the first call for a URL the animated GIF is loaded with a callback that saves its
        // last frame; once the cache holds the URL, the saved PNG frame is shown instead.
        if (!gifFrameCache.containsKey(params.imageUrl)) {
            DisplayOptions options = imageOptions;
            // DisplayOptions are rebuilt from a builder, so each field of imageOptions is copied
            // across before usePreviousDrawable is forced to true.
            DisplayOptions.Builder opt = new DisplayOptions.Builder();
            opt.skipCache = options.skipCache;
            opt.fadeIn = options.fadeIn;
            opt.progressiveDecode = options.progressiveDecode;
            opt.loadingResId = options.loadingResId;
            opt.emptyResId = options.emptyResId;
            opt.errorResId = options.errorResId;
            opt.priority = options.priority;
            opt.transformType = options.transformType;
            opt.pixelFormat = options.pixelFormat;
            opt.downsampling = options.downsampling;
            opt.progressListener = options.progressListener;
            opt.usePreviousDrawable = true;
            // The animation callback reaches the loader through the transformation field.
            opt.transformation = new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    if (!(drawable instanceof GifDrawable)) {
                        return;
                    }
                    try {
                        GifDrawable gifDrawable = (GifDrawable) drawable;
                        // getFrameIndex is zero-based, so index + 1 equals the frame count only on
                        // the last frame. With 10 frames, index 9 becomes 10 and matches; any
                        // earlier frame returns.
                        int index = gifDrawable.getFrameIndex();
                        index++;
                        if (index != gifDrawable.getFrameCount()) {
                            return;
                        }

                        //当gif动画结束时保存最后一帧到本地，此处会采用临时缓存，以供加载下一幅图片时使用
                        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.draw(canvas);
                        BitmapUtils.convertBitmapToPNGFile(bitmap, getLastFramePath(getContext(), params.imageUrl));
                        gifFrameCache.put(params.imageUrl, Boolean.TRUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationStart(Drawable drawable) {
                    super.onAnimationStart(drawable);
                }
            };
            ImageLoader.getInstance().displayImageWithListener(new DisplayOptions(opt), params.imageUrl, animImageView,
                    new CenterInsideLoadListener(animImageView));
        } else {
            DisplayOptions options = imageOptions;
            DisplayOptions.Builder opt = new DisplayOptions.Builder();
            opt.skipCache = options.skipCache;
            opt.progressiveDecode = options.progressiveDecode;
            opt.loadingResId = options.loadingResId;
            opt.emptyResId = options.emptyResId;
            opt.errorResId = options.errorResId;
            opt.priority = options.priority;
            opt.transformType = options.transformType;
            opt.pixelFormat = options.pixelFormat;
            opt.downsampling = options.downsampling;
            opt.progressListener = options.progressListener;
            opt.usePreviousDrawable = true;
            // The saved still frame replaces the animation without a fade-in.
            opt.fadeIn = false;
            ImageLoader.getInstance().displayImageWithOptions(getLastFramePath(getContext(), params.imageUrl),
                    animImageView, new DisplayOptions(opt));
        }
    }

    @NonNull
    public static String getLastFramePath(Context context, String url) {
        try {
            String eTag = Uri.parse(url).getLastPathSegment();
            return context.getCacheDir().getPath() + "/" + eTag + ".lastframe";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static, so it spans all QuadaVik instances for the life of the process. A key's presence
     * means the last frame for that URL has been saved.
     */
    public static HashMap gifFrameCache = new HashMap<>();

    /**
     * Notifies the listener, shows the loading view and hides the slot layers, then loads the
     * "overlay" image into overlayView at the size held in the overlay position.
     */
    public void loadOverlayImage() {
        if (listener != null) listener.onOverlayLoaded(this);
        setLoadingVisible(true);
        SlotViewParams overlayParams = getViewParams("overlay");
        // INVISIBLE rather than GONE, so overlayLayout keeps its place in layout while hidden.
        overlayLayout.setVisibility(View.INVISIBLE);
        MDResourceHelper.getInstance()
                .displayImage(overlayParams.imageUrl, new ImageSize((int) overlayParams.position.x, (int) overlayParams.position.y),
                        overlayView, -1, imageOptions, new QuadaVikImageLoadCallback(this, overlayParams, 0));
    }

    /**
     * Same steps as loadOverlayImage, but with copied options, and a GIF that already played is
     * replaced by its saved last frame.
     */
    public final void loadOverlayImageCached() {
        if (listener != null) listener.onOverlayLoaded(this);
        setLoadingVisible(true);
        SlotViewParams overlayParams = getViewParams("overlay");
        overlayLayout.setVisibility(View.INVISIBLE);
        String url = overlayParams.imageUrl;
        DisplayOptions options = imageOptions;
        DisplayOptions.Builder opts = new DisplayOptions.Builder();
        opts.skipCache = options.skipCache;
        opts.fadeIn = options.fadeIn;
        opts.progressiveDecode = options.progressiveDecode;
        opts.loadingResId = options.loadingResId;
        opts.emptyResId = options.emptyResId;
        opts.errorResId = options.errorResId;
        opts.priority = options.priority;
        opts.transformType = options.transformType;
        opts.pixelFormat = options.pixelFormat;
        opts.downsampling = options.downsampling;
        opts.progressListener = options.progressListener;
        // Copied from imageOptions here, where loadGifOverlay forces it to true.
        opts.usePreviousDrawable = options.usePreviousDrawable;
        // a GIF overlay that already played starts from its saved last frame
        if (gifFrameCache.containsKey(url)) {
            url = getLastFramePath(getContext(), url);
            opts.fadeIn = false;
        }

        MDResourceHelper.getInstance()
                .displayImage(url,
                        new ImageSize((int) overlayParams.position.x, (int) overlayParams.position.y),
                        overlayView, -1, new DisplayOptions(opts), new MultiCallback(10, this, overlayParams));
    }

    /**
     * Runs once after construction. It adds children without removing existing ones, so a second
     * call stacks another full set. The "sample" params must exist, since they are read without a
     * null check.
     */
    public final void initSlots(
            @NonNull Context context,
            @NonNull HashMap slotsDict,
            @NonNull ArrayList zorders,
            @NonNull ArrayList pngKeys,
            @NonNull ArrayList photoKeys,
            @NonNull ArrayList captionKeys,
            PcuFlags pcuFlag,
            QuadaVikListener listener) {
        // The lists and the map are stored by reference, not copied.
        this.context = context;
        this.viewParamsMap = slotsDict;
        this.zorders = zorders;
        this.pngSlotIds = pngKeys;
        this.photoSlotIds = photoKeys;
        this.captionSlotIds = captionKeys;
        this.listener = listener;
        this.pcuFlag = pcuFlag;
        // When a template is present, its z-order replaces the given one, and product must then
        // be non-null.
        if (template != null && product.pageType == 3) {
            this.zorders = template.zOrder;
        }
        // This view fills its parent.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // overlay on top
        overlayView = new ImageView(this.context);
        overlayView.setId(R.id.overlay_view);
        // The overlay spans the whole view.
        LayoutParams overlayParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Inflated without a parent; the given layout params apply when it is added below.
        loadingView = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.md_view_sylenia_loading, null);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingParams.gravity = Gravity.CENTER;

        overlayLayout = new FrameLayout(this.context);
        overlayLayout.setId(R.id.overlay_layout);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // If "overlay_layout" is absent, overlayLayout fills the parent and no slot layers are
        // built; only the sample view is added.
        SlotViewParams viewParams = getViewParams("overlay_layout");
        SlotViewParams backgroundParams = getViewParams("background");
        if (viewParams != null) {
            params.topMargin = viewParams.top;
            params.leftMargin = viewParams.left;
            params.width = viewParams.width;
            params.height = viewParams.height;

            // Cleared so that a rebuild does not keep rects from an earlier layout.
            distortLayoutByRect.clear();
            slotIdsByRect.clear();
            if (viewParams.slotIdsByRect == null || viewParams.slotIdsByRect.isEmpty()) {
                contentLayout = new DistortFrameLayout(this.context);
                contentLayout.setId(R.id.content_layout);
                SlotViewParams sampleParams = getViewParams("sample");
                // The single content layer takes its size and offset from the "sample" params.
                LayoutParams contentParams = new LayoutParams(sampleParams.width, sampleParams.height);
                contentParams.leftMargin = sampleParams.left;
                contentParams.topMargin = sampleParams.top;

                // A background color of Integer.MIN_VALUE means none, so the layer stays
                // transparent.
                if (backgroundParams != null && backgroundParams.backgroundColor != Integer.MIN_VALUE) {
                    contentLayout.setBackgroundColor(backgroundParams.backgroundColor);
                }else {
                    contentLayout.setBackgroundResource(R.color.transparent);
                }
                // Without per-area corners, one corner set distorts the whole layer over bounds
                // the size of the sample.
                if (viewParams.cornersByRect == null || viewParams.cornersByRect.size() <= 0) {
                    contentLayout.corners = viewParams.corners;
                    contentLayout.bounds = new RectF(0, 0, sampleParams.width, sampleParams.height);
                } else {
                    // one perspective matrix per distorted area
                    LinkedHashMap<RectF, float[]> cornersByRect = viewParams.cornersByRect;
                    // One matrix and one rect per entry, filled in the map's insertion order.
                    contentLayout.matrices = new Matrix[cornersByRect.size()];
                    contentLayout.rects = new RectF[cornersByRect.size()];
                    int index = 0;
                    for (Map.Entry<RectF, float[]> rectFEntry : cornersByRect.entrySet()) {
                        // Each area is mapped in its own coordinates, starting at 0, 0.
                        RectF areaRect = new RectF(0, 0, rectFEntry.getKey().width(), rectFEntry.getKey().height());
                        // Source corners run clockwise from top-left as x, y pairs.
                        float[] src = {0, 0, areaRect.width(), 0, areaRect.width(), areaRect.height(), 0, areaRect.height()};
                        float[] dst = new float[8];
                        // Even indexes are x values: the offset is added and the sum goes through
                        // RectMath.scaledWidth with the area's index. Odd indexes are y values and
                        // get only the offset; for a 200 × 100 area with zero offsets, the y
                        // values stay 0, 0, 100, 100.
                        for (int k = 0; k < 8; k++) {
                            if (k % 2 == 0) {
                                dst[k] = RectMath.scaledWidth(areaRect, index, src[k] + rectFEntry.getValue()[k]);
                            } else {
                                dst[k] = src[k] + rectFEntry.getValue()[k];
                            }
                        }
                        Matrix matrix = new Matrix();
                        // With four point pairs, setPolyToPoly gives a perspective matrix that
                        // maps the area's rectangle onto the offset quad.
                        matrix.setPolyToPoly(src, 0, dst, 0, 4);
                        contentLayout.matrices[index] = matrix;
                        // The original key is kept, so its left and top still place the area
                        // within the layer.
                        contentLayout.rects[index] = rectFEntry.getKey();
                        index++;
                    }
                }
                overlayLayout.addView(contentLayout, contentParams);
                // Registered under an origin-based rect of the sample's size; getLayoutForRect
                // finds it with an equal rect, and every z-order id is assigned to that one rect.
                distortLayoutByRect.put(new RectF(0, 0, sampleParams.width, sampleParams.height), contentLayout);
                // A copy of zorders, so later changes to the list do not alter this entry.
                slotIdsByRect.put(new RectF(0, 0, sampleParams.width, sampleParams.height), new ArrayList<>(this.zorders));
            } else {
                slotIdsByRect.putAll(viewParams.slotIdsByRect);
                // Layers are created only for rects present in cornersByRect; ids in slotIdsByRect
                // under other rects get no layer.
                for (Map.Entry<RectF, float[]> rectFEntry : viewParams.cornersByRect.entrySet()) {
                    SlotViewParams sampleParams = getViewParams("sample");
                    DistortFrameLayout distortFrameLayout = new DistortFrameLayout(this.context);
                    // Size is truncated to int; the margin is the rounded sum of the sample offset
                    // and the rect offset. For example, sample left 40 and rect left 10.6 give a
                    // left margin of 51.
                    LayoutParams contentParams = new LayoutParams((int) rectFEntry.getKey().width(), (int) rectFEntry.getKey().height());
                    contentParams.leftMargin = Math.round(sampleParams.left + rectFEntry.getKey().left);
                    contentParams.topMargin = Math.round(sampleParams.top + rectFEntry.getKey().top);

                    if (backgroundParams != null && backgroundParams.backgroundColor != Integer.MIN_VALUE) {
                        distortFrameLayout.setBackgroundColor(backgroundParams.backgroundColor);
                    }else {
                        distortFrameLayout.setBackgroundResource(R.color.transparent);
                    }
                    // The params' corner array itself is shared with the layer.
                    distortFrameLayout.corners = rectFEntry.getValue();
                    distortFrameLayout.bounds = new RectF(0, 0, contentParams.width, contentParams.height);
                    overlayLayout.addView(distortFrameLayout, contentParams);
                    // The key is copied, so changing the rect held in the params does not affect
                    // the lookup.
                    distortLayoutByRect.put(new RectF(rectFEntry.getKey()), distortFrameLayout);
                }
            }
        }
        // Added after the slot layers, so the sample image draws above them inside overlayLayout.
        sampleView = new ImageView(this.context);
        sampleView.setId(R.id.sample_view);
        SlotViewParams sampleParams = getViewParams("sample");
        FrameLayout.LayoutParams sampleViewParams = new FrameLayout.LayoutParams(sampleParams.width, sampleParams.height);
        sampleViewParams.leftMargin = sampleParams.left;
        sampleViewParams.topMargin = sampleParams.top;
        overlayLayout.addView(sampleView, sampleViewParams);

        // Later children draw on top: the loading view sits lowest, then the slot layers, then the
        // overlay.
        addView(loadingView, loadingParams);
        addView(overlayLayout, params);
        addView(overlayView, overlayParams);

        // A null value for each id marks the slot before its view is created.
        pngViews.clear();
        for (String slotId : pngSlotIds) {
            pngViews.put(slotId, null);
        }

        photoViews.clear();
        for (String slotId : photoSlotIds) {
            photoViews.put(slotId, null);
        }

        captionViews.clear();
        for (String slotId : captionSlotIds) {
            captionViews.put(slotId, null);
        }

        // Runs last because it hides overlayLayout and loads into overlayView, which both exist
        // only from here on.
        loadOverlayImageCached();
    }

    /**
     * Variant that builds five full-size distorting layers instead of per-area layers. It leaves
     * zorders and pngViews untouched and needs "mask_layer" params for the layer bounds.
     */
    public final void initPhotoSlots(
            @NonNull Context context,
            @NonNull HashMap slotsDict,
            @NonNull ArrayList photoKeys,
            @NonNull ArrayList captionKeys,
            PcuFlags pcuFlag,
            QuadaVikListener listener) {
        this.context = context;
        this.viewParamsMap = slotsDict;
        this.photoSlotIds = photoKeys;
        this.captionSlotIds = captionKeys;
        this.listener = listener;
        this.pcuFlag = pcuFlag;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // overlay on top
        overlayView = new ImageView(this.context);
        LayoutParams overlayParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        loadingView = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.md_view_sylenia_loading, null);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingParams.gravity = Gravity.CENTER;

        overlayLayout = new FrameLayout(this.context);
        overlayLayout.setId(R.id.overlay_layout);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        SlotViewParams viewParams = getViewParams("overlay_layout");
        // Stays all zeros when there are no "overlay_layout" params.
        float[] corners = new float[8];
        if (viewParams != null) {
            params.topMargin = viewParams.top;
            params.leftMargin = viewParams.left;
            params.width = viewParams.width;
            params.height = viewParams.height;
            corners = viewParams.corners;
        }

        SlotViewParams sampleParams = getViewParams("mask_layer");
        sampleLayout = new DistortFrameLayout(this.context);
        sampleLayout.setId(R.id.sample_layout);
        LayoutParams sampleViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        sampleLayout.setBackgroundResource(R.color.transparent);
        // All five layers get the same corners array instance, so a change to one layer's corner
        // values shows in all of them.
        sampleLayout.corners = corners;
        sampleLayout.bounds = new RectF(0, 0, sampleParams.width, sampleParams.height);
        sampleView = new ImageView(this.context);
        sampleView.setId(R.id.sample_view);
        FrameLayout.LayoutParams sampleImageViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        sampleLayout.addView(sampleView, sampleImageViewParams);

        backLayout = new DistortFrameLayout(this.context);
        backLayout.setId(R.id.back_layout);
        LayoutParams backParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backLayout.setBackgroundResource(R.color.transparent);
        backLayout.corners = corners;
        backLayout.bounds = new RectF(0, 0, sampleParams.width, sampleParams.height);
        backgroundView = new ImageView(this.context);
        backgroundView.setId(R.id.background_view);
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        backLayout.addView(backgroundView, backgroundParams);

        foregroundLayout = new DistortFrameLayout(this.context);
        foregroundLayout.setId(R.id.foreground_layout);
        LayoutParams foregroundParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        foregroundLayout.setBackgroundResource(R.color.transparent);
        foregroundLayout.corners = corners;
        foregroundLayout.bounds = new RectF(0, 0, sampleParams.width, sampleParams.height);
        foregroundView = new ImageView(this.context);
        foregroundView.setId(R.id.foreground_view);
        FrameLayout.LayoutParams foregroundViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        foregroundLayout.addView(foregroundView, foregroundViewParams);

        photosLayout = new DistortFrameLayout(this.context);
        photosLayout.setId(R.id.photos_layout);
        LayoutParams photoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        photosLayout.setBackgroundResource(R.color.transparent);
        photosLayout.corners = corners;
        photosLayout.bounds = new RectF(0, 0, sampleParams.width, sampleParams.height);

        captionLayout = new DistortFrameLayout(this.context);
        captionLayout.setId(R.id.caption_layout);
        LayoutParams captionLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        captionLayout.setBackgroundResource(R.color.transparent);
        captionLayout.corners = corners;
        captionLayout.bounds = new RectF(0, 0, sampleParams.width, sampleParams.height);

        // Added back to front: background, photos, foreground, captions, then the sample layer on
        // top.
        overlayLayout.addView(backLayout, backParams);
        overlayLayout.addView(photosLayout, photoParams);
        overlayLayout.addView(foregroundLayout, foregroundParams);
        overlayLayout.addView(captionLayout, captionLayoutParams);
        overlayLayout.addView(sampleLayout, sampleViewParams);

        addView(loadingView, loadingParams);
        addView(overlayLayout, params);
        addView(overlayView, overlayParams);

        photoViews.clear();
        for (String slotId : photoSlotIds) {
            photoViews.put(slotId, null);
        }

        captionViews.clear();
        for (String slotId : captionSlotIds) {
            captionViews.put(slotId, null);
        }

        // Loads the overlay without the cached-frame swap that initSlots uses.
        loadOverlayImage();
    }

    /**
     * Returns early when the URL is unchanged. The new URL is stored before loading starts, at the
     * overlay's size, and an empty URL hides foregroundView, which only initPhotoSlots creates.
     */
    public final void setForegroundImage(String url) {
        if (viewParamsMap.isEmpty())
            return;
        SlotViewParams params = getViewParams("foreground");
        if (params == null) return;
        if (TextUtils.equals(params.imageUrl, url)) return;
        params.imageUrl = url;
        if (!TextUtils.isEmpty(url)) {
            SlotViewParams overlayParams = getViewParams("overlay");
            MDResourceHelper.getInstance().loadBitmap(params.imageUrl, new ImageSize((int) overlayParams.position.x, (int) overlayParams.position.y), new app.dispatch2.MultiCallback(14, this, params));
        } else {
            foregroundView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a PCUTextView for one caption, keyed by caption id, and adds it to the given layer at
     * width × height. It returns without adding anything when template or layer is null, or when
     * the caption or text slot is not found.
     */
    public final void addCaptionView(DistortFrameLayout distortFrameLayout, String captionId, int width, int height) {
        if (template == null || distortFrameLayout == null) {
            return;
        }
        DynamicCaption dynamicCaption = item.findCaption(captionId);
        TextSlot slot = template.findTextSlot(captionId);
        if (dynamicCaption == null || slot == null) {
            return;
        }


        // 特殊处理custom_print
        int captionWidth = 0;
        int captionHeight = 0;
        FontConfig rsFonts;
        // In custom_print mode the first font node's strokeWidth and shadowOffset serve as the
        // caption's own width and height; the view is scaled to the requested height further down.
        if ("custom_print".equals(AppSettings.getInstance().printMode)) {
            if (product.getNodes() != null && !product.getNodes().isEmpty()) {
                rsFonts = product.getNodes().get(0);
                if (rsFonts != null) {
                    captionWidth = rsFonts.strokeWidth;
                    captionHeight = rsFonts.shadowOffset;
                }
            }
        }

        PCUTextView captionView = new PCUTextView(getContext());

        // Both values must be positive; otherwise the requested size is used.
        if (captionWidth > 0 && captionHeight > 0) {
            captionView.slotWidth = captionWidth;
            captionView.slotHeight = captionHeight;
        } else {
            captionView.slotWidth = width;
            captionView.slotHeight = height;
        }

        captionView.setPcuFlag(pcuFlag);
        // Max-rect mode needs both a visible slot and the flag.
        captionView.maxRectEnabled = slot.isVisible && pcuFlag.maxRectEnabled;

        captionView.setFonts(AppSettings.getInstance().getFontsFor(product));
        captionView.setRsFonts(product.getNodes());
        // With guides shown, the slot's line height and default height are written into the
        // caption JSON whenever they differ; a JSONException is rethrown unchecked.
        if (product.showGuides) {
            if (slot.lineHeight > 0 && dynamicCaption.getLineHeight() != slot.lineHeight
                    || slot.defaultHeight > 0 && (float) dynamicCaption.json.optDouble("default_h") != slot.defaultHeight) {
                try {
                    dynamicCaption.json.put("line_height", slot.lineHeight);
                    dynamicCaption.setDefaultHeight(slot.defaultHeight);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        String editSlot = editSlotName;
        captionView.textSlot = slot;
        if (!TextUtils.isEmpty(editSlot) && (TextUtils.equals(editSlot, dynamicCaption.getSlotId()) || TextUtils.equals(editSlot, captionView.textSlot.name))) {
            //clone caption if it is edit slot
            captionView.editCaption = dynamicCaption.duplicate();
        } else {
            // Outside edit mode the view works on the item's caption object itself.
            captionView.editCaption = dynamicCaption;
        }

        // The caption's canvas is the slot size.
        captionView.editCaption.canvasRect = new RectF(0, 0, captionView.slotWidth, captionView.slotHeight);

        MaskRect maxArea = captionView.textSlot.maxArea;
        // maxArea holds fractions of the slot. For a 400 × 200 slot with left 0.1, top 0.2, width
        // 0.5 and height 0.5, the clip rect is (40, 40, 240, 140).
        if (maxArea != null) {
            float slotLeft = captionView.slotWidth * maxArea.left;
            float slotTop = captionView.slotHeight * maxArea.top;
            captionView.editCaption.clipRect = new RectF(slotLeft, slotTop,
                    captionView.slotWidth * maxArea.width + slotLeft, captionView.slotHeight * maxArea.height + slotTop);
        } else {
            float slotWidth = captionView.slotWidth;
            float slotHeight = captionView.slotHeight;
            // Without maxArea, a fixed inset is used: for a 400 × 200 slot this gives (48, 44,
            // 352, 156).
            captionView.editCaption.clipRect = new RectF(0.12f * slotWidth, 0.22f * slotHeight, slotWidth * 0.88f, slotHeight * 0.78f);
        }
        FontConfig font = AppSettings.getInstance().findFont(captionView.editCaption.getFontName(), captionView.fallbackFont);
        float fontScale = captionView.computeScale(font);
        try {
            // A failure while setting the scale is printed and the build carries on with the
            // caption's previous scale.
            captionView.editCaption.setScale(fontScale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the slot box: the caption's x, y, w, h taken onto canvasRect (as McMaskView does)
        Point start = captionView.editCaption.getPosition();
        Point end = captionView.editCaption.getSize();
        captionView.editCaption.updateRects(new RectF(start.x, start.y, start.x + end.x, start.y + end.y), false);

        // A slot is empty when the caption text, the slot default and the sample text are all
        // empty. The text view is built only in edit mode or for a non-empty slot; otherwise
        // textView stays null and only the listeners below apply.
        boolean emptySlot = TextUtils.isEmpty(dynamicCaption.getText()) && TextUtils.isEmpty(slot.defaultText) && TextUtils.isEmpty(slot.sampleText);
        if (!TextUtils.isEmpty(editSlot) || !emptySlot) {
            // In max-rect mode this bordered, non-clickable box is created and then hidden
            // straight away a few lines below.
            if (captionView.maxRectEnabled && captionView.editCaption != null && captionView.editCaption.clipRect != null) {
                captionView.maxRectLayout = new LinearLayout(captionView.getContext());
                captionView.maxRectLayout.setClickable(false);
                captionView.maxRectLayout.setBackgroundResource(R.drawable.border_text_slot_max_rect);
                captionView.addView(captionView.maxRectLayout, captionView.getCaptionMaxRectLayoutParams());
            }

            captionView.textView = new TextTouchView(captionView.getContext());
            captionView.textView.setTrimForMultiline(true);
            if (captionView.maxRectEnabled) {
                if (captionView.maxRectLayout != null) {
                    captionView.maxRectLayout.setVisibility(View.GONE);
                }
                // Touch handling on the text itself, with bounds limiting, is set up only in
                // max-rect mode.
                captionView.textView.setOnTouchListener(captionView.textView.touchHandler);
                captionView.textView.setLimitOutOfBounds(true);
                captionView.textView.setTouchActionListener(new PCUTextTouchListener(captionView));
            }
            // Edit mode shows the placeholder and a slot border.
            if (!TextUtils.isEmpty(editSlot)) {
                captionView.textView.setShowPlaceHolder(true);
                captionView.textView.setBackgroundResource(R.drawable.border_text_slot);
            }

            if (captionView.editCaption != null && captionView.editCaption.clipRect != null) {
                // The text may not grow beyond the clip rect.
                captionView.textView.setMaxWidth((int) captionView.editCaption.clipRect.width());
                captionView.textView.setMaxHeight((int) captionView.editCaption.clipRect.height());
            }

            captionView.textView.setEditCaption(captionView.editCaption);
            captionView.textView.setSlot(captionView.textSlot);
            captionView.textView.setTextSlotPadding(captionView.editCaption.getTextSlotPadding());
            captionView.textView.setTextSlotVerticalPadding((float) captionView.editCaption.json.optDouble("vertical_padding", 0.0));
            // the line height in view pixels at the caption's font size, as TextTouchView.updateText sizes the text
            float lineHeight = captionView.editCaption.getLineHeightValue() * captionView.editCaption.getFontSize();
            captionView.textView.setLineHeight(lineHeight);
            captionView.textView.setSlotHeight(captionView.editCaption.getSlotHeight());
            captionView.textView.setLineBreaks(captionView.editCaption.getLineBreaks());
            // Single-line slots keep a fixed height.
            if (!captionView.textSlot.isMultiLine()) {
                captionView.textView.setFixHeightSlot(true);
            }

            // Looked up again after scaling; a missing font resets line and letter spacing to
            // zero.
            font = AppSettings.getInstance().findFont(captionView.editCaption.getFontName(), captionView.fallbackFont);
            if (font != null) {
                captionView.textView.setWdFont(font);
                captionView.textView.setFontLineSpace(font.lineSpacing);
                captionView.textView.setMyLetterSpacing(font.getLetterSpacing(captionView.editCaption.getFontSize()));
            } else {
                captionView.textView.setWdFont(null);
                captionView.textView.setFontLineSpace(0);
                captionView.textView.setMyLetterSpacing(0);
            }
            if (captionView.pcuFlag != null) {
                // Sample text shows unless hideSampleText is set.
                captionView.textView.setShowSampleText(!captionView.pcuFlag.hideSampleText);
            }

            // In max-rect mode outside editing the view places the text itself; otherwise
            // placement comes from the caption geometry.
            if (captionView.maxRectEnabled && TextUtils.isEmpty(editSlot)) {
                captionView.addView(captionView.textView, captionView.getTouchTextParams());
            } else {
                FrameLayout.LayoutParams viewParams;
                // An empty, non-editable slot uses the slot size and text start; every other case
                // uses the caption's size and position.
                if (emptySlot && !captionView.editCaption.isEditable()) {
                    PointF tmpSize = captionView.editCaption.getSlotSize();
                    PointF tmpPos = captionView.editCaption.getTextStart();
                    viewParams = new FrameLayout.LayoutParams((int) tmpSize.x, (int) tmpSize.y);
                    viewParams.leftMargin = (int) tmpPos.x;
                    viewParams.topMargin = (int) tmpPos.y;
                } else {
                    Point size = captionView.editCaption.getSize();
                    Point offset = captionView.editCaption.getPosition();
                    viewParams = new FrameLayout.LayoutParams(size.x, size.y);
                    viewParams.leftMargin = offset.x;
                    viewParams.topMargin = offset.y;
                }
                // short slots get 45px of padding above and below
                if (TextUtils.isEmpty(editSlot) && viewParams.height < 45) {
                    viewParams.topMargin = viewParams.topMargin - 45;
                    viewParams.height += 45 + 45;
                    captionView.textView.setPadding(0, 45, 0, 45);
                }
                captionView.addView(captionView.textView, viewParams);
            }

            // Fallback chain: the caption's text; if that is empty and the caption is not
            // editable, the slot default, then the view's sample text when samples show and the
            // slot has one; if still empty and placeholders show, the caption hint.
            String sampleText = captionView.editCaption.getText();

            boolean useHint = false;
            boolean sizeUnknown = false;
            boolean empty = false;
            if (TextUtils.isEmpty(sampleText)) {
                if (!captionView.editCaption.isEditable()) {
                    sampleText = slot.defaultText;
                    empty = true;
                    if (!captionView.pcuFlag.hideSampleText && !TextUtils.isEmpty(slot.sampleText)) {
                        sampleText = captionView.textView.getSampleText();
                        sizeUnknown = true;
                    }
                }
                if (captionView.textView.showPlaceHolder && TextUtils.isEmpty(sampleText)) {
                    if (!TextUtils.isEmpty(dynamicCaption.getHint())) {
                        sampleText = dynamicCaption.getHint();
                        useHint = true;
                    }
                }
            }

            // The font is applied only when the caption names one; outside edit mode the click
            // target also gets a switch listener.
            String fontFamily = captionView.editCaption.getFont();
            if (!TextUtils.isEmpty(fontFamily)) {
                font = AppSettings.getInstance().findFontByName(fontFamily, captionView.fonts);
                captionView.applyFont(captionView.resolveText(sampleText), font, null);
                if (TextUtils.isEmpty(editSlot) && captionView.clickTarget != null) {
                    captionView.clickTarget.setOnClickListener(new SwitchClickListener(captionView, 8));
                }
            }

            // A caption hex color overrides the slot color.
            int textColor = slot.textColor;
            if (!TextUtils.isEmpty(dynamicCaption.getColorHex())) {
                textColor = ColorUtils.colorWithHexString(dynamicCaption.getColorHex());
            }
            captionView.textView.setTextColor(textColor);

            MDBaseCaption.BaseCaptionAlign alignment = dynamicCaption.getAlign();
            captionView.textView.applyAlignment(alignment, dynamicCaption.getVerticalAlignment());
            // updateText fits the text; a null result skips the line-layout steps.
            TextFitter.FitResult fitResult = captionView.textView.updateText();
            if (fitResult != null) {
                if (!slot.isMultiLine()) {
                    // Single-line slots record the fitted height.
                    captionView.textView.setTextTotalHeight(fitResult.height);
                }
                boolean isFit = fitResult.lineEnds != null && !fitResult.lineEnds.isEmpty();
                // For fallback text, fitted line breaks go onto the view when it had none, and
                // into the caption too unless the text came from the sample.
                if (empty && captionView.textView.getLineBreaks() == null && isFit) {
                    captionView.textView.setLineBreaks(fitResult.lineEnds);
                    if (!sizeUnknown) {
                        captionView.editCaption.setLineBreaks(fitResult.lineEnds);
                    }
                }

                // A caption alignment that differs from the slot's is reset to the slot alignment.
                boolean overrideAlignment = (alignment != null && !alignment.value.equals(slot.alignment));
                if (overrideAlignment) {
                    try {
                        captionView.editCaption.setAlign(MDBaseCaption.BaseCaptionAlign.fromString(slot.alignment));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // && binds tighter than ||, so this reads ((hint or sample) and CENTER) or
                // overrideAlignment.
                if ((useHint || sizeUnknown) && captionView.editCaption.getAlign() == MDBaseCaption.BaseCaptionAlign.CENTER || overrideAlignment) {
                    // A hint that fitted to zero lines is laid out as one line.
                    if (useHint && fitResult.lineCount == 0) {
                        fitResult.lineCount = 1;
                    }
                    captionView.applyLineLayout(fitResult.lineCount, fitResult.overflow, false);
                }
            }
            // The resolved text is set only when non-empty.
            if (!TextUtils.isEmpty(sampleText)) {
                captionView.textView.setText(captionView.resolveText(sampleText));
            }
            captionView.textView.setRotation(captionView.editCaption.getRotation());

            // Slot letter spacing replaces the font's only when the slot has a shadow and a
            // non-zero spacing.
            if (slot.hasShadow && slot.letterSpacing != 0) {
                captionView.textView.setMyLetterSpacing(slot.letterSpacing);
            }

            // save text back
            if (!useHint && dynamicCaption.isEditable()
                    && !TextUtils.isEmpty(captionView.textView.getText())
                    && !captionView.textView.getText().equalsIgnoreCase(dynamicCaption.getText())) {
                // Written back only for an editable caption, non-hint and non-empty text, and text
                // that differs beyond case.
                try {
                    dynamicCaption.setText(captionView.textView.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Stored on the caption view even when no text view was built.
        CaptionTouchListener elementOnTouchListener = new CaptionTouchListener(this, dynamicCaption);
        TextVibrateListener textVibrateListener = new TextVibrateListener(this);
        captionView.captionTouchListener = elementOnTouchListener;
        if (captionView.textView != null) {
            // In max-rect mode clicks go to the caption touch listener and bound hits to the
            // vibrate listener; otherwise a multi-action listener handles clicks.
            if (captionView.maxRectEnabled) {
                captionView.textView.setOnClickListener(elementOnTouchListener);
                captionView.textView.setTouchBoundsListener(textVibrateListener);
            } else {
                captionView.textView.setOnClickListener(new MultiActionClickListener(captionView, 7));
            }
        }

        // The view is laid out at the custom size and scaled evenly from its top-left by height /
        // captionHeight. For example, 300 / 600 gives 0.5 on both axes.
        if (captionWidth > 0 && captionHeight > 0) {
            distortFrameLayout.addView(captionView, new FrameLayout.LayoutParams(captionWidth, captionHeight));
            float scXY = (float) height / captionHeight;
            captionView.setPivotX(0);
            captionView.setPivotY(0);
            captionView.setScaleX(scXY);
            captionView.setScaleY(scXY);
        } else {
            distortFrameLayout.addView(captionView, new FrameLayout.LayoutParams(width, height));
        }

        // Replaces the null seed for this caption id.
        captionViews.put(captionId, captionView);
        // With guides on, an editable caption's text is cleared when it has no layout_id, when
        // that layout cannot be loaded, or when its overlay size differs from the current
        // template's; a matching layout id keeps the text.
        if (product.showGuides && dynamicCaption.isEditable()) {
            boolean isStyle = false;
            String layoutId = dynamicCaption.json.optString("layout_id");
            if (!TextUtils.isEmpty(layoutId)) {
                if (!TextUtils.equals(layoutId, item.layoutId)) {
                    TemplateElement oldOverlay = AppSettings.getInstance().getTemplateElement(template.getOverlay(), product);
                    LayoutTemplate layout = AppSettings.getInstance().loadLayoutTemplate(product.productId, layoutId);
                    if (layout == null) {
                        isStyle = true;
                    } else {
                        TemplateElement newOverlay = AppSettings.getInstance().getTemplateElement(layout.getOverlay(), product);
                        if (oldOverlay != null && newOverlay != null) {
                            if (oldOverlay.width != newOverlay.width || oldOverlay.height != newOverlay.height) {
                                isStyle = true;
                            }
                        }
                    }
                }
            } else {
                isStyle = true;
            }
            if (isStyle) {
                captionView.clearText("");
            }
        }
    }

    /**
     * True as soon as any photo slot has a non-empty image URL; slots without params are skipped.
     */
    public final boolean hasPhotoSlotImage() {
        if (photoSlotIds.isEmpty()) return false;
        for (String slotId : photoSlotIds) {
            SlotViewParams params = viewParamsMap.get(slotId);
            if (params != null && !TextUtils.isEmpty(params.imageUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null without storing anything when the map is empty. A new key stores the given
     * params as they are; an existing key is merged in place through mapData.
     */
    public final SlotViewParams mergeViewParams(String slotKey, SlotViewParams params) {
        if (viewParamsMap.isEmpty()) return null;
        SlotViewParams oldParams = viewParamsMap.get(slotKey);
        if (oldParams == null) {
            viewParamsMap.put(slotKey, params);
            return params;
        }
        SlotViewParams mixed = SlotViewParams.mapData(oldParams, params);
        viewParamsMap.put(slotKey, mixed);
        return mixed;
    }

    /**
     * Only looks at captions when there are no photo slots, so any photo slot makes it false; it
     * needs item to be set.
     */
    public final boolean hasEditableCaption() {
        if (photoSlotIds.isEmpty()) {
            for (DynamicCaption caption : item.captions) {
                if (caption.isEditable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ignores the event and returns interceptTouch, so the same choice applies to every gesture.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch;
    }

    /**
     * Returning false drops the gesture for this view and all its children.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * @param slotId      giving slot id
     * @param params      giving params, if NULL, then using old params
     * @param onLoadEvent the event listener can be null
     */
    public final void updatePhotoView(String slotId, SlotViewParams params, PCUPhotoView.PhotoLoadListener onLoadEvent) {
        // No-op when the slot has no view yet; null params fall back to the view's current params.
        PCUPhotoView photoView = photoViews.get(slotId);
        if (photoView == null) return;
        if (params == null) {
            params = photoView.getViewParams();
        }
        photoView.updateImage(params, true, onLoadEvent);

        // photo buddies
        for (String buddyId : photoSlotIds) {
            SlotViewParams buddyParams = viewParamsMap.get(buddyId);
            if (TextUtils.equals(slotId, buddyParams.linkedSlotId) && (TextUtils.isEmpty(buddyParams.imageUrl) || !buddyParams.userSet)) {
                buddyParams.imageUrl = params.imageUrl;
                buddyParams.imageName = params.imageName;
                buddyParams.imageMeta = params.imageMeta != null ? new MDPhotoEditHelper.MDImageMeta(params.imageMeta) : null;
                buddyParams.reflected = params.reflected;

                photoView = photoViews.get(buddyId);
                if (photoView != null) {
                    photoView.updateImage(buddyParams, true, onLoadEvent);
                }
            }
        }
    }

    public final void setPngTint(int tintColor, String slotId) {
        // The background color is cleared even when no view exists for the slot; Integer.MIN_VALUE
        // removes the tint.
        ImageTouchView the_view = getPngViewMap().get(slotId);
        SlotViewParams params = getViewParams(slotId);
        if (params != null) {
            params.backgroundColor = Integer.MIN_VALUE;
        }
        if (the_view != null) {
            if (tintColor == Integer.MIN_VALUE) {
                the_view.setImageTintList(null);
            } else {
                the_view.setImageTintList(ColorStateList.valueOf(tintColor));
            }
        }
    }

    /**
     * set Png image for the defined slot
     *
     * @param slot_id : png slot id
     * @param url     : image url
     */
    public final void setPngImage(String slot_id, String url) {
        // Returns when the URL is unchanged. The URL is stored and the background color cleared
        // before the load; an empty URL only clears them and leaves the view as it is.
        if (viewParamsMap.isEmpty()) return;
        SlotViewParams params = getViewParams(slot_id);
        if (params != null) {
            if (TextUtils.equals(params.imageUrl, url)) return;

            params.imageUrl = url;
            params.backgroundColor = Integer.MIN_VALUE; // remove color
            if (!TextUtils.isEmpty(url)) {
                if (getPngViewMap() != null && getPngViewMap().get(slot_id) != null) {
                    // Tags the existing view with the requested URL under png_slot_tag before the
                    // asynchronous load starts.
                    getPngViewMap().get(slot_id).setTag(R.id.png_slot_tag, params.imageUrl);
                }
                MDResourceHelper.getInstance().loadBitmap(params.imageUrl, new ImageSize((int) params.position.x, (int) params.position.y), new QuadaVikPngLoadCallback(params, this, slot_id));
            }
        }
    }

    public void setSlotBitmap(@NonNull ImageView imgView, @NonNull SlotViewParams params, Bitmap bmp) {
        // applyLayoutParams then replaces this tag with imageUrl + tag.
        imgView.setTag(params.imageUrl);
        imgView.setImageBitmap(bmp);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        applyLayoutParams(imgView, params);
    }

    public static void setLayoutBitmap(DistortFrameLayout layout, ImageView imgView, SlotViewParams params, Bitmap bmp) {
        // Here the layout, not the image view, receives the layout params and the imageUrl + tag
        // key.
        imgView.setTag(params.imageUrl);
        imgView.setImageBitmap(bmp);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        applyLayoutParams(layout, params);
    }


    /**
     * Tags the view with imageUrl + tag and sets size and margins from the params. It needs
     * FrameLayout params when some are already present, and creates new ones when there are none.
     */
    public static void applyLayoutParams(@NonNull View view, @NonNull SlotViewParams params) {
        view.setTag(params.imageUrl + params.tag);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (p == null) {
            p = new FrameLayout.LayoutParams(params.width, params.height);
        }
        p.width = params.width;
        p.height = params.height;
        p.leftMargin = params.left;
        p.topMargin = params.top;
        view.setLayoutParams(p);
    }

    /**
     * Margins are relative to the parent rect. For example, left 150 with parent left 100.4 rounds
     * 49.6 to 50.
     */
    public static void applyLayoutParamsOffset(@NonNull View view, @NonNull SlotViewParams params, RectF parentRect) {
        view.setTag(params.imageUrl + params.tag);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (p == null) {
            p = new FrameLayout.LayoutParams(params.width, params.height);
        }
        p.width = params.width;
        p.height = params.height;
        p.leftMargin = Math.round(params.left - parentRect.left);
        p.topMargin = Math.round(params.top - parentRect.top);
        view.setLayoutParams(p);
    }

    /**
     * Linear search by value equality; null when no layer matches.
     */
    public final DistortFrameLayout getLayoutForRect(RectF rect) {
        for (Map.Entry<RectF, DistortFrameLayout> rectFArrayListEntry : distortLayoutByRect.entrySet()) {
            if (rectFArrayListEntry.getKey().equals(rect)) {
                return rectFArrayListEntry.getValue();
            }
        }
        return null;
    }

    @NonNull
    public final RectF findRectForSlot(String slotId) {
        HashMap<RectF, ArrayList<String>> rects = slotIdsByRect;
        if (rects != null && !rects.isEmpty()) {
            for (Map.Entry<RectF, ArrayList<String>> entry : slotIdsByRect.entrySet()) {
                for (String id : entry.getValue()) {
                    if (TextUtils.equals(id, slotId)) {
                        return entry.getKey();
                    }
                }
            }
            return new RectF();
        }
        return new RectF();
    }

    /**
     * Recolors every caption without an explicit hex color. Any exception stops the loop for the
     * remaining captions and is only printed.
     */
    public final void refreshCaptionColors(){
        try {
            if (template == null) return;
            if (captionViews.size() > 0) {
                for (PCUTextView textView : captionViews.values()) {
                    if (textView != null) {
                        if (!TextUtils.isEmpty(textView.editCaption.getColorHex()))
                            continue;

                        // Hidden while the color is sampled, so the caption is not drawn into the
                        // snapshot when it sits inside the captured layer.
                        int oldVisibility = textView.getVisibility();
                        textView.setVisibility(View.INVISIBLE);
                        int textColor = getCaptionTextColor(textView.getDynamicCaption());
                        textView.setVisibility(oldVisibility);
                        
                        textView.setCaptionColor(textColor);
                        if (refreshCallback != null) {
                            String captionSlotId = textView.textSlot.name;
                            // refreshCallback must be a DynamicTextEditFragment.
                            DynamicTextEditFragment fragment = (DynamicTextEditFragment) refreshCallback;
                            // Only the caption the fragment is editing updates the menu color.
                            if (!TextUtils.equals(captionSlotId, fragment.currentSlotId)) {
                                continue;
                            }
                            WDAlroLioManager menuManager = fragment.alroLioManager;
                            if (menuManager != null) {
                                menuManager.setCaptionColor(ColorUtils.hexStringForColor(textColor));
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取文字颜色
     */
    public final int getCaptionTextColor(DynamicCaption textCaption) {
        // An explicit hex color wins. Otherwise it snapshots photosLayout, or contentLayout when
        // that is null, and samples the caption's area.
        String textColorHex = textCaption.getColorHex();
        if (!TextUtils.isEmpty(textColorHex)) {
            return ColorUtils.colorWithHexString(textColorHex);
        }
        View screenshot = this.photosLayout;
        if (screenshot == null) {
            screenshot = this.contentLayout;
        }

        Bitmap snapshotOfView = ViewSnapshotUtils.getSnapshotOfView(screenshot);
        Rect slotRect = new Rect();
        int width = screenshot.getMeasuredWidth();
        int height = screenshot.getMeasuredHeight();
        // Relative values are fractions of the measured size. For width 1000 with x 0.1 and width
        // 0.5, the area spans 100 to 600.
        int left = (int) (textCaption.getRelativeX() * width);
        int top = (int) (textCaption.getRelativeY() * height);
        int right = (int) (width * (textCaption.getRelativeX() + textCaption.getRelativeWidth()));
        int bottom = (int) (height * (textCaption.getRelativeY() + textCaption.getRelativeHeight()));
        slotRect.set(left, top, right, bottom);

        int textColor = ColorUtils.getTextColorOnImage(snapshotOfView, slotRect);
        // A sampled color that is in the palette is returned unchanged.
        int[] colors = AppSettings.getInstance().getPaletteColors(product);
        // a sampled color that is in the palette is used as it is
        for (int color : colors) {
            if (textColor == color) {
                return textColor;
            }
        }
        // A sampled color that is neither black nor white and not in the palette becomes the first
        // palette color that is neither black nor white, or black if there is none; a sampled
        // black or white is returned as is.
        if (textColor != Color.BLACK && textColor != Color.WHITE) {
            if (textColor != Color.BLACK && textColor != Color.WHITE) {
                for (int color : colors) {
                    if (color != Color.BLACK && color != Color.WHITE) {
                        return color;
                    }
                }
                return Color.BLACK;
            }
            BackgroundOption background = template.findBackground(item.backgroundId);
            if (background != null && !TextUtils.isEmpty(background.defaultTextColor)) {
                return ColorUtils.colorWithHexString(background.defaultTextColor);
            }
            textColor = colors[0];
        }
        return textColor;
    }

    public void setRefreshCaptionColorCallBack(CaptionColorCallback callback) {
        refreshCallback = callback;
    }

    /**
     * This getter and those below return the live lists and maps, not copies.
     */
    public List<String> getPhotoSlotIds() {
        return photoSlotIds;
    }

    public final PCUPhotoView getPhotoView(String photoSlotId) {
        if (photoViews == null) return null;
        return photoViews.get(photoSlotId);
    }

    public final ImageTouchView getPhotoImageView(String photoSlotId) {
        if (photoViews == null) return null;
        PCUPhotoView photoView = photoViews.get(photoSlotId);
        if (photoView == null) return null;
        // The photo view's overlay touch view, or null when the slot has no view.
        return photoView.overlayTouchView;
    }

    public HashMap<String, ImageTouchView> getPngViewMap() {
        return this.pngViews;
    }

    public HashMap<String, PCUPhotoView> getPhotoViewMap() {
        return this.photoViews;
    }

    public HashMap<String, PCUTextView> getCaptionMap() {
        return this.captionViews;
    }

    public List<String> getZorders() {
        return zorders;
    }

    public String getName() {
        return name;
    }

    public void setInterceptTouchEvent(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    public void setName(String name) {
        this.name = name;

    }


    /**
     * Null for an unknown key; several callers dereference the result for "overlay" and "sample"
     * without checking.
     */
    public final SlotViewParams getViewParams(String slotKey) {
        return viewParamsMap.get(slotKey);
    }

    /**
     * Stores the name, then asks the touch handler, if any, to select that slot.
     */
    public void setCurrentSelectedSlotName(String slotName) {
        QuadaVikPhotoMap selection = this.selection;
        if (selection != null) {
            selection.selectedSlotName = slotName;
            PhotoSlotTouchHandler slotTouchHandler = selection.slotTouchHandler;
            if (slotTouchHandler != null) {
                slotTouchHandler.selectSlotByName(slotName);
            }
        }
    }

    /**
     * Returns the selected view's tag as a string, or "" when nothing is selected; a selected view
     * must carry a non-null tag.
     */
    public String getCurrentSelectedSlotName() {
        String selectedName = "";
        if (this.selection != null) {
            PhotoSlotTouchHandler slotTouchHandler = this.selection.slotTouchHandler;
            if (slotTouchHandler != null) {
                View viewsSelected = slotTouchHandler.selectedView;
                if (viewsSelected != null) {
                    selectedName = viewsSelected.getTag().toString();
                }
            }
        }
        return selectedName;
    }

    /**
     * Stores the flag, then applies it to the touch handler if one exists.
     */
    public void setShowDragBorders(boolean showDragBorders) {
        QuadaVikPhotoMap selection = this.selection;
        if (selection != null) {
            selection.showDragBorders = showDragBorders;
            PhotoSlotTouchHandler slotTouchHandler = selection.slotTouchHandler;
            if (slotTouchHandler != null) {
                slotTouchHandler.showSlotBorder(showDragBorders);
            }
        }
    }

    /**
     * Read only when addCaptionView builds captions, so it must be set before they are built.
     */
    public void setEditSlotName(String slotName) {
        this.editSlotName = slotName;
    }
}
