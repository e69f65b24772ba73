package json;

/**
 * A value that returns its own JSON text following the serializer's settings.
 */
public interface JsonStringifiable extends JsonObject2 {
    String toJSONString(JsonSerializerState state);
}
