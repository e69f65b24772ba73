/*
 * Read-only config holder whose Builder gathers options in a MutableOptionsBundle. build wraps
 * that bundle as an OptionsBundle inside a new holder.
 */
package app.tasks;

import androidx.annotation.NonNull;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.MutableConfig;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.ReadableConfig;

import builders.ConfigBuilder;

public class CameraConfigHolder implements ReadableConfig {

    public final Config options;
    public CameraConfigHolder(@NonNull final Config options) {
        this.options = options;
    }
    @Override
    @NonNull
    public final Config getConfig() {
        return this.options;
    }
    /**
     * Builder filled either directly or from an existing Config through from.
     */
    public static final class Builder implements ConfigBuilder<CameraConfigHolder> {
        public final MutableOptionsBundle mutableOptions;

        @NonNull
        public static CameraConfigHolder.Builder from(@NonNull final Config config) {
            final CameraConfigHolder.Builder builder = new CameraConfigHolder.Builder();
            // Hands config.h a type-0 CallbackAdapter whose owner is the new builder and whose
            // argument is the source config, then returns the builder.
            config.h(new CallbackAdapter(0,builder,config));
            return builder;
        }

        public Builder() {
            super();
            this.mutableOptions = MutableOptionsBundle.create();
        }

        @NonNull
        public final CameraConfigHolder build() {
            // Each build wraps the bundle's state at that moment in a new OptionsBundle.
            return new CameraConfigHolder(OptionsBundle.from(this.mutableOptions));
        }

        @NonNull
        @Override
        public final MutableConfig getConfigValue() {
            throw null;
        }
    }
}
