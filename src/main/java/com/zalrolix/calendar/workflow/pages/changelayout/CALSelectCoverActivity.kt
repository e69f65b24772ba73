/*
 * Lets the user pick a layout for a calendar's front or back cover and hands the choice back to
 * the caller as an activity result. initData filters the template layouts by foil mode and year,
 * builds a preview page for each remaining template in pageCache, scores each template by how the
 * photo faces fall against raster areas or photo slots, and sorts the list with those scores
 * before creating CoverAdapter. CoverAdapter draws each cached page inside a cover card, with an
 * optional badge and a row of linked themes. Its click handler writes the chosen page into the
 * book, syncs the layout, updates the back cover through applySelectedTemplate and finishes. The
 * front cover also gets a category strip that SharedItems fills through updateCategories.
 */
package com.zalrolix.calendar.workflow.pages.changelayout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase
import com.zalrolix.calendar.mode.CALPBCart
import com.zalrolix.calendar.mode.CALPage
import com.zalrolix.calendar.mode.CALPhoto
import com.zalrolix.calendar.mode.LayoutTemplateManager
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.mode.TemplateLayout
import com.zalrolix.calendar.view.CALPageView
import com.zalrolix.calendar.workflow.pages.designphotobook.UndoRedoManager
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.ArrangePageAdapter
import com.zalrolix.fpuk.R
import com.zalrolix.valrebex.ValreBexArrangePageAdapter

import app.core3.AppState
import app.media.AnalyticsTracker
import app.media.DimensionsRepository
import app.config.PreferencesManager
import app.config.ViewUtils
import app.display.ScreenUtils
import app.imageedit.PhotoEditHelper2
import app.imageloading2.ImageLoader
import app.colors.BitmapUtils
import app.log.AnalyticsEvents
import app.log.Logger
import app.math.DecimalUtils
import app.menu.model.BackgroundStyle
import app.resources.CurrencyFormatter
import app.badge.BadgeManager
import app.badge.HeaderCache
import app.badge.SharedItems
import app.calendar.CalendarTheme
import app.calendar.CalendarConfig

import java.util.Calendar
import java.util.Collections
import java.util.HashSet

/**
 * Selects the layout of the front or back cover.
 */
class CALSelectCoverActivity : CALSelectLayoutActivity() {
    /**
     * The current book, read in initData; when it is null initData returns early, leaving layouts,
     * pageCache, templateList and the adapter unset.
     */
    var book: IxriTra? = null
    /**
     * Starts at the current date; when the book has a start date, its year is replaced and it is
     * moved forward by the book's page count in months.
     */
    var calendar: Calendar? = null
    /**
     * The year that isAllowedForYear matches template years against: the book's start year when it
     * has one, otherwise the current calendar year.
     */
    var currentYear = 0

    /**
     * Backing list for CoverAdapter: getCount and getView index into it, so it holds the sorted
     * layouts in the order the grid shows them.
     */
    val templateList = ArrayList<TemplateLayout>()
    /**
     * Maps a template identifier to the preview page built for it in initData. getView
     * dereferences the page for each listed template, and the click shortcut swaps one into the
     * book, so every entry in templateList needs a page here before the grid is drawn.
     */
    val pageCache = HashMap<String, CALPage>()

    /**
     * When the screen is opened to change an existing layout, the grid moves to the entry whose
     * identifier matches the current page's template, compared without case. When nothing matches,
     * position stays -1 and the grid is not moved.
     */
    public override fun initUI() {
        super.initUI()
        if (fromChangeLayout) {
            // scroll to currently selected layout
            val currentPage = currentPage
            var position = -1

            if (currentPage != null) {
                val template = currentPage.getTemplate()
                if (template != null && layouts != null && layouts.size > 0) {
                    for (i in 0 until layouts.size) {
                        val layout = layouts[i]
                        if (template.identifier.equals(layout.identifier, ignoreCase = true)) {
                            position = i
                            break
                        }
                    }
                }
            }

            if (position >= 0) {
                gridView.setSelection(position)
            }
        }
    }

