/*
 * Background thread that sends an email invite from the current account with a blocking call. It
 * then posts message 2 or 3 to the share activity's handler based on the earned count, as
 * InviteEarnCallback does.
 */
package app.invite;

import account.AccountManager;

import com.alnoro.jallator.workflow.pages.tellafriend.WDShareActivity;

public final class InviteEmailThread extends Thread {
    public final WDShareActivity activity;
    public final String email;

    public InviteEmailThread(WDShareActivity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public final void run() {
        // The blocking call runs on this thread, so the thread must be started with start() to
        // keep it off the main thread.
        AccountManager.inviteAndEarnWithEmailSync(AccountManager.getEmail(), this.email);
        this.activity.messageHandler.sendMessage(this.activity.messageHandler.obtainMessage(AccountManager.getEarnedFreedCount() <= 0 ? 3 : 2));
    }
}
