package com.alnoro.jallator.workflow.pages.upsell

import com.viewpagerindicator.AnalyticsHolder
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import account.AccountManager
import account.EnumLabelUtils
import com.alnoro.jallator.Cart
import com.alnoro.jallator.Cart.CartItem
import com.alnoro.jallator.DeepLinkManager
import com.alnoro.jallator.FBYActivity
import com.alnoro.jallator.PurpleRainApp
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity
import com.alnoro.jallator.workflow.pages.selectsize.CustomPhotoView
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.repository.FPABTestRepository
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.HolidayChoiceManager
import com.zalrolix.views.LiveBannerView
import com.zalrolix.views.TextCapWordsButton
import app.common.AppLog
import app.common.AppUtils
import app.common.DialogHelper
import androidx.core.content.ContextCompat
import app.display.ScreenUtils
import app.drawer.RestoreOrderManager
import app.event.TextEvent
import app.editor.support.FloatPair
import app.ui.LogStringHelpers
import app.ui.SpecialEffectsUtils
import app.holiday.HolidaySource
import app.holiday.network.HolidayPriceConfig
import app.imageloading2.DisplayOptions
import app.imageloading2.ImageLoader
import app.imageloading2.ImageSize
import app.imageloading2.LoadRequest
import java.io.Serializable
import app.analytics.tracking.LocaleHelper
import app.log.Logger
import app.garlevel.GarleVelHelper
import app.upsell2.GarleVelUpsellController
import app.core.ApiClient
import org.json.JSONObject
import payment.PaymentMethod
import remoteconfig.RemoteConfig
import app.elrebex.CompatToast
import app.upsell4.ProductType
import app.upsell4.UpsellEntryPoint
import app.upsell4.UpsellWorkflow
import app.upsell.FullScreenCartItemImageListener
import app.upsell.FullScreenImageLoadHandler
import app.upsell.LiveBannerResponseHandler
import app.upsell.SelbeDexClickListener
import app.upsell.UpsellImageLoadListener
import androidx.core.view.ViewCompat

/**
 * Full-screen welcome page shown before an upsell flow. The "INTENT_PARAM_SRCEEN" extra picks the
 * layout. 0 shows a welcome whose button opens MDSyleNiaActivity. 19 shows the ink stamp
 * welcome. The indexes listed in the big product branch show a product mock-up with one of the
 * customer's cart photos drawn onto it. Any other value, including the -1 used when the extra is
 * absent, shows a single image that leads on to order confirmation when tapped.
 */
class FPFullScreenImageActivity : FBYActivity() {
    /**
     * Shared helpers and placement tables. Most products have three sets of rects and offsets.
     * Default is used for device ordinal 0, Large for ordinal 2, and Small (or the Us-named set
     * for t-shirt, canvas and ornament) for every other ordinal. Each set is in the pixel space of
     * the background canvas that the same case selects. Rects are (left, top, right, bottom). Rect
     * and IntArray are mutable, and these instances are shared by every screen and instance, so
     * code reading them must not modify them.
     */
    companion object {
        /**
         * Returns null when the cart list is null or has no entries; otherwise returns entry 0
         * whatever its orientation. Pillows, plates, masks and the puzzle use this rather than
         * selectedCartItem, so their mock-ups can show a landscape or near-square photo.
         */
        fun firstCartItem(): CartItem? {
            if (Cart.getInstance().getItems() == null || Cart.getInstance().getItems().size <= 0) {
                return null
            }
            return Cart.getInstance().getItems()[0]
        }

        /**
         * Returns the first cart item that is portrait and not near-square, falls back to the
         * first item, and returns null for a null or empty cart. Example: items [near-square,
         * 1200x800, 800x1200] give the third item. Items [near-square, 1200x800] give the
         * near-square first item, because nothing qualifies.
         */
        fun selectedCartItem(): CartItem? {
            if (Cart.getInstance().getItems() == null || Cart.getInstance().getItems().size <= 0) {
                return null
            }
            var res = Cart.getInstance().getItems()[0]
            for (item in Cart.getInstance().getItems()) {
                // The test simplifies to !isSizeNearSquare() && imageWidth <= imageHeight: when
                // the item is near-square, the right-hand side is false, so the first part only
                // matters through the width check. An item whose width equals its height but is
                // not flagged near-square still counts as portrait.
                if ((item.isSizeNearSquare() || item.imageWidth <= item.imageHeight) && !item.isSizeNearSquare()) {
                    res = item
                    break
                }
            }
            return res
        }

        /**
         * Sizes and positions customPhotoView inside a FrameLayout over a product mock-up, then
         * gives it the photo through applyFrameMode. Preconditions: the current upsell has at
         * least one product (products[0] is read), item and bitmap are non-null (both use !!), and
         * any existing layout params are FrameLayout.LayoutParams, or the cast throws. All
         * coordinates come in canvas pixels and are multiplied by imageSize to become view pixels.
         */
        @JvmStatic
        fun setupCustomPhotoView(
            item: CartItem?,
            customPhotoView: CustomPhotoView,
            imageSize: Float,
            rect: Rect,
            rotations: IntArray,
            roundCorner: Float,
            padding: PointF,
            bitmap: Bitmap?,
            needNameRefine: Boolean
        ) {
            // The first product's width, height and display name describe the physical item the
            // photo is edited for, unless needNameRefine replaces them with the 1x1 description
            // below.
            val products = UpsellManager.getInstance().currentUpsell.products
            val showProduct = products[0]
            // Existing params are reused so fields other than size and margins are kept. A view
            // without params starts from WRAP_CONTENT, but both dimensions are overwritten right
            // after, so the starting values never reach layout.
            val params =
                if (customPhotoView.layoutParams == null)
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                else
                    customPhotoView.layoutParams as FrameLayout.LayoutParams

            // The box is the rect's side plus the padding, all times the scale. Example:
            // tshirtRectUs is 224..535, so 311 wide; with padding.x 10 and imageSize 0.5 the width
            // is (311 + 10) * 0.5 = 160.5, truncated to 160.
            params.width = (((rect.width().toFloat() + padding.x) *imageSize).toInt())
            params.height = ((rect.height().toFloat() + padding.y) * imageSize).toInt()
            // Left and top margins come from SpecialEffectsUtils.scaleWithRatio, given the
            // padding, a factor of 2, the rect's left or top edge in canvas pixels, and the same
            // scale. Width and height above do not go through it.
            params.leftMargin = (SpecialEffectsUtils.scaleWithRatio(padding.x, 2f, rect.left.toFloat(), imageSize)).toInt()
            params.topMargin = (SpecialEffectsUtils.scaleWithRatio(padding.y, 2f, rect.top.toFloat(), imageSize)).toInt()
            // Assigning layoutParams again, rather than only mutating the object, makes the view
            // request a new layout with the new size and margins.
            customPhotoView.layoutParams = params
            // With needNameRefine the product size is ignored and a 1x1 description with an empty
            // name is used. Otherwise area is height * width truncated and the sides are
            // rounded. Example: 8.5 by 11 gives area 93.5 truncated to 93 and width 9.
            val sizeDesc =
                if (!needNameRefine)
                UpsellSizeCatalog.createSizeDescription(
                    showProduct.displayName,
                    (showProduct.height.toFloat() * showProduct.width.toFloat()).toInt(),
                    Math.round(showProduct.width.toFloat()).toString(),
                    Math.round(showProduct.height.toFloat()).toString(),
                    showProduct.width.toFloat(),
                    showProduct.height.toFloat(),
                    105
                )
                else
                    UpsellSizeCatalog.createSizeDescription("",1,"1","1",1f,1f,105)

            // The edit info links the product's size name and dimensions, the on-screen box in
            // view pixels, and the bitmap's pixel size. createEditInfo therefore sees three
            // coordinate spaces at once, and none of them may be zero-sized for sensible output.
            val target =
                    item!!.createEditInfo(
                        sizeDesc.sizeName,
                        FloatPair(sizeDesc.width, sizeDesc.height),
                        FloatPair(params.width.toFloat(), params.height.toFloat()),
                        PhotoEditHelper.ImageSize(bitmap!!.width, bitmap.height)
                    )

            // Each entry of rotations is multiplied by the same scale as the box. Example:
            // pillowOffsetsSmall [116, 0, 0, 26, -59, 0, 0, -70] at imageSize 0.5 becomes [58, 0,
            // 0, 13, -29.5, 0, 0, -35]. The float array keeps the halves that integer math would
            // lose.
            val transforms = FloatArray(rotations.size)
            for (i in rotations.indices) {
                transforms[i] = rotations[i].toFloat() * imageSize
            }
            // The drawing rect starts at the view's own origin and covers its full size, because
            // the margins set above already place the view inside its parent.
            customPhotoView.applyFrameMode(
                target,
                bitmap,
                RectF(0.0f, 0.0f, params.width.toFloat(), params.height.toFloat()),
                roundCorner,
                transforms
            )
        }

        /**
         * Starts an asynchronous load of cartItem.preview, decoded at the crop rect's size times
         * imageSize, and gives the result to an UpsellImageLoadListener that carries every
         * placement argument unchanged. activity.displayOptions is lateinit and is built in
         * onCreate, so this must not run before onCreate has passed that point.
         */
        @JvmStatic
        fun loadCartItemImage(imageSize:Float,rotationAngle:Float, cropRect: Rect, cartItem: CartItem, cartItemPhotoView: CustomPhotoView,activity:FPFullScreenImageActivity,rotations:IntArray) {

            // Decode size in view pixels. Example: pillowRectDefault is 1051x970; on a 1080-px
            // screen over the 1536-wide canvas the scale is 0.703125, so the request is 738x682
            // after truncation.
            val loadSize = ImageSize((cropRect.width() * imageSize).toInt(), (cropRect.height() * imageSize).toInt())

            val loadRequest = LoadRequest(loadSize, androidx.activity.h_2.c(cartItemPhotoView))

            // Uses the activity's shared options (RGB_565, error and loading drawables, priority
            // 3), not the separate ARGB_8888 set that the frame screen builds for its background.
            ImageLoader.getInstance().loadBitmap(

                cartItem.preview,
                loadRequest,
                activity.displayOptions,
                UpsellImageLoadListener(
                    imageSize,
                    rotationAngle,
                    cropRect,
                    cartItem,
                    cartItemPhotoView,
                    activity,
                    rotations
                )
            )
        }

        /**
         * T-shirt print areas, chosen in screen 2 by LocaleHelper.isUS() and device ordinal
         * against the 750x1110, 936x1046 and 1440x2400 canvases. Non-US areas are taller: small US
         * 311x311 against non-US 311x364, default 343x344 against 344x401, large 648x648 against
         * 582x806.
         */
        val tshirtRectUs = Rect(224, 454, 535, 765)
        /**
         * Every offsets array in this table has eight entries. loadCartItemImage forwards it
         * unscaled to UpsellImageLoadListener as its rotations argument. All t-shirt arrays are
         * zero, and both regions share the same arrays.
         */
        val tshirtOffsets = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val tshirtRectDefaultUs = Rect(292, 416, 635, 760)
        val tshirtDefaultOffsets = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val tshirtRectLargeUs = Rect(392, 912, 1040, 1560)
        val tshirtLargeOffsets = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val tshirtRectNonUs = Rect(224, 454, 535, 818)
        val tshirtRectDefaultNonUs = Rect(294, 416, 638, 817)
        val tshirtRectLargeNonUs = Rect(422, 896, 1004, 1702)
        /**
         * Pillow canvas size for device ordinal 0. It is a var, so reassigning it changes later
         * pillow screens in the whole process. The 1440x2960 and 750x1334 canvases are written as
         * literals in the pillow case.
         */
        var pillowDefaultWidth = 1536
        var pillowDefaultHeight = 2048
        /**
         * Pillow areas: small 720x670, default 1051x970, large 1440x1440 pixels of their canvas.
         */
        val pillowRectSmall = Rect(20, 430, 740, 1100)
        /**
         * Non-zero offsets grow with the canvas: the first entry is 116, 180 and 230 and the last
         * is -70, -99 and -146 for small, default and large. Keep each set's values in proportion
         * with its rect when tuning.
         */
        val pillowOffsetsSmall = intArrayOf(116, 0, 0, 26, -59, 0, 0, -70)
        val pillowRectDefault = Rect(205, 755, 1256, 1725)
        val pillowOffsetsDefault = intArrayOf(180, 0, 0, 40, -87, 0, 0, -99)
        val pillowRectLarge = Rect(10, 944, 1450, 2384)
        val pillowOffsetsLarge = intArrayOf(230, 84, 0, 136, -144, 0, 0, -146)
        //masks
        var maskDefaultWidth = 1536
        /**
         * The mask tables hold exactly the pillow numbers but are separate objects. setupMask
         * reads only these, so changing a pillow value does not move the mask photo, and the
         * reverse holds too.
         */
        var maskDefaultHeight = 2048
        val maskRectSmall = Rect(20, 430, 740, 1100)
        val maskOffsetsSmall = intArrayOf(116, 0, 0, 26, -59, 0, 0, -70)
        val maskRectDefault = Rect(205, 755, 1256, 1725)
        val maskOffsetsDefault = intArrayOf(180, 0, 0, 40, -87, 0, 0, -99)
        val maskRectLarge = Rect(10, 944, 1450, 2384)
        val maskOffsetsLarge = intArrayOf(230, 84, 0, 136, -144, 0, 0, -146)
        //plates
        var plateDefaultWidth = 1592
        /**
         * Plate and frame canvases are 1592x2123 for ordinal 0, unlike the 1536x2048 that most
         * products use. Plate areas are near-square: 497x497, 899x901 and 954x954.
         */
        var plateDefaultHeight = 2123
        val plateRectSmall = Rect(127, 534, 624, 1031)
        val plateOffsetsSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val plateRectDefault = Rect(342, 821, 1241, 1722)
        val plateOffsetsDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val plateRectLarge = Rect(256, 1158, 1210, 2112)
        val plateOffsetsLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        //frames
        var frameDefaultWidth = 1592
        /**
         * Frame areas: 308x392 small, 486x619 default, 554x693 large. Screen 5 assigns cropRect
         * and offsets from these, but its photo is handled by FullScreenCartItemImageListener
         * rather than loadPreviewImage.
         */
        var frameDefaultHeight = 2123
        val frameRectSmall = Rect(216, 558, 524, 950)
        val frameOffsetsSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val frameRectDefault = Rect(544, 890, 1030, 1509)
        val frameOffsetsDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val frameRectLarge = Rect(460, 1212, 1014, 1905)
        val frameOffsetsLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        //poster (also used for mugs)
        var posterDefaultWidth = 1536
        /**
         * Poster areas: 359x536 small, 676x1004 default, 756x1134 large. setupMug reads these same
         * fields, so changing them moves both screens' photos.
         */
        var posterDefaultHeight = 2048
        val posterRectSmall = Rect(206, 338, 565, 874)
        val posterOffsetsSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val posterRectDefault = Rect(452, 460, 1128, 1464)
        val posterOffsetsDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val posterRectLarge = Rect(354, 828, 1110, 1962)
        val posterOffsetsLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        //tote rects and offsets (US)
        var toteDefaultWidth = 1536
        /**
         * US tote canvas for ordinal 0. Screen 7 picks the US or non-US set with
         * LocaleHelper.isUS() before looking at the device ordinal.
         */
        var toteDefaultHeight = 2048
        val toteRectSmallUs = Rect(94, 420, 692, 1021)
        val toteOffsetsSmallUs = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val toteRectDefaultUs = Rect(338, 646, 1256, 1570)
        val toteOffsetsDefaultUs = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val toteRectLargeUs = Rect(225, 878, 1317, 2165)
        val toteOffsetsLargeUs = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        //tote rects and offsets (other regions)
        var toteDefaultWidthNonUs = 1536
        /**
         * Non-US tote canvas. Its numbers equal the US ones, but it is a separate var, so either
         * region can be resized without touching the other.
         */
        var toteDefaultHeightNonUs = 2048
        val toteRectSmall = Rect(65, 352, 684, 909)
        val toteOffsetsSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val toteRectDefault = Rect(346, 733, 1172, 1476)
        val toteOffsetsDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val toteRectLarge = Rect(126, 966, 1256, 1983)
        val toteOffsetsLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        //easel rects and offsets
        var easelDefaultWidth = 1536
        /**
         * Easel canvas for ordinal 0, read by screen 8. The easel offsets are the first non-zero
         * ones in this table after pillows, and their magnitudes rise from small to large.
         */
        var easelDefaultHeight = 2048
        val easelRectSmall = Rect(190, 365, 598, 936)
        val easelOffsetsSmall = intArrayOf(0, 6, -18, 0, 0, -49, 20, -29)
        val easelRectDefault = Rect(486, 559, 1109, 1431)
        val easelOffsetsDefault = intArrayOf(0, 11, -26, 0, 0, -70, 27, -40)
        val easelRectLarge = Rect(310, 810, 1214, 2076)
        val easelOffsetsLarge = intArrayOf(0, 12, -42, 0, 0, -104, 42, -60)
        //canvas rects and offsets
        var canvasDefaultWidth = 1536
        /**
         * Canvas-product canvas for ordinal 0. In the small set, the offsets field is named
         * canvasRotationUs, and setupCanvas uses it for every ordinal other than 0 and 2, in all
         * regions.
         */
        var canvasDefaultHeight = 2048
        val canvasRectSmall = Rect(153, 335, 580, 867)
        val canvasRotationUs = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val canvasRectDefault = Rect(444, 514, 1098, 1331)
        val canvasOffsetsDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val canvasRectLarge = Rect(242, 730, 1204, 1938)
        val canvasOffsetsLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        //ornament rects and offsets
        var tileDefaultWidth = 1536
        /**
         * tileDefaultWidth and tileDefaultHeight size the ornament screen's canvas for ordinal 0.
         * setupTile writes its own 1536x2048 literals instead of reading them.
         */
        var tileDefaultHeight = 2048
        /**
         * ornamentRectUs is the small ornament set for every region: setupOrnament's fallback
         * branch never checks the locale.
         */
        val ornamentRectUs = Rect(317, 741, 523, 1035)
        val ornamentOffsetsUs = intArrayOf(0, 6, -33, 0, 0, -59, 31, -36)
        val ornamentRectDefault = Rect(688, 1111, 1012, 1573)
        val ornamentOffsetsDefault = intArrayOf(0, 11, -52, 0, 0, -93, 48, -58)
        val ornamentRectLarge = Rect(633, 1530, 1061, 2141)
        val ornamentOffsetsLarge = intArrayOf(0, 16, -66, 0, 0, -115, 62, -66)
        /**
         * Wooden-heart tables, read identically by setupWoodenHeart and setupWoodenHeartCard.
         * Their offsets repeat 4 or 8 in every second slot, unlike the other products.
         */
        var woodenHeartDefaultWidth = 1536
        var woodenHeartDefaultHeight = 2048
        val woodenHeartRectSmall = Rect(84, 550, 657, 1081)
        val woodenHeartOffsetsSmall = intArrayOf(9, 4, 9, 4, -38, 4, -41, 4)
        val woodenHeartRectDefault = Rect(320, 804, 1221, 1638)
        val woodenHeartOffsetsDefault = intArrayOf(16, 8, 16, 8, -56, 8, -58, 8)
        val woodenHeartRectLarge = Rect(150, 1263, 1280, 2318)
        val woodenHeartOffsetsLarge = intArrayOf(19, 4, 25, 4, -78, 4, -71, 4)
        //journal rects and offsets
        val journalRectSmall = Rect(120, 440, 600, 1092)
        /**
         * Journal areas: 480x652 small, 766x1044 default, 995x1356 large. The offsets mirror in
         * sign, negative in the first slots and positive later.
         */
        val journalOffsetsSmall = intArrayOf(-37, 0, 0, -25, 30, 0, 0, 28)
        val journalRectDefault = Rect(350, 650, 1116, 1694)
        val journalOffsetsDefault = intArrayOf(-60, 0, 0, -45, 50, 0, 0, 44)
        val journalRectLarge = Rect(209, 983, 1204, 2339)
        val journalOffsetsLarge = intArrayOf(-74, 0, 0, -52, 64, 0, 0, 57)
        //grocery rects and offsets
        val groceryRectSmall = Rect(171, 699, 532, 1131)
        /**
         * Grocery areas: 361x432 small, 675x747 default, 848x940 large, read by setupGrocery.
         */
        val groceryOffsetsSmall = intArrayOf(0, 0, -27, 13, -15, -12, 0, -29)
        val groceryRectDefault = Rect(417, 1043, 1092, 1790)
        val groceryOffsetsDefault = intArrayOf(0, 0, -48, 21, -48, -24, 0, -51)
        val groceryRectLarge = Rect(260, 1516, 1108, 2456)
        val groceryOffsetsLarge = intArrayOf(0, 0, -40, 24, -40, 0, 0, -56)
        //puzzle rects and offsets
        @JvmField val defaultFloatOffsets = floatArrayOf(19f, -68f, 53f, -18f, 0f, -51.5f, 50.5f)
        /**
         * Main puzzle area. The small rect's left edge is -1, one pixel left of the canvas edge,
         * so its width is 605.
         */
        val puzzleRectSmall = Rect(-1, 648, 604, 1122)
        val puzzleOffsetsSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        /**
         * Seven crop rects per size, which setupPuzzle stores in magnetCropRects. In the small
         * set, the first rect is 325x246 and the other six are each 54x52.
         */
        val puzzleCropRectsSmall = arrayOf(
            Rect(431, 529, 756, 775), Rect(421, 1092, 475, 1144), Rect(533, 1077, 587, 1129), Rect(
                637,
                1031,
                691,
                1083
            ), Rect(687, 1006, 741, 1058), Rect(646, 964, 700, 1016), Rect(656, 911, 710, 963)
        )
        val puzzleRectDefault = Rect(288, 1013, 1140, 1680)
        val puzzleOffsetsDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val puzzleCropRectsDefault = arrayOf(
            Rect(907, 838, 1348, 1190), Rect(888, 1640, 963, 1721),
            Rect(1045, 1617, 1120, 1689), Rect(1192, 1553, 1267, 1625), Rect(1260, 1519, 1335, 1591),
            Rect(1205, 1457, 1280, 1529), Rect(1219, 1382, 1294, 1454)
        )
        val puzzleRectLarge = Rect(29, 1416, 1158, 2303)
        val puzzleOffsetsLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val puzzleCropRectsLarge = arrayOf(
            Rect(842, 1190, 1440, 1665),
            Rect(819, 2251, 928, 2356),
            Rect(1028, 2217, 1137, 2322), Rect(1224, 2129, 1333, 2234), Rect(
                1317,
                2083,
                1426,
                2188
            ), Rect(1238, 2003, 1347, 2108), Rect(1257, 1905, 1366, 2010)
        )
        //magnet rects and offsets
        val magnetOffsets = floatArrayOf(-7.2f, 4.6f, 6.1f)
        /**
         * The magnet offsets are all zero. setupMagnet passes one of these arrays to every piece,
         * while the per-piece rotation comes from the three-entry magnetOffsets.
         */
        val magnetOffsetsSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        /**
         * One crop rect per magnet piece, index-aligned with magnetOffsets. Piece a reads
         * magnetCropRects[a], so each array needs at least as many entries as magnetOffsets
         * (three) or the lookup throws.
         */
        val magnetCropRectsSmall = arrayOf(
            Rect(259, 440, 474, 765), Rect(567, 610, 776, 908), Rect(217, 844, 520, 1046)
        )
        val magnetOffsetsDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)

