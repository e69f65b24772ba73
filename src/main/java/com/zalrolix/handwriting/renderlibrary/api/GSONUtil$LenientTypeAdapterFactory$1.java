/*
 * Wraps a delegate adapter so a value that fails to read is skipped and returned as null, letting
 * the surrounding parse continue; writing goes straight to the delegate.
 */
package com.zalrolix.handwriting.renderlibrary.api;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class GSONUtil$LenientTypeAdapterFactory$1 extends TypeAdapter {
    public final TypeAdapter delegate;

    public GSONUtil$LenientTypeAdapterFactory$1(TypeAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        try {
            // Any exception counts, not only IOException.
            return delegate.read(jsonReader);
        } catch (Exception ex) {
            // Skip the value that could not be read.
            jsonReader.skipValue();
            return null;
        }
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object v) throws IOException {
        delegate.write(jsonWriter, v);
    }
}
