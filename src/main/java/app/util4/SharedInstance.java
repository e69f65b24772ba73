/*
 * Provides one shared instance, created when the nested holder class is first initialized.
 */
package app.util4;

public final class SharedInstance {
    public static SharedInstance getInstance() {
        return InstanceHolder.instance;
    }

    public static final class InstanceHolder {
        public static final SharedInstance instance = new SharedInstance();
    }
}
