/*
 * Spinner listener for the template chooser: it loads the preview for the selected row only when
 * that row differs from the one shown.
 */
package selbedex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkChooseTemplateFragment;

public final class TemplateSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final MDSelfInkChooseTemplateFragment fragment;

    public TemplateSpinnerSelectionListener(MDSelfInkChooseTemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Compares the row id, not the position, with currentIndex, so reselecting the current
        // template reloads nothing.
        if (fragment.currentIndex != id) {
            fragment.loadPreview((int) id);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {

    }
}
