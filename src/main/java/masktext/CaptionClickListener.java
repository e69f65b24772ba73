/*
 * Each click goes to the fragment's onDoneClicked, the method that CaptionEditorActionListener
 * also calls for the keyboard's Done action or Enter; the clicked view is not used.
 */
package masktext;

import android.view.View;

import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskTextEditFragment;

/**
 * The Done button of the mask caption editor.
 */
public final class CaptionClickListener implements View.OnClickListener {
    public final MaskTextEditFragment fragment;

    public CaptionClickListener(MaskTextEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.onDoneClicked();
    }
}
