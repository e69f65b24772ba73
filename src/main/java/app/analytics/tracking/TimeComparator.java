package app.analytics.tracking;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * Sorts newest first, and an empty timestamp on item1 sorts it last. When both are set, a larger
 * item1 gives -1, a smaller one 1 and an equal one 0. A non-numeric timestamp throws.
 */
public final class TimeComparator implements Comparator<PushMessage> {
    @Override
    public int compare(PushMessage item1, PushMessage item2) {
        int result = -1;

        if (TextUtils.isEmpty(item1.timestamp)) {
            result = TextUtils.isEmpty(item2.timestamp) ? 0 : 1;
        } else if (!TextUtils.isEmpty(item2.timestamp)) {
            Long t1 = Long.valueOf(item1.timestamp);
            Long t2 = Long.valueOf(item2.timestamp);
            if (t1 > t2) {
                result = -1;
            } else if (t1 < t2) {
                result = 1;
            } else {
                result = 0;
            }
        }

        return result;
    }
}
