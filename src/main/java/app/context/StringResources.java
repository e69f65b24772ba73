/*
 * Looks up string resources by id, preferring the most recent activity over the application
 * context.
 */
package app.context;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

public final class StringResources {
    /**
     * Falls back to the application context when no activity is available; that path throws a
     * NullPointerException unless AppController.init has already set appContext.
     */
    public static String getString(int resId) {
        BaseActivity activity = BaseActivity.getLastPossibleActivity();
        if (activity != null) {
            return activity.getString(resId);
        }
        return AppController.getInstance().appContext.getString(resId);
    }
}
