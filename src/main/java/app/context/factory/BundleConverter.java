/*
 * Copies each key of an Android Bundle into a new BundleMap, reading every value back through
 * getSerializable.
 */
package app.context.factory;

import android.os.Bundle;

import bundle.BundleMap;

import lombok.NonNull;

public final class BundleConverter {

    public static BundleMap fromBundle(@NonNull final Bundle bundle) {

        final BundleMap map = new BundleMap();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.getSerializable(key));
        }
        return map;
    }
}
