/*
 * Adapter for choosing the cover background of the current book. Each bind rebuilds the cell: a
 * round button or image for the entry sits in a 60dp frame, and a 43dp container drawn on top
 * carries the highlight drawable when the entry matches the book's coverBackground. A tap writes
 * the entry's style, or null for the first entry, to the book and redraws pageView. If the choice
 * changed, the tap also rebinds every cell so the highlight moves.
 */
package com.zalrolix.calendar.workflow.pages.changelayout

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.colors.ColorUtils
import app.core3.AppState
import app.display.ScreenUtils
import app.dispatch2.EnumOrdinalCodec
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.view.CALPageView
import app.menu.model.BackgroundStyle
import app.menu.model.HexColor as CALBackgroundColor
import app.menu.model.PatternBackground as CALBackgroundPattern
import app.menu.model.PatternColor as CALBackgroundTheme
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCircleBgColorButton
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCircleButton
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCirclePatternButton
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCircleThemeButton

/**
 * Cover background picker. Position 0 is the "none" entry, matched against no background or plain white. Position n
 * shows listWDBackgroundBase[n - 1].
 */
class LayoutAdapter(
    private val activity: CALSelectCoverActivity,
    private val listWDBackgroundBase: List<BackgroundStyle>,
    val layoutView: CALSelectLayoutViewGroup,
    private val pageView: CALPageView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class LayoutViewHolder(itemView: FrameLayout) :
        RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        /**
         * An empty style list hides the none entry as well.
         */
        return if (listWDBackgroundBase.isEmpty()) 0 else listWDBackgroundBase.size + 1

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Read once per bind, and the click handler compares against this bind-time value; throws
        // if there is no current book.
        val setBookBg: BackgroundStyle? = BookManager.instance.currentBook!!.coverBackground
        var layoutData: BackgroundStyle? = null
        val frameSizePx = ScreenUtils.dipToPixels(AppState.getApplication(), 60f)
        val colorSize = ScreenUtils.dipToPixels(AppState.getApplication(), 43f);
        val layoutParamsFrame = FrameLayout.LayoutParams(frameSizePx, frameSizePx)
        val layoutParamsColor = FrameLayout.LayoutParams(colorSize, colorSize)
        layoutParamsFrame.gravity = Gravity.CENTER
        layoutParamsColor.gravity = Gravity.CENTER
        layoutParamsColor.leftMargin = 0
        val container = FrameLayout(activity)
        (holder.itemView as FrameLayout).removeAllViews()
        if (position == 0) {
            val imMatrix = ImageView(activity)
            val padding = ScreenUtils.dipToPixels(AppState.getApplication(), 13f)
            imMatrix.setPadding(padding, padding, padding, padding)
            imMatrix.setImageResource(com.zalrolix.fpuk.R.drawable.cal_theme_container_none)
            (holder.itemView as FrameLayout).addView(imMatrix, layoutParamsFrame)
            val color = ColorUtils.hexStringForColor(Color.WHITE)
            val wdBackground = CALBackgroundColor(color)
            // The highlight shows when the book has no background or when it equals a new
            // CALBackgroundColor.
            if (setBookBg == null || setBookBg == wdBackground) {
                container.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_theme_container)
            } else {
                container.setBackgroundColor(Color.TRANSPARENT)
            }
        } else {
            layoutData = listWDBackgroundBase[position - 1]
            val styleType = (layoutData as BackgroundStyle).styleType
            var itemIndex = -1
            // Ordinals 0, 1 and 2 map to 1, 2 and 3. styleType 0 and ordinals above 2 leave
            // itemIndex at -1, which falls through to the theme button just as 3 does.
            if (styleType != 0) {
                itemIndex = when (EnumOrdinalCodec.ordinal(
                    styleType
                )) {
                    0 -> 1
                    1 -> 2
                    2 -> 3
                    else -> -1
                }
            }
            val colorButton: CALCircleButton
            // Each branch casts the style to the class its button expects, and a style of any
            // other class throws ClassCastException.
            if (itemIndex == 1) colorButton = CALCircleBgColorButton(
                activity,
                layoutData as CALBackgroundColor
            ) else if (itemIndex == 2) colorButton = CALCirclePatternButton(
                activity,
                layoutData as CALBackgroundPattern
            ) else colorButton = CALCircleThemeButton(activity, layoutData as CALBackgroundTheme)
            // The button is not clickable, so taps reach the cell's own listener.
            colorButton.isClickable = false
            // Compared with equals against the style the button holds.
            if (setBookBg == colorButton.wdBackground) {
                container.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_theme_container)
            } else {
                container.setBackgroundColor(Color.TRANSPARENT)
            }
            (holder.itemView as FrameLayout).addView(colorButton, layoutParamsFrame)
        }

        (holder.itemView as FrameLayout).addView(container, layoutParamsColor)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Every cell except the last gets an end margin of (pageWidth minus 4.5 frame widths) / 4.
        // Example: a pageWidth of 1080px with 60dp at 180px gives (1080 - 810) / 4 = 67 after
        // truncation. A page narrower than 4.5 frames gives a negative margin.
        if (position != listWDBackgroundBase.size) {
            layoutParams.marginEnd = ((pageView.pageWidth - 4.5f * ScreenUtils.dipToPixels(
                AppState.getApplication(), 60f
            )) / 4).toInt()
        }
        (holder.itemView as FrameLayout).layoutParams = layoutParams

        // layoutData is null for position 0, so tapping the none entry clears the cover
        // background.
        holder.itemView.setOnClickListener {
            val color = ColorUtils.hexStringForColor(Color.WHITE)
            // The list is redrawn when the selection changes, so the highlight moves to the
            // tapped entry.
            if (setBookBg != layoutData) {
                val bgStyle =
                    layoutView.findViewById<View>(com.zalrolix.fpuk.R.id.cal_bg_style)
                bgStyle.invalidate()
                // The rebind runs on a later layout pass, after coverBackground is assigned below,
                // so the cells read the new value.
                this.notifyDataSetChanged()
            }

            BookManager.instance.currentBook!!.coverBackground = layoutData

            // Redraws the page so it shows the new cover.
            pageView.invalidate()

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Each cell starts as an empty FrameLayout, and onBindViewHolder builds its contents.
        return LayoutViewHolder(FrameLayout(parent.context))

    }
}
