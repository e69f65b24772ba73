/*
 * Contract that each registry writer implements: append the value's JSON form to out under the
 * given state.
 */
package json.writer;

import java.io.IOException;

import json.JsonSerializerState;

/**
 * Serializes value to {@link Appendable}
 *
 */
public interface ValueWriter<T>{
	public <E extends T> void write(E value, Appendable out, JsonSerializerState state) throws IOException;
}
