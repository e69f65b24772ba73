package app.analytics.events

/**
 * Description: Fires when the Continue button on the Delete My Account dialog is tapped.
 */
class SettingsPageDeleteAccountContinueButtonTapped(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<SettingsPageDeleteAccountContinueButtonTapped>(
    eventType = "SettingsPage.DeleteAccount.ContinueButton.Tapped",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::SettingsPageDeleteAccountContinueButtonTapped,
)
