/*
 * Ignores every click; setEnable installs it on disabled menu buttons.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar;

import android.view.View;

public final class NoOpClickListener
        implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
    }
}
