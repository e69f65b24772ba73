/*
 * Shows one photo slot of a canvas layout as a FrameLayout. It stacks an image touch view, an
 * optional overlay touch view, an add-image placeholder, a low-resolution warning and a lazily
 * created loading spinner. bind must run first: it stores the slot, canvas and flag objects,
 * computes clipRect and visibleRect, builds the children and calls refresh. refresh hands off to
 * updateImage. updateImage either shows the placeholder, loads the slot's image through
 * ImageLoader, or reapplies the touch view's existing edit helper from the cart item. Every
 * layout-param getter reads visibleRect and clipRect, so none may be used before bind.
 */
package com.zalrolix.views.quadavik

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.garlevel.clicks.UpsellDataListener
import app.garlevel.clicks.UpsellListener
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.views.CustomPhotoView
import com.zalrolix.views.ImageTouchView
import app.display.FileUtils2
import app.display.ScreenUtils
import app.colors.BitmapUtils
import app.colors.ColorUtils
import app.colors.FloatUtils
import app.imageloading2.DisplayOptions
import app.imageloading2.FailReason
import app.imageloading2.ImageLoadListener
import app.imageloading2.ImageLoader
import app.imageloading2.ImageSize
import app.imageloading2.LoadRequest
import app.photos2.DispatchingClickListener
import app.log.Logger
import norriro.NorriroBitmapUtils
import app.ui3.OnceEventTracker
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

open class PCUPhotoView : FrameLayout {
    /**
     * Set only in bind; showLoading inflates with it, so showLoading also needs bind to have run.
     */
    private lateinit var context: Context
    /**
     * A new instance is created on every bind call; earlier instances are not removed here.
     */
    lateinit var touchView: WDImageTouchView
    @JvmField var overlayTouchView: ImageTouchView? = null
    lateinit var addImageLayout: LinearLayout
    lateinit var warningLayout: LinearLayout
    @JvmField var loadingView: FrameLayout? = null
    /**
     * Replaced by each updateImage call, so the getters always read the most recently applied
     * slot.
     */
    lateinit var viewParams: QuadaVik.SlotViewParams
    lateinit var canvasParams: QuadaVik.SlotViewParams
    lateinit var config: QuadaVik.PcuFlags
    var loadListener: PhotoLoadListener? = null
    var photoChangedListener: PhotoChangedListener? = null
    /**
     * The slot rectangle in canvas pixels, cut down to clipRect; it sizes the placeholder and
     * warning views.
     */
    lateinit var visibleRect: Rect
    /**
     * The region of the canvas, in canvas pixels, that this slot may draw into.
     */
    lateinit var clipRect: Rect
    lateinit var addImageView: ImageView
    lateinit var addImageText: TextView
    lateinit var warningImageView: ImageView
    var clickListener: PhotoClickListener? = null
    val remoteImageOptions: DisplayOptions
    val localImageOptions: DisplayOptions

    init {
        val defaultBuilder = DisplayOptions.Builder()
        defaultBuilder.skipCache = true
        defaultBuilder.progressiveDecode = true
        defaultBuilder.fadeIn = true
        defaultBuilder.downsampling = true
        defaultBuilder.priority = 5
        defaultBuilder.pixelFormat = Bitmap.Config.ARGB_8888
        defaultBuilder.build()
        // Options for images that are not local paths; they fade in when shown.
        val remoteBuilder = DisplayOptions.Builder()
        remoteBuilder.skipCache = true
        remoteBuilder.progressiveDecode = true
        remoteBuilder.fadeIn = true
        remoteBuilder.downsampling = true
        remoteBuilder.priority = 5
        remoteBuilder.pixelFormat = Bitmap.Config.ARGB_8888
        remoteImageOptions = DisplayOptions(remoteBuilder)
        // local files are not cached on disk
        val localBuilder = DisplayOptions.Builder()
        localBuilder.skipCache = true
        localBuilder.progressiveDecode = true
        // This is the only setting that differs from the remote options: local images appear
        // without a fade.
        localBuilder.fadeIn = false
        localBuilder.downsampling = true
        localBuilder.priority = 5
        localBuilder.pixelFormat = Bitmap.Config.ARGB_8888
        localImageOptions = DisplayOptions(localBuilder)
    }

