/*
 * Dialog listener that calls the activity's reload on any button click; it ignores which button
 * was pressed and does not call dismiss itself.
 */
package app.valrebex.banner;

import android.content.DialogInterface;

import com.zalrolix.valrebex.InstantIxriTraActivity;

public final class ReloadClickListener implements DialogInterface.OnClickListener
{
    public final InstantIxriTraActivity activity;

    public ReloadClickListener(InstantIxriTraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.reload();
    }
}
