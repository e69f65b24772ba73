package json.writer;

import java.io.IOException;

import json.JsonSerializerState;

/**
 * Serializes Double: NaN and infinities have no JSON form and are written as null.
 */
public final class CartItemHolder implements ValueWriter<Double>{
	@Override
	public final <E extends Double> void write(E value, Appendable appender, JsonSerializerState state) throws IOException{
		double d = value;
		appender.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : Double.toString(d));
	}
}
