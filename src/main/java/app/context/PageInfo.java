package app.context;

import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;

import java.util.ArrayList;

/**
 * The page the photo picker fills: how many photos it holds, how many it takes, and the ids of
 * those already placed.
 */
public interface PageInfo {
    int getPhotoCount();

    int getMaxPhotoNum();

    ArrayList<UniquePhotoId> getSelectedPhotoIds();
}
