package app.springboard;

/**
 * One partner app row of the springboard; SpringboardPresenter.refreshAll runs these in order.
 */
public interface SpringboardItem {
    void updateContainerVisibility();

    void updateNewBadge();

    void updateSubtitle();

    void updateLayout();

    void updateLinkVisibility();
}
