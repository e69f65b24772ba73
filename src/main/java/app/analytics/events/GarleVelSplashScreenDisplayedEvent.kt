/*
 * Builds the analytics event of type "GarleVel.SplashScreen.Displayed"; callers must pass
 * properties and options explicitly, and either may be null.
 */
package app.analytics.events

class GarleVelSplashScreenDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<GarleVelSplashScreenDisplayedEvent>(
    eventType = "GarleVel.SplashScreen.Displayed",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::GarleVelSplashScreenDisplayedEvent,
)
