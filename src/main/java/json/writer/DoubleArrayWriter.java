/*
 * Writes a double[] as a JSON array using Double.toString for each element, with commas between;
 * {1.5, 2} gives [1.5,2.0] and 1e10 appears as 1.0E10.
 */
package json.writer;

import java.io.IOException;

import json.JsonSerializerState;

/**
 * Serializes double[] to JSON array
 *
 */
public final class DoubleArrayWriter implements ValueWriter<double[]>{
	@Override
	public final void write(double[] object, Appendable appender, JsonSerializerState state) throws IOException{
		double[] array = (double[])object;
		appender.append('[');
		boolean needComma = false;
		for(double value : array){
			if(needComma)
				appender.append(',');
			else
				needComma = true;
			appender.append(Double.toString(value));
		}
		appender.append(']');
	}
}
