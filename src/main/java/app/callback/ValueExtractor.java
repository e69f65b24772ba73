/*
 * Picks what to read from a SqliteDatabaseApi according to a kind fixed at construction. Kind 1
 * returns readInfo(), and any kind other than 0 or 1 returns getPath(), so one instance always
 * extracts the same value.
 */
package app.callback;

import arch.ResultFunction;
import sqlite.SqliteDatabaseApi;

import java.util.List;

public final class ValueExtractor implements ResultFunction
{
    public final int kind;
    
    public ValueExtractor(final int kind) {
        this.kind = kind;
    }
    
    @Override
    public final Object apply(final Object o) {
        switch (this.kind) {
            default: {
                return ((SqliteDatabaseApi)o).getPath();
            }
            case 1: {
                return ((SqliteDatabaseApi)o).readInfo();
            }
            case 0: {
                final List list = (List)o;
                final androidx.camera.core.h_2.f_2 config = androidx.camera.core.h_2.F;
                return null;
            }
        }
    }
}
