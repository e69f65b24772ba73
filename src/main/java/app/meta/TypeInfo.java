/*
 * Describes a target class with its image-load request arguments and can copy itself.
 */
package app.meta;

import request.ImageLoadRequest;

public interface TypeInfo {
    ImageLoadRequest[] getArguments();
    Class<?> getTargetClass();
    TypeInfo copy();
}
