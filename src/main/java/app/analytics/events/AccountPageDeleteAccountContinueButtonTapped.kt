package app.analytics.events

/**
 * Description: Fires when the Continue button on the Delete My Account dialog is tapped.
 */
class AccountPageDeleteAccountContinueButtonTapped(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<AccountPageDeleteAccountContinueButtonTapped>(
    eventType = "AccountPage.DeleteAccount.ContinueButton.Tapped",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::AccountPageDeleteAccountContinueButtonTapped,
)
