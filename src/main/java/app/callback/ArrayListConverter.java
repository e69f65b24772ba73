/*
 * Converts any List to an ArrayList. The interface also exposes two constants set at
 * initialization through static helpers: initialValue is 0 and ready is true.
 */
package app.callback;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public interface ArrayListConverter
{
    public static final int initialValue = computeInitialValue();
    public static final boolean ready = computeReady();
    
    @NonNull
    ArrayList toArrayList(@NonNull final List list);
    
    static int computeInitialValue() {
        return 0;
    }
    
    static boolean computeReady() {
        // The result is always true.
        return true;
    }
}
