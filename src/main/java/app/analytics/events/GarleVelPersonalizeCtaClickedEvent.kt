package app.analytics.events

/**
 * CTA click event; no no-arg constructor, so both arguments are passed explicitly.
 */
class GarleVelPersonalizeCtaClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<GarleVelPersonalizeCtaClickedEvent>(
    name = "GarleVel.PersonalizeCTA.Clicked",
    params = parameters,
    eventOptions = options,
    factory = ::GarleVelPersonalizeCtaClickedEvent,
)