    /**
     * Resets the current page's layout, fills layouts with the templates allowed for this cover,
     * builds and scores a preview page per template, sorts by score, and then creates the adapter
     * and the category strip.
     */
    public override fun initData() {

        // The current page's layout slots are cleared and a layout is reapplied through
        // PageLayoutChanger, using the page's number in the current book and templateListMode.
        // This happens before any preview page is built from it.
        if (currentPage != null) {
            currentPage!!.clearLayoutSlots()

            currentPage!!.setIxriTra(BookManager.instance.currentBook)

            val ptManager = PageLayoutChanger.instance()
            ptManager.applyLayoutWithFilter(currentPage, currentPage!!
                .ixriTra.getPageNumber(currentPage), false, templateListMode)
        }

        book = BookManager.instance.currentBook
        val year: Int
        if (book == null) {
            return
        }

        calendar = Calendar.getInstance()
        currentYear = calendar!![Calendar.YEAR]

        // if the book has a start date, use its year
        val startTime = book!!.startDate
        // With a start date, currentYear becomes the start year, so templates are filtered by the
        // year the calendar begins rather than the year it is edited in.
        if (startTime != null) {
            year = startTime.year
            currentYear = year
            calendar!![Calendar.YEAR] = year
            // Only the calendar object moves forward, by pageCount months; currentYear keeps the
            // start year.
            calendar!!.add(Calendar.MONTH, book!!.pageCount)
            calendar!![Calendar.YEAR]
        }

        // Three filters apply: after a foil alert only non-foil layouts are listed, with
        // onlyShowFoilCover only foil layouts, and otherwise all of them. Within the chosen
        // filter, the current page's own template, matched by exact identifier, skips the year
        // check, while every other layout must pass isAllowedForYear.
        if (fromFoilAlert) {
            val layouts = PageLayoutChanger.instance().layouts
            for (layout in layouts) {
                if (!layout.hasFoil()) {
                    if (this.layouts == null) {
                        this.layouts = ArrayList()
                    }
                    if (layout.identifier == currentPage!!.templateName) {
                        this.layouts.add(layout)
                    } else {
                        if (isAllowedForYear(layout)) this.layouts.add(layout)
                    }
                }
            }
        } else if (onlyShowFoilCover) {
            val layouts = PageLayoutChanger.instance().layouts
            if (this.layouts == null) {
                this.layouts = ArrayList()
            }
            for (layout in layouts) {
                if (layout.hasFoil()) {
                    if (layout.identifier == currentPage!!.templateName) this.layouts.add(
                        layout
                    ) else {
                        if (isAllowedForYear(layout)) this.layouts.add(layout)
                    }
                }
            }
        } else {
            val layouts = PageLayoutChanger.instance().layouts
            if (this.layouts == null) {
                this.layouts = ArrayList()
            }
            if (layouts != null) {
                for (layout in layouts) {
                    if (layout.identifier == currentPage!!.templateName
                    ) this.layouts.add(layout) else {
                        if (isAllowedForYear(layout)) this.layouts.add(layout)
                    }
                }
            }
        }
        Logger.i("CALSelectCoverActivity", "mTemplates size " + layouts.size)


        // parentActivity must point at this activity before CoverAdapter is built, because its
        // init reads the window manager through it and getView creates every view with it.
        parentActivity = this

        // Sort cover layouts by how faces overlap them:
        // 1. generate a cal page for each valid template and check whether it overlaps the photo's faces.
        // 2. if it overlaps, calculate the overlap area rate.

        //calc faceRect if necessary.

        run {

            // Cleared first, so a repeated initData does not keep pages for templates that are no
            // longer listed.
            if (!pageCache.isEmpty()) {
                pageCache.clear()
            }

            //loading cal page structure for each template
            val templateWeightMap = HashMap<String, Float>()
            // Each template goes through the same steps. A page is built from the current page and
            // photo and stored in pageCache. Each photo is fitted and its face rectangles
            // collected per slot. Templates other than the current one have their content moved
            // away from faces. Finally the template is scored into templateWeightMap.
            for (i in layouts.indices) {
                val tl = layouts[i]
                val tempId = tl!!.identifier

                val ptManager = PageLayoutChanger.instance()
                val newPage = PageLayoutChanger.createLayoutPage(tempId, currentPage, photo)
                val list = tl.bgColorBlacklist
                // hasBleedFlag is true exactly when the template has a non-empty background color
                // blacklist.
                if (list != null && list.size > 0) {
                    newPage.hasBleedFlag = true
                } else {
                    newPage.hasBleedFlag = false
                }

                pageCache[tempId] = newPage

                // Raster areas for the new page's layout mode. They feed avoidFaceOverlap and the
                // scoring below; a null or empty result sends scoring to calcFaceOverlapWeight.
                val rasterAreas = newPage.getTemplate()!!.getRasterAreas(newPage.layoutMode)

                // Maps a slot name to face rectangles scaled into the page. A slot is added only
                // when at least one rectangle was found, so an empty map means no photo has a
                // face.
                val photoFaceRectMap = HashMap<String, ArrayList<RectF>>()

                //re-position photo in LayoutSlot
                for (photoItem in newPage.photos) {
                    // When the photo's source item is found, the photo is positioned at the face
                    // center and its face data is copied, so the edit helper below lays it out
                    // around the faces.
                    val info = photoItem.findItem()
                    if (null != info) {
                        photoItem.position = PointF(info.faceCenterX.toFloat(), info.faceCenterY.toFloat())
                        photoItem.faces = info.faces
                        photoItem.face = info.face
                    }

                    //get PhotoEditHelper
                    var photoEditHelper: CALPhotoEditHelperBase? = photoItem.editState
                    if (photoEditHelper == null) {
                        val mCoverSlotsScale = newPage.layoutScale
                        val mCoverSlotsUnit = ScreenUtils.dipToPixels( AppState.getApplication()
                            , 400f).toFloat()
                        val calPageHeight = mCoverSlotsUnit * mCoverSlotsScale

                        val photoSlot = newPage.getPhotoSlot(photoItem.slot)
                        if (photoSlot == null) {
                            Logger.e("Better sort", "initPhotoEditHelperForCalcFaceRects--->photoSlot==null")
                        } else {
                            // Example: with a 400 dp unit of 1200 px and layoutScale 0.75, the
                            // page is 1200 by 900 px. A slot at x 0.1, y 0.2, width 0.5 and height
                            // 0.4 then becomes 600 by 360 px, with margins of 120 and 180.
                            val layoutParams = FrameLayout.LayoutParams(
                                DecimalUtils.mathRound2Int(photoSlot.width * mCoverSlotsUnit),
                                DecimalUtils.mathRound2Int(photoSlot.height * calPageHeight))
                            layoutParams.leftMargin = DecimalUtils.mathRound2Int(photoSlot.x * mCoverSlotsUnit)
                            layoutParams.topMargin = DecimalUtils.mathRound2Int(photoSlot.y * calPageHeight)

                            val itemInfo = photoItem.findItem()
                            if (itemInfo != null) {
                                val editHelper = PhotoEditHelper2()
                                editHelper.page = newPage
                                editHelper.sourceSize = SizeF(layoutParams.width.toFloat(), layoutParams.height.toFloat())
                                editHelper.viewRect = newPage.calcPhotoRect(photoItem.slot,
                                    SizeF(mCoverSlotsUnit, calPageHeight), false)
                                editHelper.displaySize = SizeF(layoutParams.width.toFloat(), layoutParams.height.toFloat())

                                editHelper.setBitmapInfo(CALPhotoEditHelperBase.SizeSpec(itemInfo.itemId, itemInfo.imageWidth, itemInfo.imageHeight))
                                editHelper.tag = itemInfo.preview
                                editHelper.canvasSize = SizeF(itemInfo.imageWidth.toFloat(), itemInfo.imageHeight.toFloat())
                                // The photo's image meta is applied and fitted to the frame. The
                                // helper is then stored as the photo's edit state, so later passes
                                // reuse it instead of building another.
                                editHelper.applyMeta(photoItem.imageMeta)
                                editHelper.adjustMetaToFrame()
                                photoItem.setImageMeta(photoItem.imageMeta)
                                photoItem.editState = editHelper
                                photoEditHelper = editHelper
                            }
                        }
                        // With no slot or no found source item, no helper exists and the photo is
                        // skipped: it is not laid out and adds no face rectangles.
                        if (photoEditHelper == null) {
                            Logger.d("Better sort", "initAllPagesWithSortLogic--->photoEditHelper = null! template id = $tempId")
                            continue
                        }
                    }

                    // The photo is laid out before its face rectangles are read. Each rectangle is
                    // then scaled into the page for that photo's slot with scaleRectToSlot.
                    photoEditHelper.layoutPhoto(photoItem)
                    // re-calc faceRect
                    val srcFaceRect = photoEditHelper.faceRects
                    val scaledRectsInPage = ArrayList<RectF>()
                    if (srcFaceRect != null) {
                        for (srcRect in srcFaceRect) {
                            // srcRect is cast to RectF, so faceRects must hold RectF values.
                            val rect = newPage.scaleRectToSlot(srcRect as RectF, newPage, photoItem.slot)
                            scaledRectsInPage.add(rect)
                        }
                    }
                    if (scaledRectsInPage != null && scaledRectsInPage.size > 0) {
                        photoFaceRectMap[photoItem.slot] = scaledRectsInPage
                    }
                }

                // avoid face overlap
                if (!currentPage!!.getTemplate()!!.getIdentifier().equals(tempId, ignoreCase = true)) {
                    newPage.avoidFaceOverlap(newPage, photoFaceRectMap, rasterAreas,null)
                }

                // Possible scores: 300 for a photo-free template with text slots and 0 when no
                // face was found. A raster hit scores its summed overlap plus 200, or plus 100 in
                // mask mode. A slot-based result from calcFaceOverlapWeight scores its value plus
                // 100 when it is above 0.
                var weight = 0f
                var hasTextWeight = false

                // a layout without photos gets a fixed weight if it has a text slot
                val layout = newPage.getTemplate()
                // Supported modes are checked in order. The first mode with a non-empty text slot
                // list gives the fixed 300, and a mode whose text slot list is null ends the
                // search.
                if (layout != null && layout.hasNoPhotos()) {
                    var hasTextSlot = false
                    val supportModes = layout.supportedModes
                    if (supportModes != null) {
                        for (mode in supportModes) {
                            val textSlots = layout.getTextSlots(mode)
                            if (textSlots != null) {
                                if (textSlots.size > 0) {
                                    hasTextSlot = true
                                    hasTextWeight = true
                                    break
                                }

                            } else {
                                break
                            }
                        }
                    }
                    if (hasTextSlot) {
                        weight = 300f
                    }
                }

                // hasTextWeight keeps the fixed text score from being replaced by a face-based
                // one.
                if (!hasTextWeight) {
                    if (photoFaceRectMap.size <= 0) { // photo has no face.
                        weight = 0f
                    } else {
                        val book = BookManager.instance.currentBook!!
                        val dimensionVersion = book.dimensionVersion
                        val dimensionsRepository = DimensionsRepository.getInstance()
                        val displayScale = DimensionsRepository.getDisplayScale()
                        val displaySize = ScreenUtils.dipToPixels(AppState.getApplication(), 400f).toFloat()

                        // Without raster areas, the score comes from how far faces reach outside
                        // their own photo slots.
                        if (rasterAreas == null || rasterAreas.size == 0) {
                            weight = calcFaceOverlapWeight(newPage, photoFaceRectMap)
                            if (weight > 0) {
                                weight += 100f
                            }
                        } else {
                            // Raster areas are measured with the 400 dp unit as width and that
                            // unit times the display scale from DimensionsRepository as height.
                            val mCoverSlotsScale = displayScale
                            val mCoverSlotsUnit = displaySize
                            val calPageHeight = mCoverSlotsUnit * mCoverSlotsScale

                            val allFaceRects = ArrayList<RectF>()
                            for ((_, faceRects) in photoFaceRectMap) {
                                allFaceRects.addAll(faceRects)
                            }

                            weight = 0f
                            // Every face is tested against every raster area. A face wholly inside
                            // an area adds 1; a partial overlap adds the covered share of the
                            // face. Example: a 100 by 100 px face with 40 by 100 px inside an area
                            // adds 0.4, so a page not in mask mode scores 200.4.
                            for (rrect in rasterAreas) {
                                val slotLeft = rrect.x * mCoverSlotsUnit
                                val slotTop = rrect.y * calPageHeight
                                val slotRight = (rrect.x + rrect.width) * mCoverSlotsUnit
                                val slotBottom = (rrect.y + rrect.height) * calPageHeight
                                val rasterRect = RectF(slotLeft, slotTop, slotRight, slotBottom)
                                for (faceRect in allFaceRects) {
                                    val faceRectCopy = RectF(faceRect.left
                                        , faceRect.top, faceRect.right
                                        , faceRect.bottom)
                                    // intersect runs on a copy because RectF.intersect overwrites
                                    // the rectangle it is called on. intersectRects then gives the
                                    // overlap without changing faceRect.
                                    if (faceRectCopy.intersect(rasterRect)) {
                                        val intersectRect = intersectRects(faceRect, rasterRect)
                                        val intersectArea = intersectRect.width() * intersectRect.height()
                                        Logger.d("Better sort", "3 checkHitAreaBetweenRastFace--->   template id = "
                                            + newPage.getTemplate()!!.getIdentifier() + ", intersectArea = " + intersectArea)

                                        // RectF equality compares the four coordinates, so this
                                        // holds only when the face lies entirely inside the raster
                                        // area.
                                        if (faceRect == intersectRect) {
                                            weight += 1f
                                        } else {
                                            weight += intersectArea / (faceRect.width() * faceRect.height())
                                        }
                                    }
                                }
                            }
                            if (weight > 0) {
                                if (!newPage.isMaskMode) weight += 200f
                                else weight += 100f
                            } else {
                                // No face touches a raster area, so scoring falls back to the
                                // slot-based check with the same 100 bonus.
                                weight = calcFaceOverlapWeight(newPage, photoFaceRectMap)
                                if (weight > 0) {
                                    weight += 100f
                                }
                            }

                            Logger.d("Better sort", "checkHitAreaBetweenRastFace--->template id = "
                                + newPage.getTemplate()!!.getIdentifier() + ", weight = " + weight)
                        }
                    }
                }

                // Every template gets an entry, including 0, so the comparator finds a weight for
                // each listed identifier.
                templateWeightMap[tempId] = weight
            }

            // layouts is reordered in place by LayoutScoreComparator using the scores, and
            // templateList below takes this order.
            Collections.sort(layouts, LayoutScoreComparator(templateWeightMap))
            for (tl in layouts) {
                Logger.d("Better sort", "sortCoverOrders--->checkHitAreaBetweenRastFace, "
                    + "template id = " + tl.identifier + ", weight = "
                    + templateWeightMap[tl.identifier])
            }
        }

        templateList.addAll(layouts)

        // The adapter is created only after templateList and pageCache are filled, because its
        // getCount and getView read both.
        layoutAdapter = CoverAdapter(parentActivity)

        // show template categories for the front cover
        if (currentPage != null && currentPage!!.isFrontCover) {
            categoryView.visibility = View.VISIBLE
            categoryView.categoryCallBack = CoverCategoryCallback()
            updateCategories(SharedItems.items.value!!)
            SharedItems.items.observe(this, Observer { themes ->
                updateCategories(themes)
            })
        } else {
            categoryView.visibility = View.GONE
        }
    }

