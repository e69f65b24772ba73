/*
 * Plain mutable holder for one photo edit: its template id, whether an edit was made, the original
 * and edited photos with their image metadata, a face result and the album.
 */
package app.cart.drarino;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;

public final class PhotoEditState {
    public String templateId;
    public boolean edited;

    public Photo originalPhoto;
    public Photo editedPhoto;

    public WDFaceResult faceResult;

    public MDPhotoEditHelper.MDImageMeta editedMeta;
    public MDPhotoEditHelper.MDImageMeta originalMeta;

    public Album album;
}
