package com.alnoro.wrenda.commonlibrary.tools.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A simple wrapper around a delegate TypeAdapter. This wrapper eats any exceptions thrown reading the JSON
 * and continues with the json parsing by skipping the value that it couldn't read, returning null for it.
 */
class LenientTypeAdapter extends TypeAdapter {
    private final TypeAdapter delegateAdapter;

    LenientTypeAdapter(final TypeAdapter delegateAdapter) {
        this.delegateAdapter = delegateAdapter;
    }

    /**
     * Writing is not lenient; any exception from the delegate reaches the caller.
     */
    @Override
    public void write(final JsonWriter out, final Object value) throws IOException {
        delegateAdapter.write(out, value);
    }

    @Override
    public Object read(final JsonReader reader) throws IOException {
        try {
            return delegateAdapter.read(reader);
        } catch (final Exception e) {
            reader.skipValue();
        }
        return null;
    }
}
