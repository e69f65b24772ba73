/*
 * Lists three sources, each pairing a key with a view tag.
 */
package sms.optin

enum class SmsPoSource(val key: String, val viewTag: String) {
    SMS_PO_FROM_HOME("home", "home_view"),
    SMS_PO_FROM_GARLEVEL_BC("garlevel", "garlevel_view"),
    SMS_PO_FROM_DRAWER("drawer", "drawer_view");
}
