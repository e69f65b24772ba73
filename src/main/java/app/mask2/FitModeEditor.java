/*
 * Chooses how a photo is placed in the mask from the template's scaleMode string. Exactly "fit"
 * (case-sensitive) gives Fit with vertical centering; any other value gives Fill anchored at the
 * top. Both methods call equals on scaleMode, so the view's template and its scaleMode must be
 * non-null.
 */
package app.mask2;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;

import org.jetbrains.annotations.NotNull;

/**
 * Photo edit helper that follows the scale mode of the mask template.
 */
public final class FitModeEditor extends TShirtPhotoEditHelper {

    public final McMaskView maskView;

    public FitModeEditor(McMaskView view) {
        this.maskView = view;
    }

    @Override
    public MDPhotoEditHelper.FitMode getScaleMode() {
        if (maskView.template.scaleMode.equals("fit")) {
            return MDPhotoEditHelper.FitMode.Fit;
        } else {
            return MDPhotoEditHelper.FitMode.Fill;
        }
    }

    @NotNull
    @Override
    public MDPhotoEditHelper.VerticalAnchor getVerticalAlignment() {
        if (maskView.template.scaleMode.equals("fit")) {
            return MDPhotoEditHelper.VerticalAnchor.VCenter;
        } else {
            return MDPhotoEditHelper.VerticalAnchor.VTop;
        }
    }
}
