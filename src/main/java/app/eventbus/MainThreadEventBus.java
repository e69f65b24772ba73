package app.eventbus;

import android.os.Handler;
import android.os.Looper;

import app.dispatch2.TaskRunnable2;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.greenrobot.eventbus.EventBusException;

import us.c_2;
import us.n_2;

public final class MainThreadEventBus extends c_2
{
	public final ArrayList<Object> registeredSubscribers;
	public final Handler mainHandler;

	public MainThreadEventBus()
	{
		registeredSubscribers = new ArrayList<Object>();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public final void d(Object event)
	{
		// Events are delivered on the main thread; other threads hand them over to it
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			// The posting state is per thread. While a drain is running (b true), a nested post
			// only appends, and the outer loop delivers it in order.
			c_2.c_3 postingState = (c_2.c_3) d.get();
			ArrayList<Object> eventQueue = postingState.a;
			eventQueue.add(event);
			if (!postingState.b)
			{
				// This is always true here, since this branch only runs on the main looper.
				postingState.c = e == null || Looper.getMainLooper() == Looper.myLooper();
				postingState.b = true;
				try
				{
					while (!eventQueue.isEmpty())
						e(eventQueue.remove(0), postingState);
				} finally
				{
					// Reset in finally, so a throwing subscriber does not leave this thread marked
					// as posting.
					postingState.b = false;
					postingState.c = false;
				}
			}
		}
		else
			mainHandler.post(new TaskRunnable2(22, this, event));
	}

	@Override
	public final void h(Object subscriber)
	{
		// A repeated register of the same subscriber is ignored.
		if (!registeredSubscribers.contains(subscriber))
		{
			registeredSubscribers.add(subscriber);

			try
			{
				super.h(subscriber);
			} catch (EventBusException ebEx)
			{
				// Rolled back so the local list matches the base registration. The exception is
				// swallowed.
				registeredSubscribers.remove(subscriber);
			}
		}
	}

	public final void unregister(Object subscriber)
	{
		// Unregistering an unknown subscriber does nothing.
		if (registeredSubscribers.contains(subscriber))
		{
			registeredSubscribers.remove(subscriber);

			List<Class<?>> subscribedTypes;
			synchronized (this)
			{
				subscribedTypes = (List<Class<?>>) b_4.get(subscriber);
				if (subscribedTypes != null)
				{
					for (Class<?> eventType : subscribedTypes)
					{
						List<n_2> subscriptions = (List<n_2>) a.get(eventType);
						if (subscriptions != null)
						{
							for (int i = 0, size = subscriptions.size();
								 i < size; i ++)
							{
								n_2 subscription = subscriptions
										.get(i);
								// Subscribers are matched by identity, not equals().
								if (subscription.a == subscriber)
								{
									subscription.c = false;
									subscriptions.remove(i);
									// Stepping back after removal revisits the shifted element.
									// Removing index 2 of 5 moves the old index 3 to index 2.
									i --;
									size --;
								}
							}
						}
					}
					b_4.remove(subscriber);
				} else
					p.b(
							Level.WARNING,
							"Subscriber to unregister was not registered before: "
									+ subscriber.getClass());
			}
		}
	}
}
