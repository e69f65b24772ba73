/*
 * Touch handler shared by two owners and chosen by kind. With 0 it updates a SizesViewBar tab's
 * touch color, and with any other value it forwards the event to a QuadaVikPhotoMap.
 */
package app.photos2;

import android.view.MotionEvent;
import android.view.View;

import com.alnoro.jallator.workflow.pages.selectsize.SizesViewBar;
import com.zalrolix.views.quadavik.QuadaVikPhotoMap;

public final class TouchDispatchListener implements View.OnTouchListener {

    public final int kind;

    public final Object target;

    public TouchDispatchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                SizesViewBar sizesViewBar = (SizesViewBar) obj;
                // The touched view's tag must be a SizeTabHolder that gives the tab position.
                // Returning false leaves the event unconsumed, so normal click handling still
                // runs.
                sizesViewBar.updateTabTouchColor(motionEvent, ((SizesViewBar.SizeTabHolder) view.getTag()).position);
                return false;
            // Any other kind passes the event to the photo map's touchListener and then consumes
            // it by returning true.
            default:
                ((QuadaVikPhotoMap) obj).touchListener.onTouch(view, motionEvent);
                return true;
        }
    }
}
