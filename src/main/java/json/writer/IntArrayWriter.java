/*
 * Writes an int[] as a JSON array of decimal numbers, with a comma before each element after the
 * first; {1, -2} gives [1,-2], and an empty array gives [].
 */
package json.writer;

import java.io.IOException;

import json.JsonSerializerState;

/**
 * Serializes int[] to JSON array
 *
 */
public final class IntArrayWriter implements ValueWriter<int[]>{
	@Override
	public final void write(int[] object, Appendable appender, JsonSerializerState state) throws IOException{
		int[] array = (int[])object;
		appender.append('[');
		boolean needComma = false;
		for(int value : array){
			if(needComma)
				appender.append(',');
			else
				needComma = true;
			appender.append(Integer.toString(value));
		}
		appender.append(']');
	}
}
