/*
 * Answers, for a given photo, which BorderImageView border status its thumbnail should show.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public interface PhotoSelectObserver {
    public BorderImageView.BORDER_IMAGE_STATUS isSelectedPhoto(Photo photo);
}
