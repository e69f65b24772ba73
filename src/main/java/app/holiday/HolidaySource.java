package app.holiday;

/**
 * Where a holiday card flow was entered from; its name goes to the server with views and orders.
 */
public enum HolidaySource {
    pcu,
    pcu_deeplink,
    drawer,
    drawer_sylenia,
    garlevel,
    promo_overlay,
    push_notification
}
