package com.zalrolix.fplib.workflow.edit;

public final class FitPhotoEditLayoutHelper extends PhotoEditLayoutHelper {

    public final PhotoEditFragment fragment;

    public FitPhotoEditLayoutHelper(PhotoEditFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only a displayMode of exactly "fit" overrides these choices; any other value, including
     * null, falls back to the base class.
     */
    @Override
    public final VerticalAlign getVerticalAlignment() {
        return "fit".equals(fragment.displayMode) ? VerticalAlign.VCenter : super.getVerticalAlignment();
    }

    @Override
    public final LayoutMode getFitMode() {
        return "fit".equals(fragment.displayMode) ? LayoutMode.Fit : super.getFitMode();
    }
}
