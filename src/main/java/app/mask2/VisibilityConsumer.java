/*
 * An RxJava consumer that sets the FrameLayout value of each map entry it receives to GONE, since
 * the only constructor leaves visible false.
 */
package app.mask2;

import android.view.View;
import android.widget.FrameLayout;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Map;

public final class VisibilityConsumer implements Consumer {
    public final boolean visible;

    @Override
    public void accept(Object item) {
        Map.Entry entry = (Map.Entry) item;
        ((FrameLayout) entry.getValue()).setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    public VisibilityConsumer() {
        visible = false;
    }
}
