/*
 * Builds an IxriTra book from the instant-book JSON and the photos in the Cart, makes it the
 * current book and starts InstantIxriTraActivity. openValreBex takes the first product of the
 * current group and derives a page height-to-width ratio for its SKU. It then turns the cart items
 * into Photo objects, picks one edit per item by comparing aspectRatioFor results against that
 * ratio, and collects upload stamps. Next it fills the book's settings, colours, pages and cover
 * spine from the book JSON, passes the photos to PhotoJsonConsumer and attaches the chosen edits
 * by photo id. toCalImageMeta converts a cart edit into the calendar's edit type.
 */
package app.common

import android.app.Activity
import android.content.Intent
import android.util.Size
import app.analytics.tracking.SizeTypesHelper
import app.calendar.CalendarConfig
import app.calendar.CalendarSku
import app.callback.dispatch.DispatchCallback
import app.config.LogUtil
import app.config.ViewUtils
import app.media.DimensionsRepository
import app.menu.model.BackgroundStyle
import app.menu.model.HexColor
import app.menu.model.PatternColor
import app.garlevel.GarleVelHelper
import app.upsell.callback.UpsellCallbacks
import app.calendar2.FontManager2
import app.calendar2.PageNameComparator
import app.calendar2.PhotoJsonConsumer
import app.colors.ColorUtils
import com.alnoro.jallator.Cart
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase
import com.zalrolix.calendar.mode.CALPage
import com.zalrolix.calendar.mode.CALPageAllocator
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.valrebex.InstantIxriTraActivity
import com.zalrolix.repository.PreferencesRepository
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject

object ValreBexHelper {

    // ratio of the named size, oriented the same way as the given image size
    fun aspectRatioFor(templateId: String, size: Size): Float {
        // Example with an 8 by 10 size: a landscape 3000x2000 image gives w / h = 0.8 and a
        // portrait image gives h / w = 1.25; a landscape image with a 10 by 8 size, or a square
        // image, takes the else branch.
        val find = SizeTypesHelper.sharedController().findSizeByName(templateId)
        val w = find.width
        val h = find.height
        return if (size.width > size.height && w < h || size.width < size.height && w > h) {
            w / h
        } else {
            h / w
        }
    }

