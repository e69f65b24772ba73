/*
 * Runnable that defers a position-handling call, passing the stored index. A kind of 0 targets a
 * SelectPhotoFragment, and any other kind targets a ShutterStockSelectPhotoFragment. The fragment
 * is held as FBYBaseFragment and cast only at run time, so it must match the kind.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import com.zalrolix.fplib.FBYBaseFragment;
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockSelectPhotoFragment;

public final class SelectPhotoTask implements Runnable {

    public final int kind;

    @Override
    public void run(){
        switch(kind){
            case 0:
                SelectPhotoFragment.handlePositionTask((SelectPhotoFragment) fragment, index);
                break;
            default:
                ShutterStockSelectPhotoFragment.handlePositionTask((ShutterStockSelectPhotoFragment) fragment, index);
        }
    }

    public SelectPhotoTask(final FBYBaseFragment fragment, final int index,int i) {
        kind = i;
        this.fragment = fragment;
        this.index = index;
    }

    public final FBYBaseFragment fragment;
    public final int index;

}
