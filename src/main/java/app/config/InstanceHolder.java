/*
 * Lazily created singleton with no state or behavior of its own.
 */
package app.config;

public final class InstanceHolder {
    public static InstanceHolder instance;

    public static InstanceHolder getInstance() {
        if (instance == null) {
            instance = new InstanceHolder();
        }
        return instance;
    }
}
