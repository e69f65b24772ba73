package json;

import java.io.IOException;

/**
 * The settings of one JSON write: whether null members are left out, and which keys are quoted.
 * Strings are always written quoted and escaped.
 */
public class JsonSerializerState {

    /** Decides whether an object key is written in quotes. */
    public interface KeyQuoting {
        boolean mustQuote(String key);
    }

    /** Every key quoted, as strict JSON requires. */
    public static final KeyQuoting QUOTE_ALL = key -> true;

    public boolean ignoreNull;
    public KeyQuoting keyQuoting = QUOTE_ALL;

    public JsonSerializerState() {
    }

    public JsonSerializerState(boolean ignoreNull) {
        this.ignoreNull = ignoreNull;
    }

    /** A quoted, escaped string; null gives the literal null. */
    public void writeString(Appendable out, String value) throws IOException {
        if (value == null) {
            out.append("null");
            return;
        }
        out.append('"');
        JsonUtil.escape(value, out, this);
        out.append('"');
    }
}
