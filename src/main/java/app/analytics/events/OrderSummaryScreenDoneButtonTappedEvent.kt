package app.analytics.events

class OrderSummaryScreenDoneButtonTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<OrderSummaryScreenDoneButtonTappedEvent>(
    name = "OrderSummaryScreen.DoneButton.Tapped",
    params = parameters,
    eventOptions = options,
    factory = ::OrderSummaryScreenDoneButtonTappedEvent,
) {
    /**
     * Done-button tap on the order summary screen, with no parameters or options.
     */
    constructor() : this(parameters = null, options = null)
}
