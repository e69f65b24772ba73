package json;

import java.io.IOException;

/**
 * A value that writes its own JSON text.
 */
public interface JsonRaw {
    void writeJSONString(Appendable out) throws IOException;
}
