package app.identify;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;

import java.util.function.Predicate;

/**
 * Mode 0 matches photos sharing the target photo's guiID. Any other mode asks
 * SelectPhotoMainFragment.isPhotoKeySelected whether the target picker has the tested photo id
 * selected.
 */
public final class PhotoFilter implements Predicate {

    public final Object target;
    public final int mode;

    public PhotoFilter(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final boolean test(Object object) {
        switch (this.mode) {
            case 0:
                return ((PornIdentifyPhoto) object).guiId.equals(((PornIdentifyPhoto) this.target).guiId);
            default:
                return SelectPhotoMainFragment.isPhotoKeySelected((SelectPhotoMainFragment) this.target, (String) object);
        }
    }
}
