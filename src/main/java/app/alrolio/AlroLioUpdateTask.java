package app.alrolio;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioManager;

/**
 * Holds the manager so the header menu can be shown later, whenever this runs.
 */
public final class AlroLioUpdateTask implements Runnable {
    public final CALAlroLioManager manager;

    public AlroLioUpdateTask(CALAlroLioManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.headerMenuTab.attachAndShow(this.manager.activity2, true, null);
    }
}
