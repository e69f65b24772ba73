package app.dispatch2;

import com.zalrolix.calendar.view.CALBaseDrawerMenuScrollView;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;

/**
 * Shared callback object; kind selects the behaviour where one interface serves several call
 * sites, target is the owner.
 */
public final class MultiCallback2 implements CALBaseDrawerMenuScrollView.TitleChangeListener, JournalView.PhotoChangedListener {
    public final Object target;
    public final int kind;

    public MultiCallback2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
