/*
 * Holds up to 512 pending events; flush stores the listener as handler, drains the queue under the
 * lock, then calls the listener for each event outside it.
 */
package app.analytics3

import java.util.concurrent.ArrayBlockingQueue

internal class EventQueue {

  private val lock = Object()
  private val queue = ArrayBlockingQueue<AnalyticsEvent>(512)
  private var handler: ((AnalyticsEvent) -> Unit)? = null

  fun flush(listener: (AnalyticsEvent) -> Unit) {
    val events = mutableListOf<AnalyticsEvent>()
    synchronized(lock) {
      handler = listener
      queue.drainTo(events)
    }
    events.forEach(listener)
  }
}
