/*
 * Supplies the current photos as an ArrayList of Photo.
 */
package app.context;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import java.util.ArrayList;

public interface PhotoProvider {
    ArrayList<Photo> getPhotos();
}
