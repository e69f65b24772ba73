package app.analytics.events

/**
 * Requires both arguments explicitly; there is no no-arg constructor.
 */
class GarleVelDesignTemplatesPageDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<GarleVelDesignTemplatesPageDisplayedEvent>(
    name = "GarleVel.DesignTemplatesPage.Displayed",
    params = parameters,
    eventOptions = options,
    factory = ::GarleVelDesignTemplatesPageDisplayedEvent,
)
