/*
 * Runnable that asks the activity's page adapter to refresh one page fixed at construction;
 * pageAdapter is read only when run executes, not when the runnable is created.
 */
package app.valrebex.banner;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.valrebex.InstantIxriTraActivity;

public final class PageRefreshRunnable implements Runnable
{
    public final InstantIxriTraActivity activity;
    public final CALPage page;

    public PageRefreshRunnable(InstantIxriTraActivity activity, CALPage page)
    {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void run()
    {
        activity.pageAdapter.refreshPage(page);
    }
}
