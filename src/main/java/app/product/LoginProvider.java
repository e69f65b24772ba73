package app.product;

/**
 * Sign-in methods, each carrying a label equal to its constant name.
 */
public enum LoginProvider {
    Facebook("Facebook"),
    Google("Google"),
    Manual("Manual");

    public String label;

    LoginProvider(String label) {
        this.label = label;
    }
}
