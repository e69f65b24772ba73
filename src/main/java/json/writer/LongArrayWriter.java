/*
 * Writes a long[] as a JSON array of decimal numbers, with a comma before each element after the
 * first; {10000000000L, 3} gives [10000000000,3].
 */
package json.writer;

import java.io.IOException;

import json.JsonSerializerState;

/**
 * Serializes long[] to JSON array
 *
 */
public final class LongArrayWriter implements ValueWriter<long[]>{
	@Override
	public final void write(long[] object, Appendable appender, JsonSerializerState state) throws IOException{
		long[] array = (long[])object;
		appender.append('[');
		boolean needComma = false;
		for(long value : array){
			if(needComma)
				appender.append(',');
			else
				needComma = true;
			appender.append(Long.toString(value));
		}
		appender.append(']');
	}
}
