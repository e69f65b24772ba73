/*
 * Builds the analytics event of type "GarleVel.ProjectSaved.Clicked"; callers must pass properties
 * and options explicitly, and either may be null.
 */
package app.analytics.events

class GarleVelProjectSavedClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<GarleVelProjectSavedClickedEvent>(
    eventType = "GarleVel.ProjectSaved.Clicked",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::GarleVelProjectSavedClickedEvent,
)
