/*
 * Touch listener that returns true for every event, consuming all touches so the view it is set on
 * ignores them.
 */
package app.drawer;

import android.view.MotionEvent;
import android.view.View;

import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;

public final class TouchBlockingListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        PickerFlowListener selectPhotoListener = HomeBaseFragment.pickerListener;
        return true;
    }
}
