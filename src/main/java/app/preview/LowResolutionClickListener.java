/*
 * When the view it is attached to is clicked, shows a low-resolution warning dialog whose title
 * and message are read from string resources through the page view's context.
 */
package app.preview;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.fpuk.R;

public final class LowResolutionClickListener implements View.OnClickListener {
    public final CALPageView pageView;

    public LowResolutionClickListener(CALPageView cALPageView) {
        this.pageView = cALPageView;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.pageView.getContext());
        String title = this.pageView.getContext().getResources().getString(R.string.cal_low_resolution_title);
        String message = this.pageView.getContext().getResources().getString(R.string.cal_low_resolution_message);
        builder.setTitle(title);
        builder.setMessage(message);
        // The OK handler does nothing. An AlertDialog closes itself when a button is pressed, so
        // tapping OK only dismisses the warning.
        builder.setPositiveButton(R.string.cal_TXT_OK, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        builder.show();
    }
}
