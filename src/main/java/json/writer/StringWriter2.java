/*
 * Passes the string to state.writeString, the same call writeJSONKV and enumWriter use, so it is
 * written like map and bean string values.
 */
package json.writer;

import java.io.IOException;

import json.JsonSerializerState;

/**
 * Serializes String with escaping if necessary
 *
 */
public final class StringWriter2 implements ValueWriter<String>{
	@Override
	public final <E extends String> void write(E object, Appendable appender, JsonSerializerState state) throws IOException{
		state.writeString(appender, object);
	}
}
