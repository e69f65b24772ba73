/*
 * On a dialog button click, reads a stored blank-slot page index from preferences. If an index is
 * stored and the activity is ready, scrolls the pages view to that page.
 */
package app.valrebex.banner;

import android.content.DialogInterface;
import android.os.Handler;

import app.config.PreferencesManager;
import com.zalrolix.valrebex.InstantIxriTraActivity;

public final class BlankSlotClickListener implements DialogInterface.OnClickListener
{
	public final InstantIxriTraActivity activity;

	public BlankSlotClickListener(InstantIxriTraActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// -1 is returned when nothing is stored, and the index >= 0 check then skips everything.
		int index = PreferencesManager.instance().getInt("pageindex_blankslot", -1);
		if (index >= 0)
		{
			if (this.activity.ready)
				activity.pagesView.scrollToPage(index);
			else
			{
				// When the activity is not ready, the work is posted to a Handler on the calling
				// thread's looper.
				new Handler().post(new Runnable()
				{
					@Override
					public final void run()
					{
						// Always fails with a NullPointerException
						throw null;
					}
				});
			}
		}
	}
}
