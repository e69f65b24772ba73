/*
 * Writes a Date as a quoted JSON string of Date.toString(), escaped through JsonUtil.escape; that
 * text uses the JVM's default time zone rather than an ISO format.
 */
package json.writer;

import java.io.IOException;
import java.util.Date;

import json.JsonSerializerState;
import json.JsonUtil;

/**
 * Date serializer.
 * Serializes dates using date.toString().
 *
 */
public final class DateWriter implements ValueWriter<Date>{
	@Override
	public final <E extends Date> void write(E object, Appendable appender, JsonSerializerState state) throws IOException{
		Date date = object;
		appender.append('"');
		JsonUtil.escape(date.toString(), appender, state);
		appender.append('"');
	}
}
