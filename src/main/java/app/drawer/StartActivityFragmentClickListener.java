/*
 * Click listener that asks StartActivity to show its help sheet.
 */
package app.drawer;

import android.view.View;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

public final class StartActivityFragmentClickListener implements View.OnClickListener {
    public final StartActivity activity;

    public StartActivityFragmentClickListener(StartActivity startActivity) {
        this.activity = startActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        StartActivity startActivity = this.activity;
        // The activity's own support fragment manager is passed, so the sheet is hosted by
        // StartActivity.
        startActivity.showHelpSheet(startActivity.getSupportFragmentManager());
    }
}
