/*
 * Shows a bottom sheet with a horizontal strip of filter previews for one image. Glide renders
 * each thumbnail by loading the image and applying a LutTransform. newInstance stores the image
 * path and the current filter name in the arguments. onCreateView fills FilterAdapter from
 * FilterRegistry, hands it the filter name to mark the selection, and scrolls to that item.
 * onStart clears the window dim and, when a positive "param_height" argument is present, sets the
 * sheet's peek height. The inner adapter reads the image path from this fragment's arguments, so
 * it only works inside this fragment.
 */
package com.zalrolix.fplib.workflow.filter

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.mlkit.vision.text.kotlin.ClickActionListener
import com.zalrolix.fpuk.R
import app.dispatch2.TaggedCallback
import app.image2.LutTransform
import app.photofilter.FilterRegistry
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bumptech.glide.request.RequestOptions

@Suppress("KotlinConstantConditions")
class FilterDialogFragment constructor() : BottomSheetDialogFragment() {

    companion object {

        const val DEFAULT_INDEX: Int = 0

        @JvmStatic
        fun newInstance(path: String, filterName: String?): FilterDialogFragment {
            val fragment = FilterDialogFragment()
            val args = Bundle()
            args.putString("param_filter_name", filterName)
            args.putString("param_image_path", path)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fplib_fragment_filter_dialog, null)
        val adapter = FilterAdapter()
        // The name is set before setList so that the first bind already knows which item to
        // highlight.
        adapter.filterName = arguments?.getString("param_filter_name", null)

        adapter.notifyDataSetChanged()

        adapter.setList(FilterRegistry.createFilters(requireContext()))

        adapter.setOnItemClickListener(TaggedCallback(adapter, 12))

        val rvFilters = view.findViewById<RecyclerView>(R.id.rv_filters)
        if (rvFilters != null) {
            val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            rvFilters.setLayoutManager(layoutManager)
            rvFilters.setAdapter(adapter)
            // indexOfFirst returns -1 when no filter has this name, for example when filterName is
            // null or not in the registry, and the guard then leaves the list at its start.
            val index = adapter.data.indexOfFirst { it.name == adapter.filterName }
            if (index >= 0) {
                rvFilters.scrollToPosition(index)
            }
        }
        val tvDone: AppCompatTextView? = view.findViewById(R.id.tv_done)
        if (tvDone != null) {
            tvDone.setOnClickListener(ClickActionListener(this, 11))
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val window = dialog.window
        if (window != null) {
            val layoutParams = window.attributes
            // A dim amount of 0 keeps the content behind the sheet fully visible.
            layoutParams.dimAmount = 0f
            window.attributes = layoutParams
        }
        val arguments = arguments
        // getInt returns 0 when the key is absent, so the peek height changes only when a positive
        // height was put in the arguments. A null bundle ends the method here.
        val height = arguments?.getInt("param_height") ?: return
        if (height > 0 && dialog is BottomSheetDialog) {
            // design_bottom_sheet is the Material container that wraps the inflated view, and
            // BottomSheetBehavior.from needs that container rather than the fragment's own view.
            val bottomSheet: View = dialog.findViewById<View>(R.id.design_bottom_sheet)
                ?: return
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.setPeekHeight(height)
        }
    }

    inner class FilterAdapter :
        BaseQuickAdapter<LutTransform, BaseViewHolder>(R.layout.fplib_item_filter, null) {

        /**
         * Name of the filter drawn as selected. convert compares it by equality, so only an item
         * with exactly this name gets the primary colour and the v_selected marker.
         */
        var filterName: String? = null

        override fun convert(helper: BaseViewHolder, item: LutTransform) {
            val isSelected = item.name == filterName
            helper.getViewOrNull<AppCompatTextView>(R.id.tv_filter_name)?.let { tv ->
                tv.text = item.name
                tv.setTextColor(
                    if (isSelected) tv.context.resources.getColor(R.color.colorPrimary)
                    else Color.GRAY
                )
            }
            helper.getViewOrNull<View>(R.id.v_selected)?.isVisible = isSelected

            // The transformations run in order: crop to the target, round the corners by the x200
            // dimension, then apply the filter item itself. The filter therefore works on the
            // already cropped and rounded bitmap.
            val request = MultiTransformation(
                CenterCrop(),
                RoundedCorners(
                    context.resources.getDimensionPixelSize(R.dimen.x200)
                ),
                item,
            )

            helper.getViewOrNull<AppCompatImageView>(R.id.img_filter)?.let {
                // The !! throws if the fragment was created without an image path, so every
                // instance must come from newInstance or carry that argument.
                Glide.with(it.context)
                    .load(arguments?.getString("param_image_path")!!)
                    .apply(RequestOptions.bitmapTransform(request))
                    .into(it)
            }
        }
    }
}
