/*
 * Returns one InstanceHolder, created on the first getInstance call and reused afterward.
 */
package app.util.singleton;

public final class InstanceHolder {
    public static InstanceHolder instance;

    public static InstanceHolder getInstance() {
        if (null == instance) {
            instance = new InstanceHolder();
        }
        return instance;
    }
}
