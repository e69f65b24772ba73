/*
 * Reports whether the user is signed in to a photo gallery source by asking the matching provider
 * class for its sign status. It logs each answer under the class's simple name. The singleton
 * carries no state, since getLoginStatus is static and callers can use it without getInstance.
 */
package app.common;

import app.log.Logger;

import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.instagram.InstagramGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.snapfish.SnapFishGalleryProvider;

public final class GalleryLoginChecker {
    public enum GallerySource {
        Unknown, Local, Instagram, Flickr, Facebook, Picasa, Dropbox, OneDrive, GoogleDrive, JallaTor, SnapFish
    }

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static GalleryLoginChecker sInstance;

    public static GalleryLoginChecker getInstance() {
        if (sInstance == null)
            sInstance = new GalleryLoginChecker();
        return sInstance;
    }

    /**
     * GoogleDrive and Picasa share one Google sign-in. Unknown, Local, Flickr and JallaTor have
     * no case and always report false. A null source throws NullPointerException at the switch.
     */
    public static boolean getLoginStatus(GallerySource source) {
        // Starts false, so sources without a case keep this value.
        boolean loginStatus = false;
        switch (source) {
            case SnapFish:
                loginStatus = SnapFishGalleryProvider.getSignStatus();
                break;
            case GoogleDrive:
            case Picasa:
                loginStatus = GoogleAPIProvider.getSignStatus();
                break;
            case Instagram:
                loginStatus = InstagramGalleryProvider.getSignStatus();
                break;
            case Facebook:
                loginStatus = FacebookGalleryProvider.getSignStatus();
                break;
            case Dropbox:
                loginStatus = DropboxGalleryProvider.getSignStatus();
                break;
            case OneDrive:
                loginStatus = OneDriveGalleryProvider.getSignStatus();
                break;
        }

        // The log uses the enum constant name, for example "getLoginStatusBySource--->Dropbox:
        // true".
        Logger.d(GalleryLoginChecker.class.getSimpleName(), "getLoginStatusBySource--->" + source.toString() + ": " + loginStatus);
        return loginStatus;
    }
}
