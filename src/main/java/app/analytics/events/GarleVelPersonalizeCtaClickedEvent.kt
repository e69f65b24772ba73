/*
 * Builds the analytics event of type "GarleVel.PersonalizeCTA.Clicked"; callers must pass
 * properties and options explicitly, and either may be null.
 */
package app.analytics.events

class GarleVelPersonalizeCtaClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<GarleVelPersonalizeCtaClickedEvent>(
    eventType = "GarleVel.PersonalizeCTA.Clicked",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::GarleVelPersonalizeCtaClickedEvent,
)
