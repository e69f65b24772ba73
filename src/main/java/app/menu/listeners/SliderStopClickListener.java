/*
 * On click, sets the slider's enabled flag to false and calls decrementSlot with false; the
 * clicked view stays disabled while that call runs.
 */
package app.menu.listeners;

import android.view.View;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALSliderControl;

public final class SliderStopClickListener implements View.OnClickListener
{
	public final CALSliderControl slider;

	public SliderStopClickListener(CALSliderControl slider)
	{
		this.slider = slider;
	}

	@Override
	public final void onClick(View view)
	{
		view.setEnabled(false);
		this.slider.enabled = false;
		CALSliderControl.decrementSlot(this.slider, false);
		view.setEnabled(true);
	}
}
