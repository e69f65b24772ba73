/*
 * Builds and keeps the child views of one calendar page: setPage, resize, applyTemplate, reload
 * and toggleEnlargeShrink all end in internalRefresh, which drops every child and recreates,
 * bottom to top, the background, photo slots, png layers, captions, an optional month box and the
 * overlays. Each asynchronous image or foil load is registered by name in pendingLoads before it
 * starts and removed by onPhotoLoadComplete, and an empty set marks the page loaded and calls the
 * ViewCallback. Selection fields are shared by the touch handlers, the focus border and the editor
 * calls, while static helpers colour cover captions and layers from the photos beneath them and
 * judge print resolution.
 */
package com.zalrolix.calendar.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar2.CartPhotoItem;
import app.calendar2.PhotoSlot;
import app.click2.PageEventListener;
import app.colors.ColorUtils;
import app.display.ScreenUtils;
import app.font2.FontConfig;
import app.imageedit.PhotoEditHelper2;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;
import app.log.Logger;
import app.preview.PageImageComposer;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.tools.CALMyTextView;
import com.zalrolix.calendar.view.pageview.CALPageViewAddPage;
import com.zalrolix.calendar.view.pageview.CALPageViewCoverFront;
import com.zalrolix.calendar.view.pageview.CALPageViewCoverFrontBack;
import com.zalrolix.calendar.view.pageview.CALPageViewCoverRear;
import com.zalrolix.calendar.view.pageview.CALPageViewCoverRearBack;
import com.zalrolix.calendar.view.pageview.CALPageViewInner;
import com.zalrolix.calendar.view.pageview.CALPageViewInnerTextOnly;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.calendar.workflow.pages.replacephoto.CALReplacePhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.json.JSONObject;

/**
 * Draws one CALPage at a given pixel size: the background colour or pattern, a touch view per
 * photo slot, the template's png layers, the captions, the month grid and the overlays (focus
 * border, drag image, logo). Slot rects are page fractions, so the same page draws at any size.
 *
 * Image loads are counted: once every slot, layer and foil image has reported back through
 * onPhotoLoadComplete, the page is loaded and listener.onPageAttached is called. Taps, double
 * taps and long presses on the page go to pageListener.
 */
public abstract class CALPageView extends FrameLayout implements CALImageTouchView.PhotoEditListener {

    /** Bleed margin in pixels that the print trims from edge slots. */
    public static int bleedOffsetX = 0;

    /** Load and attach callbacks of a page view. */
    public interface ViewCallback {
        /**
         * Forwarded from onAttachedToWindow when a listener is set.
         */
        void onAttach2();

        /**
         * Forwarded from onDetachedFromWindow when a listener is set.
         */
        void onDetach2();

        /** All images of the page have loaded. */
        void onPageAttached(CALPageView pageView);

        /** A load started, so the page is incomplete again. */
        void onPageDetached(CALPageView pageView);
    }

    /** Result of a background refresh of a photo's URL. */
    public interface PageCallback {
        void onComplete();
    }

    /** What an EasyTouchListener reports to: its page view, the last event and long presses. */
    public interface TouchHandler extends app.click2.EasyTouchListener.PageTouchListener {
        CALPageView getPageView();

        void setLastEvent(MotionEvent event);

        void onLongPress(int x, int y);
    }

    /** How a page view is set up when the page creates it. */
    public static final class PageFlags {
        /**
         * setPageFlags copies isLocked and flag directly; showBorder can only turn the focus
         * border on, isDirty becomes changed and isReady presets isLoaded.
         */
        public boolean isLocked = false;
        public boolean showBorder = false;
        public boolean isDirty = false;
        public boolean isReady = false;
        /** Loads thumbnails instead of previews. */
        public boolean flag = false;
    }

    /**
     * The model being drawn; while it is null, internalRefresh clears the children and then builds
     * nothing.
     */
    public CALPage page;
    /**
     * Pixel size of one page; every page-fraction rect is multiplied by these, and a month page
     * adds a second box of the same size below.
     */
    public int pageWidth;
    public int pageHeight;
    /**
     * Fallback for getPageIndex when the page is not found in its book's page list; -1 means not
     * set.
     */
    public int pageIndex = -1;

    public ViewCallback listener;
    public PageEventListener pageListener;
    public CALPageView adjacentPageView;

    /**
     * Slot views keyed by slot caption, the same string used as the view tag, the pendingLoads
     * name and the key for findPhotoBySlot.
     */
    public final HashMap<String, ImageView> photoViews = new HashMap<>();
    /**
     * Caption views keyed by the template model's caption name, including the dedication view when
     * the template has that slot.
     */
    public final HashMap<String, View> captionViews = new HashMap<>();
    /**
     * Layer views keyed by layerName, which setCoverPngColor and the cover colour helpers use to
     * find them again.
     */
    public final HashMap<String, ImageView> graphicViews = new HashMap<>();
    /**
     * Kept above the overlays by bringOverlaysToFront; only the rear cover's "logoSlot" view is
     * put here.
     */
    public final HashMap<String, ImageView> decorViews = new HashMap<>();
    public ImageView backgroundView;
    public ImageView borderImage;
    public CALSlotBorderView borderView;
    public View dedicationView;
    /**
     * Set only on month pages; its presence doubles the bitmap height in getCachedBmpOfView.
     */
    public CALMonthView monthView;
    public FrameLayout overlayLayout;
    /**
     * Created hidden and zero-sized inside overlayLayout; its params object is kept in
     * dragLayoutParams.
     */
    public ImageView dragImage;
    public FrameLayout.LayoutParams dragLayoutParams;
    /**
     * The slot view whose slot gets the focus border; its slot is preferred over selectedSlot by
     * updateFocusSlot.
     */
    public CALImageTouchView focusedImageView;
    /**
     * Filled lazily by getM_gesture_imageView from the current slot and reset by clearSelection.
     */
    public CALImageTouchView m_gesture_imageView;
    public PhotoSlot selectedSlot;
    /**
     * One options object shared by every load this view starts.
     */
    public DisplayOptions defaultDisplayOptions = new DisplayOptions.Builder().build();

    /**
     * Set together with editable by setPage; setActive later changes only this one and the enabled
     * state.
     */
    public boolean interactive = false;
    public boolean editable = false;
    public boolean editMode = false;
    public boolean showEmptySlots = true;
    public boolean showThumbnail = false;
    /**
     * True once pendingLoads ran empty after a rebuild; internalRefresh resets it to false.
     */
    public boolean isLoaded = false;
    public boolean isLocked = false;
    public boolean isPressed = false;
    public boolean isSwiping = false;
    public boolean isAnimating = false;
    public boolean isDeleteInProgress = false;
    public boolean hideAddIcon = false;
    public boolean hideReferContent = false;
    /**
     * Together with a view's gestureEnabled and a mask helper, lets slot touches reach the image
     * view's own touch listener.
     */
    public boolean photoEditable = true;
    public boolean captionEditable = true;
    public boolean deletePageMode = false;
    public boolean changeLayoutEditMode = false;
    public boolean editingCaption = false;
    public boolean forbidAllTouch = false;
    public boolean drawFocusBorder = false;
    public boolean canReplace = true;
    /**
     * Set by every touch event passed on to a slot view's photo editing and cleared by
     * clearEditFlagsOrLayout.
     */
    public boolean changed = false;
    /**
     * Unless at least one of these three is true, addGestureListener leaves slot gestures off even
     * in edit mode.
     */
    public boolean allowDrag = false;
    public boolean allowRotate = false;
    public boolean allowZoom = false;
    /**
     * Master switch checked by both the page and slot touch listeners, together with touchEnable
     * and forbidAllTouch.
     */
    public boolean allowTouch = true;
    public boolean dragEnabled = true;
    public boolean touchEnable = true;
    public boolean singleTapEnable = true;
    public boolean longTapEnable = true;
    public boolean doubleTapEnable = true;
    public boolean swipeEnable = true;

