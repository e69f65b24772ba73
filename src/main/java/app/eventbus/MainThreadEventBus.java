/*
 * Extends the greenrobot EventBus so that posted events reach subscribers on the Android main
 * thread and repeated register or unregister calls do nothing. A list records every subscriber
 * passed to super.register. register adds to it first and takes it back out if the superclass
 * rejects the subscriber. unregister only reaches the superclass for subscribers in that list.
 */
package app.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public final class MainThreadEventBus extends EventBus
{
	public final ArrayList<Object> registeredSubscribers;
	/**
	 * Bound to the main looper at construction, so any thread can use it to hand work to the main
	 * thread.
	 */
	public final Handler mainHandler;

	public MainThreadEventBus()
	{
		registeredSubscribers = new ArrayList<Object>();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * From a worker thread the event is re-posted to the main looper, and the recursive call then
	 * takes the super.post branch, so delivery from other threads is asynchronous.
	 */
	@Override
	public final void post(Object event)
	{
		// Events are delivered on the main thread; other threads hand them over to it
		if (Looper.myLooper() == Looper.getMainLooper())
			super.post(event);
		else
			mainHandler.post(() -> post(event));
	}

	@Override
	public final void register(Object subscriber)
	{
		// contains uses equals, so an equal subscriber registered twice is ignored; an
		// EventBusException from super.register is swallowed after the entry is removed again.
		if (!registeredSubscribers.contains(subscriber))
		{
			registeredSubscribers.add(subscriber);

			try
			{
				super.register(subscriber);
			} catch (EventBusException ebEx)
			{
				registeredSubscribers.remove(subscriber);
			}
		}
	}

	@Override
	public final void unregister(Object subscriber)
	{
		// A subscriber that was never accepted does not reach super.unregister.
		if (registeredSubscribers.contains(subscriber))
		{
			registeredSubscribers.remove(subscriber);
			super.unregister(subscriber);
		}
	}
}
