/*
 * On click, sets the slider's enabled flag to true and calls decrementSlot with true; the clicked
 * view stays disabled while that call runs.
 */
package app.menu.listeners;

import android.view.View;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALSliderControl;

public final class SliderStartClickListener implements View.OnClickListener
{
	public final CALSliderControl slider;

	public SliderStartClickListener(CALSliderControl slider)
	{
		this.slider = slider;
	}

	@Override
	public final void onClick(View view)
	{
		view.setEnabled(false);
		this.slider.enabled = true;
		CALSliderControl.decrementSlot(this.slider, true);
		view.setEnabled(true);
	}
}
