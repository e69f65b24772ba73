/*
 * Chooses and holds JSON value writers: exact classes map to writers in writersByClass, and base
 * types in converters map to writers for their subtypes. The constructor fills both with the
 * built-in writers. Shared static writers cover bean, array, map, iterable, enum and
 * pre-serialized values. writeJSONKV writes one key:value member for BeanWriter and the map
 * writer, and values other than strings go back through JsonUtil.writeJSONString.
 */
package json.writer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import json.JsonAware;
import json.JsonObject2;
import json.JsonRaw;
import json.JsonSerializerState;
import json.JsonStringifiable;
import json.JsonUtil;

/**
 * Registry for JSON writers.
 * 
 * Identifies JSON value writers to use for different classes.
 * 
 */
public final class JsonWriterRegistry{
	/**
	 * Exact-class lookup table; being a ConcurrentHashMap, it can take new entries while other
	 * threads read it.
	 */
	public ConcurrentHashMap<Class<?>, ValueWriter<?>> writersByClass = new ConcurrentHashMap<Class<?>, ValueWriter<?>>();

	/**
	 * Special mapping: key is a base class or interface - values are writers
	 * capable of writing values of classes that extend or implement it.
	 */
	public LinkedList<ConverterEntry> converters = new LinkedList<ConverterEntry>();

	/**
	 * Registers exact-class writers first, then converters; Double goes to CartItemHolder and
	 * Float to RewardsManager, while the other boxed numbers and Boolean use objectWriter's
	 * toString.
	 */
	public JsonWriterRegistry(){
		// built-in writers
		register(new StringWriter2(), String.class);
		register(new CartItemHolder(), Double.class);
		register(new DateWriter(), Date.class);
		register(new RewardsManager(), Float.class);

		register(objectWriter, Integer.class, Long.class, Byte.class, Short.class, BigInteger.class, BigDecimal.class);
		register(objectWriter, Boolean.class);
		register(new IntArrayWriter(), int[].class);
		register(new ShortArrayWriter(), short[].class);
		register(new LongArrayWriter(), long[].class);
		register(new FloatArrayWriter(), float[].class);
		register(new DoubleArrayWriter(), double[].class);
		register(new BooleanArrayWriter(), boolean[].class);

		// Converters are appended in this order and the list keeps it: JsonAware first, Number
		// last.
		addConverter(JsonAware.class, jsonWritableWriter);
		addConverter(JsonRaw.class, stringableWriter);
		addConverter(JsonStringifiable.class, stringifiableWriter);
		addConverter(JsonObject2.class, jsonStringWriter);
		addConverter(Map.class, mapWriter);
		addConverter(Iterable.class, iterableWriter);
		addConverter(Enum.class, enumWriter);
		addConverter(Number.class, objectWriter);
	}

	/**
	 * Writes the key, a colon and the value with no separator; callers add the commas. A null key
	 * becomes the bare word null, and quoting follows state.keyQuoting, so key id starts as "id":
	 * when quoting is required and id: otherwise.
	 */
	public static void writeJSONKV(String key, Object value, Appendable appender, JsonSerializerState state) throws IOException{
		if(key == null){
			appender.append("null");
		}else if(state.keyQuoting.mustQuote(key)){
			appender.append('"');
			JsonUtil.escape(key, appender, state);
			appender.append('"');
		}else{
			appender.append(key);
		}
		appender.append(':');

		// Strings skip the registry and go straight to state.writeString.
		if(value instanceof String){
			state.writeString(appender, (String)value);
		}else{
			JsonUtil.writeJSONString(value, appender, state);
		}
	}

	/**
	 * A later registration of the same class replaces the earlier writer, since put overwrites.
	 */
	public final <T> void register(ValueWriter<T> writer, Class<?> ...inclasses){
		for(Class<?> cls : inclasses){
			writersByClass.put(cls, writer);
		}
	}

	/**
	 * Register a base class or interface whose instances are written by the
	 * given writer. Writer must be able to write out objects adhering to
	 * said type.
	 */
	public final void addConverter(Class<?> cls, ValueWriter<?> writer){
		converters.addLast(new ConverterEntry(cls, writer));
	}

	/**
	 * Passes state on to the object, unlike stringableWriter below.
	 */
	public final static ValueWriter<JsonAware> jsonWritableWriter = new ValueWriter<JsonAware>(){
		@Override
		public final <E extends JsonAware> void write(E jaware, Appendable appender, JsonSerializerState state) throws IOException{
			jaware.writeJSONString(appender, state);
		}
	};

