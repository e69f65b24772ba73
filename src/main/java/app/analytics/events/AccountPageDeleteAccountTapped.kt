package app.analytics.events

/**
 * Description: Fires when the Delete My Account button on the Account page is tapped.
 */
class AccountPageDeleteAccountTapped(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<AccountPageDeleteAccountTapped>(
    eventType = "AccountPage.DeleteAccount.Tapped",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::AccountPageDeleteAccountTapped,
)