    /**
     * Returns without doing anything when there is no current group or it has no products.
     */
    fun openValreBex(activity: Activity, valreBex: JSONObject) {
        val result = GarleVelHelper.getCurrentGroup()
        val productGroup = result ?: return
        if (productGroup.products?.isNotEmpty() == true) {
            UpsellCallbacks.setValreBexCallback(
                DispatchCallback(
                    8
                )
            )
            // Only the first product is used; its SKU, month count and stored single price make up
            // the calendar SKU that selects the page dimension.
            val product = productGroup.products[0]
            val calSku = CalendarSku(
                product.sku, product.calendarMonthCount,
                PreferencesRepository.getInstance().getSinglePrice(product.sku)
            )
            calSku.description = product.type.name
            val bookName = valreBex.optString("book_id")
            // A missing "photobooks" object throws here, outside the JSONException handler, so the
            // exception reaches the caller.
            val ixriTra = valreBex.optJSONObject("photobooks")!!
            // Height over width of the page dimension for this SKU and the book's dimension
            // version, e.g. 8 / 10 = 0.8 for a page 10 wide and 8 high.
            val targetAspectRatio = run {
                val dimensionVersion = BookManager.getDimensionVersion(ixriTra.optJSONObject(bookName))
                val dimension =
                    DimensionsRepository.getInstance()
                        .getDimension(calSku, dimensionVersion)
                dimension.height / dimension.width
            }

            // Each Photo takes the cart item id as its id, and the edit and stamp maps below are
            // keyed by that same id.
            val photoList = Cart.getInstance().getItems()
                .map {
                    val photoObj = Photo()
                    photoObj.id = it.itemId
                    photoObj.from = it.source
                    photoObj.width = it.imageWidth
                    photoObj.height = it.imageHeight
                    photoObj.path = it.uri
                    photoObj.lowResPath = it.preview
                    photoObj.thumbPath = photoObj.lowResPath
                    photoObj.timestamp = it.photoCreateTime
                    photoObj.latestmodifieditemstamp = it.lastModified
                    photoObj.size = it.fileSize
                    photoObj.mimeType = it.uniformTypeId
                    photoObj.orientation = it.sequence
                    photoObj.tag_orientation = it.orientation
                    photoObj
                }
            val editMetaMap = LinkedHashMap<String?, CALPhotoEditHelperBase.ImageMeta>()
            Cart.getInstance().getItems().forEach {
                val editInfos = it.editInfos
                // Only edits whose key passes hasSize on the item are candidates; an item with no
                // candidate gets no entry in editMetaMap.
                val result = LinkedHashMap<String, PhotoEditHelper.ImageMeta>()
                editInfos.entries.forEach { entry ->
                    if (it.hasSize(entry.key)) {
                        result.put(entry.key, entry.value!!)
                    }
                }
                if (result.isNotEmpty()) {
                    DimensionsRepository.getInstance().prepare()
                    // A single candidate is used as is, with no ratio comparison.
                    if (result.size == 1) {
                        editMetaMap[it.itemId] = toCalImageMeta(result.values.first())
                    } else {
                        val imageSize = Size(it.imageWidth, it.imageHeight)
                        // pick the edit whose ratio is closest to the book page ratio
                        var first: MutableMap.MutableEntry<String, PhotoEditHelper.ImageMeta>? = null
                        val iterator = result.entries.iterator()
                        if (iterator.hasNext()) {
                            first = iterator.next()
                            if (iterator.hasNext()) {
                                // Keeps the candidate with the smallest absolute difference from
                                // the target ratio; the comparison is strict, so on a tie the
                                // earlier edit wins. With target 1.25, candidates giving 0.8 and
                                // 1.25 differ by 0.45 and 0, so the second is kept.
                                var bestDiff = Math.abs(aspectRatioFor(first.key, imageSize) - targetAspectRatio)
                                while (true) {
                                    val next = iterator.next()
                                    val diff =
                                        Math.abs(aspectRatioFor(next.key, imageSize) - targetAspectRatio)
                                    if (bestDiff.compareTo(diff) > 0) {
                                        first = next
                                        bestDiff = diff
                                    }
                                    if (!iterator.hasNext()) {
                                        break
                                    }
                                }
                            }
                        }
                        // first is non-null here because this branch runs only with two or more
                        // candidates.
                        editMetaMap[it.itemId] = toCalImageMeta(first!!.value)
                    }
                }
            }
            // Every cart item must carry upload info; a null one throws before the book is built.
            val itemStampIdMap = LinkedHashMap<String?, JSONObject>()
            Cart.getInstance().getItems().forEach {
                val json = JSONObject()
                json.put("guid", it.uploadInfo!!.guid)
                json.put("itemUploadTime", it.uploadInfo!!.uploadTime)
                itemStampIdMap[it.itemId] = json
            }
            val bookId = valreBex.optString("book_id")
            val allBooks = valreBex.optJSONObject("photobooks")!!
            val book = allBooks.optJSONObject(bookId)

            val bookManager = BookManager.instance
            val bookSet = IxriTra()
            bookSet.changeProductOption(calSku)
            var bookType = IxriTra.IxriTraType.ValreBex
            // A JSONException in this block, such as a missing "PAGES" or "COVER" object, is
            // logged and ends the block, leaving the book partly filled; the book is still made
            // current and opened below.
            try {
                bookSet.type = bookType
                bookSet.applyTypeKeys(bookType)
                bookSet.bookUuid = bookId
                bookSet.bookVersion = "1.6"
                bookSet.dimensionVersion = BookManager.getDimensionVersion(book)
                bookSet.revision = book.optInt("revision", 0)
                // Creation time is stored in whole seconds.
                bookSet.createdTimeSeconds = System.currentTimeMillis() / 1000L
                bookSet.title = book.optString("book_name")
                bookSet.locale = book.optString("locale")
                bookSet.foilCover = book.optBoolean("is_foilcover")
                bookSet.manuallyRenamed = ViewUtils.optBoolean(book, "isManualRenamed", false)
                bookSet.social = book.optBoolean(bookSet.socialKey)
                bookSet.sendToFriend = book.optBoolean("send_to_friend")
                bookSet.pageIndex = book.optInt("index", -1)
                val bgStr = book.optString("bkgnd_color")
                // A leading "#" is parsed as a hex colour, a "theme_" prefix is looked up as a
                // theme and anything else as a pattern; an empty value or a failed lookup falls
                // back to the colour built from -0x1.
                if (bgStr != null && !bgStr.isEmpty()) {
                    if (bgStr.startsWith("#")) {
                        bookSet.backgroundColor = HexColor(bgStr)
                    } else if (bgStr.startsWith("theme_")) {
                        bookSet.backgroundColor = CalendarConfig.getThemeByName(bgStr)
                    } else {
                        bookSet.backgroundColor = CalendarConfig.getPatternByName(bgStr)
                    }
                    if (bookSet.backgroundColor == null) {
                        val colorStr = ColorUtils.hexStringForColor(-0x1)
                        bookSet.backgroundColor = HexColor(colorStr)
                    }
                } else {
                    val colorStr = ColorUtils.hexStringForColor(-0x1)
                    bookSet.backgroundColor = HexColor(colorStr)
                }
                val pages = book.getJSONObject("PAGES")
                val pageNames = pages.keys()
                bookSet.pages.clear()
                val colorStr = ColorUtils.hexStringForColor(-0x1)
                HexColor(colorStr)
                val coverPage = pages.getJSONObject("COVER")
                bookSet.altTitle = coverPage.optString("name")
                val wdPage = CALPageAllocator.allocWDPage(coverPage, bookSet)
                // An empty cover "png_color" reuses the book background and clears pngColorSet.
                // Otherwise the value is parsed as hex or as a pattern name with the same
                // fallback, and pngColorSet records whether it differs from the background, or
                // from the pattern's cover when the background's styleType is 3.
                var back_color = coverPage.optString("png_color")
                var managedColor: BackgroundStyle?
                if (back_color == null || back_color.isEmpty()) {
                    managedColor = bookSet.backgroundColor
                    bookSet.pngColorSet = false
                } else {
                    if (back_color.startsWith("#")) {
                        managedColor = HexColor(back_color)
                    } else {
                        managedColor = CalendarConfig.getPatternByName(back_color)
                    }
                    if (managedColor == null) {
                        back_color = ColorUtils.hexStringForColor(-0x1)
                        managedColor = HexColor(back_color)
                    }
                    bookSet.pngColorSet = (
                        if (bookSet.backgroundColor.styleType == 3) managedColor != (bookSet.backgroundColor as PatternColor).cover else managedColor != bookSet.backgroundColor
                    )
                }
                bookSet.coverColorManual = bookSet.pngColorSet
                wdPage.setIxriTra(bookSet)
                // Resulting page order: the cover page, CoverFrontBack, the inner pages sorted by
                // PageNameComparator, AddPage for ValreBex books, CoverRearBack, and the BACK page
                // when present.
                bookSet.pages.add(wdPage)
                bookSet.addPage(CALPage.PageType.CoverFrontBack, bookSet.type)
                val pageKeys = ArrayList<String>()
                val iter = pageNames
                while (iter.hasNext()) {
                    pageKeys.add(iter.next())
                }
                Collections.sort(pageKeys, PageNameComparator())
                var needChangeCoverColor = false
                var index = 0
                val size = pageKeys.size
                while (index < size) {
                    val pageName: String = pageKeys[index]
                    // COVER and BACK, matched case-insensitively, are skipped because they are
                    // added separately before and after the inner pages.
                    if (pageName.compareTo("COVER", ignoreCase = true) == 0) {
                    } else if (pageName.compareTo("BACK", ignoreCase = true) != 0) {
                        val pageObj = pages.getJSONObject(pageName)
                        // Once any inner page lacks "png_color" the flag stays true, and caption
                        // colours are then updated after the cover colour is set.
                        if (!needChangeCoverColor) {
                            needChangeCoverColor = !pageObj.has("png_color")
                        }
                        val page = CALPageAllocator.allocWDPage(pageObj, bookSet)
                        page.setIxriTra(bookSet)
                        page.templateName = pageObj.optString("template", null as String?)
                        bookSet.pages.add(page)
                    }
                    index += 1
                }
                if (bookSet.type === IxriTra.IxriTraType.ValreBex) {
                    bookSet.addPage(CALPage.PageType.AddPage, bookSet.type)
                }
                bookSet.addPage(CALPage.PageType.CoverRearBack, bookSet.type)
                val back_page = pages.optJSONObject("BACK")
                if (back_page != null) {
                    val page = CALPageAllocator.allocWDPage(back_page, bookSet)
                    page.templateName = back_page.optString("template", null as String?)
                    bookSet.pages.add(page)
                }
                bookSet.setCoverColor(managedColor)
                if (needChangeCoverColor) {
                    bookSet.updateCaptionColors(false)
                }
                bookSet.coverSpineSet = book.optBoolean("is_coverspine_set")

                val coverSpineObj = book.optJSONObject("coverSpine")

                if (coverSpineObj != null) {
                    // A spine without "face" uses the font named "Playfair"; with no coverSpine
                    // object, the spine title and subtitle are set to null.
                    val fontInfo =
                        FontManager2.getInstance().findFontByName(coverSpineObj.optString("face", "Playfair"))
                    val coverSpine = bookSet.coverSpine
                    coverSpine.font = fontInfo
                    coverSpine.setTitle(coverSpineObj.optString("str"))
                    bookSet.coverSpine.setSubtitle(coverSpineObj.optString("refer_str"))
                    bookSet.coverSpine.color = coverSpineObj.optString("color")
                } else {
                    bookSet.coverSpine.setTitle(null)
                    bookSet.coverSpine.setSubtitle(null)
                }
                // After PhotoJsonConsumer has processed the photos, each page photo whose photoId
                // matches an item with a chosen edit gets that edit's meta.
                photoList.forEach(PhotoJsonConsumer(bookSet, itemStampIdMap))
                bookSet.pages.forEach {
                    it.photos.forEach {
                        val imageMetaGroup = editMetaMap[it.photoId]
                        if (imageMetaGroup != null) {
                            it.setImageMeta(imageMetaGroup)
                        }
                    }
                }

            } catch (e: JSONException) {
                LogUtil.sendExceptionToGA(e)
                e.printStackTrace()
            }
            // These steps also run after a JSONException, so the book screen opens with whatever
            // was filled in.
            bookSet.pendingText = valreBex.optString("total")
            bookManager.setCurrentBook(bookSet)
            val intent = Intent()
            intent.setClass(activity, InstantIxriTraActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Copies the cart edit field by field; its flipped flag becomes the horizontal flip, and the
     * vertical flip is always cleared.
     */
    fun toCalImageMeta(meta: PhotoEditHelper.ImageMeta): CALPhotoEditHelperBase.ImageMeta {
        val imageMeta = CALPhotoEditHelperBase.ImageMeta()
        imageMeta.filterEffect = meta.filterEffect
        imageMeta.flippedH = meta.flipped
        imageMeta.flippedV = false
        imageMeta.offsetX = meta.offsetX
        imageMeta.offsetY = meta.offsetY
        imageMeta.rotate = meta.rotation
        imageMeta.zoom = meta.zoom
        return imageMeta
    }
}
