/*
 * When the selected item changes, moves the fragment to that item id and stores the fragment's
 * selected template id as the cart's last edited template.
 */
package app.sylenia.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDChooseAddressDesignFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;

public final class ChooseAddressSelectionListener implements AdapterView.OnItemSelectedListener {

    public final MDChooseAddressDesignFragment fragment;

    public ChooseAddressSelectionListener(MDChooseAddressDesignFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reselecting the current id writes nothing to the cart. The long id is cast to int for
        // the position.
        if (fragment.currentPosition != id) {
            fragment.setCurrentPosition((int) id);
            MDSyleNiaCart.getInstance().setLastEditRATemplateId(fragment.getSelectedTemplateId());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