    /**
     * Any page index other than DEFAULT_PAGE_INDEX is titled as the back cover; index 0 is titled
     * as the front cover.
     */
    override fun onLayoutReady() {
        if (this.pageIndex != DEFAULT_PAGE_INDEX) {
            setTitle(R.string.cal_TXT_SELECT_BACKCOVER)
        } else {
            setTitle(R.string.cal_TXT_SELECT_COVER)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * invalidateOptionsMenu rebuilds the options menu each time the screen returns to the front.
     */
    public override fun onResume() {
        super.onResume()
        invalidateOptionsMenu()

        AnalyticsTracker.sendTaplyticsView(this, "DesignBook-SelectCover")
    }


    public override fun onStart() {
        super.onStart()
        AnalyticsEvents.sendAmplitudeEvent("Calendars.SelectCoverLayoutPage.View")
    }

    public override fun onStop() {
        super.onStop()
    }


    /**
     * The layout must be non-null. A layout with no year list, or an empty one, is allowed in
     * every year. Otherwise it is allowed only if some entry is a positive year equal to
     * currentYear, and null entries are skipped. Example: a list of two years that both differ
     * from currentYear disables the layout; adding currentYear to the list enables it.
     */
    fun isAllowedForYear(layout: TemplateLayout?): Boolean {
        var disabled = false

        val years = layout!!.years
        if (years != null && years.size > 0) {
            disabled = true
            for (j in 0 until years.size) {
                val templateYear = years[j] as Int?
                if (templateYear != null && templateYear > 0 && templateYear == currentYear) {
                    disabled = false
                }
            }
        }
        return !disabled
    }

    fun applySelectedTemplate(template: TemplateLayout?) {
        // Only a front cover change touches the back cover. A linked back cover template is
        // applied to it. Otherwise a back cover using a rear template has its layout reset.
        if (template != null && currentPage.isFrontCover) {
            val page = BookManager.instance.currentBook!!.getBackCover()
            if (template.hasRearCoverTemplate()) {
                // The rear template is looked up by rearCoverTemplateId in LayoutTemplateManager.
                // When no rear template is linked, only a back cover with layout type 2 is reset.
                page.setTemplate(LayoutTemplateManager.getInstance().findTemplate(template.rearCoverTemplateId))
            } else if (page.getTemplate() != null && page.getTemplate()!!.layoutType == 2) {
                page.resetLayout()
            }
        }
    }


    /**
     * A successful return from a child screen opened with request code 1006 or 1007 ends this
     * screen too. The front cover's template is synced and pushed to the back cover, and the
     * child's data is passed up with the jump and foil flags added. data must be non-null when
     * either flag is set; other codes and results leave the screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if ((requestCode == 1007 || requestCode == 1006)
            && resultCode == Activity.RESULT_OK
        ) {
            if (jumpToEditPage) data!!.putExtra("jumptoeditpage", true)
            if (fromFoilAlert) data!!.putExtra("isJumpFromFoilAlert", true)
            val frontPage = BookManager.instance.currentBook!!.getFrontCover()
            val template = frontPage.getTemplate()
            syncPageLayout(frontPage, template)
            applySelectedTemplate(template)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * With a backup to restore, recordChange(0) goes to UndoRedoManager and the result carries
     * undo_from_merge_page; an exception there is printed and back handling continues. Otherwise a
     * pending jump to the edit page is dropped and isCancelSelectLayout is saved as true.
     * super.onBackPressed runs in every case.
     */
    override fun onBackPressed() {
        if (needRestoreBackup) {
            try {
                UndoRedoManager.recordChange(0)
                val intent = Intent()
                intent.putExtra("undo_from_merge_page", true)
                setResult(Activity.RESULT_OK, intent)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else if (jumpToEditPage) {
            // return to design ixritra page
            jumpToEditPage = false
            PreferencesManager.instance().preferences.putBoolean2("isCancelSelectLayout", true)
        }
        super.onBackPressed()
    }

    /**
     * Scores how far faces spill out of their own photo slots. A face wholly inside its slot adds
     * 0, a face that only partly overlaps adds the share of its area outside, and a face not
     * touching its slot adds nothing. Example: a 100 by 100 px face with 30 by 100 px inside the
     * slot adds (10000 - 3000) / 10000 = 0.7. An empty map returns 0.
     */
    fun calcFaceOverlapWeight(currentPage: CALPage, photoFaceRectMap: HashMap<String, ArrayList<RectF>>): Float {
        var weight = 0f
        if (photoFaceRectMap.size <= 0) {
            return weight
        }
        //calc weight
        val book = BookManager.instance.currentBook!!
        val dimensionVersion = book.dimensionVersion
        val dimensionsRepository = DimensionsRepository.getInstance()
        val displayScale = DimensionsRepository.getDisplayScale()
        val displaySize = ScreenUtils.dipToPixels(AppState.getApplication(), 400f).toFloat()
        // Photos whose slot is not on the page, or whose slot has no face rectangles in the map,
        // are skipped.
        for (photoItem in currentPage.photos) {
            val photoSlot = currentPage.getPhotoSlot(photoItem.slot)
            if (photoSlot == null) {
                continue
            }

            //calc slot rect
            val slotRect = RectF()
            // Slots use the same pixel scale as the preview pages in initData: a 400 dp width
            // unit, with that unit times layoutScale as height.
            var mCoverSlotsScale = currentPage.layoutScale
            val mCoverSlotsUnit = displaySize
            var calPageHeight = mCoverSlotsUnit * mCoverSlotsScale
            var slotLeft = photoSlot.x * mCoverSlotsUnit
            var slotTop = photoSlot.y * calPageHeight
            val slotRight = slotLeft + photoSlot.width * mCoverSlotsUnit
            val slotBottom = slotTop + photoSlot.height * calPageHeight
            slotRect.left = slotLeft
            slotRect.top = slotTop
            slotRect.right = slotRight
            slotRect.bottom = slotBottom

            //calc intersect rect
            val faceRects = photoFaceRectMap[photoItem.slot] ?: continue
            for (faceRect in faceRects) {
                val faceRectCopy = RectF(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom)
                if (faceRectCopy.intersect(slotRect)) {
                    val intersectRect = intersectRects(faceRect, slotRect)
                    val intersectArea = intersectRect.width() * intersectRect.height()
                    Logger.d("Better sort", "2 checkHitAreaBetweenRastFace--->   template id = "
                        + currentPage.getTemplate()!!.getIdentifier() + ", intersectArea = " + intersectArea)

                    if (faceRect == intersectRect) {
                        weight += 0f
                    } else {
                        weight += (faceRect.width() * faceRect.height() - intersectArea) /
                                (faceRect.width() * faceRect.height())
                    }
                }
            }
        }

        return weight
    }


    /**
     * Builds one grid cell per entry of templateList from its cached page. recommendedPositions
     * records which positions got a linked-theme row in landscape, so the next cell of the pair
     * can add a matching spacer.
     */
    inner class CoverAdapter(context: Context): PageLayoutAdapter(context) {
        var recommendedPositions: HashSet<Int> = HashSet<Int>()
        /**
         * Filled in init from the default display. Only its density is read, to add 5 dp of top
         * padding on screens with a density above 3.
         */
        var displayMetrics: DisplayMetrics = DisplayMetrics()

        init {
            val windowManager = parentActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            windowManager!!.defaultDisplay.getMetrics(displayMetrics)
        }

        override fun getCount(): Int {
            return templateList.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val book = BookManager.instance.currentBook!!
            val dimensionsRepository = DimensionsRepository.getInstance()

            val template = templateList[position]
            val templateId = template.identifier
            // The cache tag combines orientation and template id. A recycled view is reused only
            // for the same template in the same orientation; any other view is rebuilt from
            // scratch.
            val tag = landscape.toString() + templateId

            if (convertView != null && convertView.tag.toString() == tag) {
                return convertView
            }

            var paddingTop = 0
            if (displayMetrics.density > 3) {
                paddingTop = ViewUtils.dipToPixels(5)
            }

            // The page must be in pageCache because it is dereferenced below; currentPage here is
            // the activity's page being changed.
            val page = pageCache[templateId]
            val currentPage = currentPage

            if (page != null && currentPage != null) {
                val layout = LayoutTemplateManager.getInstance().getTemplate(templateId)
                val currentLayout = currentPage!!.getTemplate()
                // On a cover page, printedFlag is set on the preview when the template has a
                // default background color that is not fixed and the book's cover color was not
                // set by hand.
                if (currentPage!!.isCoverPage && layout.defaultBgColor != null
                    && !layout.hasFixedBgColor() && !currentPage!!.ixriTra.coverColorManual) {
                    page.printedFlag = true
                }

                // unlock the layout when it differs from the current one
                if (currentLayout == null || !TextUtils.equals(currentLayout!!.identifier, layout.identifier)) {
                    // Previews of templates other than the current one are unlocked; the click
                    // handler locks the chosen page again.
                    page.setLayoutUnlocked(true)
                }
            }

            // The view class is chosen by the cached page's type.
            val pageView = CALPageView.allocPageViewByPageType(this@CALSelectCoverActivity, page!!.pageType)

            // bidiFlag comes from the template's first supported mode and is true when the
            // template overlaps or has caption text. It is set only when the current page has no
            // captions and the mode has text slots, or when the page has captions whose text color
            // was not changed. Any exception, such as a template without modes, leaves it false.
            var bidiFlag = false
            try {
                val currentPage = currentPage
                val layout = LayoutTemplateManager.getInstance().getTemplate(templateId)
                val supportModes = layout.supportedModes
                val mode = supportModes[0]
                val textSlots = layout.getTextSlots(mode)
                if (currentPage!!.getSortedCaptions().size == 0 && textSlots != null) {
                    bidiFlag = (layout.isOverlap || layout.hasCaptionText(mode))
                } else { // check if captions changed
                    for (i in 0 until currentPage!!.getSortedCaptions().size) {
                        if (!currentPage!!.textColorChanged) {
                            bidiFlag = (layout.isOverlap || layout.hasCaptionText(mode))
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            // The preview is sized to the grid's column width by scaledWidth.
            val viewWidth = columnWidth.toInt()

            val viewHeight: Int

            viewHeight = scaledWidth.toInt()

            // A caption listener is attached when bidiFlag is set or the page has captions.
            // Otherwise one is attached only when some raster is enabled; null means no listener.
            val captionListener: CaptionRasterCoverListener?
            if (!bidiFlag && !page.hasCaptions()) {
                captionListener = if (page.hasAnyRasterEnabled()) {
                    CaptionRasterCoverListener(bidiFlag, page)
                } else {
                    null
                }
            } else {
                captionListener = CaptionRasterCoverListener(bidiFlag, page)
            }

            // The preview is for display only: rotation, dragging, zoom and caption editing are
            // turned off.
            pageView.hideReferContent = true
            pageView.setPage(page, viewWidth, viewHeight, captionListener, false, true)
            pageView.isLoaded = false
            pageView.allowRotate = false
            pageView.allowDrag = false
            pageView.allowZoom = false
            pageView.changed = false
            pageView.setCaptionEditable(false)


            // Cell layout: a RelativeLayout root holds a FrameLayout, which holds the card with
            // the page view and an optional badge. A linked-theme row or a spacer may follow below
            // the FrameLayout.
            val parent = RelativeLayout(parentActivity)
            val frameLayout = FrameLayout(parentActivity)
            parent.addView(frameLayout)
            // Adding the FrameLayout to a RelativeLayout gave it RelativeLayout params, which is
            // why this cast holds.
            val rllp = frameLayout.layoutParams as RelativeLayout.LayoutParams
            rllp.width = ViewGroup.LayoutParams.MATCH_PARENT
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            parent.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val card = CALSelectLayoutViewGroup(parentActivity)

            val scale: Float
            val lp: FrameLayout.LayoutParams
            // The offset terms cancel. A ValreBex card is columnWidth plus BACK_BG_WIDTH minus
            // BACK_REF_WIDTH wide, and scaledWidth plus BACK_BG_HEIGHT minus BACK_REF_HEIGHT high,
            // in unscaled units. Any other card adds (COVER_WIDTH - REF_WIDTH) and (COVER_HEIGHT -
            // REF_HEIGHT) times scale, where scale is columnWidth over REF_WIDTH.
            if (book.type == IxriTra.IxriTraType.ValreBex) {
                scale = columnWidth / ValreBexArrangePageAdapter.BACK_REF_WIDTH
                lp = FrameLayout.LayoutParams(
                    (columnWidth + ValreBexArrangePageAdapter.BACK_OFFSET * 1f + (ValreBexArrangePageAdapter.BACK_BG_WIDTH - ValreBexArrangePageAdapter.BACK_REF_WIDTH - ValreBexArrangePageAdapter.BACK_OFFSET) * 1f).toInt(),
                    (scaledWidth + ValreBexArrangePageAdapter.TEXT_OFFSET * 1f + (ValreBexArrangePageAdapter.BACK_BG_HEIGHT - ValreBexArrangePageAdapter.BACK_REF_HEIGHT - ValreBexArrangePageAdapter.TEXT_OFFSET) * 1f).toInt()
                )
                lp.gravity = Gravity.CENTER_HORIZONTAL
                lp.topMargin = paddingTop
                card.layoutParams = lp
                card.foreground = resources.getDrawable(R.drawable.cal_page_cover_front_bg_100)
            } else {
                scale = columnWidth / ArrangePageAdapter.REF_WIDTH
                lp = FrameLayout.LayoutParams(
                    (columnWidth + ArrangePageAdapter.OFFSET_X * scale + (ArrangePageAdapter.COVER_WIDTH - ArrangePageAdapter.REF_WIDTH - ArrangePageAdapter.OFFSET_X) * scale).toInt(),
                    (scaledWidth + (ArrangePageAdapter.BASE_OFFSET_Y - ArrangePageAdapter.OFFSET_Y) * scale + (ArrangePageAdapter.COVER_HEIGHT - ArrangePageAdapter.REF_HEIGHT + ArrangePageAdapter.OFFSET_Y - ArrangePageAdapter.BASE_OFFSET_Y) * scale).toInt()
                )
                lp.gravity = Gravity.CENTER_HORIZONTAL
                lp.topMargin = paddingTop
                card.layoutParams = lp
                card.foreground = resources.getDrawable(R.drawable.cal_page_cover_front_bg)
            }

            // The page view keeps its own page size. It is pushed down by the same top offset that
            // enters the card height, scaled for the standard card and unscaled for ValreBex.
            val plp = FrameLayout.LayoutParams(pageView.pageWidth, pageView.pageHeight)
            plp.gravity = Gravity.CENTER_HORIZONTAL
            if (book.type == IxriTra.IxriTraType.ValreBex) {
                plp.topMargin = (ValreBexArrangePageAdapter.TEXT_OFFSET).toInt()
            } else {
                plp.topMargin = ((ArrangePageAdapter.BASE_OFFSET_Y - ArrangePageAdapter.OFFSET_Y) * scale).toInt()
            }
            card.addView(pageView, plp)

            // A click ends in one of three ways, each finishing with RESULT_OK,
            // applySelectedTemplate and finish: the same-template shortcut, a path that keeps
            // existing captions when changing a layout, or the default path, which also asks the
            // caller to open caption editing.
            card.setOnClickListener(object : View.OnClickListener {
                public override fun onClick(v: View) {
                    AnalyticsEvents.sendAmplitudeEvent("Calendars.SelectCoverLayoutPage.Click")

                    // Picking a layout for the front cover records whether it uses foil, then
                    // calls toJson on the book.
                    if (currentPage!!.pageType === CALPage.PageType.CoverFront) {
                        if (book != null) {
                            book.foilCover = template.hasFoil()
                            book.toJson()
                        }
                    }

                    val layout = currentPage!!.getTemplate()

                    val hasSelectedFoilCover: Boolean
                    // The card's tag, when set, is read as a Boolean saying a foil cover was
                    // chosen; a missing tag counts as false.
                    if (v.tag == null) hasSelectedFoilCover = false else hasSelectedFoilCover = v.tag as Boolean
                    val hasFacePhoto = currentPage!!.hasPhotos() && layout.identifier != null &&
                                layout.identifier == templateId
                    // Clicking the template already on a page with photos takes a shortcut: the
                    // cached page for it replaces the page at pageIndex and the screen closes. Merge mode and a
                    // foil selection skip the shortcut.
                    val requiredReplaceTemplate = hasFacePhoto && !coverMergeMode && !hasSelectedFoilCover

                    if (requiredReplaceTemplate) {
                        // this is the same template.
                        if (book != null && pageCache.containsKey(layout.identifier)) {

                            var cachePage = pageCache[layout.identifier]
                            if (cachePage != null) {
                                cachePage.printedFlag = false
                                cachePage.setLayoutUnlocked(false)
                            }
                            // The cached preview page replaces the book's page at pageIndex once
                            // its preview-only flags are cleared. The page view's own page is then
                            // applied and synced, and the result reports pageIndex.
                            book.replacePage(pageCache[layout.identifier], pageIndex)
                        }

                        val selectedPage = pageView.getWDPage()
                        applyPage(selectedPage)

                        syncPageLayout(selectedPage, template)

                        val data = Intent()
                        if (jumpToEditPage) {
                            data.putExtra("jumptoeditpage", true)
                        }
                        data.putExtra("page_index", pageIndex)
                        setResult(Activity.RESULT_OK, data)

                        applySelectedTemplate(template)
                        finish()
                        return
                    }

                    if (pageView == null) return

                    // For a front cover choice, when the cart holds an item for this book's uuid,
                    // its upsell list is cleared and the cart is saved.
                    if (book != null && currentPage!!.pageType === CALPage.PageType.CoverFront) {
                        val calPBCart = CALPBCart.getInstance()

                        if (calPBCart.bookItems.containsKey(book.bookUuid)) {
                            val currentBookItem = calPBCart.bookItems.get(book.bookUuid)
                            val upsellList = currentBookItem!!.upsellings
                            upsellList?.clear()

                            calPBCart.saveBookItems()
                        }
                    }

                    // Flags set for the preview are cleared before the page goes into the book.
                    val page = pageView.getWDPage()
                    if (page != null) {
                        page.hasBleedFlag = false
                        page.printedFlag = false
                        page.setLayoutUnlocked(false)
                    }

                    // Photos whose slot name matches no photo slot caption of the new layout mode,
                    // compared without case, are collected first and removed afterwards, so the
                    // photo list is not changed while it is iterated. Example: a photo in slot B
                    // is removed when the new layout only has slot A.
                    if (page != null && page.photos.size > 0) {
                        val supportLayout = page.getTemplate()
                        val photoList = ArrayList<CALPhoto>()
                        val photoSlots = supportLayout!!.getPhotoSlots(page.layoutMode)
                        if (photoSlots != null && photoSlots.size > 0) {
                            for (photo in page.photos) {
                                var contains = false
                                for (slot in photoSlots) {
                                    if (photo.slot.equals(slot.caption, ignoreCase = true)) {
                                        contains = true
                                        break
                                    }
                                }
                                if (!contains) {
                                    photoList.add(photo)
                                }
                            }

                            for (photo in photoList) {
                                page.removePhotoAndReport(photo)
                            }
                        }
                    }

                    // When changing a layout that already has captions and handleEditClick returns
                    // false, the page is applied without asking the caller to open caption
                    // editing.
                    val hasCaption = currentPage!!.getSortedCaptions() != null && currentPage!!.getSortedCaptions().size > 0
                    if (hasCaption && fromChangeLayout && !page!!.handleEditClick(this@CALSelectCoverActivity)) {
                        applyPage(page)
                        // should sync layout to current page
                        syncPageLayout(page, template)

                        val data = Intent()
                        if (jumpToEditPage) {
                            data.putExtra("jumptoeditpage", true)
                        }
                        data.putExtra("page_index", pageIndex)
                        setResult(Activity.RESULT_OK, data)

                        applySelectedTemplate(template)

                        finish()
                        return
                    }

                    // On the default path, the first non-empty caption becomes the book title when
                    // the book was not renamed by hand and the page is the front cover. The result
                    // then asks for the edit page with caption editing shown.
                    applyPage(page)
                    // should sync layout to current page
                    syncPageLayout(page, template)

                    // use the first caption as the book title
                    if (!book.manuallyRenamed) {
                        val captions = page!!.getSortedCaptions()
                        if (captions != null && captions.size > 0 && !android.text.TextUtils.isEmpty(captions[0].getText())) {
                            if (book != null && page!!.isFrontCover) {
                                val content = captions[0].getText()
                                book.setTitle(content)
                            }
                        }
                    }

                    val data = Intent()
                    data.putExtra("jumptoeditpage", true)
                    // auto focus on caption editing if applicable
                    data.putExtra("auto_show_edit_caption", true)
                    data.putExtra("page_index", pageIndex)
                    setResult(Activity.RESULT_OK, data)

                    applySelectedTemplate(template)

                    finish()
                }
            })


            frameLayout.addView(card)

            // A badge is added only for templates that have a badge URL.
            val fullImage = BadgeManager.getTemplateBadgesUrl(template.templateId)
            if (!TextUtils.isEmpty(fullImage)) {
                val imageView = ImageView(parentActivity)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER

                if (!TextUtils.isEmpty(fullImage)) {
                    ImageLoader.getInstance().displayImageWithListener(BitmapUtils.getThumbnailDisplayOptions(false),
                        fullImage,
                        imageView,
                        CoverImageLoadListener())
                }

                // The badge side is 35% of scaledWidth; the badge is centered and moved up by a
                // negative top margin, and the frame's height grows to match. Example: scaledWidth
                // 400 with no padding gives side 140 and topMargin -200 + 49 = -151. newHeight is
                // then 70 + 151 - 200 = 21, giving a frame height of 21 * 2 + 400 = 442.
                val side = (scaledWidth * 0.35f).toInt()
                val badgeLp = FrameLayout.LayoutParams(side, side)
                badgeLp.gravity = Gravity.CENTER
                // leftMargin is half the column width minus a tenth of the side, e.g. 150 - 14 =
                // 136 for a 300 px column and a 140 px side.
                badgeLp.leftMargin = (columnWidth / 2f).toInt() - (side.toFloat() * 0.5f / 5).toInt()
                badgeLp.topMargin = paddingTop + ((-1 * scaledWidth / 2f).toInt() + (1.75f * side / 5).toInt())
                frameLayout.addView(imageView, badgeLp);

                var lpFrame = frameLayout.layoutParams as RelativeLayout.LayoutParams
                var top = Math.abs(badgeLp.topMargin)
                var newHeight: Float =  (side.toFloat() / 2) + top - (scaledWidth.toFloat() / 2)
                lpFrame.height = (newHeight * 2 + scaledWidth).toInt()
                frameLayout.setLayoutParams(lpFrame)
            }

            // themes linked to this template, cached per template id
            val linkedTemplateId = template.templateId
            val bookType = book.type
            val linkedThemeCache = HeaderCache.pendingHeaders
            val linkedList: List<BackgroundStyle>
            if (linkedThemeCache[linkedTemplateId] != null) {
                Logger.i("LinkedThemesHelper", "getLinkedThemeListFromCache")
                linkedList = linkedThemeCache[linkedTemplateId] ?: emptyList()
            } else {
                val themeNames = HeaderCache.headers[linkedTemplateId]
                val linkedThemes = ArrayList<BackgroundStyle>()
                if (themeNames != null && !themeNames.isEmpty()) {
                    for (themeName in themeNames) {
                        val style = if (themeName.startsWith("theme_")) {
                            CalendarConfig.getThemeByName(themeName)
                        } else if (themeName.startsWith("#")) {
                            CalendarConfig.getColorByName(themeName)
                        } else {
                            CalendarConfig.getPatternByName(themeName)
                        }
                        if (style != null) {
                            linkedThemes.add(style)
                        }
                    }
                    val menuList = CalendarConfig.getMenuList(bookType)
                    val colors = ArrayList<BackgroundStyle>()
                    val patterns = ArrayList<BackgroundStyle>()
                    val themes = ArrayList<BackgroundStyle>()
                    val sortedThemes = ArrayList<BackgroundStyle>()
                    if (menuList != null) {
                        for (item in menuList) {
                            // Only names that resolved and also appear in the menu list are kept,
                            // in menu order within each group.
                            if (linkedThemes.contains(item)) {
                                if (item.getName().startsWith("theme_")) {
                                    themes.add(item)
                                } else if (item.getName().startsWith("#")) {
                                    colors.add(item)
                                } else {
                                    patterns.add(item)
                                }
                            }
                        }
                    }
                    sortedThemes.addAll(themes)
                    sortedThemes.addAll(patterns)
                    sortedThemes.addAll(colors)
                    HeaderCache.pendingHeaders[linkedTemplateId] = sortedThemes
                    linkedList = sortedThemes
                } else {
                    // A template without linked header names caches an empty list, so later calls
                    // also take the cached branch.
                    linkedThemeCache[linkedTemplateId] = emptyList()
                    linkedList = emptyList()
                }
            }

            // A cell with linked themes gets an 85 dp row below the card. The row holds a centered
            // caption text and, 10 dp under it, a horizontal RecyclerView. Both are as wide as the
            // page view, and the RecyclerView lists the themes through LayoutAdapter with this
            // card and page view.
            if (linkedList.size > 0) {
                if (landscape) {
                    recommendedPositions.add(position)
                }
                // Generated ids are needed because the RelativeLayout BELOW rules refer to views
                // by id.
                pageView.id = ViewCompat.generateViewId()
                frameLayout.id = ViewCompat.generateViewId()
                val recommendRv = RelativeLayout(parentActivity)
                recommendRv.id = ViewCompat.generateViewId()
                val rv = RecyclerView(parentActivity)
                rv.id = ViewCompat.generateViewId()
                val linearLayoutManager = LinearLayoutManager(parentActivity)
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
                rv.setLayoutManager(linearLayoutManager)
                val recommendText = TextView(parentActivity)
                recommendText.id = ViewCompat.generateViewId()
                recommendText.gravity = Gravity.CENTER
                recommendText.text = CurrencyFormatter.getString(R.string.cal_TXT_RECOMMEND_THEME)
                recommendRv.addView(recommendText)
                recommendRv.addView(rv)
                var recommendRLLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dipToPixels(parentActivity, 85f))
                recommendRLLp.addRule(RelativeLayout.BELOW, frameLayout.id)
                parent.addView(recommendRv, recommendRLLp)

                val rvRLLp = rv.layoutParams as RelativeLayout.LayoutParams
                rvRLLp.addRule(RelativeLayout.BELOW, recommendText.id)
                rvRLLp.addRule(RelativeLayout.CENTER_HORIZONTAL)
                rvRLLp.topMargin = ScreenUtils.dipToPixels(parentActivity, 10f)
                rvRLLp.width = pageView.pageWidth

                val textRLLp = recommendText.layoutParams as RelativeLayout.LayoutParams
                textRLLp.addRule(RelativeLayout.CENTER_HORIZONTAL)
                textRLLp.width = pageView.pageWidth
                rv.setAdapter(LayoutAdapter(this@CALSelectCoverActivity, linkedList, card, pageView))
            } else {
                // In landscape, an odd position whose left neighbour got a theme row adds an empty
                // 85 dp spacer, so both cells of the pair end up the same height.
                if (landscape && position % 2 == 1 && recommendedPositions.contains(position - 1)) {
                    frameLayout.id = ViewCompat.generateViewId()
                    val recommendRv = RelativeLayout(parentActivity)
                    var recommendRLLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dipToPixels(parentActivity, 85f))
                    recommendRLLp.addRule(RelativeLayout.BELOW, frameLayout.id)
                    parent.addView(recommendRv, recommendRLLp)
                }
            }
            // This tag is what the reuse check at the start of getView compares.
            parent.tag = tag
            return parent
        }
    }

    /**
     * Narrows each theme's templates to those whose id appears among the listed layouts. The theme
     * objects are kept but their template lists are replaced, and themes left empty are dropped.
     * Example: a theme linking templates 5 and 9, when only 9 is listed, keeps just 9.
     */
    fun updateCategories(themes: List<CalendarTheme>) {
        val panel = categoryView
        val templates = layouts
        val templateIds = ArrayList<Int>(templates.size)
        for (templ in templates) {
            templateIds.add(templ.templateId.toInt())
        }
        for (theme in themes) {
            theme.templates = theme.templates.filterTo(ArrayList()) {
                t -> templateIds.contains(t.id)
            }
        }
        val themeList = themes.filterTo(ArrayList<CalendarTheme>(), {it.templates.size > 0})

        // The panel is hidden and emptied before it is refilled, so each SharedItems update
        // rebuilds the list from scratch.
        panel.visibility = View.GONE
        panel.templateCategoryList.clear()
        val all = CalendarTheme()
        all.enabled = true
        all.setName(panel.getResources().getString(R.string.cal_TXT_ALL))

        for (theme in themeList) {
            theme.enabled = false
        }
        panel.templateCategoryList.addAll(themeList)

        // When no theme is left, the panel stays hidden. Otherwise an enabled All entry goes
        // first, ahead of the disabled themes, and the strip's adapter, if one is set, is
        // notified.
        if (panel.templateCategoryList.isNotEmpty()) {
            panel.visibility = View.VISIBLE
            panel.templateCategoryList.add(0, all)
            panel.binding.recyclerView.adapter?.notifyDataSetChanged()
        }
    }


    /** The category strip's callback; category taps refill this activity's template list. */
    inner class CoverCategoryCallback : CALTemplateCategoryView.CategoryCallback {
        /**
         * Gives the category strip access to the outer activity.
         */
        val activity: CALSelectCoverActivity
            get() = this@CALSelectCoverActivity
    }

    companion object {
        /**
         * The page index of the front cover; onLayoutReady treats any other index as the back
         * cover.
         */
        const val DEFAULT_PAGE_INDEX = 0


        /**
         * Takes the larger left and top and the smaller right and bottom without checking for an
         * empty result, which is why callers use it only after RectF.intersect has reported an
         * overlap. Example: (0, 0, 100, 100) and (60, 20, 200, 80) give (60, 20, 100, 80).
         */
        fun intersectRects(rect1: RectF, rect2: RectF): RectF {
            val interrectedRects = RectF()
            interrectedRects.left = Math.max(rect1.left, rect2.left)
            interrectedRects.top = Math.max(rect1.top, rect2.top)
            interrectedRects.right = Math.min(rect1.right, rect2.right)
            interrectedRects.bottom = Math.min(rect1.bottom, rect2.bottom)
            return interrectedRects
        }
    }
}
