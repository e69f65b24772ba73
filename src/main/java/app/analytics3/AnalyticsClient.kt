/*
 * Keeps one client per instance name, each with its own identity store and event queue;
 * getInstance creates the client on first request under a shared lock.
 */
package app.analytics3

internal class AnalyticsClient {

  val identityStore: IdentityStore = IdentityStore()
  val eventQueue: EventQueue = EventQueue()

  companion object {
    private val instancesLock = Any()
    private val instances = mutableMapOf<String, AnalyticsClient>()

    @JvmStatic
    fun getInstance(instanceName: String): AnalyticsClient =
      synchronized(instancesLock) {
        instances.getOrPut(instanceName) {
          AnalyticsClient()
        }
      }
  }
}
