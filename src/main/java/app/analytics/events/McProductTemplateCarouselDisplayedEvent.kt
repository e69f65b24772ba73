/*
 * Builds the analytics event of type "McProduct.TemplateCarousel.Displayed"; it has no no-argument
 * form, so callers supply properties and options, either possibly null.
 */
package app.analytics.events

class McProductTemplateCarouselDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<McProductTemplateCarouselDisplayedEvent>(
    eventType = "McProduct.TemplateCarousel.Displayed",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::McProductTemplateCarouselDisplayedEvent,
)
