/*
 * Gives access to a photo selection: how many are chosen, their ids, paths and URLs, the minimum
 * and limit counts, and a way to clear it.
 */
package app.context;

import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;

import java.util.ArrayList;

public interface PhotoSelectionState {
    void clearSelection();

    int getSelectedCount();

    ArrayList<UniquePhotoId> getPhotoIds();

    ArrayList<String> getPhotoPaths();

    ArrayList<String> getPhotoUrls();

    int getMinimumCount();

    int getSelectionLimit();
}
