package app.click2;

/**
 * Marks a step queued behind CALIxriTraFragment.startPageScrollAnimation: when the scroll ends,
 * onFlipFinished finds it set, continues to the front cover and drops it.
 */
public interface PreviewCallback {
}
