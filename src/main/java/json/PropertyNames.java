package json;

/**
 * Accessor names of a bean field: "name" gives getName and isName.
 */
public final class PropertyNames {

    private PropertyNames() {
    }

    public static String getGetterName(String fieldName) {
        return "get" + capitalize(fieldName);
    }

    public static String getIsName(String fieldName) {
        return "is" + capitalize(fieldName);
    }

    private static String capitalize(String name) {
        if (name.isEmpty()) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
