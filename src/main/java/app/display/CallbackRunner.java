/*
 * Runs one of three deferred callbacks picked by an integer type code fixed at construction, with
 * the boolean flag carrying a result or mode into it. Type 0 hands the flag to a Boolean consumer.
 * Type 1 finishes a font download task: it updates its loader's pending set and status map, then
 * notifies the loader's callback. Any other type treats the target as a pager fragment and
 * restores its snapping and visibility. The target is cast without a type check, so a mismatched
 * type and target pair fails with ClassCastException when run.
 */
package app.display;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.upsell3.FontLoader;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment;

import java.util.function.Consumer;

public final class CallbackRunner implements Runnable {
    public final int type;
    public final Object target;
    public final boolean flag;

    public CallbackRunner(int type, Object target, boolean flag) {
        this.type = type;
        this.target = target;
        this.flag = flag;
    }

    // The type selects how the target is treated and what the flag means for it
    @Override
    public final void run() {
        int type = this.type;
        Object target = this.target;
        boolean flag = this.flag;
        switch (type) {
            case 0 -> ((Consumer<Boolean>)target).accept(flag);
            case 1 -> {
                FontLoader.FontDownloadTask task = (FontLoader.FontDownloadTask)target;
                FontLoader loader = task.loader;
                String fontName = task.fontName;
                FontLoader outer = task.loader;
                // The pending entry is dropped while holding the loader's lock object; an empty or
                // null font name skips this step but still records a status below.
                if (!TextUtils.isEmpty(fontName)) {
                    synchronized (outer.lock) {
                        outer.pendingFonts.remove(fontName);
                    }
                }
                // A true flag means the download succeeded: the status becomes true and onStarted
                // fires. onCompleted fires only when allLoaded reports every font done, so the
                // last success in a batch also completes it.
                if (flag) {
                    String loadedFontName = task.fontName;
                    outer.loadStatus.put(loadedFontName, true);
                    FontLoader.FontLoadCallback callback = task.loader.callback;
                    if (callback != null) {
                        callback.onStarted();
                    }
                    loader = task.loader;
                    if (loader.callback != null && loader.allLoaded()) {
                        task.loader.callback.onCompleted();
                    }
                } else {
                    // A false flag records the font as failed and calls onFailed; onCompleted is
                    // never called on this path.
                    String failedFontName = task.fontName;
                    outer.loadStatus.put(failedFontName, false);
                    FontLoader.FontLoadCallback callback = task.loader.callback;
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
            default -> {
                DynamicViewPagerFragment fragment = (DynamicViewPagerFragment)target;
                // Snapping is attached only when the flag is false. The pager is shown 200 ms
                // later through the fragment's handler; without a handler its visibility is left
                // unchanged.
                if (fragment.snapHelper != null && !flag) {
                    fragment.snapHelper.attachToRecyclerView(fragment.pager);
                }
                Handler handler = fragment.handler;
                if (handler != null) {
                    handler.postDelayed(() -> fragment.pager.setVisibility(View.VISIBLE), 200);
                }
            }
        }
    }
}
