package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alnoro.jallator.imagelib.FPAppGlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.zalrolix.fplib.workflow.selectphoto.imagelib.FPLibraryGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor (com.github.bumptech.glide:compiler) generates for the app's
 * @GlideModule classes; this build runs no Glide processor, so it is written out here. Glide looks
 * it up by this name when it starts; without it FPAppGlideModule and FPLibraryGlideModule (the
 * FPModelLoader for drawable://, file and cloud thumbnails) are never applied.
 * Drop this file if the Glide compiler is added to the build.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final FPAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new FPAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
        new FPLibraryGlideModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    @NonNull
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
