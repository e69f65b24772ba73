/*
 * Picks a writer for a value and hands it the value, the output and the settings; strings written
 * through JsonSerializerState.writeString get their contents escaped here, so both paths share one
 * escaping rule.
 */
package json;

import java.io.IOException;

import json.writer.JsonWriterRegistry;
import json.writer.ValueWriter;

/**
 * Writes any value as JSON with the writers of the shared registry: the writer registered for its
 * class, else the first converter whose type it extends, else the array or bean writer.
 */
public final class JsonUtil {

    public static final JsonWriterRegistry REGISTRY = new JsonWriterRegistry();

    private JsonUtil() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void writeJSONString(Object value, Appendable out, JsonSerializerState state) throws IOException {
        if (value == null) {
            out.append("null");
            return;
        }
        Class<?> cls = value.getClass();
        // The lookup matches the exact runtime class only, so a subclass of a registered class is
        // not found here and goes on to the converters.
        ValueWriter writer = REGISTRY.writersByClass.get(cls);
        if (writer == null) {
            // Converters are tried in list order and the first whose type is a supertype wins, so
            // a broad type listed early hides narrower ones after it.
            for (JsonWriterRegistry.ConverterEntry entry : REGISTRY.converters) {
                if (entry.type.isAssignableFrom(cls)) {
                    writer = entry.writer;
                    break;
                }
            }
        }
        if (writer == null) {
            // Anything no writer claims is treated as an array or else as a bean.
            writer = cls.isArray() ? JsonWriterRegistry.arrayWriter : JsonWriterRegistry.beanWriter;
        }
        writer.write(value, out, state);
    }

    /** Escapes quotes, backslashes and control characters for use inside a JSON string. */
    public static void escape(String text, Appendable out, JsonSerializerState state) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\b':
                    out.append("\\b");
                    break;
                case '\f':
                    out.append("\\f");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
    }
}
