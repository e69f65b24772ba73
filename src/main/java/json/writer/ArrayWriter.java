/*
 * Writes an Object[] as a JSON array, passing each element with the same state to
 * JsonUtil.writeJSONString and putting commas between them; an empty array gives [].
 */
package json.writer;

import java.io.IOException;

import json.JsonSerializerState;
import json.JsonUtil;

/**
 * Serializes Object[] to JSON array
 *
 */
public final class ArrayWriter implements ValueWriter<Object>{
	@Override
	public final <E> void write(E object, Appendable appender, JsonSerializerState state) throws IOException{
		appender.append('[');
		Object[] array = (Object[])object;
		boolean needComma = false;
		for(Object obj : array){
			if(needComma)
				appender.append(',');
			else
				needComma = true;
			JsonUtil.writeJSONString(obj, appender, state);
		}
		appender.append(']');
	}
}
