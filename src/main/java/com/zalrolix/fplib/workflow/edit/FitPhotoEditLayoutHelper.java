package com.zalrolix.fplib.workflow.edit;

public final class FitPhotoEditLayoutHelper extends PhotoEditLayoutHelper {

    public final PhotoEditFragment fragment;

    public FitPhotoEditLayoutHelper(PhotoEditFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only a fragment in fit mode overrides these choices; otherwise the base class decides.
     */
    @Override
    public final VerticalAlign getVerticalAlignment() {
        return fragment.fitMode ? VerticalAlign.VCenter : super.getVerticalAlignment();
    }

    @Override
    public final LayoutMode getFitMode() {
        return fragment.fitMode ? LayoutMode.Fit : super.getFitMode();
    }
}
