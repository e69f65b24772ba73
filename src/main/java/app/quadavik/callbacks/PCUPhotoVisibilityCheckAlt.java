/*
 * Same loading probe as the slot touch handler's variant, here held by a PhotoDragController.
 * Called once per slot-name-to-view entry, it sets the shared flag when that entry's parent
 * PCUPhotoView shows its loading view. Because the flag is never reset, it ends true if any entry
 * was loading.
 */
package app.quadavik.callbacks;

import android.view.View;

import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.PhotoDragController;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;

public final class PCUPhotoVisibilityCheckAlt implements Function1 {
    public final PhotoDragController owner;
    public final AtomicBoolean found;

    public PCUPhotoVisibilityCheckAlt(final PhotoDragController owner,
                                      final AtomicBoolean found) {
        this.owner = owner;
        this.found = found;
    }

    @Override
    public Object invoke(Object entryObj) {
        // The flag is shared with the caller and across calls, and it only moves from false to
        // true.
        AtomicBoolean isInLoading = this.found;

        Map.Entry<String,ImageTouchView> entry = (Map.Entry<String,ImageTouchView>) entryObj;

        // A view with no parent is skipped. A parent of any other type makes this cast throw
        // ClassCastException.
        PCUPhotoView parent = (PCUPhotoView) entry.getValue().getParent();
        if(parent != null){
            // Only a non-null loadingView that is VISIBLE counts as loading.
            boolean isLoading = parent.loadingView!= null && parent.loadingView.getVisibility()== View.VISIBLE;
            if(isLoading)
                isInLoading.set(true);
        }

        return null;
    }
}
