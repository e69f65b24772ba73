package app.analytics.events

/**
 * Description: Fires when the Cancel button on the Delete My Account dialog is tapped.
 */
class AccountPageDeleteAccountCancelButtonTapped(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<AccountPageDeleteAccountCancelButtonTapped>(
    eventType = "AccountPage.DeleteAccount.CancelButton.Tapped",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::AccountPageDeleteAccountCancelButtonTapped,
)
