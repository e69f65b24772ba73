/*
 * Pressing the view schedules one delayed decrementSlot call on the slider, which uses the
 * slider's enabled flag as it stands when the call fires. The Timer and the pending task are
 * stored on the slider, so anything else holding that slider shares them. Returning false leaves
 * the view's own touch handling, such as clicks, in place.
 */
package app.menu.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALSliderControl;

import java.util.Timer;
import java.util.TimerTask;

public final class SliderTouchListener implements View.OnTouchListener
{
	public final CALSliderControl slider;

	public SliderTouchListener(CALSliderControl slider)
	{
		this.slider = slider;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			try
			{
				// The Timer is created on the first press and reused after that; its task runs on
				// the Timer's own thread, not the UI thread.
				if (this.slider.repeatTimer == null)
					this.slider.repeatTimer = new Timer();

				// Cancelling the pending task means quick repeated presses leave at most one
				// scheduled call.
				if (null != this.slider.repeatTask)
				{
					this.slider.repeatTask.cancel();
					this.slider.repeatTask = null;
				}

				this.slider.repeatTask = new TimerTask()
				{
					@Override
					public final void run()
					{
						CALSliderControl.decrementSlot(SliderTouchListener.this.slider,
								SliderTouchListener.this.slider.enabled);
					}
				};
				// The task is one-shot: it fires once, 1000 ms after the press, unless ACTION_UP
				// or ACTION_CANCEL cancels it first.
				this.slider.repeatTimer.schedule(this.slider.repeatTask, 1000);
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			try
			{
				// The field keeps the cancelled task; cancelling it again on a later press has no
				// effect.
				if (this.slider.repeatTask != null)
					this.slider.repeatTask.cancel();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return false;
	}
}
