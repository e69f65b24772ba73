package json;

/**
 * A value that returns its own JSON text.
 */
public interface JsonObject2 {
    String toJSONString();
}
