/*
 * Writes a boolean[] as a JSON array of true and false literals, with a comma before each element
 * after the first; {true, false} gives [true,false].
 */
package json.writer;

import java.io.IOException;

import json.JsonSerializerState;

/**
 * Serializes boolean[] to JSON array
 *
 */
public final class BooleanArrayWriter implements ValueWriter<boolean[]>{
	@Override
	public final void write(boolean[] object, Appendable appender, JsonSerializerState state) throws IOException{
		boolean[] array = (boolean[])object;
		appender.append('[');
		boolean needComma = false;
		for(boolean value : array){
			if(needComma)
				appender.append(',');
			else
				needComma = true;
			appender.append(Boolean.toString(value));
		}
		appender.append(']');
	}
}
