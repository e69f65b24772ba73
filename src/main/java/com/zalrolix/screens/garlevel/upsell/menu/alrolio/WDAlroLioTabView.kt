/*
 * Builds a tabbed text-style menu. Its tabs are a fixed text tab followed by optional font, size,
 * colour, align and retro tabs, and each tab is a ThumbnailHolder that pairs an icon with an
 * optional content sub-view. createInstance constructs the view, whose init builds menuItems and
 * records the content height in dp. createInstance then passes matching flags to the base class
 * through AlroLioTabSettings and registers the view as its own tab-change listener. Tab selections
 * go to the menu listener, the setters push the current caption state into the matching sub-views,
 * and onSizeChanged recomputes pixel heights for each orientation. A sentiment pre-header with its
 * own option list can be added later and refilled through setSentimentList.
 */
package com.zalrolix.screens.garlevel.upsell.menu.alrolio

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption
import com.zalrolix.screens.garlevel.upsell.menu.WDMenuTabView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment
import com.zalrolix.views.ColorPaletteView
import app.binding2.SentimentMenuBinding
import app.caption2.ThumbnailHolder
import app.display.ScreenUtils
import app.font2.FontConfig
import app.upsell.support.FirstTabClickListener
import app.upsell.support.ItemSelectedFunction
import app.upsell.support.RetroMenuListener
import app.upsell.support.SecondTabClickListener
import bralaro.SizeOption
import java.util.Locale

/**
 * Build this view through createInstance: the constructor alone fills menuItems but sets no tab
 * adapter and no tab-change listener.
 */
