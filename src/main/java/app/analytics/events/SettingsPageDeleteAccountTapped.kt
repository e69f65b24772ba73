package app.analytics.events

/**
 * Description: Fires when the Delete My Account row on the Settings page is tapped.
 */
class SettingsPageDeleteAccountTapped(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<SettingsPageDeleteAccountTapped>(
    eventType = "SettingsPage.DeleteAccount.Tapped",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::SettingsPageDeleteAccountTapped,
)
