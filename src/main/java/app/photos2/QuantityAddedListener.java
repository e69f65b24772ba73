/*
 * Callback receiving a size code, a quantity and a finish string.
 */
package app.photos2;

public interface QuantityAddedListener {

    void onQuantityAdded(String str, int i, String str2);
}
