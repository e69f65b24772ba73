/*
 * A ClientIdentity built from a remote user's package name, pid and uid, and compared by the same
 * rules.
 */
package app.session;

import android.media.session.MediaSessionManager;

public final class RemoteUserIdentity extends ClientIdentity {
    public RemoteUserIdentity(String packageName, int pid, int uid) {
        super(packageName,pid,uid);
        new MediaSessionManager.RemoteUserInfo(packageName,pid,uid);
    }
}
