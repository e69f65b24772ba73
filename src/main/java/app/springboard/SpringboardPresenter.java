/*
 * Wraps one SpringboardItem and refreshes all of its views; create rejects a null item with a
 * NullPointerException, while the public constructor accepts null.
 */
package app.springboard;

public final class SpringboardPresenter {

    public SpringboardItem handler;

    public SpringboardPresenter(SpringboardItem handler) {
        this.handler = handler;
    }

    public static SpringboardPresenter create(SpringboardItem handler) {
        if(handler == null) {
            throw new NullPointerException("handler should not be null!");
        }
        return new SpringboardPresenter(handler);
    }

    /**
     * Runs the five updates in a fixed order: container, badge, subtitle, layout, then the drawer
     * link.
     */
    public final void refreshAll() {
        handler.updateContainerVisibility();
        handler.updateNewBadge();
        handler.updateSubtitle();
        handler.updateLayout();
        handler.updateLinkVisibility();
    }
}
