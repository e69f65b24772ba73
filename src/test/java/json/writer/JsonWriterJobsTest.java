/*
 * Tests JsonWriterRegistry.writeJSONKV, which appends one "key":value pair to an Appendable. Each
 * test puts braces around that pair so org.json can parse it back and check each value. One test
 * writes a plain bean. The other registers a ValueWriter for PrintSize on the shared
 * JsonUtil.REGISTRY and then writes a map that mixes a string with quotes, an int, a list of
 * PrintSize values, an int array and a Boolean.
 */
package json.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import json.JsonSerializerState;
import json.JsonUtil;

/** Job 129: the JSON writer registry writes key-value pairs, built-in types and registered classes. */
@RunWith(RobolectricTestRunner.class)
public class JsonWriterJobsTest {

    /** A caller's own type, written by the writer it registers. */
    static final class PrintSize {
        final int w;
        final int h;
        PrintSize(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    /** A caller's bean: a field read through its getter, and a flag with no accessor. */
    static final class Proof {
        private String size = "4x6";
        private boolean glossy = true;
        public String getSize() {
            return size;
        }
    }

    @Test
    public void writesBeanSkippingFlagWithoutAccessor() throws Exception {
        // writeJSONKV writes only the pair, so the opening brace here and the closing brace below
        // turn it into an object that parses.
        StringBuilder out = new StringBuilder("{");
        JsonWriterRegistry.writeJSONKV("proof", new Proof(), out, new JsonSerializerState());
        out.append('}');

        JSONObject written = new JSONObject(out.toString()).getJSONObject("proof");
        assertEquals("4x6", written.getString("size"));
        // glossy has a field but no getter, and this assert shows that such a field is left out of
        // the written bean.
        assertFalse(written.has("glossy"));
    }

    @Test
    public void writesPairsOfBuiltInAndRegisteredValues() throws Exception {
        // JsonUtil.REGISTRY is static. The assert on sizes below shows that the writeJSONKV call
        // uses this registration when it meets a PrintSize.
        JsonUtil.REGISTRY.register(new ValueWriter<PrintSize>() {
            @Override
            public <E extends PrintSize> void write(E value, Appendable out, JsonSerializerState state) throws IOException {
                // writeString writes the text as a quoted JSON string, so PrintSize(5, 7) comes
                // out as "5x7".
                state.writeString(out, value.w + "x" + value.h);
            }
        }, PrintSize.class);

        // A LinkedHashMap keeps insertion order, so the pairs are written in the order they are
        // put.
        Map<String, Object> order = new LinkedHashMap<>();
        // The embedded double quotes must be escaped for the output to parse, and the parsed value
        // must match this string exactly.
        order.put("name", "Ann \"A\"");
        order.put("copies", 3);
        order.put("sizes", Arrays.asList(new PrintSize(4, 6), new PrintSize(5, 7)));
        order.put("crop", new int[]{1, 2});
        order.put("gift", Boolean.TRUE);
        StringBuilder out = new StringBuilder("{");
        JsonWriterRegistry.writeJSONKV("order", order, out, new JsonSerializerState());
        out.append('}');

        JSONObject written = new JSONObject(out.toString()).getJSONObject("order");
        assertEquals("Ann \"A\"", written.getString("name"));
        assertEquals(3, written.getInt("copies"));
        assertEquals("5x7", written.getJSONArray("sizes").getString(1));
        assertEquals(2, written.getJSONArray("crop").getInt(1));
        assertEquals(true, written.getBoolean("gift"));
    }
}
