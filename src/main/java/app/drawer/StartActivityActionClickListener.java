/*
 * Click listener for StartActivity buttons that defers the chosen drawer task by 200 ms by posting
 * it on the drawer layout, and posts nothing when that layout is null. Action 2 and every other
 * number must first pass CaptionAlignConsumer.checkNetworkAvailableAndAlert. Action 0 posts
 * DrawerDelayedAction 4, 1 posts DrawerDelayedAction 2, 2 posts DrawerActionTask2 5, and any other
 * number posts DrawerLinkTask 3.
 */
package app.drawer;

import android.view.View;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

import app.analytics4.CaptionAlignConsumer;

public final class StartActivityActionClickListener implements View.OnClickListener {
    public final int action;
    public final StartActivity activity;

    public StartActivityActionClickListener(StartActivity startActivity, int i) {
        this.action = i;
        this.activity = startActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (this.action) {
            case 0:

                if (this.activity.drawerLayout != null) {
                    this.activity.drawerLayout.postDelayed(new DrawerDelayedAction(this.activity, 4), 200L);
                    return;
                }
                return;
            case 1:
                if (this.activity.drawerLayout != null) {
                    this.activity.drawerLayout.postDelayed(new DrawerDelayedAction(this.activity, 2), 200L);
                    return;
                }
                return;
            case 2:
                StartActivity startActivity = this.activity;
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity)) {

                    if (startActivity.drawerLayout != null) {
                        startActivity.drawerLayout.postDelayed(new DrawerActionTask2(startActivity, 5), 200L);
                    }
                }
                break;
            default:
                // Any action number other than 0, 1 or 2 lands here.
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity)) {


                    if (activity.drawerLayout != null) {
                        activity.drawerLayout.postDelayed(new DrawerLinkTask(activity, 3), 200L);
                    }
                }
                break;
        }
    }
}
