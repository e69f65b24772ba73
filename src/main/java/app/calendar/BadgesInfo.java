package app.calendar;

/**
 * The "badges" block of the calendar resource data, parsed with Gson and kept by BadgeManager.
 */
public final class BadgesInfo {
}
