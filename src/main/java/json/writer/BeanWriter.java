package json.writer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import json.JsonSerializerState;
import json.PropertyNames;

/**
 * Serializes object to JSON by writing out all non-static, non-final and
 * non-transient fields.
 *
 */
public final class BeanWriter implements ValueWriter<Object>{
	@Override
	public final <E> void write(E object, Appendable appender, JsonSerializerState state) throws IOException{
		try{
			// Fields are collected from the runtime class upward to, but not including, Object, so
			// subclass fields come before inherited ones.
			Class<?> objClass = object.getClass();
			Method m;
			Object value;

			appender.append('{');
			boolean needComma = false;
			while(objClass != Object.class){
				// needComma lives outside this loop, so commas stay correct across class
				// boundaries and after skipped fields.
				for(Field field : objClass.getDeclaredFields()){
					int modifier = field.getModifiers();

					// skip transient, final or static fields
					if((modifier & (Modifier.TRANSIENT | Modifier.FINAL | Modifier.STATIC)) > 0){
						continue;
					}

					// Public fields are read directly. Any other field is written only if its
					// declaring class itself declares a getter for it, because getDeclaredMethod
					// ignores inherited methods.
					if((modifier & Modifier.PUBLIC) > 0){
						value = field.get(object);
					}else{
						m = null;

						// try method getXyz() first
						String getterName = PropertyNames.getGetterName(field.getName());
						try{
							m = objClass.getDeclaredMethod(getterName);
						}catch(Exception e){
							/* ok, swallow */
						}

						if(m == null){
							// try isXyz() if field is boolean
							Class<?> cls = field.getType();
							// For a boolean or Boolean field with no getXyz, a missing isXyz
							// leaves m null and the field is skipped.
							if(cls == boolean.class || cls == Boolean.class){
								String isName = PropertyNames.getIsName(field.getName());
								try{
									m = objClass.getDeclaredMethod(isName);
								}catch(Exception e){
									/* ok, swallow */
								}
							}
						}

						if(m == null){
							continue;
						}
						value = m.invoke(object);
					}

					// got value - write it unless nulls are ignored
					if(value != null || !state.ignoreNull)
					{
						if(needComma)
							appender.append(',');
						else
							needComma = true;

						JsonWriterRegistry.writeJSONKV(field.getName(), value, appender, state);
					}
				}
				objClass = objClass.getSuperclass();
			}
			appender.append('}');

		}catch(Exception exception){
			// Reflection and IO failures both surface as an unchecked RuntimeException that wraps
			// the cause.
			throw new RuntimeException(exception);
		}
	}
}
