package com.alnoro.jallator.imagelib;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import f6.a_2;

import t5.i_2;

import u5.g_2;
import u5.h_2;

/**
 * Only the builder settings below differ; registerComponents just defers to the superclass.
 */
public class FPAppGlideModule extends a_2 {

    @Override
    public final void a(@NonNull Context paramContext, @NonNull GlideBuilder builder) {
        builder.l = 2;
        // The limits step down: the first is ten times the second, the second twice the third.
        builder.i = new g_2(1048576000, paramContext);
        builder.f = new h_2(104857600);
        builder.d = new i_2(52428800);
    }

    @Override
    public final void registerComponents(@NonNull Context paramContext, @NonNull Glide paramGlide, @NonNull Registry paramRegistry) {
        super.registerComponents(paramContext, paramGlide, paramRegistry);
    }
}
