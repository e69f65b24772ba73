package app.analytics.events

class McProductDrawerDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<McProductDrawerDisplayedEvent>(
    name = "McProduct.Drawer.Displayed",
    params = parameters,
    eventOptions = options,
    factory = ::McProductDrawerDisplayedEvent,
) {
    /**
     * Builds the drawer-display event with null parameters and null options.
     */
    constructor() : this(parameters = null, options = null)
}
