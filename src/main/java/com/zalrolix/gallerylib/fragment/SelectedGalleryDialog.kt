/*
 * Bottom sheet that pages through the currently selected gallery items in a ViewPager2, with
 * neighbouring pages peeking in at the sides. The list is taken once from GallerySelection when
 * the view is created. The adapter's delete click is routed through a confirmation helper built
 * from this dialog and its binding.
 */
package com.zalrolix.gallerylib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import app.ui.binding.GalleryMorePhotosBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrolix.fpuk.R
import app.events.GallerySelection
import app.pager.DepthPageTransformer
import app.pager.OffsetPageTransformer
import gallery.ui.DeleteConfirmLambda
import gallery.ui.GalleryListAdapter
import app.gallery7.UiResources

class SelectedGalleryDialog : BottomSheetDialogFragment() {

    val adapter = GalleryListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set in onCreate so the theme is applied before the dialog is created.
        setStyle(
            STYLE_NORMAL,
            R.style.g_Theme_BottomSheetDialog
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.g_dialog_selected_gallery, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = GalleryMorePhotosBinding.bind(requireView()) ?: return

        adapter.onDeleteClick = DeleteConfirmLambda(this, binding)::invoke
        binding.galleryPager.adapter = adapter
        binding.galleryPager.setOffscreenPageLimit(1)  // 相邻页面1 个页面
        // ViewPager2 keeps its pages in a RecyclerView as its first child, which is where the
        // padding has to go.
        val recyclerView = binding.galleryPager.getChildAt(0) as RecyclerView
        //设置边距，能看到左右页面
        val padding: Int = UiResources.getDp(44f).toInt()
        recyclerView.setPadding(padding, 0, padding, 0)
        // Without this, content inside the 44dp padding would be clipped and the side pages would
        // not show.
        recyclerView.clipToPadding = false
        // depth + offset 留出切角
        val compositePageTransformer = CompositePageTransformer()
        compositePageTransformer.addTransformer(DepthPageTransformer())
        compositePageTransformer.addTransformer(OffsetPageTransformer(-UiResources.getDp(24f).toInt()))
        binding.galleryPager.setPageTransformer(compositePageTransformer)
        // toList hands the adapter a copy, so later selection changes don't reach this pager.
        adapter.submitList(
            GallerySelection.getSelectedGallerys().toList()
        )

        binding.tvSelectMorePhotos.setOnClickListener {
            dismiss()
        }
    }
}
