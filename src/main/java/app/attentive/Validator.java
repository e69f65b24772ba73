package app.attentive;

/** Argument checks of the Attentive calls: a bad argument throws IllegalArgumentException. */
public final class Validator {

    public static void verifyNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " cannot be null.");
        }
    }

    public static void verifyNotEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " cannot be null or empty.");
        }
    }
}
