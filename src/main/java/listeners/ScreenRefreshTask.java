/*
 * TimerTask that calls the fragment's refreshScreen on each run; when scheduled on a Timer, run
 * executes on that Timer's thread, not the main thread.
 */
package listeners;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;

import java.util.TimerTask;

public final class ScreenRefreshTask extends TimerTask {
    public final ShoppingCartFragment fragment;

    public ScreenRefreshTask(ShoppingCartFragment shoppingCartFragment) {
        this.fragment = shoppingCartFragment;
    }

    @Override
    public final void run() {
        this.fragment.refreshScreen();
    }
}
