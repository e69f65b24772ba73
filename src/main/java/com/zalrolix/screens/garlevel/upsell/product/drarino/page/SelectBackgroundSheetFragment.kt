/*
 * Shows a bottom sheet with a horizontal, repeating strip of backgrounds read from
 * BackgroundManager, and reports the tapped one through BackgroundSelectionListener. onCreateView
 * builds the strip and wires the cancel and select buttons, then refreshBackgrounds puts an
 * adapter over the manager's current list. Each row is a solid colour with its name, an original
 * thumbnail fitted by applyBitmap once its load completes, or a plain thumbnail. Closing through
 * the buttons or a row tap goes through the overridden dismiss, which logs a Closed event.
 */
package com.zalrolix.screens.garlevel.upsell.product.drarino.page

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper
import com.zalrolix.views.ImageTouchView
import app.upsell4.MDProductFactory
import app.upsell4.UpsellManager
import app.ui3.AnalyticsHelper
import app.imageloading2.ImageLoader
import app.binding2.CustomBackgroundItemBinding
import app.binding2.SelectBackgroundBinding
import app.background.BackgroundManager
import java.util.Locale

class SelectBackgroundSheetFragment : BottomSheetDialogFragment() {
    /**
     * Assigned in onCreateView, so calling refreshBackgrounds before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: SelectBackgroundBinding
    /**
     * Optional; when it is null a row tap only closes the sheet.
     */
    var listener: BackgroundSelectionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SelectBackgroundBinding.inflate(inflater)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        binding.colorRecyclerView.layoutManager = linearLayoutManager

        binding.cancel.setOnClickListener {
            dismiss()
        }

        // This logs Selected and then dismiss logs Closed, so one tap records both events in that
        // order.
        binding.select.setOnClickListener {
            AnalyticsHelper.logEvent("GarleVel.Designer.ChooseBackground.Selected",
                AnalyticsHelper.buildCommonProperties()
            )
            dismiss()
        }

        refreshBackgrounds()

