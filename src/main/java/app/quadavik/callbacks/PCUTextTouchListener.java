/*
 * Routes the zoom, drag and rotate starts of a TextTouchView to the same static
 * PCUTextView.handleTouchStart for the held text view. Any of the three gesture kinds therefore
 * triggers identical start handling.
 */
package app.quadavik.callbacks;

import com.zalrolix.views.TextTouchView;
import com.zalrolix.views.quadavik.PCUTextView;

public final class PCUTextTouchListener implements TextTouchView.TouchActionListener {
    public final PCUTextView textView;

    public PCUTextTouchListener(final PCUTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onZoomStart() {
        PCUTextView.handleTouchStart(textView);
    }

    @Override
    public void onDragStart() {
        PCUTextView.handleTouchStart(textView);
    }

    @Override
    public void onRotateStart() {
        PCUTextView.handleTouchStart(textView);
    }
}
