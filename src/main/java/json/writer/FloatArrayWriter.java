/*
 * Writes a float[] as a JSON array with Float.toString per element and commas between; {0.5f, 3f}
 * gives [0.5,3.0], and an empty array gives [].
 */
package json.writer;

import java.io.IOException;

import json.JsonSerializerState;

/**
 * Serializes float[] to JSON array
 *
 */
public final class FloatArrayWriter implements ValueWriter<float[]>{
	@Override
	public final void write(float[] object, Appendable appender, JsonSerializerState state) throws IOException{
		float[] array = (float[])object;
		appender.append('[');
		boolean needComma = false;
		for(float value : array){
			if(needComma)
				appender.append(',');
			else
				needComma = true;
			appender.append(Float.toString(value));
		}
		appender.append(']');
	}
}
