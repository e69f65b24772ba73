/*
 * Builds a full-screen-styled dialog that invites the user to select their recent photos, with a
 * title and body count filled in by updateText(). On creation it inflates the binding, applies the
 * locale, sizes the root and content containers to the screen, styles the views and wires the two
 * buttons, and then scales margins and text by a width ratio. Pressing the select button sets
 * several NewPhotoCheckUtils flags and fires events, then calls CallBack.select() and dismisses;
 * the other button only tracks an event and dismisses. Each show() also fires a display event.
 */
package com.zalrolix.fplib.workflow.selectphoto.newphoto

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core3.AppState
import app.display.ScreenUtils
import app.event.BackgroundEvent
import app.event.StickerEvent
import app.imageloading2.ImageLoader
import app.log.FontCache
import app.photo.view.DialogNewPhotoRemindBinding
import app.toggle.EventTracker
import com.zalrolix.fpuk.R
import com.viewpagerindicator.AnalyticsHolder
class NewPhotoRemindDialog(startActivity: Activity, val callBack: CallBack):
    Dialog(startActivity, R.style.WebViewDialog) {
    /**
     * Assigned in onCreate; any method that touches it before then, including updateText(), throws
     * because the property is still uninitialized.
     */
    private lateinit var binding: DialogNewPhotoRemindBinding

    /**
     * Invoked only from the select button's handler, just before the dialog dismisses itself.
     */
    interface CallBack {
        fun select()
    }

    /**
     * The margin is added once on each side of the content, and the image size fixes the aspect
     * ratio the content keeps.
     */
    private val sMarginInDp: Int = 12
    private val sImageWidthInDp: Int = 280
    private val sImageHeightInDp: Int = 390

    /**
     * All three typefaces are loaded from assets when the dialog is constructed, not in onCreate.
     */
    private val tfTrade: Typeface = Typeface.createFromAsset(context.assets, "fonts/TradeGothicLTBold.ttf")
    private val tfMon: Typeface =
        Typeface.createFromAsset(AppState.getApplication().assets, "fonts/Montserrat-SemiBold.otf")
    private val tfMonBold: Typeface =
        Typeface.createFromAsset(AppState.getApplication().assets, "fonts/Montserrat-Bold.ttf")

    // Fits the dialog to the screen while keeping the image's aspect ratio.
    private fun adjustLayoutSize() {
        val metrics =
            context.resources.displayMetrics
        val screenWidth = metrics.widthPixels.toFloat()
        val screenHeight = metrics.heightPixels.toFloat()
        val imageWidth = sImageWidthInDp.toFloat()
        val imageHeight = sImageHeightInDp.toFloat()
        // Despite the name, this is height over width; the screen ratio on the next line is
        // computed the same way.
        val imageWHRatio = imageHeight / imageWidth
        val screenWHRatio = screenHeight / screenWidth
        var newWidthInDp: Float
        var newHeightInDp: Float
        // On a taller screen width is the limit, otherwise height is. For example, 1080x1920 px at
        // density 3 gives 1.78 against 390/280 = 1.39, so width = 1080 - 44*3 = 948 and height =
        // 390*948/280 ≈ 1320.
        if (screenWHRatio > imageWHRatio) {
            newWidthInDp = screenWidth - (sMarginInDp * 2 + 20) * metrics.density
            newHeightInDp = imageHeight * newWidthInDp / imageWidth
        } else {
            newHeightInDp = screenHeight - (sMarginInDp * 2 + 20) * metrics.density
            newWidthInDp = imageWidth * newHeightInDp / imageHeight
        }
        // Adds the margin on both sides, so the example root becomes 1020 by about 1392 before
        // truncation to Int.
        val rootLayoutWidth =
            newWidthInDp + 2 * sMarginInDp.toFloat() * metrics.density
        val rootLayoutHeight =
            newHeightInDp + 2 * sMarginInDp.toFloat() * metrics.density
        changeLayoutSize(
            rootLayoutWidth.toInt(),
            rootLayoutHeight.toInt(),
            newWidthInDp.toInt(),
            newHeightInDp.toInt()
        )
    }

    /**
     * Each layoutParams object is modified and then assigned back, so the views pick up the new
     * size.
     */
    private fun changeLayoutSize(
        rootLayoutWidth: Int,
        rootLayoutHeight: Int,
        contentLayoutWidth: Int,
        contentLayoutHeight: Int
    ) {
        var layoutParams: ViewGroup.LayoutParams =
            binding.rvContentLayout.layoutParams
        layoutParams.width = rootLayoutWidth
        layoutParams.height = rootLayoutHeight
        binding.rvContentLayout.layoutParams = layoutParams
        layoutParams =
            binding.llContentLayout.layoutParams
        layoutParams.width = contentLayoutWidth
        layoutParams.height = contentLayoutHeight
        binding.llContentLayout.layoutParams = layoutParams
    }

    /**
     * Converts using densityDpi/160, so at 480 dpi every dp value is multiplied by 3.
     */
    private fun dpToPx(dp: Float): Float {
        return context.resources.displayMetrics.densityDpi.toFloat() / 160.0f * dp
    }


    private fun intView() {
        FontCache.loadTypeface(R.raw.trade_gothic_lt_pro_bold)
        binding.tvNewPhotoTitle.typeface = tfTrade
        binding.tvNewPhotoContent.typeface = tfMon
        binding.tvSelectNewPhoto.typeface = tfMonBold
        binding.tvNewFeature.typeface = tfMonBold
        // The back key and outside touches no longer close it, so only a dismiss() call does, such
        // as the ones in the two button handlers.
        setCancelable(false)
        // If loading the animated icon fails, the error is printed and the rest of the setup still
        // runs.
        try {
            ImageLoader.getInstance()
                .displayImage(binding.newPhotoIcon, "file:///android_asset/new_photo_camera_gif.gif")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        binding.tvSelectNewPhoto.setOnClickListener() {
            onSelectAllClick(it)
        }
        binding.tvNoPrintNewPhoto.setOnClickListener() {
            onNoThanksClick(it)
        }
    }

    private fun setLayoutParam() {

        // Every size below is scaled by this ratio and then converted to pixels. The margin params
        // are changed in place without being assigned back.
        val widthRatio = ScreenUtils.getWidthDensityRatio()
        var params = binding.newPhotoIcon.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = dpToPx(12 * widthRatio).toInt()
        params = binding.tvNewPhotoTitle.layoutParams as ViewGroup.MarginLayoutParams

        params.topMargin = dpToPx(5 * widthRatio).toInt()
        params = binding.tvNewFeature.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = dpToPx(8 * widthRatio).toInt()
        params = binding.tvNewPhotoContent.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = dpToPx(8 * widthRatio).toInt()
        params = binding.divider.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = dpToPx(20 * widthRatio).toInt()
        params = binding.tvSelectNewPhoto.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = dpToPx(20 * widthRatio).toInt()
        params = binding.tvNoPrintNewPhoto.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = dpToPx(15 * widthRatio).toInt()
        binding.tvNewPhotoContent.setLineSpacing(dpToPx(4 * widthRatio), 1f)
        // Negative extra spacing pulls the title's lines closer together.
        binding.tvNewPhotoTitle.setLineSpacing(dpToPx(-7 * widthRatio), 1f)
        binding.tvSelectNewPhoto.getLayoutParams().height = dpToPx(38 * widthRatio).toInt()
        binding.newPhotoIcon.getLayoutParams().width = dpToPx(70 * widthRatio).toInt()
        binding.newPhotoIcon.getLayoutParams().height = dpToPx(84 * widthRatio).toInt()
        binding.tvNewPhotoContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * widthRatio)
        binding.tvNewPhotoTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35 * widthRatio)
        binding.tvNoPrintNewPhoto.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            12 * widthRatio.toFloat()
        )
        binding.tvSelectNewPhoto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * widthRatio)
    }


    private fun onNoThanksClick(view: View?) {
        EventTracker.trackNewPhotoEvent("no_thank_clicked")
        dismiss()
    }


    /**
     * The flags are set before callBack.select() runs, so the callback already sees them as true.
     */
    private fun onSelectAllClick(view: View?) {
        NewPhotoCheckUtils.hasClickedBannerButton = true
        NewPhotoCheckUtils.setHasClickedBanner(true)
        AnalyticsHolder.listener?.onEvent(StickerEvent())
        EventTracker.trackNewPhotoEvent("select_all_clicked")
        NewPhotoCheckUtils.isSelectMyNewPhoto = true
        NewPhotoCheckUtils.isSelectPhotoDefaultText = true
        callBack.select()
        dismiss()
    }

    /**
     * The binding must be inflated and set as content before the sizing and styling calls. The
     * layout sizing runs before setLayoutParam, which then adjusts individual children.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            DialogNewPhotoRemindBinding.inflate(LayoutInflater.from(context), null, false)
        setContentView(binding.root)
        AppState.getLocaleManager().applyLocale()
        adjustLayoutSize()
        intView()
        setLayoutParam()
    }

    /**
     * The analytics and tracking events fire on every call, after the dialog has been shown.
     */
    override fun show() {
        super<Dialog>.show()
        AnalyticsHolder.listener?.onEvent(BackgroundEvent())
        EventTracker.trackNewPhotoEvent("po_displayed")
    }

    /**
     * Both strings are formatted with the same free count, converted to text.
     */
    fun updateText() {
        val freeNum = NewPhotoABHelper.getFreeNum()
        binding.tvNewPhotoTitle.text =
            context.getString(R.string.TXT_YOU_RECENT_PHOTOS_COUNT, freeNum.toString())
        binding.tvNewPhotoContent.text =
            context.getString(R.string.TXT_SELECT_RECENT_PHOTOS_TIPS, freeNum.toString())
    }
}
