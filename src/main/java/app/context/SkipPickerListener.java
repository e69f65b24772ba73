/*
 * Adds a skipClick callback to the photo picker listener, without extending SkipListener.
 */
package app.context;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

public interface SkipPickerListener extends SelectPhotoPicker.SelectPhotoPickerListener {
    void skipClick();
}
