/*
 * Builds the analytics event of type "GarleVel.DesignTemplatesPage.Displayed"; it has no
 * no-argument form, so callers pass properties and options, either possibly null.
 */
package app.analytics.events

class GarleVelDesignTemplatesPageDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<GarleVelDesignTemplatesPageDisplayedEvent>(
    eventType = "GarleVel.DesignTemplatesPage.Displayed",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::GarleVelDesignTemplatesPageDisplayedEvent,
)