    open val imageTouchView: ImageTouchView
        get() = touchView

    open val slotName: String?
        get() = viewParams.tag

    open val warningView: LinearLayout
        get() = warningLayout

    /**
     * onLoadStarted and onLoadFailed come from the image loader. onPhotoSet follows a bitmap being
     * applied, or comes at once when the slot has no image URL.
     */
    interface PhotoLoadListener {
        fun onPhotoSet(pcuTouchView: PCUPhotoView?)
        fun onLoadFailed(pcuTouchView: PCUPhotoView?)
        fun onLoadStarted(pcuTouchView: PCUPhotoView?)
    }

    /**
     * Called from applyLoadedImage with the touch view's new mask helper after each loaded bitmap
     * is applied.
     */
    interface PhotoChangedListener {
        fun onPhotoChanged(photoEditHelper: MDPhotoEditHelper?)
    }

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    /**
     * Called by setupTouchView for every bitmap set, so subclasses can supply their own helper
     * type.
     */
    open fun createEditHelper(slot: QuadaVik.SlotViewParams): MDPhotoEditHelper {
        return PCUPhotoViewEditHelper(slot)
    }

    /**
     * Returns true when the source photo is smaller than the slot needs. The slot string has the
     * form "[prefix_]WxH". The required size is W and H times viewParams.maxSize times the meta
     * zoom. Example: "2x3" with maxSize 300 and zoom 1.5 needs 900x1350, so a 1000x1200 photo
     * returns true because 1200 < 1350. Any exception, such as a null cart item or a size without
     * "x", returns false.
     */
    fun checkResolution(
        slotSize: String,
        cartItem: MDCart.MDCartItem?,
        meta: MDPhotoEditHelper.MDImageMeta?
    ): Boolean {
        try {
            // A null cart item or upload info throws here and ends in the catch below, which
            // returns false.
            val source = cartItem!!.uploadInfo!!.photoSource
            if (source === Source.Dropbox
                || source === Source.DropboxListAll
                || source === Source.Instagram
            ) {
                return false // ignore dropbox and instagram
            }
            var slotSizeLocal = slotSize
            if (TextUtils.isEmpty(slotSizeLocal)) {
                return false
            }
            var meta = meta
            if (meta == null) {
                // Falls back to the meta stored on the cart item for this slot size when the
                // caller passes none.
                meta = cartItem.getMetaForSlot(slotSizeLocal)
            }
            var rotation = 0
            var zoom = 1f
            var hasRotation = false
            if (meta != null) {
                // Rotations under 0.01 are treated as none. meta.rotate is in radians and becomes
                // whole degrees on the next line.
                hasRotation = !(Math.abs(meta.rotate - 0) < 0.01f)
                rotation = Math.toDegrees(meta.rotate.toDouble()).toInt()
                // Normalises the angle into 0..359 even when it is negative; for example, -90
                // becomes ((-90 % 360) + 360) % 360 = 270.
                rotation = ((rotation % 360) + 360) % 360
                zoom = meta.zoom
            }
            var srcWidth: Int
            var srcHeight: Int
            // A quarter turn swaps the photo's width and height before they are compared with the
            // slot.
            if (hasRotation && (rotation == 90 || rotation == 270)) {
                srcWidth = cartItem.height
                srcHeight = cartItem.width
            } else {
                srcWidth = cartItem.width
                srcHeight = cartItem.height
            }
            if (srcWidth == 0 || srcHeight == 0 || srcWidth < 1 || srcHeight < 1) {
                return false
            }
            // Drops everything up to the first underscore, so "A_4x6" becomes "4x6".
            if (slotSizeLocal.contains("_")) {
                val i = slotSizeLocal.indexOf("_")
                slotSizeLocal = slotSizeLocal.substring(i + 1)
            }
            // Parts are parsed as doubles, so callers may pass float text such as "2.0x3.0".
            // Without an "x", substring throws and the method returns false.
            val w = slotSizeLocal.substring(0, slotSizeLocal.indexOf("x"))
            val h = slotSizeLocal.substring(slotSizeLocal.indexOf("x") + 1)
            val requiredWidth: Int =
                Math.round((w.toDouble() * viewParams.maxSize * zoom).toDouble()).toInt()
            val requiredHeight: Int =
                Math.round((h.toDouble() * viewParams.maxSize * zoom).toDouble()).toInt()
            // A shortfall in either dimension alone is enough to show the warning.
            val result = srcWidth < requiredWidth || srcHeight < requiredHeight
            // Reports the result keyed by the cart item's id before returning it.
            OnceEventTracker.logOnce(cartItem.itemId, result)
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    open fun bind(
        c: Context,
        slot: QuadaVik.SlotViewParams,
        canvas: QuadaVik.SlotViewParams,
        flagc: QuadaVik.PcuFlags, listener: PhotoLoadListener?
    ) {
        // These fields must be set before any layout getter below runs, because the getters read
        // viewParams, clipRect and visibleRect.
        context = c
        viewParams = slot
        canvasParams = canvas
        config = flagc
        loadListener = listener

        // auto make PNG bold
        viewParams.bold = BitmapUtils.isPNG(viewParams.imageUrl)

        // compute slotClipRect using relative coordinates
        val slotCanvasRect = canvas.frameRect
        // The rectangle named captionId is mapped from frameRect-relative coordinates into canvas
        // pixels to form the clip. When either rectangle is missing or empty, the clip falls back
        // to the whole canvas.
        val slotCaptionRect = canvas.captionId
        if (slotCanvasRect != null && !slotCanvasRect!!.isEmpty && slotCaptionRect != null && !slotCaptionRect!!.isEmpty) {
            clipRect = Rect(
                ((slotCaptionRect!!.left - slotCanvasRect!!.left) / slotCanvasRect!!.width() * canvas!!.width).toInt(),
                ((slotCaptionRect!!.top - slotCanvasRect!!.top) / slotCanvasRect!!.height() * canvas!!.height).toInt(),
                ((slotCaptionRect!!.right - slotCanvasRect!!.left) / slotCanvasRect!!.width() * canvas!!.width).toInt(),
                ((slotCaptionRect!!.bottom - slotCanvasRect!!.top) / slotCanvasRect!!.height() * canvas!!.height).toInt()
            )
        } else {
            clipRect = Rect(0, 0, canvas.width, canvas.height)
        }
        visibleRect = Rect(
            viewParams.left,
            viewParams.top,
            viewParams.left + viewParams.width,
            viewParams.top + viewParams.height
        )
        // Rect.intersect leaves visibleRect unchanged when the two do not overlap, so a slot fully
        // outside the clip keeps its full rectangle.
        visibleRect.intersect(clipRect)

        // set the rectangle
        layoutParams = LayoutParams(slot.width, slot.height)
        touchView = WDImageTouchView(context)
        val fp = LayoutParams(-1, -1)
        touchView.useDstMargins = true
        // The source rectangle is the slot's bounds, or the whole canvas when those bounds are
        // empty.
        if (!slot.bounds.isEmpty()) {
            touchView.setSrcRect(slot.bounds!!)
        } else {
            touchView.setSrcRect(RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()))
        }
        touchView.setDstMargins(slot.corners)

        touchView.setImageChangeListener(UpsellListener(this, 15))
        addImageLayout =
            LayoutInflater.from(context).inflate(R.layout.md_view_sylenia_addimage, null)
                    as LinearLayout
        // Computed from visibleRect, so it must come after the rectangles above.
        val addImageLP = lPForAddImageLayout

        addImageView = addImageLayout.findViewById(R.id.add_image)
        addImageView.setScaleType(ImageView.ScaleType.FIT_XY)
        addImageView.setLayoutParams(lPForAddImageView)
        addImageText = addImageLayout.findViewById(R.id.add_image_txt)
        // Int.MIN_VALUE marks an unset value here, as it also does for tint and backgroundColor.
        // maskColor is used as a drawable resource id.
        val maskColor = viewParams.maskColor
        if (maskColor != Int.MIN_VALUE) {
            addImageView.setImageResource(maskColor)
        }

        // auto wrap add image text
        if (!TextUtils.isEmpty(viewParams.sampleText)) {
            addImageText.text = if (viewParams.sampleText != null) viewParams.sampleText else ""
        }
        if (viewParams.tint != Int.MIN_VALUE) {
            addImageText.setTextColor(viewParams.tint)
        }
        addImageText.layoutParams = lPForAddImageText

        warningLayout =
            LayoutInflater.from(context).inflate(R.layout.md_view_upsell_warning, null)
                    as LinearLayout
        // Hidden until showWarning decides otherwise after an image is applied.
        warningLayout.setVisibility(GONE)
        val warningLP = lpForWarningLayout
        warningLayout.findViewById<View>(R.id.warning_view_image)
            .setOnClickListener(DispatchingClickListener(5, this, flagc))
        warningImageView = warningLayout.findViewById(R.id.warning_view_image)
        warningImageView.setScaleType(ImageView.ScaleType.FIT_XY)
        warningImageView.setLayoutParams(lPForWarningImageView)
        // Order of addView sets the z-order. The touch view is at the bottom, then the overlay,
        // the placeholder and the warning. The loading spinner is added later, on top.
        addView(touchView, fp)
        if (viewParams.reversed) {
            if (overlayTouchView == null) {
                overlayTouchView = ImageTouchView(context, null)
            }
            (overlayTouchView!!.parent as? ViewGroup)?.removeView(overlayTouchView)
            addView(overlayTouchView, fp)
            overlayTouchView!!.visibility = INVISIBLE
        }
        addView(addImageLayout, addImageLP)
        if (viewParams.zoom > 0) {
            // Scales the whole placeholder around its pivot, without changing its layout size.
            addImageLayout.setScaleX(viewParams.zoom)
            addImageLayout.setScaleY(viewParams.zoom)
        }
        addView(warningLayout, warningLP)
        warningLayout.setGravity(viewParams.gravity)
        // Starts the first image load, because refresh calls updateImage with loadFromUrl true.
        refresh()
    }


    var touchEnabled: Boolean = true
        private set

    /**
     * Final so that subclasses cannot bypass the touchEnabled gate; while it is false, no child
     * receives touches.
     */
    final override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (!touchEnabled) {
            return false
        }
        return super.dispatchTouchEvent(event)
    }

