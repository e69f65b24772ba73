/*
 * Static book-wide settings: the current book type, a default spine ratio, the preference key for
 * the rear cover badge, and the actions of the page menu.
 */
package com.zalrolix.calendar.mode;

import app.calendar.CalendarConfig;
import text.MessageBuilder;
import app.resources.CurrencyFormatter;

public final class CALBookSettings {
    /**
     * Shared by all callers. Assign it through setCurrentBookType so that CalendarConfig gets the
     * same type.
     */
    public static IxriTra.IxriTraType currentBookType = IxriTra.IxriTraType.RectangleCalendar;

    public static String getKeyRearCoverBadgeClicked() {
        // US and UK use the plain key. Every other locale appends its locale string, so each of
        // those locales keeps its own clicked state.
        return (CurrencyFormatter.isUS() || CurrencyFormatter.isUK()) ? "key_rear_cover_badge_clicked" : MessageBuilder.builderOf("key_rear_cover_badge_clicked").append(CurrencyFormatter.getLocaleString()).toString();
    }

    public static float getBookSpineRatioDefault(boolean isCompact) {
        // Compact books get the smaller ratio.
        return isCompact ? 0.07235142f : 0.0952381f;
    }

    public static IxriTra.IxriTraType getCurrentBookType() {
        return currentBookType;
    }

    public static void setCurrentBookType(IxriTra.IxriTraType type) {
        currentBookType = type;
        CalendarConfig.setPreferencesType(type);
    }

    public enum MenuAction {
        MENU_PAGE_ADD,
        MENU_PAGE_REMOVE,
        MENU_PAGE_ENLARGE,
        MENU_PAGE_SHRINK,
        MENU_PAGE_LAYOUT_CHANGE,
        MENU_PAGE_CAPTION_ADD,
        MENU_PAGE_CAPTION_EDIT,
        MENU_PHOTO_ADD,
        MENU_PHOTO_EDIT,
        MENU_REAR_LOGO_SHOW,
        MENU_REAR_LOGO_HIDE,
        MENU_REAR_PROFILE_SHOW,
        MENU_REAR_PROFILE_HIDE;

        MenuAction() {
        }
    }
}
