/*
 * Carries one of two deferred actions, chosen by which constructor was used. Kind 0 releases a
 * MediaCodec only when the flag is set and the codec is non-null. Kind 1 passes the
 * FirebaseInstallations instance and the flag to its static b. Any kind other than 0 takes that
 * second path.
 */
package app.callback;

import android.media.MediaCodec;

import com.google.firebase.installations.FirebaseInstallations;

public final class DeferredTask implements Runnable
{
    public final int kind;
    public final boolean flag;
    public final Object target;
    
    public DeferredTask(final boolean flag, final MediaCodec mediaCodec) {
        this.kind = 0;
        this.flag = flag;
        this.target = mediaCodec;
    }
    
    public DeferredTask(final FirebaseInstallations firebaseInstallations, final boolean flag) {
        this.kind = 1;
        this.target = firebaseInstallations;
        this.flag = flag;
    }
    
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final boolean flag = this.flag;
                final MediaCodec mediaCodec = (MediaCodec)this.target;
                if (flag && mediaCodec != null) {
                    mediaCodec.release();
                }
                return;
            }
            default: {
                FirebaseInstallations.b((FirebaseInstallations)this.target, this.flag);
            }
        }
    }
}
