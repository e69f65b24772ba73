/*
 * Shows a banner offering to select recent photos, with a before-click layout or an after-click
 * layout chosen by NewPhotoCheckUtils.showHasSelectBanner(). Sizes and margins come from a 1193 by
 * 580 design that is scaled to the screen width. The constructor runs initView, which inflates the
 * binding, sets fonts and click handlers, then applies sizes and fills the text through
 * updateView. Tapping the select button notifies callBack, sets the click flags and redraws.
 * Tapping close hides the banner and stores the close flag.
 */
package com.zalrolix.fplib.workflow.selectphoto.newphoto

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zalrolix.fpuk.R
import app.display.ScreenUtils
import app.photo.view.ViewNewPhotoRemindBinding
import app.toggle.EventTracker

class NewPhotoRemindView : FrameLayout, View.OnClickListener {


    /**
     * These are the design size of the banner. Only HEIGHT is turned into pixels, using scale,
     * which comes from the 1193 width.
     */
    val WIDTH = 1193f;
    val HEIGHT = 580f;

    /**
     * These are the left, top, right and bottom margins of the content area in design units, for
     * the unselected and selected backgrounds. updateContentLayoutParams reads indexes 0 to 3 in
     * that order.
     */
    val list = mutableListOf(47, 72, 57, 36)
    val listSelected = mutableListOf(43, 88, 45, 49)

    /**
     * This is the design-to-screen factor. On a 1080-pixel-wide screen it is about 0.905, so the
     * 580 height becomes 525 pixels and a margin of 47 becomes 42. Property initializers run after
     * the super constructor, so context is already set here.
     */
    val scale = ScreenUtils.getScreenWidth(context) / 1193f;

    private lateinit var binding: ViewNewPhotoRemindBinding

    var callBack: CallBack? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView()
    }

    private fun updateAllViewLayoutParams() {
        val params = binding.rootLayout.layoutParams
        params.height = (scale * HEIGHT).toInt()
        val paramsCount = binding.tvNewPhotoCount.layoutParams as LinearLayout.LayoutParams
        val paramsTips = binding.tvTips.layoutParams as LinearLayout.LayoutParams

        val paramsTip = binding.tvSelectAllPhoto.layoutParams as LinearLayout.LayoutParams
        paramsTip.topMargin = ScreenUtils.getAdaptiveSize(context, 12f)

        paramsCount.topMargin = ScreenUtils.getAdaptiveSize(context, 6f)
        paramsTips.topMargin = ScreenUtils.getAdaptiveSize(context, 3f)
    }

    /**
     * Each design-unit margin is scaled and then truncated toward zero, so the list must hold at
     * least four entries.
     */
    private fun updateContentLayoutParams(list: MutableList<Int>) {
        val params = binding.rlContent.layoutParams as RelativeLayout.LayoutParams

        params.leftMargin = (list[0] * scale).toInt();
        params.topMargin = (list[1] * scale).toInt();
        params.rightMargin = (list[2] * scale).toInt();
        params.bottomMargin = (list[3] * scale).toInt();

    }

    fun initView() {
        // Inflating attaches the banner layout to this view. It must come before every other step,
        // because they all read binding.
        binding = ViewNewPhotoRemindBinding.inflate(LayoutInflater.from(context), this, true)
        binding.tvSelectAllPhoto.setOnClickListener(this)
        val type = Typeface.createFromAsset(context.assets, "fonts/TradeGothicLTBold.ttf")
        binding.tvNewPhotoCount.typeface = type;
        binding.tvNewPhotoSelected.typeface = type;
        val selectAllPhotoType = Typeface.createFromAsset(context.assets, "fonts/Montserrat-Bold.ttf")
        binding.tvSelectAllPhoto.typeface = selectAllPhotoType;
        val tipsType = Typeface.createFromAsset(context.assets, "fonts/Montserrat-SemiBold.otf")
        binding.tvTips.typeface = tipsType;

        // Closing hides the whole banner rather than only its content, and stores the close flag
        // through NewPhotoCheckUtils.
        binding.ivClose.setOnClickListener {
            visibility = View.GONE;
            NewPhotoCheckUtils.setHasClickedBannerClose(true)
        };
        updateAllViewLayoutParams()
        updateView()

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvSelectAllPhoto -> {
                // The flags are set before updateView runs, so updateView reads their new values
                // when it chooses which layout to show.
                NewPhotoCheckUtils.hasClickedBannerButton = true
                updateSelectButton(true)
                updateView()
            }
        }
    }

    /**
     * When no callback is set, the selection is not passed on, but the banner flag and the
     * tracking event are still recorded.
     */
    fun updateSelectButton(select: Boolean) {
        callBack?.selectAll(select)
        NewPhotoCheckUtils.setHasClickedBanner(true)
        EventTracker.trackNewPhotoEvent("banner_select_clicked")
    }

    fun updateView() {
        val freeNum = NewPhotoABHelper.getFreeNum()
        // In the selected state, this swaps in the selected background and margins and shows the
        // after-click row with the free count.
        if (NewPhotoCheckUtils.showHasSelectBanner()) {
            binding.rootLayout.setBackgroundResource(R.drawable.new_photo_remind_banner_bg_selected)
            updateContentLayoutParams(listSelected)
            binding.llBeforeClick.visibility = View.GONE
            binding.llAfterClick.visibility = View.VISIBLE
            binding.tvNewPhotoSelected.text =
                context.getString(R.string.TXT_YOU_RECENT_PHOTO_BANNER_SELECTED_TIPS, "$freeNum")

        } else {
            binding.rootLayout.setBackgroundResource(R.drawable.new_photo_remind_banner_bg)
            updateContentLayoutParams(list)
            binding.llBeforeClick.visibility = View.VISIBLE
            binding.llAfterClick.visibility = View.GONE
            val maxFreeNum = NewPhotoABHelper.getMaxFreeNum()
            // The wording depends on whether the free count is below the maximum. With a maximum
            // of 10 and 3 free, the remaining-count string is used; with 10 free of 10, the plain
            // count string is used.
            if (maxFreeNum > freeNum) {
                binding.tvNewPhotoCount.text = context.getString(
                    R.string.TXT_YOU_RECENT_REMAINING_BANNER_COUNT,
                    freeNum.toString(),
                )
            } else {
                binding.tvNewPhotoCount.text =
                    context.getString(
                        R.string.TXT_YOU_RECENT_PHOTOS_BANNER_COUNT,
                        freeNum.toString(),
                    )
            }

            binding.tvTips.text =
                context.getString(R.string.TXT_SELECT_RECENT_PHOTOS_BANNER_TIPS, "$freeNum")
        }

    }

    interface CallBack {
        fun selectAll(select: Boolean)

    }

}
