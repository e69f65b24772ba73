package com.zalrolix.handwriting.renderlibrary.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Wraps the delegate adapter so that values that cannot be read are skipped and read as null.
 */
class GSONUtil$LenientTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Asking for the delegate past this factory keeps create from returning its own adapter
        // again.
        TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
        return new GSONUtil$LenientTypeAdapterFactory$1(delegate);
    }

    /**
     * No instances can be made outside this class.
     */
    private GSONUtil$LenientTypeAdapterFactory() {}
}