    fun refresh() {
        // The default background is applied first, then replaced by the slot colour when one is
        // set.
        setBackgroundResource(R.color.puc_view_background_color)
        if (viewParams.backgroundColor != Int.MIN_VALUE) {
            setBackgroundColor(viewParams.backgroundColor)
        }
        updateImage(viewParams, true, loadListener)
    }

    open fun setEditable(enabled: Boolean) {
    }

    /**
     * Has three paths. With no image URL it shows or hides the placeholder and reports onPhotoSet
     * at once. With loadFromUrl it loads the bitmap asynchronously. Otherwise it reapplies the
     * touch view's current mask helper from the cart item without reloading.
     */
    open fun updateImage(
        p: QuadaVik.SlotViewParams,
        loadFromUrl: Boolean,
        listener: PhotoLoadListener?
    ) {
        viewParams = p
        touchView.setScaleType(ImageView.ScaleType.MATRIX)

        if (TextUtils.isEmpty(viewParams.imageUrl)) {
            // A slot linked to another slot hides the placeholder unless the user set it. Other
            // slots show the placeholder only when the view is editable and the slot is
            // selectable.
            if (!TextUtils.isEmpty(viewParams.linkedSlotId) && !viewParams.userSet) {
                addImageLayout.setVisibility(GONE)
            } else {
                addImageLayout.setVisibility(
                    if (config.editable && viewParams.selectable) VISIBLE else GONE
                )
            }
            touchView.setImageDrawable(null)
            if (listener != null) {
                listener.onPhotoSet(this)
            }
        } else {
            addImageLayout.setVisibility(GONE)
            touchView.setVisibility(VISIBLE)
            if (loadFromUrl) {
                val targetSize: ImageSize
                // With rotation allowed the target is the whole canvas. Otherwise it is the slot
                // size, replaced by the position (the slot size in full pixels) when that is positive.
                if (config.allowRotate) {
                    targetSize = ImageSize(canvasParams.width, canvasParams.height)
                } else {
                    targetSize = ImageSize(
                        if (viewParams.position.x.toInt() <= 0) viewParams.width else viewParams.position.x.toInt(),
                        if (viewParams.position.y.toInt() <= 0) viewParams.height else viewParams.position.y.toInt()
                    )
                }
                // Local paths get the local options; every other URL gets the remote options.
                val finalOptions =
                    if (FileUtils2.isLocalPath(viewParams.imageUrl)) localImageOptions else remoteImageOptions

                // square target of at least 600px
                var MAX_TEXTURE_SIZE = max(targetSize.width, targetSize.height)
                // Example: a 400x250 target becomes 600x600, and an 800x300 target becomes
                // 800x800.
                MAX_TEXTURE_SIZE = max(MAX_TEXTURE_SIZE, 600)
                val squareSize = ImageSize(MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE)

                val imageUri: String? = viewParams.imageUrl
                val loadListener: ImageLoadListener =
                    object : ImageLoadListener() {
                        override fun onLoadingComplete(
                            imageUri: String?,
                            view: View?,
                            loadedBitmap: Bitmap?
                        ) {
                            super.onLoadingComplete(imageUri, view, loadedBitmap)
                            // Without a style name the bitmap is applied directly. Otherwise a
                            // style bitmap at slot size is loaded first, and the loaded photo is
                            // passed along with it.
                            if (TextUtils.isEmpty(viewParams.styleName)) {
                                applyLoadedImage(
                                    this@PCUPhotoView,
                                    imageUri,
                                    loadedBitmap,
                                    listener
                                )
                            } else {
                                MDResourceHelper.getInstance().loadBitmap(
                                    viewParams.styleName, ImageSize(
                                        viewParams.width,
                                        viewParams.height
                                    ), UpsellDataListener(
                                        3,
                                        this@PCUPhotoView,
                                        imageUri,
                                        loadedBitmap,
                                        listener
                                    )
                                )
                            }
                        }

                        override fun onLoadingFailed(
                            imageUri: String?,
                            view: View?,
                            failReason: FailReason?
                        ) {
                            super.onLoadingFailed(imageUri, view, null)
                            // Hides the spinner before telling the listener, so a failed load
                            // never leaves it showing.
                            showLoading(false)
                            if (listener != null) {
                                listener.onLoadFailed(this@PCUPhotoView)
                            }
                        }

                        override fun onLoadingStarted(imageUri: String?, view: View?) {
                            super.onLoadingStarted(imageUri, view)
                            // Shows the spinner and tells the listener when the loader begins.
                            showLoading(true)
                            if (listener != null) {
                                listener.onLoadStarted(this@PCUPhotoView)
                            }
                        }
                    }
                if (TextUtils.isEmpty(imageUri)) {
                    Logger.e(TAG, "doLoadImage--->uri==null!")
                } else {
                    val imageReq = LoadRequest(squareSize, 2)
                    ImageLoader.getInstance().loadBitmap(imageUri, imageReq, finalOptions, loadListener)
                }
            } else {
                // Reuses the edit helper already on the touch view, so the displayed bitmap stays
                // as it is and only the cart data and meta are reapplied.
                val maskHelper = touchView.getMaskHelper()
                if (maskHelper == null) {
                    Logger.e(TAG, "resetImageTouchViewEditHelper--->photoEditHelper==null!")
                } else {
                    val cartItem =
                        MDCart.getInstance().findItemById(viewParams.imageName)
                    maskHelper.loadFromCartItem(cartItem)
                    if (cartItem != null && viewParams.imageMeta != null) {
                        // Meta is applied only when a cart item was found; otherwise the helper
                        // keeps what loadFromCartItem produced.
                        maskHelper.applyMeta(viewParams.imageMeta)
                    }
                    touchView.setInitialMaskHelper_AlwaysApplyFilter(maskHelper)
                    try {
                        // Uses the helper's relative meta rather than the stored slot meta, so
                        // current user edits count in the resolution check.
                        showWarning(
                            checkResolution(
                                viewParams.position.x.toString() + "x" + viewParams.position.y,
                                cartItem,
                                maskHelper.computeRelativeMeta()
                            )
                        )
                    } catch (e: NumberFormatException) {
                        showWarning(false)
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun applyLayoutParams(params: FrameLayout.LayoutParams?) {
        layoutParams = params
        // Null params are still assigned, but then nothing else is recomputed.
        val lp = layoutParams as FrameLayout.LayoutParams?
        if (lp == null) return
        val left = lp.leftMargin
        val top = lp.topMargin
        visibleRect = Rect(left, top, left + lp.width, top + lp.height)
        visibleRect.intersect(clipRect)
        if (addImageLayout != null) {
            addImageLayout.layoutParams = lPForAddImageLayout
        }
        if (addImageView != null) {
            addImageView.layoutParams = lPForAddImageView
        }
        if (addImageText != null) {
            addImageText.layoutParams = lPForAddImageText
        }
        if (warningLayout != null) {
            warningLayout.layoutParams = lpForWarningLayout
        }
        if (warningImageView != null) {
            warningImageView.layoutParams = lPForWarningImageView
        }
    }

    /**
     * For an unscaled slot with no skewed corners, the placeholder covers only the visible part.
     * It is pushed in by however far the clip's top-left lies inside the slot. Example: slot left
     * 50, top 100 with clip left 80, top 90 gives leftMargin 30 and topMargin 0. An empty
     * visibleRect keeps the placeholder at MATCH_PARENT. Scaled or skewed slots get the full slot
     * size.
     */
    open val lPForAddImageLayout: FrameLayout.LayoutParams
        get() {
            val lp = LayoutParams(-1, -1)
            if (viewParams.scale == 0f && !FloatUtils.isSkew(viewParams.corners)) {
                if (!visibleRect.isEmpty) {
                    val newY = viewParams.top - clipRect.top
                    lp.topMargin = if (newY < 0) -newY else 0
                    val newX = viewParams.left - clipRect.left
                    lp.leftMargin = if (newX < 0) -newX else 0
                    lp.width = visibleRect.width()
                    lp.height = visibleRect.height()
                }
            } else {
                lp.width = viewParams.width
                lp.height = viewParams.height
            }
            return lp
        }

    /**
     * textColor acts as a size limit here. When it is not positive, or at least the visible short
     * side divided by 4.2, the text gets a fixed box. Its width is the short side divided by 2.5
     * and its height the short side divided by 4.2, with floors of 28dp and 16dp. Example: a
     * 420x630 visible area gives 168 by 100 px when these exceed the floors. Otherwise the text
     * wraps its content.
     */
    open val lPForAddImageText: LinearLayout.LayoutParams
        get() {
            val lp = LinearLayout.LayoutParams(-2, -2)
            val minWidth = min(visibleRect.width(), visibleRect.height()).toFloat()
            val scale = addPhotoScale
            if (viewParams.textColor <= 0 || !(viewParams.textColor < minWidth / scale)) {
                val minSize = ScreenUtils.dp2px(28f)
                val minHeightSize = ScreenUtils.dp2px(16f)
                lp.width = max((minWidth / 2.5f).toDouble(), minSize.toDouble()).toInt()
                lp.height = max((minWidth / scale).toDouble(), minHeightSize.toDouble()).toInt()
            }
            return lp
        }
    private val addPhotoScale: Float
        get() = ADD_PHOTO_SCALE

    /**
     * The icon is square. Its side is the visible short side divided by 4.2, capped by textColor
     * and raised to at least 16dp. Example: short side 420 and textColor 60 give min(100, 60) =
     * 60. A textColor of zero or less always falls to the 16dp floor.
     */
    open val lPForAddImageView: LinearLayout.LayoutParams
        get() {
            val lp = LinearLayout.LayoutParams(-2, -2)
            val minWidth = min(visibleRect.width(), visibleRect.height()).toFloat()
            val scale = addPhotoScale
            val layoutSize: Int =
                max(
                    ScreenUtils.dp2px(16f).toInt(),
                    min((minWidth / scale).toInt(), viewParams.textColor)
                )
            lp.height = layoutSize
            lp.width = lp.height
            return lp
        }

    open val lPForWarningImageView: LinearLayout.LayoutParams
        get() {
            val lp = LinearLayout.LayoutParams(-2, -2)

            // A positive sortOrder is used directly as the icon's side in pixels. Otherwise the
            // side is the visible short side divided by 3.5, but at least 150; for example, 700
            // gives 200.
            val sampleFalseSize = viewParams.sortOrder
            if (sampleFalseSize > 0) {
                lp.width = sampleFalseSize
                lp.height = lp.width
            } else {
                val minSize = 150
                val minWidth = min(visibleRect.width(), visibleRect.height()).toFloat()
                lp.width = max(minSize.toDouble(), minWidth / 3.5).toInt()
                lp.height = max(minSize.toDouble(), minWidth / 3.5).toInt()
            }
            return lp
        }

    /**
     * Has the same placement rules as the placeholder, except that an empty visibleRect leaves
     * WRAP_CONTENT. It also resets the warning layout's gravity, so warningLayout must already be
     * inflated.
     */
    open val lpForWarningLayout: FrameLayout.LayoutParams
        get() {
            val lp = LayoutParams(-2, -2)

            if (viewParams.scale == 0f && !FloatUtils.isSkew(viewParams.corners)) {
                if (!visibleRect.isEmpty) {
                    val newY = viewParams.top - clipRect.top
                    lp.topMargin = if (newY < 0) -newY else 0
                    val newX = viewParams.left - clipRect.left
                    lp.leftMargin = if (newX < 0) -newX else 0
                    lp.width = visibleRect.width()
                    lp.height = visibleRect.height()
                }
            } else {
                lp.width = viewParams.width
                lp.height = viewParams.height
            }
            warningLayout.setGravity(viewParams.gravity)
            return lp
        }

    /**
     * The slot's size, placed by its left and top as margins inside the parent.
     */
    open val photoLayoutParams: LayoutParams
        get() {
            val lp = LayoutParams(viewParams.width, viewParams.height)
            lp.leftMargin = viewParams.left
            lp.topMargin = viewParams.top
            return lp
        }

    /**
     * For reversed slots that are also reflected, the bitmap is swapped for the NorriroBitmapUtils
     * result when that is non-null. Any exception keeps the original bitmap.
     */
    open fun setPhotoBitmap(b: Bitmap?) {
        var b = b
        if (viewParams != null && viewParams.reversed) {
            try {
                if (viewParams.reflected) {
                    val reflectedBitmap: Bitmap? = NorriroBitmapUtils.getNorriroBitmap(b)
                    if (reflectedBitmap != null) {
                        b = reflectedBitmap
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        setupTouchView(touchView, b, viewParams)
    }

    /**
     * Builds a fresh edit helper for every bitmap, using the slot size as both canvas and photo
     * size with zero insets. The bitmap must not be null, because its size is read with !! below.
     */
    fun setupTouchView(
        view: ImageTouchView,
        bitmap: Bitmap?,
        slot: QuadaVik.SlotViewParams
    ) {
        view.setImageBitmap(bitmap)
        val lp = LayoutParams(slot.width, slot.height)
        val helper = createEditHelper(slot)
        helper.canvasSize = SizeF(lp.width.toFloat(), lp.height.toFloat())
        helper.insets = RectF(0.0f, 0.0f, 0.0f, 0.0f)
        helper.photoSize = SizeF(lp.width.toFloat(), lp.height.toFloat())
        String.format(
            Locale.getDefault(),
            "%dx%d", lp.width, lp.height
        )
        helper.setImageSize(MDPhotoEditHelper.ImageSize(bitmap!!.width, bitmap.height))
        val cartItem = MDCart.getInstance().findItemById(slot.imageName)
        helper.loadFromCartItem(cartItem)
        val meta = slot.imageMeta
        // With no cart item or no saved meta, the image is reset and centred on a face. Otherwise
        // the saved meta is restored.
        if (cartItem == null || meta == null) {
            helper.resetMeta()
            helper.centerOnFace()
        } else {
            helper.applyMeta(meta)
        }
        // Runs last, after the image size, cart data and meta are in place, and before the helper
        // is handed to the view.
        helper.clampToBounds()
        view.setInitialMaskHelper_AlwaysApplyFilter(helper)
    }

    /**
     * Inflates the spinner on the first call, sized to the slot and centred; later calls only
     * update its layout. updateViewLayout throws for a view that is not a child, so the fallback
     * detaches the spinner from any other parent and adds it again.
     */
    fun showLoading(visible: Boolean) {
        val lp = LayoutParams(viewParams.width, viewParams.height)
        lp.gravity = Gravity.CENTER
        if (loadingView == null) {
            loadingView =
                LayoutInflater.from(context).inflate(R.layout.md_view_sylenia_loading, null)
                        as FrameLayout
            addView(loadingView, lp)
        } else {
            try {
                updateViewLayout(loadingView, lp)
            } catch (ex: Exception) {
                try {
                    val parent = loadingView!!.parent
                    if (parent != null) {
                        (parent as ViewGroup).removeView(loadingView)
                    }
                    addView(loadingView, lp)
                } catch (ex2: Exception) {
                    ex2.printStackTrace()
                }
            }
        }
        if (loadingView != null) {
            loadingView!!.setVisibility(if (visible) VISIBLE else GONE)
            if (visible) {
                // Raises the spinner above any child added since it was first attached.
                loadingView!!.bringToFront()
            }
        }
    }

    open fun showWarning(show: Boolean) {
        if (warningLayout == null) return

        // The warning shows only when dragging is enabled, the slot is unlinked or user-set, it is
        // selectable and show is true. Every other case hides both the layout and its icon.
        if (config.enableDrag && (TextUtils.isEmpty(viewParams.linkedSlotId) || viewParams.userSet)) {
            warningLayout.setVisibility(if (show && viewParams.selectable) VISIBLE else GONE)
            warningImageView.setVisibility(if (show && viewParams.selectable) VISIBLE else GONE)
        } else {
            warningLayout.setVisibility(GONE)
            warningImageView.setVisibility(GONE)
        }
    }

    open fun setPCUPhotoViewBg(imageUri: String?) {
        // set background
        if (TextUtils.isEmpty(viewParams.styleName)) {
            // Without a style name, the background depends on lockedSize. A bold slot, which bind
            // sets for PNG URLs, draws in normal mode rather than frame mode.
            setBackgroundResource(if (viewParams.lockedSize) android.R.color.transparent else android.R.color.white)
            touchView.setCustomPhotoViewMode(if (viewParams.bold) CustomPhotoView.PhotoViewMode.NORMAL_MODE else CustomPhotoView.PhotoViewMode.FRAME_MODE)
        } else {
            setBackgroundColor(0)
        }
        // When hintText is set, it is parsed as a hex colour and overrides either background
        // chosen above.
        if (!TextUtils.isEmpty(viewParams.hintText)) {
            setBackgroundColor(ColorUtils.colorWithHexString(viewParams.hintText))
        }
    }

    interface PhotoClickListener {
        fun onPhotoClick(slotName: String?)
    }

    companion object {
        private const val TAG: String = "PCUPhotoView"
        const val ZERO = 0
        private const val ADD_PHOTO_SCALE = 4.2f

        /**
         * Applies a finished load in a fixed order: background, then bitmap and edit helper, then
         * hiding the spinner, then both listeners. The resolution check runs last, using the
         * stored slot meta. Any exception from that check hides the warning.
         */
        @JvmStatic
        fun applyLoadedImage(
            pcuTouchView: PCUPhotoView,
            uri: String?,
            loadedBitmap: Bitmap?,
            listener: PhotoLoadListener?
        ) {
            pcuTouchView.setPCUPhotoViewBg(uri)
            pcuTouchView.setPhotoBitmap(loadedBitmap)
            pcuTouchView.showLoading(false)
            if (listener != null) {
                listener.onPhotoSet(pcuTouchView)
            }
            if (pcuTouchView.photoChangedListener != null) {
                pcuTouchView.photoChangedListener!!.onPhotoChanged(pcuTouchView.touchView.getMaskHelper())
            }
            try {
                val imageMeta = pcuTouchView.viewParams.imageMeta
                val showWarning = pcuTouchView.checkResolution(
                    pcuTouchView.viewParams.position.x.toString() + "x" + pcuTouchView.viewParams.position.y, MDCart.getInstance()
                        .findItemById(pcuTouchView.viewParams.imageName), imageMeta
                )
                pcuTouchView.showWarning(showWarning)
            } catch (e: Exception) {
                pcuTouchView.showWarning(false)
                e.printStackTrace()
            }
        }
    }
}