    /** Identifier of the template the page is drawn with. */
    public String templateId;

    /**
     * Names of loads started and not yet reported; slots, layers and foil captions share this set,
     * so equal names count as one entry.
     */
    private final HashSet<String> pendingLoads = new HashSet<>();
    /**
     * Remembered across rebuilds so addOverlays can restore the focus after internalRefresh.
     */
    private String focusSlotName;

    public CALPageView(Context context) {
        super(context);
        init();
    }

    public CALPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClipChildren(true);
        // Handles taps on the page itself; a single tap is reported only after the detector
        // confirms it is not part of a double tap, and only when every touch switch allows it.
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here makes the touch listener claim the down event, without which
                // the view would receive none of the later events of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (pageListener != null && allowTouch && touchEnable && singleTapEnable && !forbidAllTouch) {
                    pageListener.onPageClicked(CALPageView.this, CALPageView.this, false, false);
                }
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With allowTouch false the detector is not fed at all, and returning false leaves
                // the event to the view's normal handling.
                return allowTouch && detector.onTouchEvent(event);
            }
        });
    }

    /****************
        Allocation
    ****************/

    public static CALPageView allocPageViewByPageType(Context context, CALPage.PageType pageType) {
        // Cover, add-page and inner kinds get their own subclass; Page and any kind not listed
        // fall to the inner page view. A null pageType throws NullPointerException from the
        // switch.
        switch (pageType) {
            case CoverFront:
                return new CALPageViewCoverFront(context);
            case CoverFrontBack:
                return new CALPageViewCoverFrontBack(context);
            case CoverRearBack:
                return new CALPageViewCoverRearBack(context);
            case CoverRear:
                return new CALPageViewCoverRear(context);
            case AddPage:
                return new CALPageViewAddPage(context);
            case Page:
            default:
                return new CALPageViewInner(context);
        }
    }

    public static CALPageView allocTextOnlyPageView(Context context) {
        return new CALPageViewInnerTextOnly(context);
    }

    /****************
        Page
    ****************/

    /**
     * Shows the page at width x height. interactive enables touch editing; showEmptySlots draws
     * an add icon in slots without a photo.
     */
    public void setPage(CALPage page, int width, int height, ViewCallback callback, boolean interactive, boolean showEmptySlots) {
        this.page = page;
        this.listener = callback;
        this.interactive = interactive;
        // editable follows interactive here; setActive later changes only interactive.
        this.editable = interactive;
        this.showEmptySlots = showEmptySlots;
        // The size must be set before refreshLayout, because internalRefresh builds nothing while
        // either dimension is zero or less.
        setPageSize(width, height);
        refreshLayout();
    }

    public void setPageFlags(PageFlags flags) {
        // A null flags object changes nothing; showBorder only ever turns the border on.
        if (flags != null) {
            this.isLocked = flags.isLocked;
            // flag chooses thumbnails over previews, which takes effect on the next rebuild.
            this.showThumbnail = flags.flag;
            this.isLoaded = flags.isReady;
            this.changed = flags.isDirty;
            if (flags.showBorder) {
                setIsDrawFocusBorder(true);
            }
        }
    }

    public void setPageSize(int width, int height) {
        this.pageWidth = width;
        this.pageHeight = height;
        // When the view has no layout params yet, the size is only applied as a minimum.
        ViewGroupParams.apply(this, width, height);
    }

    public CALPage getWDPage() {
        return this.page;
    }

    public CALPage.PageType getPageType() {
        return this.page == null ? null : this.page.pageType;
    }

    public int getPageWidth() {
        return this.pageWidth;
    }

    public int getPageHeight() {
        return this.pageHeight;
    }

    /** The page's index in its book; the index it was given when it is not in a book. */
    public int getPageIndex() {
        // The book's page list is searched first for the page, then for the page it was copied
        // from (sourcePageRef), so a working copy reports its source's position; a copy of the
        // third page returns 2. Only when both searches miss is pageIndex returned.
        if (this.page != null && this.page.ixriTra != null) {
            int index = this.page.ixriTra.pages.indexOf(this.page);
            if (index == -1 && this.page.sourcePageRef != null && this.page.sourcePageRef.get() != null) {
                index = this.page.ixriTra.pages.indexOf(this.page.sourcePageRef.get());
            }
            if (index != -1) {
                return index;
            }
        }
        return this.pageIndex;
    }

    public boolean isMultiSlot() {
        return this.page != null && this.page.isMultiSlot();
    }

    public boolean isSpecialPage() {
        return this.page != null && this.page.isPlaceholder();
    }

    public boolean hasPhotoNamed(String slotName) {
        return this.page != null && this.page.findPhotoBySlot(slotName) != null;
    }

    /** Every photo slot of the page has a photo. */
    public boolean isPhotoListComplete() {
        // A page without a slot list is never complete, while an empty list counts as complete
        // because the loop finds nothing missing.
        if (this.page == null || this.page.getPhotoSlots() == null) {
            return false;
        }
        for (PhotoSlot slot : this.page.getPhotoSlots()) {
            // Photos are filed under the slot's caption, so that is the lookup key.
            if (this.page.findPhotoBySlot(slot.caption) == null) {
                return false;
            }
        }
        return true;
    }

    public boolean isCurrentPageReady() {
        // isLoaded alone is not enough, because setPageFlags can preset it while loads are still
        // listed.
        return this.isLoaded && this.pendingLoads.isEmpty();
    }

    /****************
        Layout
    ****************/

    /** Rebuilds every child view from the page. */
    public void refreshLayout() {
        internalRefresh();
        bringOverlaysToFront();
    }

    public void refresh() {
        refreshLayout();
    }

    /** Drops the photos' edit states, so they are fitted again, and rebuilds. */
    public void reload() {
        if (this.page != null) {
            // A null edit state makes resetImageTouchView ask the page for a fresh placement when
            // each photo's bitmap arrives.
            for (CALPhoto photo : this.page.photos) {
                photo.editState = null;
            }
        }
        refreshLayout();
    }

    /**
     * Rebuilds the view. page is the page the view's own page was made from (a layout preview's source
     * page): it is shown only by a view that has no page yet, so a preview keeps drawing its layout.
     */
    public void refreshPage(CALPage page, boolean reloadPhotos) {
        if (this.page == null) {
            this.page = page;
        }
        if (reloadPhotos) {
            reload();
        } else {
            refreshLayout();
        }
    }

    public void resize(int width, int height, ViewCallback callback) {
        // The new callback is set before the rebuild, so it receives both the onPageDetached and
        // the later onPageAttached at the new size.
        this.listener = callback;
        setPageSize(width, height);
        refreshLayout();
    }

    public void applyTemplate(TemplateLayout template) {
        if (this.page != null) {
            // The page's content is updated for the new template before any view is rebuilt from
            // it.
            this.page.setTemplate(template);
            this.page.updateContent();
        }
        refreshLayout();
    }

    public void internalRefresh() {
        // Every child, overlays and month box included, is dropped and all lookup maps cleared, so
        // no view of the old layout stays reachable by name.
        removeAllViews();
        this.photoViews.clear();
        this.captionViews.clear();
        this.graphicViews.clear();
        this.decorViews.clear();
        // The load count starts from zero for the new layout.
        this.pendingLoads.clear();
        this.monthView = null;
        this.dedicationView = null;
        this.isLoaded = false;
        // Without a page or a positive size the view stays empty, and since no load is counted,
        // onPageAttached is not called.
        if (this.page == null || this.pageWidth <= 0 || this.pageHeight <= 0) {
            return;
        }
        // Callers learn the page is incomplete again before new loads start; this happens only
        // when a layout is actually built.
        if (this.listener != null) {
            this.listener.onPageDetached(this);
        }

        // The background fills the page box and carries the plain colour; a pattern image, when
        // the page has one, is drawn over that colour in the same view. The pattern is not counted
        // in pendingLoads, so the page can report loaded before the pattern shows.
        this.backgroundView = new ImageView(getContext());
        this.backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.backgroundView.setBackgroundColor(this.page.getBackgroundColorValue());
        addView(this.backgroundView, new LayoutParams(this.pageWidth, this.pageHeight));
        if (this.page.hasBackgroundPattern() && !TextUtils.isEmpty(this.page.getPatternImageName())) {
            ImageLoader.getInstance().displayImageWithOptions(this.page.getPatternImageName(), this.backgroundView, this.defaultDisplayOptions);
        }

        TemplateLayout template = this.page.getTemplate();
        ArrayList<PhotoSlot> slots = this.page.getPhotoSlots();
        if (slots != null) {
            for (PhotoSlot templateSlot : slots) {
                // The template slot only supplies the name; the rect drawn is the page's slot of
                // that name, and a null result adds no view.
                PhotoSlot slot = this.page.getPhotoSlot(templateSlot.caption);
                addPhotoSlotView(slot);
            }
        }
        if (template != null) {
            // Layers and captions are taken from the template for the page's current layoutMode.
            ArrayList<CALBookCoverLayers> pngSlots = template.getPngSlots(this.page.layoutMode);
            if (pngSlots != null) {
                for (CALBookCoverLayers layers : pngSlots) {
                    addPngLayerView(layers);
                }
            }
            ArrayList<CALCaptionModel> textSlots = template.getTextSlots(this.page.layoutMode);
            if (textSlots != null) {
                for (CALCaptionModel model : textSlots) {
                    addCaptionView(model);
                }
            }
        }
        // The month (its name and day grid) comes with the design's instructions, keyed by the page's month.
        IxriTra book = this.page.ixriTra;
        // spiData's "pages" object maps the page's date string to an array of elements; a missing
        // book, missing data or missing entry means no month box.
        JSONObject months = book == null || book.spiData == null ? null : book.spiData.optJSONObject("pages");
        // Only inner pages get a month box, even when an entry exists for another kind.
        if (this.page.pageType == CALPage.PageType.Page && months != null && months.optJSONArray(book.getPageDateString(this.page)) != null) {
            this.monthView = new CALMonthView(getContext());
            this.monthView.setCALPage(this.page);
            this.monthView.loadElements(months.optJSONArray(book.getPageDateString(this.page)));
            // A month page is portrait: the photo page (its layout's slots, in the size given) on top and
            // the month page (its instructions' elements, in a box of the same size) under it.
            LayoutParams monthParams = new LayoutParams(this.pageWidth, this.pageHeight);
            monthParams.topMargin = this.pageHeight;
            addView(this.monthView, monthParams);
            // The background is stretched over both boxes, so the month half has the page colour;
            // the view's own size stays the single-page size set by setPageSize.
            this.backgroundView.getLayoutParams().height = 2 * this.pageHeight;
        }
        // Overlays are added last so they start above every page element.
        addOverlays();
        // When nothing was queued, for example a page whose slots are all empty and that has no
        // layers or foil captions, the page counts as loaded at once.
        if (this.pendingLoads.isEmpty()) {
            onPageLoaded();
        }
    }

    private LayoutParams slotParams(float x, float y, float width, float height) {
        // Turns a rect in page fractions into pixel params. On an 800 x 600 page, x 0.25, y 0.1,
        // width 0.5 and height 0.3 give a 400 x 180 view at left 200, top 60. Sizes are at least 1
        // pixel, so a zero-size rect still yields a view; margins are not clamped.
        LayoutParams params = new LayoutParams(Math.max(1, Math.round(width * this.pageWidth)),
                Math.max(1, Math.round(height * this.pageHeight)));
        params.leftMargin = Math.round(x * this.pageWidth);
        params.topMargin = Math.round(y * this.pageHeight);
        // TOP|START gravity anchors the margins at the top-left corner of this layout.
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    private void addPhotoSlotView(final PhotoSlot slot) {
        // A null slot, meaning the page has no slot of the template's name, adds nothing.
        if (slot == null) {
            return;
        }
        final CALImageTouchView imageView = new CALImageTouchView(getContext());
        // The tag is the slot name, which pickPhoto later reads back as the selected photo name.
        imageView.setTag(slot.caption);
        imageView.setSlotName(slot.caption);
        imageView.setPhotoSlot(slot);
        imageView.setWDPage(this.page);
        imageView.setPhotoEditListener(this);
        // CENTER keeps the add icon unscaled; a loaded photo switches the view to MATRIX in
        // resetImageTouchView.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams params = slotParams(slot.x, slot.y, slot.width, slot.height);
        // Photos lie just over the background, under the layers and captions, also when one is rebuilt.
        addView(imageView, 1 + this.photoViews.size(), params);
        // The map entry is added after addView, so the next slot's index is one higher; during a
        // partial rebuild the old entry is removed first, so the new view lands after the
        // remaining photos.
        this.photoViews.put(slot.caption, imageView);
        setTransparentBackground(imageView);
        bindSlotGestures(imageView);

        CALPhoto photo = this.page.findPhotoBySlot(slot.caption);
        imageView.setPhoto(photo);
        CartPhotoItem item = photo == null ? null : photo.findItem();
        // No photo, or a photo whose cart item cannot be found, leaves the slot empty and queues
        // no load, so empty slots never hold the page in the unloaded state.
        if (item == null) {
            // The add icon appears only when empty slots are wanted and the icon is not hidden;
            // otherwise the slot shows just its background colour.
            if (this.showEmptySlots && !this.hideAddIcon) {
                imageView.setImageResource(R.drawable.cal_ic_action_load_photo_green);
            }
            return;
        }
        // Thumbnails are used in edit mode or when asked for and previews otherwise; the item's
        // URI is the fallback when the chosen URL is empty.
        String url = this.showThumbnail || this.editMode ? item.thumbnail : item.preview;
        if (TextUtils.isEmpty(url)) {
            url = item.getUri();
        }
        // The name is queued before the load starts, so an immediate report cannot run ahead of
        // it.
        this.pendingLoads.add(slot.caption);
        // The decode size is the slot's pixel size.
        LoadRequest request = new LoadRequest(new ImageSize(params.width, params.height), 0);
        loadPhotoImage(slot, params, imageView, photo, request, url, false, false);
    }

    /** Loads a slot's photo; PhotoLoadingListener reports back through onPhotoLoadComplete. */
    public void loadPhotoImage(PhotoSlot slot, LayoutParams params, CALImageTouchView imageView, CALPhoto photo,
            LoadRequest request, String url, boolean forceRefresh, boolean retry) {
        // forceRefresh and retry are handed to the listener unchanged; this method itself only
        // starts the load.
        ImageLoader.getInstance().loadBitmap(url, request, this.defaultDisplayOptions,
                new PhotoLoadingListener(params, photo, slot, this, imageView, request, url, retry, forceRefresh));
    }

    /** Shows a loaded photo with the placement stored in the photo's edit state. */
    public void resetImageTouchView(CALImageTouchView imageView, Bitmap bitmap) {
        // MATRIX is set before the bitmap, so the mask helper's matrix rather than a scale type
        // decides placement; with a null photo or bitmap the view just shows the bitmap unplaced.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageBitmap(bitmap);
        CALPhoto photo = imageView.getPhoto();
        if (photo == null || bitmap == null) {
            return;
        }
        PhotoEditHelper2 helper = photo.editState;
        // A photo without a stored placement gets one from the page, sized from the bitmap and
        // named by the cart item id, or by the photo id when no item is found.
        if (helper == null && this.page != null) {
            CartPhotoItem item = photo.findItem();
            this.page.initPhotoEditInfo(photo.slot, photo, new CALPhotoEditHelperBase.SizeSpec(
                    item == null ? photo.photoId : item.itemId, bitmap.getWidth(), bitmap.getHeight()));
            helper = photo.editState;
        }
        // If the page still yields no edit state, the bitmap stays shown without a mask helper.
        if (helper != null) {
            // A separate helper is built for this view: its source and display sizes are both the
            // slot's pixel size, and its view rect is the slot's visible photo area at the current
            // page size and enlarge mode.
            PhotoEditHelper2 viewHelper = new PhotoEditHelper2();
            viewHelper.page = this.page;
            SizeF slotSize = new SizeF(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
            viewHelper.sourceSize = slotSize;
            viewHelper.displaySize = slotSize;
            viewHelper.viewRect = this.page.calcPhotoRect(photo.slot, new SizeF(this.pageWidth, this.pageHeight), this.page.isEnlargeMode());
            viewHelper.setBitmapInfo(new CALPhotoEditHelperBase.SizeSpec(helper.sizeSpec == null ? photo.photoId : helper.sizeSpec.name,
                    bitmap.getWidth(), bitmap.getHeight()));
            // Canvas size and tag are copied from the stored state, and the photo's imageMeta is
            // applied last, after all sizes are set.
            viewHelper.canvasSize = helper.canvasSize;
            viewHelper.tag = helper.tag;
            viewHelper.applyMeta(photo.imageMeta);
            imageView.setInitialMaskHelper(viewHelper);
        }
    }

    public void updatePhotoSlotVisibility(PhotoSlot slot) {
        // Only makes the view visible; a null slot or an unknown name does nothing.
        ImageView view = slot == null ? null : this.photoViews.get(slot.caption);
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    public void clearSlotTouchView(String slotName) {
        ImageView view = this.photoViews.get(slotName);
        if (view != null) {
            // Clears the image but keeps the view, its photo and its touch handling.
            view.setImageDrawable(null);
        }
    }

    private void addPngLayerView(CALBookCoverLayers layers) {
        // A layer without a front image adds no view and queues nothing.
        if (layers == null || TextUtils.isEmpty(layers.frontPng)) {
            return;
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Negative x or y is clamped to the page edge while width and height are kept, so such a
        // layer is shifted rather than cropped.
        addView(imageView, slotParams(Math.max(0f, layers.x), Math.max(0f, layers.y), layers.width, layers.height));
        this.graphicViews.put(layers.layerName, imageView);
        // Counted under its layer name; bindPhotoSlot reports that name once the bitmap is
        // applied, except when a pattern is involved.
        this.pendingLoads.add(layers.layerName);
        ImageLoader.getInstance().displayImageWithListener(this.defaultDisplayOptions, layers.frontPng, imageView,
                new PageImageLoadingListener(imageView, layers, this.page, this));
    }

    private void addCaptionView(CALCaptionModel model) {
        if (model == null) {
            return;
        }
        CALMyTextView textView = new CALMyTextView(getContext());
        textView.setCaptionSlot(model);
        // The tag is the caption name, matching the captionViews key.
        textView.setTag(model.caption);
        LayoutParams params = slotParams(model.x, model.y, model.width, model.height);
        addView(textView, params);
        this.captionViews.put(model.caption, textView);
        // The template slot named "dedication" also becomes dedicationView, and bindCaption falls
        // back to the page's dedication caption for it.
        if ("dedication".equals(model.caption)) {
            this.dedicationView = textView;
        }
        bindCaption(textView, model);
        final CALCaptionModel slotModel = model;
        // Setting a click listener makes the caption view clickable, so taps on it are consumed
        // there and do not reach the page's gesture detector.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page listener may handle the caption itself; if onCaptionClicked returns
                // false, the tap is reported as a page click with the third argument true.
                if (pageListener != null && captionEditable && allowTouch && !forbidAllTouch) {
                    if (!pageListener.onCaptionClicked(CALPageView.this, slotModel)) {
                        pageListener.onPageClicked(CALPageView.this, v, true, false);
                    }
                }
            }
        });
    }

    private void bindCaption(CALMyTextView textView, CALCaptionModel model) {
        // The caption is looked up by the template slot name; the dedication slot has a second
        // source on the page.
        CALCaption caption = this.page.findCaptionBySlot(model.caption);
        if (caption == null && "dedication".equals(model.caption)) {
            caption = this.page.getDedicationCaption();
        }
        // Empty text falls back to the model's placeholder, then to its sample text, unless refer
        // content is hidden, in which case the view shows an empty string.
        String text = caption == null ? null : caption.getText();
        if (TextUtils.isEmpty(text) && !this.hideReferContent) {
            text = TextUtils.isEmpty(model.placeholder) ? model.text : model.placeholder;
        }
        textView.setText(text == null ? "" : text);
        // Colour precedence is a per-slot override on the page, then the caption's own colour,
        // then the model's style, with the page's first caption colour passed as the fallback.
        String override = this.page.getSlotColorOverride(model.caption);
        String color = override != null ? override : caption != null ? caption.getColor() : model.style;
        textView.setTextColor(ColorUtils.colorWithHexString(color, this.page.getFirstCaptionColor(model.caption)));
        // Without a caption or font, the view keeps its default typeface.
        FontConfig font = caption != null ? caption.getFont() : null;
        if (font != null) {
            textView.setTypeface(font.getTypeface());
        }
        if (model.alignment != null) {
            // CALMyTextView's own codes, vertically centred: 257 left, 272 right, 4352 centre.
            textView.setTextAlign(model.alignment == CALCaption.CaptionAlign.LEFT ? 257
                    : model.alignment == CALCaption.CaptionAlign.RIGHT ? 272 : 4352);
        }
        // Text size fills 80 per cent of one line's share of the box height. A 0.05 high box on a
        // 1200 px page is 60 px; with lineCount 2 that gives 30 px a line and 24 px text. A
        // lineCount of 0 or above 4 is treated as 1, and the size never drops below 1 px.
        float height = model.height * this.pageHeight;
        int lines = model.lineCount > 0 && model.lineCount < 5 ? model.lineCount : 1;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1f, height / lines * 0.8f));
        // A non-empty fontName is loaded as an image into a throwaway ImageView, and the caption
        // name stays counted until onPhotoLoadComplete receives it. When this runs again from
        // refreshSlotPartially after the page has loaded, the name is queued again, so
        // onPageAttached follows again once it is reported.
        if (!TextUtils.isEmpty(model.fontName)) {
            this.pendingLoads.add(model.caption);
            ImageLoader.getInstance().displayImageWithListener(this.defaultDisplayOptions, model.fontName, new ImageView(getContext()),
                    new app.preview.FoilTextImageListener(this, model, textView));
        }
    }

    private void addOverlays() {
        // A full-page image view created hidden; bringOverlaysToFront keeps it above the content.
        this.borderImage = new ImageView(getContext());
        this.borderImage.setVisibility(GONE);
        addView(this.borderImage, new LayoutParams(this.pageWidth, this.pageHeight));

        // The focus border view starts hidden; updateFocusSlot sizes it over one slot and shows
        // it.
        this.borderView = new CALSlotBorderView(getContext());
        this.borderView.page = this.page;
        this.borderView.setVisibility(GONE);
        addView(this.borderView, new LayoutParams(this.pageWidth, this.pageHeight));

        // The overlay layout covers the page and hosts the drag image, which starts hidden at zero
        // size.
        this.overlayLayout = new FrameLayout(getContext());
        addView(this.overlayLayout, new LayoutParams(this.pageWidth, this.pageHeight));
        this.dragImage = new ImageView(getContext());
        this.dragImage.setVisibility(GONE);
        this.dragLayoutParams = new LayoutParams(0, 0);
        this.overlayLayout.addView(this.dragImage, this.dragLayoutParams);

        // Rear covers get a logo box 20 per cent of the page width and half that high, centred at
        // the bottom and raised by 4 per cent of the page height; a 1000 x 1500 page gives 200 x
        // 100 at 60 px from the bottom. It is created even when showLogo is false, and
        // setRearLogoVisible toggles it later.
        if (this.page.pageType == CALPage.PageType.CoverRear) {
            ImageView logoView = new ImageView(getContext());
            int size = Math.round(this.pageWidth * 0.2f);
            LayoutParams params = new LayoutParams(size, size / 2);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = Math.round(this.pageHeight * 0.04f);
            addView(logoView, params);
            logoView.setVisibility(this.page.showLogo ? VISIBLE : GONE);
            this.decorViews.put("logoSlot", logoView);
        }
        // A focus chosen before the rebuild is restored on the new views, because setFocusSlot
        // looks the view up by name again.
        if (!TextUtils.isEmpty(this.focusSlotName)) {
            setFocusSlot(this.focusSlotName);
        }
    }

    public void bringOverlaysToFront() {
        // Raises the border image, border view, overlay layout and decorations in that order, so
        // decorations end on top; partial rebuilds that add captions call this to put the overlays
        // back above them.
        if (this.borderImage != null) {
            this.borderImage.bringToFront();
        }
        if (this.borderView != null) {
            this.borderView.bringToFront();
        }
        if (this.overlayLayout != null) {
            this.overlayLayout.bringToFront();
        }
        for (ImageView decor : this.decorViews.values()) {
            decor.bringToFront();
        }
    }

    public void hideOverlay() {
        // Hides the overlay layout and the focus border but leaves borderImage and the decorations
        // as they are.
        if (this.overlayLayout != null) {
            this.overlayLayout.setVisibility(GONE);
        }
        if (this.borderView != null) {
            this.borderView.setVisibility(GONE);
        }
    }

    /** Photo views show the page background behind transparent parts; covers override this. */
    public void setTransparentBackground(CALImageTouchView imageTouchView) {
        // Without a page the slot is backed by white.
        imageTouchView.setBackgroundColor(this.page == null ? Color.WHITE : this.page.getBackgroundColorValue());
    }

    public void refreshCaptions() {
        // New caption views are added after the overlays, so the overlays must be raised again at
        // the end.
        clearCaptions();
        TemplateLayout template = this.page == null ? null : this.page.getTemplate();
        ArrayList<CALCaptionModel> textSlots = template == null ? null : template.getTextSlots(this.page.layoutMode);
        if (textSlots != null) {
            for (CALCaptionModel model : textSlots) {
                addCaptionView(model);
            }
        }
        bringOverlaysToFront();
    }

    public void clearCaptions() {
        // Only caption views and the dedication reference are dropped; pendingLoads is left
        // untouched.
        for (View view : this.captionViews.values()) {
            removeView(view);
        }
        this.captionViews.clear();
        this.dedicationView = null;
    }

    /** Redraws the one slot, photo, layer or caption, of that name. */
    public void refreshSlotPartially(String slotName) {
        // A caption is rebound in place when both its view and its template item exist; otherwise
        // a photo slot of that name gets a new view and a new load. Any other name changes
        // nothing.
        if (this.page == null || TextUtils.isEmpty(slotName)) {
            return;
        }
        View caption = this.captionViews.get(slotName);
        CALCaptionModel model = findCaptionSlot(slotName);
        if (caption instanceof CALMyTextView && model != null) {
            bindCaption((CALMyTextView) caption, model);
            return;
        }
        ImageView photoView = this.photoViews.get(slotName);
        if (photoView != null) {
            // The old view and its touch handling are discarded; the replacement queues its own
            // load, so onPageAttached fires again once it reports.
            removeView(photoView);
            this.photoViews.remove(slotName);
            addPhotoSlotView(this.page.getPhotoSlot(slotName));
            bringOverlaysToFront();
        }
    }

    public void refreshMonthView() {
        if (this.monthView != null) {
            // Only lays out the existing elements again; the month data is read again only on a
            // full rebuild.
            this.monthView.layoutElements();
        }
    }

    public CALCaptionModel findCaptionSlot(String slotName) {
        return this.page == null ? null : this.page.findTemplateItem(slotName);
    }

    public PhotoSlot getPhotoSlotByName(String slotName) {
        return this.page == null ? null : this.page.getPhotoSlot(slotName);
    }

    public CALImageTouchView findImageViewBySlot(String slotName) {
        ImageView view = slotName == null ? null : this.photoViews.get(slotName);
        // Image views that are not touch views give null.
        return view instanceof CALImageTouchView ? (CALImageTouchView) view : null;
    }

    /** The slot image view that holds the point (x, y) of this page view, or null. */
    public CALImageTouchView findImageViewAt(int x, int y) {
        for (ImageView view : this.photoViews.values()) {
            // Bounds are the child's position inside this view, so x and y must be in this view's
            // coordinates; with overlapping slots, which one matches depends on HashMap iteration
            // order.
            if (view instanceof CALImageTouchView && x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
                return (CALImageTouchView) view;
            }
        }
        return null;
    }

    /** Insets of the visible photo area of a slot, for the editor. */
    public RectF getSlotRect(String slotName) {
        // Without a page an empty rect is returned rather than null.
        if (this.page == null) {
            return new RectF();
        }
        return this.page.calcPhotoRect(slotName, new SizeF(this.pageWidth, this.pageHeight), this.page.isEnlargeMode());
    }

    public TextView getDefaultOneCaptionEditView() {
        // Goes through the page's captions in sorted order and returns the first that has a
        // TextView here; null when none does.
        for (CALCaption caption : this.page == null ? new ArrayList<CALCaption>() : this.page.getSortedCaptions()) {
            View view = this.captionViews.get(caption.getSlot());
            if (view instanceof TextView) {
                return (TextView) view;
            }
        }
        return null;
    }

    public float getSocialCaptionCommentsFontSize() {
        // Looks up the caption of type 2; the size is that view's current pixel text size, or 0
        // when there is no such caption or view.
        CALCaption caption = this.page == null ? null : this.page.getCaptionByType(2);
        View view = caption == null ? null : this.captionViews.get(caption.getSlot());
        return view instanceof CALMyTextView ? ((CALMyTextView) view).getTextSize() : 0f;
    }

    public int getSocialCaptionCommentsMaxLineCount() {
        CALCaption caption = this.page == null ? null : this.page.getCaptionByType(2);
        // Two lines whenever the page has a caption of that type, otherwise 0.
        return caption == null ? 0 : 2;
    }

    /****************
        Loading
    ****************/

    /** A slot, layer or foil image finished loading (or failed). */
    public void onPhotoLoadComplete(String name) {
        // Unknown or repeated names are ignored by the remove, but an empty set afterwards still
        // calls onPageLoaded, so each such late report repeats onPageAttached.
        this.pendingLoads.remove(name);
        if (this.pendingLoads.isEmpty()) {
            onPageLoaded();
        }
    }

    private void onPageLoaded() {
        // isLoaded is set before the callback, so isCurrentPageReady is already true inside
        // onPageAttached.
        this.isLoaded = true;
        if (this.listener != null) {
            this.listener.onPageAttached(this);
        }
    }

    public void setPageLoadingListener(ViewCallback callback) {
        this.listener = callback;
    }

    public void setShowThumbnail(boolean showThumbnail) {
        this.showThumbnail = showThumbnail;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.listener != null) {
            this.listener.onAttach2();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.listener != null) {
            this.listener.onDetach2();
        }
    }

    /** The page drawn into a bitmap of the page size, twice as high with the month box under it. */
    public Bitmap getCachedBmpOfView() {
        // Falls back to the laid-out size when no page size is set; with a month box the height
        // doubles, so a 600 x 400 page gives a 600 x 800 bitmap.
        int width = this.pageWidth > 0 ? this.pageWidth : getWidth();
        int height = this.pageHeight > 0 ? (this.monthView != null ? 2 : 1) * this.pageHeight : getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // The view is measured and laid out again only when its current size differs, so a view
        // that is not on screen can still be drawn at full size.
        if (getWidth() != width || getHeight() != height) {
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            layout(0, 0, width, height);
        }
        // A new bitmap is created on every call; ARGB_8888 keeps transparent areas transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /****************
        Touch and editing
    ****************/

    public void setIxriTraListener(PageEventListener listener) {
        this.pageListener = listener;
    }

    public PageEventListener getIxriTraListener() {
        return this.pageListener;
    }

    public void setSyncPageView(CALPageView pageView) {
        this.adjacentPageView = pageView;
    }

    private void bindSlotGestures(final CALImageTouchView imageView) {
        // Each slot view gets its own detector, which reports to pageListener with that slot's
        // view: single taps once confirmed not to be double taps, double taps and long presses.
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Unlike the page-level tap, this passes the slot's view and true as the last
                // argument.
                if (pageListener != null && singleTapEnable) {
                    pageListener.onPageClicked(CALPageView.this, imageView, false, true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (pageListener != null && doubleTapEnable) {
                    pageListener.onPageDoubleClicked(CALPageView.this, imageView);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (pageListener != null) {
                    pageListener.onPageLongPressed(CALPageView.this, imageView);
                }
            }
        });
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With touch off the event is left unclaimed, and neither the detector nor the
                // photo editing sees it.
                if (!allowTouch || !touchEnable || forbidAllTouch) {
                    return false;
                }
                boolean handled = detector.onTouchEvent(event);
                // Photo editing gets the event only when the view's gestures are on, photos may be
                // edited and a mask helper exists, which resetImageTouchView sets once a bitmap
                // has a placement; every such event marks the page as changed.
                if (imageView.gestureEnabled && photoEditable && imageView.getMaskHelper() != null) {
                    imageView.touchListener.onTouch(v, event);
                    changed = true;
                }
                // The result is the detector's, which is true for every down event because onDown
                // returns true.
                return handled;
            }
        });
    }

    /** Lets the photos be moved, zoomed and rotated in their slots, or locks them. */
    public void addGestureListener(boolean editable) {
        // editMode also chooses thumbnails over previews, but only for loads started by a later
        // rebuild.
        this.editMode = editable;
        // Gestures stay off unless drag, zoom or rotate is allowed, even in edit mode.
        for (ImageView view : this.photoViews.values()) {
            if (view instanceof CALImageTouchView) {
                ((CALImageTouchView) view).gestureEnabled = editable && (this.allowDrag || this.allowZoom || this.allowRotate);
            }
        }
    }

    public void clearTouchListeners() {
        // Removes the listeners set by bindSlotGestures, so slot taps are not reported until the
        // next rebuild creates new slot views.
        for (ImageView view : this.photoViews.values()) {
            view.setOnTouchListener(null);
            if (view instanceof CALImageTouchView) {
                ((CALImageTouchView) view).gestureEnabled = false;
            }
        }
    }

    public CALImageTouchView getM_gesture_imageView() {
        // Falls back to the view of the current slot (the selected one, else the first) and caches
        // it; the result is null when the page has no slots or that slot has no view.
        if (this.m_gesture_imageView == null) {
            PhotoSlot slot = getCurrentPhotoSlot();
            this.m_gesture_imageView = slot == null ? null : findImageViewBySlot(slot.caption);
        }
        return this.m_gesture_imageView;
    }

    public void setM_gesture_imageView(CALImageTouchView imageView) {
        this.m_gesture_imageView = imageView;
    }

    public PhotoSlot getSelectedPhotoSlot() {
        return this.selectedSlot;
    }

    /** The selected slot, else the first photo slot. */
    public PhotoSlot getCurrentPhotoSlot() {
        // First means first in the page's slot list.
        if (this.selectedSlot != null) {
            return this.selectedSlot;
        }
        ArrayList<PhotoSlot> slots = this.page == null ? null : this.page.getPhotoSlots();
        return slots == null || slots.isEmpty() ? null : slots.get(0);
    }

    public void selectPhotoView(View view) {
        // Other view types are ignored, leaving the selection as it was.
        if (!(view instanceof CALImageTouchView)) {
            return;
        }
        this.focusedImageView = (CALImageTouchView) view;
        // The chosen view also becomes the gesture view, and its slot the selected slot, before
        // the border is updated and the listener is told.
        this.m_gesture_imageView = this.focusedImageView;
        this.selectedSlot = this.focusedImageView.getPhotoSlot();
        updateFocusSlot();
        if (this.pageListener != null && this.selectedSlot != null) {
            this.pageListener.onSlotSelected(this.selectedSlot);
        }
    }

    public void setFocusSlot(String slotName) {
        // The name is kept for later rebuilds; a null name clears both slot and view, which hides
        // the border.
        this.focusSlotName = slotName;
        this.selectedSlot = slotName == null ? null : getPhotoSlotByName(slotName);
        this.focusedImageView = findImageViewBySlot(slotName);
        updateFocusSlot();
    }

    /** Draws the focus border around the focused slot, when borders are drawn. */
    public void updateFocusSlot() {
        // Before the first build there is no border view and nothing to do.
        if (this.borderView == null) {
            return;
        }
        // The focused view's slot takes precedence over selectedSlot.
        PhotoSlot slot = this.focusedImageView != null ? this.focusedImageView.getPhotoSlot() : this.selectedSlot;
        if (slot == null || !this.drawFocusBorder) {
            this.borderView.setVisibility(GONE);
            return;
        }
        this.borderView.slot = slot;
        // Border params come from the same fraction-to-pixel mapping as the slot views, so the
        // border sits exactly over the slot.
        LayoutParams params = slotParams(slot.x, slot.y, slot.width, slot.height);
        this.borderView.setSlotSize(params.width, params.height);
        updateViewLayout(this.borderView, params);
        this.borderView.setVisibility(VISIBLE);
        this.borderView.bringToFront();
    }

    public void setIsDrawFocusBorder(boolean drawFocusBorder) {
        this.drawFocusBorder = drawFocusBorder;
        updateFocusSlot();
    }

    public void clearFocusBorder() {
        // Unlike clearSelection, this keeps m_gesture_imageView.
        this.focusedImageView = null;
        this.selectedSlot = null;
        this.focusSlotName = null;
        if (this.borderView != null) {
            this.borderView.setVisibility(GONE);
        }
    }

    public void clearSelection() {
        clearFocusBorder();
        this.m_gesture_imageView = null;
    }

    /** Leaves editing: no selection, no focus border, no unsaved change mark. */
    public void clearEditFlagsOrLayout() {
        clearSelection();
        this.editingCaption = false;
        this.changeLayoutEditMode = false;
        this.changed = false;
    }

    public void setCaptionEditable(boolean editable) {
        this.captionEditable = editable;
    }

    public void setDeletePageMode(boolean deletePageMode) {
        this.deletePageMode = deletePageMode;
    }

    public void setIsChangeLayoutEditMode(boolean changeLayoutEditMode) {
        this.changeLayoutEditMode = changeLayoutEditMode;
        // The listener is told after the flag has been set.
        if (this.pageListener != null) {
            this.pageListener.onEditModeChanged(changeLayoutEditMode);
        }
    }

    public void startChangeLayoutEdit() {
        setIsChangeLayoutEditMode(true);
    }

    public void setIsEditingCaption(boolean editingCaption) {
        this.editingCaption = editingCaption;
    }

    public void setActive(boolean active) {
        this.interactive = active;
        // Only interactive and the enabled state change; editable and the touch switches keep
        // their values.
        setEnabled(active);
    }

    public void setForbidAllTouch(boolean forbidAllTouch) {
        this.forbidAllTouch = forbidAllTouch;
    }

    /** Shows or hides the rear cover logo. */
    public void setPageFlag(boolean showLogo) {
        // Without a page nothing changes and nothing is announced.
        if (this.page == null) {
            return;
        }
        this.page.showLogo = showLogo;
        setRearLogoVisible(showLogo);
        // The change is stored on the page, shown, and then announced through the page, in that
        // order.
        this.page.notifyIxriTraChanged();
    }

    public void setRearLogoVisible(boolean visible) {
        ImageView logoView = this.decorViews.get("logoSlot");
        // Only rear covers have the logo view, so on other pages this does nothing.
        if (logoView != null) {
            logoView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void toggleEnlargeShrink() {
        if (this.page == null) {
            return;
        }
        // The mode is flipped on the page, then the view is rebuilt from it and the listener is
        // told.
        this.page.switchBetweenEnlargeShrink(!this.page.isEnlargeMode());
        refreshLayout();
        if (this.pageListener != null) {
            this.pageListener.onPageChanged(this);
        }
    }

    /** Re-applies every photo's stored placement to its view. */
    public void updateEditState() {
        // Only views currently showing a bitmap are placed again; empty slots and slots still
        // loading are skipped.
        for (ImageView view : this.photoViews.values()) {
            Drawable drawable = view.getDrawable();
            if (view instanceof CALImageTouchView && drawable instanceof BitmapDrawable) {
                resetImageTouchView((CALImageTouchView) view, ((BitmapDrawable) drawable).getBitmap());
            }
        }
    }

    /** Fits every photo again from its stored placement and shows it. */
    public void updateMaskHelpers() {
        if (this.page == null) {
            return;
        }
        // With the states cleared, resetImageTouchView asks the page for a fresh placement for
        // each shown photo, replacing the stored placements.
        for (CALPhoto photo : this.page.photos) {
            photo.editState = null;
        }
        updateEditState();
    }

    public void updatePageIndicator() {
        // The index is stored as the content description, or null without a page.
        setContentDescription(this.page == null ? null : String.valueOf(getPageIndex()));
    }

    public void showTemplateId(TemplateLayout template) {
        this.templateId = template == null ? null : template.getIdentifier();
    }

    /** Opens the photo picker for the tapped slot (request 1005). */
    public void pickPhoto(View view) {
        // The activity is found by unwrapping the context; without one, or without a page, nothing
        // is started.
        Activity activity = findActivity(getContext());
        if (activity == null || this.page == null) {
            return;
        }
        Intent intent = new Intent(activity, CALReplacePhotoActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("singlemode", true);
        intent.putExtra("halfscreenmode", true);
        // The slot name comes from the view's tag, which addPhotoSlotView sets to the slot
        // caption; a tag of another type would fail the String cast.
        intent.putExtra("selectedphotoname", view == null ? null : (String) view.getTag());
        intent.putExtra("page_index", getPageIndex());
        intent.putExtra("layoutmode", this.page.layoutMode.layoutKey);
        // The result returns to that activity's onActivityResult with request code 1005.
        activity.startActivityForResult(intent, 1005);
    }

    /** Removes the slot's photo, then lets the page kind decide how the layout follows. */
    public void removePhotoInSlot(PhotoSlot slot, CALPhoto photo, boolean report) {
        if (this.page == null || slot == null) {
            return;
        }
        // A null photo argument means the slot's current photo; a slot without one is left
        // unchanged and nothing is reported.
        CALPhoto target = photo != null ? photo : this.page.findPhotoBySlot(slot.caption);
        if (target == null) {
            return;
        }
        // report selects the page method that reports the removal; otherwise the photo is removed
        // only locally.
        if (report) {
            this.page.removePhotoAndReport(target);
        } else {
            this.page.removePhotoLocally(target);
        }
        // The page-kind hook runs before the slot is redrawn; refreshSlotPartially then rebuilds
        // the slot view, now without a photo.
        rebuildLayoutAfterRemove(slot);
        refreshSlotPartially(slot.caption);
        if (this.pageListener != null) {
            this.pageListener.onPageChanged(this);
        }
    }

    public void rebuildLayoutAfterRemove(PhotoSlot removedSlot) {
        // Base page views keep their layout and only end the delete-in-progress state.
        this.isDeleteInProgress = false;
    }

    /**
     * Does nothing in this class.
     */
    public void adjustEdgeCaptionLayout() {
    }

    /** Places a photo by the fit mode: Fill covers the slot, Fit shows the whole photo. */
    public void applyPhotoFit(PhotoSlot photoSlot, CALPhoto photo, CALPhotoEditHelperBase.FitMode fit) {
        // Only the view's scale type changes; the page's photo and edit state are left as they
        // are.
        ImageView view = photoSlot == null ? null : this.photoViews.get(photoSlot.caption);
        if (view != null) {
            view.setScaleType(fit == CALPhotoEditHelperBase.FitMode.Fit ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        }
    }

    /** Tints the page's raster layers with the background colour. */
    public void setCoverPngColor(int color) {
        // Tints only the raster layers of the current layoutMode that have a view; MULTIPLY keeps
        // a layer's dark parts and turns its white parts into the colour.
        TemplateLayout template = this.page == null ? null : this.page.getTemplate();
        if (template == null) {
            return;
        }
        for (CALBookCoverLayers layers : template.getRasterPngSlots(this.page.layoutMode)) {
            ImageView view = this.graphicViews.get(layers.layerName);
            if (view != null) {
                view.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /****************
        Resolution
    ****************/

    public boolean hasLowResPhotoSlot() {
        // Each template slot name is resolved to the page's own slot before the check, and the
        // first low slot answers true.
        ArrayList<PhotoSlot> slots = this.page == null ? null : this.page.getPhotoSlots();
        if (slots != null) {
            for (PhotoSlot slot : slots) {
                if (isSlotLowResolution(this.page.getPhotoSlot(slot.caption))) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSlotLowResolution(PhotoSlot photoSlot) {
        if (photoSlot == null || this.page == null) {
            return false;
        }
        CALPhoto photo = this.page.findPhotoBySlot(photoSlot.caption);
        CartPhotoItem item = photo == null ? null : photo.findItem();
        // An unknown cart item or image size counts as good enough.
        if (item == null || item.imageWidth < 1 || item.imageHeight < 1) {
            return false;
        }
        float zoom = photo.imageMeta == null ? 1f : photo.imageMeta.zoom;
        float rotation = photo.imageMeta == null ? 0f : photo.imageMeta.rotate;
        // Math.sin reads rotate as radians: 1.5708 gives 1, so width and height swap, while 0
        // gives 0 and keeps them.
        boolean rotated = Math.abs(Math.sin(rotation)) > 0.5;
        // The frame is the slot fraction times the print scales from DimensionsRepository, giving
        // print pixels.
        RectF frame = new RectF(0f, 0f, photoSlot.width * app.media.DimensionsRepository.getInstance().getWidthScale(),
                photoSlot.height * app.media.DimensionsRepository.getInstance().getHeightScale());
        // The fit mode is the stored state's, or Fill when there is none.
        return isLowResolution(item.getSource(), item.imageWidth, item.imageHeight, zoom, rotated,
                photo.editState != null ? photo.editState.currentScaleOption() : CALPhotoEditHelperBase.FitMode.Fill, frame);
    }

    /**
     * The photo is low resolution for the frame when, at its placement, it must be enlarged past
     * its own pixel size to cover the frame (frame sizes are print pixels).
     */
    public static boolean isLowResolution(Source source, int photoWidth, int photoHeight, float zoom, boolean rotated,
            CALPhotoEditHelperBase.FitMode fitMode, RectF frameRect) {
        // Missing photo sizes or an empty frame count as not low.
        if (photoWidth < 1 || photoHeight < 1 || frameRect == null || frameRect.width() <= 0 || frameRect.height() <= 0) {
            return false;
        }
        // A 1000 x 800 photo in a 2000 x 1000 frame needs scales of 2 and 1.25; Fill takes 2 and
        // Fit 1.25, both over 1, so it is low. A 4000 x 3000 photo there needs 0.5 or 0.333, and
        // with zoom 1.5 Fill gives 0.75, which is not low.
        float width = rotated ? photoHeight : photoWidth;
        float height = rotated ? photoWidth : photoHeight;
        float scaleX = frameRect.width() / width;
        float scaleY = frameRect.height() / height;
        float scale = fitMode == CALPhotoEditHelperBase.FitMode.Fit ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        // A zoom below 1 counts as 1, so zooming out never makes a photo pass.
        return scale * Math.max(zoom, 1f) > 1f;
    }

    /****************
        Layers and colours
    ****************/

    /**
     * Shows a loaded layer. A raster layer takes the page's look: with a pattern, the pattern is
     * multiplied under the layer's shape; otherwise the layer is tinted with the page colour.
     */
    public static void bindPhotoSlot(CALPageView pageView, CALPage page, boolean hasPattern, String patternImage, int bgColor,
            Bitmap loadedImage, CALBookCoverLayers layers, ImageView imageView) {
        // The loaded bitmap is shown first, whatever colouring follows.
        imageView.setImageBitmap(loadedImage);
        // Only layers with a back layer and no spine are coloured.
        if (layers.hasBackLayer && !layers.hasSpine) {
            // With a pattern, the work is handed to PageImageComposer with the pattern loaded into
            // a throwaway view, and this method returns without calling onPhotoLoadComplete.
            if (hasPattern && !TextUtils.isEmpty(patternImage)) {
                ImageLoader.getInstance().displayImageWithListener(pageView.defaultDisplayOptions, patternImage, new ImageView(pageView.getContext()),
                        new PageImageComposer(pageView, layers, patternImage, page, loadedImage, imageView));
                return;
            }
            // Without a pattern, the tint is the layer's colour override, parsed with bgColor as
            // fallback, or else bgColor itself.
            String rasterColor = page.getSlotColorOverride(layers.layerName);
            imageView.setColorFilter(rasterColor != null ? ColorUtils.colorWithHexString(rasterColor, bgColor) : bgColor, PorterDuff.Mode.MULTIPLY);
        }
        // Reports the layer so its name leaves pendingLoads.
        pageView.onPhotoLoadComplete(layers.layerName);
    }

    /** Colours the cover captions that lie on a photo so they read on that part of the photo. */
    public static void getProperCaptionColorForCover(CALPageView pageView, CALPage page) {
        TemplateLayout template = page == null ? null : page.getTemplate();
        ArrayList<CALCaptionModel> textSlots = template == null ? null : template.getTextSlots(page.layoutMode);
        if (textSlots == null || pageView == null) {
            return;
        }
        // For each text slot that lies on a photo (overlapSlotName), the colour is read from the
        // part of that photo under the caption box; slots without a shown photo bitmap are
        // skipped.
        for (CALCaptionModel model : textSlots) {
            Integer color = colorOnPhoto(pageView, page, model.overlapSlotName, model.x, model.y, model.width, model.height);
            CALCaption caption = page.findCaptionBySlot(model.caption);
            if (color != null && caption != null) {
                // The colour is stored on the caption as hex; a JSONException is printed and the
                // caption is still redrawn.
                try {
                    caption.setColor(ColorUtils.hexStringForColor(color));
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                pageView.refreshSlotPartially(model.caption);
            }
        }
    }

    /** Picks the raster colour of each cover layer from the photo it lies on, and records it. */
    public static void getProperRasterColorForCoverPage(CALPageView pageView, CALPage page) {
        TemplateLayout template = page == null ? null : page.getTemplate();
        if (template == null || pageView == null) {
            return;
        }
        for (CALBookCoverLayers layers : template.getRasterPngSlots(page.layoutMode)) {
            // The photo slot is overlapSlotName, else the name held in backPng.
            String photoSlot = layers.overlapSlotName != null ? layers.overlapSlotName : layers.backPng;
            Integer color = colorOnPhoto(pageView, page, photoSlot, layers.x, layers.y, layers.width, layers.height);
            if (color != null) {
                // The colour is recorded on the page for the layer before the view is tinted, and
                // it is recorded even when the view is missing.
                page.onLayoutChanged(color, layers.layerName);
                ImageView view = pageView.graphicViews.get(layers.layerName);
                if (view != null) {
                    view.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                }
            }
        }
    }

    /** A text colour that reads on the part of the slot's photo under the given page rect. */
    private static Integer colorOnPhoto(CALPageView pageView, CALPage page, String photoSlotName, float x, float y, float width, float height) {
        // A missing slot name, slot or bitmap, or a zero-size slot, gives null.
        if (photoSlotName == null) {
            return null;
        }
        ImageView view = pageView.photoViews.get(photoSlotName);
        PhotoSlot slot = page.getPhotoSlot(photoSlotName);
        Drawable drawable = view == null ? null : view.getDrawable();
        if (slot == null || !(drawable instanceof BitmapDrawable) || slot.width <= 0 || slot.height <= 0) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The box is mapped from page fractions onto the slot's bitmap, taking the bitmap as
        // spanning the slot. With slot x 0.1 and width 0.8, a box at x 0.3 with width 0.2 gives
        // left 0.25 and right 0.5, so pixels 400 to 800 of a 1600 px bitmap.
        float left = (x - slot.x) / slot.width;
        float top = (y - slot.y) / slot.height;
        Rect rect = new Rect(Math.round(left * bitmap.getWidth()), Math.round(top * bitmap.getHeight()),
                Math.round((left + width / slot.width) * bitmap.getWidth()), Math.round((top + height / slot.height) * bitmap.getHeight()));
        return ColorUtils.getTextColorOnImage(bitmap, rect);
    }

    private static Activity findActivity(Context context) {
        // Context wrappers are unwrapped one level at a time until an Activity is found; a chain
        // that ends in a plain context gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Sets a view's own layout size while keeping its parent's params type. */
    private static final class ViewGroupParams {
        static void apply(View view, int width, int height) {
            android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
            // With params present, the size is written into them, keeping the parent's params
            // class; before the view has any, only minimum sizes are set.
            if (params != null) {
                params.width = width;
                params.height = height;
                view.setLayoutParams(params);
            } else {
                view.setMinimumWidth(width);
                view.setMinimumHeight(height);
            }
        }
    }
}
