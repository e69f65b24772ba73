/*
 * Compares objects with one of three delegated routines, chosen by a kind fixed at construction;
 * the ordering rules live in the delegated methods.
 */
package comparators;

import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.crashreport.CrashHandler;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // kind 0 compares InstrumentData, 1 compares CrashlyticsReport custom attributes, and any
        // other value compares Files. The casts throw ClassCastException for other argument types.
        int i = this.kind;
        if (i == 0) {
            return ((CrashHandler.Companion) null).b((InstrumentData) obj, (InstrumentData) obj2);
        }
        if (i == 1) {
            return SessionReportingCoordinator.b((CrashlyticsReport.CustomAttribute) obj, (CrashlyticsReport.CustomAttribute) obj2);
        }
        return CrashlyticsReportPersistence.a((File) obj, (File) obj2);
    }
}
