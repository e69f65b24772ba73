/*
 * Lazily creates one shared SingletonHolder, rechecking the field under a lock on the class so
 * that racing first calls build a single instance.
 */
package app.photo;

public final class SingletonHolder {
    public static SingletonHolder instance;
    public static SingletonHolder getInstance() {
        if (SingletonHolder.instance == null) {
            synchronized (SingletonHolder.class) {
                if (SingletonHolder.instance == null) {
                    SingletonHolder.instance = new SingletonHolder();
                }
            }
        }
        return SingletonHolder.instance;
    }
}
