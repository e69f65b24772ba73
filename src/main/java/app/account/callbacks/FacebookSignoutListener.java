/*
 * Signs the user out of the Facebook gallery provider whenever the dialog this listener is
 * attached to is dismissed, for any reason.
 */
package app.account.callbacks;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;

public final class FacebookSignoutListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        FacebookGalleryProvider.signout();
    }
}
