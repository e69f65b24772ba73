package app.analytics.events

/**
 * Description: Fires when the Cancel button on the Delete My Account dialog is tapped.
 */
class SettingsPageDeleteAccountCancelButtonTapped(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<SettingsPageDeleteAccountCancelButtonTapped>(
    eventType = "SettingsPage.DeleteAccount.CancelButton.Tapped",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::SettingsPageDeleteAccountCancelButtonTapped,
)
