/*
 * A DeferrableSurface of the given size, passed format code 34. Its g returns the surface future
 * held in the owner's e_3 field, which is read on every call rather than cached.
 */
package app.callback;

import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.camera.core.impl.DeferrableSurface;

import com.google.common.util.concurrent.ListenableFuture;

public final class CameraDeferrableSurface extends DeferrableSurface
{
    public final androidx.camera.core.q_2 surfaceOwner;
    
    public CameraDeferrableSurface(final androidx.camera.core.q_2 surfaceOwner, final Size size) {
        super(size, 34);
        this.surfaceOwner = surfaceOwner;
    }
    
    @NonNull
    @Override
    public final ListenableFuture<Surface> g() {
        return this.surfaceOwner.e_3;
    }
}
