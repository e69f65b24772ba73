/*
 * Lets a list ask for another batch of photos and check whether every photo has been loaded.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

public interface LoadMoreObserver {
    public void loadMore();
    public boolean isAllPhotosLoaded();
}
