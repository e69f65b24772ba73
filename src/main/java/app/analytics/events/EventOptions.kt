/*
 * Holds the optional user id and device id that an analytics event may carry.
 */
package app.analytics.events

class EventOptions {
    val userId: String? = null
    val deviceId: String? = null
}
