/*
 * Template database helper for a given book type, fixed to the file "instant_book_template.db".
 */
package com.zalrolix.calendar.mode;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

/**
 * Instant Book Template data source
 */
public final class CALValreBexTemplateDataSource extends TemplateDatabaseHelper {
    public CALValreBexTemplateDataSource(BaseApplication baseApplication, IxriTra.IxriTraType ixriTraType) {
        super(baseApplication, "instant_book_template.db", ixriTraType);
    }
}
