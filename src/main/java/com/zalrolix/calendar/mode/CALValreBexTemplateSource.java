/*
 * Template manager for instant books. Its database is a CALValreBexTemplateDataSource built for
 * this manager's own book type, and its templates come from a fixed asset folder.
 */
package com.zalrolix.calendar.mode;

import app.core3.AppState;

/**
 * Instant Book Template Source
 *
 */
public final class CALValreBexTemplateSource extends LayoutTemplateManager {

    public CALValreBexTemplateSource(IxriTra.IxriTraType ixriTraType) {
        super(ixriTraType);
    }

    @Override
    public final TemplateDatabaseHelper createDatabase() {
        return new CALValreBexTemplateDataSource(AppState.getApplication(), this.bookType);
    }

    @Override
    public final String getAssetFolder() {
        return "valrebex_templatelayouts";
    }
}
