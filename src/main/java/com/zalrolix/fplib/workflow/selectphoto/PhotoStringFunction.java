/*
 * Turns a fixed photo into a one-argument function over a string. A kind of 0 sends the string to
 * SelectPhotoFragment.filterPhotoKey, and every other kind sends it to comparePhotoKey. The input
 * must be a String, or the cast throws.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import kotlin.jvm.functions.Function1;

public final class PhotoStringFunction implements Function1 {

    public final int kind;

    @Override
    public final Object invoke(Object input){
        switch(kind){
            case 0:
                return SelectPhotoFragment.filterPhotoKey( photo,  (String)input);
            default:
                return SelectPhotoFragment.comparePhotoKey( photo,  (String)input);
        }
    }

    public PhotoStringFunction(final Photo photo,int i) {
        kind = i;
        this.photo = photo;
    }

    public final Photo photo;

}
