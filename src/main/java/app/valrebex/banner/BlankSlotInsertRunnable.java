/*
 * Runnable that scrolls the activity's pages view to a page index fixed at construction; the index
 * is passed on unchecked.
 */
package app.valrebex.banner;

import com.zalrolix.valrebex.InstantIxriTraActivity;

public final class BlankSlotInsertRunnable implements Runnable
{
	public final InstantIxriTraActivity activity;
	public final int index;

	public BlankSlotInsertRunnable(InstantIxriTraActivity activity, int index)
	{
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void run()
	{
		this.activity.pagesView.scrollToPage(index);
	}
}
