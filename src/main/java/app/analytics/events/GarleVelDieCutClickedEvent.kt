/*
 * Builds the analytics event of type "GarleVel.DieCut.Clicked"; callers must pass properties and
 * options explicitly, and either may be null.
 */
package app.analytics.events

class GarleVelDieCutClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<GarleVelDieCutClickedEvent>(
    eventType = "GarleVel.DieCut.Clicked",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::GarleVelDieCutClickedEvent,
)
