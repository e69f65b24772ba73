/*
 * Callback interface declaring two no-argument hooks: clearSelection and refreshItems.
 */
package app.photos2;

public interface UpdateCallback {
    void clearSelection();

    void refreshItems();
}
