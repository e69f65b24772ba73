package json;

import java.io.IOException;

/**
 * A value that writes its own JSON text and follows the serializer's settings.
 */
public interface JsonAware extends JsonRaw {
    void writeJSONString(Appendable out, JsonSerializerState state) throws IOException;
}
