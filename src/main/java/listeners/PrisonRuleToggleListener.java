/*
 * Reacts to the prison toggle of the cart item at position, and logs every change to analytics.
 * The new state is written to the cart and the screen refreshed, except when the toggle is turned
 * off before the prison rule has been agreed.
 */
package listeners;

import android.widget.CompoundButton;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;

import app.agreement.AgreementPrefs;
import app.log.AnalyticsEvents;
import app.prison.PrisonRuleHelper;

public final class PrisonRuleToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ShoppingCartFragment fragment;
    public final int position;

    public PrisonRuleToggleListener(ShoppingCartFragment shoppingCartFragment, int i) {
        this.fragment = shoppingCartFragment;
        this.position = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        AnalyticsEvents.shoppingCartScreenPrisonToggleTapped(z);
        // When the toggle is turned off without prior agreement, the cart update is deferred to
        // PrisonRuleAgreeListener, which receives the fragment, the false state and the position.
        // Turning on, or off after agreement, applies at once.
        if (!z && !AgreementPrefs.isPrisonRuleAgreed()) {
            // The prison rule dialog is shown first; its listener gets the toggle state
            PrisonRuleHelper.getInstance().showPrisonRuleDialog(this.fragment.getActivity(),
                    new PrisonRuleAgreeListener(this.fragment, z, this.position));
        } else {
            Cart.getInstance().setPrisonEnabled(this.position, z);
            this.fragment.refreshScreen();
        }
    }
}
