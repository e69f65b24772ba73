/*
 * Timer task that, when run, marks BaseApplication.wasInBackground as true and logs the flag.
 */
package app.core3;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

import java.util.TimerTask;

import app.log.Logger;

public final class BackgroundTimerTask extends TimerTask {
    @Override
    public final void run() {
        BaseApplication.wasInBackground = true;
        Logger.e("wasInBackground", "" + BaseApplication.wasInBackground);
    }
}
