/*
 * Writes a short[] as a JSON array of decimal numbers, with a comma before each element after the
 * first; {7, -8} gives [7,-8], and an empty array gives [].
 */
package json.writer;

import java.io.IOException;

import json.JsonSerializerState;

/**
 * Serializes short[] to JSON array
 *
 */
public final class ShortArrayWriter implements ValueWriter<short[]>{
	@Override
	public final void write(short[] object, Appendable appender, JsonSerializerState state) throws IOException{
		short[] array = (short[])object;
		appender.append('[');
		boolean needComma = false;
		for(short value : array){
			if(needComma)
				appender.append(',');
			else
				needComma = true;
			appender.append(Short.toString(value));
		}
		appender.append(']');
	}
}
