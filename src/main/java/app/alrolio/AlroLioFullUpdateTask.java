package app.alrolio;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioManager;

public final class AlroLioFullUpdateTask implements Runnable {
    public final CALAlroLioManager manager;

    public AlroLioFullUpdateTask(CALAlroLioManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Hides the secondary menu before showing the primary menu in the same container.
        this.manager.secondaryMenu.hide(true, null);
        this.manager.primaryMenu.show(this.manager.menuContainer, true);
    }
}
