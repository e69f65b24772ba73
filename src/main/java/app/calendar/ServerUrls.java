/*
 * Returns fixed dotted names for server requests, plus the install id reported by
 * InstalledIdManager.
 */
package app.calendar;

import app.core3.InstalledIdManager;

public final class ServerUrls {

    /**
     * Unlike the other methods, this one returns no constant; it asks InstalledIdManager on each
     * call.
     */
    public static String getInstallID() {
        return InstalledIdManager.getInstalledId();
    }

    public static String getCalendarHolidays() {
        return "books.get_holidays";
    }

    public static String urlGetLayoutTemplate() {
        return "books.get_templates";
    }

    public static String urlGetSpiInstruction() {
        return "spi.get_instruction";
    }

    public static String urlLocalUpload() {
        return "prints.upload.local";
    }

    public static String urlMarketCollect() {
        return "site.track_events";
    }

    public static String urlTrackStatus() {
        return "books.track_status";
    }
}
