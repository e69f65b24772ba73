/*
 * Eagerly created instance that getInstance returns; because the field is public and not final, it
 * can be replaced directly.
 */
package app.util3;

public final class SingletonHolder {
    public static SingletonHolder instance = new SingletonHolder();

    public static SingletonHolder getInstance() {
        return instance;
    }
}
