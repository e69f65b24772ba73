/*
 * A single-method callback invoked when a skip control is clicked.
 */
package app.context;

public interface SkipListener {
    void skipClick();
}
