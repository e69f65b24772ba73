package ui.dialog;

import android.content.DialogInterface;

public final class WindowDismissListener implements DialogInterface.OnDismissListener {
    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        // Drops the static reference once the dialog it holds closes, whatever closed it.
        if (PcaWindow.dialog == dialog) {
            PcaWindow.dialog = null;
        }
    }
}
