/*
 * Declares a single refresh() hook with no arguments and no return value.
 */
package app.quadavik.callbacks;

public interface Refreshable {
    public void refresh();
}
