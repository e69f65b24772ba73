/*
 * Adapts the view and the gallery fragment to the main fragment's photo-selection interface. It
 * hands back the fragment, and it forwards the next, select-all and resolution calls to the view.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import androidx.fragment.app.Fragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment

class GallerySelectPhotoInterface(
    private val gallerysFragment: BaseGallerysFragment,
    private val view: BaseSelectPhotoView
) : SelectPhotoMainFragment.CALSelectPhotoInterface {

    /**
     * This returns the same fragment instance on every call.
     */
    override fun getFragment(): Fragment = gallerysFragment

    override fun onNextPressed() {
        view.onNextPressed()
    }

    override fun selectAll() {
        view.autoSelectAll()
    }

    override fun setResolutionParam(resolutionParam: SelectPhotoMainFragment.ResolutionParam) {
        view.setResolutionParam(resolutionParam)
    }

}