class WDAlroLioTabView(
    context: Context,
    colors: IntArray?,
    contentHeight: Int,
    captionChangeListener: CaptionChangeListener?,
    hasFontMenu: Boolean,
    hasSizeMenu: Boolean,
    hasColorMenu: Boolean,
    hasAlignMenu: Boolean,
    hasRetroMenu: Boolean,
    colorViewType: Int,
) : WDMenuTabView(context), WDMenuTabView.OnTabChangeListener {

    interface CaptionChangeListener
    interface MenuListener {
        fun onMenuSelected(tabIndex: Int)
    }

    /**
     * Tab configuration read by WDMenuTabView.loadTabsFromAdapter. Each optional menu fills one
     * slot of the tab count there, so the count equals the number of menu items.
     */
    class AlroLioTabSettings(
        @JvmField val tabView: WDAlroLioTabView,
        @JvmField val contentHeightDp: Int,
        hasFontMenu: Boolean,
        hasSizeMenu: Boolean,
        hasColorTab: Boolean,
        hasAlignMenu: Boolean,
        hasRetroMenu: Boolean,
    ) : WDMenuTabView.TabMenuAdapter {
        /**
         * Maps each menu flag onto the adapter's field names: font to hasPreHeader, size to
         * hasSizes, colour to hasFooter, align to extendedMenu and retro to hasSentiment. sizes is
         * always null and mode is always 1.
         */
        @JvmField val hasPreHeader: Boolean = hasFontMenu
        @JvmField val hasSizes: Boolean = hasSizeMenu
        @JvmField val sizes: IntArray? = null
        @JvmField val mode: Int = 1
        @JvmField val hasFooter: Boolean = hasColorTab
        @JvmField val extendedMenu: Boolean = hasAlignMenu
        @JvmField val hasSentiment: Boolean = hasRetroMenu
    }

    @JvmField var captionChangeListener: CaptionChangeListener? = null
    /**
     * Used for tab selection, and also passed, as it stands at that moment, to the sentiment tab's
     * click handlers.
     */
    private var menuListener: MenuListener? = null
    /**
     * 0 selects the WDTextColorMenuSubView colour list and 1 selects the ColorPaletteView; init
     * and onSizeChanged branch only on these two values.
     */
    var colorViewType: Int = 0

    /**
     * Holds the holders in fixed order: text, font, size, colour, align, retro, with disabled
     * menus left out. Index 1 is therefore the font holder only when hasFontMenu was set.
     */
    @JvmField var menuItems: ArrayList<ThumbnailHolder>? = null

    private lateinit var alignIcon: ImageView

    private var textColorView: WDTextColorMenuSubView? = null
    private var colorPaletteView: ColorPaletteView? = null
    private var retroMenuView: WDRetroMenuSubView? = null

    /**
     * Seeded from the resources configuration in init and replaced on each configuration change;
     * onSizeChanged reads its orientation.
     */
    private var configuration: Configuration? = null

    /**
     * The listener must be a WDAlroLioManager; any other MenuListener implementation throws
     * ClassCastException on this cast.
     */
    override fun onTabSelected(position: Int) {
        if (menuListener != null) {
            (menuListener as WDAlroLioManager?)?.onMenuSelected(position)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        configuration = newConfig
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)

        // configuration is set in init, so it is non-null here. In either orientation a zero
        // content height is kept. Palette-type colour menus size content to the palette's minimum
        // height.
        if (configuration!!.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // These values are pixels written into the base class's header and content fields,
            // unlike the dp values kept in init. For example, portrait with colorViewType 0 gives
            // 38 dp and 220 dp, each converted by ScreenUtils.dp2px.
            headerHeight = ScreenUtils.dp2px(H_HEADER.toFloat())
            if (contentHeight != 0) {
                // Any colorViewType other than 0 or 1 leaves contentHeight unchanged in portrait.
                if (this.colorViewType == 0) {
                    contentHeight = ScreenUtils.dp2px(H_CONTENT.toFloat())
                } else if (this.colorViewType == 1) {
                    contentHeight = ColorPaletteView.getMinHeight(
                        mContext,
                        ColorPaletteView.defaultPadding
                    )
                }
            }
        } else {
            headerHeight = ScreenUtils.dp2px(LANDSCAPE_H_HEADER.toFloat())
            if (contentHeight != 0 && this.colorViewType == 0) {
                contentHeight = ScreenUtils.dp2px(LANDSCAPE_H_CONTENT.toFloat())
            } else if (contentHeight != 0 && this.colorViewType == 1) {
                contentHeight = ColorPaletteView.getMinHeight(
                    mContext,
                    ColorPaletteView.defaultPadding
                )
            }
        }

        // Runs after both heights are assigned, so the layout pass uses the values just computed.
        layoutChildren()

    }

    /**
     * Reads the companion's contentHeight2, which is shared by every instance, so it returns the
     * dp value of the most recently constructed view, not this view's pixel contentHeight.
     */
    fun getMenuContentHeightInPixels(): Int {
        return ScreenUtils.dp2px(contentHeight2.toFloat())
    }

    /**
     * Uses the 38 dp portrait constant in either orientation, whereas onSizeChanged sets 28 dp in
     * landscape.
     */
    fun getMenuHeaderHeightInPixels(): Int {
        return ScreenUtils.dp2px(H_HEADER.toFloat())
    }

    /**
     * The pre-header counts as one header height once anything, such as the bar from
     * addSentimentTab, has been added to preHeaderLayout; its visibility is not checked.
     */
    fun getMenuPreHeaderInPixels(): Int {
        if (preHeaderLayout.childCount == 0) {
            return 0
        }
        return getMenuHeaderHeightInPixels()
    }

    /**
     * For example, portrait content of 220 dp, a 38 dp header and a sentiment bar give 220 + 2×38
     * + 38 dp, with each part converted to pixels separately.
     */
    override fun getMenuTotalHeightInPixels(): Int {
        return getMenuContentHeightInPixels() + getMenuHeaderHeightInPixels() * 2 + getMenuPreHeaderInPixels()
    }

    /**
     * alignIcon is initialised only when the view was built with hasAlignMenu, so this must only
     * be called on such a view. A null or unrecognised alignment shows the centre icon.
     */
    fun setAlignMenuText(align: MDBaseCaption.BaseCaptionAlign?) {
        if (align === MDBaseCaption.BaseCaptionAlign.LEFT) {
            alignIcon.setBackgroundResource(R.drawable.menu_icon_alignleft)
        } else if (align === MDBaseCaption.BaseCaptionAlign.CENTER) {
            alignIcon.setBackgroundResource(R.drawable.menu_icon_aligncenter)
        } else if (align === MDBaseCaption.BaseCaptionAlign.RIGHT) {
            alignIcon.setBackgroundResource(R.drawable.menu_icon_alignright)
        } else {
            alignIcon.setBackgroundResource(R.drawable.menu_icon_aligncenter)
        }
        // The icon is updated first. The first WDTextAlignMenuSubView among the holders then gets
        // the alignment, and nothing more happens when the align holder has a null container.
        try {
            if (menuItems == null || menuItems!!.size <= 0) return
            for (holder in menuItems!!) {
                val container = holder.container
                if (container is WDTextAlignMenuSubView) {
                    (container as WDTextAlignMenuSubView).setCurrentAlign(align)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * At most one of these two views exists, chosen by colorViewType in init. Both are null when
     * there is no colour tab or the content height is zero, and then this call does nothing.
     */
    fun setColorMenuColor(color: Int) {
        textColorView?.setSelected(color)
        colorPaletteView?.setColor(color);
    }

    fun setFontMenuFont(font: FontConfig?) {
        try {
            // The text holder always sits at index 0, so index 1 holds the font sub-view only with
            // hasFontMenu; otherwise the type check skips it. With a single holder the lookup
            // throws IndexOutOfBoundsException, which the catch prints.
            val container = menuItems!![1].container
            if (container is WDTextFontMenuSubView) {
                (container as WDTextFontMenuSubView).setCurrentFont(font)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setFontMenuFontList(fontItems: List<FontConfig?>?) {
        // A null or empty list returns before the menu is touched; otherwise the list is turned
        // into an array and sent through the same index-1 lookup as setFontMenuFont.
        if (fontItems == null || fontItems.size <= 0) return
        try {
            val container = menuItems!![1].container
            if (container is WDTextFontMenuSubView) {
                (container as WDTextFontMenuSubView).setFonts(fontItems.toTypedArray() as Array<FontConfig>?)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Set this before addSentimentTab, which captures the listener as it stands at that moment for
     * its tab click handlers.
     */
    fun setOnMenuListener(menuListener: MenuListener?) {
        this.menuListener = menuListener
    }

    /**
     * 设置RetroApplyAll的Checkbox的对应状态
     */
    fun setRetroApplyAllChecked(checked: Boolean) {
        // retroMenuView exists only with hasRetroMenu and a non-zero content height; otherwise
        // both retro setters do nothing.
        if (retroMenuView == null) return
        retroMenuView!!.setRetroApplyAllChecked(checked)
    }

    /**
     * 接口：添加Retro菜单的对应事件回调
     */
    fun setRetroMenuToggle(retroMenuListener: RetroMenuListener?) {
        if (retroMenuView == null) return
        retroMenuView!!.setRetroMenuListener(retroMenuListener)
    }

    fun setSizeMenuSize(size: MDBaseCaption.CaptionSize?) {
        try {
            // Uses the same first-match search as the align setter. With no size container nothing
            // changes, and an exception from the sub-view is printed rather than thrown.
            if (menuItems == null || menuItems!!.size <= 0) return
            for (holder in menuItems!!) {
                val container = holder.container
                if (container is WDTextSizeMenuSubView) {
                    (container as WDTextSizeMenuSubView).setCurrentSize(size)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows the pre-header, adds a two-tab bar (text and sentiment) to it, and adds a tagged
     * MDSentimentListView filled from the callback's items to sentimentContentLayout. Item picks
     * go to an ItemSelectedFunction built on the same callback. Each call adds another bar and
     * another list.
     */
    fun addSentimentTab(captionUpdateCallBack: DynamicTextEditFragment.TextEditCallback) {
        preHeaderLayout.visibility = View.VISIBLE
        val alroLioListener = menuListener

        val menuBinding = SentimentMenuBinding.inflate(LayoutInflater.from(mContext))

        menuBinding.tvText.apply {
            // For example, "HELLO WORLD" becomes "Hello world": the label is lowercased in the
            // default locale, then only its first character is uppercased.
            text = text.toString().lowercase(Locale.getDefault()).capitalize()
        }

        val tv1CallBack = FirstTabClickListener(menuBinding, headerLayout, contentLayout, sentimentContentLayout, captionUpdateCallBack, alroLioListener)
        menuBinding.tvText.setOnClickListener(tv1CallBack)

        val tv2CallBack =
            SecondTabClickListener(menuBinding, headerLayout, contentLayout, sentimentContentLayout, captionUpdateCallBack, alroLioListener)
        menuBinding.tvSentiment.setOnClickListener(tv2CallBack)

        // The text tab is clicked in code before the bar is attached, so FirstTabClickListener
        // runs once during setup with the layouts passed to it.
        menuBinding.tvText.performClick()

        preHeaderLayout.addView(menuBinding.root)

        val sentimentListView = MDSentimentListView(mContext)
        sentimentListView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val optionList = captionUpdateCallBack.items
        sentimentListView.setData(optionList)

        val selectCallback = ItemSelectedFunction(captionUpdateCallBack)
        sentimentListView.selectListener = MDSentimentListView.SelectListener(selectCallback)
        // setSentimentList finds the list by this tag, so the two strings must stay identical.
        sentimentListView.tag = "sentiment_layout_list"

        sentimentContentLayout.addView(sentimentListView)
    }

    /**
     * Refills the list later. An empty list hides the pre-header, and without an earlier
     * addSentimentTab the tagged list is not found, so only visibility and layout change.
     */
    fun setSentimentList(optionList: List<SizeOption>) {
        preHeaderLayout.visibility = if (optionList.isEmpty()) View.GONE else View.VISIBLE
        val sentimentListView =
            sentimentContentLayout.findViewWithTag<MDSentimentListView>("sentiment_layout_list")
        sentimentListView?.setData(optionList)

        // preHeaderHeight becomes one header height only while the bar is visible; hiding the bar
        // leaves preHeaderHeight at its previous value.
        if (preHeaderLayout.childCount > 0 && preHeaderLayout.visibility == View.VISIBLE) {
            preHeaderHeight = headerHeight
        }
        updateLayoutParams()
    }

    companion object {
        // Heights in dp
        private const val H_HEADER = 38
        private const val LANDSCAPE_H_HEADER = 28
        private const val H_CONTENT = 220
        private const val LANDSCAPE_H_CONTENT = 145

        /**
         * Shared by all instances and overwritten by each construction; it holds 0, H_CONTENT or
         * LANDSCAPE_H_CONTENT in dp.
         */
        private var contentHeight2: Int = 0
        @JvmField var headerHeight2: Int = 0

        @JvmStatic
        fun createInstance(
            context: Context,
            colors: IntArray?,
            contentHeight: Int,
            captionChangeListener: CaptionChangeListener?,
            hasFontMenu: Boolean,
            hasSizeMenu: Boolean,
            hasColorMenu: Boolean,
            hasAlignMenu: Boolean,
            hasRetroMenu: Boolean,
            colorViewType: Int,
        ): WDAlroLioTabView {
            // The view is built with the caller's height. For the palette type, only the adapter
            // settings get the palette's minimum height instead: a non-zero request becomes
            // ColorPaletteView.getMinHeight, while zero stays zero.
            var height = contentHeight
            val view = WDAlroLioTabView(
                context,
                colors,
                height,
                captionChangeListener,
                hasFontMenu,
                hasSizeMenu,
                hasColorMenu,
                hasAlignMenu,
                hasRetroMenu,
                colorViewType,
            )
            if (height != 0 && colorViewType == 1) {
                height = ColorPaletteView.getMinHeight(
                    context,
                    ColorPaletteView.defaultPadding
                )
            }
            // Must match the colour condition in init so the settings describe the same tabs as
            // menuItems. For example, a single colour with colorViewType 0 gives no colour tab.
            val hasColorTab = hasColorMenu && (colors != null && colors.size > 1 || colorViewType == 1)
            view.setMenuTabViewAdapter(
                AlroLioTabSettings(view, height, hasFontMenu, hasSizeMenu, hasColorTab, hasAlignMenu, hasRetroMenu)
            )

            // The view is its own OnTabChangeListener, so tab changes reach onTabSelected and from
            // there the menu listener.
            view.setOnTabChangeListener(view)

            return view

        }
    }

    init {

        this.captionChangeListener = captionChangeListener
        this.colorViewType = colorViewType
        // Only whether the constructor's contentHeight is zero matters here: a non-zero value is
        // replaced by the orientation's dp constant, so 500 in portrait becomes 220.
        contentHeight2 = contentHeight
        // Seeds configuration, which onSizeChanged later reads with !!.
        configuration = context.resources.configuration
        if (configuration!!.orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerHeight2 = H_HEADER
            if (contentHeight != 0) contentHeight2 = H_CONTENT
        } else {
            headerHeight2 = LANDSCAPE_H_HEADER
            if (contentHeight != 0) contentHeight2 = LANDSCAPE_H_CONTENT
        }
        // Holders are appended in a fixed order, skipping disabled menus. When contentHeight2 is
        // 0, each holder keeps only its icon and a null container.
        menuItems = ArrayList()

        // text menu
        var holder = ThumbnailHolder()
        var iv = ImageView(context)
        iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
        iv.setImageResource(R.drawable.menu_icon_text)
        holder.thumbnail = iv
        // The text tab is always present, always first, and never has content.
        holder.container = null
        menuItems!!.add(holder)


        // font menu
        if (hasFontMenu) {
            holder = ThumbnailHolder()
            if (contentHeight2 == 0) {
                holder.container = null
            } else {
                val menuView: WDBaseAlroLioSubView =
                    WDTextFontMenuSubView(context)
                menuView.setOnCaptionChangeListener(captionChangeListener)
                holder.container = menuView
            }
            iv = ImageView(context)
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
            iv.setImageResource(R.drawable.menu_icon_fontname)
            holder.thumbnail = iv
            menuItems!!.add(holder)
        }


        // size menu
        if (hasSizeMenu) {
            holder = ThumbnailHolder()
            if (contentHeight2 == 0) {
                holder.container = null
            } else {
                val menuView: WDBaseAlroLioSubView =
                    WDTextSizeMenuSubView(context)
                menuView.setOnCaptionChangeListener(captionChangeListener)
                holder.container = menuView
            }
            iv = ImageView(context)
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
            iv.setImageResource(R.drawable.menu_icon_fontsize)
            holder.thumbnail = iv
            menuItems!!.add(holder)
        }


        // color menu
        if (hasColorMenu && (colors != null && colors.size > 1 || colorViewType == 1)) {
            holder = ThumbnailHolder()
            if (contentHeight2 == 0) {
                holder.container = null
            } else {
                // Only 0 and 1 create a view. Another colorViewType still reaches this branch when
                // colors has more than one entry, and then the container is not assigned here.
                when (colorViewType) {
                    0 -> {
                        textColorView = WDTextColorMenuSubView(context, colors)
                        textColorView!!.setOnCaptionChangeListener(
                            captionChangeListener
                        )
                        holder.container = textColorView
                    }

                    1 -> {
                        val config = ColorPaletteView.ViewConfig()
                        config.rowGapOverride = ColorPaletteView.defaultPadding
                        colorPaletteView = ColorPaletteView(context, config)
                        colorPaletteView!!.setOnColorPaletteClickListener(ColorTabListener(this))
                        holder.container = colorPaletteView
                    }
                }
            }
            iv = ImageView(context)
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
            iv.setImageResource(R.drawable.menu_icon_paint_bucket)
            holder.thumbnail = iv
            menuItems!!.add(holder)
        }

        // align menu
        if (hasAlignMenu) {
            holder = ThumbnailHolder()
            if (contentHeight2 == 0) {
                holder.container = null
            } else {
                val menuView: WDBaseAlroLioSubView =
                    WDTextAlignMenuSubView(context)
                menuView.setOnCaptionChangeListener(captionChangeListener)
                holder.container = menuView
            }
            iv = ImageView(context)
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // No image is set here; setAlignMenuText later sets the icon as a background according
            // to the alignment.
            holder.thumbnail = iv
            alignIcon = iv
            menuItems!!.add(holder)
        }
        // retro menu
        if (hasRetroMenu) {
            holder = ThumbnailHolder()
            if (contentHeight2 == 0) {
                holder.container = null
            } else {
                // No caption-change listener is attached to the retro view; its listener comes
                // later through setRetroMenuToggle.
                retroMenuView = WDRetroMenuSubView(context)
                holder.container = retroMenuView
            }
            iv = ImageView(context)
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
            iv.setImageResource(R.drawable.menu_icon_retro_toggle)
            holder.thumbnail = iv
            menuItems!!.add(holder)
        }
    }

}
