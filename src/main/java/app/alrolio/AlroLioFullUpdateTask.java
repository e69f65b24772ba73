package app.alrolio;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioManager;

public final class AlroLioFullUpdateTask implements Runnable {
    public final CALAlroLioManager manager;

    public AlroLioFullUpdateTask(CALAlroLioManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Hides the header menu before showing the content menu in the same activity.
        this.manager.headerMenuTab.hide(true, null);
        this.manager.contentMenuTab.attachAndShow(this.manager.activity2, true, null);
    }
}
