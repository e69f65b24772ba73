/*
 * Hands out one Gson per thread that writes NaN and infinite numbers and routes each type's
 * adapter through LenientTypeAdapter, so a value that fails to parse reads as null instead of
 * failing the whole document; gsonHolder builds the instance on a thread's first getGsonInstance
 * call.
 */
package com.alnoro.wrenda.commonlibrary.tools.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class GSONUtil {
    private static ThreadLocal<GsonBuilder> gsonBuilderHolder = new ThreadLocal<GsonBuilder>() {
        @Override
        public GsonBuilder initialValue() {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeSpecialFloatingPointValues();
            gsonBuilder.registerTypeAdapterFactory(new LenientTypeAdapterFactory());
            return gsonBuilder;
        }
    };

    public static ThreadLocal<Gson> gsonHolder = new GsonThreadLocal();

    public static Gson getGsonInstance() {
        return gsonHolder.get();
    }

    public static class LenientTypeAdapterFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
            // getDelegateAdapter skips this factory, so the wrapper is not wrapped a second time.
            TypeAdapter<T> delegateAdapter = gson.getDelegateAdapter(this, type);
            return new LenientTypeAdapter(delegateAdapter);
        }
    }
}
