/*
 * On tapping an item, syncs the fragment's current position to the item and opens the return
 * address editor in the host activity for the fragment's selected template.
 */
package app.sylenia.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDChooseAddressDesignFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity;

public final class ChooseAddressItemClickListener implements AdapterView.OnItemClickListener {

    public final MDChooseAddressDesignFragment fragment;

    public ChooseAddressItemClickListener(MDChooseAddressDesignFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // sync
        if (fragment.currentPosition != id) {
            // The adapter item id, not the position, becomes the new current position; an id equal
            // to the current one skips the update.
            fragment.setCurrentPosition((int) id);
        }

        // Requires the fragment to be attached to an MDSyleNiaActivity.
        MDSyleNiaActivity activity = (MDSyleNiaActivity) fragment.getActivity();
        activity.showEditReturnAddress(fragment.getSelectedTemplateId());
    }
}
