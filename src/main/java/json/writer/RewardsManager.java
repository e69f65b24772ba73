package json.writer;

import java.io.IOException;

import json.JsonSerializerState;

/**
 * Serializes Float: NaN and infinities have no JSON form and are written as null.
 */
public final class RewardsManager implements ValueWriter<Float>{
	@Override
	public final <E extends Float> void write(E value, Appendable appender, JsonSerializerState state) throws IOException{
		float f = value;
		appender.append(Float.isNaN(f) || Float.isInfinite(f) ? "null" : Float.toString(f));
	}
}