	/**
	 * Special writer: calls {@link JsonAware#writeJSONString(Appendable)} to write custom
	 * data out. No escaping is done on that data.
	 */
	public final static ValueWriter<JsonAware> stringableWriter = new ValueWriter<JsonAware>(){
		@Override
		public final <E extends JsonAware> void write(E jaware, Appendable appender, JsonSerializerState state) throws IOException{
			jaware.writeJSONString(appender);
		}
	};

	/**
	 * Writes data pre-serialized - no special work on top of string
	 */
	public final static ValueWriter<JsonStringifiable> stringifiableWriter = new ValueWriter<JsonStringifiable>(){
		// Appends whatever toJSONString(state) returns, without escaping or quoting.
		@Override
		public final <E extends JsonStringifiable> void write(E object, Appendable appender, JsonSerializerState state) throws IOException{
			appender.append(object.toJSONString(state));
		}
	};

	/**
	 * Writes data pre-serialized - no special work on top of string.
	 * Data to write out is returned by invoking {@link JsonObject2#toJSONString()}
	 */
	public final static ValueWriter<JsonObject2> jsonStringWriter = new ValueWriter<JsonObject2>(){
		@Override
		public final <E extends JsonObject2> void write(E object, Appendable appender, JsonSerializerState state) throws IOException{
			appender.append(object.toJSONString());
		}
	};

	/**
	 * Null elements are written as null without calling JsonUtil; the comma goes before each
	 * element after the first, so an empty iterable gives [].
	 */
	public final static ValueWriter<Iterable<? extends Object>> iterableWriter = new ValueWriter<Iterable<? extends Object>>(){
		@Override
		public final <E extends Iterable<? extends Object>> void write(E object, Appendable appender, JsonSerializerState state) throws IOException{
			Iterable<? extends Object> iter = object;
			boolean first = true;
			Object obj;

			appender.append('[');
			for(Iterator<? extends Object> iterator = iter.iterator(); iterator.hasNext();){
				if(first)
					first = false;
				else
					appender.append(',');
				obj = iterator.next();
				if(obj == null){
					appender.append("null");
				}else{
					JsonUtil.writeJSONString(obj, appender, state);
				}
			}
			appender.append(']');
		}
	};

	/**
	 * Writes the constant's name() as a string, so an overridden toString has no effect.
	 */
	public final static ValueWriter<Enum<?>> enumWriter = new ValueWriter<Enum<?>>(){
		@Override
		public final <E extends Enum<?>> void write(E object, Appendable appender, JsonSerializerState state) throws IOException{
			state.writeString(appender, object.name());
		}
	};

	public static final ValueWriter<Map<String, ? extends Object>> mapWriter = new ValueWriter<Map<String, ? extends Object>>(){
		@Override
		public final <E extends Map<String, ? extends Object>> void write(E object, Appendable appender, JsonSerializerState state) throws IOException{
			Map<String, ? extends Object> map = object;
			Object value;
			boolean first = true;

			appender.append('{');
			for(Map.Entry<String, ? extends Object> entry : map.entrySet()){
				value = entry.getValue();
				// Null values are skipped when state.ignoreNull is set, before the comma check, so
				// no stray comma remains; keys are written with toString().
				if(value == null && state.ignoreNull){
					continue;
				}

				if(first){
					first = false;
				}else{
					appender.append(',');
				}
				writeJSONKV(entry.getKey().toString(), value, appender, state);
			}
			appender.append('}');
		}
	};

	/**
	 * beanWriter and arrayWriter are shared instances that the constructor enters in neither
	 * table.
	 */
	public final static BeanWriter beanWriter = new BeanWriter();

	public final static ArrayWriter arrayWriter = new ArrayWriter();

	/**
	 * Writer used to write out primitive values
	 */
	public final static ValueWriter<Object> objectWriter = new ValueWriter<Object>(){
		// Appends toString() as is, without quotes, so Integer 42 gives 42 and Boolean true gives
		// true.
		@Override
		public final void write(Object object, Appendable appender, JsonSerializerState state) throws IOException{
			appender.append(object.toString());
		}
	};

	/**
	 * Pairs a base type with the writer used for its subtypes.
	 */
	public static final class ConverterEntry{
		public Class<?> type;
		public ValueWriter<?> writer;

		public ConverterEntry(Class<?> type, ValueWriter<?> writer){
			this.type = type;
			this.writer = writer;
		}
	}
}
