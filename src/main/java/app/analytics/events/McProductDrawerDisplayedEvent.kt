/*
 * Builds the analytics event of type "McProduct.Drawer.Displayed", forwarding properties and
 * options unchanged to AnalyticsEvent.
 */
package app.analytics.events

class McProductDrawerDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<McProductDrawerDisplayedEvent>(
    eventType = "McProduct.Drawer.Displayed",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::McProductDrawerDisplayedEvent,
) {
    /**
     * No-argument form that sends null properties and null options.
     */
    constructor() : this(parameters = null, options = null)
}
