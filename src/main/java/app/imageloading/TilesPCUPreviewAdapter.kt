/*
 * Backs a fixed four-tile preview list. Position 0 is a title tile with an add-photo overlay.
 * Positions 1 to 3 show strip layouts, each with one photo slot scaled from reference coordinates.
 * Each strip tile uses the dynamic item's first photo or the fragment's first cart item. If
 * neither gives a cart item, it uses a bundled sample image. applyPhotoEdit then rotates and crops
 * the bitmap according to the saved edit meta. A thumbnail load finishes later through
 * PhotoLoadCallback; the sample image is handled immediately.
 */
package app.imageloading

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import app.binding2.UpsellTilesPcuPreviewBinding
import app.cart.dynamic.DynamicItemManager
import app.dispatch2.TaskRunnable2
import app.display.ScreenUtils
import app.upsell.dynamic.MultiActionClickListener

import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUPreviewFragment
import com.zalrolix.views.CustomPhotoView

import kotlin.math.abs

class TilesPCUPreviewAdapter(val fragment: TilesPCUPreviewFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Created on first use, which is the first bind of position 0, and then reused.
	 */
	private val typeface by lazy {
		Typeface.createFromAsset(fragment.context?.applicationContext?.assets, "fonts/LibreBaskerville-Italic.ttf")
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = BindingViewHolder(UpsellTilesPcuPreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

	override fun getItemCount() = 4

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val inflatedBinding = (holder as BindingViewHolder).binding as UpsellTilesPcuPreviewBinding
		if (position == 0) {
			// Each tile is 7/9 of the screen width. For example, a 1080 px screen gives an 840 px
			// tile and 120 px side margins. The title tile is also 48 dp taller.
			val size = (ScreenUtils.getScreenWidth(fragment.context) * 7f / 9).toInt()
			val height = size + ScreenUtils.dp2px(48f)
			inflatedBinding.titleDescription.visibility = View.VISIBLE
			inflatedBinding.titleDescription.typeface = typeface
			inflatedBinding.titleImage.visibility = View.VISIBLE
			val lp = (inflatedBinding.root.layoutParams as RecyclerView.LayoutParams)
			val margin = (ScreenUtils.getScreenWidth(fragment.context) - size) / 2
			lp.width = size
			lp.height = height
			lp.leftMargin = margin
			lp.rightMargin = margin
			lp.bottomMargin = margin
			inflatedBinding.overlay.setImageResource(R.drawable.pcu_pt_add_tile)
			inflatedBinding.overlay.setOnClickListener(MultiActionClickListener(this, 3))
			inflatedBinding.overlay.visibility = View.VISIBLE
			// Posted so that the task runs on the UI thread after this bind has finished.
			inflatedBinding.overlay.post(TaskRunnable2(28, this, inflatedBinding))
			inflatedBinding.photoLayout.visibility = View.INVISIBLE
		} else {
			// With getItemCount fixed at 4, only positions 1 to 3 reach this branch. Each of them
			// sets the drawable and the lateinit arrays before they are read.
			var drawableRes = 0
			lateinit var drawableRects: Array<Rect>
			lateinit var drawableMargins: Array<IntArray>
			when (position) {
				1 -> {
					drawableRes = R.drawable.pcu_pt_preview_strip_tile_1
					drawableRects = TilesPCUPreviewFragment.photoRects
					drawableMargins = TilesPCUPreviewFragment.zeroOffsets
				}

				2 -> {
					drawableRes = R.drawable.pcu_pt_preview_strip_setup
					drawableRects = TilesPCUPreviewFragment.wideRects
					drawableMargins = TilesPCUPreviewFragment.slotOffsetsA
				}

				3 -> {
					drawableRes = R.drawable.pcu_pt_preview_strip_stacked_tiles
					drawableRects = TilesPCUPreviewFragment.tallRects
					drawableMargins = TilesPCUPreviewFragment.slotOffsetsB
				}
			}
			val size = (ScreenUtils.getScreenWidth(fragment.context) * 7f / 9).toInt()
			inflatedBinding.titleDescription.visibility = View.GONE
			inflatedBinding.titleImage.visibility = View.GONE
			val lp = (inflatedBinding.root.layoutParams as RecyclerView.LayoutParams)
			val margin = (ScreenUtils.getScreenWidth(fragment.context) - size) / 2
			lp.width = size
			lp.height = size
			lp.leftMargin = margin
			lp.rightMargin = margin
			lp.bottomMargin = margin
			inflatedBinding.overlay.setImageResource(drawableRes)
			// drawable coordinates are scaled from a 1080 px reference width
			val scaleFactor = size * 1.0f / 1080
			// Only the first rectangle and the first margin row are used. For example, a tile size
			// of 840 gives a factor of about 0.778, so a margin of 90 becomes 70.
			val dstMargins = FloatArray(drawableMargins[0].size) { index: Int -> drawableMargins[0][index] * scaleFactor }
			val params = FrameLayout.LayoutParams(0, 0)
			params.width = (drawableRects[0].width() * scaleFactor).toInt()
			params.height = (drawableRects[0].height() * scaleFactor).toInt()
			params.topMargin = (drawableRects[0].top * scaleFactor).toInt()
			params.leftMargin = (drawableRects[0].left * scaleFactor).toInt()
			val photoView = CustomPhotoView(fragment.context)
			photoView.setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode.FRAME_MODE)
			val srcRect = RectF(0F, 0F, params.width.toFloat(), params.height.toFloat())
			photoView.setSrcRect(srcRect)
			photoView.setDstMargins(dstMargins)
			// View holders are recycled, so without clearing, photo views from earlier binds would
			// pile up in photoLayout.
			inflatedBinding.photoLayout.removeAllViews()
			inflatedBinding.photoLayout.addView(photoView, params)
			val galnoVio =
				DynamicItemManager.getInstance().getItem(fragment.templateId).firstPhoto
			// If the dynamic item has a first photo, it is looked up in the cart by id. Otherwise
			// the first entry of the fragment's cart list is used. An empty or unset list gives
			// null.
			val cartItem: MDCart.MDCartItem? = if (galnoVio == null) {
				fragment.cartItemsLiveData.value?.let { list ->
					if (list.isNotEmpty()) {
						list[0]
					} else {
						null
					}
				}
			} else {
				MDCart.getInstance().findItemById(galnoVio.photoId)
			}
			// Without a cart item, the bundled sample is decoded and wrapped in a new cart item of
			// its size, so the same crop runs synchronously. Otherwise the thumbnail loads
			// asynchronously.
			if (cartItem == null) {
				val loadedImage = BitmapFactory.decodeResource(fragment.resources, R.drawable.pt_pcu_preview)
				val item = MDCart.MDCartItem()
				item.setSize(loadedImage.width, loadedImage.height, false)
				applyPhotoEdit(item, loadedImage, params, galnoVio, photoView)
			} else {
				MDResourceHelper.getInstance().loadThumbnail(cartItem.preview, PhotoLoadCallback(this, cartItem, params, galnoVio, photoView))
			}
		}
	}

	companion object {
		/**
		 * Builds a default edit helper from the slot size and image size and applies the photo's
		 * saved meta when it exists. The meta's rotation, zoom and offset then decide which region
		 * of the bitmap is shown. A null item does nothing.
		 */
		@JvmStatic
		fun applyPhotoEdit(
			item: MDCart.MDCartItem?,
			loadedImage: Bitmap,
			params: FrameLayout.LayoutParams,
			galnoVio: GalnoVio?,
			photoView: CustomPhotoView
		) {
			if (item != null) {
				val editHelper =
					item.createEditHelperDefault(
						SizeF(
							params.width.toFloat(),
							params.height.toFloat()
						),
						SizeF(
							params.width.toFloat(),
							params.height.toFloat()
						),
						MDPhotoEditHelper.ImageSize(
							loadedImage.width, loadedImage.height
						)
					)
				var meta = editHelper.meta
				if (galnoVio != null) {
					galnoVio.editMeta?.let { photoMeta ->
						editHelper.applyMeta(photoMeta)
						meta = editHelper.meta
					}
				}
				// rotate the image, then crop the zoomed and offset visible area out of it
				val bitmapF = RectF(0f, 0f, loadedImage.width.toFloat(), loadedImage.height.toFloat())
				// Zoom divides the slot into the source area needed. For example, a 420x420 slot
				// at zoom 2 takes a 210x210 region.
				val scale = meta.zoom
				val targetF = RectF(0f, 0f, params.width / scale, params.height / scale)
				val matrix = Matrix()
				// The meta's rotation is in radians while Matrix takes degrees. mapRect gives the
				// rotated bounds around the origin.
				val degrees = Math.toDegrees(meta.rotate.toDouble())
				matrix.postRotate(degrees.toFloat(), 0f, 0f)
				matrix.mapRect(bitmapF)
				var bitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.width, loadedImage.height, matrix, true)
				matrix.reset()
				// Negative left or top values of those bounds shift the zoom-scaled offset. Its
				// absolute value becomes the crop's top-left corner.
				val translateX = if (bitmapF.left < 0) bitmapF.left else 0f
				val translateY = if (bitmapF.top < 0) bitmapF.top else 0f
				matrix.postTranslate(translateX, translateY)
				val downPoint = floatArrayOf(meta.offsetX / scale, meta.offsetY / scale)
				matrix.mapPoints(downPoint)
				val srcRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
				val downX = abs(downPoint[0])
				val downY = abs(downPoint[1])
				val moveRect = RectF(downX, downY, downX + targetF.width(), downY + targetF.height())
				// Keeps the crop inside the bitmap. If the two rectangles do not overlap,
				// intersect leaves srcRect unchanged.
				srcRect.intersect(moveRect)
				try {
					// An empty target skips the crop. A failed crop, such as a zero-width region,
					// is caught. In both cases the whole rotated bitmap is shown.
					if (!targetF.isEmpty) bitmap = Bitmap.createBitmap(bitmap, srcRect.left.toInt(), srcRect.top.toInt(), srcRect.width().toInt(), srcRect.height().toInt())
				} catch (e: Exception) {
					e.printStackTrace()
				}
				photoView.setImageBitmap(bitmap)
			}
		}
	}
}
