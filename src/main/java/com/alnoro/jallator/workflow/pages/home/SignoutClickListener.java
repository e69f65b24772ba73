/*
 * Handles a tap on a sign-out button in a settings list. The button's Integer tag is its row,
 * which SettingsFragment maps to a gallery source. The button is disabled first. Then two
 * independent steps run: if the source is enabled, GalleryManager logs it out; and if
 * GalleryLoginChecker reports it logged in, that source's provider signs out. Otherwise an
 * already-signed-out error is logged. Either step, both or neither may run for one tap.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.view.View;
import android.widget.Button;

import app.common.GalleryLoginChecker;
import app.gallery6.GallerySourceType;
import app.log.Logger;
import app.activity.tracker.GalleryManager;

import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.instagram.InstagramGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.snapfish.SnapFishGalleryProvider;

public final class SignoutClickListener implements View.OnClickListener {
    /**
     * Only its outer field is used, passed to the Google provider's signout.
     */
    public final SettingsFragment.SettingsAdapter settingsFragment;

    public SignoutClickListener(SettingsFragment.SettingsAdapter settingsAdapter) {
        this.settingsFragment = settingsAdapter;
    }

    @Override
    public final void onClick(View v) {
        Button button = (Button) v;
        // Checking isEnabled and then disabling at once means a repeat tap does nothing until the
        // button is enabled again.
        if (button.isEnabled()) {
            button.setEnabled(false);
            // The tag must be an Integer; a null tag or another type fails on the cast or the
            // unboxing.
            GalleryLoginChecker.GallerySource source = SettingsFragment.photoSourceForRow(((Integer) button.getTag()).intValue());
            if (SettingsFragment.isSourceEnabled(source)) {
                // Both Google sources map to GALLERY_SOURCE_GOOGLE_PHOTOS. SnapFish and other
                // sources have no logoutSource call.
                switch (source) {
                    case Instagram:
                        GalleryManager.logoutSource(GallerySourceType.GALLERY_SOURCE_INSTAGRAM);
                        break;
                    case Facebook:
                        GalleryManager.logoutSource(GallerySourceType.GALLERY_SOURCE_FACEBOOK);
                        break;
                    case Picasa:
                    case GoogleDrive:
                        GalleryManager.logoutSource(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS);
                        break;
                    case Dropbox:
                        GalleryManager.logoutSource(GallerySourceType.GALLERY_SOURCE_DROPBOX);
                        break;
                    case OneDrive:
                        GalleryManager.logoutSource(GallerySourceType.GALLERY_SOURCE_ONEDRIVE);
                        break;
                }
            }
            String logTag;
            GalleryLoginChecker checker = GalleryLoginChecker.getInstance();
            // The source is resolved a second time from the same tag instead of reusing source
            // from above.
            GalleryLoginChecker.GallerySource s = SettingsFragment.photoSourceForRow(((Integer) button.getTag()).intValue());
            if (checker.getLoginStatus(s)) {
                logTag = GalleryLoginChecker.class.getSimpleName();
                Logger.d(logTag, "signoutBySource--->" + s.toString());
                // Every case returns, so the error log below runs only when the source is not
                // logged in. SnapFish gets a provider sign-out here even though it had no
                // logoutSource case above.
                switch (s) {
                    case Facebook:
                        FacebookGalleryProvider.signout();
                        return;
                    case Instagram:
                        InstagramGalleryProvider.signout();
                        return;
                    case Picasa:
                    case GoogleDrive:
                        // Both Google sources share one sign-out, which takes the adapter's outer
                        // reference.
                        GoogleAPIProvider.signout(this.settingsFragment.outer);
                        return;
                    case OneDrive:
                        OneDriveGalleryProvider.signout();
                        return;
                    case Dropbox:
                        DropboxGalleryProvider.signout();
                        return;
                    case SnapFish:
                        SnapFishGalleryProvider.signout();
                        return;
                    default:
                        return;
                }
            }
            // Logged at error level, although it only records that there was nothing to sign out
            // of.
            Logger.e(GalleryLoginChecker.class.getSimpleName(), "signoutBySource--->Already signout!");
        }
    }
}
