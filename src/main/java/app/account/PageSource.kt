/*
 * Records the page an action started from; ActionClickListener maps AccountPage to CheckoutEvent.
 */
package app.account

enum class PageSource {
    SettingsPage, AccountPage
}
