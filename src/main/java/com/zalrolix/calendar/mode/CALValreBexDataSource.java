/*
 * Data source for instant book projects. createDatabaseHelper supplies the IxriTraDatabaseManager
 * with an open helper bound to the database file "instant_book.db".
 */
package com.zalrolix.calendar.mode;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

/**
 * Instant Book data source
 */
public final class CALValreBexDataSource extends IxriTraDatabaseManager {
    public CALValreBexDataSource(BaseApplication baseApplication) {
        super(baseApplication);
    }

    // Create database helper
    @Override
    public final IxriTraDatabaseManager.IxriTraDatabaseOpenHelper createDatabaseHelper(BaseApplication baseApplication) {
        return new CALValreBexDatabase(baseApplication);
    }

    /**
     * Only fixes the file name; everything else comes from IxriTraDatabaseOpenHelper.
     */
    public static final class CALValreBexDatabase extends IxriTraDatabaseManager.IxriTraDatabaseOpenHelper {

        public CALValreBexDatabase(BaseApplication baseApplication) {
            super(baseApplication, "instant_book.db");
        }

    }
}