        val magnetCropRectsDefault = arrayOf(
            Rect(553, 565, 906, 1090),
            Rect(1015, 616, 1358, 1114),
            Rect(503, 1192, 1107, 1531)
        )
        val magnetOffsetsLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val magnetCropRectsLarge = arrayOf(
            Rect(417, 788, 903, 1510),
            Rect(993, 987, 1456, 1668),
            Rect(373, 1750, 1064, 2216)
        )
    }


    /**
     * Background or mock-up view. Its width is set to the screen width and its height from the
     * canvas aspect, so canvas coordinates map to it by one uniform scale.
     */
    lateinit var fullScreenImage: ImageView
    /**
     * Banner view whose top can be pushed down by the upsell's bannerTopMargin in
     * fitImageToScreen. It starts hidden in onCreate, and each screen decides whether to show it
     * or bannerImageNoMargin.
     */
    lateinit var bannerImage: ImageView
    lateinit var bannerImageNoMargin: ImageView



    lateinit var bannerLayout: RelativeLayout
    /**
     * The single cart-photo overlay used by loadPreviewImage. It starts hidden, and most product
     * screens show it before loading. Magnet pieces use new views in pieceFrameLayout instead.
     */
    lateinit var photoView: CustomPhotoView
    /**
     * Per-piece offsets for the current screen. As a lateinit, reading it before any case assigns
     * it throws, so a screen that passes a cart item to loadPreviewImage must set it first.
     */
    lateinit var offsets: IntArray
    /**
     * Container for magnet pieces. setupMagnet makes it visible and adds one CustomPhotoView per
     * piece on each background result.
     */
    lateinit var pieceFrameLayout: FrameLayout
    /**
     * Holds the magnet piece rects on screen 16 and the puzzle crop rects on screen 15. Other
     * screens leave it unassigned.
     */
    lateinit var magnetCropRects: Array<Rect>
    /**
     * Holds the personalize button and the no-thanks text. Screens 0 and 19 show it, and the
     * fallback screen makes it INVISIBLE, which keeps its layout space.
     */
    lateinit var ctrlsLayout: View
    /**
     * Pixel size of the current background design. loadPreviewImage divides the view width by
     * canvasWidth, so a case must set both before it calls loadPreviewImage. Both start at 0.
     */
    var canvasHeight = 0
    var canvasWidth = 0
    /**
     * Read from the PayMethod extra and null when absent. It is forwarded to the upsell editor,
     * and its name is required (!!) when confirming after notifyNoUpsell succeeds.
     */
    var payMethod: PaymentMethod? = null
    /**
     * Options for cart-photo loads, built in onCreate before any branch runs.
     */
    lateinit var displayOptions: DisplayOptions
    /**
     * Bound only in the product branch of onCreate. Every setup method writes to it, so none may
     * run outside that branch.
     */
    lateinit var makeButton: TextCapWordsButton
    /**
     * Bound separately in screens 0, 19 and the product branch. Each branch underlines it and sets
     * its own click behavior.
     */
    lateinit var noThanksText: TextView
    /**
     * Canvas-space region for the cart photo. It is read when loadPreviewImage's callback fires,
     * not when loadPreviewImage is called.
     */
    lateinit var cropRect: Rect
    /**
     * Created lazily by the notifyNoUpsell callback and set back to null after dismissal, so each
     * request gets a fresh dialog.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * Besides choosing the branch, it later decides which activity the make button opens (3, 10,
     * 13) and whether mug tracking fires (10).
     */
    @JvmField var screenIndex = 0
    /**
     * Replaced from INTENT_PARAM_FROM only in screens 0 and 19. CHECKOUT marks the order as
     * waiting on the upsell, and LEFT_DRAWER makes the no-thanks and fallback taps just finish.
     */
    @JvmField var entryPoint: UpsellEntryPoint = UpsellEntryPoint.CHECKOUT
    /**
     * From INTENT_PARAM_FROM_GARLEVEL, default false. It is forwarded to the next activity and
     * suppresses the confirmation dialog in screens 0 and 19.
     */
    var fromGarleVel = false
    /**
     * Filled once in onCreate before any branch; its widthPixels sets the width of fullScreenImage
     * on every screen.
     */
    var displayMetrics = DisplayMetrics()
    /**
     * 0 by default. setupPuzzle sets -12 in every device branch, and loadPreviewImage's callback
     * passes the current value as the photo's rotation angle.
     */
    var rotation = 0f
    /**
     * Leaves the upsell screen, going back to the My Deals list where the flow came from there.
     */
    fun handleBackNavigation() {
        // Holiday cards and stamps decide by where their holiday flow started: a pcu source opens
        // the GarleVel list, and any other source just closes this screen.
        if (EnumLabelUtils.getProductType() == ProductType.HOLIDAY_CARD) {
            if (MDCardCacheManager.getInstance().getHolidaySource() === HolidaySource.pcu) {
                GarleVelUpsellController.getInstance()
                GarleVelUpsellController.openGarleVelList(this)
            } else {
                finish()
            }
        } else if (EnumLabelUtils.getProductType() === ProductType.STAMP) {
            if (HolidayChoiceManager.getInstance().promptState === HolidaySource.pcu) {
                GarleVelUpsellController.getInstance()
                GarleVelUpsellController.openGarleVelList(this)
            } else {
                finish()
            }
        } else if (fromGarleVel) {
            finish()
        } else {
            GarleVelUpsellController.getInstance()
            GarleVelUpsellController.openGarleVelList(this)
        }
    }

    /**
     * Fetches banner JSON from url and, when the response carries a "value" object, hides
     * bannerImage and appends a LiveBannerView to frame_layout at full width. A null or empty url
     * does nothing. Each successful call adds another view and removes none, so repeated calls
     * stack banners.
     */
    fun showLiveBanner(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            ApiClient.getsInstance()
            ApiClient.fetchContentFromUrl(url!!, object : ApiClient.ApiCallback() {
                override fun onSuccess(result: JSONObject?) {
                    val params = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    val bannerView = LiveBannerView(this@FPFullScreenImageActivity)
                    // The banner view is built before this check, but it is only attached when a
                    // result and its value object both exist.
                    if (result == null) {
                        return
                    }
                    val bannerJson = result.optJSONObject("value")
                    if (bannerJson != null) {
                        bannerImage.visibility = View.GONE
                        bannerView.setBanner(bannerJson)
                        bannerView.layoutParams = params
                        (findViewById<View>(R.id.frame_layout) as ViewGroup).addView(bannerView)
                    }
                }

                // Errors are dropped. Every caller in this class hides its banner image views
                // before calling, so a failed fetch leaves the screen with no banner rather than a
                // broken image.
                override fun onError(errorObj: JSONObject?) {}
            })
        }
    }

    /**
     * Stretches a loaded banner to the full screen width, keeping the bitmap's aspect ratio, then
     * uses FIT_XY to fill exactly that box. view must be an ImageView with
     * FrameLayout.LayoutParams. Example: a 1500x311 bitmap on a 1080-px screen gets height 311 *
     * 1080 / 1500 = 223 after integer division.
     */
    fun fitImageToScreen(view: View, loadedBitmap: Bitmap?) {
        val rlp = view.layoutParams as FrameLayout.LayoutParams
        // A null bitmap leaves width, height and margin as they were, and only the scale type
        // changes.
        if (loadedBitmap != null) {
            rlp.width = AppUtils.getScreenWidth(this)
            rlp.height = loadedBitmap.height * AppUtils.getScreenWidth(this) / loadedBitmap.width
            // Only a positive bannerTopMargin on a non-null current upsell replaces the margin;
            // zero or negative values keep whatever the layout set.
            if (UpsellManager.getInstance().currentUpsell != null && UpsellManager.getInstance().currentUpsell.bannerTopMargin > 0) {
                rlp.topMargin = UpsellManager.getInstance().currentUpsell.bannerTopMargin
            }
        }
        view.layoutParams = rlp
        (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
    }





    /**
     * Picks the default canvas for the device ordinal (0 gives 1536x2048, 2 gives 1440x2960, any
     * other gives 750x1334) and sizes fullScreenImage to the screen width at that aspect. Screens
     * 0 and 19 and the fallback screen use it. It leaves cropRect and offsets untouched.
     */
    fun resizeFullScreenImage() {
        val deviceType = LogStringHelpers.getDeviceTypeOrdinal()
        if (deviceType != 0) {
            if (deviceType != 2) {
                canvasWidth = 750
                canvasHeight = 1334
            } else {
                canvasWidth = 1440
                canvasHeight = 2960
            }
        } else {
            canvasHeight = 2048
            canvasWidth = 1536
        }
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        // Multiplying before dividing keeps integer precision. Example: 1080 * 1334 / 750 = 1920,
        // whereas 1334 / 750 first would give 1 and a height of 1080.
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params
            }

    /**
     * Loads the background into fullScreenImage, decoded at width x height, and once the loader
     * reports, puts cartItem's photo over it through loadCartItemImage. The scale is fixed now
     * from rlp.width, so rlp must already hold its final width. A null cartItem shows the
     * background alone.
     */
    fun loadPreviewImage(
        imageUrl: String?,
        width: Int,
        height: Int,
        cartItem: CartItem?,
        rlp: FrameLayout.LayoutParams
    ) {
        // View pixels per canvas pixel. Example: a 1080-px screen over a 1536-wide canvas gives
        // 0.703125, so a canvas rect 1051 wide becomes 738 view pixels.
        val imageSize = rlp.width * 1.0f / canvasWidth
        MDResourceHelper.getInstance().loadImageWithPlaceholder(
            imageUrl,
            ImageSize(width, height),
            fullScreenImage,
            -1,
            object : MDResourceHelper.ImageLoadCallback{
                // The photo load starts whether loadedBitmap is null or not, so the overlay can
                // appear over a failed or placeholder background.
                override fun onImageResult(imageURL: String?, imageView: View?, loadedBitmap: Bitmap?) {
                    if (cartItem != null) {
                        loadCartItemImage(imageSize, rotation, cropRect, cartItem, photoView, this@FPFullScreenImageActivity, offsets)
                    }
                }
            }

        )
    }

    /**
     * Blanket screen: background and no-margin banner only, with photoView hidden, so cropRect and
     * offsets are never read here. The canvas sizes repeat resizeFullScreenImage's table.
     */
    fun setupBlanket() {
        fullScreenImage.visibility = View.VISIBLE
        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
        val deviceType = LogStringHelpers.getDeviceTypeOrdinal()
        if (deviceType != 0) {
            if (deviceType != 2) {
                canvasWidth = 750
                canvasHeight = 1334
            } else {
                canvasWidth = 1440
                canvasHeight = 2960
            }
        } else {
            canvasHeight = 2048
            canvasWidth = 1536
        }
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params
        var fullWidth = canvasWidth
        var fullHeight = canvasHeight
        // Pad animation halves only the decode request, for example 1536x2048 to 768x1024. The
        // view keeps the full size computed above, so the image is scaled up to fill it.
        if (PurpleRainApp.isPadAnimation) {
            fullWidth = canvasWidth / 2
            fullHeight = canvasHeight / 2
        }
        val type = ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance())
        // On 3:4 tablet screens, CENTER_CROP fills the view and trims whatever overflows instead
        // of distorting the design.
        if (type === ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        bannerImage.visibility = View.GONE
        bannerImageNoMargin.visibility = View.VISIBLE
        // 1500x311 is the decode size of every banner load in this class. fitImageToScreen then
        // stretches the result to the screen width.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImageNoMargin, -1, object:
            MDResourceHelper.ImageLoadCallback{
            override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                fitImageToScreen(view!!, bitmap)
            }
        })
        photoView.visibility = View.GONE
        // This load has no callback, so nothing is drawn over the blanket design.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(
            imageUrl,
            ImageSize(fullWidth, fullHeight),
            fullScreenImage,
            -1,
            null
        )
        makeButton.setText(R.string.TXT_MAKE_BLANKET)
    }

    /**
     * Binds views and builds display options before branching on screenIndex. Order matters:
     * displayMetrics must be filled and fullScreenImage bound before any branch sizes or loads
     * images. The product branch returns early, after finishing, when there is no current upsell.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fp_activity_sylenia_fullscreen_image)
        // Each touch-down on the root hides the status bar again. Returning false leaves the event
        // unconsumed, so buttons and the fallback image tap still work.
        findViewById<View>(R.id.root_content).setOnTouchListener(object : View.OnTouchListener {
           @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                val action = event!!.action
                // Masking with 0xFF removes the pointer-index bits, as MotionEvent.ACTION_MASK
                // does, and 0 is ACTION_DOWN. So the first finger and any later finger going down
                // both trigger it.
                if (action and 0xFF == 0) {
                    Logger.d("FBYActivity", "onBackground image touch DOWN")
                    AppUtils.hideStatusBar(this@FPFullScreenImageActivity)
                }
                return false
            }
        })
        // An absent extra leaves payMethod null. A present value that is not a PaymentMethod makes
        // the cast throw.
        if (intent != null) {
            payMethod = intent.getSerializableExtra("PayMethod") as PaymentMethod?
        }
        screenIndex = intent.getIntExtra("INTENT_PARAM_SRCEEN", -1)
        fromGarleVel = intent.getBooleanExtra("INTENT_PARAM_FROM_GARLEVEL", false)
        fullScreenImage = findViewById(R.id.image_full_screen)
        bannerImage = findViewById(R.id.image_banner)
        bannerImageNoMargin = findViewById(R.id.image_banner_nomargintop)
        bannerLayout = findViewById(R.id.banner_layout)
        photoView = findViewById(R.id.image_photo)
        // Both overlays start hidden, and each screen shows only the ones it uses.
        bannerImage.visibility = View.GONE
        photoView.visibility = View.GONE
        ctrlsLayout = findViewById(R.id.layout_ctrls)
        pieceFrameLayout = findViewById(R.id.piece_frame_layout)
        // Filled before any branch, because every case reads widthPixels to size the background.
        windowManager.defaultDisplay.getMetrics(this.displayMetrics)
        // RGB_565 stores each pixel in half the memory of ARGB_8888 and has no alpha. The cache
        // stays on, downsampling is off and decoding is progressive. Loading and error drawables
        // appear while a photo is pending or failed.
        val imageLoaderBuilder = DisplayOptions.Builder()
        imageLoaderBuilder.loadingResId = R.drawable.ic_empty
        imageLoaderBuilder.errorResId = R.drawable.ic_error
        imageLoaderBuilder.fadeIn = true
        imageLoaderBuilder.skipCache = false
        imageLoaderBuilder.downsampling = false
        imageLoaderBuilder.progressiveDecode = true
        imageLoaderBuilder.pixelFormat = Bitmap.Config.RGB_565
        imageLoaderBuilder.priority = 3
        displayOptions = DisplayOptions(imageLoaderBuilder)

        when (screenIndex) {
            // Screen 0 sets the pending, checkout and welcome-shown flags before drawing anything,
            // so they are set even if the user leaves at once.
            0 -> {
                // A missing INTENT_PARAM_FROM keeps CHECKOUT. A present value must be an
                // UpsellEntryPoint or the cast throws.
                val fromExtra = intent.getSerializableExtra("INTENT_PARAM_FROM") as Serializable?
                if (fromExtra != null) {
                    entryPoint = fromExtra as UpsellEntryPoint
                }
                // Only checkout entries mark the order as waiting on this upsell. Drawer and other
                // entries leave the flag as it was.
                if (entryPoint === UpsellEntryPoint.CHECKOUT) {
                    UpsellManager.getInstance()
                    UpsellManager.setOrderPendingUpsell(true)
                }
                RestoreOrderManager.setCheckoutClicked(true)
                MDCardCacheManager.getInstance().setPCUShown(true)
                // Records 4 for the holiday id here, and the no-thanks path below records 1 for
                // the same id when it sends the user to confirmation.
                MDCardCacheManager.getInstance()
                    .setLastClicked(MDSyleNiaTemplateManager.getHolidayId(), 4)
                // resizeFullScreenImage sets canvasWidth and canvasHeight, which the decode size
                // below reads, so it must run first. Pad animation then halves them, for example
                // 750x1334 to 375x667.
                resizeFullScreenImage()
                var fullWidth = canvasWidth
                var fullHeight = canvasHeight
                if (PurpleRainApp.isPadAnimation) {
                    fullWidth = canvasWidth / 2
                    fullHeight = canvasHeight / 2
                }
                MDResourceHelper.getInstance().loadImageWithPlaceholder(
                    HolidayPriceConfig.getPcu_infoImageUrl(),
                    ImageSize(fullWidth, fullHeight),
                    fullScreenImage,
                    R.drawable.hcpcu_screen0,
                    null
                )
                ctrlsLayout.visibility = View.VISIBLE
                val button = ctrlsLayout.findViewById<Button>(R.id.button_personalize)
                // Colors come from remote hex strings. An empty string keeps the layout's styling
                // instead of being parsed.
                if (!TextUtils.isEmpty(HolidayPriceConfig.getPcu_welcome_btn_color())) {
                    ViewCompat.setBackgroundTintList(
                        button,
                        ColorStateList.valueOf(AppUtils.colorWithHexString(HolidayPriceConfig.getPcu_welcome_btn_color()))
                    )
                }
                if (!TextUtils.isEmpty(HolidayPriceConfig.getPcu_welcome_btn_text_color())) {
                    button.setTextColor(AppUtils.colorWithHexString(HolidayPriceConfig.getPcu_welcome_btn_text_color()))
                }
                // Passes the entry point, a has-screen-0 flag and the GarleVel origin to the next
                // activity, then finishes so back does not return to this welcome.
                button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(
                            this@FPFullScreenImageActivity,
                            MDSyleNiaActivity::class.java
                        )
                        intent.putExtra("INTENT_PARAM_FROM", entryPoint)
                        intent.putExtra("INTENT_PARAM_HAS_SCREEN_0", true)
                        intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel)
                        intent.addCategory("android.intent.category.DEFAULT")
                        startActivity(intent)
                        finish()
                    }
                })
                noThanksText = ctrlsLayout.findViewById(R.id.txt_nothanks)
                if (!TextUtils.isEmpty(HolidayPriceConfig.getPcu_welcome_no_thanks_color())) {
                    noThanksText.setTextColor(
                        AppUtils.colorWithHexString(
                            HolidayPriceConfig.getPcu_welcome_no_thanks_color()
                        )
                    )
                }
                // Assigning flags replaces all paint flags with underline alone, so anti-aliasing
                // has to be switched back on right after.
                noThanksText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                noThanksText.paint.isAntiAlias = true
                noThanksText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        try {
                            // Drawer entries just close this screen.
                            if (entryPoint === UpsellEntryPoint.LEFT_DRAWER) {
                                finish()
                            } else {
                                GarleVelHelper.getInstance()
                                // With no pending order, the user goes to the confirmation for the
                                // first stored order. A null or empty Cart.orderList makes the tap
                                // do nothing, and the screen stays.
                                if (!GarleVelHelper.isPendingOrder()) {
                                    MDCardCacheManager.getInstance().setLastClicked(
                                        MDSyleNiaTemplateManager.getHolidayId(),
                                        1
                                    )
                                    try {
                                        val shippingMethod = Cart.getInstance().shippingMethod
                                        val orderList = Cart.orderList
                                        if (orderList == null || orderList.size <= 0) {
                                            return
                                        }
                                        val resp = orderList[0]

                                        OrderConfirmActivity.actionStart(
                                            this@FPFullScreenImageActivity,
                                            resp.response,
                                            resp.summary,
                                            shippingMethod,
                                            resp.paymentType,
                                            null,
                                            0
                                        )
                                        finish()
                                    } catch (e: Exception) {
                                        AppLog.sendExceptionToGA(e)
                                    }
                                } else {
                                    // With a pending order, the tap leaves through
                                    // handleBackNavigation instead of confirmation.
                                    handleBackNavigation()
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception is reported through AppLog.sendExceptionToGA and the
                            // screen stays open.
                            AppLog.sendExceptionToGA(e)
                        }
                    }
                })
                // The confirmation dialog shows only when the flow did not come from GarleVel or
                // the drawer and the last upsell mode is normal. Since onCreate already runs on
                // the UI thread, runOnUiThread executes the block immediately.
                if (!fromGarleVel && entryPoint !== UpsellEntryPoint.LEFT_DRAWER) {
                    UpsellManager.getInstance()
                    if (UpsellWorkflow.isNormal(UpsellManager.getLastMode())) {
                        runOnUiThread(object :Runnable{
                            override fun run() {
                                UpsellManager.showConfirmationDlg(this@FPFullScreenImageActivity)
                            }

                        })
                    }
                }
                // Sends a TextEvent to the analytics listener when one is registered; with none,
                // nothing is sent.
                val event = TextEvent()
                val tracker = AnalyticsHolder.listener
                if (tracker != null) {
                    tracker.onEvent(event)
                }
            }
            // Screen 19 does the same bookkeeping as screen 0 through HolidayChoiceManager, reads
            // its colors and images from RemoteConfig instead of HolidayPriceConfig, and adds a
            // banner.
            19 -> {
                val fromExtra = intent.getSerializableExtra("INTENT_PARAM_FROM") as Serializable?
                if (fromExtra != null) {
                    entryPoint = fromExtra as UpsellEntryPoint
                }
                if (entryPoint === UpsellEntryPoint.CHECKOUT) {
                    UpsellManager.getInstance()
                    UpsellManager.setOrderPendingUpsell(true)
                }
                RestoreOrderManager.setCheckoutClicked(true)
                HolidayChoiceManager.getInstance()
                HolidayChoiceManager.setHasHcpcuShown(true)
                HolidayChoiceManager.getInstance()
                    .recordChoice(MDSyleNiaTemplateManager.getHolidayId(), 4)
                resizeFullScreenImage()
                var fullWidth = canvasWidth
                var fullHeight = canvasHeight
                if (PurpleRainApp.isPadAnimation) {
                    fullWidth = canvasWidth / 2
                    fullHeight = canvasHeight / 2
                }
                MDResourceHelper.getInstance().loadImageWithPlaceholder(RemoteConfig.getPcu_infoImageUrl(), ImageSize(fullWidth, fullHeight), fullScreenImage, -1, null)
                ctrlsLayout.visibility = View.VISIBLE
                // The stamp_price baseline variation gets banner A and any other variation gets
                // banner B. A null or empty result skips the banner entirely.
                val bannerUrl: String? = if (FPABTestRepository.isVariationBaseline("stamp_price")) {
                    RemoteConfig.getBannerAUrl()
                } else {
                    RemoteConfig.getBannerBUrl()
                }
                if (!TextUtils.isEmpty(bannerUrl)) {
                    // "%@" is replaced with "_welcome", so "banner%@.png" becomes
                    // "banner_welcome.png". The suffix test has no dot: a URL ending in jpg, jpeg
                    // or png loads as an image, and any other URL is fetched as live-banner JSON
                    // with both image views hidden.
                    val welcomeBannerUrl = bannerUrl!!.replace("%@", "_welcome")
                    if (welcomeBannerUrl.endsWith("jpg") || welcomeBannerUrl.endsWith("jpeg") || welcomeBannerUrl.endsWith("png")) {
                        bannerImage.visibility = View.VISIBLE
                        MDResourceHelper.getInstance().loadImageWithPlaceholder(
                            welcomeBannerUrl,
                            ImageSize(1500, 311),
                            bannerImage,
                           -1,
                            object :MDResourceHelper.ImageLoadCallback{
                                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                                    fitImageToScreen(view!!, bitmap)
                                }
                            }
                        )
                    } else {
                        bannerImage.visibility = View.GONE
                        bannerImageNoMargin.visibility = View.GONE
                        showLiveBanner(welcomeBannerUrl)
                    }
                }
                val button = ctrlsLayout.findViewById<Button>(R.id.button_personalize)
                button.setText(R.string.TEXT_PERSONALIZE_INK_STAMP)
                if (!TextUtils.isEmpty(RemoteConfig.getPcu_welcome_btn_color())) {
                    ViewCompat.setBackgroundTintList(
                        button,
                        ColorStateList.valueOf(AppUtils.colorWithHexString(RemoteConfig.getPcu_welcome_btn_color()))
                    )
                }
                if (!TextUtils.isEmpty(RemoteConfig.getPcu_welcome_btn_text_color())) {
                    button.setTextColor(AppUtils.colorWithHexString(RemoteConfig.getPcu_welcome_btn_text_color()))
                }
                // The personalize and no-thanks actions for this screen are SelbeDexClickListener
                // and CheckoutClickListener, each given this activity.
                button.setOnClickListener(SelbeDexClickListener(this))
                noThanksText = ctrlsLayout.findViewById(R.id.txt_nothanks)
                if (!TextUtils.isEmpty(RemoteConfig.getPcu_welcome_no_thanks_color())) {
                    noThanksText.setTextColor(
                        AppUtils.colorWithHexString(
                            RemoteConfig.getPcu_welcome_no_thanks_color()
                        )
                    )
                }
                noThanksText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                noThanksText.paint.isAntiAlias = true
                noThanksText.setOnClickListener(CheckoutClickListener(this))
                // Same confirmation-dialog rule as screen 0: not from GarleVel, not from the
                // drawer, and normal mode.
                if (!fromGarleVel && entryPoint !== UpsellEntryPoint.LEFT_DRAWER) {
                    UpsellManager.getInstance()
                    if (UpsellWorkflow.isNormal(UpsellManager.getLastMode())) {
                        runOnUiThread { UpsellManager.showConfirmationDlg(this) }
                    }
                }
            }
            // Product screens. Without a current upsell there is nothing to lay out, so the
            // activity finishes and onCreate returns before makeButton is bound.
            2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 20, 21, 13, 14, 15, 16, 18, 7, 17, 22 -> {
                if (UpsellManager.getInstance().currentUpsell == null) {
                    finish()
                    return
                }

                findViewById<View>(R.id.frame_layout).setBackgroundColor(16645630)
                // makeButton is bound here, and every setup method below writes to it, so this
                // assignment must precede the per-product cases.
                makeButton = ctrlsLayout.findViewById(R.id.button_personalize)
                // Capitalising each word is switched off for NL, BE and FR, and for US with
                // Spanish; all other locales keep the button's own setting.
                if (!LocaleHelper.isNL() && !LocaleHelper.isBE() && !LocaleHelper.isFR()) {
                    if (LocaleHelper.isUS() &&
                        (LocaleHelper.isLaunguageES())
                    ) {
                        makeButton.setTextCapWords(false)
                    }
                } else {
                    makeButton.setTextCapWords(false)
                }

                // Screens 3, 10 and 13 open FPUpsellTemplateActivity and the rest open
                // FPUpsellActivity. Order info, summary and product extras are copied from this
                // activity's intent, and shipping is read from the cart at tap time.
                makeButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val shipping = Cart.getInstance().shippingMethod
                        val intent: Intent
                        if (screenIndex == 3 || screenIndex == 10 ||screenIndex == 13) {
                            intent = Intent(this@FPFullScreenImageActivity, FPUpsellTemplateActivity::class.java)
                        } else {
                            intent = Intent(this@FPFullScreenImageActivity, FPUpsellActivity::class.java)
                        }
                        intent.putExtra("orderInfo", getIntent().getStringExtra("orderInfo"))
                        intent.putExtra(
                            "OrderSummary",
                            getIntent().getSerializableExtra("OrderSummary") as Serializable?
                        )
                        intent.putExtra("ShippingMethod", shipping)
                        intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel)
                        intent.putExtra("PayMethod", payMethod)
                        intent.putExtra(
                            "INTENT_PARAM_PRODUCT",
                            getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT") as Serializable?
                        )
                        intent.addCategory("android.intent.category.DEFAULT")
                        startActivity(intent)
                        // Finishing removes this welcome from the back stack, so back from the
                        // editor skips it.
                        finish()
                    }
                })


                noThanksText = ctrlsLayout.findViewById(R.id.txt_nothanks)
                val mdProductList = UpsellManager.getInstance().currentUpsell.products

                // The no-thanks color comes only from the first product, and only when the list is
                // non-empty and the color string is non-empty.
                if (mdProductList != null && mdProductList.size > 0 && !TextUtils.isEmpty(mdProductList[0].noThanksColor)) {
                    noThanksText.setTextColor(AppUtils.colorWithHexString(mdProductList[0].noThanksColor))
                }

                noThanksText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                noThanksText.paint.isAntiAlias = true


                noThanksText.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            try {
                                // Track mugs
                                if (screenIndex == 10) {
                                    // Only the mug screen reports the no-thanks tap, and both
                                    // callbacks ignore the result.
                                    ApiClient.getsInstance()
                                    ApiClient.trackMugs("no_thanks", object : ApiClient.ApiCallback() {
                                        override fun onSuccess(result: JSONObject?) {}

                                        override fun onError(errorObj: JSONObject?) {}
                                    })
                                }


                                GarleVelHelper.getInstance()
                                // With no pending order, the outcome depends on the last upsell
                                // mode's source. A source other than deeplink, drawer or normal
                                // matches no case, so the tap does nothing.
                                if (!(GarleVelHelper.isPendingOrder())) {
                                    UpsellManager.getInstance()
                                    when (UpsellManager.getLastMode().source) {
                                        "deeplink" -> {
                                            // Deep-link sessions leave upsell mode. On the magnet
                                            // screen, a deep link that matches the magnet upsell
                                            // data is cleared together with its UTM data before
                                            // the screen finishes.
                                            UpsellManager.getInstance().leaveUpsellMode()
                                            if (screenIndex == 16) {
                                                if (DeepLinkManager.sharedController().matchesDeepLinkUrl(
                                                        UpsellManager.getUpsellData(
                                                            ProductType.MAGNET
                                                        )
                                                    )
                                                ) {
                                                    DeepLinkManager.sharedController().clearDeepLinkState()
                                                    DeepLinkManager.clearUtmData()
                                                }
                                            }
                                            finish()
                                        }
                                        "drawer", "normal" -> {
                                            // Drawer and normal sessions use the first stored
                                            // order. A null or empty orderList ends the tap with
                                            // no change.
                                            val shippingMethod = Cart.getInstance().shippingMethod
                                            val orderList = Cart.orderList
                                            if (orderList == null || orderList.size <= 0) {
                                                return
                                            }
                                            val resp = orderList[0]
                                            // The stored response must parse as JSON with
                                            // orderInfo.orderID. A parse error or missing key
                                            // throws and is reported by the outer catch, leaving
                                            // the screen open.
                                            val orderSummary =
                                                JSONObject(resp.response).getJSONObject("orderInfo")
                                            val orderNumber = orderSummary.getString("orderID")
                                            //if the user have just pay the upsell order, we get order history in upsellManager.getUpsellData
                                            if (TextUtils.isEmpty(orderNumber)) {
                                                // An empty order ID opens confirmation straight from
                                                // the stored response, summary and payment type,
                                                // then finishes.
                                                OrderConfirmActivity.actionStart(
                                                    this@FPFullScreenImageActivity,
                                                    resp.response,
                                                    resp.summary,
                                                    shippingMethod,
                                                    resp.paymentType,
                                                    null,
                                                    0
                                                )
                                                finish()
                                            } else {
                                                // A non-empty ID asks UpsellManager to record that
                                                // the upsell was declined. The callback shows a
                                                // non-cancelable progress dialog while the request
                                                // runs and routes on its JSON result.
                                                UpsellManager.getInstance().notifyNoUpsell(object : UpsellManager.UpsellCallback{
                                                    override fun onRequestStart() {
                                                        try {
                                                            // Reuses the dialog if one exists and shows it only
                                                            // when it is not already showing. Any error while
                                                            // showing it is ignored.
                                                            if (progressDialog == null) {
                                                                progressDialog =
                                                                    ProgressDialog(this@FPFullScreenImageActivity)
                                                            }
                                                            if (!progressDialog!!.isShowing) {
                                                                progressDialog!!.setTitle(R.string.TXT_PAYPAL_SUBMITTING)
                                                                progressDialog!!.setMessage(
                                                                    LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG)
                                                                )
                                                                progressDialog!!.setCancelable(false)
                                                                progressDialog!!.show()
                                                            }
                                                        } catch (ignored: Throwable) {
                                                        }
                                                    }

                                                    override fun onResult(result: JSONObject?) {
                                                        try {
                                                            // Dismisses and drops the dialog so the next request
                                                            // builds a new one. A failure here does not stop the
                                                            // result handling below.
                                                            if (progressDialog != null && progressDialog!!.isShowing) {
                                                                progressDialog!!.dismiss()
                                                                progressDialog = null
                                                            }
                                                        } catch (ignored: Throwable) {
                                                        }
                                                        try {
                                                            // A null result shows the network-error toast and
                                                            // the screen stays.
                                                            if (result == null) {
                                                                CompatToast.makeText(
                                                                    this@FPFullScreenImageActivity,
                                                                    LocaleHelper.getString(R.string.DLG_TEXT_NETWORK_ERROR_PAYMENT),
                                                                    1
                                                                ).show()
                                                            } else if (result.getBoolean("result")) { // Success!
                                                                // On success, the account is refreshed from
                                                                // customerInfo and the pay response is converted
                                                                // into a CartSummary for confirmation. payMethod
                                                                // must be non-null: otherwise the !! throws, the
                                                                // inner catch prints it, and neither confirmation
                                                                // nor leaveUpsellMode happens.
                                                                AccountManager.updateDirectly(result.optJSONObject("customerInfo"))
                                                                val summary = CartSummary()
                                                                CartSummary.convertPayResponseToOrderInfo(
                                                                    result,
                                                                    summary
                                                                )
                                                                try {
                                                                    val shipping = Cart.getInstance().shippingMethod
                                                                    OrderConfirmActivity.actionStart(
                                                                        this@FPFullScreenImageActivity,
                                                                        result.toString(),
                                                                        summary,
                                                                        shipping,
                                                                        payMethod!!.name,
                                                                        null,
                                                                        0
                                                                    )
                                                                    UpsellManager.getInstance()
                                                                        .leaveUpsellMode()
                                                                } catch (e: Exception) {
                                                                    e.printStackTrace()
                                                                }
                                                            } else if (!result.getBoolean("result")) {
                                                                // A false result shows the server's message text and
                                                                // leaves the screen as it is.
                                                                CompatToast.makeText(
                                                                    this@FPFullScreenImageActivity,
                                                                    result.optString("message"),
                                                                    1
                                                                ).show()
                                                            }
                                                        } catch (e: Exception) {
                                                            e.printStackTrace()
                                                        }
                                                    }
                                                })
                                            }
                                        }
                                    }
                                } else {
                                    // A pending order makes the tap leave through
                                    // handleBackNavigation.
                                    handleBackNavigation()
                                }
                            } catch (e: Exception) {
                                AppLog.sendExceptionToGA(e)
                            }
                        }
                    }
                )


                // Per-product layout. Each case sets canvasWidth and canvasHeight, and for photo
                // screens also cropRect and offsets, before loading, because loadPreviewImage's
                // callback reads them later.
                when (screenIndex) {
                    // T-shirts
                    2 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imageUrl = UpsellManager.getInstance().currentUpsell.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner

                        when (LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                // T-shirt canvases differ from every other product: 936x1046 for
                                // ordinal 0, 1440x2400 for ordinal 2, 750x1110 otherwise. The
                                // offsets are shared between regions.
                                canvasWidth = 936
                                canvasHeight = 1046
                                if (LocaleHelper.isUS()) {
                                    cropRect = tshirtRectDefaultUs
                                    offsets = tshirtDefaultOffsets
                                } else {
                                    cropRect = tshirtRectDefaultNonUs
                                    offsets = tshirtDefaultOffsets
                                }
                            }
                            2 -> {
                                canvasWidth = 1440
                                canvasHeight = 2400
                                if (LocaleHelper.isUS()) {
                                    cropRect = tshirtRectLargeUs
                                    offsets = tshirtLargeOffsets
                                } else {
                                    cropRect = tshirtRectLargeNonUs
                                    offsets = tshirtLargeOffsets
                                }
                            }
                            else -> {
                                canvasWidth = 750
                                canvasHeight = 1110
                                if (LocaleHelper.isUS()) {
                                    cropRect = tshirtRectUs
                                    offsets = tshirtOffsets
                                } else {
                                    cropRect = tshirtRectNonUs
                                    offsets = tshirtOffsets
                                }
                            }
                        }

                        // Set preview larger
                        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        params.width = displayMetrics.widthPixels
                        // Example: a 1080-px screen over the 936x1046 canvas gives a height of
                        // 1080 * 1046 / 936 = 1206, and a scale of about 1.154 for the photo.
                        params.height = params.width * canvasHeight / canvasWidth
                        fullScreenImage.layoutParams = params

                        var bestWidth = canvasWidth
                        var bestHeight = canvasHeight

                        // Should we use a low res image
                        if (PurpleRainApp.isPadAnimation) {
                            // Halving the t-shirt canvas gives a 468x523 decode request for
                            // ordinal 0, integer division dropping the half pixel.
                            bestWidth = canvasWidth / 2
                            bestHeight = canvasHeight / 2
                        }

                        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
                            ScreenUtils.ScreenType.PAD_3x4
                        ) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }

                        // Load the banner
                        bannerImage.visibility = View.VISIBLE
                        MDResourceHelper.getInstance().loadImageWithPlaceholder(
                            bannerUrl,
                            ImageSize(1500, 311),
                            bannerImage,
                           -1,
                            object :MDResourceHelper.ImageLoadCallback{
                                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                                    fitImageToScreen(view!!, bitmap)
                                }
                            }
                        )

                        photoView.visibility = View.VISIBLE
                        // T-shirts use the first portrait photo that is not near-square, if there
                        // is one.
                        val item = selectedCartItem()
                        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
                        makeButton.setText(getString(R.string.TXT_MAKE_MY_TSHIRT))
                    }

                    // Pillows
                    3 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imageUrl = UpsellManager.getInstance().currentUpsell.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
                        // Only ordinal 0 reads the mutable pillowDefault size; the other two
                        // canvases are literals.
                        when (LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                canvasWidth = pillowDefaultWidth
                                canvasHeight = pillowDefaultHeight
                                cropRect = pillowRectDefault
                                offsets = pillowOffsetsDefault
                            }
                            2 -> {
                                canvasWidth = 1440
                                canvasHeight = 2960
                                cropRect = pillowRectLarge
                                offsets = pillowOffsetsLarge
                            }
                            else -> {
                                canvasWidth = 750
                                canvasHeight = 1334
                                cropRect = pillowRectSmall
                                offsets = pillowOffsetsSmall
                            }
                        }

                        // Set preview larger
                        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        params.width = displayMetrics.widthPixels
                        // Example: a 1080-px screen over the 1536x2048 canvas gives 1080 * 2048 /
                        // 1536 = 1440, an exact 3:4 box.
                        params.height = params.width * canvasHeight / canvasWidth
                        fullScreenImage.layoutParams = params

                        var bestWidth = canvasWidth
                        var bestHeight = canvasHeight

                        // Should we use a low res image
                        if (PurpleRainApp.isPadAnimation) {
                            bestWidth = canvasWidth / 2
                            bestHeight = canvasHeight / 2
                        }

                        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
                            ScreenUtils.ScreenType.PAD_3x4
                        ) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }

                        // Load the banner
                        bannerImage.visibility = View.VISIBLE
                        MDResourceHelper.getInstance().loadImageWithPlaceholder(
                            bannerUrl,
                            ImageSize(1500, 311),
                            bannerImage,
                            -1,
                            object :MDResourceHelper.ImageLoadCallback{
                                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                                    fitImageToScreen(view!!, bitmap)
                                }
                            }
                        )

                        photoView.visibility = View.VISIBLE
                        // Pillows take the first cart item regardless of orientation.
                        val item = firstCartItem()
                        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
                        makeButton.text = getString(R.string.TXT_MAKE_MY_PILLOW)
                    }

                    // Plate
                    4 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imageUrl = UpsellManager.getInstance().currentUpsell.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
                        when (LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                canvasWidth = plateDefaultWidth
                                canvasHeight = plateDefaultHeight
                                cropRect = plateRectDefault
                                offsets = plateOffsetsDefault
                            }
                            2 -> {
                                canvasWidth = 1440
                                canvasHeight = 2960
                                cropRect = plateRectLarge
                                offsets = plateOffsetsLarge
                            }
                            else -> {
                                canvasWidth = 750
                                canvasHeight = 1334
                                cropRect = plateRectSmall
                                offsets = plateOffsetsSmall
                            }
                        }

                        // Set preview larger
                        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        params.width = displayMetrics.widthPixels
                        // Plate canvas example: 1080 * 2123 / 1592 = 1440 after truncation. The
                        // default plate area 899x901 then decodes at about 609x611 pixels.
                        params.height = params.width * canvasHeight / canvasWidth
                        fullScreenImage.layoutParams = params

                        var bestWidth = canvasWidth
                        var bestHeight = canvasHeight
                        // Should we use a low res image
                        if (PurpleRainApp.isPadAnimation) {
                            bestWidth = canvasWidth / 2
                            bestHeight = canvasHeight / 2
                        }
                        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
                            ScreenUtils.ScreenType.PAD_3x4) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }

                        // Load the banner
                        if (!TextUtils.isEmpty(bannerUrl)) {
                            // Banner URLs not ending in jpg, jpeg or png are fetched as content by
                            // LiveBannerResponseHandler. An empty URL leaves this screen without
                            // a banner.
                            if (!bannerUrl!!.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith(
                                    "png"
                                )
                            ) {
                                // Live banners on this screen go through LiveBannerResponseHandler
                                // with this activity, instead of through showLiveBanner.
                                ApiClient.getsInstance()
                                ApiClient.fetchContentFromUrl(bannerUrl, LiveBannerResponseHandler(this))
                            } else {
                                MDResourceHelper.getInstance().loadImageWithPlaceholder(
                                    bannerUrl,
                                    ImageSize(1500, 311),
                                    bannerImage,
                                    -1,
                                    object :MDResourceHelper.ImageLoadCallback{
                                        override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                                            fitImageToScreen(view!!, bitmap)
                                        }
                                    }
                                )
                            }
                        }
                        photoView.visibility = View.VISIBLE
                        val item = firstCartItem()
                        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
                        makeButton.setText(
                            getString(
                                R.string.TXT_MAKE_MY_PLATE
                            )
                        )
                    }
                    // Frame
                    5 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imageUrl = UpsellManager.getInstance().currentUpsell.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
                        when (LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                canvasWidth = frameDefaultWidth
                                canvasHeight = frameDefaultHeight
                                cropRect = frameRectDefault
                                offsets = frameOffsetsDefault
                            }
                            2 -> {
                                canvasWidth = 1440
                                canvasHeight = 2960
                                cropRect = frameRectLarge
                                offsets = frameOffsetsLarge
                            }
                            else -> {
                                canvasWidth = 750
                                canvasHeight = 1334
                                cropRect = frameRectSmall
                                offsets = frameOffsetsSmall
                            }
                        }
                        // Set preview larger
                        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        params.width = displayMetrics.widthPixels
                        // The frame canvas matches the plate canvas, so the same 1080-px screen
                        // gives a height of 1440.
                        params.height = params.width * canvasHeight / canvasWidth
                        fullScreenImage.layoutParams = params
                        var bestWidth = canvasWidth
                        var bestHeight = canvasHeight
                        if (PurpleRainApp.isPadAnimation) {
                            // Should we use a low res image
                            bestWidth = canvasWidth / 2
                            bestHeight = canvasHeight / 2
                        }

                        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
                            ScreenUtils.ScreenType.PAD_3x4
                        ) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        // Load the banner
                        bannerImage.visibility = View.VISIBLE
                        MDResourceHelper.getInstance().loadImageWithPlaceholder(
                            bannerUrl,
                            ImageSize(1500, 311),
                            bannerImage,
                            -1,
                            object :MDResourceHelper.ImageLoadCallback{
                                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                                    fitImageToScreen(view!!, bitmap)
                                }
                            }
                        )
                        photoView.visibility = View.VISIBLE
                        // The frame screen picks the first portrait photo that is not near-square.
                        // It passes that photo and the screen-to-canvas scale to
                        // FullScreenCartItemImageListener, the callback of the background load
                        // below.
                        val cartItem = selectedCartItem()
                        val scale = (params.width * 1.0f) / canvasWidth
                        // The frame background gets its own options: ARGB_8888 for full color and
                        // alpha, priority 1 instead of the shared 3, and no loading or error
                        // drawables.
                        val frameOptionsBuilder = DisplayOptions.Builder()
                        frameOptionsBuilder.fadeIn = true
                        frameOptionsBuilder.downsampling = false
                        frameOptionsBuilder.priority = 1
                        frameOptionsBuilder.pixelFormat = Bitmap.Config.ARGB_8888
                        frameOptionsBuilder.progressiveDecode = true
                        MDResourceHelper.getInstance()
                        MDResourceHelper.displayImage(
                                imageUrl,
                                ImageSize((bestWidth.toFloat() * 1.5f).toInt(),(bestHeight.toFloat() * 1.5f).toInt()),
                                fullScreenImage,
                                -1,
                                DisplayOptions(frameOptionsBuilder),
                                FullScreenCartItemImageListener(this, cartItem, scale)
                            )
                        makeButton.text = getString(R.string.TXT_FRAME_MY_PHOTO)
                    }
                    // Poster
                    6 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imageUrl = UpsellManager.getInstance().currentUpsell.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
                        when (LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                canvasWidth = posterDefaultWidth
                                canvasHeight = posterDefaultHeight
                                cropRect = posterRectDefault
                                offsets = posterOffsetsDefault
                            }
                            2 -> {
                                canvasWidth = 1440
                                canvasHeight = 2960
                                cropRect = posterRectLarge
                                offsets = posterOffsetsLarge
                            }
                            else -> {
                                canvasWidth = 750
                                canvasHeight = 1334
                                cropRect = posterRectSmall
                                offsets = posterOffsetsSmall
                            }
                        }

                        // Set preview larger
                        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        params.width = displayMetrics.widthPixels
                        params.height = params.width * canvasHeight / canvasWidth
                        fullScreenImage.layoutParams = params

                        var bestWidth = canvasWidth
                        var bestHeight = canvasHeight
                        // Should we use a low res image
                        if (PurpleRainApp.isPadAnimation) {
                            bestWidth = canvasWidth / 2
                            bestHeight = canvasHeight / 2
                        }
                        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
                            ScreenUtils.ScreenType.PAD_3x4) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        // Load the banner
                        bannerImage.visibility = View.VISIBLE
                        MDResourceHelper.getInstance().loadImageWithPlaceholder(
                            bannerUrl,
                            ImageSize(1500, 311),
                            bannerImage,
                            -1,
                            object :MDResourceHelper.ImageLoadCallback{
                                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                                    fitImageToScreen(view!!, bitmap)
                                }
                            }
                        )
                        photoView.visibility = View.VISIBLE
                        // The poster uses the same portrait photo choice as the t-shirt and frame
                        // screens.
                        val item = selectedCartItem()
                        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
                        makeButton.setText(R.string.TXT_MAKE_MY_POSTER)
                    }

                    // Tote
                    7 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imageUrl = UpsellManager.getInstance().currentUpsell.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
                        // The tote picks its table by region first, then by device ordinal. Only
                        // the rects and offsets differ between regions; the canvases are the same.
                        if (LocaleHelper.isUS()) {
                            when (LogStringHelpers.getDeviceTypeOrdinal()) {
                                0 -> {
                                    canvasWidth = toteDefaultWidth
                                    canvasHeight = toteDefaultHeight
                                    cropRect = toteRectDefaultUs
                                    offsets = toteOffsetsDefaultUs
                                }
                                2 -> {
                                    canvasWidth = 1440
                                    canvasHeight = 2960
                                    cropRect = toteRectLargeUs
                                    offsets = toteOffsetsLargeUs
                                }
                                else -> {
                                    canvasWidth = 750
                                    canvasHeight = 1334
                                    cropRect = toteRectSmallUs
                                    offsets = toteOffsetsSmallUs
                                }
                            }
                        } else {
                            when (LogStringHelpers.getDeviceTypeOrdinal()) {
                                0 -> {
                                    canvasWidth = toteDefaultWidthNonUs
                                    canvasHeight = toteDefaultHeightNonUs
                                    cropRect = toteRectDefault
                                    offsets = toteOffsetsDefault
                                }
                                2 -> {
                                    canvasWidth = 1440
                                    canvasHeight = 2960
                                    cropRect = toteRectLarge
                                    offsets = toteOffsetsLarge
                                }
                                else -> {
                                    canvasWidth = 750
                                    canvasHeight = 1334
                                    cropRect = toteRectSmall
                                    offsets = toteOffsetsSmall
                                }
                            }
                        }

                        // Set preview larger
                        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        params.width = displayMetrics.widthPixels
                        // Example for ordinal 2: the 1440x2960 canvas on a 1080-px screen gives
                        // 1080 * 2960 / 1440 = 2220.
                        params.height = params.width * canvasHeight / canvasWidth
                        fullScreenImage.layoutParams = params

                        var bestWidth = canvasWidth
                        var bestHeight = canvasHeight

                        // Should we use a low res image
                        if (PurpleRainApp.isPadAnimation) {
                            bestWidth = canvasWidth / 2
                            bestHeight = canvasHeight / 2
                        }
                        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
                            ScreenUtils.ScreenType.PAD_3x4) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        // Load the banner
                        bannerImage.visibility = View.VISIBLE
                        MDResourceHelper.getInstance().loadImageWithPlaceholder(
                            bannerUrl,
                            ImageSize(1500, 311),
                            bannerImage,
                           -1,
                            object :MDResourceHelper.ImageLoadCallback{
                                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                                    fitImageToScreen(view!!, bitmap)
                                }
                            }
                        )
                        photoView.visibility = View.VISIBLE
                        // UK and IE prefer the first landscape photo, other regions the first near-square one
                        var item: CartItem? = null
                        // Starts from the first item, so a cart with no matching photo still shows
                        // one. A null or empty list leaves item null and only the background
                        // shows.
                        if (Cart.getInstance().getItems() != null && Cart.getInstance().getItems().size > 0) {
                            item = Cart.getInstance().getItems()[0]
                            if (!LocaleHelper.isUK() && !LocaleHelper.isIE()) {
                                for (cartItem in Cart.getInstance().getItems()) {
                                    if (cartItem.isSizeNearSquare()) {
                                        item = cartItem
                                        break
                                    }
                                }
                            } else {
                                for (cartItem in Cart.getInstance().getItems()) {
                                    // The negated test means not near-square and wider than tall,
                                    // so only clearly landscape photos match.
                                    if (!(cartItem.isSizeNearSquare() || cartItem.imageWidth <= cartItem.imageHeight)) {
                                        item = cartItem
                                        break
                                    }
                                }
                            }
                        }
                        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
                        makeButton.setText(R.string.TXT_MAKE_MY_TOTE)
                    }
                    // Easel
                    8 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imageUrl = UpsellManager.getInstance().currentUpsell.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
                        when (LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                canvasWidth = easelDefaultWidth
                                canvasHeight = easelDefaultHeight
                                cropRect = easelRectDefault
                                offsets = easelOffsetsDefault
                            }
                            2 -> {
                                canvasWidth = 1440
                                canvasHeight = 2960
                                cropRect = easelRectLarge
                                offsets = easelOffsetsLarge
                            }
                            else -> {
                                canvasWidth = 750
                                canvasHeight = 1334
                                cropRect = easelRectSmall
                                offsets = easelOffsetsSmall
                            }
                        }
                        // Set preview larger
                        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        params.width = displayMetrics.widthPixels
                        // Easel example for a device ordinal other than 0 and 2: 1080 * 1334 / 750
                        // = 1920.
                        params.height = params.width * canvasHeight / canvasWidth
                        fullScreenImage.layoutParams = params

                        var bestWidth = canvasWidth
                        var bestHeight = canvasHeight
                        if (PurpleRainApp.isPadAnimation) {
                            // Should we use a low res image
                            bestWidth = canvasWidth / 2
                            bestHeight = canvasHeight / 2
                        }
                        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
                            ScreenUtils.ScreenType.PAD_3x4 ) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        // Load the banner
                        if (!bannerUrl!!.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith(
                                "png"
                            )
                        ) {
                            // Reached when the banner URL ends in none of jpg, jpeg or png. A null
                            // banner URL never gets here, because the !! before the test throws.
                            bannerImage.visibility = View.GONE
                            showLiveBanner(bannerUrl)
                        } else {
                            bannerImage.visibility = View.VISIBLE
                            MDResourceHelper.getInstance().loadImageWithPlaceholder(
                                bannerUrl,
                                ImageSize(1500, 311),
                                bannerImage,
                               -1,
                                object :MDResourceHelper.ImageLoadCallback{
                                    override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                                        fitImageToScreen(view!!, bitmap)
                                    }
                                }
                            )
                        }
                        photoView.visibility = View.VISIBLE
                        val item = selectedCartItem()
                        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
                        makeButton.setText(R.string.TXT_CREATE_MY_EASEL)
                    }
                    // Canvas
                    9 -> {
                        // From here, each product's layout is in its own setup method. These
                        // methods depend on makeButton, photoView and the banner views being bound
                        // earlier in onCreate.
                        setupCanvas()
                    }
                    // Mug
                    10 -> {
                        setupMug()
                    }
                    11 -> {
                    }
                    // Ornament
                    12 -> {
                        setupOrnament()
                    }

                    // Journal
                    13 -> {
                        setupJournal()
                    }

                    // Grocery
                    14 -> {
                        setupGrocery()
                    }

                    // Puzzle
                    15 -> {
                        setupPuzzle()
                    }

                    // Magnet
                    16 -> {
                        setupMagnet()
                    }

                    // Wooden heart
                    20 -> {
                        setupWoodenHeartCard()
                    }

                    // Tile
                    17 -> {
                        setupTile()
                    }

                    // Blanket
                    18 -> {
                        setupBlanket()
                    }

                    // Wooden Heart
                    21 -> {
                        setupWoodenHeart()
                    }

                    // Masks
                    22 -> {
                        setupMask()
                    }

                    else -> {
                        resizeFullScreenImage()
                    }
                }
                // Runs after the case, so the first product's button color and welcome text
                // replace whatever the setup method set, including the tile, magnet, ornament and
                // wooden-heart tints. The t-shirt screen is excluded and keeps its own color and
                // text.
                val products = UpsellManager.getInstance().currentUpsell.products

                if (products != null && products.size > 0 && screenIndex != 2) {
                    val buttonColorText = products[0].buttonColor
                    if (!TextUtils.isEmpty(buttonColorText)) {
                        val buttonColor = AppUtils.colorWithHexString(buttonColorText)
                        ViewCompat.setBackgroundTintList(makeButton, ColorStateList.valueOf(buttonColor))
                    }
                    val welcomeButtonName = products[0].welcomeButtonName
                    // An empty welcome name keeps the label the case set.
                    if (!TextUtils.isEmpty(welcomeButtonName)) {
                        makeButton.text = welcomeButtonName
                    }
                }
                UpsellManager.getInstance()
                // Unlike screens 0 and 19, this shows the dialog in normal mode regardless of
                // entry point or GarleVel origin.
                if (UpsellWorkflow.isNormal(UpsellManager.getLastMode())) {
                    runOnUiThread(object : Runnable{
                        override fun run() {
                            UpsellManager.showConfirmationDlg(this@FPFullScreenImageActivity)
                        }

                    })


                }
                UpsellManager.getInstance()
                // Every product screen marks the order as waiting on the upsell, whatever the
                // entry point; screens 0 and 19 do so only for checkout.
                UpsellManager.setOrderPendingUpsell(true)
            }
            else -> {
                // Fallback screen: the controls are hidden but keep their space, and the image
                // itself is the only tap target.
                resizeFullScreenImage()
                ctrlsLayout.visibility = View.INVISIBLE
                // A fixed 750x1334 decode size, or 375x667 with pad animation, regardless of the
                // device canvas that resizeFullScreenImage chose.
                var imageWidth = 750
                var imageHeight = 1334
                if (PurpleRainApp.isPadAnimation) {
                    imageWidth = 375
                    imageHeight = 667
                }
                MDResourceHelper.getInstance().loadImageWithPlaceholder(
                    HolidayPriceConfig.getPcu_nothanksImageUrl(),
                    ImageSize(imageWidth, imageHeight),
                    fullScreenImage,
                    -1,
                    null
                )
                fullScreenImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // This branch never reads INTENT_PARAM_FROM, so entryPoint holds its
                        // initial CHECKOUT unless it was assigned from outside the class.
                        if (entryPoint === UpsellEntryPoint.LEFT_DRAWER) {
                            finish()
                        } else {
                            try {
                                val shippingMethod = Cart.getInstance().shippingMethod
                                val orderList = Cart.orderList
                                // With no stored order the tap does nothing and the screen stays.
                                if (orderList == null || orderList.size <= 0) {
                                    return
                                }
                                val resp = orderList[0]
                                OrderConfirmActivity.actionStart(
                                    this@FPFullScreenImageActivity,
                                    resp.response,
                                    resp.summary,
                                    shippingMethod,
                                    resp.paymentType,
                                    null,
                                    0
                                )
                                finish()
                            } catch (e: Exception) {
                                AppLog.sendExceptionToGA(e)
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Stores the new intent as this activity's intent, then recreate() tears the instance down and
     * builds it again, so onCreate's screen selection runs from the start.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        recreate()
    }

    override fun onPause() {
        super.onPause()
        // DialogHelper.close() runs on every pause, including when the user leaves for the next
        // activity.
        DialogHelper.close()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Canvas screen: ordinal 0 uses the canvasDefault size and rects, ordinal 2 the 1440x2960
     * Large set, and any other ordinal the Small rect with canvasRotationUs. Then it shows the
     * standard banner and a preview of the selected portrait photo.
     */
    fun setupCanvas() {
        fullScreenImage.visibility = View.VISIBLE
        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner

        when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                canvasWidth = canvasDefaultWidth
                canvasHeight = canvasDefaultHeight
                cropRect = canvasRectDefault
                offsets = canvasOffsetsDefault
            }
            2 -> {
                canvasWidth = 1440
                canvasHeight = 2960
                cropRect = canvasRectLarge
                offsets = canvasOffsetsLarge
            }
            else -> {
                canvasWidth = 750
                canvasHeight = 1334
                cropRect = canvasRectSmall
                offsets = canvasRotationUs
            }
        }

        // Set preview larger
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        // Example: a 1080-px screen over the 1536x2048 canvas gives 1440. The default canvas area
        // 654x817 then decodes at 459x574.
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params

        var bestWidth = canvasWidth
        var bestHeight = canvasHeight

        // Should we use a low res image
        if (PurpleRainApp.isPadAnimation) {
            bestWidth = canvasWidth / 2
            bestHeight = canvasHeight / 2
        }

        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
            ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        // Load the banner
        bannerImage.visibility = View.VISIBLE
        MDResourceHelper.getInstance().loadImageWithPlaceholder(
            bannerUrl,
            ImageSize(1500, 311),
            bannerImage,
            -1,
            object :MDResourceHelper.ImageLoadCallback{
                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                    fitImageToScreen(view!!, bitmap)
                }
            }
        )

        photoView.visibility = View.VISIBLE
        loadPreviewImage(imageUrl, bestWidth, bestHeight, selectedCartItem(), params)
        makeButton.setText(R.string.TXT_CREATE_MY_CANVAS)
    }

    /**
     * Tile screen: background and no-margin banner only, with photoView hidden, so cropRect and
     * offsets keep whatever values they had. Its canvas sizes are literals, not the tileDefault
     * fields.
     */
    fun setupTile() {
        fullScreenImage.visibility = View.VISIBLE
        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
        when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                canvasWidth = 1536
                canvasHeight = 2048
            }
            2 -> {
                canvasWidth = 1440
                canvasHeight = 2960
            }
            else -> {
                canvasWidth = 750
                canvasHeight = 1334
            }
        }

        // Set preview larger
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params

        var bestWidth = canvasWidth
        var bestHeight = canvasHeight
        // Should we use a low res image
        if (PurpleRainApp.isPadAnimation) {
            bestWidth = canvasWidth / 2
            bestHeight = canvasHeight / 2
        }
        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
            ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Load the banner
        bannerImage.visibility = View.GONE
        bannerImageNoMargin.visibility = View.VISIBLE
        MDResourceHelper.getInstance().loadImageWithPlaceholder(
            bannerUrl,
            ImageSize(1500, 311),
            bannerImageNoMargin,
            -1,
            object :MDResourceHelper.ImageLoadCallback{
                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                    fitImageToScreen(view!!, bitmap)
                }
            }
        )
        photoView.visibility = View.GONE
        MDResourceHelper.getInstance().loadImageWithPlaceholder(
            imageUrl,
            ImageSize(bestWidth, bestHeight),
            fullScreenImage, -1, null
        )
        makeButton.setText(R.string.TXT_GET_MY_FREE_TILE)
        // Holo-light tint. A non-empty product buttonColor replaces it after the case returns.
        ViewCompat.setBackgroundTintList(makeButton,
            ContextCompat.getColorStateList(this, R.color.btn_default_holo_light_color))
    }

    /**
     * Magnet screen: three photo pieces over the background. It sets offsets and magnetCropRects
     * per device ordinal but not cropRect, since each piece has its own rect. Pieces are created
     * only inside the background load's callback, each in a new CustomPhotoView added to
     * pieceFrameLayout.
     */
    fun setupMagnet() {

        fullScreenImage.visibility = View.VISIBLE

        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner

        when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                canvasWidth = 1536
                canvasHeight = 2048
                offsets = magnetOffsetsDefault
                magnetCropRects = magnetCropRectsDefault
            }
            2 -> {
                canvasWidth = 1440
                canvasHeight = 2960
                offsets = magnetOffsetsLarge
                magnetCropRects = magnetCropRectsLarge
            }
            else -> {
                canvasWidth = 750
                canvasHeight = 1334
                offsets = magnetOffsetsSmall
                magnetCropRects = magnetCropRectsSmall
            }
        }

        // Set preview larger
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params

        var bestWidth = canvasWidth
        var bestHeight = canvasHeight

        // Should we use a low res image
        if (PurpleRainApp.isPadAnimation) {
            bestWidth = canvasWidth / 2
            bestHeight = canvasHeight / 2
        }
        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
            ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Load the banner
        if (!bannerUrl!!.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith(
                "png"
            )
        ) {
            // Same rule as the easel: a URL not ending in an image suffix is shown through
            // showLiveBanner.
            bannerImage.visibility = View.GONE
            showLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(
                bannerUrl,
                ImageSize(1500, 311),
                bannerImage,
                -1,
                object :MDResourceHelper.ImageLoadCallback{
                    override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                        fitImageToScreen(view!!, bitmap)
                    }
                }
            )
        }
        // The scale is fixed before the load. Example: 1080 / 1536 = 0.703125, so the default
        // first piece rect, 353 wide, decodes at 248.
        val scale = params.width * 1.0f / canvasWidth
        // The single overlay stays hidden, and the pieces go into pieceFrameLayout.
        photoView.visibility = View.GONE
        pieceFrameLayout.visibility = View.VISIBLE
        MDResourceHelper.getInstance().loadImageWithPlaceholder(imageUrl,
            ImageSize(bestWidth, bestHeight),
            fullScreenImage,
            -1,
            object :MDResourceHelper.ImageLoadCallback{
                override fun onImageResult(s: String?, view: View?, loadedBitmap: Bitmap?) {
                    // One magnet piece per offset, filled from portrait photos first, then landscape ones
                    for (a in magnetOffsets.indices) {
                        // The portrait and landscape split is rebuilt on each iteration from the
                        // same cart, so every piece sees the same picks. Near-square or width <=
                        // height counts as portrait here, which differs from selectedCartItem's
                        // rule.
                        val portraitCartItems = ArrayList<CartItem>()
                        val landscapeCartItems = ArrayList<CartItem>()
                        val allCartItems = ArrayList<CartItem>()
                        allCartItems.addAll(Cart.getInstance().getItems())
                        for (index in 0 until allCartItems.size) {
                            val item = allCartItems[index]
                            if (item.isSizeNearSquare() || item.imageWidth <= item.imageHeight) {
                                portraitCartItems.add(item)
                            } else {
                                landscapeCartItems.add(item)
                            }
                        }
                        val pickedCartItems = ArrayList<CartItem>()
                        var cartItemList: List<CartItem> = pickedCartItems
                        // When the cart is non-empty, this always makes three picks. All portrait
                        // takes indexes 0..2, each clamped to the last (P0, P1 gives P0, P1, P1),
                        // and all landscape works the same way. A mix takes two portrait photos,
                        // clamped, plus the first landscape one (P0 with L0, L1 gives P0, P0, L0).
                        if (!portraitCartItems.isEmpty() && landscapeCartItems.isEmpty()) {
                            for (i in 0..2) {
                                pickedCartItems.add(portraitCartItems[if (i < portraitCartItems.size) i else portraitCartItems.size - 1])
                            }
                        } else if (portraitCartItems.isEmpty() && !landscapeCartItems.isEmpty()) {
                            for (i in 0..2) {
                                pickedCartItems.add(landscapeCartItems[if (i < landscapeCartItems.size) i else landscapeCartItems.size - 1])
                            }
                        } else if (!portraitCartItems.isEmpty() && !landscapeCartItems.isEmpty()) {
                            for (i in 0..1) {
                                pickedCartItems.add(portraitCartItems[if (i < portraitCartItems.size) i else portraitCartItems.size - 1])
                            }
                            pickedCartItems.add(landscapeCartItems[0])
                        }
                        // Only an empty cart leaves no picks, and the fallback is then the cart's
                        // own empty list, so no piece is drawn.
                        if (pickedCartItems.size == 0) {
                            cartItemList = Cart.getInstance().getItems()
                        }
                        if (cartItemList.size > 0) {
                            // Piece a gets pick a (clamped, though three picks cover a = 0..2),
                            // rotated by magnetOffsets[a] and cropped by magnetCropRects[a]. All
                            // pieces share the same offsets array.
                            val cartItem = cartItemList[if (a < cartItemList.size) a else cartItemList.size - 1]
                            val customPhotoView = CustomPhotoView(this@FPFullScreenImageActivity)
                            pieceFrameLayout.addView(customPhotoView)
                            UpsellManager.getInstance().currentUpsell.products[0]
                            loadCartItemImage(
                                scale,
                                magnetOffsets[a],
                                magnetCropRects[a],
                                cartItem,
                                customPhotoView,
                                this@FPFullScreenImageActivity,
                                offsets
                            )
                        }
                    }
                }
            }
            )
        makeButton.setText(R.string.TXT_MAKE_MY_MAGNET)
        // Orange tint. A product buttonColor replaces it after the case returns.
        ViewCompat.setBackgroundTintList(makeButton, ContextCompat.getColorStateList(this, R.color.btn_default_orange_color))
    }



    /**
     * Mask screen: mask tables per device ordinal, the standard banner, and the first cart item
     * over the background. A null cart item leaves only the background.
     */
    fun setupMask() {
        fullScreenImage.visibility = View.VISIBLE
        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
        when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                canvasWidth = maskDefaultWidth
                canvasHeight = maskDefaultHeight
                cropRect = maskRectDefault
                offsets = maskOffsetsDefault
            }
            2 -> {
                canvasWidth = 1440
                canvasHeight = 2960
                cropRect = maskRectLarge
                offsets = maskOffsetsLarge
            }
            else -> {
                canvasWidth = 750
                canvasHeight = 1334
                cropRect = maskRectSmall
                offsets = maskOffsetsSmall
            }
        }

        // Set preview larger
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params

        var bestWidth = canvasWidth
        var bestHeight = canvasHeight
        // Should we use a low res image
        if (PurpleRainApp.isPadAnimation) {
            bestWidth = canvasWidth / 2
            bestHeight = canvasHeight / 2
        }
        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
            ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Load the banner
        bannerImage.visibility = View.VISIBLE
        MDResourceHelper.getInstance().loadImageWithPlaceholder(
            bannerUrl,
            ImageSize(1500, 311),
            bannerImage,
            -1,
            object :MDResourceHelper.ImageLoadCallback{
                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                    fitImageToScreen(view!!, bitmap)
                }
            }
        )
        photoView.visibility = View.VISIBLE
        val item = firstCartItem()
        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
        makeButton.text = getString(R.string.TXT_MAKE_MASK)


    }
    /**
     * Mug screen: reports a welcome_page view, ignoring the result, then lays out with the poster
     * tables. The banner is either a no-margin image or a live banner.
     */
    fun setupMug() {

        // Track mugs
        ApiClient.getsInstance()
        ApiClient.trackMugs("welcome_page", object : ApiClient.ApiCallback() {
            override fun onSuccess(result: JSONObject?) {}

            override fun onError(errorObj: JSONObject?) {}
        })

        fullScreenImage.visibility = View.VISIBLE
        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
        when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                canvasWidth = posterDefaultWidth
                canvasHeight = posterDefaultHeight
                cropRect = posterRectDefault
                offsets = posterOffsetsDefault
            }
            2 -> {
                canvasWidth = 1440
                canvasHeight = 2960
                cropRect = posterRectLarge
                offsets = posterOffsetsLarge
            }
            else -> {
                canvasWidth = 750
                canvasHeight = 1334
                cropRect = posterRectSmall
                offsets = posterOffsetsSmall
            }
        }

        // Set preview larger
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params

        var bestWidth = canvasWidth
        var bestHeight = canvasHeight
        // Should we use a low res image
        if (PurpleRainApp.isPadAnimation) {
            bestWidth = canvasWidth / 2
            bestHeight = canvasHeight / 2
        }
        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
            ScreenUtils.ScreenType.PAD_3x4 ) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Load the banner
        if (!bannerUrl!!.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.GONE
            showLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(
                bannerUrl,
                ImageSize(1500, 311),
                bannerImageNoMargin,
              -1,
                object :MDResourceHelper.ImageLoadCallback{
                    override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                        fitImageToScreen(view!!, bitmap)
                    }
                }
            )
        }
        photoView.visibility = View.VISIBLE
        val item = selectedCartItem()
        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
        // A non-empty product list sets the label from the first product's welcomeButtonName as it
        // is. Only an empty or null list falls back to TXT_MAKE_MY_MUG.
        val mdProductList = UpsellManager.getInstance().currentUpsell.products
        if (mdProductList != null && mdProductList.size > 0) {
            makeButton.text = mdProductList[0].welcomeButtonName
        } else {
            makeButton.setText(R.string.TXT_MAKE_MY_MUG)
        }
    }


    /**
     * Ornament screen: ordinal 0 sizes the canvas from tileDefaultWidth and tileDefaultHeight, and
     * other ordinals except 2 use ornamentRectUs in every region. The red tint is applied last and
     * is replaced by any product buttonColor.
     */
    fun setupOrnament() {
        fullScreenImage.visibility = View.VISIBLE
        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
        when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                canvasWidth = tileDefaultWidth
                canvasHeight = tileDefaultHeight
                cropRect = ornamentRectDefault
                offsets = ornamentOffsetsDefault
            }
            2 -> {
                canvasWidth = 1440
                canvasHeight = 2960
                cropRect = ornamentRectLarge
                offsets = ornamentOffsetsLarge
            }
            else -> {
                canvasWidth = 750
                canvasHeight = 1334
                cropRect = ornamentRectUs
                offsets = ornamentOffsetsUs
            }
        }

        // Set preview larger
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params

        var bestWidth = canvasWidth
        var bestHeight = canvasHeight

        // Should we use a low res image
        if (PurpleRainApp.isPadAnimation) {
            bestWidth = canvasWidth / 2
            bestHeight = canvasHeight / 2
        }

        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
            ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        // Load the banner
        if (!bannerUrl!!.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")
        ) {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.GONE
            showLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(
                bannerUrl,
                ImageSize(1500, 311),
                bannerImage,
            -1,
                object :MDResourceHelper.ImageLoadCallback{
                    override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                        fitImageToScreen(view!!, bitmap)
                    }
                }
            )
        }
        photoView.visibility = View.VISIBLE
        val item = selectedCartItem()
        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
        makeButton.setText(R.string.TXT_MAKE_MY_ORNAMENT)
        ViewCompat.setBackgroundTintList(
            makeButton,
            ContextCompat.getColorStateList(this, R.color.btn_ornament_red_color)
        )
    }

    /**
     * Journal screen: literal canvas sizes, journal tables, no-margin banner and the selected
     * portrait photo. makeButton's target is the template activity because this is screen 13.
     */
    fun setupJournal() {
        fullScreenImage.visibility = View.VISIBLE
        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
        when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                canvasWidth = 1536
                canvasHeight = 2048
                cropRect = journalRectDefault
                offsets = journalOffsetsDefault
            }
            2 -> {
                canvasWidth = 1440
                canvasHeight = 2960
                cropRect = journalRectLarge
                offsets = journalOffsetsLarge
            }
            else -> {
                canvasWidth = 750
                canvasHeight = 1334
                cropRect = journalRectSmall
                offsets = journalOffsetsSmall
            }
        }

        // Set preview larger
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params

        var bestWidth = canvasWidth
        var bestHeight = canvasHeight

        // Should we use a low res image
        if (PurpleRainApp.isPadAnimation) {
            bestWidth = canvasWidth / 2
            bestHeight = canvasHeight / 2
        }

        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
            ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        // Load the banner
        bannerImage.visibility = View.GONE
        bannerImageNoMargin.visibility = View.VISIBLE
        MDResourceHelper.getInstance().loadImageWithPlaceholder(
            bannerUrl,
            ImageSize(1500, 311),
            bannerImageNoMargin,
           -1,
            object :MDResourceHelper.ImageLoadCallback{
                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                    fitImageToScreen(view!!, bitmap)
                }
            }
        )
        photoView.visibility = View.VISIBLE
        val item = selectedCartItem()
        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
        makeButton.setText(R.string.TXT_MAKE_MY_JOURNAL)
    }

    /**
     * Grocery screen: the same structure as the journal with grocery tables. The default area
     * 675x747 decodes at 474x525 on a 1080-px screen.
     */
    fun setupGrocery() {
        fullScreenImage.visibility = View.VISIBLE
        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
        when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                canvasWidth = 1536
                canvasHeight = 2048
                cropRect = groceryRectDefault
                offsets = groceryOffsetsDefault
            }
            2 -> {
                canvasWidth = 1440
                canvasHeight = 2960
                cropRect = groceryRectLarge
                offsets = groceryOffsetsLarge
            }
            else -> {
                canvasWidth = 750
                canvasHeight = 1334
                cropRect = groceryRectSmall
                offsets = groceryOffsetsSmall
            }
        }

        // Set preview larger
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params

        var bestWidth = canvasWidth
        var bestHeight = canvasHeight

        // Should we use a low res image
        if (PurpleRainApp.isPadAnimation) {
            bestWidth = canvasWidth / 2
            bestHeight = canvasHeight / 2
        }

        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
            ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        // Load the banner
        bannerImage.visibility = View.GONE
        bannerImageNoMargin.visibility = View.VISIBLE
        MDResourceHelper.getInstance().loadImageWithPlaceholder(
            bannerUrl,
            ImageSize(1500, 311),
            bannerImageNoMargin,
            -1,
            object :MDResourceHelper.ImageLoadCallback{
                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                    fitImageToScreen(view!!, bitmap)
                }
            }
        )
        photoView.visibility = View.VISIBLE
        val item = selectedCartItem()
        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
        makeButton.setText(R.string.TXT_MAKE_MY_GROCERY)
    }

    /**
     * Puzzle screen: all three device branches set rotation to -12, and the field keeps that value
     * for this instance, so loadPreviewImage draws the photo tilted. The seven puzzle crop rects
     * are stored in magnetCropRects.
     */
    fun setupPuzzle() {
        fullScreenImage.visibility = View.VISIBLE
        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner

        when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                canvasWidth = 1536
                canvasHeight = 2048
                cropRect = puzzleRectDefault
                offsets = puzzleOffsetsDefault
                rotation = -12f
                magnetCropRects = puzzleCropRectsDefault
            }
            2 -> {
                canvasWidth = 1440
                canvasHeight = 2960
                cropRect = puzzleRectLarge
                offsets = puzzleOffsetsLarge
                rotation = -12f
                magnetCropRects = puzzleCropRectsLarge
            }
            else -> {
                canvasWidth = 750
                canvasHeight = 1334
                cropRect = puzzleRectSmall
                offsets = puzzleOffsetsSmall
                rotation = -12f
                magnetCropRects = puzzleCropRectsSmall
            }
        }
        // Set preview larger
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params

        var bestWidth = canvasWidth
        var bestHeight = canvasHeight

        // Should we use a low res image
        if (PurpleRainApp.isPadAnimation) {
            bestWidth = canvasWidth / 2
            bestHeight = canvasHeight / 2
        }
        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
            ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        bannerImage.visibility = View.GONE
        bannerImageNoMargin.visibility = View.VISIBLE
        // Load the banner
        MDResourceHelper.getInstance().loadImageWithPlaceholder(
            bannerUrl,
            ImageSize(1500, 311),
            bannerImageNoMargin,
            -1,
            object :MDResourceHelper.ImageLoadCallback{
                override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                    fitImageToScreen(view!!, bitmap)
                }
            }
        )
        photoView.visibility = View.VISIBLE
        // The first cart item, whatever its orientation, is drawn into cropRect.
        loadPreviewImage(imageUrl, bestWidth, bestHeight, firstCartItem(), params)
        makeButton.setText(R.string.TXT_MAKE_MY_PUZZLE)
    }

    /**
     * Wooden heart screen: wooden-heart tables, an image or live banner, the selected portrait
     * photo, and a blue tint that a product buttonColor can replace.
     */
    fun setupWoodenHeart() {
        fullScreenImage.visibility = View.VISIBLE
        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
        when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                canvasWidth = woodenHeartDefaultWidth
                canvasHeight = woodenHeartDefaultHeight
                cropRect = woodenHeartRectDefault
                offsets = woodenHeartOffsetsDefault
            }
            2 -> {
                canvasWidth = 1440
                canvasHeight = 2960
                cropRect = woodenHeartRectLarge
                offsets = woodenHeartOffsetsLarge
            }
            else -> {
                canvasWidth = 750
                canvasHeight = 1334
                cropRect = woodenHeartRectSmall
                offsets = woodenHeartOffsetsSmall
            }
        }

        // Set preview larger
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params

        var bestWidth = canvasWidth
        var bestHeight = canvasHeight

        // Should we use a low res image
        if (PurpleRainApp.isPadAnimation) {
            bestWidth = canvasWidth / 2
            bestHeight = canvasHeight / 2
        }

        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
            ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        // Load the banner
        if (!bannerUrl!!.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")
        ) {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.GONE
            showLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(
                bannerUrl,
                ImageSize(1500, 311),
                bannerImage,
           -1,
                object :MDResourceHelper.ImageLoadCallback{
                    override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                        fitImageToScreen(view!!, bitmap)
                    }
                }
            )
        }
        photoView.visibility = View.VISIBLE
        val item = selectedCartItem()
        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
        makeButton.setText(R.string.TXT_MAKE_MY_WOODEN_HEART)
        ViewCompat.setBackgroundTintList(
            makeButton,
            ContextCompat.getColorStateList(this, R.color.btn_woodenheart_blue_color)
        )
    }


    /**
     * Screen 20 repeats setupWoodenHeart (screen 21) step for step, with the same tables, banner
     * rule, photo choice, label and tint.
     */
    fun setupWoodenHeartCard() {
        fullScreenImage.visibility = View.VISIBLE
        val imageUrl = UpsellManager.getInstance().currentUpsell.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell.banner
        when (LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                canvasWidth = woodenHeartDefaultWidth
                canvasHeight = woodenHeartDefaultHeight
                cropRect = woodenHeartRectDefault
                offsets = woodenHeartOffsetsDefault
            }
            2 -> {
                canvasWidth = 1440
                canvasHeight = 2960
                cropRect = woodenHeartRectLarge
                offsets = woodenHeartOffsetsLarge
            }
            else -> {
                canvasWidth = 750
                canvasHeight = 1334
                cropRect = woodenHeartRectSmall
                offsets = woodenHeartOffsetsSmall
            }
        }

        // Set preview larger
        val params = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        params.height = params.width * canvasHeight / canvasWidth
        fullScreenImage.layoutParams = params

        var bestWidth = canvasWidth
        var bestHeight = canvasHeight

        // Should we use a low res image
        if (PurpleRainApp.isPadAnimation) {
            bestWidth = canvasWidth / 2
            bestHeight = canvasHeight / 2
        }

        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) ===
            ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        // Load the banner
        if (!bannerUrl!!.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")
        ) {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.GONE
            showLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(
                bannerUrl,
                ImageSize(1500, 311),
                bannerImage,
               -1,
                object :MDResourceHelper.ImageLoadCallback{
                    override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
                        fitImageToScreen(view!!, bitmap)
                    }
                }
            )
        }
        photoView.visibility = View.VISIBLE
        val item = selectedCartItem()
        loadPreviewImage(imageUrl, bestWidth, bestHeight, item, params)
        makeButton.setText(R.string.TXT_MAKE_MY_WOODEN_HEART)
        ViewCompat.setBackgroundTintList(
            makeButton,
            ContextCompat.getColorStateList(this, R.color.btn_woodenheart_blue_color)
        )
    }

    /**
     * Because super is not called, the system back key never finishes this activity. The screen is
     * left through its buttons, the fallback tap, or handleBackNavigation.
     */
    override fun onBackPressed() {
        // Back presses are ignored on this screen.
    }


}
