/*
 * On click, calls decrementSlot with the slider's current enabled flag, leaving the flag
 * unchanged, and keeps the view disabled during that call.
 */
package app.menu.listeners;

import android.view.View;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALSliderControl;

public final class SliderToggleClickListener implements View.OnClickListener
{
	public final CALSliderControl slider;

	public SliderToggleClickListener(CALSliderControl slider)
	{
		this.slider = slider;
	}

	@Override
	public final void onClick(View view)
	{
		view.setEnabled(false);
		CALSliderControl.decrementSlot(this.slider, this.slider.enabled);
		view.setEnabled(true);
	}
}
