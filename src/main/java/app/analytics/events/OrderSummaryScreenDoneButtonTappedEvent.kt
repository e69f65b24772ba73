/*
 * Builds the analytics event of type "OrderSummaryScreen.DoneButton.Tapped" by forwarding
 * properties and options unchanged to AnalyticsEvent.
 */
package app.analytics.events

class OrderSummaryScreenDoneButtonTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<OrderSummaryScreenDoneButtonTappedEvent>(
    eventType = "OrderSummaryScreen.DoneButton.Tapped",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::OrderSummaryScreenDoneButtonTappedEvent,
) {
    /**
     * No-argument form for sending the event with nothing attached; properties and options are
     * both null.
     */
    constructor() : this(parameters = null, options = null)
}
