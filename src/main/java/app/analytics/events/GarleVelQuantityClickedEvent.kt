/*
 * Builds the analytics event of type "GarleVel.Quantity.Clicked"; callers must pass properties and
 * options explicitly, and either may be null.
 */
package app.analytics.events

class GarleVelQuantityClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<GarleVelQuantityClickedEvent>(
    eventType = "GarleVel.Quantity.Clicked",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::GarleVelQuantityClickedEvent,
)
