/*
 * Builds a thread's Gson on its first get, allowing special floating-point values on output and
 * wrapping each type's adapter with the lenient factory.
 */
package com.alnoro.wrenda.commonlibrary.tools.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonThreadLocal extends ThreadLocal<Gson> {
    @Override
    public Gson initialValue() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeSpecialFloatingPointValues();
        gsonBuilder.registerTypeAdapterFactory(new GSONUtil.LenientTypeAdapterFactory());
        return gsonBuilder.create();
    }
}
