/*
 * Click handler for a dialog button. It opens its URL with an ACTION_VIEW intent from the most
 * recent activity and, when exitAfterClick is set, then terminates the process. One constructor
 * sets only the URL and the other only the exit flag, but both fields are public and can be
 * combined.
 */
package account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

public final class LinkDialogListener implements DialogInterface.OnClickListener {
    public boolean exitAfterClick = false;
    public String url;

    public LinkDialogListener(String str) {
        this.url = str;
    }

    /**
     * If starting the activity fails, for example because no app handles the URI, the error is
     * swallowed and the exit step still runs. A null last activity skips the launch.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            String str = this.url;
            if (str != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(str));
                try {
                    if (BaseActivity.getLastPossibleActivity() != null) {
                        BaseActivity.getLastPossibleActivity().startActivity(intent);
                    }
                } catch (Exception ignored) {
                }
            }
            if (this.exitAfterClick) {
                // This runs straight after startActivity returns, whether or not the launch
                // worked.
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LinkDialogListener(boolean z) {
        this.exitAfterClick = z;
    }
}
