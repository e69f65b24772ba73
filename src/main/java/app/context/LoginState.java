/*
 * Keeps a process-wide login flag in a static field, false until set.
 */
package app.context;

public final class LoginState {
    public static boolean loggedIn;

    public static boolean hasLogin() {
        return loggedIn;
    }

    public static void setHasLogin(boolean value) {
        loggedIn = value;
    }
}
