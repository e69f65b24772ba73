/*
 * Forwards QuadaVik events from the title preview tile to the adapter's fragment. Slot taps either
 * select a slot in the PCU controller or open an editor. A finished photo edit stores the new
 * relative meta on the item's photo and refreshes the other preview tiles.
 */
package app.imageloading

import android.text.TextUtils
import android.view.View

import app.binding2.UpsellTilesPcuPreviewBinding
import app.core3.AppState
import app.designer.AppSettings

import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.views.quadavik.QuadaVik

class PreviewQuadaVikListener(
    private val adapter: TilesPCUPreviewAdapter,
    private val item: DynamicItem,
    private val holder: UpsellTilesPcuPreviewBinding,
) : QuadaVik.QuadaVikListener {
    override fun onSlotSelected(quadaVik: QuadaVik, slot: String) {
        // An empty slot name makes no selection.
        if (!TextUtils.isEmpty(slot)) {
            adapter.fragment.pcuController.selectSlot(0, adapter.fragment.itemId, slot)
        }
    }

    override fun onPcuReady(quadaVik: QuadaVik) {
    }

    override fun onLayoutReady(quadaVik: QuadaVik) {
        adapter.fragment.onPageViewCreated(quadaVik)

    }

    override fun onOverlayLoaded(quadaVik: QuadaVik) {
        quadaVik.setEditable(true)
        quadaVik.isEnabled = true
        quadaVik.touchEnabled = true
    }

    override fun onPhotoSlotEdit(quadaVik: QuadaVik, slot: String, editHelper: MDPhotoEditHelper) {
        AppState.getApplication().postBackground(com.appsflyer.internal.d_2(4, item, quadaVik, slot))
        val photo = item.findPhotoBySlot(slot)
        photo?.updateMeta(editHelper.computeRelativeMeta())
        // Reverses the state set when tile 0 is bound: the add-tile overlay is hidden and the
        // photo layout is shown.
        holder.overlay.visibility = View.INVISIBLE
        holder.photoLayout.visibility = View.VISIBLE
        // Rebinding positions 1 to 3 makes each strip tile redo its crop from the current photo
        // data.
        adapter.fragment.viewBinding.recyclerView.adapter?.notifyItemChanged(1)
        adapter.fragment.viewBinding.recyclerView.adapter?.notifyItemChanged(2)
        adapter.fragment.viewBinding.recyclerView.adapter?.notifyItemChanged(3)
    }

    override fun onTextSlotTapped(quadaVik: QuadaVik, slot: String) {
        // A text slot that has content opens the photo editor only when the edit_photo feature
        // exists. Empty slots and a missing feature both open the slot editor.
        if (!TextUtils.isEmpty(quadaVik.getViewParams(slot).content)) {
            if (AppSettings.getInstance().getFeature("edit_photo") != null) {
                adapter.fragment.openPhotoEditor(slot)
            } else {
                adapter.fragment.slotEditor.open(adapter.fragment.editSource, slot, adapter.fragment.editOptions)
            }
        } else {
            adapter.fragment.slotEditor.open(adapter.fragment.editSource, slot, adapter.fragment.editOptions)
        }
    }
}