        return binding.root
    }

    /**
     * Builds a new adapter over whatever list the manager holds at the time of the call, so it can
     * be called again to reread the backgrounds.
     */
    fun refreshBackgrounds() {
        binding.colorRecyclerView.adapter = BackgroundAdapter(BackgroundManager.getInstance().backgroundInfoList)
        binding.colorRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun getTheme(): Int {
        return R.style.Theme_NoWiredStrapInNavigationBar
    }

    /**
     * Cancel, select and row taps all end here, so each of them is followed by a Closed event
     * after the sheet is dismissed.
     */
    override fun dismiss() {
        super.dismiss()

        AnalyticsHelper.logEvent("GarleVel.Designer.ChooseBackground.Closed",
            AnalyticsHelper.buildCommonProperties()
        )
    }


    /**
     * Declared inner so that row taps can reach the fragment's listener and dismiss.
     */
    inner class BackgroundAdapter(list: ArrayList<MDProductFactory.Product.BackgroundItem>) : RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder>() {
        var mList: List<MDProductFactory.Product.BackgroundItem> = list

        /**
         * The list is repeated 500 times so the strip appears to loop: with 4 backgrounds there
         * are 2000 positions. An empty list gives 0 rows, so onBindViewHolder never takes a modulo
         * by zero.
         */
        override fun getItemCount(): Int {
            return 500 * mList.size
        }

        override fun onBindViewHolder(holder: BackgroundViewHolder, position: Int) {
            // Maps a repeated position back to a real item, e.g. position 9 with 4 items gives
            // index 1.
            val index = position % mList.size
            var thumbBackground = mList[index]

            // Views are recycled, so touch and face settings are reset on every bind to keep an
            // earlier row's values from carrying over.
            holder.itemBinding.colorView.multiTouchEnabled = false
            holder.itemBinding.colorView.setParentForceInterceptTouchEvent(true)
            holder.itemBinding.colorView.primaryFace = null
            holder.itemBinding.colorView.primaryFaceRect = null
            holder.itemBinding.colorView.faceRects = null

            // A colour takes priority over any thumbnail, and shows with its name under it.
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            if (!thumbBackground.color.isNullOrEmpty()) {
                holder.itemBinding.originalText.text = thumbBackground.name
                holder.itemBinding.originalText.visibility = View.VISIBLE
                // Clears any pending Glide load and the old bitmap, so an earlier thumbnail cannot
                // appear over the colour.
                Glide.with(holder.itemBinding.colorView).clear(holder.itemBinding.colorView)
                holder.itemBinding.colorView.setImageBitmap(null)
                holder.itemBinding.colorView.background = ColorDrawable(Color.parseColor(thumbBackground.color))
            } else if (thumbBackground.backgroundId.isNullOrEmpty()) {
                // No backgroundId marks the original image; its listener passes the loaded bitmap
                // to applyBitmap, which fits it to the cell.
                ImageLoader.getInstance().displayImageFull(holder.itemBinding.colorView, null, BackgroundImageLoadListener(this, holder), null, thumbBackground.thumbnail)
                holder.itemBinding.originalText.setText(R.string.md_original)
                holder.itemBinding.originalText.visibility = View.VISIBLE
            } else {
                // Other backgrounds show their thumbnail as is; INVISIBLE hides the label but
                // keeps its space, so rows stay the same height.
                ImageLoader.getInstance().displayImage(holder.itemBinding.colorView, thumbBackground.thumbnail)
                holder.itemBinding.originalText.visibility = View.INVISIBLE
            }


            if (thumbBackground.selected) {
                holder.itemBinding.selectBg.visibility = View.VISIBLE
            } else {
                holder.itemBinding.selectBg.visibility = View.INVISIBLE
            }

            // The captured index means every repeat of a background reports the same item, and the
            // sheet closes after the listener is told.
            holder.itemView.setOnClickListener {
                listener?.onBackgroundSelected(mList[index])
                dismiss()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundViewHolder {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            val binding = CustomBackgroundItemBinding.inflate(LayoutInflater.from(context), parent, false)
            return BackgroundViewHolder(binding)
        }

        /**
         * Sets the bitmap, then sets up a helper that fills the view and anchors at the top, with
         * the bitmap size, the view's current width and height as canvas and photo size, and zero
         * insets. The view then takes that helper. If the view has not been laid out yet, its
         * width and height read as 0.
         */
        fun applyBitmap(mPhotoView: ImageTouchView, loadedImage: Bitmap) {
            mPhotoView.setImageBitmap(loadedImage)
            val mp = object : TShirtPhotoEditHelper() {
                override fun getScaleMode() = MDPhotoEditHelper.FitMode.Fill

                override fun getVerticalAlignment() = MDPhotoEditHelper.VerticalAnchor.VTop
            }
            val imageSize: MDPhotoEditHelper.ImageSize = MDPhotoEditHelper.ImageSize(loadedImage.width, loadedImage.height)
            mp.imageSize = imageSize
            // Null when there is no current upsell.
            val productType = UpsellManager.getInstance().currentUpsell?.productType
            mp.productType = productType
            mp.insets = RectF(0f, 0f, 0f, 0f)
            val canvasSize: SizeF = SizeF(mPhotoView.width.toFloat(), mPhotoView.height.toFloat())
            mp.canvasSize = canvasSize
            mp.photoSize = SizeF(mPhotoView.width.toFloat(), mPhotoView.height.toFloat())
            String.format(Locale.getDefault(), "%dx%d", mPhotoView.width, mPhotoView.height)
            // These run only after the image, canvas and photo sizes have been assigned above.
            mp.resetMeta()
            mp.centerOnFace()
            mp.clampToBounds()

            mPhotoView.setInitialMaskHelper_AlwaysApplyFilter(mp)
        }


        inner class BackgroundViewHolder(var itemBinding: CustomBackgroundItemBinding) :
            RecyclerView.ViewHolder(itemBinding.root)
    }

    interface BackgroundSelectionListener {
        fun onBackgroundSelected(bg: MDProductFactory.Product.BackgroundItem)
    }

    companion object {
        const val initialIndex = 0

        @JvmStatic
        fun newInstance(): SelectBackgroundSheetFragment {
            return SelectBackgroundSheetFragment().apply {
                isCancelable = false
            }
        }
    }
}
