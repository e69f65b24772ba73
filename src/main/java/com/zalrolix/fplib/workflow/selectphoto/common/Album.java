package com.zalrolix.fplib.workflow.selectphoto.common;

/**
 * A folder of photos in a gallery source. It is a Photo, so a folder can sit in a photo list
 * beside its photos; parentID names the folder that holds it.
 */
public class Album extends Photo {

	private static final long serialVersionUID = 2309411622834017741L;

	public int count;
	public String parentID;
	public String coverPhotoID;
	public String sortName;
	public boolean _hasPhotos;
	public boolean isAutoBackupOfGoogle;
	/**
	 * Grid position last shown for this album, so a return to it scrolls back there.
	 */
	public int latestPosition;

	@Override
	public boolean isAlbum() {
		return true;
	}
}
