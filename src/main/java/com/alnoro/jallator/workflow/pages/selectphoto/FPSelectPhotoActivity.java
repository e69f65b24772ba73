/*
 * Gives the base select-photo activity this app's two factories: FPGallerysFragment's gallery
 * factory and FPSelectPhotoView.FACTORY. Both are static fields, so every call returns the same
 * factory object.
 */
package com.alnoro.jallator.workflow.pages.selectphoto;

import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView;

public class FPSelectPhotoActivity extends BaseSelectPhotoActivity {

    @Override
    public final BaseGallerysFragment.Factory getGallerysFragmentFactory() {
        return FPGallerysFragment.galleryFactory;
    }

    @Override
    public final BaseSelectPhotoView.Factory getSelectPhotoViewFactory() {
        return FPSelectPhotoView.FACTORY;
    }

}
